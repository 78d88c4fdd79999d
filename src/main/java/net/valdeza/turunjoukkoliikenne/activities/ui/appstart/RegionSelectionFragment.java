/*
 * Shows the region picker at app start. Regions are Properties objects read from assets through
 * AssetsPropertyReader. onCreateView first seeds the list with the session's stored region. When
 * more than one region file exists, setupRegionList replaces the list with every region, moves the
 * stored one to the top and binds the adapter. Picking a different region clears the web service
 * cache, re-initializes the shop and stores city and region in the MilaFen singleton. It then
 * either posts navigation value 3 to the shared AppStartViewModel or, when setLoading recorded an
 * active view model, logs out silently behind a progress dialog and posts -1. Picking the stored
 * region calls refresh.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.milafen.paikkuri.R;

import app.adapters.RegionAdapter;
import app.MilaFen;
import app.databinding.FragmentConsumerLoginBinding;
import app.databinding.AppStartingBinding;
import app.databinding.RegionSelectorBinding;
import app.dialog.ProgressDialogHelper;
import app.http4.WebServiceCache;
import app.ui.SheetFragment;
import app.barcode3.AssetsPropertyReader;

/**
 * This fragment lets the user select the region.
 */
public class RegionSelectionFragment extends SheetFragment {

    /**
     * Holds Properties entries. onRegionSelected indexes it by click position, so it must be the
     * same list instance that was given to the adapter.
     */
    private ArrayList regions = new ArrayList<>();
    private RegionSelectorBinding binding;
    private AppStartingBinding loadingBinding;

    /**
     * Null whenever no progress dialog is shown. showLoadingDialog relies on this to avoid
     * stacking dialogs.
     */
    private DialogFragment loadingDialog;
    /**
     * Set by setLoading from the view model's isActive(). It decides whether the change warning
     * stays visible and whether selecting a region logs out first.
     */
    private boolean showLoading = false;
    private AppStartViewModel viewModel = null;

    /**
     * New instance of RegionSelectionFragment
     *
     * @return an instance of {@link RegionSelectionFragment}
     */
    public static RegionSelectionFragment newInstance() {
        RegionSelectionFragment tile = new RegionSelectionFragment();

        // Supply params input as an argument.
        Bundle args = new Bundle();
        args.putString("name", "region");
        tile.setArguments(args);

        return tile;
    }

    @Override // SheetFragment, Fragment
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override // SheetFragment, Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // SheetFragment, Fragment
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = RegionSelectorBinding.inflate(inflater, container, false);
        loadingBinding = binding.appstarting;
        LinearLayout linearLayout = binding.getRoot();

        // The embedded loading layout starts hidden and the selector visible.
        this.binding.appstarting.getRoot().setVisibility(View.GONE);
        this.binding.regionSelectorView.setVisibility(View.VISIBLE);
        loadingBinding.progressText.setText(R.string.app_loading);

        // The warning stays only if setLoading(true) ran before the view was created with an
        // active view model.
        if (!this.showLoading) {
            this.binding.regionChangeWarning.setVisibility(View.GONE);
        }

        // Add the region stored in the consumer session, if any.
        try {
            // Any failure while loading the stored region's file is logged, and the list is then
            // left without that entry.
            String consumerStoredProperty = MilaFen.getInstance().getConsumerSession().getRegionFileName();
            Context context = this.getContext();
            if (context != null) {
                AssetManager assetManager = context.getAssets();
                Properties property = AssetsPropertyReader.getInstance().loadPropertiesFile(assetManager, consumerStoredProperty);
                if (property != null) {
                    this.regions.add(property);
                }
            }
        } catch (Exception error) {
            Log.e("RegionSelectionFragment", "onCreate ", error);
        }

