/*
 * Checked error raised when the Changers feature cannot be used; fatal is false unless the
 * two-argument constructor sets it.
 */
package login;

public class ChangersException extends Exception {
    private boolean fatal = false;

    ChangersException(String message) {
        super(message);
    }

    public boolean isFatal() {
        return fatal;
    }

    ChangersException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }
}
