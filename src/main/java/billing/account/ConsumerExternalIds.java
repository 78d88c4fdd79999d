/*
 * Manages the consumer's external ids, which are strings built as value_name_prefix and kept in
 * the consumer session. loadEntries keeps only the ids that start with one of the cached shop's
 * allowed prefixes, fetches their details through requestEntries and stores the returned array,
 * which checkEntries then counts. addExternalId has the server resolve a newly built id, rewrites
 * the session list with the resolved id first and sends it with sendConsumerSet. removeExternalId
 * sends the list without one id. Results come back through the callback interfaces.
 */
package billing.account;

import app.MilaFen;
import app.account.JsonRequestBuilder;
import app.account.ParserFactory;
import app.callback.ItemFilter;
import app.crypto.Clock;
import app.http4.HttpApiTask;
import app.http4.ResponseCache;
import app.model.Checkout;
import app.model.Response2;
import app.prefs.ResultCallback;
import app.request.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerExternalIds {

    /**
     * Last array stored by loadEntries or applyCheckResult; countActiveEntries reads it and
     * getEntries exposes it, and it is null until a fetch stores one.
     */
    private JSONArray entries = null;

    /**
     * Linear scan that returns the first object whose "id" equals targetId; elements that are not
     * objects are skipped, and a null id or a null array gives null.
     */
    public static JSONObject findEntryById(String targetId, JSONArray array) {
        if (targetId == null) {
            return null;
        }
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                String entryId = entry.optString("id", "");
                if (entryId.equals(targetId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns true as soon as one product has a non-empty time.to that Clock parses to a time at
     * or before the current time; an entry with no product array gives false.
     */
    private boolean hasValidProduct(JSONObject entry) {
        JSONArray products = entry.optJSONArray("product");
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                if (product != null) {
                    JSONObject time = product.optJSONObject("time");
                    if (time != null) {
                        String dateStr = time.optString("to", "");
                        if (!dateStr.isEmpty()) {
                            long expiresAt = Clock.getInstance().parseTime(dateStr);
                            if (expiresAt <= Clock.getInstance().currentTime()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts the stored entries that pass hasValidProduct; the count is zero when nothing has been
     * stored.
     */
    private int countActiveEntries() {
        if (entries == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                boolean hasValidProduct = hasValidProduct(entry);
                if (hasValidProduct) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Splits each id on "_" and returns the first whose first part equals field and whose second
     * part equals identifier. Example: field "BANK" and identifier "Main" match "BANK_Main_X" but
     * not "Main_BANK_X"; ids without an underscore are skipped.
     */
    private String findExistingEntry(String identifier, String field, ArrayList entries) {
        for (Object obj : entries) {
            String containerId = (String) obj;

            String[] parts = containerId.split("_");
            if (parts.length > 1) {
                boolean fieldMatch = parts[0].equals(field);
                if (fieldMatch) {
                    boolean idMatch = parts[1].equals(identifier);
                    if (idMatch) {
                        return containerId;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always answers the callback. Given items, they replace the stored array and the counts come
     * from countActiveEntries. Given null, the startup page is reset to 0 and the result stays 0
     * and false.
     */
    private void applyCheckResult(AccountCheckCallback callback, JSONArray items, Response2 resp) {
        CheckResult result = new CheckResult();
        if (items != null) {
            entries = items;
            result.activeCount = countActiveEntries();
            result.hasActive = result.activeCount > 0;
        } else {
            MilaFen.getInstance().getConsumerSession().setStartupPage(0);
        }
        callback.onChecked(result);
    }

    public interface AccountCheckCallback {
        void onChecked(CheckResult result);
    }

    public static class CheckResult {
        public int activeCount;
        public boolean hasActive;
    }

    /**
     * A blank name or value fails at once with no response; otherwise the server resolves the
     * built id, and the first entry it returns supplies the number, type and id for the stored id.
     */
    public void addExternalId(String prefix, String name, String value, ExternalIdAddCallback callback) {
        if (name.trim().isEmpty()) {
            callback.onResult(false, null);
            return;
        }
        if (value.trim().isEmpty()) {
            callback.onResult(false, null);
            return;
        }
        // Example: prefix "X", name "My Card!" and value "BANK" give "BANK_My Card_X".
        String verifyId = buildExternalId(prefix, name, value);
        ArrayList list = new ArrayList();
        list.add(verifyId);
        requestEntries(list, new ItemFilter() {

            @Override
            public boolean accepts(Response2 resp) {
                JSONObject body = (JSONObject) resp.getDataAs(JSONObject.class);
                JSONArray datas = body.optJSONArray("externalid");
                if (datas != null && datas.length() > 0) {
                    JSONObject data = datas.optJSONObject(0);
                    String accName = data.optString("number", "");
                    String type = data.optString("type", "");
                    String fetchedId = data.optString("id", "");
                    // The third part of the server's id becomes the suffix of the stored id.
                    String extractedId = extractSuffix(fetchedId);
                    if (!accName.isEmpty() && !type.isEmpty()) {
                        String registeredId = buildExternalId(extractedId, accName, type);
                        ArrayList ids = MilaFen.getInstance().getConsumerSession().getExternalIds();
                        // Removes one older id with the same type and number so the account is not
                        // listed twice, then puts the new id first.
                        String obsoleteEntry = findExistingEntry(accName, type, ids);
                        if (obsoleteEntry != null) {
                            ids.remove(obsoleteEntry);
                        }
                        ids.add(0, registeredId);
                        HashMap<String, ArrayList<String>> params = new HashMap();
                        params.put("consumer_list_externalid", ids);
                        MilaFen.getInstance().getConsumerSession().sendConsumerSet(new ResultCallback() {

                            @Override
                            public boolean onResponse(Response2 apiResponse) {
                                // On status 1 the caller hears of success before the returned
                                // consumer JSON is saved.
                                if (apiResponse.getStatusCode() == 1) {
                                    callback.onResult(true, null);
                                    JSONObject json = apiResponse.getJson();
                                    MilaFen.getInstance().getConsumerSession().saveConsumerJson(json);
                                } else {
                                    callback.onResult(false, null);
                                }
                                return true;
                            }
                        }, params, "force_skip_cache");

                    } else {
                        callback.onResult(false, null);
                    }
                } else {
                    callback.onResult(false, null);
                }
                return true;
            }

            @Override
            public boolean rejects(Response2 resp) {
                // Only this rejected path passes the server response to the callback.
                callback.onResult(false, resp);
                return true;
            }
        });
    }

    /**
     * Removes every character that is not an ASCII letter, digit, underscore or whitespace, e.g.
     * "My Card!" becomes "My Card".
     */
    public String sanitize(String raw) {
        String regex = "[^\\w\\s_]";
        return raw.replaceAll(regex, "");
    }

    /**
     * Works on a copy of the session list and removes the first equal id, while a null id removes
     * nothing. It sends the whole copy, and the stored consumer JSON is updated only when the
     * server answers 1.
     */
    public void removeExternalId(String idToRemove, ExternalIdRemoveCallback callback) {
        ArrayList currentList = MilaFen.getInstance().getConsumerSession().getExternalIds();
        ArrayList updatedList = new ArrayList(currentList);
        if (idToRemove != null) {
            updatedList.remove(idToRemove);
        }
        HashMap<String, ArrayList<String>> params = new HashMap();
        params.put("consumer_list_externalid", updatedList);
        MilaFen.getInstance().getConsumerSession().sendConsumerSet(new ResultCallback() {

            @Override
            public boolean onResponse(Response2 response) {
                if (response.getStatusCode() == 1) {
                    callback.onResult(true, null);
                    JSONObject json = response.getJson();
                    MilaFen.getInstance().getConsumerSession().saveConsumerJson(json);
                } else {
                    callback.onResult(false, null);
                }
                return true;
            }
        }, params, "force_skip_cache");
    }

    /**
     * Joins the value, the sanitized name and the sanitized prefix with "_"; the value itself is
     * not sanitized.
     */
    public String buildExternalId(String prefix, String name, String value) {
        String sanitizedName = sanitize(name);
        String builtId = value + "_" + sanitizedName + "_" + sanitize(prefix);
        return builtId;
    }

    /**
     * Returns the third "_" part, e.g. "BANK_My Card_X" gives "X"; an id with fewer than three
     * parts gives an empty string.
     */
    public String extractSuffix(String fullId) {
        String[] parts = fullId.split("_");
        if (parts.length > 2) {
            String suffix = parts[2];
            return suffix;
        }
        return "";
    }

    public JSONArray getEntries() {
        return entries;
    }

    /**
     * Prefixes come from the cached shop info's detail items; with no cache an empty list is
     * returned.
     */
    public ArrayList getAllowedPrefixes() {
        Checkout checkout = ResponseCache.getCachedShopInfo();
        if (checkout != null) {
            ArrayList prefixes = checkout.getDetails().getItems();
            return prefixes;
        }
        return new ArrayList();
    }

    /**
     * Posts a "consumerexternalid" request to the base URL carrying the login identity, the
     * merchant id and key, and the list of ids; the filter receives the outcome.
     */
    private void requestEntries(ArrayList extIds, ItemFilter callback) {
        HttpApiTask task = new HttpApiTask(MilaFen.getInstance().getBaseUrl(),callback);
        ApiRequest request = new ApiRequest("consumerexternalid", new JsonRequestBuilder(),ParserFactory.newDefaultParser(), "force_skip_cache", null);
        String loginId = MilaFen.getInstance().getLoginIdentity();
        request.putParam("login_identity", loginId);
        request.setShopId(MilaFen.getInstance().getMerchantId());
        request.setShopPassword(MilaFen.getInstance().getMerchantKey());
        request.putParam("id", extIds);
        task.execute(request);
    }

    /**
     * A null callback means nothing is done. Missing session ids, a missing shop cache or prefix
     * list, or no id matching a prefix all answer (null, null) without a request.
     */
    public void loadEntries(ExternalIdListCallback callback) {
        if (callback == null) {
            return;
        }
        ArrayList registeredIds = MilaFen.getInstance().getConsumerSession().getExternalIds();
        Checkout cache = ResponseCache.getCachedShopInfo();
        if (registeredIds == null) {
            callback.onResult(null, null);
            return;
        }
        if (cache == null) {
            callback.onResult(null, null);
            return;
        }
        ArrayList validPrefixes = cache.getDetails().getItems();

        if (validPrefixes == null) {
            callback.onResult(null, null);
            return;
        }
        ArrayList matches = new ArrayList();
        Iterator idIter = registeredIds.iterator();
        // An id matching several prefixes is added once for each match.
        while (idIter.hasNext()) {
            String currentId = (String) idIter.next();
            Iterator prefixIter = validPrefixes.iterator();
            while (prefixIter.hasNext()) {
                String prefix = (String) prefixIter.next();
                boolean startsWith = currentId.startsWith(prefix);
                if (startsWith) {
                    matches.add(currentId);
                }
            }
        }
        if (matches.isEmpty()) {
            callback.onResult(null, null);
            return;
        }
        requestEntries(matches, new ItemFilter() {

            @Override
            public boolean accepts(Response2 resp) {
                JSONObject json = (JSONObject) resp.getDataAs(JSONObject.class);
                // Successful data replaces the stored entries, which become null if the body has
                // no "externalid" array.
                if (json != null) {
                    entries = json.optJSONArray("externalid");
                    callback.onResult(entries, null);
                    return true;
                }
                return true;
            }

            @Override
            public boolean rejects(Response2 resp) {
                callback.onResult(null, resp);
                return true;
            }
        });
    }

    /**
     * Adapts loadEntries to a CheckResult through applyCheckResult; the error response is not
     * used.
     */
    public void checkEntries(AccountCheckCallback callback) {
        loadEntries((data, err) -> applyCheckResult(callback, data, err));
    }
}
