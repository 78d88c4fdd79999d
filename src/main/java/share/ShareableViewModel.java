/*
 * Redeems a coupon code through the consumer session and, once it is accepted, refreshes the
 * transaction list. Outcomes are published as integer codes on statusLiveData, as the raw response
 * on stateLiveData, and as a flag on invalidLoginLiveData. A submit is checked for OTP and login,
 * then run 200 ms later on the main thread; the coupon callback starts the delayed reload on
 * "accept". The coupon request and the reload share requestPending, so at most one of them is in
 * flight at a time.
 */
package share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.crypto.AnalyticsEvents;

import app.prefs.ResultCallback;

import app.MilaFen;

import app.model.Response2;

import app.status.ResponseStatusParser;

public class ShareableViewModel extends ViewModel {

    /**
     * Negative codes report coupon outcomes and 4 reports a successful refresh; 2 (initial) and 3
     * (coupon in flight) are set as literals.
     */
    public static final int STATE_COUP_DONE = -1;
    public static final int STATE_COUP_NO_FUNDS = -2;
    public static final int STATE_TRANSACTIONS_UPDATED = 4;

    private final boolean retryEnabled = false;
    private final MutableLiveData statusLiveData = new MutableLiveData();

    /**
     * Holds the latest response from either callback; it stays null until the first one arrives.
     */
    private Response2 lastResult = null;
    private MutableLiveData invalidLoginLiveData;
    private MutableLiveData stateLiveData;
    /**
     * Bound to the main looper, so the delayed runnables run on the main thread, where
     * LiveData.setValue is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingRunnable;

    /**
     * Set when a request is sent and cleared by whichever handler receives its response; requests
     * arriving meanwhile are dropped.
     */
    private boolean requestPending = false;

    public Response2 getLastResult() {
        return lastResult;
    }

    public MutableLiveData getStatusLiveData() {
        // Seeds 2 only while no value exists, so a status set before the first call to this getter
        // is kept.
        if  (statusLiveData.getValue() == null) {
            statusLiveData.setValue(2);
        }

        return statusLiveData;
    }

    public MutableLiveData getInvalidLoginLiveData() {
        if (invalidLoginLiveData == null) {
            invalidLoginLiveData = new MutableLiveData();
        }

        return invalidLoginLiveData;
    }

    public MutableLiveData getStateLiveData() {
        if (stateLiveData == null) {
            stateLiveData = new MutableLiveData<Response2>();
        }

        return stateLiveData;
    }

    public void submitCouponCode(String msg) {
        postCouponRequest(msg);
    }

    private ResultCallback createCouponCallback() {
        return result -> handleCouponResult(result);
    }

    private ResultCallback createUpdateCallback() {
        return result -> handleUpdateResult(result);
    }

    /**
     * Clears requestPending before the switch so that the reload started on "accept" is not
     * dropped by requestTransactionUpdate's guard. The status must be non-null, because a switch
     * on a null String throws NullPointerException.
     */
    private boolean handleCouponResult(Response2 result) {
        final String status = result.getStatus();

        lastResult = result;

        getStateLiveData().setValue(result);
        requestPending = false;

        switch (status) {
            case "accept":
                // Status is left at 3 here; it changes only when the update callback answers, and
                // stays 3 if the reload's OTP or login check fails.
                reloadTransactions();
                break;

            case "reject":
                final ResponseStatusParser.ResponseStatus responseStatus = ResponseStatusParser.parse(result);
                Log.e("ShareableVM", "callback reject: " + responseStatus.getCode() + " " + responseStatus.getMessage());
                statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                break;

            case "pending":
                statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                break;

            case "error":
                // Code 5 (logged as invalid login) also raises the invalid-login flag; codes 5 and
                // 1 end as STATE_COUP_DONE, and any other code ends as STATE_COUP_NO_FUNDS.
                if (result.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    getInvalidLoginLiveData().setValue(true);
                    statusLiveData.setValue(STATE_COUP_DONE);
                } else if (result.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                    statusLiveData.setValue(STATE_COUP_DONE);
                } else {
                    statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                }

                final ResponseStatusParser.ResponseStatus responseStatus2 = ResponseStatusParser.parse(result);
                Log.e("ShareableVM", "callback reject: " + responseStatus2.getCode() + " " + responseStatus2.getMessage());
                break;

            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
                break;
        }

        return true;
    }

