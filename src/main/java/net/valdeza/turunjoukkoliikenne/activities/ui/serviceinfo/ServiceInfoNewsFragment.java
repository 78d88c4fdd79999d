/*
 * A pager page that lists alerts through ServiceInfoAlertsAdapter, filtered by the category tags
 * given in setSelections. The parent pushes data with onDataLoaded and then calls refreshContent.
 * View creation and swipe-to-refresh both call the presenter, which asks the parent to refresh its
 * data. The categories can arrive before or after the adapter exists, so the tag filter is applied
 * again in setSelections, onCreateView, onDataLoaded and refreshContent.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import alerts.RefreshCallback;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.databinding.ServiceInfoFragmentBinding;

public class ServiceInfoNewsFragment extends BaseServiceInfoFragment {

    private ServiceInfoFragmentBinding binding;
    private RefreshCallback presenter;
    private ArrayList categories;
    private ServiceInfoAlertsAdapter adapter = null;

    private void updateEmptyState() {
        if (binding == null) return;
        // A count of one or fewer rows counts as empty: the no-messages panel replaces the list.
        // For example, an adapter reporting 1 item shows the panel.
        if (adapter != null && adapter.getItemCount() <= 1) {
            if (binding.swipeRefresh != null) {
                binding.noSubjectsToFollow.getRoot().setVisibility(View.VISIBLE);
                binding.swipeRefresh.setVisibility(View.GONE);
            }
        } else {
            if (binding.swipeRefresh != null) binding.swipeRefresh.setVisibility(View.VISIBLE);
            if (binding.noSubjectsToFollow != null) binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * A click only redraws the list; the adapter owns any state change.
     */
    private void onItemClick(JSONObject jsonObj, View view) {
        adapter.notifyDataSetChanged();
    }

    /**
     * The presenter is null after the parent's onSelect, and then a swipe does nothing.
     */
    private void onRefresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private void onItemToggled(JSONObject jsonObj, View view) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshContent() {
        if (adapter != null) {
            if (adapter != null && categories != null) {
                adapter.setTagFilter(categories);
            }

            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        if (binding != null && binding.swipeRefresh != null) {
            // Ends the spinner that onCreateView started while waiting for data.
            binding.swipeRefresh.setRefreshing(false);
        }

        if (data != null) {
            // Data can arrive before onCreateView, so an adapter is created here to hold it.
            if (adapter == null) {
                adapter = new ServiceInfoAlertsAdapter((JSONObject jsonObj, View view) -> onItemToggled(jsonObj, view));
            }
            adapter.setData(data);

            if (adapter != null && categories != null) {
                adapter.setTagFilter(categories);
            }
            updateEmptyState();
        }
    }

    @Override
    public void setSelections(ArrayList arrayList) {
        // Stored even without an adapter so onCreateView or a later data load can apply it.
        this.categories = arrayList;

        if (adapter != null) {
            if (adapter != null && categories != null) {
                adapter.setTagFilter(categories);
            }
        }
    }

    @Override
    public void setPresenter(RefreshCallback callback) {
        presenter = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceInfoFragmentBinding.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();
        adapter = new ServiceInfoAlertsAdapter((JSONObject jsonObj, View view) -> onItemClick(jsonObj, view));
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        binding.alertsList.setLayoutManager(manager);
        binding.alertsList.setAdapter(adapter);

        if (adapter != null && categories != null) {
            adapter.setTagFilter(categories);
        }
        binding.swipeRefresh.setOnRefreshListener(() -> onRefresh());
        // Shows the spinner at once and requests data; onDataLoaded turns it off.
        binding.swipeRefresh.setRefreshing(true);

        if (presenter != null) {
            presenter.refresh();
        }
        binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
        // Empty-state text is set here; updateEmptyState decides when it shows.
        binding.noSubjectsToFollow.noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
