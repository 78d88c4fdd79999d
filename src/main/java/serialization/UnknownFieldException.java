/*
 * Serialization error for a field index that is not known; the int constructor builds the message,
 * so index 3 gives "An unknown field for index 3".
 */
package serialization;

import kotlinx.serialization.SerializationException;

public final class UnknownFieldException extends SerializationException {
    public UnknownFieldException(int index) {
        this("An unknown field for index " + index);
    }

    public UnknownFieldException(String message) {
        super(message);
    }
}
