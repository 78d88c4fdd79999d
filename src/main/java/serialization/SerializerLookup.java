package serialization;

import java.util.List;

import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializerLookup {

    public static final KSerializer createSerializer(SerializersModule $this$createSerializer, KClass forClass, List types) {
        return SerializerResolver.forClassWithArguments($this$createSerializer, forClass, types);
    }

    public static final KSerializer serializerForType(KType type) {
        return SerializerResolver.forType(type);
    }

    public static final KSerializer serializerForTypeContext(SerializersModule $this$serializerForTypeContext, KType type) {
        return SerializerResolver.forTypeInContext($this$serializerForTypeContext, type);
    }

    public static final KSerializer serializerForKClass(KClass $this$serializerForKClass) {
        return SerializerResolver.forClass($this$serializerForKClass);
    }

    public static final KSerializer serializerForTypeOrContext(SerializersModule $this$serializerForTypeOrContext, KType type) {
        return SerializerResolver.forTypeOrContext($this$serializerForTypeOrContext, type);
    }
}
