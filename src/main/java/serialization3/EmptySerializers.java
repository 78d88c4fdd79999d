/*
 * Holds one shared zero-length serializer array, so empty results need no new allocation.
 */
package serialization3;

import kotlinx.serialization.KSerializer;

public abstract class EmptySerializers {
  public static final KSerializer[] EMPTY;

  static {
    EMPTY = new KSerializer[0];
  }
}
