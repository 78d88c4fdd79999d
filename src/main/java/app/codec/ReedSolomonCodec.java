package app.codec;

import app.codec.error.ChecksumException;
import app.codec.error.FormatException;
import app.codec.rs.GenericGf;
import app.codec.rs.ReedSolomonDecoder;
import app.codec.rs.ReedSolomonException;

import decoding2.BitMatrix;
import decoding2.DecoderResult;

import java.util.Map;

public final class ReedSolomonCodec {

  private final ReedSolomonDecoder rsDecoder;

  public ReedSolomonCodec() {
    rsDecoder = new ReedSolomonDecoder(GenericGf.FIELD_256);
  }

  /**
   * Reads the codewords from the matrix, corrects errors using Reed-Solomon
   * error correction and returns the decoded result.
   *
   * @param bits extracted raw data of code
   * @param hints not used
   * @throws app.codec.error.FormatException if error correction fails
   * @throws app.codec.error.ChecksumException if the mode is not supported
   */
  public DecoderResult decode(BitMatrix bits, Map hints) throws FormatException,ChecksumException {
    BitMatrixParser parser = new BitMatrixParser(bits);

    byte[] codewordBytes = parser.readBytes();
    // Header block: 10 data plus 10 EC codewords at bytes 0..19, corrected in place before the
    // type is read from byte 0.
    decodeBlock(codewordBytes, 0, 10, 10, 0);
    // The low four bits of the corrected first byte choose the block layout; any other value
    // throws ChecksumException.
    int type =  codewordBytes[0] & 0xF;
    byte[] resultBytes = null;
    switch(type){
      case 2: case 3: case 4:
        // Types 2 to 4: 84 data and 40 EC codewords from byte 20, split into even and odd
        // interleaved halves of 62 codewords each, 20 of them EC.
        decodeBlock(codewordBytes, 20, 84, 40, 1);
        decodeBlock(codewordBytes, 20, 84, 40, 2);
        // 10 header bytes plus 84 data bytes.
        resultBytes = new byte[94];
        break;
      case 5:
        decodeBlock(codewordBytes, 20, 68, 56, 1);
        decodeBlock(codewordBytes, 20, 68, 56, 2);
        // 10 header bytes plus 68 data bytes.
        resultBytes = new byte[78];
        break;
      default:
        throw ChecksumException.createInstance();
    }
    System.arraycopy(codewordBytes, 0, resultBytes, 0, 10); // header
    // Data follows the header's EC codewords, so copying starts at index 20 and bytes 10..19 are
    // skipped.
    System.arraycopy(codewordBytes, 20, resultBytes, 10, resultBytes.length - 10);
    return DataBlockParser.parse(resultBytes, type);
  }

  // mode 0 corrects all codewords of the block, mode 1 the even and mode 2 the odd ones
  private void decodeBlock(byte[] codewordBytes, int startIndex, int dataCodewords, int numECCodewords, int mode) throws FormatException {
    int blockLength = dataCodewords + numECCodewords;
    int skip = (mode == 0) ? 1 : 2;
    // Example: mode 1 with 84 + 40 codewords gives 62 entries and corrects with 20 EC codewords.
    int[] codewordsInts = new int[blockLength / skip];
    for (int i = 0; i < blockLength; i++) {
      if(mode == 0 || (i % 2 == (mode - 1))) {
        codewordsInts[i / skip] = codewordBytes[i + startIndex] & 0xFF;
      }
    }
    try {
      rsDecoder.decode(codewordsInts, numECCodewords / skip);
    } catch (ReedSolomonException ignored) {
      throw FormatException.createInstance();
    }
    // Only data positions are written back; EC bytes stay as read.
    for (int i = 0; i < dataCodewords; i++) {
      if(mode == 0 || (i % 2 == (mode - 1))) {
        codewordBytes[i + startIndex] = (byte) codewordsInts[i / skip];
      }
    }
  }
}
