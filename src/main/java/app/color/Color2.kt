/*
 * Holds a color as one packed ARGB int, built either directly or by parsing a hex string in rgb,
 * rrggbb or rrggbbaa form with an optional leading '#'. The channel values and a brightness flag
 * are derived once, at construction, from the packed int.
 */
package app.color

class Color2(val argb: Int) {
    companion object {
        fun parse(colHexa: String): Color2 {
            if (colHexa.startsWith("#")) {
                return parse(colHexa.removePrefix("#"))
            }

            val alpha: Long
            val red: Long
            val green: Long
            val blue: Long

            // Each shorthand digit is doubled, so "f80" becomes ff, 88, 00. Characters that are
            // not hex make toLong throw a NumberFormatException.
            if (colHexa.length == 3) {
                // rgb format
                alpha = 255
                red = colHexa.subSequence(0, 1).repeat(2).toLong(16)
                green = colHexa.subSequence(1, 2).repeat(2).toLong(16)
                blue = colHexa.subSequence(2, 3).repeat(2).toLong(16)
            } else if(colHexa.length == 6) {
                // rrggbb format
                alpha = 255
                red = colHexa.subSequence(0, 2).toString().toLong(16)
                green = colHexa.subSequence(2, 4).toString().toLong(16)
                blue = colHexa.subSequence(4, 6).toString().toLong(16)
            } else if(colHexa.length == 8) {
                // rrggbbaa format
                alpha = colHexa.subSequence(6, 8).toString().toLong(16)
                red = colHexa.subSequence(0, 2).toString().toLong(16)
                green = colHexa.subSequence(2, 4).toString().toLong(16)
                blue = colHexa.subSequence(4, 6).toString().toLong(16)
            } else {
                // Any other length, including an empty string, gives opaque black.
                alpha = 255
                red = 0
                green = 0
                blue = 0
            }

            // The shifts are done on Long and then truncated, so alpha 255 gives 0xFF000000, which
            // is negative as an Int.
            val argbInt = ((alpha shl 24) or (red shl 16) or (green shl 8) or blue).toInt()
            return Color2(argbInt)
        }
    }

    /**
     * The Long mask keeps the top byte in 0..255, whereas a shr on an Int would sign-extend it.
     */
    private val alpha = ((0xff000000L and argb.toLong()) shr 24).toInt()
    private val red = (0x00ff0000 and argb) shr 16
    private val green = (0x0000ff00 and argb) shr 8
    private val blue = 0x000000ff and argb
    /**
     * Weighted luma is scaled to 0..1. White gives 1.0 and counts as light, while pure red gives
     * 0.299 and counts as dark.
     */
    private val light = (0.299 * red + 0.587 * green + 0.114 * blue) / 255 > 0.5

    fun isLight() = light

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Color2) return false

        return argb == other.argb
    }

    override fun hashCode(): Int {
        return argb
    }

    override fun toString(): String {
        return "#${Integer.toHexString(argb)}"
    }
}
