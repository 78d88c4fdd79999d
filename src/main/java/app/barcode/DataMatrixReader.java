package app.barcode;

import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.detector.Detector;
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

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    /**
     * Locates and decodes a Data Matrix code in an image.
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints)
            throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = sampleGrid(image.getBlackMatrix());
            decoderResult = decoder.decode(bits );
            points = NO_POINTS;
        } else {
            DetectorResult detectorResult =
                    new Detector(image.getBlackMatrix()).detect();
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        Result result =
                new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);
        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Samples one bit from the middle of each module of an unrotated code that fills the image.
     *
     * @param image matrix of pixels containing only the code
     * @return matrix of raw/logical 0/1 values after sampling
     * @throws NotFoundException if no code bounds or module size can be found
     */
    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
        int[] left = image.getTopLeftOnBit();
        int[] bottom = image.getBottomRightOnBit();
        if (left == null || bottom == null){
            throw NotFoundException.getNotFoundInstance();
        }
        int moduleSize = findModuleSize(left, image);

        int top = left[1];
        int right = bottom[1];
        int dimension = left[0];
        int dimension1 = bottom[0];
        int width = (dimension1 - dimension) + 1;
        int width1 = width / moduleSize;
        int height = (((right - top) + 1) / moduleSize);

        if (height <= 0 || width1 <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a
        // little off, this will help recover.
        int nudge = moduleSize / 2;
        int top1 = top + nudge;
        int left1 = dimension + nudge;

        // Now just read off the bits
        BitMatrix bits = new BitMatrix(width1, height);
        for (int y = 0; y < height; y++) {
            int iOffset = top1 + y * moduleSize;
            for (int x = 0; x < width1; x++) {
                if (image.get(left1 + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    // The module size is the length of the run of set pixels starting at the top-left on-bit.
    private static int findModuleSize(int[] left, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = left[0];
        int y = left[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = x - left[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }
}
