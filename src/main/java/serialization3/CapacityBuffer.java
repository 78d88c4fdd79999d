/*
 * Abstract growable buffer: subclasses expose the backing object, its size and a capacity setter.
 */
package serialization3;

public abstract class CapacityBuffer {
  public abstract Object getBuffer();

  public abstract int size();

  public abstract void setCapacity(int i);

  /**
   * Bit 0 of mask marks the capacity argument as omitted; a non-null last argument is refused with
   * an exception.
   */
  public static void ensureCapacity$default(CapacityBuffer buffer, int requestedCapacity, int mask, Object obj) {
    if (obj != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
    } else {
      // Without an explicit capacity, grow by one element
      if ((mask & 1) != 0) {
        requestedCapacity = buffer.size() + 1;
      }
      buffer.setCapacity(requestedCapacity);
    }
  }
}
