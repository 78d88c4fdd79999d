/*
 * Implements the ZXing Reader interface for PDF417 by calling the library's detector and scanning
 * decoder directly. decodeAll turns each detected set of corner points into a Result with text,
 * raw bytes, error-correction level and any PDF417 extra metadata. decode returns only the first
 * of these. minDistance and maxDistance derive the smallest and largest codeword widths the
 * decoder accepts from horizontal distances between those points.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {

  /**
   * Typed template for List.toArray; an empty list gives this array back.
   */
  private static final Result[] EMPTY_RESULTS = new Result[0];

  public Pdf417Reader() { }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException  {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, FormatException, ChecksumException {
    Result[] result = decodeAll(image, hints, false);
    // multiple is false, so only one barcode is sought; an empty result or a null first entry
    // becomes NotFoundException.
    if (result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  private static Result[] decodeAll(BinaryBitmap image, Map hints, boolean multiple)
      throws NotFoundException, FormatException, ChecksumException {
    List<Result> results = new ArrayList<>();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints()) {
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
          points[4], points[5], points[6], points[7], minDistance(points), maxDistance(points));
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      // Extra metadata is attached only when the decoder supplied it.
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      results.add(result);
    }
    return results.toArray(EMPTY_RESULTS);
  }

  private static int maxDistance(ResultPoint[] points) {
    // Takes the largest of four horizontal spans, with the 6-2 and 7-3 spans scaled by 17/18 using
    // integer division. Example: 0-4 span 180 and 6-2 span 190 give max(180, 190*17/18 = 179) =
    // 180.
    return Math.max(
            Math.max(distanceOrZero(points[0], points[4]),
                    distanceOrZero(points[6], points[2]) * 17 / 18),
            Math.max(distanceOrZero(points[1], points[5]),
                    distanceOrZero(points[7], points[3]) * 17 / 18));
  }

  private static int distanceOrZero(ResultPoint a, ResultPoint b) {
    // A missing point counts as 0, so it never wins the maximum while any span is known.
    if (a == null || b == null) {
      return 0;
    } else {
      return (int) Math.abs(a.getX() - b.getX());
    }
  }

  private static int minDistance(ResultPoint[] points) {
    // Uses the same four spans and scaling as maxDistance but keeps the smallest.
    return Math.min(
            Math.min(distanceOrMax(points[0], points[4]),
                    distanceOrMax(points[6], points[2]) * 17 / 18),
            Math.min(distanceOrMax(points[1], points[5]),
                    distanceOrMax(points[7], points[3]) * 17 / 18));
  }

  private static int distanceOrMax(ResultPoint a, ResultPoint b) {
    // A missing point counts as Integer.MAX_VALUE, the counterpart of the 0 used for the maximum.
    if (a == null || b == null) {
      return Integer.MAX_VALUE;
    } else {
      return (int) Math.abs(a.getX() - b.getX());
    }
  }

}
