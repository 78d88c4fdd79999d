/*
 * Builds a JSON request body one field at a time on a single JSONObject, turning List and HashMap
 * values into JSON arrays and objects. reset() must be called first: until then put and addHash do
 * nothing and toString returns an empty string. getJson hands back the built object. addHash
 * belongs after all puts, because it signs only the fields present when it runs.
 */
package app.account;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.crypto.SigningUtil;
import app.request.core.RequestBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBuilder implements RequestBuilder {
    /**
     * Null until reset(); each reset discards every earlier field.
     */
    private JSONObject json;

    @Override
    public void reset() {
        json = new JSONObject();
    }

    @Override
    public void put(String name, Object value) {
        try {
            if (json != null) {
                // Only one level is converted: HashMap elements of a list become objects, other
                // elements are stored unchanged, and map keys must be Strings or the cast fails.
                if (value instanceof List) {
                    List listValue = (List) value;
                    JSONArray array = new JSONArray();

                    for (Object obj : listValue) {
                        if (obj instanceof HashMap) {
                            JSONObject o = new JSONObject();
                            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) obj).entrySet()) {
                                o.put((String) entry.getKey(), entry.getValue());
                            }
                            array.put(o);
                        } else {
                            array.put(obj);
                        }
                    }

                    json.put(name, array);
                } else if (value instanceof HashMap) {
                    JSONObject o = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) value).entrySet()) {
                        o.put((String) entry.getKey(), entry.getValue());
                    }
                    json.put(name, o);
                } else {
                    json.put(name, value);
                }
            }
        } catch (JSONException e) {
            // A failed put is logged and dropped, so the caller sees no error and the field is
            // simply missing.
            Log.e("JsonRequestBuilder", "Exception in put", e);
        }
    }

    @Override
    public Object getJson() {
        return json;
    }

    @Override
    public void addHash(String key) {
        if (json != null) {
            // Fields put after this call are not covered; a second call also signs the earlier
            // "hash" value before overwriting it.
            String hash = SigningUtil.signJsonObject(json, key);

            try {
                json.put("hash", hash);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object toJsonArray(Collection list) {
        if (list != null) {
            return new JSONArray(list);
        }
        return new JSONArray();
    }

    @Override
    public String toString() {
        if (json != null) {
            return json.toString();
        }
        return "";
    }
}
