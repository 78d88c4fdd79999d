/*
 * Shows one list option built from JSON: an optional heading name, plus an item name and
 * description. onFinishInflate finds the three text views in the inflated layout, so bind works
 * only after inflation. The caller sets itemData and headingData before calling bind.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class OptionView extends LinearLayout {

    private TextView nameView;
    private TextView metaView;
    private TextView headingView;

    public JSONObject itemData;
    public JSONObject headingData;


    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind()
    {
       // Without headingData the heading view keeps whatever text it showed before.
       if(headingData != null) {
           String name = headingData.optString("name");
           headingView.setText(name);
       }

       // Cleared first so that a reused view shows no stale text when itemData is null.
       nameView.setText("");
       metaView.setText("");

       if(itemData != null) {
           String name = itemData.optString("name", "");
           String desc = itemData.optString("description", "");

           // Visibility is reset on each bind so that a field hidden for one item shows again for
           // the next; an empty or missing value hides its view.
           nameView.setVisibility(VISIBLE);
           metaView.setVisibility(VISIBLE);

           if(!name.isEmpty()) {
               nameView.setText(name);
           }
           else
           {
               nameView.setVisibility(GONE);
           }

           if(!desc.isEmpty()) {
               metaView.setText(desc);
           }
           else
           {
               metaView.setVisibility(GONE);
           }
       }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = findViewById(R.id.name);
        metaView = findViewById(R.id.meta);
        headingView = findViewById(R.id.heading);
    }
}
