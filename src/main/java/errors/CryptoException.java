package errors;

/**
 * Thrown by AesCipher when a value cannot be encrypted or decrypted with the given key.
 */
public class CryptoException extends Exception {
}
