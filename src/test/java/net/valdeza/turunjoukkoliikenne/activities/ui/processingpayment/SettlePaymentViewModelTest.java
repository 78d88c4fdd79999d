package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import app.MilaFen;
import app.barcode3.AssetsPropertyReader;
import app.model.Account;
import app.model.Product;
import app.model.Response2;
import stubs.shop.ShopServer;

/** The payment step as ProcessingPaymentActivity drives it: the stand-in's billing provider leaves the payment unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SettlePaymentViewModelTest {

    private ShopServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Response2 await(Response2[] box) {
        long end = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull("no response", box[0]);
        return box[0];
    }

    @Test
    public void billingPaymentStaysPendingWithTheProvidersUrl() throws Exception {
        server = ShopServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        AssetsPropertyReader.getInstance().loadConfig(context.getAssets(), "paikkuri-**.properties", "paikkuri-eu.properties");
        Properties asset = AssetsPropertyReader.getInstance().getProperties();
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        MilaFen milaFen = MilaFen.getInstance();
        milaFen.initialize(context, "iQ-Paikkuri/3.4.15 (Android/35)", null);
        milaFen.setApiUrl(url);
        milaFen.initShop(url, asset.getProperty("shop_id"), asset.getProperty("shop_password"));

        // A registered, logged-in consumer and a product from the shop's catalogue.
        HashMap dict = new HashMap();
        dict.put("consumer_str_email", "payer@example.com");
        dict.put("consumer_str_telephone", "+358401112233");
        dict.put("consumer_str_password", "secret-7");
        Response2[] box = new Response2[1];
        milaFen.ensureReady((ready, r) -> milaFen.switchConsumer(r2 -> { box[0] = r2; return true; }, dict, "force_skip_cache"));
        await(box);
        Response2[] verified = new Response2[1];
        milaFen.verifyIdentification(r -> { verified[0] = r; return true; }, server.getLastSmsCode("+358401112233"));
        await(verified);
        Response2[] login = new Response2[1];
        milaFen.sendLoginRequest(r -> { login[0] = r; return true; }, "payer@example.com", "secret-7", new HashMap());
        assertTrue(await(login).isAccepted());
        Response2[] catalogue = new Response2[1];
        milaFen.fetchShopProducts(new HashMap(), new ArrayList(), null, null, r -> { catalogue[0] = r; return true; });
        Product product = Product.fromJson(await(catalogue).getJson().optJSONArray("product").getJSONObject(0));

        SettlePaymentViewModel viewModel = (SettlePaymentViewModel) new app.payment.PaymentViewModelFactory(
                new Account("IQ_BILLING", "1", ""), product, "paikkuri", null, null, null).create(SettlePaymentViewModel.class);
        viewModel.getPaymentStarted();
        long end = System.currentTimeMillis() + 10000;
        while (viewModel.getBillingUrl().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject billing = viewModel.getBillingUrl().getValue();
        assertNotNull("no billing url", billing);
        assertTrue(billing.getString("url"), billing.getString("url").startsWith(url + "payment/"));
        assertEquals(Integer.valueOf(2), viewModel.getState().getValue());

        // The next poll finds the payment still unpaid: no result, still paying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(viewModel.getResult().getValue());
        assertEquals(Integer.valueOf(2), viewModel.getState().getValue());
    }
}
