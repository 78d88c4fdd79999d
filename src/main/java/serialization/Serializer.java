/*
 * Contract for writing a value to a kotlinx.serialization Encoder according to its descriptor.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface Serializer  {
    SerialDescriptor getDescriptor();
    void serialize(final Encoder data, final Object description);
}
