/*
 * Shows a dialog that lists the entries of one JSON option group and reports the entry the user
 * taps. setData stores the group config, the currently selected entry and a list of enabled
 * entries, and refreshView copies config's "values" array into options and redraws the list. The
 * adapter reads options, selectedOption and enabledOptions directly, so these fields are state
 * shared with it. A tap goes through onOptionClicked, which ignores entries that are not enabled,
 * hands the config and the tapped entry to the listener, and closes the dialog. setData can be
 * called before or after onCreateView, because refreshView does nothing until the adapter exists
 * and onCreateView calls it again.
 */
package app.webshop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.databinding.OptionItemBinding;
import app.databinding.DialogPurchaseOptionBinding;

public class OptionPickerDialog extends DialogFragment {

    /**
     * Receives the group config given to setData and the tapped entry object taken from options.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(JSONObject config, JSONObject value);
    }

    private DialogPurchaseOptionBinding binding;
    private OptionAdapter adapter = null;
    /**
     * The entries currently listed; refreshView replaces the whole array from config "values" or
     * with an empty array.
     */
    private JSONArray options = new JSONArray();
    private JSONObject config = null;
    private JSONObject selectedOption = null;
    /**
     * Empty means every entry can be picked. Otherwise an entry is enabled when its "value"
     * equals, in some element here, the field named by config "key". Example: with key "size" and
     * enabled [{"size":"L"}], only the entry whose value is "L" is enabled.
     */
    private JSONArray enabledOptions = new JSONArray();
    private OnOptionSelectedListener listener = null;

    /**
     * The list position indexes options directly, because the adapter's getItem reads the same
     * array.
     */
    private void onOptionClicked(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = options.optJSONObject(position);
        // When a list of enabled options is given, only those options can be picked
        if (enabledOptions.length() > 0) {
            // i is declared outside the loop so that its final value shows whether a match broke
            // out early.
            int i = 0;
            for (; i < enabledOptions.length(); i++) {
                JSONObject enabledObj = enabledOptions.optJSONObject(i);
                String key = config.optString("key", "");
                if (item.optString("value").equals(enabledObj.optString(key))) {
                    break;
                }
            }
            // No element matched, so i equals the length; the tap is ignored and the dialog stays
            // open.
            if (i >= enabledOptions.length()) {
                return;
            }
        }
        // Without a listener the tap does nothing and the dialog is not dismissed, so a listener
        // must be set before the dialog is shown.
        if (listener != null) {
            listener.onOptionSelected(config, item);
            dismiss();
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given objects as they are; getView reads them for every row, so changes to them
     * show after the next refresh.
     */
    public void setData(JSONObject config, JSONObject selectedOption, JSONArray enabledOptions) {
        this.config = config;
        this.selectedOption = selectedOption;
        this.enabledOptions = enabledOptions;
        refreshView();
    }

    /**
     * The title comes from config "name" and the rows from config "values"; a missing array clears
     * the list instead of keeping the previous entries.
     */
    public void refreshView() {
        if (adapter != null && config != null) {
            String title = config.optString("name", "");
            binding.title.setText(title);
            JSONArray opts = config.optJSONArray("values");
            if (opts != null) {
                options = opts;
            } else {
                options = new JSONArray();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app dialog style with a transparent window background, so the inflated layout
        // provides the visible frame.
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // Any exception from the window setup is ignored, and the dialog keeps its default window
        // decoration.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // ignore
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and the click listener are created here, so a refreshView call made before
        // this point is a no-op; the refreshView below fills the list from whatever setData
        // already stored.
        binding = DialogPurchaseOptionBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();
        adapter = new OptionAdapter();
        binding.list.setAdapter(adapter);
        binding.list.setOnItemClickListener((parent, view, position, id) -> onOptionClicked(parent, view, position, id));
        refreshView();
        return root;
    }

    private class OptionAdapter extends BaseAdapter {
        /**
         * The normal text colours of a row, captured the first time a row is drawn with filtering
         * active; 0 means not captured yet.
         */
        int textColor = 0;
        int descriptionColor = 0;

        @Override
        public int getCount() {
            return options.length();
        }

        @Override
        public Object getItem(int position) {
            return options.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is ignored, so no state
            // from one row carries over to another.
            OptionItemBinding itemBinding = OptionItemBinding.inflate(LayoutInflater.from(parent.getContext()));
            convertView = itemBinding.getRoot();
            Context context = getContext();
            Drawable uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_circle);
            Drawable checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);
            String selectedText = getResources().getString(R.string.card_selected_text);
            JSONObject item = options.optJSONObject(position);
            if (item != null) {
                String name = item.optString("name", "");
                String description = item.optString("description", "");
                itemBinding.title.setText(name);
                if (!description.isEmpty()) {
                    itemBinding.meta.setText(description);
                    itemBinding.meta.setVisibility(View.VISIBLE);
                } else {
                    itemBinding.meta.setVisibility(View.GONE);
                }
            }
            // The icon is reset to unchecked first, then checked only when selectedOption's
            // "value" equals this row's "value"; unchecked icons get an empty content description.
            itemBinding.checkImage.setImageDrawable(uncheckedDrawable);
            itemBinding.checkImage.setContentDescription("");
            if (selectedOption != null) {
                String selectedValue = item.optString("value");
                if (selectedOption.optString("value").equals(selectedValue)) {
                    itemBinding.checkImage.setImageDrawable(checkedDrawable);
                    itemBinding.checkImage.setContentDescription(selectedText);
                } else {
                    itemBinding.checkImage.setImageDrawable(uncheckedDrawable);
                    itemBinding.checkImage.setContentDescription("");
                }
            }
            // With filtering active, every row is first greyed with the disabled colour, then
            // given back its captured colours if its value matches an enabled entry through the
            // config "key" field. This is the same rule onOptionClicked uses.
            if (enabledOptions.length() > 0) {
                // The colour is captured before setTextColor below changes the row, so it stores
                // the layout's own colour; every row is freshly inflated, so all rows share that
                // default.
                if (textColor == 0) {
                    textColor = itemBinding.title.getCurrentTextColor();
                }
                if (descriptionColor == 0) {
                    descriptionColor = itemBinding.meta.getCurrentTextColor();
                }
                int disabledColor = ContextCompat.getColor(parent.getContext(), R.color.app_disabled_element);
                itemBinding.title.setTextColor(disabledColor);
                itemBinding.meta.setTextColor(disabledColor);
                for (int j = 0; j < enabledOptions.length(); j++) {
                    JSONObject enabledObj = enabledOptions.optJSONObject(j);
                    String key = config.optString("key", "");
                    if (item.optString("value").equals(enabledObj.optString(key))) {
                        itemBinding.title.setTextColor(textColor);
                        itemBinding.meta.setTextColor(descriptionColor);
                    }
                }
            }
            return convertView;
        }
    }
}
