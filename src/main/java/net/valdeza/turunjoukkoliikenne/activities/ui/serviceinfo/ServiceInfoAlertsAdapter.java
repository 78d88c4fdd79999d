/*
 * Shows a list of service alerts, taken from a JSON object, in a RecyclerView, with one footer row
 * after the last alert and at most one row expanded. setData takes the "alerts" array and keeps
 * only alerts that share a tag with the tag filter, if one is set. It then reverses their order,
 * moves alerts with priority tags to the front, and rebuilds the tag labels from "tag_groups".
 * Each row's AlertViewHolder fills in localized text, service icons, line ids, tag labels and
 * Picasso-loaded images, and opens a zoom dialog when a full-scale image is tapped. The expanded
 * row index lives in the adapter and is shared by all holders, so a click rebinds both the old and
 * the new expanded rows.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.barcode3.FormatUtils;
import app.barcode3.ListDiffCallback;
import app.dialog.ImageZoomDialog;
import app.http4.ResponseCache;
import app.model.BillingInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.MilaFen;

public class ServiceInfoAlertsAdapter extends RecyclerView.Adapter {
    private JSONObject data;
    /**
     * Filtered, reversed and priority-sorted alerts that are shown; null until the first setData,
     * which makes the adapter report zero items.
     */
    private ArrayList alerts;
    /**
     * Tag keys in priority order: an earlier tag in the list outranks a later one when sorting.
     */
    private ArrayList priorityTags = new ArrayList();
    private HashMap tagLabels = new HashMap();  // tag key -> label
    private final OnAlertClickListener listener;
    /**
     * Adapter position of the one row that uses the full layout; -1 means every row is collapsed.
     */
    private int expandedPosition = -1;
    /**
     * Null means no filtering; an empty list lets no alert through, since matchesTagFilter then
     * finds no match.
     */
    private ArrayList tagFilter;
    /**
     * Names of the groups inside "tag_groups" whose values are turned into tag labels; a later
     * group overwrites an earlier group's label for the same key.
     */
    private static final ArrayList tagGroupKeys = new ArrayList(Arrays.asList("tags_subjects", "tags_categories", "tags_areas"));

    /**
     * Read once when the adapter is built, so bind keeps this language for content even if
     * buildTagLabels later sees a different current language.
     */
    private final String language = MilaFen.getInstance().getCurrentLanguage();

    public interface OnAlertClickListener {
        void onAlertClick(JSONObject data, View view);
    }

    public ServiceInfoAlertsAdapter(OnAlertClickListener listener) {
        this.listener = listener;
    }

    /**
     * OR match: one shared tag is enough. For example, filter [A, B] accepts an alert tagged [C,
     * B].
     */
    private boolean matchesTagFilter(JSONObject alert) {
        for (String tag : (ArrayList<String>) tagFilter) {
            if (hasTag(alert, tag))
                return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison with each entry of the alert's "tags" array; an alert
     * without that array has no tags.
     */
    private boolean hasTag(JSONObject alert, String tag) {
        JSONArray tags = alert.optJSONArray("tags");
        if (tags == null) return false;
        for (int i = 0; i < tags.length(); ++i) {
            String key = tags.optString(i);
            if (key != null && key.equals(tag)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds a fresh map and swaps it in at the end, so bind never sees a half-filled map. An
     * exception in one group is logged, and the labels already taken from that group are kept. The
     * rest of that group is skipped, but the other groups are still read.
     */
    private void buildTagLabels() {
        JSONObject tagGroups = data.optJSONObject("tag_groups");
        String currentLanguage = MilaFen.getInstance().getCurrentLanguage();
        HashMap newLabels = new HashMap();
        for (String groupKey : (ArrayList<String>) tagGroupKeys) {
            JSONObject tagGroup = tagGroups == null ? null : tagGroups.optJSONObject(groupKey);
            if (tagGroup != null) {
                try {
                    // This is a JSONObject containing key -> { lang -> value }
                    JSONObject values = tagGroup.optJSONObject("values");
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject labelObj = values.getJSONObject(key);

                        // Find label in the current language
                        String label = labelObj.optString(currentLanguage, "");
                        // Fallback example: with current language "en" and labelObj {"fi": "A"},
                        // the "en" lookup gives "", so the first key's value "A" is used.
                        if (label.isEmpty() && labelObj.keys().hasNext()) {
                            // Pick any
                            label = labelObj.optString(labelObj.keys().next());
                        }
                        if (label.isEmpty()) {
                            // Use the tag as the label
                            label = key;
                        }
                        newLabels.put(key, label);
                    }
                } catch (Exception e) {
                    Log.e("SIAlertsAdapter", "" + e);
                }
            }
        }
        this.tagLabels = newLabels;
    }

    @Override
    public int getItemCount() {
        // An empty list also hides the footer; otherwise one extra position is added for it, so 3
        // alerts give 4 items.
        if (alerts == null || alerts.isEmpty()) return 0;
        return alerts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (alerts != null) {
            if (alerts.size() == position) {
                // Footer layout at the end of the list
                return R.layout.list_item_footer_service_info;
            }
            if (position == expandedPosition) {
                return R.layout.list_item_service_info;
            }
            return R.layout.list_item_service_info_small;
        }
        return R.layout.list_item_footer_service_info;
    }

    /**
     * One holder class serves the full, small and footer layouts, so every view lookup may return
     * null and is checked before use.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        final ArrayList<ImageView> icons = new ArrayList();
        final ArrayList<ImageView> images = new ArrayList();  // small image
        final ArrayList<ImageView> scaleImages = new ArrayList();  // full scale image
        final ArrayList<String> imageUrls = new ArrayList();  // full scale image urls
        /**
         * Keeps a strong reference to each Picasso Target by image slot, because Picasso holds
         * Targets only weakly and the callbacks could otherwise be lost before the load ends.
         */
        final SparseArray<Target> imageLoaders = new SparseArray(); // image load targets by index
        final View itemView;
        final ImageView imageView1;
        final ImageView imageView2;
        final ImageView imageView3;

        final ImageView scaleImage1;
        final ImageView scaleImage2;
        final ImageView scaleImage3;

        final TextView title; // header
        final TextView message;  // message
        final TextView information;  // information
        final TextView lines; // line info
        final TextView tags; // tags
        final TextView date; // validity
        // position of the data bound to this view
        int boundPosition = -1;
        JSONObject alert;

        public AlertViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView1 = itemView.findViewById(R.id.image);
            imageView2 = itemView.findViewById(R.id.image1);
            imageView3 = itemView.findViewById(R.id.image2);

            scaleImage1 = itemView.findViewById(R.id.scale_image);
            scaleImage2 = itemView.findViewById(R.id.scale_image_1);
            scaleImage3 = itemView.findViewById(R.id.scale_image_2);

            itemView.findViewById(R.id.information);

            // Only views that exist in the inflated layout are collected, so the lists can hold
            // zero to three views.
            if (imageView1 != null)
                images.add(imageView1);
            if (imageView2 != null)
                images.add(imageView2);
            if (imageView3 != null)
                images.add(imageView3);

            if (scaleImage1 != null)
                scaleImages.add(scaleImage1);
            if (scaleImage2 != null)
                scaleImages.add(scaleImage2);
            if (scaleImage3 != null)
                scaleImages.add(scaleImage3);

            ImageView icon1 = itemView.findViewById(R.id.icon1);
            ImageView icon2 = itemView.findViewById(R.id.icon2);
            ImageView icon3 = itemView.findViewById(R.id.icon3);
            // Icons are used only when all three exist; bind fills them by index 0 to 2.
            if (icon1 != null && icon2 != null && icon3 != null) {
                icons.add(icon1); icons.add(icon2); icons.add(icon3);
            }

            title = itemView.findViewById(R.id.title);
            message = itemView.findViewById(R.id.message);
            information = itemView.findViewById(R.id.information);
            lines = itemView.findViewById(R.id.lines);
            tags = itemView.findViewById(R.id.tags);
            date = itemView.findViewById(R.id.dateview);

            itemView.setOnClickListener(v -> onItemClick(v));

            // add click listener for full scale images
            for (int i = 0; i < scaleImages.size(); ++i) {
                ImageView image = scaleImages.get(i);
                if (image != null) {
                    final int index = i;
                    image.setOnClickListener(v -> onImageClick(index, v));
                }
            }
        }

        /**
         * "valid" holds Unix seconds, so values are multiplied by 1000 for milliseconds. For
         * [1000, 2000] the result is "start - end"; with a missing or zero start it is "", and the
         * end is added only when the start text is not empty and the end is above zero.
         */
        private String formatValidity(View view, JSONObject alert) {
            JSONArray validity = alert.optJSONArray("valid");
            if (validity != null && validity.length() > 0) {
                long valueOfst = validity.optLong(0, 0);
                if (valueOfst > 0) {
                    String start = FormatUtils.formatDateTime(view.getContext(), valueOfst * 1000);
                    String end = "";
                    valueOfst = validity.optLong(1, 0);
                    if (!start.isEmpty() && valueOfst > 0) {
                        end = " - " + FormatUtils.formatDateTime(view.getContext(), valueOfst * 1000);
                    }
                    return start + end;
                }
            }
            return "";
        }

        /**
         * Rebinds the tapped holder before changing expandedPosition, then lets the notifications
         * rebind rows in their new layouts. Example: with row 2 expanded, tapping row 5 sets it to
         * 5 and notifies rows 2 and 5; tapping row 5 again sets it to -1 and notifies only row 5.
         */
        private void onItemClick(View v) {
            if (alert == null) return;
            bind(alert, boundPosition); // bind the expanded view
            // Clicking the expanded row collapses it. Clicking any other row makes it the only
            // expanded one. Both rows are rebound, so each takes the layout of its new state.
            int previous = expandedPosition;
            if (expandedPosition == boundPosition) {
                expandedPosition = -1;
            } else {
                expandedPosition = boundPosition;
            }
            if (previous >= 0 && previous != boundPosition) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(boundPosition);
            if (listener != null) {
                listener.onAlertClick(alert, itemView);
            }
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Slots without a URL hold "", so taps on them do nothing; indexes past the list are
         * ignored too.
         */
        private void onImageClick(int index, View v) {
            if (index < imageUrls.size()) {
                String url = imageUrls.get(index);
                if (url != null && !url.isEmpty()) {
                    // Assumes the item view's context is a FragmentActivity, as both the zoom
                    // dialog and the fragment manager need one.
                    FragmentActivity activity = (FragmentActivity)itemView.getContext();
                    FragmentManager fragmentManager = ((FragmentActivity)itemView.getContext()).getSupportFragmentManager();
                    showImageDialog(activity, fragmentManager, url, (dialog, which) -> dismissDialog(dialog, which));
                }
            }
        }

        /**
         * A placeholder drawable is shown while loading, and the view is hidden if the download
         * fails; an empty URL hides the view without starting a load. Returns null only when there
         * is no view to load into.
         */
        private Target loadImage(String url, ImageView imageView) {
            if (imageView != null) {
                Target target = new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        imageView.setVisibility(View.GONE);
                    }
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                        imageView.setImageResource(R.drawable.baseline_danger_24);
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        Log.d("SIAlertsAdapter", "Picasso - onBitmapLoaded from " + from);
                        imageView.setImageBitmap(bitmap);
                    }
                };
                Log.d("SIAlertsAdapter", "Picasso - start downloading " + url);
                if (url.isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    Picasso.get().load(url).into(target);
                    imageView.setVisibility(View.VISIBLE);
                }
                return target;
            }
            return null;
        }


        /**
         * Uses commitAllowingStateLoss so that adding the dialog after the activity state has been
         * saved does not throw; any other exception is logged and the dialog is not shown.
         */
        public void showImageDialog(FragmentActivity activity, FragmentManager fragmentManager, String url, DialogInterface.OnClickListener cancelClickListener) {
            ImageZoomDialog dialog = new ImageZoomDialog(activity, url);
            dialog.clickListener = cancelClickListener;
            try {
                fragmentManager.beginTransaction().add(dialog, "SIAlertsAdapter").commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e("SIAlertsAdapter", "Exception", e);
            }
        }

        /**
         * Case-insensitive match on the tag key; 0 means the tag has no icon and is skipped by
         * bind.
         */
        public int iconResource(String type) {
            switch (type.toUpperCase()) {
                case "SERVICE_BUS": return R.drawable.baseline_directions_bus_24;
                case "SERVICE_BIKE": return R.drawable.baseline_pedal_bike_24;
                case "SERVICE_BOAT": return R.drawable.baseline_directions_boat_24;
            }
            return 0;
        }

        /**
         * Resets every view it touches, including hiding icons and clearing URLs, because a
         * recycled holder still shows the previous alert's content. The footer position is
         * skipped.
         */
        public void bind(JSONObject alert, int position) {
            if (alert == null) return;
            if (alerts != null && alerts.size() == position) return;
            boundPosition = position;
            // Clear icons
            for (ImageView icon : icons) {
                icon.setVisibility(View.GONE);
            }
            this.alert = alert;

            JSONArray tags = alert.optJSONArray("tags");

            String header = alert.optString("header");
            String message = alert.optString("message");
            String information = alert.optString("information");
            JSONArray images = alert.optJSONArray("images");

            String dateText = formatValidity(itemView, alert);
            if (date != null) {
                date.setText(dateText);
            }

            // Use the language specific content, otherwise fall back to default content
            JSONObject localized = alert.optJSONObject(language);
            if (localized == null) {
                localized = alert.optJSONObject("fi");
            }
            if (localized == null) {
                BillingInfo billingInfo = ResponseCache.getCachedServerInfo();
                if (billingInfo != null) {
                    for (Object item : billingInfo.getItems()) {
                        localized = alert.optJSONObject((String) item);
                        if (localized != null) {
                            break;
                        }
                    }
                }
            }
            if (localized != null) {
                header = localized.optString("header");
                message = localized.optString("message");
                information = localized.optString("information");
            }

            StringBuilder lineIds = new StringBuilder();
            StringBuilder tagInfo = new StringBuilder();
            int index = 0;
            // Tags are read in array order: a service tag fills the next free icon, up to three. A
            // "LINEID_" tag adds to the line list, and any other tag adds its label only if
            // buildTagLabels found a non-empty one.
            for (int i = 0; tags != null && i < tags.length(); ++i) {
                String tagKey = tags.optString(i, "");
                int resource = iconResource(tagKey);
                if (resource != 0 && index <= 2) {
                    ImageView icon = icons.get(index);
                    icon.setImageResource(resource);
                    icon.setVisibility(View.VISIBLE);
                    ++index;
                }
                if (tagKey.startsWith("LINEID_")) {
                    // For example, "LINEID_12" adds "12", and a later "LINEID_3" makes the text
                    // "12, 3".
                    String lineInfo = tagKey.replace("LINEID_", "");
                    if (lineIds.length() > 0) {
                        lineIds.append(", ");
                    }
                    lineIds.append(lineInfo);
                } else {
                    if (tagLabels.containsKey(tagKey)) {
                        String tagLabel = (String) tagLabels.get(tagKey);
                        if (tagLabel != null && !tagLabel.isEmpty()) {
                            if (tagInfo.length() > 0) {
                                tagInfo.append(", ");
                            }
                            tagInfo.append(tagLabel);
                        }
                    }
                }
            }

            // Update line info
            String linesStr = lineIds.toString();
            String tagsStr = tagInfo.toString();
            lines.setText(linesStr);
            this.tags.setText(tagsStr);
            if (linesStr.isEmpty()) {
                lines.setVisibility(View.GONE);
            } else {
                lines.setVisibility(View.VISIBLE);
            }
            if (tagsStr.isEmpty()) {
                this.tags.setVisibility(View.GONE);
            } else {
                this.tags.setVisibility(View.VISIBLE);
            }

            if (title != null) {
                title.setText(header);
            }

            if (this.message != null) {
                if (message != null && !message.isEmpty()) {
                    this.message.setText(message);
                    this.message.setVisibility(View.VISIBLE);
                } else {
                    this.message.setText("");
                    this.message.setVisibility(View.GONE);
                }
            }

            if (this.information != null) {
                if (information != null && !information.isEmpty()) {
                    this.information.setText(information);
                    this.information.setVisibility(View.VISIBLE);
                } else {
                    this.information.setText("");
                    this.information.setVisibility(View.GONE);
                }
            }

            if (images != null) {
                // Clear current image urls
                imageUrls.clear();

                // Set the images
                for (int i = 0; i < this.images.size(); ++i) {
                    JSONObject imageInfo = images.optJSONObject(i);
                    if (imageInfo != null) {
                        String url = imageInfo.optString("url", "");
                        if (!url.isEmpty()) {
                            // Load the small image
                            Target target = loadImage(url, this.images.get(i));

                            // Save the full size image
                            imageUrls.add(url);
                            if (target != null) {
                                imageLoaders.put(i, target);
                            }

                            // Set visibility of the small image
                            this.images.get(i).setVisibility(View.VISIBLE);

                            // Set the full scale image visible too, but keep it transparent
                            if (this.scaleImages.size() > i) {
                                ImageView si = this.scaleImages.get(i);
                                si.setVisibility(View.VISIBLE);
                                si.setAlpha(0.0f);

                                // Start a quick fadein animation
                                si.animate()
                                        .alpha(0.75f)
                                        .setDuration(700)
                                        .setListener(null);
                            }
                        } else {
                            // Hide the image too if the url is empty
                            imageUrls.add(url);
                            this.images.get(i).setVisibility(View.GONE);
                            if (this.scaleImages.size() > i)
                                this.scaleImages.get(i).setVisibility(View.GONE);
                        }
                    } else {
                        // A slot past the end of the JSON array, or one that is not an object,
                        // drops its saved Target and is hidden.
                        imageLoaders.remove(i);
                        imageUrls.add("");
                        this.images.get(i).setVisibility(View.GONE);
                        if (this.scaleImages.size() > i)
                            this.scaleImages.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                // No images
                imageUrls.clear();
                for (int i = 0; i < this.images.size(); ++i) {
                    this.images.get(i).setVisibility(View.GONE);
                }
                for (ImageView si : this.scaleImages) {
                    si.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);
        return new AlertViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAlert((AlertViewHolder)viewHolder, position);
    }

    /**
     * Positions at or past the alert count, such as the footer, are skipped. A bind failure is
     * logged so that one bad alert does not stop the list.
     */
    public void bindAlert(AlertViewHolder viewHolder, int position) {
        if (position >= alerts.size()) {
            return;
        }
        try {
            viewHolder.bind((JSONObject)alerts.get(position), position);
        } catch (Exception e) {
            Log.e("SIAlertsAdapter", "Error updating the view", e);
        }
    }

    /**
     * Searches every alert in the last data set, ignoring the tag filter, and stops at the first
     * match.
     */
    public boolean hasAlertWithTag(String tag) {
        if (data == null) return false;
        JSONArray allAlerts = data.optJSONArray("alerts");
        if (allAlerts != null) {
            boolean hasTag = false;
            for (int i = 0; i < allAlerts.length() && !hasTag; ++i) {
                JSONObject alert = allAlerts.optJSONObject(i);
                if (alert != null) {
                    hasTag = hasTag(alert, tag);
                }
            }
            return hasTag;
        }
        return false;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Reruns the full setData pipeline on the stored data; before any data has been set this only
     * stores the filter.
     */
    public void setTagFilter(ArrayList tags) {
        tagFilter = tags;
        setData(data);
    }

    /**
     * Like setTagFilter, this rebuilds and resorts the list at once from the stored data.
     */
    public void setPriorityTags(ArrayList tags) {
        synchronized (this) {
            priorityTags = tags;
        }
        setData(data);
    }

    /**
     * A null argument is ignored and keeps the previous data. Order of steps: filter, build
     * labels, reverse, then sort, so the sort works on the reversed list.
     */
    public void setData(JSONObject data) {
        if (data != null) {
            this.data = data;
            JSONArray rows = data.optJSONArray("alerts");
            ArrayList list = new ArrayList();

            if (rows != null) {
                for (int i = 0; i < rows.length(); ++i) {
                    JSONObject alert = rows.optJSONObject(i);
                    if (alert != null) {
                        if (tagFilter != null) {
                            if (matchesTagFilter(alert)) {
                                list.add(alert);
                            }
                        } else {
                            list.add(alert);
                        }
                    }
                }
            }

            // Prepare the localized labels
            buildTagLabels();

            // Collections.sort is stable, so alerts that tie on priority keep this reversed order.
            Collections.reverse(list);
            ArrayList oldAlerts = this.alerts;
            // Sort the array so that alerts with priority tags come first
            try {
                if (!priorityTags.isEmpty()) {
                    Collections.sort(list, new Comparator() {
                        // Each comparison copies the priority list and checks tags in priority
                        // order; the first tag that only one alert has decides. Example:
                        // priorities [A, B], alert1 tagged [B] and alert2 tagged [A] give 1, so
                        // alert2 comes first.
                        private int compareByPriorityTags(JSONObject a1, JSONObject a2) {
                            ArrayList currentTags;
                            synchronized (this) {
                                currentTags = new ArrayList(priorityTags);
                            }
                            for (String tag : (ArrayList<String>) currentTags) {
                                boolean hasTag1 = hasTag(a1, tag);
                                boolean hasTag2 = hasTag(a2, tag);
                                if (hasTag1 && !hasTag2)
                                    return -1;
                                if (!hasTag1 && hasTag2)
                                    return 1;
                            }
                            return 0;
                        }
                        @Override
                        public int compare(Object o1, Object o2) {
                            JSONObject a1 = (JSONObject)o1;
                            JSONObject a2 = (JSONObject)o2;
                            return compareByPriorityTags(a1, a2);
                        }
                    });
                }

                // Assigned inside the try, so if sorting throws, the previous list stays shown.
                this.alerts = list;
            } catch (Exception e) {
                Log.d("SIAlertsAdapter", "" + e);
            }

            // Update the existing content in case the tag filter was updated
            // An empty list shows no footer either, so a change to or from empty is notified whole.
            if (tagFilter != null) {
                if (oldAlerts == null || oldAlerts.isEmpty() || list.isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    // Between two non-empty lists, DiffUtil works out the row moves, inserts and
                    // removals from the old and new lists.
                    ListDiffCallback diffCallback = new ListDiffCallback(oldAlerts, list);
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                    diffResult.dispatchUpdatesTo(this);
                }
            }
        }
    }

}
