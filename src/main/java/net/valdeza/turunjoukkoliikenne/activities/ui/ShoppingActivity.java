/*
 * Runs the app's main tabbed screen: a bottom navigation bar switches among a web shop fragment, a
 * purchased-products list and an optional Perille fragment, all added to one container and swapped
 * with hide/show and capped lifecycles. Startup goes scheduleStartApp, then startApp, which runs
 * initialize once and scrollToFragment on every call; initialize creates the fragments, builds the
 * menu and observes a TransactionViewModel whose LiveData feeds refreshTickets, the ticket badge
 * and a status notification. Local broadcasts from fragments and other screens trigger reloads,
 * and the needsReload and refreshView flags carry those requests across callbacks. The activity
 * also holds a static wake lock, toggles FLAG_SECURE per tab, sets the NFC preferred service while
 * focused and shows a PIN dialog after a lock timeout.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.messaging.FirebaseMessaging;

import app.MilaFen;
import config.FeatureFlags;
import app.crypto.Clock;
import app.crypto.LocationFinder;
import app.databinding.ActivityShoppingBinding;
import app.dialog.PinDialog;
import app.http4.HttpApiTask;
import app.http4.ResponseCache;
import app.init.AppInitializer;
import app.model.BoughtProduct;
import app.model.Checkout;
import app.model.PaymentOption;
import app.model.ProductCatalog;
import app.model.Response2;
import milafen.MilafenLayer;
import perille.PerilleFragment;
import app.prefs.VirtualConsumerManager;
import app.status.ResponseStatusParser;
import app.barcode3.BrightnessHelper;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.PinLockManager;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;
import app.webshop.WebPageFragment;
import app.webshop.WebShopFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.milafen.paikkuri.R;

/**
 * Most handlers here read viewModel, the fragment map or exitDialog, so they rely on initialize()
 * having run; startApp calls it only on its first run, after a 100 ms post from onResume or
 * onTopResumedActivityChanged.
 */
