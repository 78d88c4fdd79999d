package app.ble.util

internal object BeaconDataParser {

    /**
     * Checks whether the byte array is valid for parsing.
     *
     * @param bytes the byte array to validate.
     * @return `true` if the array is not null and length >= 10, `false` otherwise.
     */
    internal fun isValidLength(bytes: ByteArray?): Boolean {
        return bytes != null && bytes.size >= 10
    }

    /**
     * Converts bytes 2 until 10 of the service data to a hexadecimal string.
     *
     * @param serviceData the service data to convert.
     * @return the hexadecimal string of the extracted bytes.
     */
    internal fun toServiceDataHex(serviceData: ByteArray): String = toHex(serviceData.copyOfRange(2, 10))

    /**
     * Checks whether the bytes 0x02 and 0x15 follow each other in [manufacturerData],
     * starting at an index from 4 to 7.
     *
     * @param name must have at least 23 bytes.
     * @param manufacturerData the bytes searched for the pattern.
     * @return `true` if the pattern is found, `false` otherwise or if an array is null.
     */
    internal fun isIBeacon(name: ByteArray?, manufacturerData: ByteArray?): Boolean {
        // Null or too short input returns false instead of throwing.
        if (name == null || manufacturerData == null || name.size < 23) return false
        var name1 = 2
        // name1 is incremented before use, so it runs from 3 to 6 and the pair is checked at
        // indexes 4 and 5 first, then up to 7 and 8.
        while (name1 <= 5) {
            // The size check keeps name1 + 2 inside manufacturerData, so a short array skips that
            // position instead of throwing.
            name1++
            if (name1 + 2 < manufacturerData.size &&
                (manufacturerData[name1 + 1].toInt() and 0xFF) == 0x02 && (manufacturerData[name1 + 2].toInt() and 0xFF) == 0x15
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Formats bytes 2 until 18 of the manufacturer data as a hexadecimal UUID string
     * with dashes after the 8th, 12th, 16th and 20th digit.
     *
     * @param manufactureData the manufacturer data holding the UUID.
     * @return the UUID string.
     */
    internal fun toUuidString(manufactureData: ByteArray): String {
        // Needs at least 18 bytes or copyOfRange throws; the 16 bytes give 32 hex digits.
        val substring = toHex(manufactureData.copyOfRange(2, 18))
        val builder = StringBuilder(substring)
        // Each offset counts the dashes already inserted (8, 12+1, 16+2, 20+3), giving the
        // 8-4-4-4-12 layout, 36 characters.
        builder.insert(8, "-")
        builder.insert(13, "-")
        builder.insert(18, "-")
        builder.insert(23, "-")
        return builder.toString()
    }

    /**
     * Retrieves the Major number from the byte array.
     *
     * @param manufactureData A byte array containing the Major number information.
     * @return The Major number as an integer.
     * @throws IndexOutOfBoundsException If the input array does not contain enough bytes to extract the Major number.
     */
    internal fun getMajor(manufactureData: ByteArray): Int {
        // Bytes 18 and 19 are read big-endian and unsigned: 0x01, 0x02 give "0102", which is 258;
        // the result is always 0 to 65535.
        return toHex(manufactureData.copyOfRange(18, 20)).toInt(16)
    }

    /**
     * Retrieves the Minor number from the byte array.
     *
     * @param manufactureData A byte array containing the Minor number information.
     * @return The Minor number as an integer.
     * @throws IndexOutOfBoundsException If the input array does not contain enough bytes to extract the Minor number.
     */
    internal fun getMinor(manufactureData: ByteArray): Int {
        // Read like the Major, from bytes 20 and 21.
        return toHex(manufactureData.copyOfRange(20, 22)).toInt(16)
    }

    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Converts a byte array to a hexadecimal string representation.
     *
     * @param bytes A byte array to be converted to a hexadecimal string.
     * @return The hexadecimal string representation of the input byte array.
     */
    private fun toHex(bytes: ByteArray): String {
        if (bytes.isEmpty()) return ""
        val hexChars = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            val byte = bytes[i]
            val index = i * 2
            // Infix calls bind left to right, so the mask applies before the shift: byte -1
            // becomes 0xFF, then 15, giving 'F'.
            hexChars[index] = HEX_DIGITS[byte.toInt() and 0xFF ushr 4]
            hexChars[index + 1] = HEX_DIGITS[byte.toInt() and 0x0F]
        }
        return String(hexChars)
    }
}
