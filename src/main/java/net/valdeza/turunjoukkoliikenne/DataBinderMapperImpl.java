/*
 * Resolves data-binding objects for the single layout, activity_map_view, that this mapper
 * registers. A layout resource id is first turned into a local index through layoutIdMap, and only
 * index 1 exists. For a MapViewBindingImpl to be returned, the view's tag must then be exactly
 * "layout/activity_map_view_0". getLayoutId runs the reverse lookup from tag to resource id.
 * collectDependencies lists the base adapters mapper as a dependency.
 */
package net.valdeza.turunjoukkoliikenne;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.MapViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milafen.paikkuri.R;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIdMap;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        layoutIdMap = sparseIntArray;
        sparseIntArray.put(R.layout.activity_map_view, 1);
    }

    private abstract static class BrIdHolder {
        static final SparseArray brIdNames;

        static {
            SparseArray sparseArray = new SparseArray(1);
            brIdNames = sparseArray;
            sparseArray.put(0, "_all");
        }
    }

    private abstract static class LayoutIdHolder {
        static final HashMap layoutIdByTag;
        static {
            HashMap hashMap = new HashMap(1);
            layoutIdByTag = hashMap;
            hashMap.put("layout/activity_map_view_0", Integer.valueOf(R.layout.activity_map_view));
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public List collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for any id other than 0, so only 0 maps to "_all".
        return (String) BrIdHolder.brIdNames.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get yields 0 for an unregistered layout id, and the > 0 test then ends in
        // a null result rather than an exception.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    if ("layout/activity_map_view_0".equals(tag)) {
                        return new MapViewBindingImpl(component, view);
                    }
                    // A tagged view whose tag names another layout or variant is rejected rather
                    // than bound with the wrong class.
                    throw new IllegalArgumentException("The tag for activity_map_view is invalid. Received: " + tag);
                default:
                    return null;
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag and a tag missing from layoutIdByTag both give 0.
        if (tag == null || (tmpVal = (Integer) LayoutIdHolder.layoutIdByTag.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null) {
            return null;
        }
        // This overload returns null for every input. Its only failure is an untagged first view
        // of a registered layout, and an empty array skips that check.
        if (views.length != 0 && layoutIdMap.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
