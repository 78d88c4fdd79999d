package errors;

/**
 * Thrown when a response's hash does not match the one computed with the shop password.
 */
public class WrongHashException extends Exception {
}
