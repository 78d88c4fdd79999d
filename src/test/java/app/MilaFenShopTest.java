package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import app.barcode3.AssetsPropertyReader;
import app.model.Account;
import app.model.Product;
import app.model.Response2;
import app.request.ProductLocation;
import stubs.shop.ShopServer;

/** The client layer as the app calls it through MilaFen, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class MilaFenShopTest {

    private static final String EMAIL = "rider@example.com";
    private static final String PHONE = "+358401234567";
    private static final String PASSWORD = "secret-42";

    private ShopServer server;
    private MilaFen milaFen;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        AssetsPropertyReader.getInstance().loadConfig(context.getAssets(), "paikkuri-**.properties", "paikkuri-eu.properties");
        Properties asset = AssetsPropertyReader.getInstance().getProperties();
        // The asset's shop, on the port the stand-in got.
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        milaFen = MilaFen.getInstance();
        milaFen.initialize(context, "iQ-Paikkuri/3.4.15 (Android/35)", null);
        milaFen.setApiUrl(url);
        milaFen.initShop(url, asset.getProperty("shop_id"), asset.getProperty("shop_password"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits on the main looper, where the results are posted, for the callback's response. */
    private static Response2 await(Response2[] box) {
        long end = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull("no response", box[0]);
        return box[0];
    }

    /** Registers as RegistrationViewModel does (consumerset with the registration shop), then confirms the SMS code. */
    private void register() {
        final Response2[] box = new Response2[1];
        HashMap dict = new HashMap();
        dict.put("consumer_str_email", EMAIL);
        dict.put("consumer_str_telephone", PHONE);
        dict.put("consumer_str_password", PASSWORD);
        milaFen.ensureReady((ready, r) -> milaFen.switchConsumer(r2 -> { box[0] = r2; return true; }, dict, "force_skip_cache"));
        Response2 registered = await(box);
        assertTrue(registered.getDescription(), registered.isPending());
        final Response2[] verified = new Response2[1];
        milaFen.verifyIdentification(r -> { verified[0] = r; return true; }, server.getLastSmsCode(PHONE));
        assertTrue(verified[0] == null ? "" : verified[0].getDescription(), await(verified).isAccepted());
    }

    private Response2 login(String password) {
        final Response2[] box = new Response2[1];
        milaFen.sendLoginRequest(r -> { box[0] = r; return true; }, EMAIL, password, new HashMap());
        return await(box);
    }

    private Response2 transactions() {
        final Response2[] box = new Response2[1];
        milaFen.getConsumerSession().queryTransactions(r -> { box[0] = r; return true; }, null, "force_skip_cache");
        return await(box);
    }

    private JSONArray catalogue() {
        final Response2[] box = new Response2[1];
        milaFen.fetchShopProducts(new HashMap(), new ArrayList(), null, null, r -> { box[0] = r; return true; });
        Response2 r = await(box);
        assertTrue(r.getDescription(), r.isAccepted());
        return r.getJson().optJSONArray("product");
    }

    @Test
    public void loginWithTheRegisteredConsumerAndRefusesAWrongPassword() {
        register();
        Response2 login = login(PASSWORD);
        assertTrue(login.getDescription(), login.isAccepted());
        assertEquals(EMAIL, milaFen.getLoginIdentity());

        Response2 refused = login("not-the-password");
        assertTrue(refused.isRejected());
    }

    @Test
    public void catalogueIsFetched() {
        register();
        login(PASSWORD);
        assertTrue(catalogue().length() > 0);
    }

    @Test
    public void transactionsAreListed() {
        register();
        login(PASSWORD);
        Response2 r = transactions();
        assertTrue(r.getDescription(), r.isAccepted());
        assertNotNull(r.getJson().optJSONArray("transaction"));
    }

    @Test
    public void purchaseIsLeftUnpaid() throws Exception {
        register();
        login(PASSWORD);
        // As SettlePaymentViewModel does: the catalogue's product and its count.
        ProductLocation product = new ProductLocation(Product.fromJson(catalogue().getJSONObject(0)), 1);
        final Response2[] box = new Response2[1];
        Account account = new Account("IQ_BILLING", "1", "");
        milaFen.requestPaymentWithIds(r -> { box[0] = r; return true; }, account, Collections.singletonList(product), "test-purchase", new HashMap());
        Response2 paid = await(box);
        assertTrue(paid.getDescription(), paid.isPending());

        JSONArray list = transactions().getJson().getJSONArray("transaction");
        assertEquals("pending", list.getJSONObject(list.length() - 1).getString("status"));
    }
}
