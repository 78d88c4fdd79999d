package app.crypto

import android.app.Application
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * The symmetric keys of the tracker in the AndroidKeyStore, by alias.
 */
class KeyStoreWrapper(private val application: Application) {

    private val keyStore: KeyStore by lazy { KeyStore.getInstance(PROVIDER).apply { load(null) } }

    fun hasKey(alias: String): Boolean = keyStore.containsAlias(alias)

    fun getSymmetricKey(alias: String, password: CharArray?): SecretKey =
        keyStore.getKey(alias, password) as SecretKey

    /** An AES key for GCM; [spec] replaces the default parameters when given. */
    fun generateSymmetricKey(alias: String, spec: AlgorithmParameterSpec?): SecretKey {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            spec ?: KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return generator.generateKey()
    }

    fun deleteKey(alias: String) {
        if (hasKey(alias)) keyStore.deleteEntry(alias)
    }

    companion object {
        private const val PROVIDER = "AndroidKeyStore"
    }
}
