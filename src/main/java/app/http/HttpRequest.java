/*
 * Contract for an HTTP request: method, URL, headers, body, parameters and progress callbacks,
 * with fluent setters that return the request. Defaults supplies the default-argument form of
 * withContent.
 */
package app.http;

import com.github.kittinunf.fuel.core.Body;
import com.github.kittinunf.fuel.core.RequestExecutionOptions;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

public interface HttpRequest extends RequestHolder {
    HttpMethod getMethod();

    URL getUrl();

    void setUrl(URL url);

    Map getHeaders();

    RequestExecutionOptions getBody();

    HttpRequest withHeaders(Map headers);

    void setBody(RequestExecutionOptions body);

    HttpRequest withContent(String content, Charset charset);

    Triple decodeBody(Charset charset);

    HttpMethod getRetryPolicy();

    Triple getRawBody();

    List getParameters();

    void setParameters(List parameters);

    HttpRequest setParameter(String key, Object value);

    HttpRequest onDownload(Function2 onDownload);

    HttpRequest onUpload(Function2 onUpload);

    Body getRequestBody();

    HttpRequest setRequestBody(Body v);

    Collection get(String key);

    abstract class Defaults {
        /**
         * A non-null obj marks a super call and is rejected. Bit 0x2 of mask marks the charset as
         * omitted, so mask 2 gives UTF-8 whatever charset was passed.
         */
        public static HttpRequest withContent(HttpRequest $this, String content, Charset charset, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: body");
            }
            if ((mask & 0x2) != 0){
                charset = Charsets.UTF_8;
            }

            return $this.withContent(content,charset);
        }
    }
}
