/*
 * Hosts the app's tabbed main screen: a bottom navigation bar whose entries each switch between
 * fragments kept in a SparseArray keyed by menu item id. onCreate wires views, broadcast
 * receivers, a wake lock, the FCM token, the update check and the PIN check, while heavier set-up
 * is deferred to runInit, which onResume or onTopResumedActivityChanged posts after a short delay.
 * On its first run runInit builds the fragments and observers through initFragments, and every run
 * goes on to initMainScreen. Transaction data from MainViewModel flows through refreshProducts
 * into the products fragment, the products badge and a low-priority notification. Local broadcasts
 * from fragments trigger reloads, and NFC card emulation prefers TicketNfcCardService only while
 * this activity has focus.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.NetworkPolicy;

import changers.ChangersFragment;
import app.MilaFen;
import app.databinding.MainActivityBinding;
import app.dialog.PinDialog;
import config.FeatureFlags;
import app.init.AppInitializer;
import alerts.RefreshCallback;
import app.model.BoughtProduct;
import app.model.Checkout;
import app.model.PaymentOption;
import app.model.PaymentSettings;
import app.model.ProductCatalog;
import app.model.Response2;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoFragment2;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.milafen.paikkuri.R;
import app.http4.HttpApiTask;
import app.http4.ResponseCache;
import perille.PerilleFragment;
import app.prefs.VirtualConsumerManager;
import milafen.MilafenLayer;
import app.status.ResponseStatusParser;
import app.crypto.Clock;
import app.crypto.LocationFinder;
import timetables.TimetablesFragment;
import app.barcode3.BrightnessHelper;
import app.barcode3.ErrorHandler;
import app.barcode3.ImageLoader;
import app.barcode3.LanguageUpdater;
import app.barcode3.PinLockManager;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;
import app.webshop.MapWebFragment;
import app.webshop.NativeSettingsFragment;
import app.webshop.SettingsFragment;
import app.webshop.WebPageFragment;
import app.webshop.WebShopFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity owns every tab fragment and decides which one is resumed and visible.
 * currentFragment always names the single fragment allowed to reach RESUMED; all other tabs stay
 * hidden with their lifecycle capped at STARTED.
 */
public class MainActivity extends AppCompatActivity {
   /**
    * Created in onCreate. Update checks run in onCreate and onResume, and installListener is
    * registered in onStart and unregistered in onStop.
    */
   AppUpdateManager appUpdateManager;
   /**
    * Held in a field so that the very same listener instance can be passed to both
    * registerListener and unregisterListener.
    */
   InstallStateUpdatedListener installListener = state -> this.onInstallStateChanged(state);
   /**
    * Static, so the list is shared by all instances of this activity; unregisterReceivers only
    * unregisters a receiver that is still listed here, which keeps a second call from
    * unregistering it twice.
    */
   private static final List registeredReceivers = new ArrayList();
   private MainActivityBinding binding;
   private Dialog exitDialog;
   /**
    * Either 0 or 1; toggleMapLayer flips it and updateMapButtonIcon picks the icon from it.
    */
   private int mapMode;
   private MainViewModel viewModel;
   /**
    * Read from the FAST_LOGIN intent extra in onCreate and passed to the view model in
    * initFragments.
    */
   private boolean fastLoginRequested;
   /**
    * The fragment currently shown and resumed; switchTab, attachWebShopFragment and
    * attachProductsFragment replace it, and onDestroy clears it.
    */
   private BaseFragment currentFragment;
   /**
    * Built in onCreate; scheduleInitialCheck posts it on handler after 500 ms to show the PIN
    * dialog.
    */
   private Runnable initRunnable;
   private Handler handler;
   /**
    * Static and acquired in onCreate; attachWebShopFragment releases it once the web shop is
    * attached.
    */
   private static PowerManager.WakeLock wakeLock = null;
   /**
    * Set by runInit after the first initFragments, so the fragments are built only once for each
    * activity instance.
    */
   private boolean initialized;
   /**
    * From the RELOAD_TRANSACTIONS intent extra; while true, every runInit schedules an extra
    * transaction retry.
    */
   private boolean reloadTransactions;
   /**
    * Becomes true after ten taps on the toolbar logo; from then on updateWindowFlags no longer
    * reapplies the screenshot block.
    */
   private boolean screenshotsAllowed;
   private int screenshotTaps;
   private TextView toolbarTitle;
   /**
    * Set when a reload broadcast finds no target fragment, or after an error dialog; initFragments
    * resets the web shop and Perille fragments and clears it.
    */
   private boolean pendingReload;
   private boolean emailVerifyShown;
   /**
    * Set by the refresh-ticket broadcast; refreshProducts clears it once it has re-selected the
    * products page.
    */
   private boolean refreshView;
   /**
    * Tab ids moved into the popup behind the "more" entry, kept in ascending menu order by
    * buildOverflowMenu.
    */
   ArrayList overflowIds = new ArrayList<>();
   /**
    * Keyed by menu item id (the fragment's position), including the web shop and products
    * fragments, which are not built through addFragment.
    */
   private final SparseArray fragments;

   /**
    * Given to the service info fragment so that it can hide the service info badge.
    */
   final RefreshCallback serviceInfoCallback;
   /**
    * Attached to the products fragment; when invoked it switches to the web shop tab through
    * onFragmentComplete.
    */
   final BaseFragment.Listener fragmentListener;

   private final BroadcastReceiver userReloadReceiver;
   private final BroadcastReceiver webShopReloadReceiver;
   private final BroadcastReceiver perilleReloadReceiver;


   private BroadcastReceiver purchaseReceiver;


   private BroadcastReceiver refreshTicketReceiver;


   /**
    * Puts every tab except the web shop and products into the bottom bar. With more than three
    * such tabs, all but the two with the lowest order go behind a "more" entry. Example with
    * orders 2, 3, 4, 5, 6 and 8: the loop moves 8, then 6, 5 and 4 to the overflow, leaving the
    * tabs with order 2 and 3 in the bar. With exactly three tabs nothing overflows.
    */
   private void buildOverflowMenu() {
      ArrayList<Integer> ids = new ArrayList<>();
      for (int i = 0; i < this.fragments.size(); i++) {
         int key = this.fragments.keyAt(i);
         if (key != R.id.menu_shop && key != R.id.menu_products) {
            ids.add(Integer.valueOf(key));
         }
      }

      if (ids.size() > 3) {
         this.overflowIds.clear();

         // Moves the entries with the highest order into the overflow menu until two remain
         while (ids.size() > 2) {
            // Starts from the first remaining id; because the comparison below is strict, among
            // equal orders the earliest id is the one moved.
            int highestOrder = ((BaseFragment)this.fragments.get(ids.get(0).intValue())).getLimit();
            int highestIndex = 0;

            for (int i = 1; i < ids.size(); i++) {
               BaseFragment fragment = (BaseFragment)this.fragments.get(ids.get(i).intValue());
               if (fragment.getLimit() > highestOrder) {
                  highestOrder = fragment.getLimit();
                  highestIndex = i;
               }
            }

            // Each removed id has a higher order than any id moved after it, so inserting at the
            // front keeps overflowIds ascending, for example [4, 5, 6, 8].
            this.overflowIds.add(0, ids.get(highestIndex));
            ids.remove(highestIndex);
         }

         // 42000 is the pseudo-id that switchTab intercepts to open the popup; order 9 is above
         // every tab order (2 to 8), so the menu places it last.
         this.addMenuEntry(this.binding.bottomNavigation.getMenu(), 42000, 9, this.getString(R.string.btn_more), R.drawable.more_vert);
      }

      // The remaining tabs keep the order stored by addFragment, which decides where the menu
      // places them.
      for (Integer id : ids) {
         int itemId = id;
         this.addMenuItem(this.binding.bottomNavigation.getMenu(), itemId);
      }

   }

   /**
    * Returning true lets the navigation view mark the item as selected.
    */
   private boolean onNavItemSelected(MenuItem item) {
      this.switchTab(item);
      return true;
   }

