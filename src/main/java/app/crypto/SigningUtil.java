/*
 * Hashing and signing helpers. signJsonObject flattens a JSONObject into a canonical string
 * through canonicalize, which uses arrayToString and valueToString for leaves. It then signs that
 * string with HMAC-SHA512 under the given key and returns lowercase hex from toHex. md5 gives the
 * hex digest that DeviceIdentity uses for device IDs.
 */
package app.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SigningUtil {

    public static String hmacSha512(String data, String key) {
        String sha512 = hmac(data, key, "HmacSHA512");
        return sha512;
    }

    /**
     * Returns the MAC as lowercase hex, or an empty string when the algorithm, key or encoding is
     * rejected; the key bytes use the platform default charset while the data is encoded as UTF-8.
     */
    public static String hmac(String data, String key, String hmacAlgorithm) {
        String ret = "";
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), hmacAlgorithm);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] dataBytes = mac.doFinal(data.getBytes("UTF-8"));
            byte[] inputBytes = data.getBytes("UTF-8");
            StringBuilder sb = new StringBuilder();
            sb.append("Data length to cal hash is ")
                    .append(inputBytes.length).append(" bytes.");
            ret = toHex(dataBytes);
            return ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String signJsonObject(JSONObject jsonData, String privateKey) {
        String data = canonicalize(jsonData);
        data = data.trim();

        // HMAC-SHA512 gives 64 bytes, so a successful signature is 128 hex characters.
        String retval = hmacSha512(data, privateKey);
        return retval;
    }

    public static String md5(String in) {
        MessageDigest digest;
        // A null input returns null.
        if (in != null) {
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(in.getBytes());
                byte[] digestBytes = digest.digest();
                // BigInteger drops leading zero digits, so the result can be shorter than 32
                // characters; for example, a digest starting with byte 0x0a starts with "a".
                String out = new BigInteger(1, digestBytes).toString(16);
                return out;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static boolean isArrayOfObjects(JSONArray array) {
        // Empty arrays are treated as not holding objects, so canonicalize writes them as "key=".
        if (array.length() == 0) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (!(item instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keys are sorted in String order (case-sensitive, uppercase first), and the parts are joined
     * with "*". Nested objects and arrays of objects contribute their own canonical form with no
     * key prefix. Example: {"b":2,"a":"x","c":{"d":[1,2]},"hash":"h"} becomes a=x*b=2*d=1,2.
     */
    static String canonicalize(JSONObject jsonObject) {
        List<String> buffers = new ArrayList<>();
        List<String> propNames = new ArrayList<>(jsonObject.length());
        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            propNames.add(iterator.next());
        }
        Collections.sort(propNames);

        for (String propName : propNames) {
            // These keys are left out of the signed string.
            if ("hash".equals(propName) || propName.startsWith("rp-api-") || propName.startsWith("iq-api-")) {
                continue;
            }
            Object value = jsonObject.opt(propName);
            if (value instanceof JSONObject) {
                buffers.add(canonicalize((JSONObject) value));
                continue;
            }
            if (value == null) {
                buffers.add(String.format("%s=", propName));
                continue;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (isArrayOfObjects(array)) {
                    for (int i = 0; i < array.length(); i++) {
                        buffers.add(canonicalize(array.optJSONObject(i)));
                    }
                } else {
                    String val = arrayToString(array);
                    buffers.add(String.format("%s=%s", propName, val));
                }
                continue;
            }
            String valueToString = valueToString(value);
            buffers.add(String.format("%s=%s", propName, valueToString));
        }

        String retval = TextUtils.join("*", buffers);
        return retval;
    }

    static String valueToString(Object value) {
        if (value == null) {
            return "null";
        }
        // JSONObject.NULL is written as the word null, so a JSON null value becomes "key=null".
        if (value.equals(JSONObject.NULL)) {
            return "null";
        }
        return value.toString();
    }

    static String arrayToString(JSONArray array) {
        if (array.length() == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        // Nested arrays are flattened into the same comma list without brackets, so [[1,2],3] and
        // [1,2,3] both give 1,2,3.
        for (int i = 0; i < array.length(); ) {
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                buffer.append(canonicalize((JSONObject) item));
            } else if (item instanceof JSONArray) {
                buffer.append(arrayToString((JSONArray) item));
            } else {
                buffer.append(valueToString(item));
            }

            if (++i < array.length()) {
                buffer.append(",");
            }
        }

        return buffer.toString();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            // For a byte, %02x prints the unsigned value, so -1 gives ff and 10 gives 0a, always
            // two characters per byte.
            formatter.format("%02x", b);
        }
        formatter.close();

        return sb.toString();
    }
}
