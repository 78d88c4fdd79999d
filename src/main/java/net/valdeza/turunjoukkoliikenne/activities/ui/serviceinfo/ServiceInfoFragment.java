/*
 * Displays service alerts in a list driven by an alerts adapter, with three mutually exclusive
 * bus, bike and boat buttons that move the chosen service tag to the front of the adapter's
 * priority tags. onCreateView builds the view and adapter, shows the refresh spinner and asks the
 * presenter to refresh. Results come back through onDataLoaded, which feeds the adapter, reapplies
 * the tag filter and switches between the list and the empty placeholder. setPresenter must run
 * before onCreateView for the first load to be requested, and setSelections may run at any time
 * because the stored selections are reapplied whenever the adapter gets data or is rebuilt.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import alerts.RefreshCallback;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import app.databinding.ServiceAlertsBinding;

/**
 * This class displays list of service info alerts.
 *
 */
public class ServiceInfoFragment extends BaseServiceInfoFragment {
    /**
     * Shared base for the priority tags and never changed itself: each mode copies it and prepends
     * its service tag, so bike gives [SERVICE_BIKE, CATEGORY_EMERGENCY, CATEGORY_CANCELLATION,
     * CATEGORY_ANNOUNCEMENT, CATEGORY_GLOBAL].
     */
    private final static ArrayList allowedCategories = new ArrayList<>(Arrays.asList("CATEGORY_EMERGENCY", "CATEGORY_CANCELLATION", "CATEGORY_ANNOUNCEMENT", "CATEGORY_GLOBAL"));
    // instance variables
    private net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoAlertsAdapter adapter = null;
    /**
     * Tag filter from setSelections; it can arrive before the adapter exists, so it is kept here
     * and applied again in onCreateView, onDataLoaded and refreshContent.
     */
    private ArrayList selections = null;

    /**
     * Null until onCreateView runs, which is why the data callbacks check it first.
     */
    private ServiceAlertsBinding binding;
    private RefreshCallback presenter;
    /**
     * Mode flags: after any handled switch click exactly one is true, and bus is the starting
     * mode.
     */
    private Boolean busSelected = true;
    private Boolean bikeSelected = false;
    private Boolean boatSelected = false;


    /**
     * A count of 0 or 1 counts as empty and shows the placeholder instead of the list; a null
     * adapter falls into the else branch and shows the list.
     */
    private void updateEmptyState() {
        if (binding != null) {
            if (adapter != null && adapter.getItemCount() <= 1) {
                if (binding.swipeRefresh != null) {
                    binding.noSubjectsToFollow.getRoot().setVisibility(View.VISIBLE);
                    binding.swipeRefresh.setVisibility(View.GONE);
                }
            } else {
                if (binding.swipeRefresh != null) {
                    binding.swipeRefresh.setVisibility(View.VISIBLE);
                }
                if (binding.noSubjectsToFollow != null) {
                    binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
                }
            }
        }
    }

    private static void onServiceClick(JSONObject serviceInfo, View view) {

    }


    /**
     * Swipe-refresh handler; the spinner is stopped later by onDataLoaded, not here.
     */
    private void reloadData() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    private static void onAlertClick(JSONObject serviceInfo, View view) {

    }

    /**
     * The view argument is unused; it only matches the click listener's shape.
     */
    private static void dismissDialog(Dialog messageDialog, View v2) {
        messageDialog.dismiss();
    }

