/*
 * Read access to a response body as a stream, source, byte array or copy to an output stream, plus
 * header and length lookup. Factory.asSource wraps any body in a new BodySource.
 */
package app.http;

import body.BodySource;

import java.io.InputStream;
import java.io.OutputStream;

public interface ResponseBody2 {
    InputStream byteStream();

    BodySource source();

    byte[] bytes();

    long writeTo(OutputStream out);

    boolean isOneShot();

    boolean isEmpty();

    String header(String name);

    Long contentLength();

    abstract class Factory {
        public static BodySource asSource(ResponseBody2 $this$asSource){
            return new BodySource($this$asSource);
        }
    }
}
