package net.valdeza.turunjoukkoliikenne.activities.ui;

import static app.Screens.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.tapOpens;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.ticketsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.dialog.MessageDialog;
import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.CouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;

/** Coupon and ticket (share) codes from the settings tab's hub, and a share code's deep link; the stand-in's codes. */
@RunWith(RobolectricTestRunner.class)
public class TicketAndCouponCodeTest extends Screens {

    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ticketsOf(main) != null);
    }

    private TicketAndCouponCodeActivity hub() {
        View settings = ScreenFixture.settingsTab(main);
        return tapOpens(main, settings.findViewById(R.id.settings_ticket_code_and_coupon_code_button), TicketAndCouponCodeActivity.class);
    }

    private static void type(Activity screen, String code, int button) {
        int field = screen instanceof CouponCodeActivity ? R.id.settings_coupon_textlayout_edittext : R.id.coupon_textlayout_edittext;
        ((TextView) screen.findViewById(field)).setText(code);
        screen.findViewById(button).performClick();
    }

    @Test
    public void couponCodeGivesItsTicketAndAWrongOneShowsItsMessage() {
        TicketAndCouponCodeActivity hub = hub();
        CouponCodeActivity coupon = tapOpens(hub, hub.findViewById(R.id.use_coupon_code_card_button), CouponCodeActivity.class);
        type(coupon, "nosuch", R.id.coupon_code_button);
        idleUntil(() -> coupon.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        MessageDialog message = (MessageDialog) coupon.getSupportFragmentManager().findFragmentByTag("r7.x0");
        assertTrue(((TextView) message.getDialog().findViewById(R.id.text_message)).getText().toString().contains("NOSUCH is not valid"));
        // The refused code can be sent again as it stands.
        assertTrue(coupon.findViewById(R.id.coupon_code_button).isEnabled());
        type(coupon, "spring5", R.id.coupon_code_button);
        idleUntil(() -> coupon.findViewById(R.id.settings_coupon_success_textview).getVisibility() == View.VISIBLE);
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
        // Back in the hub with the result, the tickets list is refreshed by its cache's rules (transactions younger than
        // 45 s are not fetched again): the day ticket, not stamped yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        shadowOf(hub).receiveResult(coupon.getIntent(), Activity.RESULT_OK, null);
        idleUntil(() -> ticketsOf(main).getInactiveCount() == 1);
        assertEquals("Day ticket", ticketsOf(main).getAllProducts().get(0).getProductName());
    }

    @Test
    public void shareCodeGivesItsTicketAndAWrongOneShowsItsMessage() {
        TicketAndCouponCodeActivity hub = hub();
        ReceiveShareCodeActivity share = tapOpens(hub, hub.findViewById(R.id.use_ticket_code_card_button), ReceiveShareCodeActivity.class);
        type(share, "WRONG1", R.id.submit_code_button);
        idleUntil(() -> share.findViewById(R.id.code_failed_textview).getVisibility() == View.VISIBLE);
        assertEquals("code WRONG1 is not valid", ((TextView) share.findViewById(R.id.code_failed_textview)).getText().toString());
        type(share, "SHAREDAY", R.id.submit_code_button);
        idleUntil(() -> share.findViewById(R.id.code_success_textview).getVisibility() == View.VISIBLE);
        idleUntil(() -> ticketsOf(main).getInactiveCount() == 1);
        assertEquals("Single ticket", ticketsOf(main).getAllProducts().get(0).getProductName());
    }

    @Test
    public void shareCodeOfADeepLinkOpensFromMainAndGivesItsTicket() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.app_start_uri) + "://sharecode/SHAREDAY"));
        Robolectric.buildActivity(AppStartActivity.class, link).create();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent opened = ScreenFixture.started(next, ReceiveShareCodeActivity.class);
        assertEquals("SHAREDAY", opened.getStringExtra("SHARECODE"));
        ReceiveShareCodeActivity share = Robolectric.buildActivity(ReceiveShareCodeActivity.class, opened).setup().get();
        share.findViewById(R.id.submit_code_button).performClick();
        idleUntil(() -> ticketsOf(next) != null && ticketsOf(next).getInactiveCount() == 1);
    }
}
