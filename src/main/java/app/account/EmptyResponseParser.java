package app.account;

import org.json.JSONObject;

/**
 * Json parser for API responses without relevant data
 *
 */
public class EmptyResponseParser
        extends BaseJsonParser<JSONObject, Void> {

    /**
     * The body is ignored and the result is always null. Use this when only success or failure
     * matters.
     */
    @Override
    public Void parseBody(JSONObject result) {
        return null;
    }
}
