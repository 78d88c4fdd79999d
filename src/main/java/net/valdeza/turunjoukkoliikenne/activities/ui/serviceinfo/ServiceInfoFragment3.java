/*
 * Shows a list of service-info alerts filtered by the subjects the user has chosen, with a
 * swipe-to-refresh control and a button that opens ServiceInfoManageSubjectsActivity. Loading is
 * delegated to the RefreshCallback given through setPresenter, and the response comes back through
 * onDataLoaded, which hands it to the adapter. The chosen subjects are read from WebServiceCache
 * under "srvInfoSelections" on every resume and applied to the adapter as a tag filter. After each
 * such refresh, the list or the "no subjects" view is shown depending on the adapter's item count.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alerts.RefreshCallback;

import app.databinding.FragmentServiceUserchoiceBinding;
import app.http4.WebServiceCache;
import app.barcode3.FormatUtils;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class ServiceInfoFragment3 extends BaseServiceInfoFragment {

    private FragmentServiceUserchoiceBinding binding;

    private RefreshCallback refreshListener;

    /**
     * The adapter outlives the view, and onDataLoaded can create it before onCreateView runs, so
     * both places create it only when it is still null.
     */
    private ServiceInfoAlertsAdapter adapter = null;
    /**
     * The last list passed to setSelections, reapplied as the tag filter whenever the adapter is
     * created or gets new data, so a reload never drops the filter.
     */
    private ArrayList items;

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up subject changes made in the manage screen once the
        // user returns from it.
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentServiceUserchoiceBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The list starts visible and the empty-state view hidden; updateEmptyState switches them
        // after the first refreshContent.
        binding.swiperefresh.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new ServiceInfoAlertsAdapter(ServiceInfoFragment3::onItemClicked);
        }

        if (items != null)  {
            adapter.setTagFilter(items);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView alertsList = binding.alertsList;
        alertsList.setLayoutManager(layoutManager);
        alertsList.setAdapter(adapter);
        binding.noSubjectsToFollow.setVisibility(View.GONE);
        binding.swiperefresh.setOnRefreshListener(
                this::onRefreshRequested
        );
        binding.manageSubjectsButton.setOnClickListener(
                this::onManageClicked
        );
        if (getActivity() != null) {
            Drawable[] drawables = binding.manageSubjectsButton.getCompoundDrawablesRelative();
            FormatUtils.tintDrawables(
                    drawables,
                    ContextCompat.getColor(
                            getActivity(),
                            R.color.app_button_icon_color
                    )
            );
        }
        // The spinner is turned on before a load is requested and is only turned off in
        // onDataLoaded; without a presenter set, no load is requested here.
        binding.swiperefresh.setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.refresh();
        }
        binding.noSubjectsTxt.setText(R.string.no_interests);

        return root;
    }

    private static void onItemClicked(JSONObject item, View view) {

    }

    private static void onItemSelected(JSONObject item, View view) {

    }

    private void onRefreshRequested() {
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    private void onManageClicked(View view) {
        openManageSubjects();
    }

    private void openManageSubjects() {

        Intent intent = new Intent(
                getActivity(),
                ServiceInfoManageSubjectsActivity.class
        );
        // With SINGLE_TOP, an instance already at the top of the task is reused rather than
        // stacked a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        requireActivity().startActivity(intent);
    }

    @Override
    public void refreshContent() {
        // refresh list from local cache
        if (adapter != null) {
            // Does nothing until an adapter exists, since both the filter and the empty-state
            // check depend on it.
            ArrayList selections = loadSelections();
            setSelections(selections);
            adapter.refresh();
            updateEmptyState();
        }
    }

    @Override
    public void onDataLoaded(JSONObject response) {
        // Data can arrive while no view is bound, so the spinner is only touched when the binding
        // exists.
        if (binding != null && binding.swiperefresh != null) {
            binding.swiperefresh.setRefreshing(false);
        }
        if (response != null) {
            if (adapter == null) {
                adapter = new ServiceInfoAlertsAdapter(
                        ServiceInfoFragment3::onItemSelected
                );
            }
            // The filter is applied again after new data so the freshly loaded items are narrowed
            // to the current selections.
            adapter.setData(response);
            // use selections when displaying subjects
            if (adapter != null && items != null) {
                adapter.setTagFilter(items);
            }
        }
    }

    @Override
    public void setSelections(ArrayList itemsSelected) {
        items = itemsSelected;
        // A null list is stored but not passed to the adapter, which keeps whatever filter it had
        // before.
        if (adapter != null && itemsSelected != null) {
            adapter.setTagFilter(itemsSelected);
        }
    }

    @Override
    public void setPresenter(RefreshCallback refreshCallback) {
        this.refreshListener = refreshCallback;
    }

    /**
     * Returns an empty list when the cache holds no "srvInfoSelections" entry; otherwise the
     * cached object is converted to strings, so a cached entry of three subjects gives a list of
     * size 3.
     */
    private ArrayList loadSelections() {
        ArrayList selections = new ArrayList();
        List stringList = new ArrayList();
        Object object = WebServiceCache.getInstance().getObject(
                "srvInfoSelections"
        );
        if (object != null) {
            stringList = WebServiceCache.toStringList(object);
            selections = new ArrayList(stringList.size());
        }
        selections.addAll(stringList);
        return selections;
    }

    private void updateEmptyState() {
        if (binding != null) {
            // A count of 0 or 1 counts as nothing to show: an adapter holding one item hides the
            // list and shows noSubjectsToFollow. Both branches change visibility only when
            // swiperefresh is bound.
            if (adapter != null && adapter.getItemCount() <= 1) {
                if (binding.swiperefresh != null) {
                    binding.swiperefresh.setVisibility(View.GONE);
                    binding.noSubjectsToFollow.setVisibility(View.VISIBLE);
                }
            } else {
                if (binding.swiperefresh != null) {
                    binding.swiperefresh.setVisibility(View.VISIBLE);
                    binding.noSubjectsToFollow.setVisibility(View.GONE);
                }
            }
        }
    }
}
