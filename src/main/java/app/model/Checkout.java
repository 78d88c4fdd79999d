/*
 * Serializable checkout state: headings, payment settings and details, option and line lists, a
 * return URL, an order id and a server time offset. JSONObject cannot be written by Java
 * serialization, so writeObject copies extras into extrasJson and readObject rebuilds it; the two
 * hooks must stay in step. Line items also exist as raw JSON text that getLinesArray parses on
 * demand.
 */
package app.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.crypto.Clock;

public class Checkout implements Serializable {

    private static final long serialVersionUID = 3515791852494196328L;
    private PaymentSettings settings;
    private long timestamp;
    /**
     * Server timestamp minus the local clock at the moment setTimestamp ran, e.g. a server value
     * of 1000500 against a local 1000000 gives 500.
     */
    private long serverOffset;
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private ArrayList options = new ArrayList();
    private ArrayList lines = new ArrayList();
    private PaymentDetails details;
    /**
     * Transient because JSONObject is not Serializable; deserialization skips field initializers,
     * so only readObject restores this field.
     */
    private transient JSONObject extras = new JSONObject();
    private String extrasJson;
    private ArrayList history = new ArrayList();
    private String returnUrl = "";
    private String orderId;
    private String linesJson = "";

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList getOptions() {
        return options;
    }

    /**
     * Parses linesJson on every call into a fresh array, so changes to the result never reach
     * linesJson; the default empty string, null or malformed text all land in the catch and give
     * an empty array.
     */
    public JSONArray getLinesArray() {
        JSONArray linesArray = new JSONArray();
        try {
            linesArray = new JSONArray(linesJson);
        } catch (Exception e) {
            // invalid json yields an empty array
        }
        return linesArray;
    }

    public ArrayList getLines() {
        return lines;
    }

    public String getDescription() {
        return description;
    }

    public PaymentSettings getSettings() {
        return settings;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public PaymentDetails getDetails() {
        return details;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setLinesJson(String linesJson) {
        this.linesJson = linesJson;
    }

    public void setLines(ArrayList lines) {
        this.lines = lines;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSettings(PaymentSettings settings) {
        this.settings = settings;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetails(PaymentDetails details) {
        this.details = details;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // The offset is taken against the local clock at call time, so any delay between receiving
        // the timestamp and calling this shifts the offset by that delay.
        this.serverOffset = timestamp - Clock.getInstance().currentTime();
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Captured just before the default write so the string matches the current extras; null
        // extras are written as null.
        extrasJson = extras == null ? null : extras.toString();
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // A null string restores null extras; text that fails to parse aborts deserialization
            // with InvalidObjectException rather than leaving a half-built object.
            extras = extrasJson == null ? null : new JSONObject(extrasJson);
        } catch (Exception e) {
            throw new InvalidObjectException("extras");
        }
    }
}