public class ShoppingActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; registerReceivers adds to it,
     * and unregisterReceivers unregisters a receiver only when it is listed here, so a receiver
     * that was never registered is not passed to LocalBroadcastManager.
     */
    static private final List registeredReceivers = new ArrayList<BroadcastReceiver>();
    /**
     * Static and acquired in onCreate; attachWebShopFragment releases it, together with the
     * keep-screen-on window flag, once the shop fragment is shown.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private ActivityShoppingBinding binding;
    /**
     * Menu item ids that buildMenu moved out of the bottom bar; handleMenuItem fills the "more"
     * popup from this list and switchToFragment selects item 42000 when the target's id is in it.
     */
    ArrayList<Integer> overflowIds = new ArrayList<>();
    /**
     * Keyed by fragment position, which is the bottom navigation item id (R.id.menu_shop,
     * R.id.menu_products or 42005); the get*Fragment lookups and handleMenuItem rely on key and
     * menu id being equal.
     */
    private final SparseArray fragments = new SparseArray<BaseFragment>();
    /**
     * Null until initialize(); refreshTickets checks for that, while purchaseReceiver and
     * attachProductsFragment use it directly and so need initialize to have run first.
     */
    private TransactionViewModel viewModel = null;
    /**
     * Set from the refresh broadcast and passed on as forceSelectFragment; refreshTickets clears
     * it after selecting the products page, so later LiveData updates do not select that page
     * again.
     */
    private boolean refreshView = false;
    private boolean dataLoaded = false;
    /**
     * Keeps the email-verification snackbar to at most one showing per activity instance.
     */
    private boolean emailVerifyShown = false;
    private BaseFragment currentFragment = null;
    private Dialog exitDialog = null;
    /**
     * Set when a reload broadcast arrives before its fragment exists, or after a login error;
     * initialize resets the shop and Perille fragments when it is set and then clears it.
     */
    private boolean needsReload = false;
    /**
     * Makes startApp run initialize only once; it is set after initialize returns, so if
     * initialize throws, the next startApp tries it again.
     */
    private boolean cacheRulesApplied = false;
    /**
     * From the RELOAD_TRANSACTIONS intent extra; when true, every startApp schedules one more
     * quick request.
     */
    private boolean reloadTransactions = false;
    /**
     * From the FAST_LOGIN intent extra and handed to the view model in initialize.
     */
    private boolean fastLogin = false;
    private boolean openWebshop = false;
    /**
     * From the OPEN_PURCHASES intent extra; honoured only on the first startApp, which then opens
     * the products tab.
     */
    private boolean openPurchases = false;
    /**
     * Becomes true after ten taps on the toolbar logo (only wired when the demo-screenshot flag is
     * on); from then on setSecureFlag no longer adds FLAG_SECURE.
     */
    private boolean screenshotsEnabled = false;
    private int screenshotTapCount = 0;
    /**
     * Null when the HIDE_MAIN_TITLE flag is on, which makes updateToolbar return before changing
     * title or colour.
     */
    private TextView toolbarTitle;
    /**
     * Main-looper handler used only by scheduleDialogCleanup, which clears its queue before
     * posting delayedRunnable.
     */
    private Handler handler;
    private Runnable delayedRunnable;
    /**
     * Given to the products fragment; when that fragment reports ready, the shop tab is shown.
     */
    final BaseFragment.Listener fragmentCallback = () -> onFragmentReady();

    /**
     * Re-applies the session language and asks for a ticket refresh; "force_skip_cache" is neither
     * null nor "cache_rules", so refreshTickets hands it to scheduleQuickRequest unchanged.
     */
    private final BroadcastReceiver userReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_USER")) {
                String lang = MilaFen.getInstance().getConsumerSession().getLanguage();
                AppInitializer.setAppLanguage(ShoppingActivity.this, lang);
                refreshTickets("force_skip_cache", true);
            }
        }
    };

    /**
     * Reloads the shop tab in place when it exists; otherwise records needsReload so initialize
     * resets the shop fragment when it creates it.
     */
    private final BroadcastReceiver webshopReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_WEBSHOP")) {
                if (getShopFragment() != null) {
                    getShopFragment().onHide();
                    getShopFragment().onRefresh();
                    // Only WebPageFragment offers reloadIfNotLoading, so other shop fragment types
                    // just get the hide and refresh calls.
                    if (getShopFragment() instanceof WebPageFragment) {
                        ((WebPageFragment) getShopFragment()).reloadIfNotLoading();
                    }
                }
                else {
                    needsReload = true;
                }
            }
        }
    };

    /**
     * Resets the Perille fragment when it exists; otherwise records needsReload for initialize to
     * handle.
     */
    private final BroadcastReceiver perilleReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_PERILLE")) {
                if (getPerilleFragment() != null) {
                    getPerilleFragment().onReset();
                }
                else {
                    needsReload = true;
                }
            }
        }
    };

    /**
     * After a purchase, rebinds the products list from the cached response and refreshes the shop;
     * only a successful result also switches to the products tab.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
                // Activity.RESULT_OK is -1, so a broadcast that carries no PurchaseResultState
                // extra takes the same path as a successful purchase.
                int resultState = intent.getIntExtra("PurchaseResultState", -1);

                Response2 response = viewModel.loadCachedResponse();

                if (response != null) {
                    // Assumes the cached payload is a ProductCatalog and that the products
                    // fragment exists; a failed cast or missing fragment throws out of onReceive.
                    ProductCatalog shopDetails = (ProductCatalog) response.getData();
                    getProductsFragment().bindTransaction(shopDetails);
                    if (getShopFragment() != null) {
                        getShopFragment().onRefresh();
                    }
                }

                if (resultState == Activity.RESULT_OK) {
                    showProductsFragment();
                }
            }
        }
    };

    /**
     * Carries three extras from the products list: whether to scroll to products, whether to force
     * selecting the products page, and a cache policy for refreshTickets.
     */
    private BroadcastReceiver refreshTicketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("ProductsListFragment.ACTION_ON_REFRESH_TICKET")) {
                boolean scroll = intent.getBooleanExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", false);
                // Stored in the field rather than a local, so the next LiveData update through
                // onTicketsChanged also honours it until refreshTickets clears it.
                refreshView = intent.getBooleanExtra("ProductsListFragment.REFRESH_VIEW_ID", false);
                new StringBuilder().append("scroll to products: ").append(scroll);

                // A missing extra gives null, and refreshTickets then rebinds the data it already
                // has instead of scheduling a request.
                String cachePolicy = intent.getStringExtra("ProductsListFragment.CACHE_POLICY_ID");
                refreshTickets(cachePolicy, refreshView);

                if ( scroll ) {
                    showProductsFragment();
                }
            }
        }
    };

    private BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The key is the products menu item id, which addProductsFragment uses as the fragment's
     * position.
     */
    private BaseFragment getProductsFragment() {
       return (BaseFragment) fragments.get(R.id.menu_products);
    }

    private BaseFragment getPerilleFragment() {
        // 42005 is the menu item id of the Perille view
        return  (BaseFragment) fragments.get(42005);
    }

    private BaseFragment getShopFragment() {
        return (BaseFragment) fragments.get(R.id.menu_shop);
    }

    /**
     * Does nothing when a Perille fragment already exists; otherwise passes the URL as the
     * target_url argument and adds the fragment hidden.
     */
    private void addPerilleFragment(String targetUrl) {

        if ( getPerilleFragment() != null ) {
            return; // Already there, so no need to add
        }

        BaseFragment fragment = new PerilleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("target_url", targetUrl);
        fragment.setArguments(bundle);

        // Arguments map as: resId is stored with setTotal and later used as the menu icon, the
        // title becomes the menu label, and limit 2 becomes both the menu order and the rank
        // buildMenu uses when choosing overflow items.
        addToFragmentManager(fragment, 42005, "fragmentPerille", R.drawable.security_bar, "Perille", 2);
    }

    /**
     * Creates the shop fragment, registers it under R.id.menu_shop, shows it at once as the
     * current fragment and selects its navigation item.
     */
    private void addShopFragment() {

        if ( getShopFragment() != null ) {
            return; // Already a shop fragment there, so no need to add
        }

        Bundle bundle = new Bundle();

        // Empties the whole map, so this must run before addPerilleFragment and
        // addProductsFragment, as initialize orders them; otherwise their entries would be
        // dropped.
        fragments.clear();

        WebShopFragment fragment = new WebShopFragment();
        bundle.putString("command", "product");

        // Let the shop web view request user login
        bundle.putBoolean("set_user_login", true);;

        fragment.setArguments(bundle);

        // The position doubles as the map key and the navigation item id.
        fragment.setPosition(R.id.menu_shop);

        fragments.put(fragment.getPosition(), fragment);

        // Register to Fragment Manager
        attachWebShopFragment(fragment);

        // Tell also the bottom navigation bar to change the view
        selectFragment(fragment);
    }

    /**
     * Creates the products list once, registers it under R.id.menu_products and attaches it;
     * attachProductsFragment reads the view model, so this has to follow the view model setup in
     * initialize.
     */
    private void addProductsFragment() {

        if ( getProductsFragment() != null ) {
            return; // Already a products fragment there, so no need to add
        }

        BaseFragment fragment = new ProductsListFragment();
        fragment.setPosition(R.id.menu_products);
        fragments.put(fragment.getPosition(), fragment);

        // Register to Fragment Manager
        attachProductsFragment(fragment);

        // Add status change listener.
        fragment.attachListener(fragmentCallback);
    }

    /**
     * Adds a fragment hidden with its lifecycle capped at STARTED, so it is created but not
     * resumed until handleMenuItem raises the cap to RESUMED when its tab is chosen.
     */
    private void addToFragmentManager(BaseFragment fragment, int position, String tag, int resId, String targetName, int limit) {
        new StringBuilder().append("addToFragmentManager: ").append(position).append(" tag: ").append(tag);
        fragment.setTotal(resId);
        fragment.setTitle(targetName);
        fragment.setPosition(position);
        fragment.setLimit(limit);
        fragments.put(position, fragment);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        tx.add(R.id.container, fragment, tag);
        tx.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        tx.hide(fragment);
        // Asynchronous commit that ignores state loss; the fragment is in the map right away even
        // though the transaction runs later.
        tx.commitAllowingStateLoss();
    }

    /**
     * Every registration is recorded in the static list so unregisterReceivers can tell which
     * receivers to remove.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        registeredReceivers.add(purchaseReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshTicketReceiver, new IntentFilter("ProductsListFragment.ACTION_ON_REFRESH_TICKET"));
        registeredReceivers.add(refreshTicketReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(userReloadReceiver, new IntentFilter("RELOAD_USER"));
        registeredReceivers.add(userReloadReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(webshopReloadReceiver, new IntentFilter("RELOAD_WEBSHOP"));
        registeredReceivers.add(webshopReloadReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(perilleReloadReceiver, new IntentFilter("RELOAD_PERILLE"));
        registeredReceivers.add(perilleReloadReceiver);
    }

    /**
     * Shows the shop fragment at once, resumed, and makes it current; the synchronous commit puts
     * it in the manager before selectFragment runs in addShopFragment.
     */
    private void attachWebShopFragment(BaseFragment fragment) {
        if (fragment instanceof WebShopFragment) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction tx = manager.beginTransaction();
            tx.add(R.id.container, fragment, "fragmentWebShop");
            tx.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            tx.show(fragment);
            currentFragment = fragment;
            // Showing the shop ends the wake lock and the keep-screen-on flag taken in onCreate;
            // the lock check skips release when it was never acquired or has timed out.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            tx.commitNowAllowingStateLoss();
        }
    }

    /**
     * Shows the products list immediately when the login response holds at least one active
     * product; otherwise adds it hidden at STARTED so it is ready for later selection.
     */
    private void attachProductsFragment(BaseFragment fragment) {
        if (fragment instanceof ProductsListFragment ) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction tx = manager.beginTransaction();
            tx.add(R.id.container, fragment, "fragmentProducts");
            ProductCatalog shopDetails = null;

            if (viewModel.getLoginResponse().getValue() != null) {
                try {
                    shopDetails = (ProductCatalog) viewModel.getLoginResponse().getValue().getData();
                }
                catch (Exception ex) {
                    // A payload that is not a ProductCatalog is logged and shopDetails stays null.
                    Log.e("ShoppingActivity", " " + ex);
                }
            }

            ArrayList<BoughtProduct> activeProducts = BoughtProduct.findActiveProducts(shopDetails);
            // With, say, two active products the list becomes current and visible, the previous
            // current fragment (the shop added just before) is hidden and capped at STARTED, and
            // the navigation bar is moved to the products item.
            if ( activeProducts.size() > 0) {
                tx.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                tx.show(fragment);

                setFragmentAnimations(fragment, tx);

                BaseFragment current = getCurrentFragment();
                // getCurrentFragment must be non-null here; in initialize that holds because
                // addShopFragment runs first and sets currentFragment.
                tx.hide(current);
                tx.setMaxLifecycle(current, Lifecycle.State.STARTED);

                currentFragment = fragment;

                // Change the bottom navigation bar selection
                selectFragment(fragment);
            }
            else {
                // Products Fragment is not visible, but let's keep it on ready state
                tx.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                tx.hide(fragment);
            }
            tx.commitNowAllowingStateLoss();
        }
    }

    /**
     * Unregisters each listed receiver once; the purchase and ticket-refresh receivers are also
     * set to null so a later call skips them, and any exception is logged rather than thrown out
     * of onDestroy.
     */
    private void unregisterReceivers() {
        try {
            if (purchaseReceiver != null && registeredReceivers.contains(purchaseReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
                registeredReceivers.remove(purchaseReceiver);
                purchaseReceiver = null;
            }
            if (refreshTicketReceiver != null && registeredReceivers.contains(refreshTicketReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshTicketReceiver);
                registeredReceivers.remove(refreshTicketReceiver);
                refreshTicketReceiver = null;
            }
            if (registeredReceivers.contains(userReloadReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(userReloadReceiver);
                registeredReceivers.remove(userReloadReceiver);
            }
            if (registeredReceivers.contains(webshopReloadReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(webshopReloadReceiver);
                registeredReceivers.remove(webshopReloadReceiver);
            }
            if (registeredReceivers.contains(perilleReloadReceiver)) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(perilleReloadReceiver);
                registeredReceivers.remove(perilleReloadReceiver);
            }
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "onDestroy unregister Exception", ex);
        }
    }

    /**
     * When the current fragment reports canLoadMore the back press is swallowed; otherwise the
     * exit confirmation appears, and before initialize has created it the null dialog throws and
     * the exception is only logged.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getCurrentFragment() != null && getCurrentFragment().canLoadMore()) {
                return;
            }

            exitDialog.show();
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Exception " + ex.getMessage());
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id "ProductsChannel" is the one updateNotification builds its
            // notifications on.
            NotificationChannel channel = com.zenrania.sdk.activity.NotificationChannelFactory.createChannel("ProductsChannel", getString(R.string.app_name), importance);
            channel.setDescription(description);

            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            // The importance is lowered to LOW before registration, which is when the channel
            // settings take effect.
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Handles taps from both the bottom bar and the overflow popup: the overflow id opens a popup
     * of overflowIds, any other id updates the toolbar buttons and secure flag, then swaps
     * fragments.
     */
    private void handleMenuItem(MenuItem item) {
        int position = item.getItemId();

        // Special case: overflow menu item
        if (position == 42000) {

            // The popup is anchored to the bottom navigation bar at the end edge and uses a themed
            // context so its style and icon tint colour come from that theme.
            Context themedContext = new ContextThemeWrapper(this, R.style.MaterialDesignPopupStyle);
            PopupMenu popup = new PopupMenu(themedContext, binding.bottomNavigation, Gravity.END);

            // setForceShowIcon exists only from API 29, so older devices show the popup items
            // without icons.
            if (Build.VERSION.SDK_INT >= 29) {
                popup.setForceShowIcon(true);
            }

            for (int overflowId : overflowIds) {
                addMenuItem(popup.getMenu(), overflowId);
            }

            // Picking a popup entry re-enters handleMenuItem with that entry's fragment id, which
            // then takes the normal switching path.
            popup.setOnMenuItemClickListener(this::onOverflowItemSelected);

            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    icon.setTint(ContextCompat.getColor(themedContext, R.color.bottom_navbar_normal_color));
                    menuItem.setIcon(icon);
                }
            }

            popup.show();

            return;
        }

        BaseFragment current = getCurrentFragment();

        MilaFen.getInstance().hasMapUrl();

        // Chrome per tab: the Perille tab shows the help button; the shop tab lifts FLAG_SECURE
        // and may show the external shops button; every other tab re-applies FLAG_SECURE unless
        // screenshots were enabled.
        switch (position) {

            case 42005:
                setPrimaryButtonVisible(true);
                setFooterVisible(false);
                setSecureFlag(false);
                setExternalShopsVisible(false);
                break;

            case R.id.menu_shop:
                setPrimaryButtonVisible(false);
                setFooterVisible(false);
                setSecureFlag(true);
                setExternalShopsVisible(true);
                break;

            default:
                setPrimaryButtonVisible(false);
                setFooterVisible(false);
                setSecureFlag(false);
                setExternalShopsVisible(false);
                break;
        }

        // The chrome above is updated even when no switch follows; nothing is switched before
        // initialize has set a current fragment or when the target is already current.
        if (current == null || current.getPosition() == position) {
            // Do not switch view to the same fragment
            return;
        }

        if (item.getTitle() != null) {
            String title = item.getTitle().toString();
            new StringBuilder().append("activateFragment ").append(position).append(": ").append(title);
        }

        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction tx = manager.beginTransaction();
            // An id that is not in the map gives null here, and the calls below then throw into
            // the catch, leaving the current fragment unchanged.
            BaseFragment fragment = (BaseFragment)fragments.get(position);

            current.onVisibilityChanged(false);
            // Only the visible fragment runs RESUMED; the hidden one drops back to STARTED,
            // matching the state addToFragmentManager gives new hidden fragments.
            tx.setMaxLifecycle(current, Lifecycle.State.STARTED);
            tx.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            setFragmentAnimations(fragment, tx);
            tx.hide(current).show(fragment);

            // Committed synchronously so the visibility callbacks below run against the fragments
            // as already shown and hidden.
            tx.commitNowAllowingStateLoss();


            // The products list is notified through onPageSelected(true, 2) instead of
            // onVisibilityChanged.
            if (fragment instanceof ProductsListFragment) {
                fragment.onPageSelected(true, 2);
            }
            else {
                fragment.onVisibilityChanged(true);
            }


            currentFragment = fragment;

            // Passes false because the navigation bar already shows the tapped item; only the
            // toolbar is updated, and selecting the item again is skipped.
            switchToFragment(fragment, false);
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Exception when switching fragments", ex);
        }
    }

    /**
     * Slides right when the target sits later in the bottom menu than the current fragment,
     * otherwise left; for example going from index 0 to index 2 uses the right animations, while
     * equal indexes use the left ones.
     */
    private void setFragmentAnimations(BaseFragment fragment, FragmentTransaction tx) {
        int currentPos = getCurrentFragment().getPosition();
        int targetIndex = indexOfMenuItem(fragment.getPosition());
        // indexOfMenuItem returns 0 for ids not in the bottom menu, so overflow fragments compare
        // as if they were the first item.
        int currentIndex = indexOfMenuItem(currentPos);

        if (currentIndex < targetIndex) {
            tx.setCustomAnimations(R.anim.switch_right_in, R.anim.switch_right_out);
        }
        else {
            tx.setCustomAnimations(R.anim.switch_left_in, R.anim.switch_left_out);
        }
    }

    /**
     * Programmatic selection: switchToFragment calls setSelectedItemId, which acts like a tap and
     * so runs handleMenuItem for the actual transaction.
     */
    private void selectFragment(BaseFragment fragment) {
        switchToFragment(fragment, true);
    }

    /**
     * Detaches web page load listeners, calls onSelect on each fragment, then empties the map and
     * the container's views; the get*Fragment lookups return null afterwards until the fragments
     * are added again.
     */
    public void clearFragments() {
        for(int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = (BaseFragment)fragments.valueAt(i);
            if (fragment instanceof WebPageFragment) {
                ((WebPageFragment) fragment).setLoadListener(null);
            }
            if (fragment != null) {
                fragment.onSelect();
            }
        }
        fragments.clear();
        binding.container.removeAllViews();
    }

    /**
     * Leaves the button untouched when the SHOW_EXTERNAL_SHOPS flag is off; with it on, hiding
     * always happens, while showing needs cached shop info with at least one option.
     */
    private void setExternalShopsVisible(boolean visible) {
        if (!FeatureFlags.getInstance().isEnabled("SHOW_EXTERNAL_SHOPS")) {
            return;
        }
        if (visible) {
            Checkout shopInfo = ResponseCache.getCachedShopInfo();
            if (shopInfo == null || shopInfo.getOptions().isEmpty()) {
                return;
            }
        }
        binding.externalShopsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPrimaryButtonVisible(boolean visible) {
        if ( visible ) {
            binding.helpButton.setVisibility(View.VISIBLE);
        }
        else {
            binding.helpButton.setVisibility(View.GONE);
        }
    }

    private void setFooterVisible(boolean visible) {
        if ( visible ) {
            binding.reloadButton.setVisibility(View.VISIBLE);
        }
        else {
            binding.reloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the exit confirmation from the shared message dialog layout; OK leaves the activity,
     * Cancel just closes the dialog.
     */
    private Dialog createExitDialog() {
        Dialog dialog = new Dialog( this, R.style.AppCompatDialogStyle);

        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // requestFeature must come before setContentView below; any failure in this window
            // setup is ignored and the dialog keeps its default window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception ex) {
        }

        dialog.setContentView(R.layout.message_dialog);

        TextView header = dialog.findViewById(R.id.text_title);

        header.setText(R.string.close_application);
        TextView message = dialog.findViewById(R.id.text_message);
        message.setText(R.string.dlg_exit_message);

        Button cancelButton = dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener( (View view) -> {
            dismissOnCancel(dialog, view);
        });

        Button okButton = dialog.findViewById(R.id.buttonOk);
        okButton.setText(getResources().getString(R.string.dlg_exit_title));
        okButton.setOnClickListener( (View view) -> {
            onExitConfirmed(dialog, view);
        });

        return dialog;
    }

    /**
     * The argument means "allow capture": true clears FLAG_SECURE (used for the shop tab), false
     * sets it again unless the hidden screenshot switch has been used.
     */
    private void setSecureFlag(boolean on) {
        if (on) {
            disableSecureFlag();
        }
        else if ( !screenshotsEnabled) {
            enableSecureFlag();
        }
    }

    /**
     * Captures the fragment manager when the runnable is created in onCreate; running it shows the
     * PIN dialog through startAppWith.
     */
    private Runnable createDelayedRunnable() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        return () -> {
            startAppWith(this, fragmentManager);
        };
    }

    /**
     * Static, so it works only from its arguments; a failure creating or committing the PIN dialog
     * is logged without the exception.
     */
    private static void startAppWith(FragmentActivity activity, FragmentManager fragmentManager) {
        try {
            PinDialog dialog = new PinDialog(activity, false);
            dialog.commitDialog(fragmentManager, dialog);
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Exception in starting app");
        }
    }

    /**
     * The first call runs initialize and reports itself as just created; every call then runs
     * scrollToFragment, and the first one may open the products tab.
     */
    private void startApp() {
        boolean wasJustCreated = false;

        try {

            if ( cacheRulesApplied == false ) {
                wasJustCreated = true;

                initialize();

                cacheRulesApplied = true;
            }

            scrollToFragment(wasJustCreated);

            // The front page's purchases entry (OPEN_PURCHASES) opens on the tickets.
            if ( wasJustCreated && openPurchases ) {
                showProductsFragment();
            }

            // Passed straight to the view model, so "cache_rules" reaches scheduleQuickRequest as
            // that string; refreshTickets would have turned it into null.
            if ( reloadTransactions ) {
                viewModel.scheduleQuickRequest("cache_rules");
            }
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Exception in starting app", ex);
        }
    }

    private static void dismissOnCancel(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * super.onBackPressed bypasses this class's override and so runs the platform's back handling
     * directly; then every pending HTTP task is shut down.
     */
    private void onExitConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        super.onBackPressed();
        HttpApiTask.shutdownAll(null);
    }

    /**
     * Sets the ticket service to be prioritised when tapping tickets to some reader.
     */
    private void setNfcPreferredService() {
        try {
            // Only a window with focus sets the preference, since CardEmulation accepts a
            // preferred service only from the foreground activity; onPause removes it again.
            if ( hasWindowFocus() ) {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                if (adapter != null) {
                    CardEmulation emulation = CardEmulation.getInstance(adapter);
                    emulation.setPreferredService(this, new ComponentName(this, TicketNfcCardService.class));
                }
            }
        }
        catch ( Exception ex ) {
            Log.e("ShoppingActivity", "Error setting NFC default", ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the wrapped context that
        // LanguageUpdater returns.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    /**
     * Order matters: clearing and the shop fragment come first because addShopFragment empties the
     * map, the view model must exist before addProductsFragment reads it, and buildMenu needs
     * every fragment in the map.
     */
    private synchronized void initialize() {


        clearFragments();
        // Create the shop fragment (dynamic, not attached to a layout XML)
        addShopFragment();

        loadPerille();

        // NFC reads of ticket data go through the inner provider, which asks this activity's
        // products fragment first.
        TicketNfcCardService.setProvider( new NfcTicketProvider() );

        // ViewModelProvider scoped to this activity returns the same view model instance across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(TransactionViewModel.class);
        viewModel.setSuspended(false);
        viewModel.setFastLoginEnabled(fastLogin);
        viewModel.resume();

        // The observers are tied to this activity's lifecycle, so they deliver only while it is at
        // least started.
        viewModel.getResponseData().observe(this, value -> onTicketsChanged((Response2) value));
        viewModel.getErrorEvent().observe(this, value -> onLoginRequired((Boolean) value));
        viewModel.getLoginResponse().observe(this, value -> onTicketStateChanged((Response2) value));

        // Create & add products display fragment and attach
        addProductsFragment();
        buildMenu();


        exitDialog = createExitDialog();

        createNotificationChannel();

        // Applies a reload that a broadcast or login error requested before the fragments existed:
        // the shop is hidden and reset, Perille is reset, and the flag is cleared.
        if ( needsReload ) {
            BaseFragment fragment = getShopFragment();
            if ( fragment != null ) {
                WebPageFragment webFragment = (WebPageFragment) fragment;
                webFragment.onHide();
                webFragment.onReset();
            }
            fragment = getPerilleFragment();
            if ( fragment != null ) {
                fragment.onReset();
            }
            needsReload = false;
        }
        viewModel.tryFastLogin();

        handleShareCode();

        viewModel.requestSilentCheck();
        // The token check runs only when the SHOW_SERVICE_INFO flag is on.
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            viewModel.checkLoginToken();
        }
    }

    /**
     * When the session holds a non-empty share code, opens the share-code screen with it;
     * FLAG_ACTIVITY_SINGLE_TOP avoids a second copy if that screen is already on top.
     */
    public void handleShareCode() {

        String shareCode = MilaFen.getInstance().getConsumerSession().getShareCode();

        if (shareCode != null && shareCode.isEmpty() == false) {
            Intent intent = new Intent();
            intent.setClass(this, ReceiveShareCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("SHARECODE", shareCode);
            startActivity(intent);
        }
    }

    /**
     * Returning true keeps the popup selection handled.
     */
    private boolean onOverflowItemSelected(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    /**
     * Returning true lets the bottom bar show the tapped item as selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    /**
     * Called with the "don't show again" checkbox state: true hides the alert button and stores
     * the flag that shouldShowRestrictedDialog reads as already accepted, false shows the button
     * again.
     */
    private void setBannerVisible(boolean visible) {
        if (visible) {
            binding.alertButton.setVisibility(View.GONE);
        }
        else {
            binding.alertButton.setVisibility(View.VISIBLE);
        }
        MilaFen.getInstance().getConsumerSession().setShowDataSavingAlert(visible);
    }

    /**
     * Maps the status string to an index, then acts only on reject and error, both passed to
     * ErrorHandler; error also sets needsReload. An unknown status keeps -1 and is logged, and a
     * null status makes the string switch throw, which the catch logs.
     */
    private void onTicketStateChanged(Response2 response) {
        try {
            String status = response.getStatus();
            int status_index = -1;

            switch (status) {
                case "accept":
                    status_index = 0;
                    break;
                case "pending" :
                    status_index = 1;
                    break;
                case "reject":
                    status_index = 2;
                    break;
                case "error":
                    status_index = 3;
                    break;
            }

            switch ( status_index )
            {
                case 0:
                    break;

                case 1:
                    break;

                case 2:
                    Log.e("ShoppingActivity", "callback reject: " + ResponseStatusParser.parse(response).getMessage());
                    ErrorHandler.handleError(getSupportFragmentManager(), ShoppingActivity.this, response);
                    break;

                case 3:
                    // Error code 5 is logged as an invalid login; it is handled the same way as
                    // other errors.
                    if ( response.getErrorCode() == 5 ) {
                        Log.e("ShoppingActivity", "onComplete. Invalid login");
                    }
                    needsReload = true;
                    ErrorHandler.handleError(getSupportFragmentManager(), ShoppingActivity.this, response);
                    break;

                default:
                    Log.e("ShoppingActivity", "Error, in middle state.. ? ");
                    break;
            }
        }
        catch ( Exception ex) {
            Log.e("ShoppingActivity", "onChanged exception", ex);
        }
    }

    /**
     * Marks needsReload so fresh data is loaded after login, then lets ErrorHandler show the login
     * prompt for the current response.
     */
    private void showLoginDialog() {
        needsReload = true; // Mark that new data should be loaded.
        Response2 response = viewModel.getResponseData().getValue();
        ErrorHandler.handleError(getSupportFragmentManager(), ShoppingActivity.this, response);
    }

    /**
     * The 500 ms delay on the main looper posts the login dialog after the error event instead of
     * inside its callback; null or false does nothing.
     */
    private void onLoginRequired(Boolean requireLogin) {
        if (requireLogin != null && requireLogin) {
            new Handler(getMainLooper()).postDelayed(() -> showLoginDialog(), 500);
        }
    }

    /**
     * The observed value is ignored: refreshTickets with a null policy reads the LiveData value
     * itself.
     */
    private void onTicketsChanged(Response2 response) {
        try {
            refreshTickets(null, refreshView);
        }
        catch ( Exception ex) {
            Log.e("ShoppingActivity", "onChanged exception", ex);
        }
    }

    /**
     * Help opens only when the Perille fragment exists, since the help topic is Perille.
     */
    private void onHelpClicked(View view) {
        if ( getPerilleFragment() != null ) {
            openHelp();
        }
    }

    private void onRestrictedDataClicked(View v) {
        showRestrictedDataDialog();
    }

    private void onExternalShopsClicked(View v) {
        if ( getShopFragment() != null ) {
            showExternalShopsDialog();
        }
    }

    /**
     * Lists the cached shop options as buttons above the back-to-main-shop button; with no cached
     * info or no options it only logs and returns.
     */
    private void showExternalShopsDialog() {
        Checkout shopInfo = ResponseCache.getCachedShopInfo();
        if (shopInfo == null || shopInfo.getOptions().isEmpty()) {
            Log.w("ShoppingActivity", "no ShopInfo available");
            return;
        }

        Dialog dialog = new Dialog( this, R.style.AppCompatDialogStyle);

        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception ex) {
        }

        dialog.setContentView(R.layout.dialog_external_shops);

        TextView header = dialog.findViewById(R.id.exit_header);
        header.setText(R.string.dlg_external_shops);

        String disclaimer = getResources().getString(R.string.dlg_external_shops_disclaimer);
        String shopName = "This app";
        String merchantName = shopInfo.getSettings() != null && shopInfo.getSettings().getCurrency() != null
                ? shopInfo.getSettings().getCurrency() : "This app";
        // shopName keeps "This app" unless the details give a non-empty provider.
        if (shopInfo.getDetails() != null && !shopInfo.getDetails().getProvider().isEmpty()) {
            shopName = shopInfo.getDetails().getProvider();
        }
        // The {merchantName} and {shopName} placeholders in the disclaimer are replaced literally;
        // a placeholder missing from the string is simply not filled.
        String message = disclaimer.replace("{merchantName}", merchantName).replace("{shopName}", shopName);
        TextView messageView = dialog.findViewById(R.id.exit_message);
        messageView.setText(message);

        Button backButton = dialog.findViewById(R.id.buttonBackMainShop);
        backButton.setText(getResources().getString(R.string.dlg_back_to_main_shop).replace("{shopName}", shopName));
        backButton.setOnClickListener( (View view) -> {
            onMainShopSelected(dialog, view);
        });

        LinearLayout buttons = dialog.findViewById(R.id.dialogExternalShopButtons);
        int index = 0;
        // Inserting at 0, 1, 2 and so on places the option buttons before the layout's existing
        // children, in the same order as the options, each copying the back button's layout
        // parameters.
        for (PaymentOption shop : (ArrayList<PaymentOption>) shopInfo.getOptions()) {
            Button shopButton = new Button(this, null, R.attr.buttonBarButtonStyle);
            shopButton.setLayoutParams(backButton.getLayoutParams());
            // The label is the option's text for the session language, with the default used when
            // that language is missing.
            shopButton.setText(shop.getStringOrDefault(MilaFen.getInstance().getConsumerSession().getLanguage()));
            shopButton.setOnClickListener( (View view) -> {
                onExternalShopSelected(shop, dialog, view);
            });
            buttons.addView(shopButton, index);
            index++;
        }

        dialog.show();
    }

    /**
     * Returns the shop fragment to its own shop and recolours the toolbar before closing the
     * dialog.
     */
    private void onMainShopSelected(Dialog dialog, View view) {
        WebShopFragment fragment = (WebShopFragment) getShopFragment();
        fragment.clearShopState();
        updateToolbar(fragment);
        dialog.dismiss();
    }

    /**
     * Loads the chosen option in the shop fragment; updateToolbar then shows that option's name
     * and the external shops colour.
     */
    private void onExternalShopSelected(PaymentOption shop, Dialog dialog, View view) {
        WebShopFragment fragment = (WebShopFragment) getShopFragment();
        fragment.loadShopTarget(shop);
        updateToolbar(fragment);
        dialog.dismiss();
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HELP_TOPIC", "perille");
        startActivity(intent);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // The super call is made only from API 26 on, the level this two-argument callback was
        // added in.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = ActivityShoppingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // Keeps the screen on until attachWebShopFragment clears the flag when the shop is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (FeatureFlags.getInstance().isEnabled("ALLOW_DEMO_SCREENSHOTS")) {
            binding.toolbarLogo.setOnClickListener(this::onHiddenTapped);
        }

        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock that ON_AFTER_RELEASE marks for a user-activity poke on release;
            // the timeout passed below works out to 10 × 60 × 100000 = 60,000,000 ms, about 16.7
            // hours, unless released earlier.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ShoppingActivity::MainWLTag");
            if (wakeLock != null) {
                wakeLock.acquire(10 * 60 * 100000L);
            }
            else {
                Log.e("ShoppingActivity", "Acquiring a lock failed");
            }
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Acquiring power manager for a lock failed. " + ex.getMessage());
        }

        MilafenLayer.init(this);

        /*
         * Attach listener for selections of bottom navigation bar item selections.
         */
        binding.bottomNavigation.setOnItemSelectedListener( (MenuItem item) -> {
            return onNavItemSelected(item);
        });

        Intent intent = getIntent();
        boolean languageChangeRestart = false;

        // Intent extras are read once here; the related fields stay as they are for the life of
        // this activity instance.
        if ( intent != null ) {
            fastLogin = intent.getBooleanExtra("FAST_LOGIN", false);
            languageChangeRestart = intent.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
            openWebshop = intent.getBooleanExtra("OPEN_WEBSHOP", false);
            openPurchases = intent.getBooleanExtra("OPEN_PURCHASES", false);
        }

        BrightnessHelper.getInstance().storeOriginalBrightness(this);
        // The window starts protected from capture; the shop tab and the hidden screenshot switch
        // are the ways FLAG_SECURE is cleared.
        if ( !screenshotsEnabled ) {
            enableSecureFlag();
        }

        binding.helpButton.setOnClickListener((View view) -> {
            onHelpClicked(view);
        });

        binding.alertButton.setOnClickListener((View view) -> {
            onRestrictedDataClicked(view);
        });

        binding.externalShopsButton.setOnClickListener((View view) -> {
            onExternalShopsClicked(view);
        });

        registerReceivers();

        // With HIDE_MAIN_TITLE the title layout stays in place but invisible, and toolbarTitle
        // stays null so updateToolbar returns before changing anything.
        if (FeatureFlags.getInstance().isEnabled("HIDE_MAIN_TITLE")) {
            LinearLayout titleLayout = findViewById(R.id.layout_toolbar_title);
            titleLayout.setVisibility(View.INVISIBLE);
            toolbarTitle = null;
        }
        else {
            toolbarTitle = findViewById(R.id.toolbar_title);
        }

        if (intent != null) {
            // The local shadows the field and is copied into it just below.
            boolean reloadTransactions = intent.getBooleanExtra("RELOAD_TRANSACTIONS", false);
            new StringBuilder().append("RELOAD_TRANSACTIONS ").append(reloadTransactions);
            this.reloadTransactions = reloadTransactions;
        }

        // Get FCM registration token
        try {
            // The token arrives asynchronously; onFcmTokenResult passes a successful result to the
            // consumer session and logs a failure.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                onFcmTokenResult(task);
            });
        }
        catch(Exception ex) {
            new StringBuilder().append("Failed to initialize FCM: ").append(ex);
        }

        handler = new Handler(getMainLooper());
        delayedRunnable = createDelayedRunnable();

        // After a language-change restart the PIN lock check is skipped; otherwise a timed-out
        // lock schedules the PIN dialog.
        if (!languageChangeRestart) {
            maybeScheduleCleanup();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run between onStart and onStop only.
        LocationFinder.getInstance().resume();
    }

    private static void onFcmTokenResult(@NonNull Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("ShoppingActivity", "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();
        new StringBuilder().append("Got token: ").append(token);

        MilaFen.getInstance().getConsumerSession().onFcmTokenChanged(token);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before Android Q startApp is scheduled on every resume; from Q on,
        // onTopResumedActivityChanged schedules it instead.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            scheduleStartApp();
        }

        // Only after initialize has set a current fragment: the products tab is chosen when it
        // holds any product, otherwise the shop tab.
        if ( currentFragment != null ) {
            if ( getProductsFragment() != null && ((ProductsListFragment) getProductsFragment()).getProductCount() > 0 ) {
                selectFragment(getProductsFragment());
            }
            else if ( getShopFragment() != null ){
                selectFragment(getShopFragment());
            }
        }
    }

    /**
     * Adds the Perille fragment only when the SHOW_PERILLE flag is on and a non-empty URL is
     * configured.
     */
    public void loadPerille() {
        if (FeatureFlags.getInstance().isEnabled("SHOW_PERILLE")) {
            String perilleUrl = MilaFen.getInstance().getPerilleUrl();
            if ( perilleUrl.isEmpty() == false  ) {
                addPerilleFragment(perilleUrl);
            }
        }
    }

    /**
     * Takes the title from the fragment's bottom bar item; overflow fragments have no item there,
     * so findItem returns null and nothing changes. An external shop in the shop fragment replaces
     * the title and header colour.
     */
    private void updateToolbar(BaseFragment fragment) {
        MenuItem item = binding.bottomNavigation.getMenu().findItem(fragment.getPosition());
        if (toolbarTitle == null || item == null) {
            return;
        }
        int headerColor = ContextCompat.getColor(this, R.color.app_bar_color);
        CharSequence title = item.getTitle();
        if (fragment == getShopFragment()) {
            WebShopFragment fragment1 = (WebShopFragment) getShopFragment();
            PaymentOption externalShop = fragment1.getExternalShop();
            if (externalShop != null) {
                title = externalShop.getStringOrDefault(MilaFen.getInstance().getConsumerSession().getLanguage());
                headerColor = ContextCompat.getColor(this, R.color.external_shops_color);
            }
        }
        if (title != null) {
            toolbarTitle.setText(title);
        }
        binding.appBarLayout.setBackgroundColor(headerColor);
    }

    /**
     * Selects visible fragment to be shown.
     * @param fragment
     */
    private void switchToFragment(BaseFragment fragment, boolean addAnimation) {
        updateToolbar(fragment);
        if (addAnimation) {
            if (overflowIds.contains(fragment.getPosition())) {
                binding.bottomNavigation.setSelectedItemId(42000);
            }
            else {
                binding.bottomNavigation.setSelectedItemId(fragment.getPosition());
            }
        }
    }

    /**
     * Runs on every startApp: points the library at this activity, re-checks login silently, sets
     * the NFC preference after 500 ms, requests fresh tickets, updates the badge and notification
     * and binds the products list, then the email notice and alert button.
     */
    private void scrollToFragment(boolean jumpToProducts) {

        MilaFen.getInstance().setContext(this);

        if ( viewModel != null ) {
            viewModel.requestSilentCheck();
        }

        new Handler(getMainLooper()).postDelayed( () -> {
            setNfcPreferredService();
        }, 500);


        BrightnessHelper.getInstance().storeOriginalBrightness(this);

        try {
            if (getProductsFragment() != null) {
                addProductsFragment();
            }

            // "cache_rules" is mapped to a null policy by refreshTickets and scheduled as a quick
            // request.
            refreshTickets("cache_rules", refreshView);

            ProductCatalog shopDetails = null;

            // Uses the live response when there is one, else the cached one; a missing cache makes
            // getDataAs throw, which is logged and leaves shopDetails null.
            Response2 response = viewModel.getResponseData().getValue();

            try {
                if (response != null) {
                    shopDetails = (ProductCatalog) viewModel.getResponseData().getValue().getDataAs(ProductCatalog.class);
                }
                else {
                    shopDetails = (ProductCatalog) viewModel.loadCachedResponse().getDataAs(ProductCatalog.class);
                }
            } catch (Exception ex) {
                Log.e("ShoppingActivity", " ", ex);
            }

            if ( shopDetails != null ) {
                ArrayList<BoughtProduct> activeProducts = BoughtProduct.findActiveProducts(shopDetails);

                // Show products fragment with successfully bought tickets
                if ( activeProducts.size() > 0) {
                    // Switches to products only when called with true, which startApp passes only
                    // on its first run.
                    if ( jumpToProducts ) {
                        showProductsFragment();
                    }
                }
            }

            // Passed straight through as "cache_rules", unlike the refreshTickets call above.
            viewModel.scheduleQuickRequest("cache_rules");
            updateNotification(shopDetails);
            ((BaseFragment)getProductsFragment()).bindTransaction(shopDetails);

        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Exception when scrolling to view ", ex);
        }

        if ( emailVerifyShown == false ) {
            // Ask the user to verify the email address
            String emailVerifyMsg = MilaFen.getInstance().getConsumerLogin();
            // The login value is checked for the "emailverify" marker; an empty value skips the
            // notice.
            if ( !emailVerifyMsg.isEmpty() && emailVerifyMsg.contains("emailverify")) {
                showSnackbar(getString(R.string.common_emailverify_pending));
                emailVerifyShown = true;
            }
        }

        if ( shouldShowRestrictedDialog() ) {
            binding.alertButton.setVisibility(View.VISIBLE);
        }
        else {
            binding.alertButton.setVisibility(View.GONE);
        }
    }

    public void showShopFragment() {
        if ( getShopFragment() != null ) {
            selectFragment(getShopFragment());
        }
    }

    /**
     * The 100 ms post lets resume finish before startApp, which onResume and
     * onTopResumedActivityChanged both go through.
     */
    public void scheduleStartApp() {
        new Handler(getMainLooper()).postDelayed( () -> {
            startApp();
        }, 100);
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            // Only gaining top-resumed status starts the app flow; losing it does nothing here.
            if ( isTopResumedActivity ) {
                scheduleStartApp();
            }
        }
    }

    private void clearProductsBadge() {
        binding.bottomNavigation.getOrCreateBadge(R.id.menu_products).setVisible(false);
    }

    /**
     * Counts active products for the badge and posts notification id 2 only when some are usable
     * now but not yet active, timed out after the longest wait; for example waits of 120000 and
     * 300000 ms give a 300000 ms timeout. With none waiting, or no active products, the
     * notification and badge are cleared.
     */
    private void updateNotification(ProductCatalog shopDetails) {
        if ( shopDetails == null ) {
            return;
        }
        ArrayList<BoughtProduct> activeProducts = BoughtProduct.findActiveProducts(shopDetails);
        int numActiveTickets = activeProducts.size();

        if ( numActiveTickets > 0 ) {
            setBadgeCount(numActiveTickets);

            Intent intent = new Intent(this, NotificationProcessActivity.class);

            // The PendingIntent to launch our activity if the user selects this notification
            int flags = 0;
            // From Android S a PendingIntent needs an explicit mutability flag, so it is marked
            // immutable there.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, flags);

            ArrayList<BoughtProduct> future = new ArrayList<>();

            for ( BoughtProduct product : activeProducts ) {
                if ( product.isUsableAt( Clock.getInstance().currentTime() ) && product.isActive() == false ) {
                    future.add(product);
                }
            }

            long longestTime = 0;

            for ( BoughtProduct product : future ) {
                long diff = product.timeUntilValidFrom( Clock.getInstance().currentTime() );
                if ( longestTime < diff ) {
                    longestTime = diff;
                }
            }

            new StringBuilder().append("time left :").append(longestTime);

            if ( future.isEmpty() == false ) {

                String contentText = getString(R.string.show_tickets);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, "ProductsChannel")
                                .setSmallIcon(R.drawable.bell)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(contentText)
                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                .setContentIntent(contentIntent)
                                .setTimeoutAfter(longestTime)
                                .setDefaults(0)
                                .setSound(null)
                                .setAutoCancel(false);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                // The notification is posted only while POST_NOTIFICATIONS is granted; without it
                // the badge is still updated.
                if ( ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ) {
                    // notificationId is a unique int for each notification that you must define
                    notificationManager.notify(2, mBuilder.build());
                }
            }
            else {
                // Bought tickets are all active now.
                cancelNotification();
                clearProductsBadge();
            }
        }
        else {
            // clear all notifications
            cancelNotification();
            clearProductsBadge();
        }
    }

    public void showSnackbar(String message) {
        ToastMessage.getInstance().show(this, message, -1, -1);
    }

    /**
     * Id 2 matches the notify call in updateNotification.
     */
    public void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(2);
    }

    /**
     * A count above 1 is drawn as a number; a single ticket shows a plain badge without a number.
     */
    private void setBadgeCount(int numActiveTickets) {
        BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
        badge.setVisible(true);
        if (numActiveTickets > 1) {
            badge.setNumber(numActiveTickets);
        }
        else {
            badge.clearNumber();
        }

        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_bg_color));
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_bg_color));
        badge.setBadgeTextColor(ContextCompat.getColor(this, R.color.badge_text_color));
    }

    /**
     * true when the data notice has not been dismissed and background data is restricted; it decides
     * whether the alert button is shown.
     */
    private boolean shouldShowRestrictedDialog() {
        // Once the user ticked "don't show again" the alert is not offered, whatever the
        // background data setting.
        boolean alreadyAccepted = MilaFen.getInstance().getConsumerSession().isShowDataSavingAlert();
        if ( alreadyAccepted ) {
            return false;
        }

        return MilaFen.getInstance().isBackgroundRestricted(this);
    }

    /**
     * Position of an id in the bottom bar menu, or 0 when absent, which makes an unknown id look
     * like the first item.
     */
    private int indexOfMenuItem(int itemId) {
        Menu menu = binding.bottomNavigation.getMenu();
        for ( int i = 0; i < menu.size(); i++ ) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == itemId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives the NFC card service the ticket to present: the products fragment's item when that
     * fragment exists, else the first active product from the session's shop details, else null;
     * exceptions are logged and give null.
     */
    private class NfcTicketProvider extends TicketNfcCardService.TicketProvider {
        @Override
        public BoughtProduct getTicketData() {
            try {
                ProductCatalog shopDetails = MilaFen.getInstance().getShopDetails();
                ArrayList<BoughtProduct> activeProducts = BoughtProduct.findActiveProducts(shopDetails);
                if ( getProductsFragment() != null ) {
                    return getProductsFragment().createItem();
                }
                if (activeProducts.isEmpty()) {
                    return null;
                }
                return activeProducts.get(0);
            }
            catch ( Exception ex) {
                Log.e("ShoppingActivity", "Exception in NFCProvider!", ex);
            }
            return null;
        }
    }

    /**
     * Puts every fragment except shop and products into the bar; above three of them, the
     * highest-limit ones move to overflow until two remain and a "more" entry is added. For limits
     * A=2, B=5, C=3, D=4, B and then D move out, giving overflowIds [D, B] and bar entries A and
     * C.
     */
    private void buildMenu() {
        ArrayList<Integer> fragmentsToAdd = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            int index = fragments.keyAt(i);
            if (index != R.id.menu_shop && index != R.id.menu_products) {
                fragmentsToAdd.add(index);
            }
        }

        int DESIRED_MENU_ITEMS = 3;
        final int MAX_MENU_ITEMS = 4;
        if (fragmentsToAdd.size() > MAX_MENU_ITEMS - 1) {
            overflowIds.clear();
            int removableMenuItems = DESIRED_MENU_ITEMS - 1;
            // Move the entries with the highest order into the overflow menu
            while (fragmentsToAdd.size() > removableMenuItems) {
                BaseFragment firstFragment = (BaseFragment) fragments.get(fragmentsToAdd.get(0));
                int highestLimit = firstFragment.getLimit();
                int indexToRemove = 0;
                for (int i = 1; i < fragmentsToAdd.size(); i++) {
                    BaseFragment fragment = (BaseFragment) fragments.get(fragmentsToAdd.get(i));
                    // Strictly greater, so among equal limits the earliest in the list is moved
                    // out.
                    if (fragment.getLimit() > highestLimit) {
                        highestLimit = fragment.getLimit();
                        indexToRemove = i;
                    }
                }
                // Inserting at the front orders the overflow list by ascending limit, since higher
                // limits are removed first.
                overflowIds.add(0, fragmentsToAdd.get(indexToRemove));
                fragmentsToAdd.remove(indexToRemove);
            }
            // Order 9 places the "more" entry after items whose order is lower.
            addMenuEntry(binding.bottomNavigation.getMenu(), 42000, 9, getString(R.string.btn_more), R.drawable.more_vert);
        }
        for (int dst: fragmentsToAdd) {
            addMenuItem(binding.bottomNavigation.getMenu(), dst);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The PIN lock timer is touched on pause except when a virtual consumer is in use.
        if ( VirtualConsumerManager.getInstance().isVirtualConsumerInUse() == false ) {
            PinLockManager.getInstance().touch();
        }

        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if ( adapter != null ) {
                CardEmulation emulation = CardEmulation.getInstance(adapter);
                // Removes the preference set by setNfcPreferredService, since it may only be held
                // while in the foreground.
                emulation.unsetPreferredService(this);
            }
        }
        catch ( Exception ex ) {
            Log.e("ShoppingActivity", "Error setting NFC default", ex);
        }
    }

    /**
     * Receivers go first so no broadcast reaches a stopped view model or a cleared fragment map.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        if (viewModel != null) {
            viewModel.stop();
        }
        clearFragments();
        currentFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationFinder.getInstance().stop();
    }

    private void disableSecureFlag() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Could not set window flags", ex);
        }
    }

    private void enableSecureFlag() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        catch (Exception ex) {
            Log.e("ShoppingActivity", "Could not set window flags", ex);
        }
    }

    /**
     * The fragment's limit becomes the menu order and its stored total is used as the icon
     * resource.
     */
    private void addMenuItem(Menu menu, int index) {
        BaseFragment fragment = (BaseFragment) fragments.get(index);
        addMenuEntry(menu, index, fragment.getLimit(), fragment.getTitle(), fragment.getTotal());
    }

    /**
     * Adds the item in group 0 and makes it visible with its icon.
     */
    private void addMenuEntry(Menu menu, int itemId, int order, String title, int iconRes) {
        menu.add(0, itemId, order, title);
        menu.findItem(itemId).setIcon(iconRes);
        menu.findItem(itemId).setVisible(true);
    }

    /**
     * Offers closing, opening the phone's data settings, or a checkbox that stores whether the
     * alert should stay hidden; the checkbox starts from the stored flag.
     */
    private void showRestrictedDataDialog() {
        Dialog dialog = new Dialog( this, R.style.AppCompatDialogStyle);

        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        catch (Exception ex) {
        }

        dialog.setContentView(R.layout.dialog_restricted_background_data);

        Button okButton = dialog.findViewById(R.id.buttonClose);
        okButton.setOnClickListener( (View view) -> {
            dismissDialog(dialog, view);
        });

        Button settingsButton = dialog.findViewById(R.id.buttonPhoneSettings);
        settingsButton.setOnClickListener( (View view) -> {
            openDataSettings(dialog, view);
        });

        CheckBox checkboxGoAway = dialog.findViewById(R.id.checkboxGoAway);
        checkboxGoAway.setChecked( MilaFen.getInstance().getConsumerSession().isShowDataSavingAlert() );
        checkboxGoAway.setOnClickListener( (View view) -> {
            onGoAwayChecked(checkboxGoAway, view);
        });

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void openDataSettings(Dialog dialog, View view) {
        dialog.dismiss();
        openNetworkSettings();
    }

    private void openNetworkSettings() {
        String action = null;

        // Data usage settings are used from Android P on; earlier versions open wireless settings.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            action = Settings.ACTION_DATA_USAGE_SETTINGS;
        }
        else {
            action = Settings.ACTION_WIRELESS_SETTINGS;
        }
        startActivity(new Intent(action));
    }

    /**
     * A non-null policy only schedules a request ("cache_rules" as null, anything else as given);
     * a null policy rebinds the current response, asking fragments to retry or refresh when there
     * is none.
     */
    private void refreshTickets(String cachePolicy, boolean forceSelectFragment) {

        if ( viewModel == null ) {
            return; // before initialize(); startApp refreshes the tickets itself
        }

        if ( cachePolicy != null) {

            if ( cachePolicy.equals("cache_rules") ) {
                cachePolicy = null;
            }
            viewModel.scheduleQuickRequest(cachePolicy);
            return;
        }

        Response2 response = viewModel.getResponseData().getValue();
        if ( response == null ) {
            if (getProductsFragment() != null) {
                getProductsFragment().onRetry();
            }
            if (getShopFragment() != null) {
                getShopFragment().onRefresh();
            }
            return;
        }

        ProductCatalog shopDetails = null;

        try {
            // The live response's catalog is preferred; when it gives null the cached response
            // fills in, and any failure leaves shopDetails null, which updateNotification ignores.
            shopDetails = (ProductCatalog) Objects.requireNonNull((Response2) viewModel.getResponseData().getValue()).getDataAs(ProductCatalog.class);
            if ( shopDetails == null ) {
                Response2 cachedResponse = viewModel.loadCachedResponse();
                if (cachedResponse != null) {
                    shopDetails = (ProductCatalog)cachedResponse.getData();
                }
            }
        } catch ( Exception ex) {
            Log.e("ShoppingActivity", " " + ex);
        }

        updateNotification(shopDetails);

        // Only an accepted response is bound; otherwise only the notification and badge are
        // updated.
        if ( response.isAccepted() ) {
            if (getProductsFragment() != null) {
                getProductsFragment().bindTransaction(shopDetails);
                // Selecting the page uses onPageSelected(true, 3) and clears refreshView so the
                // request is honoured once.
                if (forceSelectFragment) {
                    getProductsFragment().onPageSelected(true, 3);
                    refreshView = false;
                }
            }
            if ( getShopFragment() != null ) {
                getShopFragment().onRefresh();
            }
        }
    }

    private void onGoAwayChecked(CheckBox checkboxGoAway, View view) {
        setBannerVisible(checkboxGoAway.isChecked());
    }

    /**
     * Called through fragmentCallback when the products fragment reports ready, which brings the
     * shop tab forward.
     */
    private void onFragmentReady() {
        showShopFragment();
    }

    private void onHiddenTapped(View v) {
        screenshotTapCount += 1;
        // From the tenth tap on, each tap shows the toast again and clears FLAG_SECURE; the switch
        // holds only for this activity instance.
        if ( screenshotTapCount >= 10 ) {
            Toast.makeText(this, "Screenshots are now enabled!", Toast.LENGTH_LONG).show();
            screenshotsEnabled = true;
            disableSecureFlag();
        }
    }

    /**
     * Selects the products tab, or, when it is already current, signals the page selection with
     * onPageSelected(true, 2).
     */
    private void showProductsFragment() {

        if ( getProductsFragment() != null ) {
            if ( getProductsFragment() != getCurrentFragment() ) {
                selectFragment(getProductsFragment());
            }
            else if ( getProductsFragment() != null ){
                getProductsFragment().onPageSelected(true, 2);
            }
        }
    }

    /**
     * Removes every dialog fragment tagged "AppPinDialog" right away, so a new PIN dialog does not
     * stack on an old one.
     */
    public synchronized void dismissAppPinDialogs() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> currentFragments = fragmentManager.getFragments();

        for ( Fragment fragment : currentFragments ) {
            if ( fragment instanceof androidx.fragment.app.DialogFragment ) {
                String tag = fragment.getTag();

                if ( tag != null && tag.equals("AppPinDialog") ) {
                    fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Shows the PIN dialog only when no virtual consumer is in use and the PIN lock reports a
     * timeout.
     */
    public void maybeScheduleCleanup() {
        if ( VirtualConsumerManager.getInstance().isVirtualConsumerInUse() == false ) {
            if ((PinLockManager.getInstance().isTimedOut())) {
                scheduleDialogCleanup();
            }
        }
    }

    private void scheduleDialogCleanup() {

        // Old PIN dialogs are removed before the new one is scheduled, leaving at most one after
        // the post runs.
        dismissAppPinDialogs();

        // Prevent the Runnable from being added multiple times.
        handler.removeCallbacksAndMessages(null);
        // The 500 ms delay posts the PIN dialog after onCreate has finished; the runnable builds
        // it with the fragment manager captured in onCreate.
        handler.postDelayed(delayedRunnable, 500);
    }
}
