/*
 * Turns the parallel JSON arrays "mime", "data" and "refresh" into a list with one Attachment for
 * each entry of "data". Entry i takes its MIME type and content type from index i of the other two
 * arrays, and its bytes from Base64-decoding the data string.
 */
package app.account;

import android.util.Base64;

import java.util.ArrayList;

import app.model.Attachment;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentParser extends BaseJsonParser {
    @Override
    public ArrayList parseBody(JSONObject json) {
        ArrayList attachments = new ArrayList();
        JSONArray mime = json.optJSONArray("mime");
        JSONArray data = json.optJSONArray("data");
        JSONArray refresh = json.optJSONArray("refresh");
        String data64 = null;
        // A missing "data" array gives an empty list, even when the other arrays exist.
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                Attachment attachment = new Attachment();
                // A missing "mime" array gives an empty type, and an index past its end gives
                // optString's empty string.
                attachment.setMimeType(mime != null ? mime.optString(i) : "");
                data64 = data.optString(i);
                if (!data64.isEmpty()) {
                    // Flag 0 is Base64.DEFAULT. An empty string leaves the data unset, and
                    // malformed Base64 makes decode throw IllegalArgumentException.
                    attachment.setData(Base64.decode(data64.getBytes(), 0));
                }

                if (refresh != null && i < refresh.length()) {
                    attachment.setContentType(refresh.optString(i));
                }
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
