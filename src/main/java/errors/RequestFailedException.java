package errors;

/**
 * A request that got no usable HTTP answer; the message holds the response code and message.
 */
public class RequestFailedException extends Exception {
    public RequestFailedException(String message) {
        super(message);
    }
}
