/*
 * Creates a decoder around a MultiFormatReader whose hints merge the caller's map with this
 * object's own hints, formats and charset.
 */
package decoding;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.DecodeHintType;

import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderFactory;

/**
 * Builds a decoder from the given hints merged with the configured hints,
 * formats and character set.
 *
 */
public class ReaderBuilder implements DecoderFactory {
  private Map hints;
  private Collection formats;
  private String charset;

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Decoder createDecoder(Map hints) {

    EnumMap<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
    // Caller hints are copied first so the stored hints, formats and charset added afterwards
    // overwrite any matching keys.
    decodeHints.putAll(hints);
    if (this.hints != null) {
      decodeHints.putAll(this.hints);
    }

    if (formats != null) {
      decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }
    if (charset != null) {
      decodeHints.put(DecodeHintType.CHARACTER_SET, charset);
    }

    MultiFormatReader reader = new MultiFormatReader();
    // setHints builds the reader list from the merged map.
    reader.setHints(decodeHints);

    return new Decoder(reader);
  }
}
