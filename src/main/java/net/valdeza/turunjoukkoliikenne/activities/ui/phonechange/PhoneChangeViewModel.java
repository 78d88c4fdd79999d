/*
 * Runs the phone change against the consumer session and publishes progress as an integer state
 * plus a ResponseStatus error LiveData. The first getState call sets state 4 and queries the
 * consumer, and the response picks number entry (1), code entry for a pending number (3), wrong
 * credentials (6) or an error (-1). updatePhoneNumber and submitActivationCode each set 4 and send
 * a consumer set request; their handlers move the state to 3, 5, -2 or -1. Each handler stores the
 * raw response in lastResult for ErrorHandler callers. setContext must run before the first
 * getState.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.Response2;

import app.crypto.ConsumerFields;

import app.callback.ItemFilter;

import app.barcode3.ErrorHandler;

import app.status.ResponseStatusParser;

import net.milafen.paikkuri.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.MilaFen;

public class PhoneChangeViewModel extends ViewModel {
    /**
     * Set by the activity through setContext and read only on the rejection path, to look up the
     * wrong_credentials string.
     */
    Context context;
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private final MutableLiveData<ResponseStatusParser.ResponseStatus> errorState = new MutableLiveData<>();

    ConsumerFields parser = new ConsumerFields();
    /**
     * The number being verified, which the screens display. It starts empty, and EnterCodeFragment
     * treats empty as "use the session number".
     */
    private String phoneNumber = "";

    private Response2 lastResult = null;

    /**
     * After a code is accepted (status 1), a pending telephone that is still there means the
     * number is not yet verified, so the state becomes -2 and the activity shows the activation
     * error. An empty pending telephone means success (5). Any other status sets -1 and publishes
     * the response's status for the fragments' error text.
     */
    private boolean onActivationResult(Response2 opStatus) {
        Response2 result = opStatus;
        lastResult = result;
        if (result.getStatusCode() == 1) {
            JSONObject json = new JSONObject();
            String telephone = null;
            try {
                json = result.getJson();
                telephone = parser.getPendingTelephone(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (telephone.isEmpty()) {
                this.state.setValue(5);
            } else {
                this.state.setValue(-2);
            }
        } else {
            this.state.setValue(-1);
            getErrorState().setValue(result.getType());
        }
        return true;
    }

    private boolean onPhoneNumberResult(Response2 opStatus) {
        lastResult = opStatus;
        int status = opStatus.getStatusCode();
        if (opStatus.getStatusCode() == 1) {
            JSONObject json = new JSONObject();
            String telephone = null;
            try {
                json = opStatus.getJson();
                telephone = parser.getPendingTelephone(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null pending telephone, which happens when reading it failed, takes the same
            // branch as a non-empty one: state 3, with phoneNumber set to that value.
            if ((telephone == null) || (!telephone.isEmpty())) {
                phoneNumber = telephone;
                this.state.setValue(3);
            } else {
                this.state.setValue(5);
            }
        } else {
            // For status 64, after the error is published, phoneNumber is reset to the telephone
            // in the response. When that telephone is empty or cannot be read, the session number
            // is used.
            if (opStatus.getStatusCode() == 64) {
                this.state.setValue(-1);
                getErrorState().setValue(opStatus.getType());
                JSONObject json = new JSONObject();
                try {
                    json = opStatus.getJson();
                    String telephone = parser.getTelephone(json);
                    if (telephone.isEmpty()) {
                        phoneNumber = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
                    } else {
                        phoneNumber = telephone;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    phoneNumber = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
                }
            } else {
                this.state.setValue(-1);
                getErrorState().setValue(opStatus.getType());
            }
        }
        return false;
    }

    private void startRegistration(Context context) {
        this.state.setValue(4);
        MilaFen.getInstance().getConsumerSession().queryConsumer(new ItemFilter() {
            @Override
            public boolean accepts(Response2 response2) {
                boolean emailverify = false;
                JSONObject json;
                Response2 status = response2;
                lastResult = status;
                int errorCode = status.getStatusCode();
                if (errorCode != 1) {
                    // Status 16 lists pending verifications by id. A null list is treated like a
                    // pending smsverify, so the pending telephone is read.
                    if (errorCode == 16) {
                        boolean smsverify;
                        boolean missing;
                        String telephone;
                        ArrayList ids = status.getPendingIds();
                        if (ids != null) {
                            emailverify = ids.contains("emailverify");
                            smsverify = ids.contains("smsverify");
                            missing = false;
                        } else {
                            missing = true;
                            smsverify = false;
                        }
                        if (missing || smsverify) {
                            json = new JSONObject();
                            telephone = null;
                            try {
                                json = status.getJson();
                                telephone = parser.getPendingTelephone(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An empty or unreadable pending telephone sends the user to number
                            // entry (1). Otherwise that number is kept and code entry (3) follows.
                            if ((telephone == null) || (telephone.isEmpty())) {
                                state.setValue(1);
                            } else {
                                phoneNumber = telephone;
                                state.setValue(3);
                            }
                        }
                        // This check runs after the smsverify branch, so a pending emailverify
                        // always ends on number entry (1) and overrides a 3 set just above.
                        if (emailverify) {
                            PhoneChangeViewModel.this.state.setValue(1);
                        }
                    } else {
                        Log.e("PhoneChangeViewModel", "onComplete: ERROR " + status.getErrorCode());
                        PhoneChangeViewModel.this.state.setValue(-1);
                    }
                } else {
                    // On success the pending telephone alone decides: empty gives 1, otherwise the
                    // number is kept and the state becomes 3. If reading it throws, the state
                    // stays at 4.
                    JSONObject json2 = new JSONObject();
                    try {
                        json = status.getJson();
                        String telephone = parser.getPendingTelephone(json);
                        if (telephone.isEmpty()) {
                            state.setValue(1);
                        } else {
                            phoneNumber = telephone;
                            state.setValue(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public boolean rejects(Response2 response2) {
                ResponseStatusParser.ResponseStatus status1 = response2.getType();
                lastResult = response2;
                // A rejection becomes 6 when the credentials error text contains the
                // wrong_credentials string; the activity then returns to number entry and reports
                // the error. Every other rejection becomes -1.
                if (ErrorHandler.getCredentialsError(status1, context).contains(context.getString(R.string.wrong_credentials))) {
                    PhoneChangeViewModel.this.state.setValue(6);
                } else {
                    PhoneChangeViewModel.this.state.setValue(-1);
                }
                return false;
            }
        }, new HashMap(), "force_skip_cache", Boolean.FALSE);
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    public Response2 getLastResult() {
        return lastResult;
    }

    /**
     * The null check makes this lazy. The first caller triggers startRegistration, and later
     * callers, including every observer, get the same LiveData without a new query.
     */
    public MutableLiveData<Integer> getState() {
        if (this.state.getValue() == null) {
            this.state.setValue(4);
            startRegistration(context);
        }
        return state;
    }
    /**
     * A placeholder status is seeded so observers receive a non-null value at once.
     */
    MutableLiveData<ResponseStatusParser.ResponseStatus> getErrorState() {
        if (this.errorState.getValue() == null) {
            this.errorState.setValue(new ResponseStatusParser.ResponseStatus());
        }
        return errorState;
    }

    /**
     * Null and empty codes are dropped before anything changes, so state 4 is set only when a
     * request is actually sent.
     */
    void submitActivationCode(String authCode) {
        if (authCode == null) {
            return;
        }
        if (authCode.isEmpty()) {
            return;
        }
        HashMap params = new HashMap();
        params.put("verifyid", authCode);
        this.state.setValue(4);
        MilaFen.getInstance().getConsumerSession().sendConsumerSet(response -> onActivationResult(response), params, null);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The number is stored even when empty. A request goes out, with state 4, only for a non-empty
     * number that differs from the session number. For example, entering the current session
     * number updates phoneNumber and leaves the state unchanged.
     */
    public void updatePhoneNumber(String number) {
        if (number == null) {
            return;
        }
        this.phoneNumber = number;
        if (number.isEmpty()) {
            return;
        }
        final String currentPhone = MilaFen.getInstance().getConsumerSession().getPhoneNumber();
        if (currentPhone.equals(number)) {
            return;
        }
        HashMap params = new HashMap();
        params.put("consumer_str_telephone", number);
        this.state.setValue(4);
        MilaFen.getInstance().getConsumerSession().sendConsumerSet(response -> onPhoneNumberResult(response), params, null);
    }
}
