/*
 * Unchecked exception reporting that a request carried no data.
 */
package app.request2;

public final class NullRequestDataException extends RuntimeException {

    public NullRequestDataException() {
        super("The request's data is null.");
    }
}
