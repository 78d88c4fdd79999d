/*
 * Declares operations to write a char, a name, a string and a long.
 */
package json;

public interface JsonWriter2 {
    void writeChar(char c);

    void writeName(String name);

    void writeString(String str);

    void writeLong(long value);

}
