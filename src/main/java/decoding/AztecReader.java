package decoding;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.common.DecoderResult;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image.
   *
   * @return a Result representing the content encoded by the Aztec code
   * @throws NotFoundException if an Aztec code cannot be found
   * @throws FormatException if an Aztec code cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, FormatException {
    DecoderResult decoderResult;
    ResultPoint[] points;
      
    // One detector serves both attempts. The first pass calls detect(false); the second,
    // detect(true), runs only if the first fails.
    Detector detector = new Detector(image.getBlackMatrix());

    // 1. Try to find Aztec normal
    // 2. If error then try to find Aztec mirror
    NotFoundException notFoundInTheReader = null;
    FormatException formatInTheReader = null;
    try {
        AztecDetectorResult detectorResult = detector.detect(false);
        points = detectorResult.getPoints();

        Decoder dec = new Decoder();
        decoderResult = dec.decode(detectorResult);
    } catch (NotFoundException e) {
        notFoundInTheReader = e;
        decoderResult = null;
        points = null;
    } catch (FormatException e) {
        formatInTheReader = e;
        decoderResult = null;           
        points = null;
    }

    // Null here means the first attempt threw. Both catch blocks reset points and decoderResult
    // together.
    if (decoderResult == null) {
        try {
            AztecDetectorResult detectorResult = detector.detect(true);
            points = detectorResult.getPoints();

            Decoder dec = new Decoder();
            decoderResult = dec.decode(detectorResult);
        } catch (NotFoundException | FormatException e) {
            // If both attempts fail, the first attempt's exception is rethrown and the second's is
            // dropped. The second's is thrown only if neither was recorded.
            if (notFoundInTheReader!=null) throw notFoundInTheReader;
            if (formatInTheReader!=null) throw formatInTheReader;
            throw e;
        }
    }

    if (hints != null) {
      ResultPointCallback rpcb = 
              (ResultPointCallback)hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
          // points is always set here, because whichever attempt succeeded assigned it along with
          // decoderResult.
          for (ResultPoint point : points) {
              rpcb.foundPossibleResultPoint(point);
          }
      }
    }

    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(),
        points,
        BarcodeFormat.AZTEC);

    // Byte segments and EC level are added as metadata only when the decoder supplies them.
    List segments = decoderResult.getByteSegments();
    if (segments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, segments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    
    return result;
  }

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    // Null hints means no result-point callback is invoked.
    return decode(image, null);
  }

  @Override
  public void reset() {
    // do nothing
  }

}
