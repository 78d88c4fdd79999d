/*
 * Feeds a list of region Properties to a list view, inflating or reusing one RegionSelectLayout
 * per row and telling it whether its region is the selected one.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.adapters.RegionSelectLayout;
import net.milafen.paikkuri.R;

public class RegionAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList regions;
    private final Properties labels;
    private final Properties selectedRegion;

    public RegionAdapter(Context context, ArrayList regions, Properties labels, Properties selectedRegion) {
        this.regions = regions;
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.selectedRegion = selectedRegion;
    }

    @Override
    public Properties getItem(int position) {
        return (Properties) this.regions.get(position);
    }

    @Override
    public int getCount() {
        return this.regions.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionSelectLayout view;
        // A recycled view is reused as is, and bindRegion overwrites its content.
        if (convertView == null) {
            view = (RegionSelectLayout) this.inflater.inflate(R.layout.list_item_region, parent, false);
        } else {
            view = (RegionSelectLayout) convertView;
        }

        Properties region = this.getItem(position);
        // Selection is by reference: only the very same Properties object counts, so an equal copy
        // is not marked selected.
        view.bindRegion(region, region == this.selectedRegion);
        return view;
    }
}
