package qrcode;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.qrcode.detector.Detector;

/**
 * Reads one QR code from a binary bitmap, either by sampling a pure image directly or by running
 * Detector over its black matrix first.
 */
public class QrCodeReader implements Reader {

     private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

     /**
      * One Decoder instance serves every decode call on this reader.
      */
     private final Decoder detector = new Decoder();

     public QrCodeReader() {}

     /**
      * Locates and decodes a QR code in an image.
      *
      * @return the decoded result with its points and metadata
      * @throws NotFoundException if a QR code cannot be found
      */
     @Override
     public final Result decode(BinaryBitmap image, Map hints)
             throws ChecksumException, NotFoundException, FormatException {
         DecoderResult decoderResult;
         ResultPoint[] points;
         // Only the presence of the PURE_BARCODE key matters; its value is never read.
         if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
             BitMatrix bits = sampleGrid(image.getBlackMatrix());
             decoderResult = detector.decode(bits, hints);
             // The pure path does not locate finder patterns, so it reports an empty point array
             // rather than null.
             points = NO_POINTS;
         } else {    
             DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
             decoderResult = detector.decode(detectorResult.getBits(), hints);
             points = detectorResult.getPoints();
         }

         // Let the decoder's extra data adjust the result points.
         if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
             ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
         }

         Result result = new Result(
             decoderResult.getText(),
             decoderResult.getRawBytes(),
             points,
             BarcodeFormat.QR_CODE
         );

         List byteSegments = decoderResult.getByteSegments();
         if (byteSegments != null) {
             result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
         }
         String ecLevel = decoderResult.getECLevel();
         if (ecLevel != null) {
             result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
         }
         if (decoderResult.hasStructuredAppend()) {
             result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                 decoderResult.getStructuredAppendSequenceNumber());
             result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                 decoderResult.getStructuredAppendParity());
         }
         return result;
     }

     @Override
     public void reset() {
         // do nothing
     }

     /**
      * This method detects a code in a "pure" image -- that is, pure monochrome image
      * which contains only an unrotated, unskewed, image of a code, with some white border
      * around it.
      */
     private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
         int[] leftTopBlack = image.getTopLeftOnBit();
         int[] rightBottomBlack = image.getBottomRightOnBit();
         if (leftTopBlack == null || rightBottomBlack == null) {
             throw NotFoundException.getNotFoundInstance();
         }

         // The module size comes from the top-left finder pattern and sets the whole sampling
         // grid, so a misjudged size changes the matrix dimensions.
         float moduleSize = computeModuleSize(leftTopBlack, image);

         int top = leftTopBlack[1];
         int bottom = rightBottomBlack[1];
         int left = leftTopBlack[0];
         int right = rightBottomBlack[0];

         // Sanity check!
         if (left >= right || top >= bottom) {
             throw NotFoundException.getNotFoundInstance();
         }

         // Make the region square, taking its height as the side
         int regionHeight = bottom - top;
         // A region wider or narrower than it is tall is forced square by moving the right edge to
         // left + height. This fails if that edge falls outside the image.
         if (regionHeight != right - left) {
             right = left + regionHeight;
             if (right >= image.getWidth()) {
                 throw NotFoundException.getNotFoundInstance();
             }
         }

         // Bounds are inclusive, hence the +1. For example, columns 0..209 are 210 pixels, which
         // at moduleSize 10 gives 21 modules.
         int matrixWidth = Math.round((right - left + 1) / moduleSize);
         int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
         if (matrixWidth <= 0 || matrixHeight <= 0) {
             throw NotFoundException.getNotFoundInstance();
         }
         if (matrixHeight != matrixWidth) {
             // Only possibly decode square regions
             throw NotFoundException.getNotFoundInstance();
         }

         // Push in the "border" by half the module width so that we start
         // sampling in the middle of the module.
         int nudge = (int) (moduleSize / 2.0f);
         top += nudge;
         left += nudge;

         // But careful that this does not sample off the edge
         // This is positive by how much the inner x loop below would be too large
         int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
         // Moving left back by the overshoot keeps the last sample column at or before right. A
         // shift larger than the nudge would place the first column left of the region, so that
         // case aborts.
         if (nudgedTooFarRight > 0) {
             if (nudgedTooFarRight > nudge) {
                 // Neither way fits; abort
                 throw NotFoundException.getNotFoundInstance();
             }
             left -= nudgedTooFarRight;
         }
         // See logic above
         int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
         if (nudgedTooFarDown > 0) {
             if (nudgedTooFarDown > nudge) {
                 // Neither way fits; abort
                 throw NotFoundException.getNotFoundInstance();
             }
             top -= nudgedTooFarDown;
         }

         // Now just read off the bits
         BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
         // One pixel is read per module, at the truncated offset x * moduleSize from the nudged
         // origin.
         for (int y = 0; y < matrixHeight; y++) {
             int iOffset = top + (int) (y * moduleSize);
             for (int x = 0; x < matrixWidth; x++) {
                 if (image.get(left + (int) (x * moduleSize), iOffset)) {
                     bits.set(x, y);
                 }
             }
         }
         return bits;
     }

     /**
      * Walks diagonally from the top-left black pixel until the fifth colour change. That path
      * crosses the 7-module-wide finder pattern (black, white, 3 black, white, black) and ends on
      * the white outside it. For example, 10-pixel modules stop 70 pixels in, giving 70 / 7 = 10.
      */
     private static float computeModuleSize(int[] leftTopBlack, BitMatrix image)
             throws NotFoundException {
         int height = image.getHeight();
         int width = image.getWidth();
         int x = leftTopBlack[0];
         int y = leftTopBlack[1];
         boolean inBlack = true;
         int transitions = 0;
         while (x < width && y < height) {
             if (inBlack != image.get(x, y)) {
                 if (++transitions == 5) {
                     break;
                 }
                 inBlack = !inBlack;
             }
             x++;
             y++;
         }
         // Reaching an image edge before the fifth change means no complete finder pattern, so the
         // method throws instead of guessing a size.
         if (x == width || y == height) {
             throw NotFoundException.getNotFoundInstance();
         }
         return (x - leftTopBlack[0]) / 7.0f;
     }

     @Override
     public Result decode(BinaryBitmap image)
             throws ChecksumException, NotFoundException, FormatException {
     	// Passing null hints always takes the detector path.
     	return decode(image,null);
     }

 }
