package app.crypto

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts a text under a key into Base64 (the IV, then the cipher text), and back. A failure
 * gives null.
 */
class CryptoHelper(private val settings: CryptoSettings) {

    /** @param withIv the cipher's IV always goes before the cipher text, as decrypt then reads it. */
    fun encrypt(plain: String, key: SecretKey, withIv: Boolean): String? = try {
        val cipher = Cipher.getInstance(settings.transformation)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val text = cipher.doFinal(plain.toByteArray(StandardCharsets.UTF_8))
        Base64.encodeToString(cipher.iv + text, Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    fun decrypt(encoded: String, key: SecretKey, withIv: Boolean): String? = try {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val ivLength = settings.ivLength
        val cipher = Cipher.getInstance(settings.transformation)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(settings.tagLengthBits, bytes, 0, ivLength))
        String(cipher.doFinal(bytes, ivLength, bytes.size - ivLength), StandardCharsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
