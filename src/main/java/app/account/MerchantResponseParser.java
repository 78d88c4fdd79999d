package app.account;

import org.json.JSONObject;

/**
 * Json parser that returns the response object as is
 *
 */
public class MerchantResponseParser
        extends BaseJsonParser<JSONObject, JSONObject> {

    /**
     * Returns the same JSONObject instance it was given, with nothing copied or changed.
     */
    @Override
    public JSONObject parseBody(JSONObject result) {
        return result;
    }
}
