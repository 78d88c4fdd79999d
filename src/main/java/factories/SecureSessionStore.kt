package factories

import java.security.SecureRandom
import javax.crypto.SecretKey
import net.sqlcipher.database.SQLiteDatabase
import app.crypto.CryptoHelper
import app.crypto.KeyStoreWrapper
import app.session.Session

/**
 * Keeps a random 128-character token in the session, encrypted under a key-store key, and decrypts
 * it on every read.
 */
internal class SecureSessionStore(
    private val session: Session,
    private val store: KeyStoreWrapper,
    private val crypto: CryptoHelper
) {

    // Lifecycle Functions

    /**
     * Deletes the secret key and clears the encrypted session token.
     */
    internal fun clear() {
        // The key and the stored token are removed together. A token left behind would be
        // decrypted under a newly generated key on the next read.
        store.deleteKey(ALIAS)
        session.encryptedDbPassphrase = null
    }

    // Access Functions

    /**
     * Returns a existing or new created session token from secure encrypted store.
     */
    internal fun getToken(): ByteArray? = loadOrCreateToken()

    // Private Functions

    /**
     * Converts a string into plain bytes.
     *
     * @param source String to convert.
     * @return Plain bytes.
     */
    private fun toBytes(source: String): ByteArray = SQLiteDatabase.getBytes(source.toCharArray())

    /**
     * Returns or new created secret key from the secure encrypted store.
     *
     * @return Secret key.
     */
    private fun getOrCreateKey(): SecretKey {
        // An existing key is reused. Generating a new one would leave the stored token encrypted
        // under a key that is gone.
        return when (store.hasKey(ALIAS)) {
            true -> store.getSymmetricKey(ALIAS, null)
            false -> store.generateSymmetricKey(ALIAS, null)
        }
    }

    /**
     * Returns or new creates a random session token from secure encrypted store.
     *
     * @return Session token.
     */
    private fun loadOrCreateToken(): ByteArray? {
        val key = getOrCreateKey()
        var encoded = session.encryptedDbPassphrase

        // Null or empty covers both first use and the state after clear().
        if (encoded.isNullOrEmpty()) {

            // Generate a new session token and encrypt it to safe storage
            val token = generateRandomToken()
            encoded = crypto.encrypt(
                String(token),
                key,
                true
            )

            // Store the encrypted token persistently
            session.encryptedDbPassphrase = encoded

            // Abort, if there was a failure during the encryption
            if (encoded.isNullOrEmpty()) {
                // The failed result was already stored, so the next call finds it empty and tries
                // again.
                return null
            }

        }

        // Decrypt the secured session token from the safe storage
        val decoded = crypto.decrypt(
            encoded,
            key,
            true
        )

        // Null when decryption yields nothing.
        return decoded?.let(::toBytes)
    }

    /**
     * Generate a random session token of 128 lowercase letters and digits.
     * @return Session token.
     */
    private fun generateRandomToken(): CharArray {
        val random = SecureRandom()
        val token = CharArray(128)

        for (index in token.indices) {
            // nextInt(36) covers indexes 0 to 35 of the 36-character set. 128 picks give about 128
            // × 5.17 ≈ 661 bits.
            token[index] = "abcdefghijklmnopqrstuvwxyz0123456789".get(
                index = random.nextInt(36)
            )
        }

        return token
    }

    // Companion Object

    companion object {
        // Safe Storage Alias
        private const val ALIAS = "solvaren_tracker"
    }

}
