package pin;

import org.json.JSONObject;

/**
 * A display row of a product: it takes its display field, and reports and submits the PINs it
 * holds.
 */
public interface PinScreen {
    void setDisplayField(JSONObject displayField);

    void clearPins();

    boolean hasPin();

    void submit();
}
