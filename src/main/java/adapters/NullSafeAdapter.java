/*
 * Wraps another Moshi adapter so that JSON null is handled here: a null token is consumed and read
 * as null without reaching the delegate, a null value writes a JSON null, and everything else goes
 * to the wrapped adapter.
 */
package adapters;

import java.io.IOException;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

public final class NullSafeAdapter<T> extends JsonAdapter<T> {
  private final JsonAdapter<T> delegate;

  public NullSafeAdapter(JsonAdapter<T> del) {
    delegate = del;
  }

  @Override
  public T fromJson(JsonReader jsonReader) throws IOException {
    return (jsonReader.peek() == JsonReader.Token.NULL) ? jsonReader.nextNull()
        : delegate.fromJson(jsonReader);
  }

  @Override
  public void toJson(JsonWriter jsonWriter, T t) throws IOException {
    if (t == null) {
      jsonWriter.nullValue();
    } else {
      delegate.toJson(jsonWriter, t);
    }
  }

  @Override
  public String toString() {
    // Describes itself as the wrapped adapter's text with a suffix.
    return delegate + ".nullSafe()";
  }
}
