/*
 * Drives a payment from its first request to a final result and publishes each step through lazily
 * created LiveData observables. The first call to getPaymentStarted sends the payment request, and
 * payment and status responses reach onPaymentComplete through the lambda from createCallback,
 * which branches on the status string. Pending responses go to handleQueryResult, which publishes
 * a billing URL, redirect URL or partial-payment info, or fetches an operator URL, and otherwise
 * polls again one second later. Responses that end the flow are checked against the transaction
 * list and consumer data before postResult sets state 3 or 4. The stopped flag, set by
 * queryPayment or onCleared, turns scheduling and pending handling into no-ops.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.Account;
import app.model.ProductCatalog;
import app.model.Product;
import app.model.Response2;

import app.prefs.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.crypto.AnalyticsEvents;

import org.json.JSONObject;

import app.MilaFen;
import app.status.ResponseStatusParser;
import app.request.ProductLocation;
import app.init.AppEventDispatcher;

/**
 * ViewModel for the payment-settling flow.
 */
public class SettlePaymentViewModel extends ViewModel {
    private final Account account;
    private final Product purchase;
    private final String returnScheme;
    private final String identification;
    private final String pendingId;
    private final String productCode;
    /**
     * True only for a non-empty pendingId. It selects requestPayment over requestPaymentWithIds,
     * and with it an accepted response counts only when its id equals pendingId.
     */
    private final boolean hasPendingId;

    /**
     * Each observable below is created on first access by its getter.
     */
    private MutableLiveData billingUrl;
    private MutableLiveData progressVisible;
    private MutableLiveData paymentStarted;
    private MutableLiveData partialPayment;
    private MutableLiveData reference;
    private MutableLiveData result;
    private MutableLiveData redirectUrl;
    private MutableLiveData state;
    /**
     * Set once a billing or redirect URL has been published, so later pending responses for the
     * same flow do not publish it again.
     */
    private boolean urlShown = false;
    private JSONObject partialPaymentInfo = new JSONObject();
    /**
     * Empty until the first pending response supplies its id in handleQueryResult;
     * resumePendingQuery refuses to poll while it is empty.
     */
    private String paymentId = "";
    /**
     * True from scheduleQuery until onPaymentComplete runs, so resumePendingQuery does not start a
     * second polling loop.
     */
    private boolean querying = false;
    /**
     * One holder is reused by every postResult call, so each published result is the same object
     * with overwritten fields.
     */
    private final PaymentResult pendingResult = new PaymentResult();
    private final JSONObject urlData = new JSONObject();
    /**
     * Never reset once true, so the flow cannot be restarted on this instance.
     */
    private boolean stopped = false;
    /**
     * Counts error retries. It is reset to 0 on accept and pending responses and capped at 20 by
     * the error paths.
     */
    private int retryCount = 0;
    private boolean retryOnError = false;

    public SettlePaymentViewModel(Account account, Product purchase,
                                  String returnScheme, String identification,
                                  String pendingId, String productCode) {
        this.account = account;
        this.purchase = purchase;
        this.returnScheme = returnScheme;
        this.identification = identification;
        this.pendingId = pendingId;
        this.productCode = productCode;
        // Example: a null or "" pendingId gives false, a non-empty one gives true.
        this.hasPendingId = pendingId != null && !pendingId.isEmpty();
        // State 0 marks a model whose purchase has not yet been sent.
        getState().setValue(0);
    }

    // ── Retry/scheduling ────────────────────────────────────────────────────

    /** Fires the next status query after a 1 s delay. */
    private void scheduleQuery(String paymentId) {
        if (stopped) return;
        querying = true;
        // Passed on as the second argument of createConsumer; it is true when the query is for the
        // pending id itself.
        boolean equals = paymentId.equals(pendingId);
        SettlePaymentViewModel viewModel = this;
        Runnable runnable = () -> viewModel.queryPendingPayment(paymentId, equals);
        new Handler(Looper.getMainLooper())
                .postDelayed(runnable, 1000L);
    }

