package net.valdeza.turunjoukkoliikenne.activities.ui;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.MilaFen;
import app.ShopFixture;
import app.model.Account;
import app.model.Response2;
import app.webshop.OptionPickerDialog;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.AcceptPurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.AddPaymentMethodActivity;
import net.valdeza.turunjoukkoliikenne.activities.LoanActivity;
import net.valdeza.turunjoukkoliikenne.activities.RegisterForMorePaymentMethodsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import stubs.shop.ShopServer;

/** Buying from the shop tab, from MainActivity as a logged-in user starts it, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private static final String EMAIL = "buyer@example.com";
    private static final String PASSWORD = "secret-9";

    private ShopServer server;
    private PurchaseActivity purchase;
    private ActivityController<ProcessingPaymentActivity> processingScreen;
    private final MilaFen milaFen = MilaFen.getInstance();

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(ShopFixture.PORT);
        ShopFixture.register(ShopFixture.connect(server), server, EMAIL, "+358407654321", PASSWORD);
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

    private static WebView shopView(MainActivity main) {
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop") != null);
        return main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").getView().findViewById(R.id.webView);
    }

    /** The page that the web view goes on to once the fragment's blank step has finished. */
    private static String loaded(WebView web, String part) {
        idleUntil(() -> {
            if (shadowOf(web).getLastLoadData() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadData().data);
            }
            return String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(part);
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The link to the text on the shop tab's page, fetched from the stand-in as the web view would. */
    private String shopLink(MainActivity main, String part, String linkText) throws Exception {
        String page = loaded(shopView(main), part);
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
    private static void follow(MainActivity main, String link) {
        WebView web = shopView(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    private static ProductsRecyclerAdapter ticketsOf(MainActivity activity) {
        ProductsListFragment list = (ProductsListFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentProducts");
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(R.id.product_display_list);
        return view == null ? null : (ProductsRecyclerAdapter) view.getAdapter();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text, or the row that holds it. */
    private static void tap(View root, String text) {
        idleUntil(() -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** PurchaseActivity from the opened intent through the PIN to ProcessingPaymentActivity, on the provider's page. */
    private ProcessingPaymentActivity payWithPin(Intent purchaseIntent) {
        purchase = Robolectric.buildActivity(PurchaseActivity.class, purchaseIntent).setup().get();
        return onTheProvidersPage(throughThePin());
    }

    /** The payment provider's page opens in the payment screen; the stand-in leaves it unpaid until the test pays. */
    private static ProcessingPaymentActivity onTheProvidersPage(ProcessingPaymentActivity processing) {
        idleUntil(() -> processing.findViewById(R.id.webView) != null
                && String.valueOf(shadowOf((WebView) processing.findViewById(R.id.webView)).getLastLoadedUrl()).contains("/payment/"));
        return processing;
    }

    /** The purchase screen's button, the PIN and the payment screen that it opens. */
    private ProcessingPaymentActivity throughThePin() {
        idleUntil(() -> purchase.findViewById(R.id.purchaseButton).isEnabled());
        purchase.findViewById(R.id.purchaseButton).performClick();
        Intent acceptIntent = opened(purchase, AcceptPurchaseActivity.class);
        AcceptPurchaseActivity accept = Robolectric.buildActivity(AcceptPurchaseActivity.class, acceptIntent).setup().get();
        ((EditText) accept.findViewById(R.id.pinEdit)).setText("1234");
        assertTrue(accept.isFinishing());
        shadowOf(purchase).receiveResult(acceptIntent, Activity.RESULT_OK, null);
        processingScreen = Robolectric.buildActivity(ProcessingPaymentActivity.class, opened(purchase, ProcessingPaymentActivity.class)).setup();
        return processingScreen.get();
    }

    /** Pays on the provider's page (test code only) and waits for the ticket in the tickets list. */
    private void paidToTheTicketsList(MainActivity main, Intent purchaseIntent, int tickets) {
        paid(main, payWithPin(purchaseIntent), tickets);
    }

    private void paid(MainActivity main, ProcessingPaymentActivity processing, int tickets) {
        server.setPaid(true);
        idleUntil(processing::isFinishing);
        server.setPaid(false);
        assertTrue(purchase.isFinishing());
        idleUntil(() -> ticketsOf(main) != null && ticketsOf(main).getInactiveCount() == tickets);
    }

    @Test
    public void shopLinkBuysATicketThatShowsInTheTicketsList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Single ticket"));
        paidToTheTicketsList(main, opened(main, PurchaseActivity.class), 1);
        // The payment_return_url that SettlePaymentViewModel sends brings the provider's return to the payment screen.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.mobilepay_call_uri) + "://IQ_BILLING"));
        assertEquals(ProcessingPaymentActivity.class.getName(), main.getPackageManager().resolveActivity(back, 0).activityInfo.name);
    }

    @Test
    public void variantPickedFromTheOptionsChangesThePrice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Zone ticket"));
        purchase = Robolectric.buildActivity(PurchaseActivity.class, opened(main, PurchaseActivity.class)).setup().get();
        // The first value of each option is chosen at first: zones AB.
        idleUntil(() -> find(purchase.findViewById(R.id.purchaseButton).getRootView(), "Zones AB") != null);
        tap(purchase.findViewById(R.id.purchaseButton).getRootView(), "Zones AB");
        idleUntil(() -> purchase.getSupportFragmentManager().findFragmentByTag("options") != null
                && purchase.getSupportFragmentManager().findFragmentByTag("options").getView() != null);
        OptionPickerDialog picker = (OptionPickerDialog) purchase.getSupportFragmentManager().findFragmentByTag("options");
        ListView values = picker.requireView().findViewById(R.id.list);
        values.performItemClick(null, 1, 1);
        idleUntil(() -> ((TextView) purchase.findViewById(R.id.purchaseButton)).getText().toString().contains("4.50"));
        assertTrue(find(purchase.findViewById(R.id.purchaseButton).getRootView(), "Zones ABC") != null);
    }

    /** The consumer's own account of the type among the payment methods, not the row that adds one. */
    private static View ownAccountRow(SelectPaymentPrePurchaseActivity methods, String type) {
        ViewGroup rows = methods.findViewById(R.id.addPaymentMethodLayout);
        View own = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            Account account = (Account) rows.getChildAt(i).getTag();
            if (account != null && account.getAccountType().equals(type) && !account.getAccountNumber().contains("ADD")) {
                own = rows.getChildAt(i);
            }
        }
        return own;
    }

    @Test
    public void guestChoosesThePaymentMethodFirst() throws Exception {
        // A guest is a consumer with a generated virtual login, as the start flow registers one.
        ShopFixture.register(milaFen, server, "virtual+guest1@virtual.example", "+358409998877", "guest-secret");
        assertTrue(ShopFixture.login(milaFen, "virtual+guest1@virtual.example", "guest-secret").isAccepted());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Single ticket"));
        SelectPaymentPrePurchaseActivity methods = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class,
                opened(main, SelectPaymentPrePurchaseActivity.class)).setup().get();
        // The shop lets a guest add no method (virtual_account_type): the card's row offers an account instead.
        assertTrue(row(methods, "NO ADD").isEnabled());
        row(methods, "NO ADD").performClick();
        RegisterForMorePaymentMethodsActivity offer = Robolectric.buildActivity(RegisterForMorePaymentMethodsActivity.class,
                opened(methods, RegisterForMorePaymentMethodsActivity.class)).setup().get();
        offer.findViewById(R.id.registerButton).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        ownAccountRow(methods, "IQ_BILLING").performClick();
        Intent purchaseIntent = opened(methods, PurchaseActivity.class);
        assertEquals("IQ_BILLING", ((Account) purchaseIntent.getSerializableExtra("SELECTED_ACCOUNT")).getAccountType());
        paidToTheTicketsList(main, purchaseIntent, 1);
    }

    /** The row of the payment methods whose account number is the given one ("ADD" adds a method, "NO ADD" needs an account). */
    private static View row(SelectPaymentPrePurchaseActivity methods, String number) {
        ViewGroup rows = methods.findViewById(R.id.addPaymentMethodLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Account account = (Account) rows.getChildAt(i).getTag();
            if (account != null && account.getAccountNumber().equals(number)) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void methodAddedWhileChoosingIsTheChosenOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Day ticket"));
        purchase = Robolectric.buildActivity(PurchaseActivity.class, opened(main, PurchaseActivity.class)).setup().get();
        purchase.findViewById(R.id.paymentView).performClick();
        SelectPaymentPrePurchaseActivity methods = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class,
                opened(purchase, SelectPaymentPrePurchaseActivity.class)).setup().get();
        row(methods, "ADD").performClick();
        Intent terms = opened(methods, LoanActivity.class);
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, terms).setup().get();
        loan.findViewById(R.id.cbAgree).performClick();
        loan.findViewById(R.id.btnOk).performClick();
        idleUntil(loan::isFinishing);
        shadowOf(methods).receiveResult(terms, shadowOf(loan).getResultCode(), null);
        Intent provider = opened(methods, AddPaymentMethodActivity.class);
        // The provider registers the card and answers OK.
        server.setPaid(true);
        shadowOf(methods).receiveResult(provider, Activity.RESULT_OK, null);
        idleUntil(methods::isFinishing);
        server.setPaid(false);
        assertEquals("0", ((Account) shadowOf(methods).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT")).getAccountNumber());
    }

    @Test
    public void paymentMethodIsChosenOnItsOwnScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Day ticket"));
        purchase = Robolectric.buildActivity(PurchaseActivity.class, opened(main, PurchaseActivity.class)).setup().get();
        choosePaymentMethod("IQ_BILLING");
        assertEquals(purchase.getString(R.string.account_name_iqbilling),
                ((TextView) purchase.findViewById(R.id.paymentMethodTitle)).getText().toString());
        assertTrue(purchase.findViewById(R.id.purchaseButton).isEnabled());
    }

    /** The purchase screen's payment method, chosen on its own screen. */
    private void choosePaymentMethod(String type) {
        purchase.findViewById(R.id.paymentView).performClick();
        Intent choose = opened(purchase, SelectPaymentPrePurchaseActivity.class);
        SelectPaymentPrePurchaseActivity methods = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, choose).setup().get();
        ownAccountRow(methods, type).performClick();
        assertTrue(methods.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        shadowOf(purchase).receiveResult(choose, Activity.RESULT_OK, shadowOf(methods).getResultIntent());
    }

    /** The main screen of a consumer who has a commuter benefit with 20.00 left (its provider is not rebuilt). */
    private MainActivity withABenefit() {
        Response2[] added = new Response2[1];
        HashMap<String, Object> benefit = new HashMap<>();
        benefit.put("consumer_account", new JSONObject(Map.of("index", "+", "type", "COMMUTERBENEFIT", "number", "B1", "left", "20.00")));
        milaFen.getConsumerSession().sendConsumerSet(r -> { added[0] = r; return true; }, benefit, "force_skip_cache");
        assertTrue(ShopFixture.await(added).isAccepted());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The 30-day ticket (55.00) bought with the commuter benefit, whose balance pays only part of it: the purchase screen then asks for the rest. Gives the transaction.
     */
    private String partlyPaidWithABenefit(MainActivity main) throws Exception {
        follow(main, shopLink(main, "/app/product/", "30-day ticket"));
        purchase = Robolectric.buildActivity(PurchaseActivity.class, opened(main, PurchaseActivity.class)).setup().get();
        choosePaymentMethod("COMMUTERBENEFIT");
        ProcessingPaymentActivity processing = throughThePin();
        idleUntil(processing::isFinishing);
        idleUntil(() -> ((TextView) purchase.findViewById(R.id.purchaseButton)).getText().toString().contains("35.00"));
        // The benefit is used up: the rest goes to the consumer's other method, the card.
        assertEquals(purchase.getString(R.string.account_name_iqbilling),
                ((TextView) purchase.findViewById(R.id.paymentMethodTitle)).getText().toString());
        return shadowOf(processing).getResultIntent().getStringExtra("PurchaseTransactionId");
    }

    @Test
    public void backOnAPartialPaymentCancelsIt() throws Exception {
        MainActivity main = withABenefit();
        String transaction = partlyPaidWithABenefit(main);
        purchase.onBackPressed();
        assertTrue(purchase.isFinishing());
        // consumercancel reaches the shop: the transaction is cancelled.
        idleUntil(() -> {
            Response2[] state = new Response2[1];
            milaFen.createConsumer(r -> { state[0] = r; return true; }, transaction, false);
            idleUntil(() -> state[0] != null);
            return state[0].getStatus().equals("reject");
        });
    }

    @Test
    public void restOfAPartialPaymentIsPaidWithTheCard() throws Exception {
        MainActivity main = withABenefit();
        partlyPaidWithABenefit(main);
        paid(main, onTheProvidersPage(throughThePin()), 1);
    }

    @Test
    public void cancelledPaymentShowsThePurchaseFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Day ticket"));
        ProcessingPaymentActivity processing = payWithPin(opened(main, PurchaseActivity.class));
        processing.findViewById(R.id.cancelPayment).performClick();
        idleUntil(processing::isFinishing);
        String failed = processing.getString(R.string.details_dlg_buy_failed_message);
        assertEquals(failed + "\n" + processing.getString(R.string.cancel_purchase_message),
                ((TextView) processing.findViewById(R.id.progressText)).getText().toString());
        // The purchase screen stays, with the failure.
        assertTrue(!purchase.isFinishing());
        idleUntil(() -> purchase.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        DialogFragment dialog = (DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("r7.x0");
        idleUntil(() -> find(dialog.requireDialog().getWindow().getDecorView(), failed) != null);
    }

    @Test
    public void paymentPageReportingAfterItsScreenIsDestroyedIsIgnored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Day ticket"));
        WebView web = payWithPin(opened(main, PurchaseActivity.class)).findViewById(R.id.webView);
        // The screen is destroyed while its web view still loads the provider's page, which goes on reporting.
        processingScreen.pause().stop().destroy();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cancelledPurchaseIsNoTicketBesideThePaidOne() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        follow(main, shopLink(main, "/app/product/", "Day ticket"));
        ProcessingPaymentActivity processing = payWithPin(opened(main, PurchaseActivity.class));
        processing.findViewById(R.id.cancelPayment).performClick();
        idleUntil(processing::isFinishing);
        // Back on the main screen, whose shop takes a new purchase once it is shown again.
        shown.pause().resume();
        follow(main, shopLink(main, "/app/product/", "Single ticket"));
        paidToTheTicketsList(main, opened(main, PurchaseActivity.class), 1);
        View list = main.getSupportFragmentManager().findFragmentByTag("fragmentProducts").requireView();
        tap(list, main.getString(R.string.purchase_history_show));
        idleUntil(() -> find(list, "Single ticket") != null);
        assertNull(find(list, "Day ticket"));
    }

    @Test
    public void identificationFirstBuysTheTicketThatNeedsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Resident ticket"));
        // The identification page replaces the shop page; the fragment checks it 5 s later and then buys with it.
        loaded(shopView(main), "/app/identification/");
        Intent purchaseIntent = opened(main, PurchaseActivity.class);
        assertTrue(purchaseIntent.getStringExtra("IdentificationId").startsWith("I"));
        paidToTheTicketsList(main, purchaseIntent, 1);
    }

    @Test
    public void linkedExternalAccountOpensTheTicketThatNeedsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Resident ticket with a linked account"));
        // consumerexternalaccount: authorize gives the linking page, the refresh 5 s later finds it linked.
        loaded(shopView(main), "/app/externalaccount/");
        Intent purchaseIntent = opened(main, PurchaseActivity.class);
        assertTrue(purchaseIntent.getStringExtra("IdentificationId").startsWith("I"));
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, purchaseIntent).setup().get();
        idleUntil(() -> purchase.findViewById(R.id.purchaseButton).isEnabled());
    }

    @Test
    public void externalShopSellsItsOwnTicket() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shopView(main);
        main.findViewById(R.id.external_shops_button).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Regional shop");
        follow(main, shopLink(main, "/x/region", "Regional day ticket"));
        Intent purchaseIntent = opened(main, PurchaseActivity.class);
        assertEquals("region", purchaseIntent.getStringExtra("ExternalShopId"));
        paidToTheTicketsList(main, purchaseIntent, 1);
    }

    @Test
    public void boughtTicketIsBoughtAgainAndShowsItsReceipt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, shopLink(main, "/app/product/", "Single ticket"));
        paidToTheTicketsList(main, opened(main, PurchaseActivity.class), 1);
        View list = main.getSupportFragmentManager().findFragmentByTag("fragmentProducts").requireView();
        tap(list, main.getString(R.string.purchase_history_show));
        // The tickets list opens the feedback link from the icon of its row.
        idleUntil(() -> find(list, "Buy again") != null);
        View row = find(list, "Buy again");
        while (!(row instanceof DisplayTextLayout)) row = (View) row.getParent();
        ((DisplayTextLayout) row).getRightIconImageView().performClick();
        RePurchaseActivity again = Robolectric.buildActivity(RePurchaseActivity.class, opened(main, RePurchaseActivity.class)).setup().get();
        again.findViewById(R.id.open_receipt_button).performClick();
        ActivityController<ConsumerGetFileWebViewActivity> receipt = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class,
                opened(again, ConsumerGetFileWebViewActivity.class)).setup();
        WebView receiptView = receipt.get().getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.webView);
        idleUntil(() -> shadowOf(receiptView).getLastLoadDataWithBaseURL() != null
                && shadowOf(receiptView).getLastLoadDataWithBaseURL().data.contains("<h1>Receipt R"));
        // Built again from its saved state after the page has loaded (turned, or brought back by the system), the screen
        // shows the receipt again.
        Bundle saved = new Bundle();
        receipt.pause().stop().saveInstanceState(saved).destroy();
        ConsumerGetFileWebViewActivity rebuilt = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, receipt.getIntent()).setup(saved).get();
        WebView shownAgain = rebuilt.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.webView);
        idleUntil(() -> shadowOf(shownAgain).getLastLoadDataWithBaseURL() != null
                && shadowOf(shownAgain).getLastLoadDataWithBaseURL().data.contains("<h1>Receipt R"));
        again.findViewById(R.id.repurchase_button).performClick();
        paidToTheTicketsList(main, opened(again, PurchaseActivity.class), 2);
    }

    @Test
    public void shopPageShowsTheConnectionErrorOnlyWhileTheShopIsDownAndRetryLoadsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = shopView(main);
        View shop = main.getSupportFragmentManager().findFragmentByTag("fragmentWebShop").requireView();
        TextView error = shop.findViewById(R.id.offlineViewErrorTxt);
        idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        int port = server.getPort();
        server.stop();
        String page = loaded(web, "/app/product/");
        // The web view reaches no shop and reports it to the fragment.
        assertThrows(ConnectException.class, () -> new URL(page).openStream().close());
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page);
        assertTrue(error.isShown() && !web.isShown());
        assertTrue(error.getText().toString().startsWith(main.getString(R.string.webview_connection_failure_text)));
        server = ShopServer.start(port);
        ShadowWebView.LoadData failed = shadowOf(web).getLastLoadData();
        tap(shop, main.getString(R.string.startup_no_network_retry_button_text));
        assertNotSame(failed, shadowOf(web).getLastLoadData());
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web, "/app/product/"));
        assertTrue(web.isShown() && !error.isShown());
    }
}
