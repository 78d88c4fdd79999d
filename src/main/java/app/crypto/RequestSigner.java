/*
 * Builds a request signature by encrypting the URI with post data appended, using the current
 * clock time in milliseconds as the IV string, then stripping non-alphanumerics.
 */
package app.crypto;

import java.security.SecureRandom;

public class RequestSigner {
    private AesCipher signer = new AesCipher();

    static SecureRandom random = new SecureRandom();

    private String randomString(int length) {
        String alpha_nums = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(alpha_nums.length());
            char rnd = alpha_nums.charAt(index);
            sb.append(rnd);
        }

        return sb.toString();
    }


    public String buildSignature(String uri, String key, String postData) {
        String iv;
        long ms = Clock.getInstance().currentTime();

        // A clock value of 0 falls back to a random 20-character IV.
        if (ms!=0) {
            iv = String.valueOf(ms);
        }
        else {
            iv = randomString(20);
        }



        // post data is appended to uri before encrypting
        uri += postData;
        uri = signer.encrypt(uri, iv);
        // Strips every character outside A–Z, a–z and 0–9 from the result.
        uri = uri.replaceAll("[^a-zA-Z0-9]", "");
        return uri;
    }

}
