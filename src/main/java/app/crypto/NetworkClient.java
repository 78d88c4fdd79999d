package app.crypto;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.CancelCheck;

/**
 * Wrapper class to handle HttpConnection
 *
 * Offers methods to configure headers, timeouts, method, body, and execution
 *
 */


public class NetworkClient implements CancelCheck {


    /**
     * Defaults in ms: 70 s to connect, 60 s to read. executeWithRetries uses the larger of the two
     * as read timeout.
     */
    private int                 connectTimeout = 70000;     // reasonable default
    private int                 readTimeout = 60000; // reasonable default
    private int                 responseCode = 0;
    private String              errorMessage = null;
    private String 		        userAgent = null;

    private volatile boolean    retryAborted = false;   // true when no more retries should be made
    private int                maxRetries = 2;         // default for how many times to retry operation

    private Exception           lastException = null;   // last exception that occures when calling execute

    private HttpURLConnection   connection = null;
    private boolean             longTimeoutMode = false;

    public boolean useCache = false;
    public String cacheControl = "";

    private CancelCheck cancelChecker;

    public NetworkClient(CancelCheck cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    /**
     * Both streams are closed even when a read or write throws.
     */
    private void copyStream( InputStream in, OutputStream out) throws IOException {
        try {

            byte[] buffer = new byte[1024];

            int count = in.read(buffer);
            while ( count != -1) {
                out.write(buffer, 0, count );
                count = in.read(buffer);
            }
        }
        finally {
            in.close();
            out.close();
        }
    }



    private List executeGet (String uri, int connectTimeout, int timeout) throws IOException {

        List result = new ArrayList();

        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();

        // openConnection does not connect yet, so a cancel seen here returns ["cancel"] before any
        // request is sent.
        if (isCancelled()) {
            connection.disconnect();
            result.add("cancel");
            return result;
        }
        if (connection == null) {
            result.add("fail");
            return result;
        }


        String dataResponse = null;

        try {

            // set user agent if available
            if (userAgent != null && !userAgent.isEmpty()) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            connection.setReadTimeout(timeout);     // param is default timeout
            connection.setConnectTimeout(connectTimeout); // param is default timeout
            connection.setRequestProperty("Accept", "*/*");

            connection.setUseCaches(useCache);

            if (useCache) {
                // accept cached responses up to 15 hours stale
                connection.addRequestProperty("Cache-Control", "max-stale=54000");
            }
            else {
                connection.addRequestProperty("Cache-Control", "no-cache");
            }
            if (!cacheControl.isEmpty()) {
                connection.setRequestProperty("Cache-Control", cacheControl);
            }


            responseCode = connection.getResponseCode();

            // Any other status gives ["fail"] without throwing, and executeWithRetries does not
            // retry it. With cacheControl "only-if-cached" the body is read whatever the status.
            if (responseCode == 200 || cacheControl.equals("only-if-cached")) {

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                copyStream(in, bo);

                result.add("ok");
                // Decoded with the platform default charset.
                dataResponse = bo.toString();
                result.add(dataResponse);
            }

        }
        finally {
            connection.disconnect();
        }

        if (dataResponse == null) {
            result.add("fail");
        }

        return result;
    }

    /**
     * Make a POST request and return the result
     * Request is made with Content Type header value given as extra param so that various
     * known standard values can be used (text, json, octet-stream) depending on what POST body content is
     *
     * @param uri endpoint url
     * @param postdata text to send in HTTP POST body (JSON or text)
     * @param contentType header as String
     * @param connectTimeout number of milliseconds to wait for connecting socket to server
     * @param timeout number of milliseconds per attempt, downloads data during which or max time to wait for data
     * @return list with status ("ok", "fail" or "cancel") followed by response body when ok
     * @throws IOException
     */
    private List executePost (String uri, String postdata, String contentType, int connectTimeout, int timeout) throws IOException {

        List result = new ArrayList();
        noop(postdata);

        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();

        if (isCancelled()) {
            connection.disconnect();
            result.add("cancel");
            return result;
        }
        if (connection == null) {
            result.add("fail");
            return result;
        }


        String dataResponse = null;

        try {
            // set user agent if available
            if (userAgent != null && !userAgent.isEmpty()) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setInstanceFollowRedirects(true); // follow redirects
            connection.setReadTimeout(timeout);     // param is default timeout
            connection.setConnectTimeout(connectTimeout); // param is default timeout
            connection.setDoInput (true);
            connection.setDoOutput(true);

            // use setFixedLengthStreamingMode to totally control request length (avoiding chunking)
            connection.setFixedLengthStreamingMode(postdata.getBytes().length);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Content-Type", contentType );
            connection.setUseCaches(false);

            // write message to the connection
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            // Must write exactly the byte count declared for fixed-length streaming. Both use
            // getBytes() with the default charset, and changing one without the other makes the
            // connection throw. A null postdata throws at the length call and is retried like any
            // other failure.
            out.write(postdata.getBytes());
            out.flush();


            responseCode = connection.getResponseCode();

            if (responseCode == 200) {

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                copyStream(in, bo);


                result.add("ok");
                dataResponse = bo.toString();
                result.add(dataResponse);
            }

        }
        finally {
            connection.disconnect();
        }

        if (dataResponse == null) {
            result.add("fail");
        }

        return result;
    }

    private void noop(String body) {

    }

    private List postWithContentType(String uri, String postdata, String contentType) {

        HashMap params = new HashMap();
        params.put("url", uri);
        params.put("body", postdata);
        params.put("type", "POST");
        params.put("content_type",contentType);

        return executeWithRetries(params);
    }


    /**
     * Call get and post methods with delays and retries
     */
    private synchronized List executeWithRetries(HashMap params) {

        // Synchronized because all attempts write the shared responseCode, errorMessage and
        // lastException fields. Up to maxRetries + 1 attempts are made, so three with the default
        // 2. Only exceptions cause a retry; a completed request is a success even when its result
        // is ["fail"].
        int retryDelay = 2000;

        List result = null;
        boolean success = false;

        lastException = null;
        errorMessage = null;

        retryAborted = false;

        // read timeout is never shorter than connect timeout
        int timeout = connectTimeout;
        // Example: connect 70000 and read 60000 give a 70000 ms read timeout, kept for every
        // attempt.
        if (timeout < readTimeout) {
            timeout = readTimeout;
        }

        // This local shadows the field, so the timeout growth below lasts only for this call.
        int connectTimeout = this.connectTimeout;


        // Long mode also keeps timeouts and unknown hosts retryable; see the abort checks below.
        if (longTimeoutMode) {
            connectTimeout = 20000;       // if long timeout mode specified, have 20 seconds also for first timeout
        }

        int count = 0;
        boolean reportError = false;

        // loop connection attemps until they succeed or max number of tries reached
        do {
            // try to run request multiple times with timeout and delay increased
            try {
                // Cancellation is checked before sleeping, and only from the second attempt on.
                if (reportError) {
                    if (isCancelled()) {
                        if (result == null) {
                            result = new ArrayList();
                            result.add("cancel");
                        }
                        return result;
                    }
                    Thread.sleep(retryDelay);   // delay only if retrying due to earlier error
                    if (retryAborted) {
                        break;
                    }
                }

                String method = ((String)params.get("type"));

                if (method.equals("POST")) {

                    String uri = ((String) params.get("url"));
                    String postdata = ((String) params.get("body"));
                    String content_type = ((String) params.get("content_type"));


                    result = executePost(uri, postdata, content_type, connectTimeout, timeout);

                    success = true;
                }
                else if (method.equals("GET")) {

                    String uri = ((String) params.get("url"));
                    result = executeGet(uri, connectTimeout, timeout);
                    success = true;
                }
            }
            catch (InterruptedException e) {
                // interrupted while waiting for retry, stop retrying
                Log.w ("SimpleHttpClient", "InterruptedException:" + e.getLocalizedMessage());
                Thread.currentThread().interrupt();
                // result is still null here, so the call ends with ["fail"].
                errorMessage = e.getLocalizedMessage();
                break;
            }
            catch (Exception e) {
                lastException = e;      // save last exception
                // Classes are compared exactly, so subclasses do not match.
                // SocketTimeoutException, though an InterruptedIOException, is handled only by the
                // timeout check.
                if (e.getClass() == FileNotFoundException.class) {
                    Log.e ("SimpleHttpClient","FilenotFoundException from connection, aborting");
                    retryAborted = true;
                }
                // Timeouts and unknown hosts stop retrying only outside long timeout mode.
                if ((e.getClass() == SocketTimeoutException.class || e.getClass () == UnknownHostException.class)
                        && !longTimeoutMode) {

                    if (e.getClass() == SocketTimeoutException.class) {
                        Log.e("SimpleHttpClient", "SocketTimeoutException");
                    }
                    else if (e.getClass() == UnknownHostException.class) {
                        Log.e("SimpleHttpClient", "UnknownHostException");
                    }

                    Log.e ("SimpleHttpClient","TimeoutException from connection, aborting");
                    retryAborted = true;
                }
                if (e.getClass() == InterruptedIOException.class) {
                    Log.e ("SimpleHttpClient","Interrupted");
                    retryAborted = true;
                }

                // from now on we know an execution error occurred
                reportError = true;

                Log.w ("SimpleHttpClient","Exception class: " + e.getClass() + " message: " + e.getLocalizedMessage() );
                Log.w ("SimpleHttpClient", "Connection status:" + responseCode);
                errorMessage = e.getLocalizedMessage();


                // retry in 5 seconds in case connection or other server problem, but
                // continue retry in 1s if just client is offline

                if ( responseCode > 0) {
                    // responseCode holds the last status this client received, 0 if none. Once
                    // there is a status, the next attempt waits 5000 ms. 408, 502, 503, 504 and
                    // 404 set the connect timeout to 20000. Any other status adds 20000, e.g.
                    // 70000, 90000, 110000.
                    retryDelay = 5000;
                    switch (responseCode) {
                        case 408:       // if timeout, retry with longer time out
                            connectTimeout = 20000;
                            break;
                        case 503:
                        case 502:
                        case 504:
                            connectTimeout = 20000;
                            break;
                        case 404:
                            connectTimeout = 20000;
                            break;
                        default:
                            connectTimeout += 20000;        // allow timeout to increase 20 seconds from previous
                    }
                }
                else {
                    // With no status yet, the next attempt waits 1000 ms and the connect timeout
                    // grows by 10000, e.g. 70000, 80000, 90000.
                    retryDelay = 1000;
                    connectTimeout += 10000; // if we were unable to make connection, increase timeout slighly
                }

                count++;
            }
        }
        while (count <= maxRetries && !retryAborted && !success && !isCancelled());

        // Reached when every attempt threw or the sleep was interrupted.
        if (result == null) {
            result = new ArrayList();
            result.add("fail");
        }

        return result;
    }

    /**
     * Install ResponseCache for application by reading cache location directory from context
     * and by defining cache size that we are willing to accept.
     *
     * @param cx application context that provides caching directory location
     */
    public static void installResponseCache(Context cx) {

        try {
            // 10 MiB (10485760 bytes) in the app cache dir. setUseCaches only has a cache to use
            // once this is installed. A failure is only logged.
            HttpResponseCache.install (cx.getCacheDir(), 10*1024*1024);
        } catch (IOException e) {
            Log.e("SimpleHttpClient", "Exception installing cache!", e);
        }


    }

    @Override
    public boolean isCancelled() {
        // Without a checker a request is never treated as cancelled.
        if (cancelChecker != null) {
            return cancelChecker.isCancelled();
        }
        else {
            return false;
        }
    }


    public void     cancel () {
        // calling this method will make  request abort by not sleeping and executing
        // more retries on requests that are in wait state
        retryAborted = true;
    }

    public String   getErrorMessage() {
        return errorMessage;
    }

    public Exception    getException() {
        return lastException;
    }
    /**
     * Status from the most recent attempt that got one, or 0 if none has.
     */
    public int     getResponseCode() {
        return responseCode;
    }



    /**
     * Make a HTTP GET request or get data from cache with instructions in various HTTP headers
     *
     * @param uri url for the endpoint
     * @return list with status ("ok", "fail" or "cancel") followed by response body when ok
     */
    public List    get(String uri) {


        HashMap params = new HashMap();
        params.put("url",uri);
        params.put("type","GET");


        return executeWithRetries(params);

    }

    /**
     * Make an HTTP POST request with JSON data in the body
     *
     * @param uri endpoint
     * @param postdata Json data to send in the body
     * @return list with status ("ok", "fail" or "cancel") followed by response body when ok
     */
    public List    postJson(String uri, String postdata) {

        return postWithContentType(uri,postdata,"application/json; charset=utf-8");

    }


    public void setConnectTimeout(int milliseconds) {
        this.connectTimeout = milliseconds;
    }

    public void setMaxRetries(int max) {
        maxRetries = max;
    }

    public void setUseCache (boolean useCache) {
        this.useCache = useCache;
    }

    public void setLongTimeoutMode(boolean longTimeoutMode) {
        this.longTimeoutMode = longTimeoutMode;
    }

    public void setUserAgent(String s) {
        this.userAgent = s;
    }


}
