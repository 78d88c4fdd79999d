package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
        server = ShopServer.start(ShopFixture.PORT);
        milaFen = ShopFixture.connect(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register() {
        ShopFixture.register(milaFen, server, EMAIL, PHONE, PASSWORD);
    }

    private Response2 login(String password) {
        return ShopFixture.login(milaFen, EMAIL, password);
    }

    private Response2 transactions() {
        final Response2[] box = new Response2[1];
        milaFen.getConsumerSession().queryTransactions(r -> { box[0] = r; return true; }, null, "force_skip_cache");
        return ShopFixture.await(box);
    }

    private JSONArray catalogue() {
        final Response2[] box = new Response2[1];
        milaFen.fetchShopProducts(new HashMap(), new ArrayList(), null, null, r -> { box[0] = r; return true; });
        Response2 r = ShopFixture.await(box);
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
        Response2 paid = ShopFixture.await(box);
        assertTrue(paid.getDescription(), paid.isPending());

        // Unpaid, it is no ticket: the transactions list holds the paid ones.
        assertEquals(0, transactions().getJson().getJSONArray("transaction").length());
    }

    /** The start's server info request carries the app's User-Agent, as its other requests do. */
    @Test
    public void serverInfoRequestCarriesTheAppsUserAgent() throws Exception {
        CompletableFuture<String> agent = new CompletableFuture<>();
        HttpServer shop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shop.createContext("/", exchange -> {
            agent.complete(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        shop.start();
        try {
            milaFen.initShop("http://127.0.0.1:" + shop.getAddress().getPort() + "/", "shop", "key");
            milaFen.fetchServerAndShopInfo(r -> true, "force_skip_cache");
            assertEquals(milaFen.getUserAgent(), agent.get(10, TimeUnit.SECONDS));
        } finally {
            shop.stop(0);
        }
    }
}
