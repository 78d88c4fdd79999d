package json;

import kotlinx.serialization.json.internal.CharMappings;

public abstract class CharTables {

    // Indices past the end of the table map to '\0'.
    public static final char indexToChar(int index) {
        // Negative indices are not caught here.
        return index < 117 ? CharMappings.ESCAPE_2_CHAR[index] : '\0';
    }

    // Characters past the end of the table map to 0.
    public static final byte charToByte(char c) {
        // '~' itself also maps to 0.
        return c < '~' ? CharMappings.CHAR_TO_TOKEN[c] : 0;
    }
}