    private boolean handleUpdateResult(Response2 result) {
        requestPending = false;
        final String status = result.getStatus();

        lastResult = result;

        getStateLiveData().setValue(result);

        switch (status) {
            case "accept":
                statusLiveData.setValue(STATE_TRANSACTIONS_UPDATED);
                break;

            case "reject":
                statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                Log.e("ShareableVM", "callback reject: " + ResponseStatusParser.parse(result).getCode());
                break;

            case "pending":
                statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                break;

            case "error":
                // DONE is set first and then replaced for codes other than 5 and 1: code 7 ends as
                // NO_FUNDS, while code 5 stays DONE and also sets the invalid-login flag.
                statusLiveData.setValue(STATE_COUP_DONE);

                Log.e("ShareableVM", "onComplete. no net. int err: " + result.getInternalErrCode());
                Log.e("ShareableVM", "onComplete. no net: err: " +  result.getErrorCode());

                if (result.getErrorCode() == 5) {
                    Log.e("ShareableVM", "onComplete. Invalid login");
                    getInvalidLoginLiveData().setValue(true);
                } else if (result.getErrorCode() == 1) {
                    Log.e("ShareableVM", "onComplete. no net");
                } else {
                    statusLiveData.setValue(STATE_COUP_NO_FUNDS);
                }

                Log.e("ShareableVM", "callback reject: " + ResponseStatusParser.parse(result).getCode());
                break;

            default:
                Log.e("ShareableVM", "Error, in middle state.. ? ");
                break;
        }

        return true;
    }

    private void submitCoupon(String coupon) {
        // Drops a coupon submit while another request is pending, so repeated taps within one
        // round trip send only the first coupon.
        if (requestPending) {
            return;
        }

        requestPending = true;
        statusLiveData.setValue(3);
        MilaFen.getInstance().getConsumerSession().setConsumerValue("consumer_str_coupon", coupon, createCouponCallback());
    }

    private void requestTransactionUpdate() {
        if (requestPending) {
            return;
        }
        requestPending = true;

        // "force_skip_cache" appears both in the analytics reference text and as the separate
        // argument passed to queryTransactions.
        MilaFen.getInstance().getConsumerSession().queryTransactions(createUpdateCallback(), AnalyticsEvents.buildReference("user_update",
                "Transactions update share ticket force_skip_cache"), "force_skip_cache");
    }

    /**
     * With no valid OTP or no user, nothing is posted and the status becomes STATE_COUP_DONE.
     */
    private void postCouponRequest(String coupon) {

        // OTP validity is checked before the login user, so an invalid OTP is logged as such even
        // when no user exists.
        if (!MilaFen.getInstance().getConsumerSession().isOtpValid()) {
            Log.e("ShareableVM", "OTP is broken when postCodeRequest");
            statusLiveData.setValue(STATE_COUP_DONE);
            return;
        } else if (!MilaFen.getInstance().getConsumerSession().hasLoginUser()) {
            Log.e("ShareableVM", "No user exists when postCodeRequest!");
            statusLiveData.setValue(STATE_COUP_DONE);
            return;
        }

        pendingRunnable = createCouponRunnable(coupon);
        // Each call posts its own runnable 200 ms later; pendingRunnable keeps only the most
        // recent one.
        handler.postDelayed(pendingRunnable, 200);
    }

    /**
     * Unlike postCouponRequest, a failed check here only logs and leaves the status unchanged.
     */
    private void reloadTransactions() {

        if (!MilaFen.getInstance().getConsumerSession().isOtpValid()) {
            Log.e("ShareableVM", "OTP is broken when reloading transactions");
            return;
        } else if (!MilaFen.getInstance().getConsumerSession().hasLoginUser()) {
            Log.e("ShareableVM", "No user exists when reloading transactions!");
            return;
        }

        pendingRunnable = createReloadRunnable();

        handler.postDelayed(pendingRunnable, 200);
    }

    private Runnable createCouponRunnable(final String coupon) {
        return () -> {
            submitCoupon(coupon);
        };
    }

    private Runnable createReloadRunnable() {
        return () -> {
            requestTransactionUpdate();
        };
    }
}