    /** Fires a retry-on-error query after 1 s unless 20 retries were reached while retryOnError is set. */
    private void retryQuery(String paymentId) {
        if (stopped) return;

        // With retryOnError false the count never blocks a retry, since queryPendingOnError also
        // resets it. With it true, a count of 20 schedules nothing here and posts no result.
        if (retryCount < 20 || !retryOnError) {
            SettlePaymentViewModel viewModel = this;
            Runnable runnable = () -> viewModel.queryPendingOnError(paymentId);
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 1000L);
        }
    }

    // ── Payment start (startPurchase) ────────────────────────────────────────

    private void startPurchase() {
        // State 1, hidden progress and a cleared billing URL mark a freshly sent request before
        // any response arrives.
        getState().setValue(1);
        getProgressVisible().setValue(Boolean.FALSE);
        getBillingUrl().setValue(null);
        // The shop id is the reference; it is published through getReference and later used by
        // onTransactionsChecked to find this purchase's transaction.
        String reference = purchase.getShopId();
        new StringBuilder().append("paymentCallback - startPurchase: ").append(reference);
        HashMap map = new HashMap();
        map.put("reference", reference);
        getReference().setValue(reference);
        String accountType;
        if (account.getAccountType().equals("FREE_PRODUCT")) {
            Account account1 = account;
            accountType = "IQ_BONUS";
            account1.setAccountType("IQ_BONUS");
        } else {
            accountType = account.getAccountType();
        }
        map.put("payment_return_url", returnScheme + "://" + accountType);
        String identificationCopy = identification;
        if (identificationCopy != null) {
            map.put("identification", identificationCopy);
        }
        // Without a pending id a one-element location list is sent; with one, the existing payment
        // is requested by productCode and pendingId. Both answer into onPaymentComplete with a
        // false flag.
        if (!hasPendingId) {
            int size = purchase.getIds().size();
            List list = new ArrayList();
            list.add(new ProductLocation(purchase, size));
            MilaFen.getInstance().requestPaymentWithIds(createCallback(false), account, list, "force_skip_cache", map);
        } else {
            MilaFen.getInstance().requestPayment(createCallback(false), account, productCode, pendingId, "force_skip_cache", map);
        }
    }

    /** Requests the given URL and continues with the query code once it answers. */
    private void httpGet(String url, String queryCode) {
        new StringBuilder().append("HTTP get request ").append(url).append(" ").append(queryCode);
        SettlePaymentViewModel viewModel = this;
        // The answer goes to onQueryCallback, with the query code standing in as the payment id.
        MilaFen.getInstance().fetchUrl(url, response -> viewModel.onQueryCallback(queryCode, response));
    }

    // ── Callbacks ───────────────────────────────────────────────────────────

    /** Delivers the given response through the payment callback. */
    private void deliverQueryResult(Response2 response) {
        // The response takes the same path as a real payment response, with a false flag.
        createCallback(false).onResponse(response);
    }

    /** Handles the answer of the URL request: keeps querying, retries or posts a failure. */
    private boolean onQueryCallback(String paymentId, Response2 response) {
        // A non-zero status code polls again after 1 s. A zero code is parsed; code 1 with fewer
        // than 20 retries retries, anything else posts a failure. The result is true only when
        // retrying.
        if (response.getStatusCode() != 0) {
            scheduleQuery(paymentId);
        } else {
            ResponseStatusParser.ResponseStatus status = ResponseStatusParser.parse(response);
            Log.e("SettlePaymentViewModel", "paymentCallback error: " + status.getCode());
            if (retryCount < 20 && status.getCode() == 1) {
                retryQuery(paymentId);
                return true;
            }
            postResult(false, response, status);
        }

        return false;
    }

    /** Continuation after the purchase confirmation comes back. */
    private boolean onPurchaseConfirmed(String paymentId, Response2 response,
                                        ResponseStatusParser.ResponseStatus status,
                                        Response2 confirmResponse) {
        // Status code 1 stores the consumer JSON before the result is posted.
        if (confirmResponse.getStatusCode() == 1) {
            JSONObject object = confirmResponse.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(object);
        }
        // The first parameter receives the payment status string from onTransactionsChecked, so
        // only "accept" posts success.
        postResult(paymentId.equals("accept"), response, status);
        return true;
    }

    /** Continuation after the transactions-list callback. */
    private boolean onTransactionsChecked(String status, Response2 response,
                                          String reference, ResponseStatusParser.ResponseStatus status2,
                                          Response2 transactionsResponse) {
        // The status may be raised to "accept" when the transaction list is accepted and holds an
        // accepted group for this reference; otherwise it stays as received.
        String transactionStatus = transactionsResponse.getStatus();
        String resolvedStatus;
        if (transactionStatus.equals("accept")) {
            MilaFen.getInstance().getRemoteLogger().log("received_transactions", "after purchase, status:" + response.getStatus());
            ProductCatalog catalog = (ProductCatalog) transactionsResponse.getData();
            if (catalog != null) {
                new StringBuilder().append("Current reference is : ").append(reference);
                app.model.PaymentResult transaction = catalog.findProductGroup(reference);
                if (transaction != null && transaction.isAccepted()) {
                    resolvedStatus = "accept";
                } else {
                    resolvedStatus = status;
                }
            } else {
                resolvedStatus = status;
            }
        } else {
            resolvedStatus = status;
        }
        // Only accept or reject continues to the consumer query; any other resolved status posts a
        // failure at once. onPurchaseConfirmed receives the original status string, not the
        // resolved one.
        if (!resolvedStatus.equals("accept") && !resolvedStatus.equals("reject")) {
            postResult(false, response, status2);
        } else {
            SettlePaymentViewModel viewModel = this;
            MilaFen.getInstance()
                    .queryConsumerGet(pin -> viewModel.onPurchaseConfirmed(status, response, status2, pin), "force_skip_cache",
                            AnalyticsEvents.buildReference("purchase", "Consumer after purchase : " + reference + " transactions status was :" + transactionStatus),
                    false);
        }
        return true;
    }

    /** Continuation after the query / payment response comes back. */
    private boolean onPaymentComplete(boolean success, Response2 response) {
        // Cleared first so resumePendingQuery may start polling again after any outcome.
        querying = false;
        new StringBuilder().append("paymentCallback - onComplete: ").append(response.getStatus()).append(" ").append(response.getStatusCode());
        String status = response.getStatus();
        ResponseStatusParser.ResponseStatus responseStatus;

        switch (status) {
            case "accept":
                retryCount = 0;
                JSONObject object = response.getJson();
                String id = object.optString("id");
                // The amount arrives as a string in the JSON and is parsed to a double for the
                // Purchase event.
                double accountAmount = Double.valueOf(object.optString("account_amount", ""));
                String accountCurrency = object.optString("account_currency", "");
                String referenceId = object.optString("reference", "");
                new StringBuilder().append("paymentCallback - onComplete: ").append(referenceId);
                AppEventDispatcher.getInstance().track("Purchase", id, accountAmount, accountCurrency);
                // An accepted payment for another id is not final while a pending id is set.
                // Example: pendingId "p1" and response id "p2" poll "p1" again.
                if (!hasPendingId || id.equals(this.pendingId)) {
                    responseStatus = null;
                    break;
                } else {
                    scheduleQuery(this.pendingId);
                    return true;
                }
            case "reject":
                responseStatus = ResponseStatusParser.parse(response);
                break;
            case "pending":
                retryCount = 0;
                // Once stopped, pending responses are dropped without posting a result.
                if (stopped) {
                    return false;
                } else {
                    return handleQueryResult(response);
                }
            case "error":
                responseStatus = ResponseStatusParser.parse(response);
                // The flag is false for callbacks from startPurchase and deliverQueryResult; such
                // errors, or any error after 20 retries, fall through to the transaction check.
                if (!success || retryCount >= 20) break;
                Log.e("SettlePaymentViewModel", "paymentCallback error: " + responseStatus.getCode());
                int code = responseStatus.getCode();
                // Only codes 1 and 6 schedule a retry; other codes end here with nothing scheduled
                // or posted.
                if (code != 1 && code != 6) return true;
                retryQuery(paymentId);
                return true;
            default:
                // Unknown statuses continue to the transaction check with no parsed status.
                Log.e("SettlePaymentViewModel", "Error, payment in middle state.. ? ");
                responseStatus = null;
                break;
        }

        // The reference is captured before the asynchronous query so the transaction lookup uses
        // the value published at purchase start.
        String value2 = (String) getReference().getValue();
        SettlePaymentViewModel viewModel = this;
        ResponseStatusParser.ResponseStatus finalStatus = responseStatus;
        MilaFen.getInstance().getConsumerSession()
                .queryTransactions(transactions -> viewModel.onTransactionsChecked(status, response, value2, finalStatus, transactions), AnalyticsEvents.buildReference("purchase", "Transactions for purchase : " + value2),
                "force_skip_cache");
        return true;
    }

    // ── Query helpers ────────────────────────────────────────────────────────

    private void queryPendingPayment(String paymentId, boolean success) {
        // The callback is made with a true flag, so errors from these queries may retry in
        // onPaymentComplete.
        MilaFen.getInstance().createConsumer(createCallback(true), paymentId, success);
    }

    private void queryPendingOnError(String paymentId) {
        // With retryOnError false the count restarts each time, so it is always 1 after the
        // increment and never reaches the cap.
        if (!retryOnError) {
            retryCount = 0;
        }
        new StringBuilder().append("queryPendingPaymentOnError query ").append(retryCount);
        retryCount++;
        MilaFen.getInstance().createConsumer(createCallback(true), paymentId, false);
    }

    // ── Result posting ───────────────────────────────────────────────────────

    /** Publishes the final state (3 = success, 4 = failure) and the result holder. */
    private void postResult(boolean success, Response2 response,
                            ResponseStatusParser.ResponseStatus status) {
        // State is set before the result, so state observers see 3 or 4 before the result observer
        // fires.
        PaymentResult holder = pendingResult;
        holder.status = status;
        holder.success = success;
        if (success) {
            state.setValue(3);
        } else {
            state.setValue(4);
        }
        PaymentResult holder2 = pendingResult;
        holder2.response = response;
        result.setValue(holder2);
    }

    // ── Callback factory ─────────────────────────────────────────────────────

    private ResultCallback createCallback(boolean retry) {
        SettlePaymentViewModel viewModel = this;
        // The flag becomes onPaymentComplete's success parameter, deciding whether an error
        // response may retry.
        return response -> viewModel.onPaymentComplete(retry, response);
    }

    // ── Public API ──────────────────────────────────────────────────────────

    public void setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
    }

    /** Observable for the payment flow; the first access starts the purchase. */
    public MutableLiveData<Boolean> getPaymentStarted() {
        // startPurchase runs only on the first call, because later calls find the field already
        // set.
        if (paymentStarted == null) {
            paymentStarted = new MutableLiveData();
            startPurchase();
        }
        return paymentStarted;
    }

    /** Observable carrying the JSON object with the URL to redirect to. */
    public MutableLiveData<JSONObject> getRedirectUrl() {
        if (redirectUrl == null) {
            redirectUrl = new MutableLiveData();
        }
        return redirectUrl;
    }

    /** Stops querying and delivers a "query" response for the given id shortly after. */
    public void queryPayment(String paymentId) {
        // Setting stopped first makes later scheduleQuery, retryQuery and handleQueryResult calls
        // do nothing, so no polling runs alongside the delivered response.
        stopped = true;

        Response2 response = new Response2(
                "query",
                8194,
                paymentId
        );
        // The payment id is also stored as the description of the response built here.
        response.setDescription(paymentId);
        SettlePaymentViewModel viewModel = this;
        // The response is delivered 50 ms later on the main looper through onPaymentComplete.
        Runnable runnable = () -> viewModel.deliverQueryResult(response);
        new Handler(Looper.getMainLooper())
                .postDelayed(runnable, 50L);
    }

    /** Resumes querying if it is neither stopped nor already running. */
    void resumePendingQuery() {
        // Polling resumes only when the flow is live and no query is in flight.
        if (!stopped && !querying) {
            String id = this.paymentId;
            if (id != null && !id.isEmpty()) {
                scheduleQuery(paymentId);
            } else {
                Log.e("SettlePaymentViewModel", "Cannot continue querying, ID is missing.");
            }
        }
    }

    /** Observable carrying the reference of the current purchase. */
    public MutableLiveData<String> getReference() {
        if (reference == null) {
            reference = new MutableLiveData();
        }
        return reference;
    }

    // ── handleQueryResult ──────────────────────────────────────────────────

    /** Handles a pending payment response. */
    public boolean handleQueryResult(Response2 response) {
        if (stopped) return false;
        // State 2 marks a payment waiting for completion.
        state.setValue(2);
        Account account1 = account;
        // Only the first pending response fixes the payment id; later ones do not change it.
        if (paymentId.isEmpty()) {
            paymentId = response.getId();
        }
        // A missing account or account type posts a failure with no parsed status.
        if (account1 == null) {
            postResult(false, response, null);
            return true;
        }
        String accountType = account1.getAccountType();
        if (accountType == null) {
            postResult(false, response, null);
            return true;
        }
        // When partial_payment is the only pending id, the pending amounts, id and account details
        // are published and no further query is scheduled.
        if (response.hasPendingId("partial_payment") && response.getPendingIds().size() == 1) {
            try {
                partialPaymentInfo.put("account_amount_pending", response.getJson().optString("account_amount_pending", ""));
                partialPaymentInfo.put("account_amount_pending_surplus", response.getJson().opt("account_amount_pending_surplus"));
                partialPaymentInfo.put("id", response.getId());
                partialPaymentInfo.put("account_type", account.getAccountType());
                partialPaymentInfo.put("account_number", account.getAccountNumber());
                getPartialPayment().setValue(partialPaymentInfo);
            } catch (Exception exc) {
                Log.e("SettlePaymentViewModel", " " + exc);
            }
            return true;
        }
        if (!response.getUrl().isEmpty()) {
            // For IQ_BILLING the URL is published once as a billing URL, and polling continues
            // below.
            if ("IQ_BILLING".equals(accountType) && !urlShown) {
                urlShown = true;
                getProgressVisible().setValue(Boolean.TRUE);
                try {
                    urlData.put("queryCode", response.getId());
                    urlData.put("url", response.getUrl());
                    getBillingUrl().setValue(urlData);
                } catch (Exception exc) {
                    Log.e("SettlePaymentViewModel", " " + exc);
                }
            } else if ("OPERATOR".equals(account.getAccountType())) {
                // Operator URLs are fetched directly; polling then continues from onQueryCallback
                // instead of below.
                httpGet(response.getUrl(), response.getId());
                return false;
            } else if (!urlShown) {
                urlShown = true;
                getProgressVisible().setValue(Boolean.TRUE);
                try {
                    urlData.put("queryCode", response.getId());
                    urlData.put("url", response.getUrl());
                    getRedirectUrl().setValue(urlData);
                } catch (Exception exc) {
                    Log.e("SettlePaymentViewModel", " ", exc);
                }
            }
        }
        // Reached on every path that did not return early, including when the URL was already
        // shown, so the payment is polled again after 1 s.
        scheduleQuery(paymentId);
        return false;
    }

    /** Observable carrying the progress-bar visibility. */
    public MutableLiveData<Boolean> getProgressVisible() {
        if (progressVisible == null) {
            progressVisible = new MutableLiveData();
        }
        return progressVisible;
    }

    // ── onCleared ──────────────────────────────────────────────────────────
    @Override
    protected void onCleared() {
        // Marks the flow stopped so later scheduling calls do nothing once the model is cleared.
        stopped = true;
        super.onCleared();
    }

    /** Observable carrying the flow state (0 to 4). */
    public MutableLiveData<Integer> getState() {
        // Values: 0 created, 1 request sent, 2 pending, 3 success, 4 failure.
        if (state == null) {
            state = new MutableLiveData();
        }
        return state;
    }

    /** Observable carrying partial-payment info. */
    public MutableLiveData<JSONObject> getPartialPayment() {
        if (partialPayment == null) {
            partialPayment = new MutableLiveData();
        }
        return partialPayment;
    }

    /** Observable carrying the payment result (PaymentResult). */
    public MutableLiveData<PaymentResult> getResult() {
        // Set only by postResult, with the shared PaymentResult holder.
        if (result == null) {
            result = new MutableLiveData();
        }
        return result;
    }

    /** Observable carrying the JSON object with the billing URL. */
    public MutableLiveData<JSONObject> getBillingUrl() {
        // Reset to null when the purchase starts and set to the query code and URL object for
        // IQ_BILLING accounts.
        if (billingUrl == null) {
            billingUrl = new MutableLiveData();
        }
        return billingUrl;
    }
}
