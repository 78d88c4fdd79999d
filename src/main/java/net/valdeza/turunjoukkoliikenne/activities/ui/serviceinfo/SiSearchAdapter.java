/*
 * A RecyclerView adapter for picking subjects. It builds (key, label) pairs from the tag_groups
 * section of the cached alerts.json, sorts them by label, and shows each as a checkbox, with text
 * search through getFilter. allItems holds the full sorted list and items holds the rows shown;
 * they are the same list until a filter publishes a new one. selectedKeys is the caller's list and
 * is only read to tick checkboxes. A click reports the row's key to SelectionListener and leaves
 * selection changes to the listener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.http4.WebServiceCache;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.barcode3.LanguageUtil;

public class SiSearchAdapter extends RecyclerView.Adapter implements Filterable {

    private final SelectionListener listener;
    private List allItems = new ArrayList();
    private List items = new ArrayList();
    /**
     * The caller's subject list, read to decide which boxes start checked.
     */
    private final List selectedKeys;
    private JSONObject alertsJson;

    public SiSearchAdapter(SelectionListener listener, List categories, List subjects) {
        selectedKeys = subjects;
        this.listener = listener;
        alertsJson = getAlertsJson();
        String currentLanguage = LanguageUtil.getDefaultLanguage();
        JSONObject tagGroups = alertsJson != null ? alertsJson.optJSONObject("tag_groups") : null;
        boolean isTagGroups;
        // With several groups only the given subjects are listed.
        isTagGroups = categories.size() != 1;
        Iterator tagGroupsList = categories.iterator();

        while (tagGroupsList.hasNext()) {
            String group = (String) tagGroupsList.next();
            JSONObject groupTag = tagGroups != null ? tagGroups.optJSONObject(group) : null;

            if (groupTag != null) {
                try {
                    // A group without a values object throws here. The error is logged, that group
                    // is skipped, and the other groups are still read.
                    JSONObject groupValues = groupTag.optJSONObject("values");
                    Iterator groupKeys = groupValues.keys();

                    while (groupKeys.hasNext()) {
                        String groupKey = (String) groupKeys.next();

                        if (isTagGroups) {
                            if (subjects.contains(groupKey)) {
                                JSONObject value = groupValues.getJSONObject(groupKey);
                                // Label fallback: the entry for the current language, else the
                                // first entry the keys iterator yields, else the key itself. For
                                // example, a value {"fi": "Linja"} under language "en" gets
                                // "Linja".
                                String name = value.optString(currentLanguage, "");

                                if (name.isEmpty() && value.keys().hasNext()) {
                                    name = value.optString((String) value.keys().next());
                                }

                                if (name.isEmpty()) {
                                    name = groupKey;
                                }

                                allItems.add(new Pair(groupKey, name));
                            }
                        } else {
                            JSONObject value = groupValues.getJSONObject(groupKey);
                            String name = value.optString(currentLanguage, "");

                            if (name.isEmpty() && value.keys().hasNext()) {
                                name = value.optString((String) value.keys().next());
                            }

                            if (name.isEmpty()) {
                                name = groupKey;
                            }

                            allItems.add(new Pair(groupKey, name));
                        }
                    }
                }
                catch (Exception e) {
                    Log.e("SiSearchAdapter", "" +e);
                }
            }
        }
        // Sorts by label, which also fixes the order the filter later keeps.
        Collections.sort(allItems,(Comparator)(a, b) -> compareLabels((Pair)a, (Pair)b));
        items = allItems;
        notifyDataSetChanged();
    }

    private JSONObject readAlertsJson() {
        return WebServiceCache.getInstance().getJson(alertsFile());
    }

    /**
     * Reads the file only while nothing is cached; a null read leaves the field null for the next
     * try.
     */
    private JSONObject getAlertsJson() {
        if (alertsJson == null) {
            JSONObject newJson = readAlertsJson();
            if (newJson != null) {
                alertsJson = newJson;
            }
        }
        return alertsJson;
    }

    private File alertsFile() {
        return WebServiceCache.getInstance().getFile("alerts.json");
    }

    private static int compareLabels(Pair a, Pair b) {
        if (b == null && a == null || (b.second == null && a.second == null)) {
            return 0;
        }

        String label1 = (String) a.second;
        String label2 = (String) b.second;

        // String.compareTo is case-sensitive, so "Zone" sorts before "airport".
        return label1.compareTo(label2);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List filtered = new ArrayList();

                if (allItems == null) {
                    allItems = new ArrayList(items);
                }

                // Case-insensitive substring match on the label, both sides lowered with the
                // default locale. For example, "bus" matches "Bus 12". An empty or null query
                // restores the full list.
                if (constraint != null && constraint.length() != 0) {
                    CharSequence queryRaw = constraint.toString().toLowerCase();
                    Iterator iterator = allItems.iterator();

                    while (iterator.hasNext()) {
                        Pair item = (Pair)iterator.next();
                        String name = (String) item.second;
                        String nameString = name.toLowerCase(Locale.getDefault());

                        if (nameString.contains(queryRaw.toString())) {
                            filtered.add(item);
                        }
                    }

                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                } else {
                    filterResults.count = allItems.size();
                    filterResults.values = allItems;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the UI thread, so the list and redraw can change here.
                items = (List)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, which bindItem turns into the no-content message.
        return items.isEmpty() ? 1 : items.size();
    }

    public void bindItem(SubjectViewHolder holder, int position) {
        if (items.isEmpty()) {
            holder.showEmpty();
        } else {
            Pair item = (Pair)items.get(position);
            holder.bind(item);
        }
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewId) {
        // viewId is the layout resource returned by getItemViewType; the row width is forced to
        // fill the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubjectViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.list_item_si_subject_search_item;
    }

    public interface SelectionListener {
        void onSubjectSelected(String subjectId);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        final TextView keyView;
        final CheckBox checkBox;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            keyView = (TextView) itemView.findViewById(R.id.key);
            checkBox = (CheckBox) itemView.findViewById(R.id.title);
            checkBox.setChecked(selectedKeys.contains(keyView.getText().toString()));
            checkBox.setOnClickListener((View click) -> onCheckClicked(click));
        }

        /**
         * Reads the key that bind stored in the hidden keyView, since the checkbox shows only the
         * label.
         */
        private void onCheckClicked(View view) {
            if (listener != null) {
                listener.onSubjectSelected(keyView.getText().toString());
            }
        }

        public void showEmpty() {
            // Reuses keyView as the message line and hides the checkbox, so bind must restore
            // both.
            keyView.setText(itemView.getContext().getString(R.string.no_content));
            keyView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }

        public void bind(Pair item) {
            checkBox.setVisibility(View.VISIBLE);
            keyView.setVisibility(View.GONE);
            String key = (String) item.first;
            String label = (String) item.second;
            // The key sits in the hidden keyView so the click handler can report it; the checked
            // state is recomputed on each bind because holders are recycled.
            keyView.setText(key);
            checkBox.setText(label);
            checkBox.setChecked(selectedKeys.contains(key));
        }
    }
}
