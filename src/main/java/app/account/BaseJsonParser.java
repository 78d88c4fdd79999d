/*
 * Base for the JSON response parsers. build parses the raw response string, checks its "hash"
 * against a signature computed with the password, and wraps the JSON in a Response2. Subclasses
 * supply parseBody, which maps a JSONObject to a model. The static helpers convert between epoch
 * milliseconds and "yyyy-MM-dd HH:mm:ss" text in UTC, using one shared format.
 */
package app.account;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.request.core.RequestFactory;
import app.crypto.SigningUtil;
import app.model.Response2;
import app.request.ApiRequest;
import errors.WrongHashException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonParser<I, O> implements RequestFactory {

    /**
     * One instance shared by formatDate and parseDate, which both set its zone back to UTC before
     * each use.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // Compares the response's "hash" field with the signature computed with the password;
    // a response without a hash passes.
    private boolean checkHash(JSONObject json, String password, boolean throwp) throws WrongHashException {
        String calculated = null;
        String expected = json.optString("hash", null);
        // An empty hash counts as missing, so such a response passes the check.
        if (expected != null && expected.isEmpty()) {
            expected = null;
        }

        boolean flag;
        if (expected != null) {
            calculated = SigningUtil.signJsonObject(json, password);
            flag = expected.equals(calculated);
        } else {
            flag = true;
        }

        // With throwp set, a mismatch logs both values and throws. Otherwise the result is
        // returned.
        if (throwp && !flag) {
            Log.e("CheckHash", "expected " + expected);
            Log.e("CheckHash", "calculated " + calculated);
            throw new WrongHashException();
        } else {
            return flag;
        }
    }

    /**
     * Zero or negative times and formatting errors give null, so 0 never formats as the epoch.
     */
    public static String formatDate(long time) {
        if (time > 0L) {
            try {
                SimpleDateFormat format = DATE_FORMAT;
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.format(Long.valueOf(time));
            } catch (Exception e) {
                Log.e("stringLongToDateString", "Exception in longToDateString", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Null, empty or unparseable text gives 0, the same value the epoch would parse to.
     */
    public static long parseDate(String date) {
        if (date != null && !date.isEmpty()) {
            try {
                DateFormat format = DATE_FORMAT;
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(date).getTime();
            } catch (Exception e) {
                Log.e("stringDateToLong", "Error stringDateToLong", e);
                return 0L;
            }
        }
        return 0L;
    }

    public abstract O parseBody(JSONObject json);

    @Override
    public Response2 build(ApiRequest request, String response, String password) throws WrongHashException {
        // Fallback with code 8194 and empty text, returned unchanged when the body is not valid
        // JSON.
        Response2 resp = new Response2(request.getCommand(), 8194, "");

        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Log.e("BJsonRespBuilder", "" + e);
            return resp;
        }

        // The check runs before the response is built, so a hash mismatch leaves build by
        // exception and returns nothing.
        this.checkHash(json, password, true);
        resp = new Response2(request.getCommand(), json);
        // Runs on the built response before it is handed back.
        resp.removeSecrets();
        return resp;
    }
}
