/*
 * Serializer contract that also exposes child and type-parameter serializers; the nested helper
 * supplies the shared empty array as a default child list.
 */
package serialization3;

import kotlinx.serialization.KSerializer;

public interface GeneratedSerializer extends KSerializer {
  KSerializer[] childSerializers();

  KSerializer[] typeParametersSerializers();

  public abstract class GeneratedSerializerDefaults {
    public static KSerializer[] emptyChildSerializers(GeneratedSerializer serializer) {
      return EmptySerializers.EMPTY;
    }
  }
}
