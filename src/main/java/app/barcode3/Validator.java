/*
 * Contract for checks that accept or reject an input string.
 */
package app.barcode3;

public interface Validator {
    boolean validate(String input);
}
