package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import app.MilaFen;
import app.ShopFixture;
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

    @Test
    public void billingPaymentStaysPendingWithTheProvidersUrl() throws Exception {
        server = ShopServer.start(ShopFixture.PORT);
        MilaFen milaFen = ShopFixture.connect(server);
        String url = "http://127.0.0.1:" + server.getPort() + "/";

        // A registered, logged-in consumer and a product from the shop's catalogue.
        ShopFixture.register(milaFen, server, "payer@example.com", "+358401112233", "secret-7");
        assertTrue(ShopFixture.login(milaFen, "payer@example.com", "secret-7").isAccepted());
        Response2[] catalogue = new Response2[1];
        milaFen.fetchShopProducts(new HashMap(), new ArrayList(), null, null, r -> { catalogue[0] = r; return true; });
        Product product = Product.fromJson(ShopFixture.await(catalogue).getJson().optJSONArray("product").getJSONObject(0));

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
