package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.milafen.paikkuri.R;

/** The shop list's "iconset" row (ShopItemAdapter type 9), whose holder is rebound with other rows' data. */
@RunWith(RobolectricTestRunner.class)
public class DisplayIconSetLayoutTest {

    private static JSONObject values(String... texts) throws JSONException {
        JSONArray rows = new JSONArray();
        for (String text : texts) rows.put(new JSONObject().put("value", text));
        return new JSONObject().put("values", rows);
    }

    @Test
    public void reboundWithOtherDataShowsOnlyItsRows() throws JSONException {
        DisplayIconSetLayout layout = (DisplayIconSetLayout) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.display_iconset, null);
        layout.bindValues(values("Day ticket", "Zone AB"), null, null);
        layout.bindValues(values("Season ticket"), null, null);
        assertEquals(1, layout.getChildCount());
        assertEquals("Season ticket", ((TextView) layout.getChildAt(0).findViewById(R.id.display_iconset_single_text)).getText().toString());
    }
}
