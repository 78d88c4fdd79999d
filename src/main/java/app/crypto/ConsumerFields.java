/*
 * Reads consumer values out of a JSONObject under key names held in public fields, so callers can
 * change a key before reading.
 */
package app.crypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerFields {

    public String telephoneKey = "consumer_str_telephone";
    public String registrationPendingKey = "consumer_registration_pending";
    public String languageKey = "consumer_str_language";
    public String pendingTelephoneKey = "consumer_pending_str_telephone";

    public String getLanguage(JSONObject consumer) {
        String retval = consumer.optString(languageKey);
        return retval;
    }

    public JSONArray getRegistrationPending(JSONObject consumer) throws JSONException {
        // Unlike the string getters, this throws JSONException when the key is absent or does not
        // hold an array.
        JSONArray retval = consumer.getJSONArray(registrationPendingKey);
        return retval;
    }

    /**
     * optString makes a missing key give an empty string rather than null, as in the other string
     * getters.
     */
    public String getTelephone(JSONObject consumer) {
        String retval =
                consumer.optString(telephoneKey);
        return retval;
    }

    public String getPendingTelephone(JSONObject consumer) {
        String retval = consumer.optString(pendingTelephoneKey);
        return retval;
    }

}
