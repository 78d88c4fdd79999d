/*
 * Adds a payment account as an asynchronous state machine over MilaFen calls. start stores the
 * account details and then either marks the license ready or downloads it. The listener then calls
 * LicenseStatus.loadLicense, which records the license in the consumer dictionary and registers
 * the account. The account lookup submits a payment request, polls while the server answers 0x10,
 * and finally moves the account to the front of the list. Each step reports through StateListener
 * with the shared StatusImpl. cancel from license-ready on, and handleError from submission on,
 * roll the account back through dispatchResult.
 */
package billing.account;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.MilaFen;
import app.callback.ItemFilter;
import app.model.Account;
import app.model.Attachment;
import app.model.Response2;
import app.model.UserProfile;
import app.prefs.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddPaymentAccountHandler {

    /**
     * States passed to StateListener, with 0 meaning idle after reset. cancel and handleError
     * compare them with >=, so their numeric order matters, and STATE_SUCCESS sits above all the
     * others.
     */
    private static final int STATE_CANCELLED          = 1;
    private static final int STATE_LICENSE_READY      = 2;
    private static final int STATE_ACCOUNT_SUBMITTING = 3;
    private static final int STATE_PENDING_APPROVAL   = 4;
    private static final int STATE_SUCCESS            = 0x1111;
    private static final int STATE_FAILED             = -1;

    private String accountType     = null;
    private String accountNumber   = null;
    private String accountCode     = null;
    private Account currentAccount = null;
    private StateListener listener = null;
    private int state              = 0;
    /**
     * Request id from the 0x10 payment response, reused by every poll until reset.
     */
    private String pollToken       = null;
    /**
     * pollTask and pollHandler are set only once a poll answers 0x10 again; cancel and resumePoll
     * use them to drop the queued delayed poll.
     */
    private Runnable pollTask      = null;
    private Handler pollHandler    = null;

    /**
     * One status object for the handler's lifetime; every notification passes it, so listeners
     * read the license, key and last response from it.
     */
    private final StatusImpl status = new StatusImpl(this);

    /**
     * LicenseStatus view handed to the listener; the handler writes its fields directly, and it
     * reads the state from the owner.
     */
    private class StatusImpl implements LicenseStatus {
        private Response2 response = null;
        private Attachment license = null;
        private String licenseKey  = null;
        AddPaymentAccountHandler owner;

        /**
         * Callback for the dictionary update: on status 1 it registers the account and stores the
         * returned consumer JSON, otherwise it fails the flow; it returns true either way.
         */
        private boolean onLicenseFetched(Response2 resp) {
            if(resp.getStatusCode() == 1) {
                registerAccount();
                JSONObject jsonData = resp.getJson();
                MilaFen.getInstance().getConsumerSession().saveConsumerJson(jsonData);
            } else {
                handleError(resp);
            }
            return true;
        }

        @Override
        public void loadLicense() {
            // Ignored unless the flow has reached STATE_LICENSE_READY, so calling it too early or
            // after cancel does nothing.
            if(owner.state != STATE_LICENSE_READY) {
                return;
            }
            // When the session already holds the license, the dictionary write is skipped.
            if (MilaFen.getInstance().getConsumerSession().getState().hasLicense(owner.accountType)) {
                registerAccount();
                return;
            }
            // Example: type "CARD" gives the key "_CARD_license", which is sent with the literal
            // value "{timestamp}".
            String licenseKey = String.format("_%s_license", owner.accountType);
            HashMap<String, String> params = new HashMap<>();
            params.put(licenseKey, "{timestamp}");

            MilaFen.getInstance().getConsumerSession().setConsumerDict(this::onLicenseFetched, params,
                    "force_skip_cache");
        }

        @Override
        public Attachment getLicense() {
            return this.license;
        }

        @Override
        public void resumePoll() {
            // Acts only while a delayed poll is queued: it drops that poll and polls at once with
            // the stored token, and pollPendingStatus still returns unless the state is pending.
            if (owner.pollTask != null && owner.pollHandler != null) {
                owner.pollHandler.removeCallbacks(owner.pollTask);
                owner.pollPendingStatus(owner.pollToken);
            }
        }

        @Override
        public String getLicenseKey() {
            return this.licenseKey;
        }

        @Override
        public Response2 getResponse() {
            return response;
        }

        @Override
        public int getState() {
            return owner.state;
        }

        private StatusImpl(AddPaymentAccountHandler owner) {
            this.owner = owner;
        }
    }

    /**
     * An empty type fails at once without reset, so the failure goes to the previous run's
     * listener, if any; a null type throws. Otherwise all state is cleared before the new details
     * and listener are stored.
     */
    public void start(String accountType, String accountNumber, String accountCode,StateListener listener) {

        if (accountType.isEmpty()) {
            Response2 resp = new Response2();
            resp.setInternalErrCode(8);
            handleError(resp);
            return;
        }
        reset();
        this.accountType   = accountType;
        this.accountNumber = accountNumber;
        this.accountCode = accountCode;
        this.listener      = listener;

        // A license already on record skips the download; status.license stays null in that case,
        // so listeners cannot rely on getLicense.
        boolean licenseSignedOver = MilaFen.getInstance().getConsumerSession().getState().hasLicense(this.accountType);
        if (licenseSignedOver) {
            state = STATE_LICENSE_READY;
            status.license = null;
            notifyStateChanged(state);
        } else {
            fetchLicense();
        }
    }

    public synchronized void cancel() {
        int prevState = state;
        // The state is set first so that callbacks still in flight see the cancel;
        // handleAccountLookup and pollPendingStatus check it and stop.
        state = STATE_CANCELLED;

        if (pollTask != null && pollHandler != null) {
            pollHandler.removeCallbacks(pollTask);
        }

        // From license-ready on, but not after success, the account is rolled back with a callback
        // that ignores the result; reset then removes the listener, so no cancel notification is
        // sent.
        if (prevState >= STATE_LICENSE_READY && prevState != STATE_SUCCESS) {
            dispatchResult(AddPaymentAccountHandler::alwaysAccept);
        }
        reset();
    }

    public LicenseStatus getStatus() {
        return status;
    }

    private void fetchLicense() {

        // Example: type "CARD" downloads "CARD.license.html", bypassing the cache.
        String licenseDoc = accountType + ".license.html";

        MilaFen.getInstance().fetchFile(new ItemFilter() {

                                @Override
                                public boolean accepts(Response2 response) {
                                    int code = response.getStatusCode();
                                    // Status 1 and status 0x40 are both treated as a usable
                                    // answer; anything else fails the flow.
                                    if (code != 1 && code != 0x40) {
                                        handleError(response);
                                    } else {
                                        state = STATE_LICENSE_READY;
                                        ArrayList<Attachment> fetched =
                                                (ArrayList<Attachment>) response.getData();
                                        // An empty list still moves to license-ready, just without
                                        // an attachment.
                                        if (!fetched.isEmpty()) {
                                            status.license = fetched.get(0);
                                        }
                                        notifyStateChanged(STATE_LICENSE_READY);
                                    }
                                    return true;
                                }

                                @Override
                                public boolean rejects(Response2 response) {
                                    handleError(response);
                                    return true;
                                }
                            },
                licenseDoc, "force_skip_cache");
    }

    /**
     * Builds the Account from the stored type, number and code and asks MilaFen to add it; the
     * answer arrives in handleAccountLookup.
     */
    private synchronized void registerAccount() {
        currentAccount = new Account(accountType, accountNumber, accountCode);
        MilaFen.getInstance().addConsumerAccount(this::handleAccountLookup, currentAccount,
                "force_skip_cache");
    }

    private boolean handleAccountLookup(Response2 resp) {
        // Results that arrive after cancel, after failure or at a later step are ignored.
        if (state != STATE_LICENSE_READY) {
            return true;
        }

        int code = resp.getStatusCode();
        if (code != 1) {
            handleError(resp);
            return false;
        }

        currentAccount = findMatchingAccount(resp);

        if (currentAccount != null) {
            // Active accounts and the IQ_BILLING and GIFTCARD_FOLI types go through payment
            // submission; all other accounts skip it and are moved to the front directly.
            if (currentAccount.isActive() ||
                    accountType.equals("IQ_BILLING") ||
                    accountType.equals("GIFTCARD_FOLI")) {
                state = STATE_ACCOUNT_SUBMITTING;
                notifyStateChanged(state);
                submitAccount();
            } else {
                moveAccountToFirst();
            }
        } else {
            resp.setInternalErrCode(24);
            handleError(resp);
        }
        return true;
    }

    /**
     * Scans the profile's accounts from last to first, so among duplicates the latest entry
     * matching both type and number wins; returns null when none match or no account was built.
     */
    private Account findMatchingAccount(Response2 resp) {
        UserProfile profile = (UserProfile) resp.getData();
        List<Account> accounts = profile.getAccounts();
        if (currentAccount == null) {
            return null;
        }
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account candidate = accounts.get(i);
            if (candidate.getAccountType().equals(currentAccount.getAccountType())) {
                if (candidate.getAccountNumber().equals(currentAccount.getAccountNumber())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void submitAccount() {
        if (currentAccount == null) {
            Response2 resp = new Response2();
            resp.setInternalErrCode(6);
            handleError(resp);
        }
        MilaFen.getInstance().requestPaymentWithIds(createResponseCallback(), currentAccount,
                null, null, null);
    }

    private ResultCallback createResponseCallback() {
        return this::onPendingResponse;
    }

    /**
     * Status 1 means no approval step, so the account moves to the front. Status 0x10 stores the
     * request id as the poll token and the response URL as the license key, reports pending
     * approval and starts polling. Anything else fails.
     */
    private boolean onPendingResponse(Response2 resp) {
        String newToken;
        int code = resp.getStatusCode();
        if (code == 1) {
            moveAccountToFirst();
            return false;
        } else if (code == 0x10) {
            newToken = resp.getId();
            pollToken = newToken;
            status.licenseKey = resp.getUrl();
            state = STATE_PENDING_APPROVAL;
            notifyStateChanged(state);
            pollPendingStatus(newToken);
            return true;
        } else {
            handleError(resp);
            return false;
        }
    }

    /**
     * Asks createConsumer for the outcome of request callReqId: 1 finishes through
     * moveAccountToFirst, 0x10 schedules another try in five seconds, and anything else fails. The
     * state guard ends the loop once the flow is cancelled or failed.
     */
    private void pollPendingStatus(String callReqId) {
        if (state != STATE_PENDING_APPROVAL) {
            return;
        }
        MilaFen.getInstance().createConsumer(new ResultCallback() {

            @Override
            public boolean onResponse(Response2 response) {
                int code = response.getStatusCode();
                if (code == 1) {
                    moveAccountToFirst();
                    return true;
                }
                if (code == 0x10) {
                    scheduleTimeout();
                    return true;
                }
                handleError(response);
                return false;
            }
        }, callReqId, false);
    }

    /**
     * Final step: status 1 from moveAccountToStart brings the flow to STATE_SUCCESS; a missing
     * account fails with internal error -1.
     */
    private void moveAccountToFirst() {
        if (currentAccount == null) {
            Response2 resp = new Response2();
            resp.setInternalErrCode(-1);
            handleError(resp);
            return;
        }

        int idx = currentAccount.getSortOrder();
        new StringBuilder().append("moveAccountToFirst index = ").append(idx);

        MilaFen.getInstance().moveAccountToStart(new ResultCallback() {

            @Override
            public boolean onResponse(Response2 response) {
                int code = response.getStatusCode();
                if (code != 1) {
                    handleError(response);
                    return false;
                }
                state = STATE_SUCCESS;
                notifyStateChanged(state);
                return true;
            }
        }, currentAccount, "force_skip_cache");
    }

    /**
     * Undoes the add. For accounts that went through submission (active accounts or the two
     * special types) it calls moveAccountBack with the callback. For other accounts it answers the
     * callback at once with a "consumerset" response of code 6. Without an account, or if the call
     * throws, the callback gets internal error -1.
     */
    private void dispatchResult(ResultCallback callback) {
        if (currentAccount != null) {
            try {
                boolean canActivate = currentAccount.isActive()
                        || accountType.equals("IQ_BILLING")
                        || accountType.equals("GIFTCARD_FOLI");
                if (canActivate) {
                    MilaFen.getInstance().moveAccountBack(callback, currentAccount, null);
                } else if (callback != null) {
                    callback.onResponse(new Response2("consumerset", 6, ""));
                }
            } catch (Exception e) {
                if (callback != null) {
                    Response2 resp = new Response2();
                    resp.setInternalErrCode(-1);
                    callback.onResponse(resp);
                }
            }
        } else if (callback != null) {
            Response2 errResp = new Response2();
            errResp.setInternalErrCode(-1);
            callback.onResponse(errResp);
        }
    }

    private static boolean alwaysAccept(Response2 ignored) {
        return true;
    }

    /**
     * Central failure path: the state becomes STATE_FAILED and the response is kept for
     * getResponse. From submission on (states 3, 4 or success) the listener hears STATE_FAILED
     * through onErrorDismissed once dispatchResult's callback runs; from earlier states it is
     * notified at once.
     */
    private synchronized void handleError(Response2 resp) {
        if (resp != null && !resp.getDescription().isEmpty()) {
            new StringBuilder().append("handleError : +  ").append(resp.getDescription());
        } else {
            Log.e("AddPaymentAccountH", "Error description is empty!");
        }

        int prevState = state;
        state = STATE_FAILED;
        status.response = resp;

        if (prevState >= STATE_ACCOUNT_SUBMITTING) {
            dispatchResult(this::onErrorDismissed);
        } else {
            notifyStateChanged(STATE_FAILED);
        }
    }

    private boolean onErrorDismissed(Response2 resp) {
        notifyStateChanged(STATE_FAILED);
        return true;
    }

    private synchronized void notifyStateChanged(int newState) {
        // The listener is read once here; after reset it is null and notifications are dropped.
        StateListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onStateChanged(newState, this.status);
        }
    }

    /**
     * Clears the run but leaves accountNumber, accountCode and the status fields alone; start
     * overwrites number and code, while license, key and response keep earlier values until
     * replaced.
     */
    private synchronized void reset() {
        accountType   = null;
        currentAccount = null;
        listener      = null;
        state         = 0;
        pollToken     = null;
        pollHandler   = null;
        pollTask      = null;
    }

    // Polls the pending status again after five seconds
    private void scheduleTimeout() {
        pollTask = this::retryPoll;
        // The handler is bound to the main looper, so retryPoll and the next poll request run on
        // the main thread.
        pollHandler = new Handler(Looper.getMainLooper());
        pollHandler.postDelayed(pollTask, 5000L);
    }

    private void retryPoll() {
        // The token is read when the task runs; after reset it is null, but pollPendingStatus
        // returns first because the state is no longer pending.
        String token = pollToken;
        pollPendingStatus(token);
    }
}
