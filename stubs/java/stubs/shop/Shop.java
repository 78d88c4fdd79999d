// Stand-in for the app's shop server: its in-memory state (consumers, one-time passwords, SMS codes,
// transactions, parkings, disputes) and the commands that the client sends. See ShopServer.
package stubs.shop;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Shop {

    /** A registered consumer: the fields the client reads, and what only the server knows. */
    static class Consumer {
        final JSONObject data = new JSONObject();
        String password;
        String otp = "";
        String code;            // last lost-password code, usable as login_password until a new password is set
        String verifyCode;      // SMS code that confirms consumer_pending_str_telephone
        final List<JSONObject> transactions = new ArrayList<>();
        final Map<String, String> parking = new HashMap<>();   // plate -> end of its parking
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String shopId;
    private final String shopPassword;
    private final JSONObject catalogue;
    private final List<Consumer> consumers = new ArrayList<>();
    private final Map<String, String> sms = new HashMap<>();
    private final List<Object> logLines = new ArrayList<>();
    private final List<JSONObject> disputes = new ArrayList<>();
    private int sequence = 100000;
    /** Identifications and external account links (services that are not rebuilt) by id: accepted or not yet. */
    private final Map<String, Boolean> identifications = new HashMap<>();
    volatile boolean paid = false;
    String baseUrl = "";

    Shop(String shopId, String shopPassword, JSONObject catalogue) {
        this.shopId = shopId;
        this.shopPassword = shopPassword;
        this.catalogue = catalogue;
    }

    String passwordOf(String shop) {
        return shopId.equals(shop) ? shopPassword : null;
    }

    synchronized String lastCode(String number) {
        return sms.get(number);
    }

    static JSONObject error(String description) throws JSONException {
        return new JSONObject().put("status", "error").put("description", description);
    }

    private static JSONObject reject(String description) throws JSONException {
        return new JSONObject().put("status", "reject").put("description", description);
    }

    private static JSONObject accept() throws JSONException {
        return new JSONObject().put("status", "accept").put("description", "");
    }

    synchronized JSONObject run(JSONObject request) throws JSONException {
        String command = request.optString("command");
        String identity = request.optString("login_identity");
        switch (command) {
            case "ping":
                return accept();
            case "serverinfo":
                return accept().put("server", new JSONObject(self(catalogue.getJSONObject("server"))));
            case "shopinfo":
                return shopInfo();
            case "logger":
                // Sent outside the task that stores the otp, so it neither needs nor rolls one.
                logLines.add(request.opt("loglines"));
                return accept();
            case "consumerlostpassword":
                return lostPassword(identity);
            case "consumeroauth":
                // Sign-in services are not rebuilt.
                return reject("E1403 token: sign-in with " + request.optString("provider") + " is not available");
            case "consumershopproduct":
            case "consumergetfile":
                if (identity.isEmpty() || identity.equals("-")) {
                    return command.equals("consumergetfile") ? file(null, request) : products(request);
                }
                break;
            case "consumerset":
                if (identity.isEmpty()) {
                    return register(request);
                }
                break;
            default:
                break;
        }
        Consumer consumer = find(identity);
        String password = request.optString("login_password");
        if (consumer == null || password.isEmpty()) {
            return reject("E1403 login_identity: wrong login or password");
        }
        boolean loginWithCode = password.equals(consumer.code);
        if (!password.equals(consumer.otp) && !password.equals(consumer.password) && !loginWithCode) {
            // A wrong password on login is a rejected login; a wrong rolling otp is reported as such.
            return password.matches("[0-9a-f]{32}") ? error("E1103 login_password: wrong one-time password")
                    : reject("E1403 login_password: wrong login or password");
        }
        if (loginWithCode) {
            consumer.data.put("lostpassword_used", true);
        }
        JSONObject reply = command(command, consumer, request);
        if (!consumers.contains(consumer)) {
            return reply; // deleted
        }
        consumer.otp = randomHex(32);
        return reply.put("otp", consumer.otp);
    }

    private JSONObject command(String command, Consumer consumer, JSONObject request) throws JSONException {
        switch (command) {
            case "consumerget":
                // A login is accepted; a consumer_registration_pending "smsverify" has the client ask for the SMS code.
                return consumerReply(consumer).put("status", "accept");
            case "consumerset":
                return update(consumer, request);
            case "consumertransaction": {
                // The tickets: paid transactions only. The payment step finds a pending one by its id
                // (query and consumercancel by id, consumerpayment by account_partial_payment_parent), never here.
                JSONArray list = new JSONArray();
                for (int i = consumer.transactions.size() - 1; i >= 0; i--) {
                    if (consumer.transactions.get(i).optString("status").equals("accept")) {
                        list.put(consumer.transactions.get(i));
                    }
                }
                return accept().put("transaction", list);
            }
            case "consumershopproduct":
                return products(request);
            case "identification":
                return identification(request.optString("id"), "identification");
            case "consumerpayment":
                return payment(consumer, request);
            case "query":
                return query(consumer, request.optString("id"));
            case "consumercancel":
                return cancel(consumer, request.optString("id"));
            case "consumerstamp":
                return stamp(consumer, request);
            case "consumerparking":
                return parking(consumer, request);
            case "consumergetfile":
                return file(consumer, request);
            case "consumerdispute": {
                JSONObject dispute = new JSONObject().put("id", "D" + (++sequence)).put("transaction", request.optString("id"))
                        .put("text", request.optString("text")).put("category", request.optString("category"))
                        .put("login_identity", consumer.data.optString("login_identity"));
                disputes.add(dispute);
                return accept().put("id", dispute.getString("id"));
            }
            case "consumerexternalid":
                return externalIds(request);
            case "consumerexternalaccount": {
                if (request.optString("action").matches("authorize|refresh")) {
                    return identification(request.optString("id"), "externalaccount");
                }
                JSONArray ids = consumer.data.getJSONArray("consumer_list_externalid");
                String id = request.optString("provider") + ":" + request.optString("id");
                remove(ids, id);
                if (!request.optString("action").matches("delete|remove|unlink")) {
                    ids.put(id);
                }
                return consumerReply(consumer);
            }
            default:
                return error("E0101 command: unknown command " + command);
        }
    }

    /** The data as text with "{self}/" (this server's own address in catalogue.json) filled in. */
    private String self(JSONObject data) {
        return data.toString().replace("{self}\\/", baseUrl).replace("{self}/", baseUrl);
    }

    private JSONObject shopInfo() throws JSONException {
        JSONObject reply = accept();
        for (String key : new String[]{"shop", "merchant", "serviceinfo_url", "perille_url", "external_shops", "map_url", "digitransit_url"}) {
            if (catalogue.has(key)) {
                reply.put(key, new JSONObject(self(catalogue)).get(key));
            }
        }
        reply.getJSONObject("shop").put("id", shopId);
        // Login, registration and lost password all go to this one shop.
        JSONObject merchant = reply.getJSONObject("merchant");
        for (String kind : new String[]{"loginshop", "registrationshop", "lostpasswordshop"}) {
            merchant.put(kind + "_id", shopId).put(kind + "_password", shopPassword);
        }
        return reply;
    }

    private Consumer find(String identity) {
        if (identity.isEmpty()) {
            return null;
        }
        for (Consumer c : consumers) {
            if (identity.equalsIgnoreCase(c.data.optString("consumer_str_email")) || identity.equals(c.data.optString("consumer_str_telephone"))
                    || identity.equals(c.data.optString("consumer_number"))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.optString("consumer_str_email");
        String telephone = request.optString("consumer_str_telephone");
        String password = request.optString("consumer_str_password");
        if (email.isEmpty() && telephone.isEmpty()) {
            return reject("R0210 consumer_str_email: e-mail or telephone needed");
        }
        if (password.isEmpty()) {
            return reject("R0210 consumer_str_password: password needed");
        }
        if (find(email) != null) {
            return reject("R0210 consumer_str_email: already registered");
        }
        if (find(telephone) != null) {
            return reject("R0210 consumer_str_telephone: already registered");
        }
        Consumer c = new Consumer();
        String number = String.valueOf(++sequence);
        // A guest (the app's virtual login, virtual+<id>@virtual.example) has no telephone to confirm.
        boolean virtual = email.matches("virtual\\+.*@virtual\\.example");
        c.data.put("login_identity", email.isEmpty() ? telephone : email).put("consumer_number", number)
                .put("consumer_active", true).put("consumer_registration", ShopServer.timestamp(System.currentTimeMillis()))
                .put("consumer_registration_status", "registered").put("consumer_str_email", email).put("consumer_str_telephone", "")
                .put("consumer_dict_keystore", new JSONObject()).put("consumer_list_externalid", new JSONArray())
                .put("consumer_list_plates", new JSONArray()).put("consumer_str_plate_active", "")
                .put("consumer_registration_pending", virtual ? new JSONArray() : new JSONArray().put("smsverify"))
                .put("consumer_auth_providers", new JSONArray().put("password"))
                .put("consumer_bool_changers", false).put("consumer_str_changers_uuid", "")
                .put("consumer_account", new JSONArray().put(new JSONObject().put("type", "IQ_BILLING").put("number", number)
                        .put("description", "Card payment")));
        consumers.add(c);
        JSONObject reply = update(c, request);
        if (reply.optString("status").equals("reject")) {
            consumers.remove(c);
            return reply;
        }
        c.otp = randomHex(32);
        return reply.put("otp", c.otp);
    }

    /**
     * consumerset: stores the consumer_* fields; a new telephone waits for the SMS code sent to it
     * (verifyid). A new consumer other than a guest is pending until it has confirmed a telephone.
     */
    private JSONObject update(Consumer c, JSONObject request) throws JSONException {
        if (request.optBoolean("consumer_delete_safe")) {
            consumers.remove(c);
            return accept();
        }
        if (request.has("consumer_str_coupon")) {
            return redeem(c, request.optString("consumer_str_coupon"));
        }
        String email = request.optString("consumer_str_email");
        if (!email.isEmpty() && find(email) != null && find(email) != c) {
            return reject("R0210 consumer_str_email: already registered");
        }
        if (request.has("verifyid")) {
            if (c.verifyCode == null || !c.verifyCode.equals(request.optString("verifyid"))) {
                return reject("R1119 verifyid: wrong code");
            }
            c.data.put("consumer_str_telephone", c.data.optString("consumer_pending_str_telephone"));
            c.data.put("consumer_pending_str_telephone", "").put("consumer_registration_pending", new JSONArray());
            c.verifyCode = null;
        }
        JSONArray plates = c.data.getJSONArray("consumer_list_plates");
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = request.get(key);
            if (key.equals("consumer_str_password")) {
                c.password = request.getString(key);
                c.code = null;
                c.data.remove("lostpassword_used");
            } else if (key.equals("consumer_str_telephone")) {
                String telephone = request.getString(key);
                if (!telephone.equals(c.data.optString(key)) && !telephone.isEmpty()) {
                    // The same pending number again is sent the same code.
                    if (c.verifyCode == null || !telephone.equals(c.data.optString("consumer_pending_str_telephone"))) {
                        c.verifyCode = String.format("%06d", RANDOM.nextInt(1000000));
                    }
                    sms.put(telephone, c.verifyCode);
                    c.data.put("consumer_pending_str_telephone", telephone);
                    // A registered consumer's change keeps the confirmed number (accept with the
                    // pending one); a consumer without one is pending until the code is sent, with
                    // the number as its telephone.
                    if (c.data.optString(key).isEmpty() || c.data.getJSONArray("consumer_registration_pending").toString().contains("smsverify")) {
                        c.data.put("consumer_registration_pending", new JSONArray().put("smsverify")).put(key, telephone);
                    }
                }
            } else if (key.equals("consumer_dict_keystore") && value instanceof JSONObject) {
                JSONObject store = c.data.getJSONObject(key);
                for (Iterator<String> k = ((JSONObject) value).keys(); k.hasNext(); ) {
                    String name = k.next();
                    Object v = ((JSONObject) value).get(name);
                    store.put(name, "{timestamp}".equals(v) ? ShopServer.timestamp(System.currentTimeMillis()) : v);
                }
            } else if (key.equals("consumer_account")) {
                JSONObject rejected = account(c.data.getJSONArray(key), value);
                if (rejected != null) {
                    return rejected;
                }
            } else if (key.equals("consumer_str_plate_new")) {
                remove(plates, value.toString());
                plates.put(value.toString());
            } else if (key.equals("consumer_str_plate_delete")) {
                remove(plates, value.toString());
            } else if (key.startsWith("consumer_")) {
                c.data.put(key, value);
            }
        }
        return consumerReply(c);
    }

    /**
     * One change to the consumer's accounts: {index: "+", type, number} adds one (or a list of
     * accounts replaces them), {index, move: 0} moves it to the front, {index, move: "-"} removes it.
     */
    private static JSONObject account(JSONArray accounts, Object change) throws JSONException {
        if (change instanceof JSONArray) {
            for (int i = accounts.length() - 1; i >= 0; i--) {
                accounts.remove(i);
            }
            for (int i = 0; i < ((JSONArray) change).length(); i++) {
                accounts.put(((JSONArray) change).get(i));
            }
            return null;
        }
        JSONObject op = (JSONObject) change;
        if ("+".equals(op.optString("index"))) {
            accounts.put(new JSONObject().put("type", op.optString("type")).put("number", op.optString("number"))
                    .put("description", op.optString("description", op.optString("type"))).putOpt("left", op.opt("left")));
            return null;
        }
        int index = op.optInt("index", -1);
        String move = op.optString("move");
        if (index < 0 || index >= accounts.length() || !move.matches("0|-")) {
            return reject("E2102 consumer_account: cannot move account " + op.opt("index") + " by " + move);
        }
        Object account = accounts.remove(index);
        if (move.equals("0")) {
            JSONArray rest = new JSONArray(accounts.toString());
            accounts.put(0, account);
            for (int i = 0; i < rest.length(); i++) {
                accounts.put(i + 1, rest.get(i));
            }
        }
        return null;
    }

    private JSONObject consumerReply(Consumer c) throws JSONException {
        JSONObject reply = new JSONObject(c.data.toString());
        JSONArray pending = c.data.getJSONArray("consumer_registration_pending");
        reply.put("status", pending.length() > 0 ? "pending" : "accept").put("description", "");
        return pending.length() > 0 ? reply.put("pending", pending) : reply;
    }

    /** Sends a one-time login code by SMS (to the consumer's telephone, else recorded under the e-mail). */
    private JSONObject lostPassword(String identity) throws JSONException {
        Consumer c = find(identity);
        if (c == null) {
            return reject("E1403 login_identity: unknown login");
        }
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        String telephone = c.data.optString("consumer_str_telephone");
        sms.put(telephone.isEmpty() ? identity : telephone, c.code);
        return accept();
    }

    private JSONObject products(JSONObject request) throws JSONException {
        List<String> wanted = new ArrayList<>();
        Object query = request.opt("query_id");
        if (query instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) query).length(); i++) {
                wanted.add(((JSONArray) query).optString(i));
            }
        } else if (query != null && !query.toString().isEmpty()) {
            for (String id : query.toString().split(",")) {
                wanted.add(id.trim());
            }
        }
        JSONArray all = catalogue.getJSONArray("product");
        JSONArray products = new JSONArray();
        boolean identified = identifications.getOrDefault(request.optString("identification"), false);
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            // An external shop's products are sold only in it (external_shop names it), the others only outside.
            if ((wanted.isEmpty() || wanted.contains(p.optString("id"))) && p.optString("external_shop").equals(request.optString("external_shop"))) {
                JSONObject product = new JSONObject(p.toString()).put("merchant", new JSONObject().put("id", catalogue.getJSONObject("merchant").optString("id")));
                if (identified && product.optString("buyable_reason").equals("require_identification")) {
                    product.put("buyable", true).put("buyable_reason", "");
                }
                products.put(product);
            }
        }
        for (String id : wanted) {
            if (product(id) == null && periodVariant(id) != null) {
                products.put(periodVariant(id).put("merchant", new JSONObject().put("id", catalogue.getJSONObject("merchant").optString("id"))));
            }
        }
        return accept().put("product", products).put("category", catalogue.optJSONArray("category"));
    }

    /**
     * Starts an identification (no id: pending, with its id and the identification page) or polls one: the
     * person identifies on that page, so the next poll finds it accepted.
     */
    private JSONObject identification(String id, String page) throws JSONException {
        if (id.isEmpty()) {
            id = "I" + (++sequence);
            identifications.put(id, false);
            JSONObject reply = new JSONObject().put("status", "pending").put("description", "").put("id", id);
            return reply.put("url", baseUrl + "app/" + page + "/" + id);
        }
        if (!identifications.containsKey(id)) {
            return reject("E2102 id: unknown identification");
        }
        identifications.put(id, true);
        return accept().put("id", id);
    }

    private JSONObject product(String id) throws JSONException {
        JSONArray all = catalogue.getJSONArray("product");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Creates a transaction for the products; the payment provider (not rebuilt) leaves it unpaid. */
    private JSONObject payment(Consumer c, JSONObject request) throws JSONException {
        if (request.has("account_partial_payment_parent")) {
            return partialPayment(c, transaction(c, request.optString("account_partial_payment_parent")), request);
        }
        JSONArray wanted = request.optJSONArray("product");
        if (wanted == null || wanted.length() == 0) {
            return accountPayment(c, request);
        }
        String currency = catalogue.getJSONObject("merchant").optString("currency", "EUR");
        JSONArray tickets = new JSONArray();
        long cents = 0;
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject item = wanted.optJSONObject(i);
            JSONObject p = item == null ? null : product(item.optString("id")) != null ? product(item.optString("id"))
                    : periodVariant(item.optString("id"));
            if (p == null) {
                return reject("E2102 product: unknown product");
            }
            if (p.optString("buyable_reason").equals("require_identification") && !identifications.getOrDefault(request.optString("identification"), false)) {
                return reject("E2102 identification: the product needs an identification");
            }
            int count = Math.max(1, item.optInt("count", 1));
            cents += Math.round(p.optDouble("amount", 0) * 100) * count;
            JSONObject ticket = new JSONObject();
            for (String key : new String[]{"id", "name", "description", "currency", "amount", "amount_vat", "amount_no_vat",
                    "amount_vat_percent", "validityseconds", "layout_type", "display", "display-invalid", "barcode"}) {
                if (p.has(key)) {
                    ticket.put(key, p.get(key));
                }
            }
            tickets.put(ticket.put("count", count).put("valid", false).put("rebuy_id", p.optString("id")));
        }
        String id = "T" + (++sequence);
        JSONObject merchant = catalogue.getJSONObject("merchant");
        JSONObject t = new JSONObject().put("id", id).put("status", "pending")
                .put("reference", request.optString("reference", id))
                .put("timestamp", ShopServer.timestamp(System.currentTimeMillis()))
                .put("account_type", request.optString("account_type")).put("account_number", request.optString("account_number"))
                .put("currency", currency).put("amount", String.format("%d.%02d", cents / 100, cents % 100))
                .put("shop", new JSONObject().put("id", shopId).put("name", catalogue.getJSONObject("shop").optString("name"))
                        .put("receipt", "").put("reference", request.optString("reference", id)))
                .put("merchant", new JSONObject().put("id", merchant.optString("id")).put("name", merchant.optString("name")).put("logo", ""))
                .put("product", tickets);
        c.transactions.add(t);
        return partialPayment(c, t, request);
    }

    /**
     * An account with a balance ("left", such as a commuter benefit) below the price pays what it has, and the
     * transaction waits for the rest (pending "partial_payment" with the amount due); a payment whose
     * account_partial_payment_parent names it pays that rest with its own account, through the payment provider.
     */
    private JSONObject partialPayment(Consumer c, JSONObject t, JSONObject request) throws JSONException {
        if (t == null) {
            return reject("E2102 account_partial_payment_parent: unknown transaction");
        }
        JSONObject account = balanceAccount(c, t);
        long left = account == null ? 0 : Math.round(account.optDouble("left", 0) * 100), cents = Math.round(t.getDouble("amount") * 100);
        if (request.has("account_partial_payment_parent")) {
            t.remove("amount_pending");
        } else if (left > 0 && left < cents) {
            String id = t.getJSONArray("product").getJSONObject(0).optString("id");
            JSONObject p = product(id) != null ? product(id) : periodVariant(id);
            account.put("left", "0.00");
            t.put("amount_partial", String.format("%d.%02d", left / 100, left % 100))
                    .put("amount_pending", String.format("%d.%02d", (cents - left) / 100, (cents - left) % 100))
                    .put("amount_pending_surplus", p.optJSONObject("amount_surplus"));
        }
        return query(c, t.optString("id"));
    }

    /** The consumer's account that the transaction was paid with, if it has a balance. */
    private static JSONObject balanceAccount(Consumer c, JSONObject t) throws JSONException {
        JSONArray accounts = c.data.getJSONArray("consumer_account");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.has("left") && account.optString("type").equals(t.optString("account_type"))
                    && account.optString("number").equals(t.optString("account_number"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * A payment without products registers the consumer's new account with the payment provider (not rebuilt): a
     * pending transaction of nothing for that account, paid only as the provider reports it (test code, setPaid).
     */
    private JSONObject accountPayment(Consumer c, JSONObject request) throws JSONException {
        String id = "T" + (++sequence);
        c.transactions.add(new JSONObject().put("id", id).put("status", "pending").put("reference", id)
                .put("timestamp", ShopServer.timestamp(System.currentTimeMillis())).put("amount", "0.00")
                .put("currency", catalogue.getJSONObject("merchant").optString("currency", "EUR"))
                .put("account_type", request.optString("account_type")).put("account_number", request.optString("account_number"))
                .put("product", new JSONArray()));
        return query(c, id);
    }

    private JSONObject transaction(Consumer c, String id) {
        for (JSONObject t : c.transactions) {
            if (t.optString("id").equals(id) || t.optString("reference").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The payment state of a transaction: pending with the provider's url while unpaid, accept once paid. */
    private JSONObject query(Consumer c, String id) throws JSONException {
        JSONObject t = transaction(c, id);
        if (t == null) {
            return reject("E2102 id: unknown transaction");
        }
        if (paid && t.optString("status").equals("pending") && !t.has("amount_pending")) {
            t.put("status", "accept").put("receipt_id", "R" + t.optString("id"));
        }
        JSONObject reply = new JSONObject().put("status", t.optString("status")).put("description", "")
                .put("id", t.optString("id")).put("reference", t.optString("reference"))
                .put("account_amount", t.optString("amount")).put("account_currency", t.optString("currency"));
        if (t.optString("status").equals("pending") && t.has("amount_pending")) {
            reply.put("pending", new JSONArray().put("partial_payment")).put("account_amount_pending", t.optString("amount_pending"))
                    .put("account_amount_pending_surplus", t.opt("amount_pending_surplus"));
        } else if (t.optString("status").equals("pending")) {
            reply.put("url", baseUrl + "payment/" + t.optString("id"));
        } else if (t.optString("status").equals("reject")) {
            reply.put("description", "E2110 id: transaction cancelled");
        }
        return reply;
    }

    private JSONObject cancel(Consumer c, String id) throws JSONException {
        JSONObject t = transaction(c, id);
        if (t == null) {
            return reject("E2102 id: unknown transaction");
        }
        if (!t.optString("status").equals("pending")) {
            return reject("E2110 id: only an unpaid transaction can be cancelled");
        }
        JSONObject account = t.has("amount_partial") ? balanceAccount(c, t) : null;
        if (account != null) {
            // The part that a balance paid goes back to it.
            account.put("left", String.format(java.util.Locale.ROOT, "%.2f", account.optDouble("left", 0) + t.optDouble("amount_partial")));
        }
        t.put("status", "reject");
        return accept().put("id", t.optString("id"));
    }

    /** Activates the tickets of a paid transaction: valid from now. */
    private JSONObject stamp(Consumer c, JSONObject request) throws JSONException {
        JSONObject t = transaction(c, request.optString("id"));
        if (t == null) {
            return reject("E2102 id: unknown transaction");
        }
        if (!t.optString("status").equals("accept")) {
            return reject("E2110 id: transaction is not paid");
        }
        String now = ShopServer.timestamp(System.currentTimeMillis());
        JSONArray tickets = t.getJSONArray("product");
        for (int i = 0; i < tickets.length(); i++) {
            // A ticket stamped at a gate (catalogue "gate") takes the code scanned there.
            JSONObject p = product(tickets.getJSONObject(i).optString("id"));
            if (p != null && p.has("gate") && !p.optString("gate").equals(request.optString("stamper"))) {
                return reject("R0210 stamper: " + request.optString("stamper") + " is not this ticket's gate");
            }
        }
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            if (!ticket.has("validfrom")) {
                ticket.put("validfrom", now).put("valid", true).put("stamp_action", request.optString("action"));
            }
        }
        return accept().put("id", t.optString("id")).put("reference", request.optString("reference"));
    }

    private JSONObject parking(Consumer c, JSONObject request) throws JSONException {
        String plate = request.optString("str_plate");
        String action = request.optString("action");
        String now = ShopServer.timestamp(System.currentTimeMillis());
        if (action.equals("start")) {
            startParking(c.data.optString("login_identity"), plate);
        } else if (action.equals("stop")) {
            c.parking.remove(plate);
        } else if (!action.equals("status")) {
            return reject("E2102 action: unknown parking action");
        }
        String end = c.parking.getOrDefault(plate, "");
        boolean active = end.compareTo(now) > 0;
        return accept().put("str_plate", plate).put("parking_status", active ? "Active" : "Inactive")
                .put("str_parking_end", active ? end : "");
    }

    /** Parking of one of the consumer's plates, from now for the hours that the catalogue's parking_hours give (12). */
    synchronized void startParking(String identity, String plate) {
        Consumer c = find(identity);
        if (c != null && c.data.optJSONArray("consumer_list_plates").toString().contains("\"" + plate + "\"")) {
            c.parking.put(plate, ShopServer.timestamp(System.currentTimeMillis() + catalogue.optLong("parking_hours", 12) * 3600000L));
        }
    }

    /**
     * A coupon or share code (catalogue "codes": code -> the product it gives) adds its ticket as a paid
     * transaction, once for each consumer, and answers with the consumer; an unknown or used code is refused.
     */
    private JSONObject redeem(Consumer c, String code) throws JSONException {
        JSONObject entry = catalogue.optJSONObject("codes") == null ? null : catalogue.getJSONObject("codes").optJSONObject(code.toUpperCase());
        if (entry == null) {
            return reject("R0210 consumer_str_coupon: code " + code + " is not valid");
        }
        for (JSONObject t : c.transactions) {
            if (t.optString("reference").equals("code:" + code.toUpperCase())) {
                return reject("R0210 consumer_str_coupon: code " + code + " has already been used");
            }
        }
        JSONObject created = payment(c, new JSONObject().put("reference", "code:" + code.toUpperCase())
                .put("product", new JSONArray().put(new JSONObject().put("id", entry.optString("product")))));
        transaction(c, created.optString("id")).put("status", "accept").put("receipt_id", "R" + created.optString("id"));
        return consumerReply(c);
    }

    /** The product of a flexible one (flags quickperiod_N) for N days: its day price times N. */
    private JSONObject periodVariant(String id) throws JSONException {
        int cut = id.lastIndexOf('_');
        JSONObject flex = cut < 0 ? null : product(id.substring(0, cut));
        if (flex == null || !id.substring(cut + 1).matches("[0-9]{1,3}") || !flex.optJSONArray("flags").toString().contains("quickperiod_")) {
            return null;
        }
        int days = Integer.parseInt(id.substring(cut + 1));
        String amount = String.format(java.util.Locale.ROOT, "%.2f", flex.optDouble("amount") * days);
        return new JSONObject(flex.toString()).put("id", id).put("name", flex.optString("name") + ", " + days + " days")
                .put("amount", amount).put("payment_display", amount + " " + flex.optString("currency"))
                .put("validityseconds", String.valueOf(days * 86400L)).put("flags", new JSONArray());
    }

    /**
     * consumerexternalid: the travel cards (catalogue "travelcards") that the ids "TYPE_NUMBER_NAME" name, for the
     * card types that the shop's flags allow (consumer_externalid_TYPE), with their product lines; others are left out.
     */
    private JSONObject externalIds(JSONObject request) throws JSONException {
        JSONArray ids = request.optJSONArray("id") == null ? new JSONArray().put(request.optString("id")) : request.getJSONArray("id");
        JSONArray cards = catalogue.optJSONArray("travelcards") == null ? new JSONArray() : catalogue.getJSONArray("travelcards");
        JSONArray found = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String[] parts = ids.optString(i).split("_");
            for (int j = 0; j < cards.length() && parts.length > 1; j++) {
                JSONObject card = cards.getJSONObject(j);
                if (card.optString("type").equals(parts[0]) && card.optString("number").equalsIgnoreCase(parts[1])
                        && catalogue.getJSONObject("shop").getJSONArray("flags").toString().contains("\"consumer_externalid_" + parts[0] + "\"")) {
                    found.put(new JSONObject(card.toString()).put("id", ids.optString(i)));
                }
            }
        }
        return accept().put("externalid", found);
    }

    /** A file of the catalogue, or "receipt:<receipt_id>": the receipt of one of the consumer's paid transactions. */
    private JSONObject file(Consumer c, JSONObject request) throws JSONException {
        Object id = request.opt("id");
        JSONArray ids = id instanceof JSONArray ? (JSONArray) id : new JSONArray().put(String.valueOf(id));
        JSONObject files = catalogue.optJSONObject("files");
        JSONArray mime = new JSONArray(), data = new JSONArray(), refresh = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject f = files == null ? null : files.optJSONObject(ids.optString(i));
            for (JSONObject t : c == null ? new ArrayList<JSONObject>() : c.transactions) {
                if (ids.optString(i).equals("receipt:" + t.optString("receipt_id"))) {
                    f = new JSONObject().put("mime", "text/html").put("text", "<html><body><h1>Receipt " + t.optString("receipt_id")
                            + "</h1><p>" + t.getJSONObject("merchant").optString("name") + ", transaction " + t.optString("id") + ": "
                            + t.optString("amount") + " " + t.optString("currency") + "</p></body></html>");
                }
            }
            if (f == null) {
                return reject("E2102 id: unknown file " + ids.optString(i));
            }
            mime.put(f.optString("mime"));
            data.put(Base64.getEncoder().encodeToString(f.optString("text").getBytes(StandardCharsets.UTF_8)));
            refresh.put("");
        }
        return accept().put("mime", mime).put("data", data).put("refresh", refresh);
    }

    private static void remove(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.optString(i))) {
                array.remove(i);
            }
        }
    }

    private static String randomHex(int length) {
        StringBuilder out = new StringBuilder();
        while (out.length() < length) {
            out.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return out.toString();
    }
}
