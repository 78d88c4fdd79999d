/*
 * A SerialFormat that converts values to and from text through this package's Serializer and
 * Deserializer contracts.
 */
package serialization;

import kotlinx.serialization.SerialFormat;

public interface StringFormat extends SerialFormat {
    Object decodeFromString(Deserializer deserializer, String string);
    String encodeToString(Serializer serializer, Object ob);
}
