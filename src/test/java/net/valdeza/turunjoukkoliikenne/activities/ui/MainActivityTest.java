package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.MilaFen;
import app.ShopFixture;
import app.barcode3.FormatUtils;
import app.barcode3.PinLockManager;
import app.dialog.MessageDialog;
import app.dialog.PinDialog;
import app.dialog.BarcodeDialog;
import app.model.Account;
import app.model.Product;
import app.model.Response2;
import app.request.ProductLocation;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import app.Screens;
import net.milafen.paikkuri.R;

/** The main screen as a logged-in user sees it, against the stand-in shop that paikkuri-eu.properties names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Screens {

    private final MilaFen milaFen = MilaFen.getInstance();
    /** The MainActivity that stampFromTheList or lockedMain built, for a recreation (a rotation). */
    private ActivityController<MainActivity> main;

    /** Buys the "single" ticket as SettlePaymentViewModel does; the test sets the stand-in paid and queries the payment. */
    private void buySingleTicket() throws Exception {
        Response2[] products = new Response2[1], payment = new Response2[1], paid = new Response2[1];
        milaFen.fetchShopProducts(new HashMap(), new ArrayList(), null, null, r -> { products[0] = r; return true; });
        ProductLocation product = new ProductLocation(Product.fromJson(ShopFixture.await(products).getJson().getJSONArray("product").getJSONObject(0)), 1);
        milaFen.requestPaymentWithIds(r -> { payment[0] = r; return true; }, new Account("IQ_BILLING", "1", ""),
                Collections.singletonList(product), "test-purchase", new HashMap());
        String id = ShopFixture.await(payment).getJson().optString("id");
        server.setPaid(true);
        milaFen.createConsumer(r -> { paid[0] = r; return true; }, id, false);
        assertTrue(ShopFixture.await(paid).getDescription(), paid[0].isAccepted());
    }

    /** MainActivity with the bought ticket, listed as not stamped, stamped from its "Start" link in the tickets list. */
    private MainActivity stampFromTheList() throws Exception {
        buySingleTicket();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idleUntil(() -> ticketsOf(activity) != null && ticketsOf(activity).getInactiveCount() == 1);
        assertEquals(0, ticketsOf(activity).getActiveCount());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.menu_products);
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        // The ticket is not stamped yet, so it is listed with the history.
        idleUntil(() -> find(list.getView(), activity.getString(R.string.purchase_history_show)) != null);
        tap(find(list.getView(), activity.getString(R.string.purchase_history_show)));
        idleUntil(() -> find(list.getView(), "Start") != null);
        tap(find(list.getView(), "Start"));
        idleUntil(() -> ticketsOf(activity).getActiveCount() == 1);
        return activity;
    }


    private static ProductsRecyclerAdapter ticketsOf(MainActivity activity) {
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.product_display_list);
        return view == null ? null : (ProductsRecyclerAdapter) view.getAdapter();
    }

    @Test
    public void stampedTicketIsActiveAndAnswersTheNfcSelect() throws Exception {
        MainActivity activity = stampFromTheList();
        String aid = activity.getString(R.string.nfc_aid);
        byte[] answer = Robolectric.buildService(TicketNfcCardService.class).create().get()
                .processCommandApdu(FormatUtils.fromHex("00A40400" + String.format("%02X", aid.length() / 2) + aid + "00"), null);
        String payload = new String(answer, 0, answer.length - 2);
        assertEquals(ticketsOf(activity).getAllProducts().get(0).getPayload(), payload);
        assertTrue(payload, payload.length() > 0);
        assertEquals("9000", FormatUtils.toHex(Arrays.copyOfRange(answer, answer.length - 2, answer.length)));
    }

    @Test
    public void stampedTicketOpensWithItsBarcodeAtFullBrightness() throws Exception {
        MainActivity activity = stampFromTheList();
        // As the tickets list's "barcode" link does: the dialog renders the ticket's barcode through BarcodeCache and QrCodeView.
        BarcodeDialog dialog = BarcodeDialog.show(activity, activity.getSupportFragmentManager(),
                ticketsOf(activity).getAllProducts().get(0), new JSONObject().put("type", "barcode"), null);
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(R.id.displayBarcodeImage) != null
                && ((ImageView) dialog.getDialog().findViewById(R.id.displayBarcodeImage)).getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.getDialog().findViewById(R.id.displayBarcodeImage)).getDrawable()).getBitmap();
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void shownBarcodeClosesWithoutACrashWhenTheScreenIsRecreated() throws Exception {
        MainActivity activity = stampFromTheList();
        BarcodeDialog dialog = BarcodeDialog.show(activity, activity.getSupportFragmentManager(),
                ticketsOf(activity).getAllProducts().get(0), new JSONObject().put("type", "barcode"), null);
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        // A rotation: the restored dialog has no ticket and closes.
        main.recreate();
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("BarcodeDialog") == null);
    }

    @Test
    public void loggedInUserSeesTheBottomBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(((com.google.android.material.bottomnavigation.BottomNavigationView) bar).getMenu().findItem(R.id.menu_products));
    }

    /** MainActivity opened after the lock's timeout has passed: its PIN dialog. */
    private PinDialog lockedMain() {
        milaFen.setConsumerPin("1234");
        PinLockManager.getInstance().setPinTimeout(org.robolectric.RuntimeEnvironment.getApplication(), 5);
        PinLockManager.getInstance().resetTimeStamp();
        // The PIN dots blink for ever; frames are not run.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog") != null);
        return (PinDialog) activity.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
    }

    private static void typePin(PinDialog dialog, String pin) {
        ((EditText) dialog.getDialog().findViewById(R.id.pinEdit)).setText(pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinLockShowsTheAttemptOnAWrongPinAndUnlocksWithTheRightOne() {
        PinDialog dialog = lockedMain();
        typePin(dialog, "0000");
        String attempt = dialog.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1");
        assertEquals(attempt, ((TextView) dialog.getDialog().findViewById(R.id.txtWarning)).getText().toString());
        typePin(dialog, "1234");
        // Unlocked: the dialog closes (the lock's clock restarts when MainActivity pauses).
        idleUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void pinLockIsShownAgainAfterARecreationAndUnlocksWithThePin() {
        lockedMain();
        // The screen rebuilt from its saved state, as after a rotation (recreate() waits for a window focus that
        // the paused frames never give).
        Bundle state = new Bundle();
        main.pause().stop().saveInstanceState(state).destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag("AppPinDialog") != null
                && ((PinDialog) again.getSupportFragmentManager().findFragmentByTag("AppPinDialog")).getDialog() != null);
        PinDialog dialog = (PinDialog) again.getSupportFragmentManager().findFragmentByTag("AppPinDialog");
        assertTrue(dialog.getDialog().isShowing());
        typePin(dialog, "1234");
        idleUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void threeWrongPinsForceTheLogout() {
        PinDialog dialog = lockedMain();
        typePin(dialog, "0000");
        typePin(dialog, "1111");
        typePin(dialog, "2222");
        idleUntil(() -> dialog.getParentFragmentManager().findFragmentByTag("r7.x0") != null);
        MessageDialog logout = (MessageDialog) dialog.getParentFragmentManager().findFragmentByTag("r7.x0");
        assertEquals(dialog.getString(R.string.dlg_pin_logout_message),
                ((TextView) logout.getDialog().findViewById(R.id.text_message)).getText().toString());
    }
}