   /**
    * Either opens the overflow popup or switches the visible fragment, after first adjusting the
    * toolbar buttons and the screenshot flag for the target tab.
    */
   private void switchTab(MenuItem item) {
      int itemId = item.getItemId();
      // The "more" entry never changes the fragment itself; choosing an item in the popup calls
      // back into this method with that item's real id.
      if (itemId == 42000) {
         ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MaterialDesignPopupStyle);
         PopupMenu popupMenu = new PopupMenu(wrapper, this.binding.bottomNavigation, 8388613);
         if (Build.VERSION.SDK_INT >= 29) {
            popupMenu.setForceShowIcon(true);
         }

         // The popup is rebuilt from overflowIds on every open, so it always matches the latest
         // buildOverflowMenu.
         for (Integer id : (ArrayList<Integer>)this.overflowIds) {
            int overflowId = id;
            this.addMenuItem(popupMenu.getMenu(), overflowId);
         }

         popupMenu.setOnMenuItemClickListener(popupItem -> this.onOverflowItemSelected(popupItem));
         Menu menu = popupMenu.getMenu();

         // Popup icons are tinted with the normal bottom bar colour so that they match the
         // navigation entries.
         for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
               icon.setTint(ContextCompat.getColor(wrapper, R.color.bottom_navbar_normal_color));
               menuItem.setIcon(icon);
            }
         }

         popupMenu.show();
         return;
      }

      // Read before any change so that the old fragment can be hidden and capped below.
      BaseFragment current = this.getCurrentFragment();
      boolean hasMapUrl = MilaFen.getInstance().hasMapUrl();
      // On the map tab, the layer toggle button is shown when a map URL exists; otherwise the
      // reload button is shown. The map and changers tabs pass true, which lifts the screenshot
      // block. Every other tab reapplies the block unless demo screenshots were enabled.
      if (itemId == 42004) {
         if (!hasMapUrl) {
            this.setReloadButtonVisible(true);
         } else {
            this.setLocationButtonVisible(true);
         }

         this.setHelpButtonVisible(false);
         this.updateWindowFlags(true);
         this.updateExternalShopsButton(false);
      } else if (itemId == 42005) {
         this.setHelpButtonVisible(true);
         this.setReloadButtonVisible(false);
         this.updateWindowFlags(false);
         this.updateExternalShopsButton(false);
         this.setLocationButtonVisible(false);
      } else if (itemId == 42006) {
         this.setHelpButtonVisible(true);
         this.setReloadButtonVisible(false);
         this.updateWindowFlags(true);
         this.updateExternalShopsButton(false);
         this.setLocationButtonVisible(false);
      } else if (itemId == R.id.menu_shop) {
         this.setHelpButtonVisible(false);
         this.setReloadButtonVisible(false);
         this.updateWindowFlags(false);
         this.updateExternalShopsButton(true);
         this.setLocationButtonVisible(false);
      } else {
         this.setHelpButtonVisible(false);
         this.setReloadButtonVisible(false);
         this.updateWindowFlags(false);
         this.updateExternalShopsButton(false);
         this.setLocationButtonVisible(false);
      }

      // Nothing is switched while no fragment is current or when the target tab is already shown;
      // only the button and flag changes above take effect then.
      if (current != null && current.getPosition() != itemId) {
         if (item.getTitle() != null) {
            String title = item.getTitle().toString();
            new StringBuilder().append("activateFragment ").append(itemId).append(": ").append(title);
         }

         try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            BaseFragment next = (BaseFragment)this.fragments.get(itemId);
            current.onVisibilityChanged(false);
            // The outgoing tab is held at STARTED while the incoming one may resume, so only the
            // visible tab is ever resumed.
            transaction.setMaxLifecycle(current, Lifecycle.State.STARTED);
            transaction.setMaxLifecycle(next, Lifecycle.State.RESUMED);
            this.setTransitionAnimation(next, transaction);
            transaction.hide(current);
            transaction.show(next);
            // A synchronous commit ensures the new fragment is shown and resumed before the
            // selection callbacks below reach it.
            transaction.commitNowAllowingStateLoss();
            // The products list gets onPageSelected with the same arguments showProductsFragment
            // uses; every other tab gets onVisibilityChanged.
            if (next instanceof ProductsListFragment) {
               next.onPageSelected(true, 2);
            } else {
               next.onVisibilityChanged(true);
            }

            this.currentFragment = next;
            // false skips re-selecting the navigation item, which is already being selected by the
            // call that led here; only the title is updated.
            this.showFragment(next, false);
         } catch (Exception e) {
            Log.e("MainActivity", "Exception when switching fragments", e);
         }

      }
   }

   private boolean onOverflowItemSelected(MenuItem item) {
      this.switchTab(item);
      return true;
   }

   /**
    * Slides right when the target sits further right in the bottom bar than the current tab,
    * otherwise left. Overflow tabs are not in the bottom menu, so findMenuIndex returns 0 for
    * them; moving from index 2 to an overflow tab therefore slides left.
    */
   private void setTransitionAnimation(BaseFragment fragment, FragmentTransaction transaction) {
      int currentPosition = this.getCurrentFragment().getPosition();
      int targetIndex = this.findMenuIndex(fragment.getPosition());
      if (this.findMenuIndex(currentPosition) < targetIndex) {
         transaction.setCustomAnimations(R.anim.switch_right_in, R.anim.switch_right_out);
      } else {
         transaction.setCustomAnimations(R.anim.switch_left_in, R.anim.switch_left_out);
      }

   }

   /**
    * The help page opens only if the Perille tab exists, since it is the only tab that shows this
    * button.
    */
   private void onPerilleHelpClicked(View view) {
      if (this.getPerilleFragment() != null) {
         this.openHelpActivity();
      }
   }

   /**
    * SINGLE_TOP prevents a second help activity from stacking on top of an existing one; the topic
    * extra selects the Perille help.
    */
   private void openHelpActivity() {
      Intent intent = new Intent(this, HelpActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("HELP_TOPIC", "perille");
      this.startActivity(intent);
   }

   /**
    * Ignored while no web shop fragment exists.
    */
   private void onExternalShopsClicked(View view) {
      if (this.getWebShopFragment() != null) {
         this.showExternalShopsDialog();
      }
   }

   /**
    * Lists each cached payment option as a button that opens that shop, plus a button back to the
    * main shop. The {merchantName} placeholder takes the settings' getCurrency value and
    * {shopName} the provider name, each falling back to "This app". Without cached options the
    * dialog is not shown at all.
    */
   private void showExternalShopsDialog() {
      Checkout checkout = ResponseCache.getCachedShopInfo();
      if (checkout == null || checkout.getOptions().isEmpty()) {
         Log.w("MainActivity", "no ShopInfo available");
         return;
      }

      Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

      // A failure while styling the window is ignored, and the dialog is still shown with its
      // default window.
      try {
         Window window = dialog.getWindow();
         Objects.requireNonNull(window);
         window.setBackgroundDrawableResource(android.R.color.transparent);
         dialog.getWindow().requestFeature(1);
      } catch (Exception e) {
      }

      dialog.setContentView(R.layout.dialog_external_shops);
      TextView header = (TextView)dialog.findViewById(R.id.exit_header);
      header.setText(R.string.dlg_external_shops);
      String disclaimer = this.getResources().getString(R.string.dlg_external_shops_disclaimer);
      PaymentSettings settings = checkout.getSettings();
      String shopName = "This app";
      String merchantName;
      if (settings != null && checkout.getSettings().getCurrency() != null) {
         merchantName = checkout.getSettings().getCurrency();
      } else {
         merchantName = "This app";
      }

      // An empty provider keeps the fallback name.
      if (checkout.getDetails() != null && !checkout.getDetails().getProvider().isEmpty()) {
         shopName = checkout.getDetails().getProvider();
      }

      String message = disclaimer.replace("{merchantName}", merchantName).replace("{shopName}", shopName);
      TextView messageView = (TextView)dialog.findViewById(R.id.exit_message);
      messageView.setText(message);
      Button backButton = (Button)dialog.findViewById(R.id.buttonBackMainShop);
      String backText = this.getResources().getString(R.string.dlg_back_to_main_shop);
      backButton.setText(backText.replace("{shopName}", shopName));
      backButton.setOnClickListener(view -> this.onBackToMainShopClicked(dialog, view));
      LinearLayout buttonLayout = (LinearLayout)dialog.findViewById(R.id.dialogExternalShopButtons);
      int index = 0;

      // index starts at 0 and grows, so option buttons are inserted in list order ahead of the
      // views already in the layout: the first option goes to slot 0, the second to slot 1, and so
      // on.
      for (PaymentOption option : (ArrayList<PaymentOption>)checkout.getOptions()) {
         Button shopButton = new Button(this, null, R.attr.buttonBarButtonStyle);
         // Sharing the back button's layout params gives every shop button the same size.
         shopButton.setLayoutParams(backButton.getLayoutParams());
         shopButton.setText(option.getStringOrDefault(MilaFen.getInstance().getConsumerSession().getLanguage()));
         shopButton.setOnClickListener(view -> this.onExternalShopClicked(option, dialog, view));
         buttonLayout.addView(shopButton, index++);
      }

      dialog.show();
   }

   /**
    * Clears the external shop in the web shop fragment and restores the toolbar title from the
    * shop tab's menu entry.
    */
   private void onBackToMainShopClicked(Dialog dialog, View view) {
      WebShopFragment webShop = (WebShopFragment)this.getWebShopFragment();
      webShop.clearShopState();
      this.updateTitle(webShop);
      dialog.dismiss();
   }

   /**
    * Loads the chosen option into the web shop, then shows that option's localized name in the
    * toolbar.
    */
   private void onExternalShopClicked(PaymentOption option, Dialog dialog, View view) {
      WebShopFragment webShop = (WebShopFragment)this.getWebShopFragment();
      webShop.loadShopTarget(option);
      this.updateExternalShopName(webShop);
      dialog.dismiss();
   }

   private static void dismissOnClick(Dialog dialog, View view) {
      dialog.dismiss();
   }

   /**
    * Runs on every onResume, so an update that finished downloading while the app was away still
    * shows its snackbar.
    */
   private void checkForUpdate() {
      this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> this.showUpdateSnackbarIfReady(info));
   }

   /**
    * Runs once from onCreate; the flow starts only under the conditions checked in
    * startUpdateIfAvailable.
    */
   private void checkForUpdateFlexible() {
      this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> this.startUpdateIfAvailable(info));
   }

   /**
    * Static, so it can run without an activity reference; on failure the session keeps its
    * previous token.
    */
   private static void onFcmToken(Task task) {
      if (!task.isSuccessful()) {
         Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
         return;
      }

      String token = (String)task.getResult();
      new StringBuilder().append("Got token: ").append(token);
      MilaFen.getInstance().getConsumerSession().onFcmTokenChanged(token);
   }

   /**
    * Only shows the badge; hiding it is left to serviceInfoCallback, so a later false value keeps
    * an existing badge.
    */
   private void onAlertsChanged(Boolean hasAlerts) {
      if (hasAlerts) {
         this.showServiceInfoBadge();
      }

   }

   /**
    * Explains restricted background data, and offers the phone settings and a "don't show again"
    * checkbox.
    */
   private void showRestrictedBackgroundDialog() {
      Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

      try {
         if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(1);
         }
      } catch (Exception e) {
      }

      dialog.setContentView(R.layout.dialog_restricted_background_data);
      Button closeButton = (Button)dialog.findViewById(R.id.buttonClose);
      closeButton.setOnClickListener(view -> dismissOnClickView(dialog, view));
      Button settingsButton = (Button)dialog.findViewById(R.id.buttonPhoneSettings);
      settingsButton.setOnClickListener(view -> this.onPhoneSettingsClicked(dialog, view));
      CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkboxGoAway);
      // The stored flag means "do not show"; shouldShowRestrictedDialog returns false while it is
      // set.
      checkBox.setChecked(MilaFen.getInstance().getConsumerSession().isShowDataSavingAlert());
      checkBox.setOnClickListener(view -> this.onDoNotShowChecked(checkBox, view));
      dialog.show();
   }

   private static void dismissOnClickView(Dialog dialog, View view) {
      dialog.dismiss();
   }

   private void onPhoneSettingsClicked(Dialog dialog, View view) {
      dialog.dismiss();
      this.openDataUsageSettings();
   }

   private void onDoNotShowChecked(CheckBox checkBox, View view) {
      this.applyDoNotShow(checkBox.isChecked());
   }

   /**
    * Applies the checkbox immediately: checked hides the toolbar alert button and stores the
    * opt-out, unchecked shows it again.
    */
   private void applyDoNotShow(boolean doNotShow) {
      if (doNotShow) {
         this.binding.alertButton.setVisibility(View.GONE);
      } else {
         this.binding.alertButton.setVisibility(View.VISIBLE);
      }

      MilaFen.getInstance().getConsumerSession().setShowDataSavingAlert(doNotShow);
   }

   /**
    * API 28 and later open the data usage settings; older versions open the wireless settings.
    */
   private void openDataUsageSettings() {
      if (Build.VERSION.SDK_INT >= 28) {
         this.startActivity(new Intent("android.settings.DATA_USAGE_SETTINGS"));
      } else {
         this.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
      }

   }

   /**
    * Calling super.onBackPressed goes straight to the default back handling and skips this class's
    * override, which would only reopen this dialog; HTTP tasks are shut down afterwards.
    */
   private void exitApp(Dialog dialog, View view) {
      dialog.dismiss();
      super.onBackPressed();
      HttpApiTask.shutdownAll(null);
   }

   /**
    * Built once in initFragments and reused by onBackPressed. Until then exitDialog is null, and
    * the exception that follows is caught and logged in onBackPressed, so back does nothing before
    * the fragments are built.
    */
   private Dialog createExitDialog() {
      Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);

      try {
         Window window = dialog.getWindow();
         Objects.requireNonNull(window);
         window.setBackgroundDrawableResource(android.R.color.transparent);
         dialog.getWindow().requestFeature(1);
      } catch (Exception e) {
      }

      dialog.setContentView(R.layout.message_dialog);
      ((TextView)dialog.findViewById(R.id.text_title)).setText(R.string.close_application);
      ((TextView)dialog.findViewById(R.id.text_message)).setText(R.string.dlg_exit_message);
      ((Button)dialog.findViewById(R.id.buttonCancel)).setOnClickListener(view -> dismissOnClick(dialog, view));
      Button okButton = (Button)dialog.findViewById(R.id.buttonOk);
      okButton.setText(this.getResources().getString(R.string.dlg_exit_title));
      okButton.setOnClickListener(view -> this.exitApp(dialog, view));
      return dialog;
   }

   /**
    * mapMode 0 switches to the language-specific layer from getDigitransitUrl; mode 1 switches back to
    * the translated map URL. The mode flips only when the target URL is non-empty, so an empty
    * URL leaves both the map and the mode unchanged.
    */
   private void toggleMapLayer(View view) {
      if (this.getMapFragment() != null) {
         String language = MilaFen.getInstance().getConsumerSession().getLanguage();
         if (this.mapMode == 0) {
            String layerUrl = MilaFen.getInstance().getDigitransitUrl();
            if (!layerUrl.isEmpty()) {
               String url = layerUrl.replace("{language}", language);
               this.getMapFragment().onQueryChanged(url);
               this.mapMode = 1;
            }
         } else {
            String mapUrl = MilaFen.getInstance().getMapUrl();
            if (!mapUrl.isEmpty()) {
               String url = MilaFen.getInstance().applyTranslation(mapUrl);
               this.getMapFragment().onQueryChanged(url);
               this.mapMode = 0;
            }
         }

         this.updateMapButtonIcon();
      }
   }

   /**
    * Picks the icon from mapMode alone; setLocationButtonVisible calls this too, so the icon
    * matches the mode whenever the button is shown.
    */
   private void updateMapButtonIcon() {
      Drawable icon;
      if (this.mapMode == 0) {
         icon = ContextCompat.getDrawable(this, R.drawable.ic_route_light);
      } else {
         icon = ContextCompat.getDrawable(this, R.drawable.ic_location_dot);
      }

      this.binding.actionLocation.setImageDrawable(icon);
   }

   /**
    * A null localized name leaves the current toolbar title in place.
    */
   private void updateExternalShopName(WebShopFragment webShop) {
      if (webShop.getExternalShop() != null) {
         String language = MilaFen.getInstance().getConsumerSession().getLanguage();
         String name = webShop.getExternalShop().getStringOrDefault(language);
         if (name != null && this.toolbarTitle != null) {
            this.toolbarTitle.setText(name);
         }
      }

   }

   /**
    * Only acts while SHOW_EXTERNAL_SHOPS is enabled. A request to show the button with no cached
    * shop options returns early, leaving the button as it was.
    */
   private void updateExternalShopsButton(boolean visible) {
      if (FeatureFlags.getInstance().isEnabled("SHOW_EXTERNAL_SHOPS")) {
         if (visible) {
            Checkout checkout = ResponseCache.getCachedShopInfo();
            if (checkout == null || checkout.getOptions().isEmpty()) {
               return;
            }
         }

         this.binding.externalShopsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

   }

   /**
    * Resets the map fragment; the button is shown only on the map tab when no map URL exists.
    */
   private void onMapReloadClicked(View view) {
      if (this.getMapFragment() != null) {
         this.getMapFragment().onReset();
      }

   }

   /**
    * Also refreshes the icon so that it matches mapMode whenever the button appears.
    */
   private void setLocationButtonVisible(boolean visible) {
      this.binding.locationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      this.updateMapButtonIcon();
   }

   private void setReloadButtonVisible(boolean visible) {
      this.binding.reloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   private void setHelpButtonVisible(boolean visible) {
      this.binding.helpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * The badge sits on the service info tab (42003); the navigation view creates it on first use.
    */
   private void showServiceInfoBadge() {
      BadgeDrawable badge = this.binding.bottomNavigation.getOrCreateBadge(42003);
      badge.setVisible(true);
      badge.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_bg_color));
   }

   private void hideServiceInfoBadge() {
      this.binding.bottomNavigation.getOrCreateBadge(42003).setVisible(false);
   }

   /**
    * A single product shows a plain dot and a larger count shows the number, for example 3 shows
    * "3".
    */
   private void setProductsBadge(int count) {
      BadgeDrawable badge = this.binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
      badge.setVisible(true);
      if (count > 1) {
         badge.setNumber(count);
      } else {
         badge.clearNumber();
      }

      badge.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_bg_color));
      badge.setBackgroundColor(ContextCompat.getColor(this, R.color.badge_bg_color));
      badge.setBadgeTextColor(ContextCompat.getColor(this, R.color.badge_text_color));
   }

   private void hideProductsBadge() {
      this.binding.bottomNavigation.getOrCreateBadge(R.id.menu_products).setVisible(false);
   }

   /**
    * Marks a pending reload and passes the current transaction value, which may be null, to the
    * shared error handler.
    */
   private void showOtpErrorDialog() {
      this.pendingReload = true;
      Response2 value = (Response2)this.viewModel.getTransactionLiveData().getValue();
      ErrorHandler.handleError(this.getSupportFragmentManager(), this, value);
   }

   /**
    * The fragment manager is captured when the runnable is created, which happens in onCreate.
    */
   private Runnable createInitRunnable() {
      FragmentManager manager = this.getSupportFragmentManager();
      return () -> showStartDialog(this, manager);
   }

   /**
    * Static so that the runnable holds only the references it was given; a failure to show the PIN
    * dialog is logged and otherwise ignored.
    */
   private static void showStartDialog(FragmentActivity activity, FragmentManager manager) {
      try {
         PinDialog pinDialog = new PinDialog(activity, false);
         pinDialog.commitDialog(manager, pinDialog);
      } catch (Exception e) {
         Log.e("MainActivity", "Exception in starting app");
      }

   }

   /**
    * These lookups return null for tabs that were never added; 42001 to 42006 are the fixed ids
    * used for settings, timetables, service info, map, Perille and changers throughout this class.
    */
   private BaseFragment getWebShopFragment() {
      return (BaseFragment)this.fragments.get(R.id.menu_shop);
   }

   private BaseFragment getTimetablesFragment() {
      return (BaseFragment)this.fragments.get(42002);
   }

   private BaseFragment getServiceInfoFragment() {
      return (BaseFragment)this.fragments.get(42003);
   }

   private BaseFragment getSettingsFragment() {
      return (BaseFragment)this.fragments.get(42001);
   }

   private BaseFragment getProductsFragment() {
      return (BaseFragment)this.fragments.get(R.id.menu_products);
   }

   private BaseFragment getMapFragment() {
      return (BaseFragment)this.fragments.get(42004);
   }

   private BaseFragment getPerilleFragment() {
      return (BaseFragment)this.fragments.get(42005);
   }

   private BaseFragment getChangersFragment() {
      return (BaseFragment)this.fragments.get(42006);
   }

   /**
    * Local broadcasts stay within this process. Each receiver is recorded in registeredReceivers
    * so that unregisterReceivers can tell which ones are live.
    */
   private void registerReceivers() {
      LocalBroadcastManager.getInstance(this).registerReceiver(this.purchaseReceiver, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
      registeredReceivers.add(this.purchaseReceiver);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshTicketReceiver, new IntentFilter("ProductsListFragment.ACTION_ON_REFRESH_TICKET"));
      registeredReceivers.add(this.refreshTicketReceiver);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.userReloadReceiver, new IntentFilter("RELOAD_USER"));
      registeredReceivers.add(this.userReloadReceiver);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.webShopReloadReceiver, new IntentFilter("RELOAD_WEBSHOP"));
      registeredReceivers.add(this.webShopReloadReceiver);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.perilleReloadReceiver, new IntentFilter("RELOAD_PERILLE"));
      registeredReceivers.add(this.perilleReloadReceiver);
   }

   /**
    * The purchase and refresh-ticket receivers are nulled after unregistering; the three reload
    * receivers are final, so only the list membership guards them. Any exception is logged and
    * stops the remaining unregistering.
    */
   private void unregisterReceivers() {
      try {
         if (this.purchaseReceiver != null && registeredReceivers.contains(this.purchaseReceiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.purchaseReceiver);
            registeredReceivers.remove(this.purchaseReceiver);
            this.purchaseReceiver = null;
         }

         if (this.refreshTicketReceiver != null && registeredReceivers.contains(this.refreshTicketReceiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshTicketReceiver);
            registeredReceivers.remove(this.refreshTicketReceiver);
            this.refreshTicketReceiver = null;
         }

         if (registeredReceivers.contains(this.userReloadReceiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.userReloadReceiver);
            registeredReceivers.remove(this.userReloadReceiver);
         }

         if (registeredReceivers.contains(this.webShopReloadReceiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.webShopReloadReceiver);
            registeredReceivers.remove(this.webShopReloadReceiver);
         }

         if (registeredReceivers.contains(this.perilleReloadReceiver)) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.perilleReloadReceiver);
            registeredReceivers.remove(this.perilleReloadReceiver);
         }
      } catch (Exception e) {
         Log.e("MainActivity", "onDestroy unregister Exception", e);
      }

   }

   private BaseFragment getCurrentFragment() {
      return this.currentFragment;
   }

   /**
    * Asks the update manager to finish installing the update that has already been downloaded.
    */
   private void onUpdateClicked(View view) {
      this.appUpdateManager.completeUpdate();
   }

   /**
    * Shows the snackbar when the install status equals 11, the same value
    * showUpdateSnackbarIfReady checks.
    */
   private void onInstallStateChanged(InstallState state) {
      if (state.installStatus() == 11) {
         this.showUpdateSnackbar();
      }

   }

   private void showUpdateSnackbar() {
      // Anchored to the bottom navigation so that the snackbar appears above the bar instead of
      // covering it.
      Snackbar snackbar = Snackbar.make(this.findViewById(R.id.bottom_navigation), R.string.inapp_update_message, -2);
      snackbar.setAnchorView(this.findViewById(R.id.bottom_navigation));
      snackbar.setAction(R.string.inapp_update_action, view -> this.onUpdateClicked(view));
      snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
      snackbar.show();
   }

   /**
    * Returns the item's position in the bottom menu, or 0 when the id is not there; overflow tabs
    * and ids absent from the menu map to 0, the same as the first entry.
    */
   private int findMenuIndex(int itemId) {
      Menu menu = this.binding.bottomNavigation.getMenu();
      int index = 0;

      for (int i = 0; i < menu.size(); i++) {
         if (menu.getItem(i).getItemId() == itemId) {
            index = i;
            break;
         }
      }

      return index;
   }

   /**
    * Invoked through fragmentListener from the products fragment.
    */
   private void onFragmentComplete() {
      this.showWebShop();
   }

   /**
    * Runs on every runInit, after initFragments on the first run. It refreshes the products, shows
    * the products tab on a first run with active products, posts the notification, shows the email
    * verification toast once and sets the alert button.
    */
   private void initMainScreen(boolean firstRun) {
      MilaFen.getInstance().setContext(this);
      if (this.viewModel != null) {
         this.viewModel.validateSession();
      }

      // The preferred NFC service is set 500 ms later, and setNfcPreferredService does nothing
      // unless the window has focus at that moment.
      Handler delayHandler = new Handler(this.getMainLooper());
      delayHandler.postDelayed(() -> this.setNfcPreferredService(), 500L);
      BrightnessHelper.getInstance().storeOriginalBrightness(this);

      try {
         if (this.getProductsFragment() != null) {
            this.addProductsFragment();
         }

         // refreshProducts turns "cache_rules" into a null request policy. scheduleRetry
         // further down receives the string itself.
         this.refreshProducts("cache_rules", this.refreshView);
         // Prefers the view model's current transaction data and falls back to the cached
         // transactions; a parse failure leaves catalog null.
         Response2 value = (Response2)this.viewModel.getTransactionLiveData().getValue();
         ProductCatalog catalog;
         if (value != null) {
            try {
               Response2 current = (Response2)this.viewModel.getTransactionLiveData().getValue();
               Objects.requireNonNull(current);
               catalog = (ProductCatalog)current.getDataAs(ProductCatalog.class);
            } catch (Exception e) {
               Log.e("MainActivity", " ", e);
               catalog = null;
            }
         } else {
            try {
               catalog = (ProductCatalog)this.viewModel.loadCachedTransactions().getDataAs(ProductCatalog.class);
            } catch (Exception e) {
               Log.e("MainActivity", " ", e);
               catalog = null;
            }
         }

         // Only on the first run of this instance is the user taken to the products tab, and only
         // when at least one product is active.
         if (catalog != null && BoughtProduct.findActiveProducts(catalog).size() > 0 && firstRun) {
            this.showProductsFragment();
         }

         this.viewModel.scheduleRetry("cache_rules");
         // A null catalog leaves the badge and notification unchanged.
         this.notifyActiveProducts(catalog);
         this.getProductsFragment().bindTransaction(catalog);
      } catch (Exception e) {
         Log.e("MainActivity", "Exception when scrolling to view ", e);
      }

      // The toast appears at most once per activity instance, and only when the login value
      // contains "emailverify".
      if (!this.emailVerifyShown) {
         String login = MilaFen.getInstance().getConsumerLogin();
         if (!login.isEmpty() && login.contains("emailverify")) {
            this.showEmailVerifyToast(this.getString(R.string.common_emailverify_pending));
            this.emailVerifyShown = true;
         }
      }

      // The alert button is shown unless the user opted out or isBackgroundRestricted returns false.
      if (this.shouldShowRestrictedDialog()) {
         this.binding.alertButton.setVisibility(View.VISIBLE);
      } else {
         this.binding.alertButton.setVisibility(View.GONE);
      }

   }

   /**
    * Returns false once the user has opted out; otherwise it defers to the background restriction
    * check.
    */
   private boolean shouldShowRestrictedDialog() {
      if (MilaFen.getInstance().getConsumerSession().isShowDataSavingAlert()) {
         return false;
      } else {
         return MilaFen.getInstance().isBackgroundRestricted(this);
      }
   }

   public void showEmailVerifyToast(String message) {
      ToastMessage.getInstance().show(this, message, -1, -1);
   }

   /**
    * If products is not the current tab, selecting its navigation item runs the listener and so
    * switchTab; if it already is, the page is re-selected in place.
    */
   private void showProductsFragment() {
      if (this.getProductsFragment() != null) {
         if (this.getProductsFragment() != this.getCurrentFragment()) {
            this.selectFragment(this.getProductsFragment());
         } else {
            this.getProductsFragment().onPageSelected(true, 2);
         }
      }

   }

   /**
    * Handles the fast login result. Accept and pending need nothing; reject goes to the error
    * handler; error also marks a pending reload, with error code 5 logged as an invalid login. A
    * null status throws in the string switch and is caught and logged below.
    */
   private void onTransactionStatus(Response2 response) {
      try {
         String status = response.getStatus();
         switch (status) {
            case "accept":
            case "pending":
               break;
            case "reject":
               Log.e("MainActivity", "callback reject: " + ResponseStatusParser.parse(response).toString());
               ErrorHandler.handleError(this.getSupportFragmentManager(), this, response);
               break;
            case "error":
               if (response.getErrorCode() == 5) {
                  Log.e("MainActivity", "onComplete. Invalid login");
               }

               this.pendingReload = true;
               ErrorHandler.handleError(this.getSupportFragmentManager(), this, response);
               break;
            default:
               Log.e("MainActivity", "Error, in middle state.. ? ");
         }
      } catch (Exception e) {
         Log.e("MainActivity", "onChanged exception", e);
      }

   }

   /**
    * The 500 ms delay lets the activity settle before the error dialog is shown.
    */
   private void onOtpErrorChanged(Boolean hasError) {
      if (hasError != null && hasError) {
         Handler delayHandler = new Handler(this.getMainLooper());
         delayHandler.postDelayed(() -> this.showOtpErrorDialog(), 500L);
      }

   }

   /**
    * Removes any PIN dialog already shown and every pending callback, so repeated calls still end
    * in a single PIN dialog.
    */
   private void scheduleInitialCheck() {
      this.dismissPinDialogs();
      this.handler.removeCallbacksAndMessages(null);
      this.handler.postDelayed(this.initRunnable, 500L);
   }

   /**
    * FLAG_SECURE blocks screenshots and screen recording of this window. Keep-screen-on is set in
    * onCreate.
    */
   private void blockScreenshots() {
      try {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
      } catch (Exception e) {
         Log.e("MainActivity", "Could not set window flags", e);
      }

   }

   private void allowScreenshots() {
      try {
         this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
      } catch (Exception e) {
         Log.e("MainActivity", "Could not set window flags", e);
      }

   }

   /**
    * Unlike showFragment(fragment, false), this also moves the navigation selection, which
    * triggers switchTab.
    */
   private void selectFragment(BaseFragment fragment) {
      this.showFragment(fragment, true);
   }

   private void showFragment(BaseFragment fragment, boolean selectItem) {
      this.updateTitle(fragment);
      if (selectItem) {
         // Overflow tabs have no bottom bar entry, so the "more" entry is marked as selected
         // instead.
         if (this.overflowIds.contains(fragment.getPosition())) {
            this.binding.bottomNavigation.setSelectedItemId(42000);
         } else {
            this.binding.bottomNavigation.setSelectedItemId(fragment.getPosition());
         }
      }

   }

   /**
    * Allowing always clears the block, while blocking is skipped once demo screenshots have been
    * enabled by logo taps.
    */
   private void updateWindowFlags(boolean allowScreenshots) {
      if (allowScreenshots) {
         this.allowScreenshots();
      } else if (!this.screenshotsAllowed) {
         this.blockScreenshots();
      }

   }

   /**
    * Makes TicketNfcCardService the preferred card emulation service for this activity; onPause
    * unsets it. Without window focus nothing is changed.
    */
   private void setNfcPreferredService() {
      try {
         if (this.hasWindowFocus()) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
               CardEmulation.getInstance(adapter).setPreferredService(this, new ComponentName(this, TicketNfcCardService.class));
            }
         }

      } catch (Exception e) {
         Log.e("MainActivity", "Error setting NFC default", e);
      }
   }

   /**
    * The two-argument overload exists only from API 26, so super is called on those versions only.
    */
   @Override
   public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
      if (Build.VERSION.SDK_INT >= 26) {
         super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
      }

   }

   /**
    * Copies the tab's bottom menu title to the toolbar; overflow tabs are not in that menu, and
    * with HIDE_MAIN_TITLE toolbarTitle is null, so the title stays unchanged in both cases.
    */
   private void updateTitle(BaseFragment fragment) {
      MenuItem item = this.binding.bottomNavigation.getMenu().findItem(fragment.getPosition());
      if (this.toolbarTitle != null && item != null) {
         CharSequence title = item.getTitle();
         if (title != null) {
            this.toolbarTitle.setText(title);
         }
      }

   }

   /**
    * The order matters. The web shop goes first and becomes current; the products fragment must
    * follow the view model, because attachProductsFragment reads its fast login data; and the
    * overflow menu is built last, once every tab is in the fragments map. A pending reload is
    * applied here before fast login and share code handling.
    */
   private synchronized void initFragments() {
      this.removeAllFragments();
      this.addWebShopFragment();
      this.addFragmentsForFeatures();
      TicketNfcCardService.setProvider(new NfcCardProvider());
      this.viewModel = new ViewModelProvider(this).get(MainViewModel.class);
      this.viewModel.publishOtpError(false);
      this.viewModel.setFastLoginAllowed(this.fastLoginRequested);
      this.viewModel.resumeUpdates();
      this.viewModel.getTransactionLiveData().observe(this, value -> this.onTransactionChanged((Response2)value));
      this.viewModel.getAlertsLiveData().observe(this, value -> this.onAlertsChanged((Boolean)value));
      this.viewModel.getOtpErrorLiveData().observe(this, value -> this.onOtpErrorChanged((Boolean)value));
      // The fast login LiveData is routed to onTransactionStatus, which reacts to the response
      // status.
      this.viewModel.getFastLoginLiveData().observe(this, value -> this.onTransactionStatus((Response2)value));
      this.addProductsFragment();
      this.buildOverflowMenu();
      this.exitDialog = this.createExitDialog();
      this.createNotificationChannel();
      if (this.pendingReload) {
         BaseFragment webShop = this.getWebShopFragment();
         if (webShop != null) {
            // The web shop fragment is used here as a WebPageFragment.
            WebPageFragment page = (WebPageFragment)webShop;
            page.onHide();
            page.onReset();
         }

         BaseFragment perille = this.getPerilleFragment();
         if (perille != null) {
            perille.onReset();
         }

         this.pendingReload = false;
      }

      this.viewModel.fastLogin();
      this.openShareCodeIfAny();
      this.viewModel.validateSession();
      if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
         this.viewModel.startSessionCheck();
      }

   }

   /**
    * A null policy makes refreshProducts bind the new data instead of scheduling another retry.
    */
   private void onTransactionChanged(Response2 response) {
      try {
         this.refreshProducts(null, this.refreshView);
      } catch (Exception e) {
         Log.e("MainActivity", "onChanged exception", e);
      }

   }

   /**
    * Starts the update flow only when availability is 2 and update type 0 is allowed.
    */
   private void startUpdateIfAvailable(AppUpdateInfo info) {
      if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(0)) {
         this.startUpdateFlow(info);
      }

   }

   /**
    * Update type 0 is used again for the flow options; 139 is the request code passed with the
    * flow, and a failure to send its intent only prints the stack trace.
    */
   private void startUpdateFlow(AppUpdateInfo info) {
      AppUpdateOptions options = AppUpdateOptions.newBuilder(0).build();

      try {
         this.appUpdateManager.startUpdateFlowForResult(info, this, options, 139);
      } catch (IntentSender.SendIntentException e) {
         e.printStackTrace();
      }

   }

   /**
    * Called from onResume below API 29 and from onTopResumedActivityChanged on API 29 and later,
    * so each API level uses one of the two paths. The 100 ms delay lets the resume finish first.
    */
   public void scheduleInitRun() {
      Handler delayHandler = new Handler(this.getMainLooper());
      delayHandler.postDelayed(() -> this.runInit(), 100L);
   }

   /**
    * firstRun is true only while the fragments have not yet been built for this instance. The
    * background image is loaded offline only, from whatever is already cached, unless
    * HIDE_BACKGROUND is enabled.
    */
   private void runInit() {
      try {
         boolean wasInitialized = this.initialized;
         boolean firstRun = !wasInitialized;
         if (!wasInitialized) {
            this.initFragments();
            this.initialized = true;
         }

         this.initMainScreen(firstRun);
         if (this.reloadTransactions) {
            this.viewModel.scheduleRetry("cache_rules");
         }
      } catch (Exception e) {
         Log.e("MainActivity", "Exception in starting app");
      }

      try {
         ImageLoader.initPicasso(this);
         ImageView background = (ImageView)this.findViewById(R.id.mainBackgroundImage);
         if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND")) {
            ImageLoader.loadImage(this, background, "background_main", NetworkPolicy.OFFLINE);
         }
      } catch (Exception e) {
         Log.e("MainActivity", "exception in reloading bg", e);
      }
   }

   /**
    * Does nothing until the web shop fragment exists.
    */
   public void showWebShop() {
      if (this.getWebShopFragment() != null) {
         this.selectFragment(this.getWebShopFragment());
      }

   }

   @Override
   protected void attachBaseContext(Context context) {
      // Every resource lookup in this activity goes through the wrapped context returned by
      // LanguageUpdater.
      super.attachBaseContext(LanguageUpdater.wrapContext(context));
   }

   /**
    * The channel id "ProductsChannel" is the one notifyActiveProducts posts to. setImportance runs
    * before the channel is registered, so its value is the one applied; channels exist from API 26
    * on.
    */
   private void createNotificationChannel() {
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationChannel channel = com.zenrania.sdk.activity.NotificationChannelFactory.createChannel("ProductsChannel", this.getString(R.string.app_name), 3);
         channel.setDescription("");
         channel.enableVibration(false);
         channel.enableLights(false);
         channel.setSound(null, null);
         channel.setImportance(2);
         channel.setLockscreenVisibility(1);
         this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
      }

   }

   /**
    * Detaches each web page's load listener and calls onSelect on each fragment, then empties the
    * fragments map and removes every view from the container.
    */
   public void removeAllFragments() {
      for (int i = 0; i < this.fragments.size(); i++) {
         BaseFragment fragment = (BaseFragment)this.fragments.valueAt(i);
         if (fragment instanceof WebPageFragment) {
            ((WebPageFragment)fragment).setLoadListener(null);
         }

         if (fragment != null) {
            fragment.onSelect();
         }
      }

      this.fragments.clear();
      this.binding.container.removeAllViews();
   }

   /**
    * The PIN check is skipped for a virtual consumer and until the PIN lock times out; onPause
    * touches the lock.
    */
   public void checkFastLogin() {
      if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse() && PinLockManager.getInstance().isTimedOut()) {
         this.scheduleInitialCheck();
      }

   }

   /**
    * A stored share code opens ReceiveShareCodeActivity, with SINGLE_TOP preventing duplicates.
    */
   public void openShareCodeIfAny() {
      String shareCode = MilaFen.getInstance().getConsumerSession().getShareCode();
      if (shareCode != null && !shareCode.isEmpty()) {
         Intent intent = new Intent();
         intent.setClass(this, ReceiveShareCodeActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         intent.putExtra("SHARECODE", shareCode);
         this.startActivity(intent);
      }

   }

   /**
    * Id 2 is the same id notifyActiveProducts posts with.
    */
   public void cancelNotification() {
      NotificationManagerCompat.from(this).cancel(2);
   }

   /**
    * A current fragment whose canLoadMore returns true consumes the back press; otherwise the exit
    * confirmation is shown.
    */
   @Override
   public void onBackPressed() {
      try {
         if (this.getCurrentFragment() != null && this.getCurrentFragment().canLoadMore()) {
            return;
         }

         this.exitDialog.show();
      } catch (Exception e) {
         Log.e("MainActivity", "Exception " + e.getMessage());
      }

   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Views are inflated before anything that touches binding, such as the button listeners.
      super.onCreate(savedInstanceState);
      this.binding = MainActivityBinding.inflate(this.getLayoutInflater());
      this.setContentView(this.binding.getRoot());
      this.appUpdateManager = AppUpdateManagerFactory.create(this);
      StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
      // attachWebShopFragment clears FLAG_KEEP_SCREEN_ON together with the wake lock.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // The logo only counts taps when demo screenshots are enabled by feature flag.
      if (FeatureFlags.getInstance().isEnabled("ALLOW_DEMO_SCREENSHOTS")) {
         this.binding.toolbarLogo.setOnClickListener(view -> this.onLogoTap(view));
      }

      try {
         // Stored in the static field, so each new activity replaces the reference. The acquire
         // timeout of 60,000,000 ms is about 16.7 hours if the lock is never released.
         wakeLock = ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).newWakeLock(536870913, "MainActivity::MainWLTag");
         if (wakeLock != null) {
            wakeLock.acquire(60000000L);
         } else {
            Log.e("MainActivity", "Acquiring a lock failed");
         }
      } catch (Exception e) {
         Log.e("MainActivity", "Acquiring power manager for a lock failed. " + e.getMessage());
      }

      MilafenLayer.init(this);
      this.binding.bottomNavigation.setOnItemSelectedListener(item -> this.onNavItemSelected(item));
      Intent intent = this.getIntent();
      boolean languageChangeRestart;
      if (intent != null) {
         // Both extras default to false when absent.
         this.fastLoginRequested = intent.getBooleanExtra("FAST_LOGIN", false);
         languageChangeRestart = intent.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
      } else {
         languageChangeRestart = false;
      }

      BrightnessHelper.getInstance().storeOriginalBrightness(this);
      // screenshotsAllowed is still false in a fresh instance, so the block is applied here in
      // every case.
      if (!this.screenshotsAllowed) {
         this.blockScreenshots();
      }

      this.binding.locationButton.setOnClickListener(view -> this.toggleMapLayer(view));
      this.binding.reloadButton.setOnClickListener(view -> this.onMapReloadClicked(view));
      this.binding.helpButton.setOnClickListener(view -> this.onPerilleHelpClicked(view));
      this.binding.alertButton.setOnClickListener(view -> this.onRestrictedClicked(view));
      this.binding.externalShopsButton.setOnClickListener(view -> this.onExternalShopsClicked(view));
      // Registered before any fragment exists, so the reload receivers fall back to pendingReload
      // until initFragments runs.
      this.registerReceivers();
      // With HIDE_MAIN_TITLE the title area stays in the layout but is invisible, and toolbarTitle
      // becomes null, which every title update checks.
      if (FeatureFlags.getInstance().isEnabled("HIDE_MAIN_TITLE")) {
         LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.layout_toolbar_title);
         titleLayout.setVisibility(View.INVISIBLE);
         this.toolbarTitle = null;
      } else {
         this.toolbarTitle = (TextView)this.findViewById(R.id.toolbar_title);
      }

      if (intent != null) {
         boolean reload = intent.getBooleanExtra("RELOAD_TRANSACTIONS", false);
         new StringBuilder().append("RELOAD_TRANSACTIONS ").append(reload);
         this.reloadTransactions = reload;
      }

      try {
         // The token arrives asynchronously through onFcmToken; a failure to start the request is
         // swallowed.
         FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmToken(task));
      } catch (Exception e) {
         new StringBuilder().append("Failed to initialize FCM: ").append(e);
      }

      this.handler = new Handler(this.getMainLooper());
      this.initRunnable = this.createInitRunnable();
      // A restart caused by a language change skips the PIN check.
      if (!languageChangeRestart) {
         this.checkFastLogin();
      }

      this.checkForUpdateFlexible();
   }

   @Override
   protected void onDestroy() {
      // Receivers are unregistered and the view model stopped before the fragments are dropped, so
      // no callback reaches a cleared fragment map.
      this.unregisterReceivers();
      if (this.viewModel != null) {
         this.viewModel.stop();
      }

      this.removeAllFragments();
      this.currentFragment = null;
      super.onDestroy();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Touching the PIN lock records the time used by checkFastLogin's timeout test; a virtual
      // consumer is exempt.
      if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
         PinLockManager.getInstance().touch();
      }

      try {
         // Undoes setNfcPreferredService so that the preference never outlives the foreground.
         NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
         if (adapter != null) {
            CardEmulation.getInstance(adapter).unsetPreferredService(this);
         }
      } catch (Exception e) {
         Log.e("MainActivity", "Error setting NFC default", e);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (Build.VERSION.SDK_INT < 29) {
         this.scheduleInitRun();
      }

      this.checkForUpdate();
      // When the changers tab is current on resume, the user is moved to products if any exist,
      // otherwise to the web shop, and only when neither exists is the changers tab refreshed.
      if (this.currentFragment != null && this.currentFragment.getPosition() == 42006) {
         if (this.getProductsFragment() != null && ((ProductsListFragment)this.getProductsFragment()).getProductCount() > 0) {
            this.selectFragment(this.getProductsFragment());
         } else if (this.getWebShopFragment() != null) {
            this.selectFragment(this.getWebShopFragment());
         } else {
            ((ChangersFragment)this.getChangersFragment()).refresh(true);
         }
      }

   }

   @Override
   public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
      super.onTopResumedActivityChanged(isTopResumedActivity);
      // From API 29 this callback, not onResume, schedules runInit, and only when gaining
      // top-resumed state.
      if (Build.VERSION.SDK_INT >= 29 && isTopResumedActivity) {
         this.scheduleInitRun();
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      // Paired with unregisterListener in onStop, so install updates are only received while the
      // activity is visible.
      this.appUpdateManager.registerListener(this.installListener);

      try {
         ImageLoader.initPicasso(this);
         ImageView background = (ImageView)this.findViewById(R.id.mainBackgroundImage);
         if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND")) {
            ImageLoader.loadImage(this, background, "background_main", NetworkPolicy.OFFLINE);
         }
      } catch (Exception e) {
         Log.e("MainActivity", "exception in reloading bg", e);
      }

      // Location updates run only between onStart and onStop.
      LocationFinder.getInstance().resume();
   }

   @Override
   protected void onStop() {
      super.onStop();
      LocationFinder.getInstance().stop();
      this.appUpdateManager.unregisterListener(this.installListener);
   }

   /**
    * setTotal stores the icon resource and setLimit the menu order, which addMenuItem reads back
    * through getTotal and getLimit. New tabs start hidden with their lifecycle capped at STARTED,
    * and the commit is asynchronous and allows state loss.
    */
   private void addFragment(BaseFragment fragment, int position, String tag, int icon, String title, int order) {
      new StringBuilder().append("addToFragmentManager: ").append(position).append(" tag: ").append(tag);
      fragment.setTotal(icon);
      fragment.setTitle(title);
      fragment.setPosition(position);
      fragment.setLimit(order);
      this.fragments.put(position, fragment);
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, fragment, tag);
      transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
      transaction.hide(fragment);
      transaction.commitAllowingStateLoss();
   }

   /**
    * Builds the menu entry from the values that addFragment stored on the fragment.
    */
   private void addMenuItem(Menu menu, int itemId) {
      BaseFragment fragment = (BaseFragment)this.fragments.get(itemId);
      this.addMenuEntry(menu, itemId, fragment.getLimit(), fragment.getTitle(), fragment.getTotal());
   }

   private void addMenuEntry(Menu menu, int itemId, int order, String title, int icon) {
      menu.add(0, itemId, order, title);
      menu.findItem(itemId).setIcon(icon);
      menu.findItem(itemId).setVisible(true);
   }

   /**
    * Only a WebShopFragment is attached; it becomes the resumed, visible current fragment, and the
    * wake lock taken in onCreate is released if still held.
    */
   private void attachWebShopFragment(BaseFragment fragment) {
      if (fragment instanceof WebShopFragment) {
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.add(R.id.container, fragment, "fragmentWebShop");
         transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
         transaction.show(fragment);
         this.currentFragment = fragment;
         if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }

         transaction.commitNowAllowingStateLoss();
      }

   }

   /**
    * The products tab is shown at once only if the fast login data holds active products; it then
    * replaces the current fragment, which is hidden and capped. Otherwise it is added hidden at
    * STARTED. A data read failure counts as no catalog.
    */
   private void attachProductsFragment(BaseFragment fragment) {
      if (fragment instanceof ProductsListFragment) {
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         transaction.add(R.id.container, fragment, "fragmentProducts");
         ProductCatalog catalog = null;
         if (this.viewModel.getFastLoginLiveData().getValue() != null) {
            try {
               Response2 value = (Response2)this.viewModel.getFastLoginLiveData().getValue();
               Objects.requireNonNull(value);
               catalog = (ProductCatalog)value.getData();
            } catch (Exception e) {
               Log.e("MainActivity", " " + e);
               catalog = null;
            }
         }

         if (BoughtProduct.findActiveProducts(catalog).size() > 0) {
            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            transaction.show(fragment);
            this.setTransitionAnimation(fragment, transaction);
            BaseFragment current = this.getCurrentFragment();
            transaction.hide(current);
            transaction.setMaxLifecycle(current, Lifecycle.State.STARTED);
            this.currentFragment = fragment;
            this.selectFragment(fragment);
         } else {
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            transaction.hide(fragment);
         }

         transaction.commitNowAllowingStateLoss();
      }

   }

   /**
    * Clears the fragments map first, so the web shop is the first entry. It is not built through
    * addFragment, so it has no stored icon or order, and buildOverflowMenu skips it.
    */
   private void addWebShopFragment() {
      if (this.getWebShopFragment() == null) {
         this.fragments.clear();
         Bundle arguments = new Bundle();
         WebShopFragment webShop = new WebShopFragment();
         arguments.putString("command", "product");
         arguments.putBoolean("set_user_login", true);
         webShop.setArguments(arguments);
         webShop.setPosition(R.id.menu_shop);
         this.fragments.put(webShop.getPosition(), webShop);
         this.attachWebShopFragment(webShop);
         this.selectFragment(webShop);
      }
   }

   /**
    * Both settings variants use id 42001, so whichever is added first is kept.
    */
   private void addAccountSettingsFragment() {
      if (this.getSettingsFragment() == null) {
         this.addFragment(new SettingsFragment(), 42001, "fragmentSettings", R.drawable.ic_circle_user_light, this.getString(R.string.account_tab), 8);
      }
   }

   private void addSettingsFragment() {
      if (this.getSettingsFragment() == null) {
         this.addFragment(new NativeSettingsFragment(), 42001, "fragmentSettings", R.drawable.ic_circle_user_light, this.getString(R.string.account_tab), 8);
      }

   }

   /**
    * Added only with a non-empty service info URL; the fragment gets the callback that hides its
    * badge.
    */
   private void addServiceInfoFragment() {
      if (this.getServiceInfoFragment() == null) {
         String url = MilaFen.getInstance().getServiceInfoUrl();
         if (url != null && !url.isEmpty()) {
            ServiceInfoFragment2 serviceInfo = new ServiceInfoFragment2();
            serviceInfo.setCallback(this.serviceInfoCallback);
            this.addFragment(serviceInfo, 42003, "fragmentServiceInfo", R.drawable.ic_info_circle_light, this.getString(R.string.navigation_traffic), 5);
         }
      }

   }

   /**
    * The localized timetables URL reaches the fragment as target_url; without a URL the fragment
    * is dropped.
    */
   private void addTimetablesFragment() {
      if (this.getTimetablesFragment() == null) {
         TimetablesFragment timetables = new TimetablesFragment();
         String url = MilaFen.getInstance().getLocalizedTimetablesUrl();
         if (url != null && !url.isEmpty()) {
            Bundle arguments = new Bundle();
            arguments.putString("target_url", url);
            timetables.setArguments(arguments);
            this.addFragment(timetables, 42002, "fragmentTimetables", R.drawable.ic_clock_five_light, this.getString(R.string.navigation_timetables), 3);
         }
      }

   }

   /**
    * An empty consumer URL returns before anything is added.
    */
   private void addMapFragment() {
      if (this.getMapFragment() == null) {
         MapWebFragment map = new MapWebFragment();
         Bundle arguments = new Bundle();
         String url = MilaFen.getInstance().getConsumerUrl();
         if (url.isEmpty()) {
            return;
         }

         arguments.putString("target_url", url);
         map.setArguments(arguments);
         this.addFragment(map, 42004, "fragmentMap", R.drawable.ic_map_location_dot_light, this.getString(R.string.main_page_map_title), 4);
      }

   }

   /**
    * The URL comes from addFragmentsForFeatures, which has already rejected an empty one; the tab
    * title is fixed rather than a string resource.
    */
   private void addPerilleFragment(String url) {
      if (this.getPerilleFragment() == null) {
         PerilleFragment perille = new PerilleFragment();
         Bundle arguments = new Bundle();
         arguments.putString("target_url", url);
         perille.setArguments(arguments);
         this.addFragment(perille, 42005, "fragmentPerille", R.drawable.ic_tab_perille, "Perille", 2);
      }

   }

   private void addChangersFragment() {
      if (this.getChangersFragment() == null) {
         this.addFragment(new ChangersFragment(), 42006, "fragmentChangers", R.drawable.ic_leaf_light, this.getString(R.string.navigation_changers), 6);
      }

   }

   /**
    * Stored under menu_products and attached directly rather than through addFragment; its
    * listener later switches to the web shop.
    */
   private void addProductsFragment() {
      if (this.getProductsFragment() == null) {
         BaseFragment products = new ProductsListFragment();
         products.setPosition(R.id.menu_products);
         this.fragments.put(products.getPosition(), products);
         this.attachProductsFragment(products);
         products.attachListener(this.fragmentListener);
      }

   }

   /**
    * Each optional tab needs its feature flag and a non-empty URL. Service info needs a service info URL
    * longer than 3 characters. Changers need hasChangers to be Boolean.TRUE, so null counts as
    * false. Exactly one settings tab is added, since both variants use id 42001.
    */
   public void addFragmentsForFeatures() {
      if (FeatureFlags.getInstance().isEnabled("SHOW_TIMETABLES")) {
         String url = MilaFen.getInstance().getLocalizedTimetablesUrl();
         if (url != null && !url.isEmpty()) {
            this.addTimetablesFragment();
         }
      }

      if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
         String url = MilaFen.getInstance().getServiceInfoUrl();
         if (url != null && url.length() > 3) {
            this.addServiceInfoFragment();
         }
      }

      if (FeatureFlags.getInstance().isEnabled("SHOW_MAP_VIEW") && !MilaFen.getInstance().getConsumerUrl().isEmpty()) {
         this.addMapFragment();
      }

      if (FeatureFlags.getInstance().isEnabled("SHOW_PERILLE")) {
         String url = MilaFen.getInstance().getPerilleUrl();
         if (!url.isEmpty()) {
            this.addPerilleFragment(url);
         }
      }

      if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS") && Boolean.TRUE.equals(MilaFen.getInstance().getConsumerSession().getChangersEnabled())) {
         this.addChangersFragment();
      }

      // A virtual consumer gets the account settings variant, everyone else the native settings.
      if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
         this.addAccountSettingsFragment();
      } else {
         this.addSettingsFragment();
      }

   }

   /**
    * Shows the snackbar when the install status equals 11, the same value the install listener
    * checks.
    */
   private void showUpdateSnackbarIfReady(AppUpdateInfo info) {
      if (info.installStatus() == 11) {
         this.showUpdateSnackbar();
      }

   }

   /**
    * Removes, synchronously, each dialog fragment tagged "AppPinDialog".
    */
   public synchronized void dismissPinDialogs() {
      FragmentManager manager = this.getSupportFragmentManager();

      for (Fragment fragment : manager.getFragments()) {
         if (fragment instanceof DialogFragment) {
            String tag = fragment.getTag();
            if (tag != null && tag.equals("AppPinDialog")) {
               manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
         }
      }

   }

   /**
    * Supplies the ticket that the NFC card service hands out. It prefers the products fragment's
    * createItem and otherwise falls back to the first active product in the shop details; an
    * exception or an empty list yields null.
    */
   private class NfcCardProvider extends TicketNfcCardService.TicketProvider {
      @Override
      public BoughtProduct getTicketData() {
         try {
            ArrayList activeProducts = BoughtProduct.findActiveProducts(MilaFen.getInstance().getShopDetails());
            if (MainActivity.this.getProductsFragment() != null) {
               return MainActivity.this.getProductsFragment().createItem();
            } else {
               return !activeProducts.isEmpty() ? (BoughtProduct)activeProducts.get(0) : null;
            }
         } catch (Exception e) {
            Log.e("MainActivity", "Exception in NFCProvider!", e);
            return null;
         }
      }
   }

   /**
    * The receivers and callbacks are created here because they are final fields and must capture
    * this activity; every flag starts false and mapMode starts at 0.
    */
   public MainActivity() {
      this.fragments = new SparseArray<>();

      this.viewModel = null;
      this.refreshView = false;
      this.emailVerifyShown = false;
      this.currentFragment = null;
      this.exitDialog = null;
      this.mapMode = 0;
      this.pendingReload = false;
      this.initialized = false;
      this.reloadTransactions = false;
      this.fastLoginRequested = false;
      this.screenshotsAllowed = false;
      this.screenshotTaps = 0;

      // Reapplies the session language and forces a refresh that skips the cache, with true so the
      // products page is re-selected afterwards.
      this.userReloadReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_USER")) {
               String language = MilaFen.getInstance().getConsumerSession().getLanguage();
               AppInitializer.setAppLanguage(MainActivity.this, language);
               MainActivity.this.refreshProducts("force_skip_cache", true);
            }

         }
      };
      // Reloads the web shop if it exists; otherwise it marks a pending reload for initFragments
      // to apply.
      this.webShopReloadReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_WEBSHOP")) {
               if (MainActivity.this.getWebShopFragment() != null) {
                  MainActivity.this.getWebShopFragment().onHide();
                  MainActivity.this.getWebShopFragment().onRefresh();
                  if (MainActivity.this.getWebShopFragment() instanceof WebPageFragment) {
                     ((WebPageFragment)MainActivity.this.getWebShopFragment()).reloadIfNotLoading();
                  }
               } else {
                  MainActivity.this.pendingReload = true;
               }
            }

         }
      };
      // Resets the Perille tab if present; otherwise it marks a pending reload.
      this.perilleReloadReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_PERILLE")) {
               if (MainActivity.this.getPerilleFragment() != null) {
                  MainActivity.this.getPerilleFragment().onReset();
               } else {
                  MainActivity.this.pendingReload = true;
               }
            }

         }
      };
      // Rebinds the cached transactions to the products list and refreshes the web shop. A
      // PurchaseResultState of -1, which is also the value used when the extra is missing, then
      // switches to the products tab.
      this.purchaseReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
               int resultState = intent.getIntExtra("PurchaseResultState", -1);
               Response2 cached = MainActivity.this.viewModel.loadCachedTransactions();
               if (cached != null) {
                  ProductCatalog catalog = (ProductCatalog)cached.getData();
                  MainActivity.this.getProductsFragment().bindTransaction(catalog);
                  if (MainActivity.this.getWebShopFragment() != null) {
                     MainActivity.this.getWebShopFragment().onRefresh();
                  }
               }

               if (resultState == -1) {
                  MainActivity.this.showProductsFragment();
               }
            }

         }
      };
      // The cache policy is passed straight to refreshProducts: "cache_rules" becomes a retry with
      // a null policy, any other string is passed through, and a missing extra binds the current
      // data instead. Its refresh-view flag is stored before the call so that refreshProducts can
      // clear it.
      this.refreshTicketReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("ProductsListFragment.ACTION_ON_REFRESH_TICKET")) {
               boolean scrollToProducts = intent.getBooleanExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", false);
               MainActivity.this.refreshView = intent.getBooleanExtra("ProductsListFragment.REFRESH_VIEW_ID", false);
               new StringBuilder().append("scroll to products: ").append(scrollToProducts);
               String cachePolicy = intent.getStringExtra("ProductsListFragment.CACHE_POLICY_ID");
               MainActivity activity = MainActivity.this;
               activity.refreshProducts(cachePolicy, activity.refreshView);
               if (scrollToProducts) {
                  MainActivity.this.showProductsFragment();
               }
            }

         }
      };


      this.fragmentListener = () -> this.onFragmentComplete();
      this.serviceInfoCallback = () -> this.hideServiceInfoBadge();
   }

   /**
    * A non-null policy only schedules a retry. Examples: "cache_rules" schedules a null policy,
    * "force_skip_cache" passes through unchanged, and null binds the current transaction data into
    * the products list and web shop.
    */
   private void refreshProducts(String cachePolicy, boolean refresh) {
      if (this.viewModel == null) {
         return; // before initFragments; runInit refreshes the products itself
      }
      if (cachePolicy != null) {
         String policy = cachePolicy.equals("cache_rules") ? null : cachePolicy;
         this.viewModel.scheduleRetry(policy);
         return;
      }

      Response2 value = (Response2)this.viewModel.getTransactionLiveData().getValue();
      if (value != null) {
         ProductCatalog catalog = null;

         try {
            Response2 current = (Response2)this.viewModel.getTransactionLiveData().getValue();
            Objects.requireNonNull(current);
            catalog = (ProductCatalog)current.getDataAs(ProductCatalog.class);
            // Current data that does not parse as a catalog falls back to the cached transactions.
            if (catalog == null) {
               Response2 cached = this.viewModel.loadCachedTransactions();
               if (cached != null) {
                  catalog = (ProductCatalog)cached.getData();
               }
            }
         } catch (Exception e) {
            Log.e("MainActivity", " " + e);
         }

         this.notifyActiveProducts(catalog);
         // The catalog is passed to notifyActiveProducts for any response, but the tabs are
         // rebound only for an accepted one.
         if (value.isAccepted()) {
            if (this.getProductsFragment() != null) {
               this.getProductsFragment().bindTransaction(catalog);
               if (refresh) {
                  this.getProductsFragment().onPageSelected(true, 3);
                  this.refreshView = false;
               }
            }

            if (this.getWebShopFragment() != null) {
               this.getWebShopFragment().onRefresh();
            }
         }
      } else {
         // With no transaction data yet, the products list is asked to retry and the web shop is
         // refreshed.
         if (this.getProductsFragment() != null) {
            this.getProductsFragment().onRetry();
         }

         if (this.getWebShopFragment() != null) {
            this.getWebShopFragment().onRefresh();
         }
      }
   }

   /**
    * Shows the products badge for active products and posts a low-priority notification when some
    * of them can be used now but are not yet active. The timeout is the largest timeUntilValidFrom
    * among those products; for values of 120000 and 300000 it is 300000.
    */
   private void notifyActiveProducts(ProductCatalog catalog) {
      if (catalog == null) {
         return;
      }

      ArrayList activeProducts = BoughtProduct.findActiveProducts(catalog);
      int count = activeProducts.size();
      if (count > 0) {
         this.setProductsBadge(count);
         // From API 31 a PendingIntent must state its mutability.
         PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, NotificationProcessActivity.class), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);
         ArrayList<BoughtProduct> upcoming = new ArrayList<>();

         for (BoughtProduct product : (ArrayList<BoughtProduct>)activeProducts) {
            // The clock is read anew for each product, and for each timeUntilValidFrom below.
            if (product.isUsableAt(Clock.getInstance().currentTime()) && !product.isActive()) {
               upcoming.add(product);
            }
         }

         long timeout = 0L;
         for (BoughtProduct product : upcoming) {
            long timeLeft = product.timeUntilValidFrom(Clock.getInstance().currentTime());
            if (timeout < timeLeft) {
               timeout = timeLeft;
            }
         }

         new StringBuilder().append("time left :").append(timeout);
         if (!upcoming.isEmpty()) {
            String text = this.getString(R.string.show_tickets);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ProductsChannel").setSmallIcon(R.drawable.ic_notification).setContentTitle(this.getString(R.string.app_name)).setContentText(text).setPriority(NotificationCompat.PRIORITY_LOW).setContentIntent(contentIntent).setTimeoutAfter(timeout).setDefaults(0).setSound(null).setAutoCancel(false);
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            // Without the notification permission nothing is posted, but the badge set above stays
            // visible.
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
               manager.notify(2, builder.build());
            }
         } else {
            this.cancelNotification();
            this.hideProductsBadge();
         }
      } else {
         this.cancelNotification();
         this.hideProductsBadge();
      }

   }

   private void onRestrictedClicked(View view) {
      this.showRestrictedBackgroundDialog();
   }

   /**
    * Counts taps on the logo; from the tenth tap on, every further tap shows the toast again and
    * clears the screenshot block, for example taps 10 and 11 both do so.
    */
   private void onLogoTap(View view) {
      if (++this.screenshotTaps >= 10) {
         Toast.makeText(this, "Screenshots are now enabled!", Toast.LENGTH_LONG).show();
         this.screenshotsAllowed = true;
         this.allowScreenshots();
      }
   }
}
