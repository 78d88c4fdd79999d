/*
 * Static, Java-callable wrappers around the lookup functions in kotlinx.serialization's
 * SerializersKt, each passing its arguments straight through.
 */
package serialization;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializerLookup {

    /**
     * The false argument asks for a non-nullable serializer for forClass, built from the given
     * type-argument serializers.
     */
    public static final KSerializer createSerializer(SerializersModule $this$createSerializer, KClass forClass, List types) {
        return SerializersKt.serializer($this$createSerializer, forClass, types, false);
    }

    public static final KSerializer serializerForType(KType type) {
        // Throws SerializationException when no serializer exists for the type.
        return SerializersKt.serializer(type);
    }

    public static final KSerializer serializerForTypeContext(SerializersModule $this$serializerForTypeContext, KType type) {
        return SerializersKt.serializer($this$serializerForTypeContext, type);
    }

    public static final KSerializer serializerForKClass(KClass $this$serializerForKClass) {
        return SerializersKt.serializer($this$serializerForKClass);
    }

    public static final KSerializer serializerForTypeOrContext(SerializersModule $this$serializerForTypeOrContext, KType type) {
        // Returns null instead of throwing when neither the module nor the type itself supplies a
        // serializer.
        return SerializersKt.serializerOrNull($this$serializerForTypeOrContext, type);
    }
}
