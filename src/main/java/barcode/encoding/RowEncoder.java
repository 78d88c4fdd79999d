/*
 * Packs the character values of an ordered list of DigitPairs into one BitArray, 12 bits per
 * value. The first pair's first character is left out.
 */
package barcode.encoding;

import com.google.zxing.common.BitArray;

import java.util.List;

abstract class RowEncoder
{

    // Writes the pattern values as 12 bits each, most significant bit first,
    // starting with the second pattern of the first pair.
    static BitArray encode(List list)
    {
        int charCount = list.size() << 1;
        // Two slots per pair, minus one for the skipped first character, and minus one more if the
        // last pair is single. Example: 3 pairs ending in a single pair give 6 - 2 = 4 values,
        // which is 48 bits.
        int size = ((DigitPair)list.get(list.size() - 1)).getSecond() == null ? charCount - 2 : charCount - 1;
        BitArray bits = new BitArray(size * 12);
        int pos = 0;
        // The list must be non-empty and its first pair must have a second character; an empty
        // list already fails at the size step.
        int firstValue = ((DigitPair)list.get(0)).getSecond().getValue();
        for (int bit = 11; bit >= 0; bit--)
        {
            // Only bits 11 to 0 are written, so higher bits of a value are dropped, and bit 11
            // lands at the lowest position.
            if ((1 << bit & firstValue) != 0)
                bits.set(pos);
            pos++;
        }
        for (int i = 1; i < list.size(); i++)
        {
            DigitPair pair = (DigitPair)list.get(i);
            int firstPatternValue = pair.getFirst().getValue();
            for (int bit = 11; bit >= 0; bit--)
            {
                if ((1 << bit & firstPatternValue) != 0)
                    bits.set(pos);
                pos++;
            }
            if (pair.getSecond() != null)
            {
                int secondPatternValue = pair.getSecond().getValue();
                for (int bit = 11; bit >= 0; bit--)
                {
                    if ((1 << bit & secondPatternValue) != 0)
                        bits.set(pos);
                    pos++;
                }
            }
        }
        return bits;
    }
}