    /**
     * A branch runs only when the tapped mode is not already active, and it makes that button
     * non-clickable so it cannot be chosen twice. If the adapter has an alert with the mode's tag,
     * the priority tags are rebuilt and the adapter reattached; otherwise the list is detached and
     * a dialog is shown. The adapter keeps its data either way, so switching back can reattach it.
     */
    private void onSwitchClicked(View view) {
        if (getActivity() == null) return;
        if (binding.servicesButtons.servicesBusSwitch == null || binding.servicesButtons.servicesBikeSwitch == null || binding.servicesButtons.servicesBoatSwitch == null)
            return;
        if (view.getId() == R.id.services_boat_switch && !boatSelected) {
            binding.servicesButtons.servicesBikeSwitch.setClickable(true);
            binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
            bikeSelected = false;
            binding.servicesButtons.servicesBusSwitch.setClickable(true);
            binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
            busSelected = false;
            binding.servicesButtons.servicesBoatSwitch.setClickable(false);
            binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boad_checked));
            boatSelected = true;
            if (adapter != null && adapter.hasAlertWithTag("SERVICE_BOAT")) {
                ArrayList list = new ArrayList(allowedCategories);
                list.add(0, "SERVICE_BOAT");
                adapter.setPriorityTags(list);
                binding.alertsList.setAdapter(adapter);
            } else {
                binding.alertsList.setAdapter(null);
                Dialog messageDialog = createMessageDialog(R.string.no_boat_alerts);
                messageDialog.show();
            }
        } else if (view.getId() == R.id.services_bike_switch && !bikeSelected) {
            binding.servicesButtons.servicesBoatSwitch.setClickable(true);
            binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
            boatSelected = false;
            binding.servicesButtons.servicesBusSwitch.setClickable(true);
            binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
            busSelected = false;
            binding.servicesButtons.servicesBikeSwitch.setClickable(false);
            binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_checked));
            bikeSelected = true;

            if (adapter != null && adapter.hasAlertWithTag("SERVICE_BIKE")) {

                ArrayList list = new ArrayList(allowedCategories);
                list.add(0, "SERVICE_BIKE");
                adapter.setPriorityTags(list);
                binding.alertsList.setAdapter(adapter);
            } else {
                binding.alertsList.setAdapter(null);
                Dialog messageDialog = createMessageDialog(R.string.no_bike_alerts);
                messageDialog.show();
            }

        } else if (view.getId() == R.id.services_bus_switch && !busSelected) {
            binding.servicesButtons.servicesBikeSwitch.setClickable(true);
            binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
            bikeSelected = false;
            binding.servicesButtons.servicesBoatSwitch.setClickable(true);
            binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
            boatSelected = false;
            binding.servicesButtons.servicesBusSwitch.setClickable(false);
            binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
            busSelected = true;

            if (adapter != null && adapter.hasAlertWithTag("SERVICE_BUS")) {
                ArrayList list = new ArrayList(allowedCategories);
                list.add(0, "SERVICE_BUS");
                adapter.setPriorityTags(list);
                binding.alertsList.setAdapter(adapter);
            } else {
                binding.alertsList.setAdapter(null);
                Dialog messageDialog = createMessageDialog(R.string.no_bus_alerts);
                messageDialog.show();
            }
        }
        // Runs after every click, including one on the active mode, so the list always returns to
        // the top.
        binding.alertsList.smoothScrollToPosition(0);
    }

    /**
     * Builds a dialog from the ok_dialog layout that shows only the title from the given string
     * resource, hides the message line, and dismisses itself on OK. If the constructor throws, for
     * example because requireContext finds the fragment detached, the exception is swallowed and
     * null is returned.
     */
    private Dialog createMessageDialog(int id) {
        Dialog messageDialog = null;
        try {
            messageDialog = new Dialog(requireContext(), R.style.AppCompatDialogStyle);
            // Transparent window background, so only the layout's own drawing shows around the
            // content.
            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

            // hide dialog title
            messageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        // requestFeature above must run before setContentView, which Android enforces, so the
        // window setup has to come first.
        if (messageDialog != null) {
            messageDialog.setContentView(R.layout.ok_dialog);
            String title = getResources().getString(id);
            TextView dialogHeader = messageDialog.findViewById(R.id.text_title);
            dialogHeader.setText(title);
            TextView messageText = messageDialog.findViewById(R.id.text_message);
            if (messageText.getVisibility() == View.VISIBLE)
                messageText.setVisibility(View.GONE);
            // A final copy is needed because messageDialog is reassigned and cannot be captured by
            // the lambda.
            final Dialog dialogToDismiss = messageDialog;
            messageDialog.findViewById(R.id.buttonOk).setOnClickListener((View v) -> dismissDialog(dialogToDismiss, v));
        }
        return messageDialog;
    }

    /**
     * Reapplies the stored filter before the adapter refresh so the refresh uses the current
     * selections; does nothing while there is no adapter.
     */
    @Override
    public void refreshContent() {
        if (adapter != null) {
            if (adapter != null && selections != null) {
                adapter.setTagFilter(selections);
            }
            adapter.refresh();
        }
    }


    /**
     * Stops the spinner even when si is null, so a failed load does not leave it spinning. If data
     * arrives before any adapter exists, one is created here with the alert click handler; it is
     * not attached to the list in this method. The filter is applied after setData so it acts on
     * the new data.
     */
    @Override
    public void onDataLoaded(JSONObject si) {
        if (binding != null) {
            if (binding.swipeRefresh != null) {
                binding.swipeRefresh.setRefreshing(false);
            }
        }
        if (si != null) {
            if (adapter == null) {
                adapter = new net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoAlertsAdapter((alert, view) -> onAlertClick(alert, view));
            }
            adapter.setData(si);
            if (adapter != null && selections != null) {
                adapter.setTagFilter(selections);
            }
            updateEmptyState();
        }
    }

    /**
     * Stores the selections first so they survive until an adapter exists, then applies them at
     * once if one does.
     */
    @Override
    public void setSelections(ArrayList newSelections) {
        // Update selections
        selections = newSelections;
        if (adapter != null && selections != null) {
            adapter.setTagFilter(selections);
        }
    }

    @Override
    public void setPresenter(RefreshCallback presenter) {
        this.presenter = presenter;
    }


    /**
     * Order matters: the adapter is attached before the refresh request, so data returned through
     * onDataLoaded lands in the visible list. The initial bus priority tags are set only when
     * selections already exist. Bus starts selected and non-clickable, and its button images are
     * set only while an activity is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        binding = ServiceAlertsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();


        adapter = new net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoAlertsAdapter((si, view) -> onServiceClick(si, view));
        if (selections != null) {
            adapter.setTagFilter(selections);
        }
        // Creating a layout Manager
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());

        binding.alertsList.setLayoutManager(layoutManager);
        // attaching list adapter
        binding.alertsList.setAdapter(adapter);

        // Set swipe refresh listener
        binding.swipeRefresh.setOnRefreshListener(this::reloadData);

        if (adapter != null && selections != null) {
            adapter.setTagFilter(selections);
            ArrayList list = new ArrayList(allowedCategories);
            list.add(0, "SERVICE_BUS");
            adapter.setPriorityTags(list);
        }
        // Stays visible until onDataLoaded calls setRefreshing(false).
        binding.swipeRefresh.setRefreshing(true);

        if (presenter != null) {
            presenter.refresh();
        }

        // Set visible text for no data state
        binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
        binding.noSubjectsToFollow.noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));

        binding.servicesButtons.servicesBusSwitch.setOnClickListener(this::onSwitchClicked);
        binding.servicesButtons.servicesBikeSwitch.setOnClickListener(this::onSwitchClicked);
        binding.servicesButtons.servicesBoatSwitch.setOnClickListener(this::onSwitchClicked);
        //by default set the bus selected
        binding.servicesButtons.servicesBusSwitch.setClickable(false);
        busSelected = true;
        if (getActivity() != null) {
            binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
            binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
            binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
        }
        return root;
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
