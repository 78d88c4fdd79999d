package barcode.encoding;

import code.CheckDigit;
import code.Pattern;

import java.util.Objects;

/**
 * Two patterns plus an optional check digit; a null second marks a single, unpaired pattern.
 */
final class DigitPair
{

    DigitPair(Pattern first, Pattern second, CheckDigit extra)
    {
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    CheckDigit getExtra()
    {
        return extra;
    }

    Pattern getFirst()
    {
        return first;
    }

    Pattern getSecond()
    {
        return second;
    }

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
            // Any of the three fields may be null; Objects.equals handles that.
            return Objects.equals(first, otherPair.first) && Objects.equals(second, otherPair.second) && Objects.equals(extra, otherPair.extra);
        }
    }

    @Override
    public int hashCode()
    {
        // Objects.hashCode gives 0 for null. Because of XOR, pairs with first and second swapped
        // hash alike yet are unequal.
        return Objects.hashCode(first) ^ Objects.hashCode(second) ^ Objects.hashCode(extra);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("[ ");
        sb.append(first).append(" , ").append(second).append(" : ");
        // The check digit is printed by its numeric value.
        sb.append(extra == null ? "null" : (Object) Integer.valueOf(extra.getValue())).append(" ]");
        return sb.toString();
    }

    private final Pattern first;
    private final Pattern second;
    private final CheckDigit extra;
}
