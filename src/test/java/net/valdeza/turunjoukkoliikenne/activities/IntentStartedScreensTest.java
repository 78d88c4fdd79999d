package net.valdeza.turunjoukkoliikenne.activities;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ShopFixture;
import app.webshop.MapWebFragment;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.GiftcardDetailActivity;

/** Screens that no other screen opens: each started by its intent does its job. */
@RunWith(RobolectricTestRunner.class)
public class IntentStartedScreensTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        ShopFixture.endProcess();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void giftcardDetailReturnsTheCardOnceNumberAndPinAreLongEnough() {
        GiftcardDetailActivity screen = Robolectric.buildActivity(GiftcardDetailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.giftcard_number_edit)).setText("12345678901234567");
        assertFalse(screen.findViewById(R.id.button_save).isEnabled());
        ((EditText) screen.findViewById(R.id.giftcard_pin_edit)).setText("123");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("12345678901234567", shadowOf(screen).getResultIntent().getStringExtra("value"));
        assertEquals("123", shadowOf(screen).getResultIntent().getStringExtra("pin"));
    }

    @Test
    public void mapActivityShowsTheMapOfItsUrl() {
        String url = "http://localhost/map.html";
        MapActivity screen = Robolectric.buildActivity(MapActivity.class, intent(MapActivity.class).putExtra("url", url)).setup().get();
        MapWebFragment map = (MapWebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        idleUntil(() -> url.equals(shadowOf(map.getWebView()).getLastLoadedUrl()));
    }

    @Test
    public void displayMessageShowsItsTextAndClosesAfterItsTime() {
        DisplayMessageActivity screen = Robolectric.buildActivity(DisplayMessageActivity.class,
                intent(DisplayMessageActivity.class).putExtra("displayTxt", "Ticket saved").putExtra("timeOut", 1000)).setup().get();
        assertEquals("Ticket saved", ((TextView) screen.findViewById(R.id.text)).getText().toString());
        idleUntil(screen::isFinishing);
    }

    @Test
    public void theOtherScreensOpen() {
        PromotionInfoPageActivity promotion = Robolectric.buildActivity(PromotionInfoPageActivity.class).setup().get();
        promotion.findViewById(R.id.notNowLink).performClick();
        assertTrue(promotion.isFinishing());
        for (Class<? extends Activity> type : java.util.Arrays.asList(OrderWizardActivity.class, LoadProductActivity.class, DummyActivity.class)) {
            assertFalse(Robolectric.buildActivity(type, intent(type)).setup().get().isFinishing());
        }
    }
}
