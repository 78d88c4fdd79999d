/*
 * Contract for reading one value of the described shape from a kotlinx.serialization Decoder.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface Deserializer  {
    SerialDescriptor getDescriptor();
    Object deserialize(final Decoder data);
}
