/*
 * Wraps a server response held as a JSONObject: status, description, error codes, session,
 * timestamp, pending ids and a lazily parsed body. The JSON is transient, so getJson rebuilds it
 * from rawJson and reruns parseFields whenever it is null, as after deserialization. parseFields
 * turns the "timestamp" string into "longtimestamp" plus a clock offset and copies "pending" into
 * pendingIds. Setters write straight into the JSON, and getDataAs picks a parser by shopId, which
 * setSession replaces with the session's command.
 */
package app.model;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseJsonParser;
import app.account.ParserFactory;
import app.crypto.Clock;
import app.request.ApiRequest;
import app.status.ResponseStatusParser;

public final class  Response2 extends SessionHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final transient HashMap statusCodes = new HashMap();
    /**
     * Shared by all instances; the static block sets UTC, and initState recreates the formatter if
     * the field is ever null.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private ArrayList pendingIds;
    private long timeOffset;
    private String rawJson = "";
    private String shopId = "";
    private Object data;
    /**
     * Transient because JSONObject is not Serializable; null signals that getJson must rebuild it
     * from rawJson.
     */
    private transient JSONObject json = null;
    private boolean cached = false;

    public Response2() {
        super();
        // Field initializers have already run, so rawJson is "" and initState builds an empty
        // JSON; parseFields then finds nothing to read.
        initState();
        parseFields();
    }

    private void removeHash() {
        try {
            getJson().remove("hash");
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    private void removeRandom() {
        try {
            getJson().remove("random");
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    private void setTimestamp(long millis) {
        try {
            getJson().putOpt("longtimestamp", millis);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }

        // Server time minus local time at parse; for example a server value 2000 ms ahead of the
        // local clock gives 2000.
        timeOffset = millis - Clock.getInstance().currentTime();
    }

    private long parseDate(String dateString){
        long timestamp = 0;
        // Null, empty or unparsable input gives 0 rather than an exception, and the parse error is
        // only logged; read as UTC, a string one second after the Unix epoch yields 1000.
        if (dateString != null && !dateString.isEmpty()) {
            try {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                timestamp = dateFormat.parse(dateString).getTime();
            } catch (Exception e) {
                Log.e("stringDateToLong", "Error stringDateToLong", e);
            }
        }
        return timestamp;
    }

    private void parseFields() {
        // Reads the json field directly rather than through getJson, so it relies on json being
        // set first, which is why each caller runs initState or assigns json before calling it.
        if (json.has("timestamp")) {
            long millis = parseDate(json.optString("timestamp"));
            setTimestamp(millis);
        }

        // Each entry is copied with optString, so a number 7 becomes "7"; without a "pending"
        // array pendingIds keeps its previous value.
        if (json.optJSONArray("pending") != null) {
            JSONArray arrayList = json.optJSONArray("pending");
            ArrayList list = new ArrayList(arrayList.length());
            for (int index = 0; index < arrayList.length(); index++) {
                list.add(arrayList.optString(index));
            }
            setPendingIds(list);
        }
    }

    private static void initStatusCodes() {
        // Fills the table only when empty, so repeated calls from constructors and getStatusCode
        // add nothing.
        if (statusCodes.isEmpty()) {
            statusCodes.put("accept", new Integer(1));
            statusCodes.put("error", new Integer(0));
            statusCodes.put("reject", new Integer(64));
            statusCodes.put("pending", new Integer(16));
        }
    }

    private void initState() {
        initStatusCodes();

        try {
            // An empty rawJson, as in a fresh instance, gives an empty object; malformed rawJson
            // is logged and leaves json unchanged.
            if (!rawJson.isEmpty()) {
                json = new JSONObject(rawJson);
            } else {
                json = new JSONObject();
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    public void removeSecrets() {
        removeHash();
        removeRandom();
    }

    public void setDescription(String text) {
        try {
            getJson().putOpt("description", text);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    public void setInternalErrCode(int code) {
        try {
            getJson().putOpt("internalerrcode", code);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    public void setInternalResponseStatus(String status) {
        try {
            getJson().putOpt("internalresponsestatus", status);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setPendingIds(ArrayList list) {
        this.pendingIds = list;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setShopId(String id) {
        try {
            getJson().putOpt("shopid", id);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    public void setStatus(String status) {
        try {
            getJson().putOpt("status", status);
        } catch (Exception e) {
            Log.e("Response", "" + e);
        }
    }

    @Override
    public void setSession(ApiRequest session) {
        super.setSession(session);

        // A null session is still stored in the base class but leaves shopId and the JSON
        // untouched.
        if (session != null) {
            try {
                // Replaces the shop id given to the constructor with the command, the key
                // getDataAs uses to choose a parser; a body already parsed is not parsed again.
                shopId = session.getCommand();

                getJson().putOpt("session", session.getSession());
            } catch (Exception e) {
                Log.e("Response", "" + e);
            }
        }
    }

    public String getDescription() {
        return getJson().optString("description", "");
    }

    public ResponseStatusParser.ResponseStatus getType() {
        return ResponseStatusParser.parse(this);
    }

    public int getErrorCode() {
        int code;

        // internal error code 8194 is reported as is instead of the parsed status code
        if (getInternalErrCode() == 8194) {
            code = getInternalErrCode();
        } else {
            // Every other internal code, including the default 0, yields the code from the status
            // parser.
            code = ResponseStatusParser.parse(this).getCode();
        }

        return code;
    }

    public String getId() {
        return getJson().optString("id", "");
    }

    public int getInternalErrCode() {
        return getJson().optInt("internalerrcode", 0);
    }

    public String getInternalResponseStatus() {
        return getJson().optString("internalresponsestatus", "fail");
    }

    public JSONObject getJson() {
        if (json == null) {
            initState();
            parseFields();
        }
        return json;
    }

    public int getStatusCode() {
        if (statusCodes.isEmpty()) {
            initStatusCodes();
        }
        // An unknown or missing status gives 0, the same as "error"; for example "pending" gives
        // 16 and "reject" gives 64.
        if (statusCodes.containsKey(getStatus())) {
            return ((Integer) statusCodes.get(getStatus())).intValue();
        }

        return 0;
    }

    public String getOtp() {
        String otp = getJson().optString("otp", "");
        if (otp.isEmpty()) {
            Log.e("Response", "empty otp");
        }
        return otp;
    }

    public ArrayList getPendingIds() {
        return pendingIds;
    }

    public Object getData() {
        return getDataAs(Object.class);
    }

    public Object getDataAs(Class type) {
        // The body is parsed at most once successfully; with no parser, data stays null and the
        // cast returns null, while a body of another class makes Class.cast throw
        // ClassCastException.
        if (data == null) {
            JSONObject json = getJson();

            if (json != null) {
                BaseJsonParser parser = (BaseJsonParser) ParserFactory.forEndpoint(shopId);

                if (parser != null) {
                    data = parser.parseBody(json);
                } else {
                    Log.e("Response", "NO BUILDER FOR DATA TYPE! SOMETHING WRONG OR WRONG COMMAND!");
                }
            }
        }

        return type.cast(data);
    }

    public String getSession2() {
        return getJson().optString("session", "none");
    }

    public String getStatus() {
        return getJson().optString("status", "");
    }

    public long getTimestamp() {
        // Without a stored "longtimestamp" the current clock time is returned, so the value can
        // change between calls.
        return getJson().optLong("longtimestamp", Clock.getInstance().currentTime());
    }

    public String getUrl() {
        return getJson().optString("url", "");
    }

    public boolean hasPendingId(String pendingId) {
        // A null list, as when the JSON had no "pending" array, gives false.
        if (pendingIds != null) {
            Iterator iter = pendingIds.iterator();

            while (iter.hasNext()) {
                String id = ((String) iter.next());

                if (id.contentEquals(pendingId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // Uses the session's command, not shopId, so a response without a session prints empty
        // brackets.
        String command = "";
        if (getSession() != null) {
            command = getSession().getCommand();
        }

        Date date = new Date(getTimestamp());

        return "[" + command + "] response with status " + getStatus() + " at " + date;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isAccepted() {
        return "accept".equals(getStatus());
    }

    public boolean isError() {
        return "error".equals(getStatus());
    }

    public boolean isPending() {
        return "pending".equals(getStatus());
    }

    public boolean isRejected() {
        return "reject".equals(getStatus());
    }

    public Response2(String shopId, JSONObject json) {
        super();
        // Takes the JSON as given without initState; json must be non-null because its text is
        // copied into rawJson for later rebuilding.
        initStatusCodes();

        this.shopId = shopId;
        this.json = json;
        this.rawJson = json.toString();

        parseFields();
    }

    public Response2(String shopId, int errCode, String errDescription) {
        super();

        this.shopId = shopId;

        // Starts from an empty JSON, then records the error code, description and status "error",
        // so isError is true and getErrorCode returns errCode itself only when it is 8194.
        initState();
        parseFields();

        setInternalErrCode(errCode);
        setDescription(errDescription);
        setStatus("error");
    }
}
