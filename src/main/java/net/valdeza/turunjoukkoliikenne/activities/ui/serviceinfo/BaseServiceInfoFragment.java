package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import alerts.RefreshCallback;

import org.json.JSONObject;

/**
 * Base class for service info fragments
 */
public abstract class BaseServiceInfoFragment extends Fragment {
    /**
     * This is executed when service info alerts are loaded.
     *
     * @param si info about the service message.
     */
    abstract void onDataLoaded(JSONObject si);

    /**
     * This sets filter for shown items.
     *
     * @param selections list of tags or categories.
     */
    abstract void setSelections(ArrayList selections);

    /**
     * Does nothing by default. Subclasses override it to reapply filters and redraw.
     */
    void refreshContent() {
    }

    /**
     * Does nothing by default, so the presenter is ignored unless a subclass stores it.
     */
    void setPresenter(RefreshCallback presenter) {
    }
}
