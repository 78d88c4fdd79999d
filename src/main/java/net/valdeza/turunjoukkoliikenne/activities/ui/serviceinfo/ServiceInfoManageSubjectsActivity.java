/*
 * Lists groups of alert tags, such as areas, lines, stops and subjects, as buttons that open a
 * search for that group. The alerts JSON is read once from the WebServiceCache file alerts.json
 * and kept in a field. populateTags shows a button for each group present under "tag_groups", with
 * a localized title and an icon, and closes the activity when there are no groups. Tapping a
 * visible button opens ServiceInfoSearchActivity with that group key and a hint built from the
 * button's label. The toolbar delete action asks for confirmation and then removes the saved
 * "srvInfoSelections". onStart sets the explanation text depending on whether any button is
 * visible.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.barcode3.FormatUtils;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.LanguageUtil;
import app.databinding.ServiceInfoManageSubjectsBinding;
import app.databinding.ToolbarActionsBinding;
import app.dialog.MessageDialog;
import app.http4.WebServiceCache;

public class ServiceInfoManageSubjectsActivity extends AppCompatActivity {
    private ServiceInfoManageSubjectsBinding binding;
    /**
     * Null until getAlerts reads a non-null result from the cache. After that it is kept for the
     * life of the activity.
     */
    private JSONObject alerts = null;

    /**
     * The subject goes in as a one-item list under SI_SUBJECT, the same key onSelectDeleteClick
     * fills with all keys. SI_HINT is added only when getTagHint returns text.
     * FLAG_ACTIVITY_SINGLE_TOP reuses a search activity that is already on top.
     */
    private void openSearch(String subject) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList<>(Collections.singletonList(subject)));
        String hint = getTagHint(subject);
        if (!hint.isEmpty()) intent.putExtra("SI_HINT", hint);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    /**
     * Picks the drawable by tag key and then tints the button's compound drawables with
     * app_button_icon_color. A key not listed here leaves drawable null.
     */
    private void applyTagIcon(Button button, String tag) {
        Drawable drawable = null;
        if (tag.equals("tags_lines")) drawable = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        else if (tag.equals("tags_stops")) drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_rotate_left_light);
        else if (tag.equals("tags_subjects")) drawable = ContextCompat.getDrawable(this, R.drawable.ic_square_info_light);
        else if (tag.equals("tags_categories")) drawable = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        else if (tag.equals("tags_areas")) drawable = ContextCompat.getDrawable(this, R.drawable.ic_location_dot_light);
        ScaleDrawable sd = new ScaleDrawable(drawable, 0, 150.0f, 150.0f);
        drawable = sd.getDrawable();
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        FormatUtils.tintDrawables(button.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
    }
    /**
     * Looks under "title" for the current default language's entry. If that is missing or empty,
     * it uses the value of the first key. Example: {"title":{"fi":"Linjat"}} with language "en"
     * gives "Linjat". A null argument or a missing "title" gives "".
     */
    private String localizedTitle(JSONObject names) {
        String result = "";
        if (names != null) {
            final String language = LanguageUtil.getDefaultLanguage();
            new StringBuilder().append("language ").append(language);
            JSONObject slot = names.optJSONObject("title");
            if (slot == null) return result;
            result = slot.optString(language, "");
            result = slot.optString(language);
            if (result.isEmpty()) {
                if (slot.keys().hasNext()) {
                    result = slot.optString(slot.keys().next());
                }
            }
        }
        return result;
    }
    private JSONObject readAlerts() {
        return WebServiceCache.getInstance().getJson(getAlertsFile());
    }
    /**
     * Builds the "select" string, a space and the label of the button for that key. The
     * key-to-button pairing matches populateTags, for example tags_areas to subjButton1. A null or
     * unknown tag gives "".
     */
    private String getTagHint(String tag) {
        String hint = "", msg = getResources().getString(R.string.select);
        if (tag != null) {
            if (tag.equals("tags_lines")) hint = msg + " " + binding.subjButton2.getText().toString();
            else if (tag.equals("tags_stops")) hint = msg + " " + binding.subjButton3.getText().toString();
            else if (tag.equals("tags_subjects")) hint = msg + " " + binding.subjButton4.getText().toString();
            else if (tag.equals("tags_categories")) hint = msg + " " + binding.subjButton5.getText().toString();
            else if (tag.equals("tags_areas")) hint = msg + " " + binding.subjButton1.getText().toString();
        }
        return hint;
    }
    /**
     * While the cache returns null, every call tries the read again.
     */
    private JSONObject getAlerts() {
        if (alerts == null) {
            JSONObject foo = readAlerts();
            if (foo != null) alerts = foo;
        }
        return alerts;
    }
    private File getAlertsFile() {
        return WebServiceCache.getInstance().getFile("alerts.json");
    }

    /**
     * Only the positive button deletes the saved selections. Cancel or dismiss leaves them in
     * place.
     */
    private static void onClearConfirmed(DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            WebServiceCache.getInstance().deleteObject("srvInfoSelections");
        }
    }
    private void onClearClick(View view) {
        MessageDialog.showTextWithButtons(this.getSupportFragmentManager(),
                getString(R.string.clear),
                getString((R.string.clear_all_selections)),
                R.string.dlg_common_button_yes,
                R.string.dlg_common_button_cancel,
                ServiceInfoManageSubjectsActivity::onClearConfirmed);
    }
    private void onBackClick(View view) {
        onBackPressed();
    }
    /**
     * Shows the explanation when any of the five buttons is not GONE, and the no-messages text
     * otherwise. It runs from onStart, which comes after populateTags in onCreate has set the
     * visibilities.
     */
    private void updateEmptyMessage() {
        if (binding.subjButton1.getVisibility() != View.GONE
            || binding.subjButton2.getVisibility() != View.GONE
            || binding.subjButton3.getVisibility() != View.GONE
            || binding.subjButton4.getVisibility() != View.GONE
            || binding.subjButton5.getVisibility() != View.GONE) {
            binding.textViewForBtns.setText(getString(R.string.edit_interests_explanation));
        } else binding.textViewForBtns.setText(getString(R.string.no_messages_available_at_the_moment));
    }
    /**
     * Finishes when there is no alerts data or no "tag_groups". The return stops the buttons from
     * being filled after finish. A button whose group is absent keeps its layout visibility.
     */
    private void populateTags() {
        JSONObject alertData = getAlerts();
        JSONObject tagGroups = alertData != null ? alertData.optJSONObject("tag_groups") : null;
        if (tagGroups == null) {
            finish();
            return;
        }
        JSONObject areaGroup = tagGroups.optJSONObject("tags_areas");
        if (areaGroup != null) {
            String title = localizedTitle(areaGroup);
            binding.subjButton1.setText(title);
            applyTagIcon(binding.subjButton1, "tags_areas");
            binding.subjButton1.setVisibility(View.VISIBLE);
        }
        JSONObject lineGroup = tagGroups.optJSONObject("tags_lines");
        if (lineGroup != null) {
            String title = localizedTitle(lineGroup);
            binding.subjButton2.setText(title);
            applyTagIcon(binding.subjButton2, "tags_lines");
            binding.subjButton2.setVisibility(View.VISIBLE);
        }
        JSONObject stopGroup = tagGroups.optJSONObject("tags_stops");
        if (stopGroup != null) {
            String title = localizedTitle(stopGroup);
            binding.subjButton3.setText(title);
            applyTagIcon(binding.subjButton3, "tags_stops");
            binding.subjButton3.setVisibility(View.VISIBLE);
        }
        JSONObject subjectGroup = tagGroups.optJSONObject("tags_subjects");
        if (subjectGroup != null) {
            String title = localizedTitle(subjectGroup);
            binding.subjButton4.setText(title);
            applyTagIcon(binding.subjButton4, "tags_subjects");
            binding.subjButton4.setVisibility(View.VISIBLE);
        }
    }
    public void OnClickBtn1(View view) {
        // Each of these handlers opens the search only when its button is VISIBLE, so a hidden
        // button's handler does nothing.
        if (binding.subjButton1.getVisibility() == View.VISIBLE) openSearch("tags_areas");
    }
    public void OnClickBtn2(View view) {
        if (binding.subjButton2.getVisibility() == View.VISIBLE) openSearch("tags_lines");
    }
    public void OnClickBtn3(View view) {
        if (binding.subjButton3.getVisibility() == View.VISIBLE) openSearch("tags_stops");
    }
    public void OnClickBtn4(View view) {
        if (binding.subjButton4.getVisibility() == View.VISIBLE) openSearch("tags_subjects");
    }
    public void OnClickBtn5(View view) {
        if (binding.subjButton5.getVisibility() == View.VISIBLE) openSearch("tags_categories");
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Resources this activity loads come from the context that LanguageUpdater.wrapContext
        // returns.
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ServiceInfoManageSubjectsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The toolbar views are bound from the same root view, so its buttons belong to this
        // layout.
        ToolbarActionsBinding toolbarActions = ToolbarActionsBinding.bind(binding.getRoot());
        // NetworkPolicy.OFFLINE makes Picasso serve the background only from its disk cache,
        // without a network request.
        ImageLoader.loadImage(this, binding.serviceInfoBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        FormatUtils.tintDrawables(binding.deleteButton.getCompoundDrawablesRelative(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        toolbarActions.deleteButton.setVisibility(View.VISIBLE);
        toolbarActions.deleteButton.setOnClickListener((View view) -> onClearClick(view));
        toolbarActions.backButton.setOnClickListener((View view) -> onBackClick(view));
        populateTags();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Opens the search over all five group keys at once, under the same SI_SUBJECT extra that
     * openSearch uses.
     */
    public void onSelectDeleteClick(View view) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        List<String> list = new ArrayList<>(Arrays.asList(
                "tags_subjects", "tags_lines", "tags_areas", "tags_stops", "tags_categories"
        ));
        intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList<>(list));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    @Override
    public void onStart() {
        super.onStart();
        updateEmptyMessage();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no menu items are added.
        return true;
    }
}
