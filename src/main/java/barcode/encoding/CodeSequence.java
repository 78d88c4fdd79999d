/*
 * Holds a list of digit items with a width and an inverted flag. equals and hashCode cover the
 * items and the flag but not the width.
 */
package barcode.encoding;

import java.util.ArrayList;
import java.util.List;

final class CodeSequence
{

    CodeSequence(List stringDigits, int width, boolean inverted)
    {
        // The list is copied, so later changes to the caller's list don't change this sequence.
        this.stringDigits = new ArrayList(stringDigits);
        this.width = width;
        this.inverted = inverted;
    }

    List getItems()
    {
        return stringDigits;
    }

    int getWidth()
    {
        return width;
    }

    /**
     * Compares only the items and ignores inverted, unlike equals.
     */
    boolean matches(List stringDigits)
    {
        return this.stringDigits.equals(stringDigits);
    }

    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof CodeSequence))
        {
            return false;
        } else
        {
            CodeSequence otherCode = (CodeSequence)other;
            return stringDigits.equals(otherCode.getItems()) && inverted == otherCode.inverted;
        }
    }

    @Override
    public int hashCode()
    {
        // XOR-ing in the flag's hash keeps equal sequences hashing alike, while the same items
        // with opposite flags usually hash differently.
        return stringDigits.hashCode() ^ Boolean.valueOf(inverted).hashCode();
    }

    @Override
    public String toString()
    {
        return (new StringBuilder("{ ")).append(stringDigits).append(" }").toString();
    }

    private final List stringDigits;
    private final int width;
    private final boolean inverted;
}
