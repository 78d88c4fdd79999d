package n6;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Every per-element method takes the SerialDescriptor and the element index. b takes only the
 * descriptor, w returns a boolean for one element, and g and j also take a SerializationStrategy.
 */
public interface d_2 {
    void A(SerialDescriptor serialDescriptor, int index, double value);

    void C(SerialDescriptor serialDescriptor, int index, long value);

    void D(SerialDescriptor serialDescriptor, int index, char value);

    void b(SerialDescriptor serialDescriptor);

    void f(SerialDescriptor serialDescriptor, int index, byte value);

    void g(SerialDescriptor serialDescriptor, int index, SerializationStrategy serializer, Object value);

    void j(SerialDescriptor serialDescriptor, int index, SerializationStrategy serializer, Object value);

    void m(SerialDescriptor serialDescriptor, int index, float value);

    void q(SerialDescriptor serialDescriptor, int index, int value);

    void s(SerialDescriptor serialDescriptor, int index, boolean value);

    void t(SerialDescriptor serialDescriptor, int index, String value);

    boolean w(SerialDescriptor serialDescriptor, int index);

    void z(SerialDescriptor serialDescriptor, int index, short value);
}
