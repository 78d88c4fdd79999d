package app.crypto

/**
 * The cipher that CryptoHelper uses: AES in GCM mode with a 12-byte IV and a 128-bit tag.
 */
class CryptoSettings(
    val transformation: String,
    val ivLength: Int,
    val tagLengthBits: Int
) {
    companion object {
        @JvmField
        val DEFAULT = CryptoSettings("AES/GCM/NoPadding", 12, 128)
    }
}
