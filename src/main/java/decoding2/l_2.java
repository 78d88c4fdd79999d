/*
 * Guesses the character set of raw barcode bytes. A CHARACTER_SET hint wins outright; otherwise
 * one pass checks the bytes against UTF-8, ISO-8859-1 and Shift_JIS together, counting evidence
 * for each, and a fixed order of tests picks the name. Field a, the platform default, is returned
 * only when all three are ruled out, and b favours Shift_JIS when that default is a Japanese
 * encoding.
 */
package decoding2;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.DecodeHintType;

public abstract class l_2 {
    private static final String a = Charset.defaultCharset().name();
    private static final boolean b = "SJIS".equalsIgnoreCase(a) || "EUC_JP".equalsIgnoreCase(a);

    // Guesses the text encoding of the bytes; a CHARACTER_SET hint takes precedence
    public static String a(byte[] bytes, Map<DecodeHintType, ?> map) {
        if (map != null) {
            DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
            if (map.containsKey(hintType)) {
                // The hint's toString is returned without any check.
                return map.get(hintType).toString();
            }
        }
        int length = bytes.length;
        int bomCheckLength = bytes.length;
        boolean canBeShiftJis = true;
        // The signed values are the UTF-8 byte order mark EF BB BF; it counts only when more than
        // three bytes are present.
        boolean hasUtf8Bom = bomCheckLength > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
        boolean canBeIso88591 = true;
        boolean canBeUtf8 = true;
        int sjisBytesLeft = 0;
        int utf8BytesLeft = 0;
        int sjisKatakanaChars = 0;
        int isoHighOther = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int index = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        // The scan stops early once all three candidates are ruled out.
        while (index < length && (canBeIso88591 || canBeShiftJis || canBeUtf8)) {
            int value = bytes[index] & 255;
            if (canBeUtf8) {
                if (utf8BytesLeft > 0) {
                    if ((bytes[index] & 128) != 0) {
                        utf8BytesLeft--;
                    } else {
                        canBeUtf8 = false;
                    }
                } else if ((bytes[index] & 128) != 0) {
                    // Lead bits 110, 1110 and 11110 expect one, two or three continuation bytes;
                    // 11111 or a lone 10 lead rules UTF-8 out. E.g. 0xE2 (11100010) leaves two
                    // bytes to come and counts a 3-byte char. Continuation bytes are checked only
                    // for the top bit.
                    if ((bytes[index] & 64) != 0) {
                        utf8BytesLeft++;
                        if ((bytes[index] & 32) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((bytes[index] & 16) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((bytes[index] & 8) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUtf8 = false;
                                }
                            }
                        }
                    } else {
                        canBeUtf8 = false;
                    }
                }
            }
            if (canBeIso88591) {
                // Bytes 0x80 to 0x9F are control codes in ISO-8859-1 and rule it out; 0xA0 to
                // 0xBF, 0xD7 and 0xF7 are symbols counted as weak evidence.
                if (value > 127 && value < 160) {
                    canBeIso88591 = false;
                } else if (value > 159 && (value < 192 || value == 215 || value == 247)) {
                    isoHighOther++;
                }
            }
            if (canBeShiftJis) {
                if (sjisBytesLeft > 0) {
                    // Trail bytes must be 64 to 252 except 127; a lead of 128, 160 or above 239
                    // rules Shift_JIS out, 161 to 223 is a one-byte half-width katakana, and other
                    // bytes above 127 start a two-byte char.
                    if (value < 64 || value == 127 || value > 252) {
                        canBeShiftJis = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 128 || value == 160 || value > 239) {
                    canBeShiftJis = false;
                } else if (value > 160 && value < 224) {
                    sjisKatakanaChars++;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                    sjisCurDoubleBytesWordLength = 0;
                } else if (value > 127) {
                    sjisBytesLeft++;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                    sjisCurKatakanaWordLength = 0;
                } else {
                    sjisCurDoubleBytesWordLength = 0;
                    sjisCurKatakanaWordLength = 0;
                }
            }
            index++;
        }
        // A multibyte sequence cut off at the end rules that encoding out.
        if (canBeUtf8 && utf8BytesLeft > 0) {
            canBeUtf8 = false;
        }
        if (canBeShiftJis && sjisBytesLeft > 0) {
            canBeShiftJis = false;
        }
        // UTF-8 wins if still valid with a BOM or any multibyte char; next, Shift_JIS with a
        // Japanese default or a run of three or more katakana or double-byte chars.
        if (canBeUtf8 && (hasUtf8Bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }
        if (canBeShiftJis && (b || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3)) {
            return "SJIS";
        }
        if (canBeIso88591 && canBeShiftJis) {
            // With both left, Shift_JIS wins on exactly two katakana in one run, or when symbols
            // make up 10% or more of the length. Plain "ABC" gives 0 < 3 and ISO8859_1; an empty
            // array gives 0 < 0, false, and SJIS.
            return (!(sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) && (isoHighOther * 10) < length) ? "ISO8859_1" : "SJIS";
        }
        if (canBeIso88591) {
            return "ISO8859_1";
        }
        if (canBeShiftJis) {
            return "SJIS";
        }
        if (canBeUtf8) {
            return "UTF8";
        }
        return a;
    }
}