        List<Properties> files = AssetsPropertyReader.getInstance().getPropertyFiles();
        // The list is only shown when there is more than one region.
        if (files.size() > 1) {
            setupRegionList();
        }
        return linearLayout;
    }

    /**
     * Fills the region list with the stored region on the first row.
     */
    private void setupRegionList() {
        String storedRegionName = MilaFen.getInstance().getConsumerCountry();
        Properties storedRegion = AssetsPropertyReader.getInstance().findPropertiesFor(storedRegionName);

        String defaultRegionName = MilaFen.getInstance().getCountryCode();
        Properties defaultRegion = AssetsPropertyReader.getInstance().findPropertiesFor(defaultRegionName);

        // Discards the stored entry added in onCreateView and rebuilds the list from every region
        // file.
        this.regions = new ArrayList<Properties>();
        this.regions.addAll(AssetsPropertyReader.getInstance().getPropertyFiles());

        // Move the current user's region to the first row.
        for (int i = 0; i < regions.size(); i++) {
            Properties region = (Properties) regions.get(i);
            if (region.equals(storedRegion)) {
                Collections.swap(regions, i, 0);
                break;
            }
        }

        // Receives the same list instance that onRegionSelected indexes, so click positions line
        // up.
        RegionAdapter firstAdapter = new RegionAdapter(this.getContext(), regions, defaultRegion, storedRegion);
        this.binding.regionList.setAdapter(firstAdapter);
        this.binding.regionList.setOnItemClickListener((adapterView, view, i, l) -> {
            // storedRegion is captured when the list is set up, not looked up again on each click.
            onRegionSelected(storedRegion, adapterView, view, i, l);
        });
    }

    /**
     * Used as the completion callback of logoutSilently. It closes the progress dialog and posts
     * navigation value -1.
     */
    private boolean cancelSelection() {
        dismissLoadingDialog();

        viewModel.getNavigation().setValue(-1);
        return false;
    }

    /**
     * This method is called when the user selects a region from the list.
     */
    private void onRegionSelected(Properties currentRegion, AdapterView<?> adapterView, View view, int i, long l) {
        Properties selectedRegion = (Properties) this.regions.get(i);
        // Compared by reference (==), whereas the list ordering above uses equals.
        if (selectedRegion == currentRegion) {
            refresh();
            return;
        }
        String city = selectedRegion.getProperty("region");
        AssetsPropertyReader.getInstance().logProperties(selectedRegion);
        String apiUrl = selectedRegion.getProperty("api_url");
        String posId = selectedRegion.getProperty("shop_id");
        String posPassword = selectedRegion.getProperty("shop_password");
        String propertiesFileId = selectedRegion.getProperty("filename");

        // The cache is cleared before the shop is re-initialized, so responses cached for the
        // previous region are not reused.
        WebServiceCache.getInstance().clearAll();
        MilaFen.getInstance().initShop(apiUrl, posId, posPassword);
        MilaFen.getInstance().setConsumerCity(city);
        MilaFen.getInstance().setConsumerRegion(propertiesFileId);
        if (this.showLoading) {
            showLoadingDialog();
            MilaFen.getInstance().logoutSilently(() -> cancelSelection());
        } else {
            viewModel.getNavigation().setValue(3);
        }
    }

    @Override // Fragment
    public void setLoading(boolean bLoading) {
        // Hides the shared progress indicator and records whether the view model is active, which
        // selects the logout path later.
        if (bLoading) {
            if (this.viewModel != null) {
                viewModel.getProgressVisible().setValue(false);
                this.showLoading = this.viewModel.isActive();
            }
        }
    }

    @Override // Fragment
    public void refresh() {
        // When navigateToFragment() returns false, the shared progress indicator is shown instead.
        if (!viewModel.navigateToFragment()) {
            viewModel.getProgressVisible().setValue(true);
        }
    }

    /**
     * Show loading dialog unless one is already shown
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                loadingDialog = ProgressDialogHelper.show(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * Dismiss and remove loadingDialog
     */
    private void dismissLoadingDialog() {
        // The field is cleared even when no dialog existed, so the next showLoadingDialog call
        // creates a fresh one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

}
