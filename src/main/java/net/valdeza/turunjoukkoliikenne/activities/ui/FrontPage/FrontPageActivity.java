/*
 * Shows the front page as a RecyclerView of launcher tiles (shop, purchases, account, and
 * flag-gated map, changers and service info), each opening another activity when tapped. The tile
 * list is restored from SharedPreferences as tag/order pairs and reconciled with the current
 * default set. It is written back when the user leaves arrange mode. Header buttons switch a
 * favorites-only filter, arrange mode with drag handles, sort direction and list/grid layout, and
 * part of that state is kept in the consumer session. On each start the activity re-registers the
 * Play in-app update listener and re-checks the account's active entry count; a PIN dialog is
 * posted after a short delay when the PIN lock has timed out.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import billing.account.ConsumerExternalIds;

import app.prefs.VirtualConsumerManager;

import app.barcode3.PinLockManager;

import app.MilaFen;

import app.databinding.FrontPageBinding;

import app.dialog.PinDialog;

import config.FeatureFlags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.MapNearbyActivity;
import net.valdeza.turunjoukkoliikenne.activities.RouteViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainViewModel;
import net.valdeza.turunjoukkoliikenne.activities.ui.ShoppingActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoActivity;
import net.milafen.paikkuri.R;

public class FrontPageActivity extends AppCompatActivity {
    GridLayoutManager layoutManager;
    private FrontPageAdapter adapter;
    private FrontPageBinding binding;
    private ItemTouchCallback touchCallback;
    /**
     * True while tiles show move handles and can be dragged; toggleArrangeMode and toggleEditMode
     * keep it and editMode from both being on.
     */
    private boolean arrangeMode = false;
    LinearLayout sortLayout;
    /**
     * Drives GridLayoutManager.setReverseLayout, so the same sorted list is laid out from its end;
     * it is restored from and written to the consumer session.
     */
    private boolean reverseOrder;
    /**
     * True while only favorite tiles are shown; mirrored into the consumer session's favorite
     * toggle so it survives restarts.
     */
    private boolean editMode;
    private MainViewModel viewModel = null;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Percentage shown by the circular progress bar; it starts at 0 and moves only in steps of 10,
     * so it holds 0, 10, ... 100.
     */
    int progress = 0;
    private TextView progressText;
    /**
     * Full ServiceItem list in saved order. The adapter may show a filtered subset, and
     * toggleEditMode and toggleArrangeMode return to this list to restore or renumber it.
     */
    private ArrayList items;
    /**
     * Orders ServiceItems by their order value; handed to the adapter when it is constructed.
     */
    Comparator orderComparator;
    Comparator nameComparator;
    private Handler handler;
    private Runnable dialogRunnable;
    AppUpdateManager appUpdateManager;
    /**
     * Persisted form of a tile: only its tag and order, which Gson writes to and reads from the
     * "launcher_items" preference; every other attribute is rebuilt from the tag by
     * buildItemBundle.
     */
    private static class LauncherItem {
        String tag;
        int order;

        public LauncherItem(String tag, int order) {
            this.tag = tag;
            this.order = order;
        }
    }
    // Create a listener to track request state updates.
    InstallStateUpdatedListener installListener = state -> onInstallStateUpdated(state);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered in onStart, before the update check below answers, so a
        // DOWNLOADED state is not missed. It is unregistered in onStop.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        binding = FrontPageBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // The ViewModel is scoped to this activity, so it outlives configuration changes;
        // validateSession runs on every creation.
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.validateSession();

        // Alert observers are attached only when the service info tile can exist, since without
        // the flag there is no tile badge to update.
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            viewModel.startSessionCheck();
            viewModel.getAlertsLiveData().observe(this, hasUnreadAlerts -> onAlertStatusChanged((Boolean) hasUnreadAlerts));

            viewModel.getNewAlertCountLiveData().observe(this, unreadAlertCount -> onAlertCountChanged((Integer) unreadAlertCount));
        }

        // loadLauncherItems returns an empty list only when no list has been stored, so a first
        // launch uses the defaults; the chosen list becomes items and is shared with the adapter.
        ArrayList saved = loadLauncherItems();
        items = !saved.isEmpty() ? saved : defaultLauncherItems();
        recyclerView = binding.servicesSelectionList;

        // Both branches give the same ordering; the lambda fallback is used below API 24, where
        // the Comparator static factories are not available.
        nameComparator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Comparator.comparing(ServiceItem::getTag)
                : (Comparator<ServiceItem>) (o1, o2) -> compareByName(o1, o2);

        orderComparator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Comparator.comparingInt(ServiceItem::getOrder)
                : (Comparator<ServiceItem>) (o1, o2) -> compareByOrder(o1, o2);

        // Must run after setContentView, because it looks up the header and the list with
        // findViewById.
        setupWindowInsets();

        adapter = new FrontPageAdapter(this, this, orderComparator, items);
        recyclerView.setAdapter(adapter);
        adapter.beginEdit().addAll(items).commit();
        // Starts with one column; applyLayoutSettings below sets the real span count from the
        // saved display type.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        // Drag support is attached once here; toggleArrangeMode switches movement on and off
        // through touchCallback.
        touchCallback = new ItemTouchCallback(adapter);
        touchCallback.setAdapter(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        binding.servicesListFavoritesSelector.setOnClickListener(this::onEditClick);
        // Favorites-only mode is restored from the session; when it was on, the adapter filter and
        // the pink tint are reapplied so the screen matches the stored flag.
        editMode = MilaFen.getInstance().getConsumerSession().isFavoriteToggle();
        if (editMode) {
            adapter.applyFilter();
            tintFavoriteButton(isEditMode());
        }

        binding.servicesListEditSelector.setOnClickListener(this::onArrangeClick);
        // The sort direction read here is applied to the layout manager and the arrow icon before
        // the first draw.
        reverseOrder = MilaFen.getInstance().getConsumerSession().isVirtualAccount();
        sortLayout = binding.servicesListDirectionToggle;
        sortLayout.setOnClickListener(this::onSortClick);
        layoutManager.setReverseLayout(reverseOrder);
        updateSortIcon();

        binding.servicesListGridToggle.setOnClickListener(this::onGridClick);
        applyLayoutSettings();

        setupProgress();

        binding.frontPageHeaderHelpIcon.setOnClickListener(this::onHelpClick);

        setupAdapterListener();

        // Bound to the main looper, so the delayed PIN dialog is committed on the UI thread.
        handler = new Handler(getMainLooper());
        dialogRunnable = createDialogRunnable();
        maybeScheduleDialog();

        // Queries Play for update info once per creation; the DOWNLOADED case is handled by
        // installListener and checkUpdateStatus, not here.
        listenForUpdates();

        binding.brandLogo.setOnClickListener(this::onOverlayClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the inflated views once the activity is gone.
        binding = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check if update is downloaded
        checkUpdateStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before starting an update, register a listener for updates.
        appUpdateManager.registerListener(installListener);

        // Runs on every start, not just on creation, so the stored count and the account badge
        // refresh each time the page comes back.
        requestPinCheck();

        // Discards cached view holders so that returning to the page creates tile views anew
        // instead of reusing ones bound before the stop.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister the listener.
        appUpdateManager.unregisterListener(installListener);
    }

    /**
     * Every position takes one span, so a tile fills a row in one-column list mode and one third
     * of a row in three-column grid mode.
     */
    final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            adapter.getItemViewType(position);
            return 1;
        }
    };

    /**
     * Adds 10 up to a cap of 100: from 90 it goes to 100, and at 100 further taps do nothing. The
     * guard relies on progress only ever holding multiples of 10, as set here and in
     * setupProgress.
     */
    public void increaseProgress() {
        if (progress < 100) {
            progress += 10;
            updateProgressView();
        }
    }

    /**
     * setReverseOrder stores the flipped value first; the layout manager and the icon are then
     * updated to match it.
     */
    private void toggleReverseOrder() {
        setReverseOrder(!isReverseOrder());
        layoutManager.setReverseLayout(reverseOrder);
        updateSortIcon();
    }

    /**
     * Any state other than VISIBLE, including GONE, switches the overlay to VISIBLE, while hiding
     * always uses INVISIBLE, so the overlay keeps its space in the layout.
     */
    public void toggleOverlay() {
        View brandLogoOverlay = binding.carbonProgressBar;
        if (brandLogoOverlay.getVisibility() == View.VISIBLE) {
            brandLogoOverlay.setVisibility(View.INVISIBLE);
        } else {
            brandLogoOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void setArrangeMode(boolean value) {
        this.arrangeMode = value;
    }

    /**
     * Writes through to the consumer session's favorite toggle, which onCreate reads back on the
     * next launch.
     */
    public void setEditMode(boolean value) {
        this.editMode = value;
        MilaFen.getInstance().getConsumerSession().setFavoriteToggle(this.editMode);
    }

    /**
     * Stores the flag in the consumer session through setMarketingConsent as well as in the field.
     */
    public void setReverseOrder(boolean value) {
        this.reverseOrder = value;
        MilaFen.getInstance().getConsumerSession().setMarketingConsent(this.reverseOrder);
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until the user acts or it is replaced. Both the
     * snackbar's parent and its anchor are the bottom_navigation view, which must exist in the
     * current layout.
     */
    private void showUpdateSnackbar() {
        // show snackbar when update has been downloaded
        Snackbar snackbar = Snackbar.make(findViewById(R.id.bottom_navigation), R.string.inapp_update_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(findViewById(R.id.bottom_navigation));
        snackbar.setAction(R.string.inapp_update_action, this::onUpdateAction);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
        snackbar.show();
    }

    /**
     * The flexible flow downloads in the background while the app stays usable; 139 is the request
     * code the result comes back under, and a failure to send the intent is only printed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        AppUpdateOptions updateOptions = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build();
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, FrontPageActivity.this, updateOptions, 139);
        } catch (IntentSender.SendIntentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only an UPDATE_AVAILABLE answer that also allows the FLEXIBLE type starts the flow; any
     * other availability, or a failed query, does nothing.
     */
    private void listenForUpdates() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request the update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    startUpdateFlow(appUpdateInfo);
                }
            }
        });
    }

    /**
     * Only DOWNLOADED is acted on; other install states such as downloading or failed are ignored.
     */
    private void onInstallStateUpdated(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            showUpdateSnackbar();
        }
    }

    /**
     * Called from onResume to cover a download that finished while the activity was stopped and
     * installListener was unregistered, so the restart snackbar still appears.
     */
    private void checkUpdateStatus() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                showUpdateSnackbar();
                            }
                        });
    }

    /**
     * Compares the active entry count from ConsumerExternalIds with the value the session returns
     * from getPinAttempts, and when it has grown marks the travel card alert unseen. The new count
     * is then stored with setStartupPage and shown on the account badge. Example: stored 2, result
     * 3 with hasActive set, so the alert is reset and 3 is stored and shown. When hasActive is
     * false nothing changes.
     */
    public void requestPinCheck() {

        int currentChecksum = MilaFen.getInstance().getConsumerSession().getPinAttempts();

        new ConsumerExternalIds().checkEntries(result -> {
            int checksum = result.activeCount;

            if (result.hasActive) {

                if (currentChecksum < checksum) {
                    MilaFen.getInstance().getConsumerSession().setTravelcardAlertSeen(false);
                }

                MilaFen.getInstance().getConsumerSession().setStartupPage(checksum);

                adapter.updateAccountBadge(true, checksum);
            }
        });
    }

    /**
     * Captures this activity and its fragment manager once, in onCreate, so the posted runnable
     * can build the dialog without reaching back into the activity's fields.
     */
    private Runnable createDialogRunnable() {
        FragmentActivity activity = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        return () -> showPinDialog(activity, fragmentManager);
    }

    /**
     * Any exception while creating or committing the dialog is logged and swallowed, so a failed
     * prompt does not end the front page.
     */
    private static void showPinDialog(FragmentActivity activity, FragmentManager fragmentManager) {
        try {

            PinDialog dialog = new PinDialog(activity, false);
            dialog.commitDialog(fragmentManager, dialog);

        } catch (Exception ex) {
            Log.e("FrontPageActivity", "Exception in starting app");
        }
    }

    /**
     * The prompt is scheduled only when no virtual consumer is in use and the PIN lock also
     * reports a timeout.
     */
    public void maybeScheduleDialog() {
        if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
            if (PinLockManager.getInstance().isTimedOut()) {
                scheduleDialog();
            }
        }
    }

    /**
     * Removes each DialogFragment tagged "AppPinDialog". commitNowAllowingStateLoss applies the
     * removal at once, even after state has been saved, so a dialog posted right afterwards does
     * not stack on an old one.
     */
    synchronized public void dismissPinDialog() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                String tag = fragment.getTag();
                if (tag != null && tag.equals("AppPinDialog")) {
                    manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Clears any open PIN dialog, then removeCallbacksAndMessages(null) drops every pending post
     * on this handler, so repeated calls leave a single dialog scheduled 500 ms later.
     */
    private void scheduleDialog() {
        dismissPinDialog();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dialogRunnable, 500);
    }

    public boolean isArrangeMode() {
        return arrangeMode;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public boolean isReverseOrder() {
        return this.reverseOrder;
    }

    /**
     * Installs the downloaded flexible update, which restarts the app.
     */
    private void onUpdateAction(View view) {
        appUpdateManager.completeUpdate();
    }

    /**
     * Flips between the two layouts: from grid it applies view type 0 with one column, and from
     * list view type 1 with three columns. The adapter's contents are then replaced with the list
     * applyViewType returns, so rows are rebound with the new type. The icon follows the same
     * pairing as applyLayoutSettings.
     */
    private void toggleGridLayout() {
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_diagram_cells_light);
        Drawable iconDrawable2 = ContextCompat.getDrawable(this, R.drawable.ic_grid_2_light);
        List list;
        if (adapter.isGridMode()) {
            //grid layout in use
            list = adapter.applyViewType(0);
            layoutManager.setSpanCount(1);
            binding.servicesListGridToggleIcon.setImageDrawable(iconDrawable2);
        } else {
            // list layout in use
            list = adapter.applyViewType(1);
            layoutManager.setSpanCount(3);
            binding.servicesListGridToggleIcon.setImageDrawable(iconDrawable);
        }

        adapter.beginEdit().replaceAll(list).commit();
    }

    /**
     * Reads the stored display type from the session and lets the adapter decide list or grid from
     * it. The span count and toggle icon then follow: list gets one column and ic_grid_2, grid
     * gets three columns and ic_diagram_cells.
     */
    private void applyLayoutSettings() {
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_diagram_cells_light);
        Drawable iconDrawable2 = ContextCompat.getDrawable(this, R.drawable.ic_grid_2_light);

        int viewTypeID = MilaFen.getInstance().getConsumerSession().getGridDisplayType();
        adapter.applyViewType(viewTypeID);

        if (adapter.isListMode()) {
            //list layout
            layoutManager.setSpanCount(1);
            binding.servicesListGridToggleIcon.setImageDrawable(iconDrawable2);
        } else {
            //grid layout
            layoutManager.setSpanCount(3);
            binding.servicesListGridToggleIcon.setImageDrawable(iconDrawable);
        }
    }

    /**
     * Favorites are stored per tag as booleans in the "service_pref" file, e.g. under key
     * "favoriteTYPE_SHOP"; a missing key counts as not favorite.
     */
    private boolean isFavorite(String tag) {
        return getSharedPreferences("service_pref", MODE_PRIVATE).getBoolean("favorite" + tag, false);
    }

    /**
     * Builds every attribute a ServiceItem needs from its tag, resolving text and icons from
     * resources. An unknown tag still gets tag, order and favorite, but KNOWN_LAUNCHER_ITEM_TAG is
     * false, and toLauncherItems then drops it.
     */
    private Bundle buildItemBundle(String tag, int order) {
        Bundle bundle = new Bundle();
        boolean located = true;
        bundle.putString("ATTR_TAG", tag);
        bundle.putInt("ATTR_ORDER", order);
        bundle.putBoolean("ATTR_FAVORITE", isFavorite(tag));

        switch (tag) {
            case "TYPE_MAP_ROUTE_SEARCH":
                bundle.putString("ATTR_NAME", getString(R.string.map));
                bundle.putString("ATTR_TITLE", getString(R.string.frontpage_route_search_header));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_route_search_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_route_search_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_route_light);
                break;
            case "TYPE_MAP_NEARBY":
                bundle.putString("ATTR_NAME", getString(R.string.map));
                bundle.putString("ATTR_TITLE", getString(R.string.map));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_map_nearby_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_map_nearby_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_map_location_dot_light);
                break;
            case "TYPE_CHANGERS":
                bundle.putString("ATTR_NAME", getString(R.string.navigation_changers));
                bundle.putString("ATTR_TITLE", getString(R.string.frontpage_changers_header));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_changers_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_changers_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_leaf_light);
                break;
            case "TYPE_SERVICE_INFO":
                bundle.putString("ATTR_NAME", getString(R.string.navigation_traffic));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_traffic));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_service_info_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_service_info_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_circle_info_light);
                break;
            case "TYPE_SHOP":
                bundle.putString("ATTR_NAME", getString(R.string.navigation_shop));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_shop));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_shop_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_shop_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_cart_shopping_light);
                break;
            case "TYPE_PURCHASES":
                bundle.putString("ATTR_NAME", getString(R.string.navigation_purchases));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_purchases));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_purchases_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_purchases_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_ticket_light);
                break;
            case "TYPE_ACCOUNT":
                bundle.putString("ATTR_TAG", tag);
                bundle.putString("ATTR_NAME", getString(R.string.account_tab));
                bundle.putString("ATTR_TITLE", getString(R.string.account_tab));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_account_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_account_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_circle_user_light);
                break;
            default:
                located = false;
                break;
        }

        bundle.putBoolean("KNOWN_LAUNCHER_ITEM_TAG", located);
        return bundle;
    }

    /**
     * Order values are fixed per tag whatever flags are on, so disabled tiles leave gaps: with
     * SHOW_CHANGERS off the orders are 0, 1, 3, 4, 5, 6.
     */
    private ArrayList defaultLauncherItems() {
        ArrayList items = new ArrayList();
        items.add(new LauncherItem("TYPE_SHOP", 0));
        items.add(new LauncherItem("TYPE_PURCHASES", 1));
        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")) {
            items.add(new LauncherItem("TYPE_CHANGERS", 2));
        }
        if (FeatureFlags.getInstance().isEnabled("SHOW_MAP_VIEW")) {
            items.add(new LauncherItem("TYPE_MAP_ROUTE_SEARCH", 3));
            items.add(new LauncherItem("TYPE_MAP_NEARBY", 4));
        }
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            items.add(new LauncherItem("TYPE_SERVICE_INFO", 5));
        }
        items.add(new LauncherItem("TYPE_ACCOUNT", 6));

        return toLauncherItems(items);
    }

    /**
     * Turns stored tag/order pairs into ServiceItems; pairs whose tag buildItemBundle does not
     * recognize are skipped, so they never reach the adapter.
     */
    private ArrayList toLauncherItems(ArrayList items) {
        ArrayList launcherItems = new ArrayList();
        LauncherItem item = null;
        Bundle bundle = null;

        for (Object listItem : items) {
            item = (LauncherItem) listItem;
            bundle = buildItemBundle(item.tag, item.order);
            if (bundle.getBoolean("KNOWN_LAUNCHER_ITEM_TAG", false)) {
                launcherItems.add(new ServiceItem(bundle));
            }
        }

        return launcherItems;
    }

    /**
     * Reconciles the stored list in place with the current defaults. Tiles no longer offered are
     * removed, newly offered ones are appended with their default order, and the result is sorted
     * by order. Example: stored SHOP 0, ACCOUNT 6, TYPE_MAP_NEARBY 2 with SHOW_MAP_VIEW off,
     * against defaults SHOP, PURCHASES, ACCOUNT, gives SHOP 0, PURCHASES 1, ACCOUNT 6.
     */
    private void mergeLauncherItems(ArrayList storedItems) {
        ArrayList defaultItems = defaultLauncherItems();
        Map defaultMap = new HashMap();
        ServiceItem item = null;
        String tag = null;

        int i = 0;
        // Only the keys of this map are used, as the set of tags currently offered.
        while (i < defaultItems.size()) {
            item = (ServiceItem) defaultItems.get(i);
            defaultMap.put(item.getTag(), i);
            i++;
        }

        Iterator it = storedItems.iterator();
        while (it.hasNext()) {
            tag = ((ServiceItem) it.next()).getTag();
            if (!defaultMap.containsKey(tag)) {
                it.remove();
            }
        }

        for (Object rawItem : defaultItems) {
            item = (ServiceItem) rawItem;
            boolean duplicate = false;
            // A stored tile keeps its saved order; the default tile is added only when no stored
            // tile has the same tag.
            for (Object storedItem : storedItems) {
                if (item.getTag().equals(((ServiceItem) storedItem).getTag())) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                storedItems.add(item);
            }
        }

        // Collections.sort is stable, so tiles with equal order keep their relative positions.
        Collections.sort(storedItems, (Comparator<ServiceItem>) (o1, o2) -> compareOrder(o1, o2));
    }

    private static int compareOrder(ServiceItem o1, ServiceItem o2) {
        return Integer.compare(o1.getOrder(), o2.getOrder());
    }

    private static int compareByName(ServiceItem o1, ServiceItem o2) {
        return o1.getTag().compareTo(o2.getTag());
    }

    private static int compareByOrder(ServiceItem o1, ServiceItem o2) {
        return o1.getOrder() - o2.getOrder();
    }

    /**
     * A missing key yields the empty string, which Gson parses to null, so the method then returns
     * an empty list.
     */
    private ArrayList loadLauncherItems() {
        // restore launcher items - but first checking for possible new items
        // that should be added in
        String json = getSharedPreferences("editedList", MODE_PRIVATE).getString("launcher_items", "");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LauncherItem objects for the list.
        Type t = new TypeToken<ArrayList<LauncherItem>>(){}.getType();

        ArrayList entries = new Gson().fromJson(json, t);
        if (entries != null) {
            ArrayList restored = toLauncherItems(entries);
            mergeLauncherItems(restored);
            return restored;
        }

        return new ArrayList();
    }
    /**
     * Writes two JSON forms of the list into the "editedList" file: the full ServiceItems under
     * "edited_list" and tag/order pairs under "launcher_items", the key loadLauncherItems reads.
     * apply() saves asynchronously.
     */
    private void saveLauncherItems(List items) {
        SharedPreferences prefs = getSharedPreferences("editedList", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Gson gson = new Gson();
        prefsEditor.putString("edited_list", gson.toJson(items));
        prefsEditor.putString("launcher_items", gson.toJson(toEntries(items)));

        prefsEditor.apply();
    }

    private ArrayList toEntries(List items) {
        ArrayList list = new ArrayList();
        ServiceItem item;
        for (Object itemObject : items) {
            item = (ServiceItem) itemObject;
            list.add(new LauncherItem(item.getTag(), item.getOrder()));
        }
        return list;
    }

    /**
     * Switches favorites-only view. Turning it on while arranging first leaves arrange mode, which
     * saves the order, then shows only items matching favoriteFilter; turning it off restores the
     * full items list and reapplies the adapter filter. The mutual calls stop after one step: this
     * method calls toggleArrangeMode only when favorites turn on, and that method calls back only
     * when arrange mode turns on.
     */
    public void toggleEditMode() {
        boolean enabled = isEditMode();
        setEditMode(!enabled);
        if (isArrangeMode() && !enabled) {
            toggleArrangeMode();
        }
        if (isEditMode()) {
            List filtered = adapter.findAll(adapter.favoriteFilter);
            adapter.beginEdit().replaceAll(filtered).commit();
        } else {
            adapter.beginEdit().replaceAll(items).commit();
            adapter.applyFilter();
        }
        tintFavoriteButton(isEditMode());
    }

    /**
     * Switches drag-to-reorder. Turning it on while favorites-only is active turns that off first,
     * so every item is listed with handles. Turning it off renumbers each item's order to its
     * index in items, pushes the items to the adapter and saves them, so orders such as 0, 2, 4
     * become 0, 1, 2.
     */
    private void toggleArrangeMode() {
        setArrangeMode(!isArrangeMode());
        boolean value = isArrangeMode();
        adapter.setShowMoveHandle(value);
        if (isEditMode() && value) {
            toggleEditMode();
        }
        if (value) {
            // show handles for rearranging all visible items
            adapter.setShowMoveForAll(true);
        } else {
            // update order values of items in view
            int i = 0;
            ServiceItem serviceItem = null;
            List newItems = new ArrayList(items.size());
            while (i < items.size()) {
                serviceItem = (ServiceItem) items.get(i);
                // The saved order is the position in items, not any earlier order value.
                serviceItem.setOrder(i);
                newItems.add(serviceItem);
                i++;
            }
            adapter.updateItems(newItems);

            adapter.setShowMoveForAll(false);

            // save the new order
            saveLauncherItems(items);
        }

        tintArrangeButton(isArrangeMode());

        // Drag gestures are accepted only while arrange mode is on.
        touchCallback.setMovementEnabled(value);
    }

    private void resetAdapterState() {
        adapter.updateServiceInfoAlert(false);
    }

    /**
     * Pads the list's bottom by the navigation bar height so the last tiles are not hidden behind
     * it; returning CONSUMED keeps the insets from being passed further down.
     */
    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Tapping the bar itself advances it by 10; progress is reset to 0 and drawn with the custom
     * circular drawable.
     */
    private void setupProgress() {
        progressBar = binding.carbonProgressBarLayout.circularPercentageProgressBar;
        progressBar.setOnClickListener(this::onProgressTapped);
        progressText = binding.carbonProgressBarLayout.circularPercentageProgressText;

        progressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.circular_progress_drawable));

        progress = 0;
        updateProgressView();
    }

    /**
     * Does nothing when the bar already holds the value, so an unchanged value also leaves the
     * text as it is. On API 24 and later the change is animated, and the label is the
     * percentage_value string with its "{value}" placeholder replaced by the number.
     */
    private void updateProgressView() {
        int progressValue = progressBar.getProgress();
        if (progress != progressValue) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
            progressText.setText(getString(R.string.percentage_value).replace("{value}", String.valueOf(progress)));
        }
    }

    /**
     * Pads the header's top by the system bar height so its content sits below the transparent
     * status bar.
     */
    private static WindowInsetsCompat applyTopInset(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), systemBars.top, view.getPaddingRight(), view.getPaddingBottom());
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * The tint is applied only on API 26 and later: off gives a transparent SRC_IN filter and on
     * gives favorite_pink. On older devices the icon is left as it is.
     */
    private void tintFavoriteButton(boolean enabled) {
        int color = ContextCompat.getColor(this, R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (enabled) {
                color = ContextCompat.getColor(this, R.color.favorite_pink);
            }

            binding.servicesListFavoritesSelectorIconContent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same scheme as tintFavoriteButton, using the pressed control bar color when arrange mode is
     * on.
     */
    private void tintArrangeButton(boolean enabled) {
        int color = ContextCompat.getColor(this, R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (enabled) {
                color = ContextCompat.getColor(this, R.color.control_bar_button_solid_pressed_color);
            }

            binding.servicesListEditSelectorIconContent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the 9-to-1 up arrow when reversed and the 1-to-9 down arrow otherwise.
     */
    private void updateSortIcon() {
        Drawable newIcon;
        if (reverseOrder) {
            newIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_9_1_light);
        } else {
            newIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_1_9_light);
        }

        ImageView icon = binding.servicesListDirectionToggleIcon;
        icon.setImageDrawable(newIcon);
    }

    /**
     * On API 30 and later the window draws edge to edge and the header and list pad themselves
     * from insets; older versions use the legacy layout flags instead.
     */
    private void setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // fullscreen mode and ability to draw below system bars
            Window window = getWindow();
            window.setDecorFitsSystemWindows(false);
            // make status bar transparent
            window.setStatusBarColor(Color.TRANSPARENT);

            View headerLayout = findViewById(R.id.frontPageHeaderLayout);
            ViewCompat.setOnApplyWindowInsetsListener(
                    headerLayout,
                    (v, insets) -> applyTopInset(v, insets));

            View bottommostLayout = findViewById(R.id.servicesSelectionList);
            ViewCompat.setOnApplyWindowInsetsListener(
                    bottommostLayout,
                    (v, insets) -> applyBottomInset(v, insets));

        } else {
            applyLegacyWindowFlags();
        }
    }

    /**
     * LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar while the
     * reported insets stay stable when bars show or hide.
     */
    private void applyLegacyWindowFlags() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // make status bar transparent
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void setupAdapterListener() {
        FrontPageActivity activity = this;
        // Tile taps go to launchItem, which dispatches on the item's tag.
        adapter.setClickListener(item -> activity.launchItem(item));
    }

    /**
     * Tags match those built in buildItemBundle; any other tag matches no case and nothing opens.
     */
    private void launchItem(ServiceItem item) {
        String tag = item.getTag();

        new StringBuilder().append("launchActivityHelper: ").append(tag);

        switch (tag) {
            case "TYPE_MAP_ROUTE_SEARCH":
                openRouteView();
                break;

            case "TYPE_MAP_NEARBY":
                openMapNearby();
                break;

            case "TYPE_CHANGERS":
                openChangers();
                break;

            case "TYPE_SERVICE_INFO":
                openServiceInfo();
                break;

            case "TYPE_SHOP":
                openShop();
                break;

            case "TYPE_ACCOUNT":
                openUserSettings();
                break;

            case "TYPE_PURCHASES":
                openPurchases();
                break;
        }
    }


    /**
     * SINGLE_TOP reuses the target if it is already on top of the task instead of stacking a
     * second copy; every launcher here uses it except openHelp.
     */
    private void openRouteView() {
        Intent intent = new Intent(FrontPageActivity.this, RouteViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openMapNearby() {
        Intent intent = new Intent(FrontPageActivity.this, MapNearbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Clears the service info tile's alert flag before opening the service info screen.
     */
    private void openServiceInfo() {
        Intent intent = new Intent(FrontPageActivity.this, ServiceInfoActivity.class);
        resetAdapterState();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Boolean.TRUE.equals treats a null setting as disabled, so without an explicit true the
     * management screen opens instead.
     */
    private void openChangers() {
        if (Boolean.TRUE.equals(MilaFen.getInstance().getConsumerSession().getChangersEnabled())) {
            Intent intent = new Intent(FrontPageActivity.this, ChangersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(FrontPageActivity.this, ManageChangersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Shop and purchases open the same activity and differ only in the boolean extra they pass.
     */
    private void openShop() {
        Intent intent = new Intent(FrontPageActivity.this, ShoppingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OPEN_WEBSHOP", true);
        startActivity(intent);
    }

    private void openPurchases() {
        Intent intent = new Intent(FrontPageActivity.this, ShoppingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OPEN_PURCHASES", true);
        startActivity(intent);
    }

    private void openUserSettings() {
        Intent intent = new Intent(FrontPageActivity.this, UserSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    // define click listener events
    private void onOverlayClick(View sender) {
        // show or hide the overlay
        toggleOverlay();
    }

    private void onProgressTapped(View sender) {
        this.increaseProgress();
    }

    private void onEditClick(View view) {
        toggleEditMode();
    }

    private void onArrangeClick(View view) {
        toggleArrangeMode();
    }

    private void onSortClick(View view) {
        toggleReverseOrder();
    }

    private void onGridClick(View view) {
        toggleGridLayout();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    // observer values from live data transmitters
    private void onAlertCountChanged(Integer newAlertCount) {
        // Observed only when SHOW_SERVICE_INFO is enabled; the count goes straight to the service
        // info tile's badge.
        adapter.setServiceInfoBadgeCount(newAlertCount);
    }

    private void onAlertStatusChanged(Boolean hasUnreadAlerts) {
        adapter.updateServiceInfoAlert(hasUnreadAlerts);
    }

}
