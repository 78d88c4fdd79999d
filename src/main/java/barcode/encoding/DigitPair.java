/*
 * Pairs of RSS data characters with an optional finder pattern, compared by value. RowEncoder
 * reads the pairs in list order to pack their character values into a bit row.
 */
package barcode.encoding;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

import java.util.Objects;

/**
 * Two data-character patterns plus an optional finder pattern; a null second marks a single, unpaired pattern.
 */
final class DigitPair
{

    DigitPair(DataCharacter first, DataCharacter second, FinderPattern extra)
    {
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    FinderPattern getExtra()
    {
        return extra;
    }

    DataCharacter getFirst()
    {
        return first;
    }

    DataCharacter getSecond()
    {
        return second;
    }

    /**
     * Only second decides this; first and extra may still be set or null independently.
     */
    boolean isSingle()
    {
        return second == null;
    }

    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof DigitPair))
        {
            return false;
        } else
        {
            DigitPair otherPair = (DigitPair)other;
            // Any of the three fields may be null, and two nulls compare as equal.
            return Objects.equals(first, otherPair.first) && Objects.equals(second, otherPair.second) && Objects.equals(extra, otherPair.extra);
        }
    }

    @Override
    public int hashCode()
    {
        // XOR with null hashing to 0. Because XOR ignores order, a pair and the same pair with
        // first and second swapped hash the same but are not equal.
        return Objects.hashCode(first) ^ Objects.hashCode(second) ^ Objects.hashCode(extra);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("[ ");
        // For example, a single pair with finder value 3 prints as "[ A , null : 3 ]", where A is
        // the first character's own text.
        sb.append(first).append(" , ").append(second).append(" : ");
        // The finder pattern is printed by its numeric value.
        sb.append(extra == null ? "null" : (Object) Integer.valueOf(extra.getValue())).append(" ]");
        return sb.toString();
    }

    private final DataCharacter first;
    private final DataCharacter second;
    private final FinderPattern extra;
}
