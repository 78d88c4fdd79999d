/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as Base64 text. The 128-bit
 * key is derived from a passphrase by PBKDF2 with HMAC-SHA1, a fixed salt and 1000 iterations.
 * crypt does the key derivation and cipher work; encrypt and decrypt wrap it with the byte and
 * Base64 conversion.
 */
package app.crypto;

import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import errors.CryptoException;

public class AesCipher {
    private Cipher mCipher;
    private static final byte[] salt =
            "SALT_PLACEHOLDER".getBytes();

    public AesCipher() {
        try {
            // If this fails, mCipher stays null and every later crypt call ends in
            // CryptoException.
            mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception ex) {
            Log.e("CryptoUtil", "" + Log.getStackTraceString(ex));
        }
    }

    public byte[] crypt(byte[] data, String key, int mode) throws CryptoException {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The key is derived again on each call, so the same passphrase always gives the same
            // 16-byte key, and the shared Cipher is re-initialised every time.
            KeySpec spec = new PBEKeySpec(key.toCharArray(), salt, 1000, 128);
            Key tmp = factory.generateSecret(spec);
            SecretKeySpec cryptokey = new SecretKeySpec(tmp.getEncoded(), "AES");
            mCipher.init(mode, cryptokey);
            byte[] encodedBytes = mCipher.doFinal(data);
            return encodedBytes;
        } catch (Exception ex) {
        }
        // Any failure, such as a wrong key, bad padding or a null cipher, surfaces as a
        // CryptoException without the cause.
        throw new CryptoException();
    }

    public String decrypt(String data, String key) {
        // Returns an empty string, never null, when decoding or decryption fails, whereas encrypt
        // returns null on failure.
        String retval = "";
        try {
            byte[] decodedBytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
            byte[] decrypted = crypt(decodedBytes, key, Cipher.DECRYPT_MODE);
            if (decrypted != null) {
                retval = new String(decrypted);
            }
        } catch (Exception ex) {
        }
        return retval;
    }

    public String encrypt(String data, String key) {
        byte[] encrypted;
        try {
            encrypted = crypt(data.getBytes(), key, Cipher.ENCRYPT_MODE);
        } catch (CryptoException ex) {
            Log.e("CryptoUtil", "" + Log.getStackTraceString(ex));
            return null;
        }
        byte[] encodedBytes = Base64.encode(encrypted, Base64.DEFAULT);
        String retval = new String(encodedBytes);

        return retval;
    }
}
