package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation carrying a string value that is available at runtime.
 */
@Retention(value= RetentionPolicy.RUNTIME)
public @interface RuntimeTag {
  String value();
}
