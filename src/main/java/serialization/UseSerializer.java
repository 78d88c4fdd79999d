/*
 * Runtime-visible annotation naming a serializer class; with() defaults to KSerializer.class when
 * none is given.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlinx.serialization.KSerializer;

@Retention(RetentionPolicy.RUNTIME)
public @interface UseSerializer {
    Class with() default KSerializer.class;
}
