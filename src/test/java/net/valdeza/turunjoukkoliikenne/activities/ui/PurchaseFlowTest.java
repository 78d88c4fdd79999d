package net.valdeza.turunjoukkoliikenne.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.MilaFen;
import app.ShopFixture;
import app.barcode3.AssetsPropertyReader;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.AcceptPurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import stubs.shop.ShopServer;

/** Buying from the shop tab, from MainActivity as a logged-in user starts it, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private static final String EMAIL = "buyer@example.com";
    private static final String PASSWORD = "secret-9";

    private ShopServer server;
    private final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(0);
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        milaFen.setApiUrl(url);
        milaFen.initShop(url, AssetsPropertyReader.getInstance().getProperties().getProperty("shop_id"),
                AssetsPropertyReader.getInstance().getProperties().getProperty("shop_password"));
        ShopFixture.register(milaFen, server, EMAIL, "+358407654321", PASSWORD);
        assertTrue(ShopFixture.login(milaFen, EMAIL, PASSWORD).isAccepted());
        milaFen.setConsumerPin("1234");
        // The PIN dots blink for ever: frames run only as the tests move the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        server.stop();
        ShopFixture.endProcess();
    }

    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The next screen that the activity opens, of the given class. */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent[] box = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                box[0] = next;
            }
            return box[0] != null;
        });
        return box[0];
    }

    /** The shop tab's page as the web view loads it (the blank step first), and the link on it to the text. */
    private String shopLink(MainActivity main, String linkText) throws Exception {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop") != null);
        WebView web = shopView(main);
        idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadData().data);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:" + server.getPort() + "/app/product/1001/"));
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(linkText)).matcher(html);
        assertTrue(html, link.find());
        return link.group(1);
    }

    /** Follows a link of the shop page as the web view hands it to the fragment. */
    private static WebView shopView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").getView().findViewById(R.id.webView);
    }

    private static void follow(MainActivity main, String link) {
        WebView web = shopView(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    private static ProductsRecyclerAdapter ticketsOf(MainActivity activity) {
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.product_display_list);
        return view == null ? null : (ProductsRecyclerAdapter) view.getAdapter();
    }

    /** PurchaseActivity from the opened intent through the PIN to ProcessingPaymentActivity. */
    private ProcessingPaymentActivity payWithPin(Intent purchaseIntent) {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, purchaseIntent).setup().get();
        idleUntil(() -> purchase.findViewById(R.id.purchaseButton).isEnabled());
        purchase.findViewById(R.id.purchaseButton).performClick();
        Intent acceptIntent = opened(purchase, AcceptPurchaseActivity.class);
        AcceptPurchaseActivity accept = Robolectric.buildActivity(AcceptPurchaseActivity.class, acceptIntent).setup().get();
        ((EditText) accept.findViewById(R.id.pinEdit)).setText("1234");
        assertTrue(accept.isFinishing());
        shadowOf(purchase).receiveResult(acceptIntent, Activity.RESULT_OK, null);
        Intent processing = opened(purchase, ProcessingPaymentActivity.class);
        return Robolectric.buildActivity(ProcessingPaymentActivity.class, processing).setup().get();
    }

    @Test
    public void shopLinkBuysATicketThatShowsInTheTicketsList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "Single ticket"));
        ProcessingPaymentActivity processing = payWithPin(opened(main, PurchaseActivity.class));
        // The payment provider's page opens in the payment screen; the stand-in leaves it unpaid until the test pays.
        idleUntil(() -> processing.findViewById(R.id.webView) != null
                && String.valueOf(shadowOf((WebView) processing.findViewById(R.id.webView)).getLastLoadedUrl()).contains("/payment/"));
        server.setPaid(true);
        idleUntil(processing::isFinishing);
        idleUntil(() -> ticketsOf(main) != null && ticketsOf(main).getInactiveCount() == 1);
    }
}
