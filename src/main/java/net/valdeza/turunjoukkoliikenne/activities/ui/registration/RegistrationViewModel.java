/*
 * Holds the registration form as lazily created LiveData fields and sends it through
 * MilaFen.getInstance().registerConsumer in login. buildConsumerParams turns email, password and
 * telephone into the request map. onResult publishes whatever response comes back into the result
 * LiveData for observers. The attempted flag makes only the first login call also set skipCache.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import app.model.Response2;
import app.prefs.ResultCallback;

import java.util.HashMap;

public class RegistrationViewModel extends ViewModel {

    /**
     * Bound from onResult once in the constructor, so every request reports into getResult.
     */
    private final ResultCallback resultCallback;
    private MutableLiveData email;
    private MutableLiveData password;
    private MutableLiveData telephone;
    private MutableLiveData emailError;
    private MutableLiveData passwordError;
    private MutableLiveData attempted;
    private MutableLiveData skipCache;
    private MutableLiveData notice;
    private MutableLiveData registerState;
    private MutableLiveData result;
    public RegistrationViewModel() {
        // Bound once, so every registerConsumer call passes the same callback instance.
        resultCallback = this::onResult;
        // These starting values matter to login: attempted must be Boolean.FALSE, not null, for
        // the first call to set skipCache, because a null value does not equal Boolean.FALSE.
        getEmail().setValue("");
        getPassword().setValue("");
        getAttempted().setValue(false);
    }
    /**
     * Each getter creates its LiveData on first use, so callers always get the same instance and
     * never see null.
     */
    MutableLiveData getEmailError() {
        if (emailError == null) emailError = new MutableLiveData<>();
        return emailError;
    }
    MutableLiveData getPasswordError() {
        if (passwordError == null) passwordError = new MutableLiveData<>();
        return passwordError;
    }

    MutableLiveData getSkipCache() {
        if (skipCache == null) skipCache = new MutableLiveData<>();
        return skipCache;
    }
    MutableLiveData getRegisterState() {
        if (registerState == null) registerState = new MutableLiveData<>();
        return registerState;
    }
    MutableLiveData getNotice() {
        if (notice == null) notice = new MutableLiveData<>();
        return notice;
    }
    MutableLiveData getTelephone() {
        if (telephone == null) telephone = new MutableLiveData<>();
        return telephone;
    }
    void login() {
        // Only the first login attempt skips the cache
        if (getAttempted().getValue() == Boolean.FALSE) {
            getAttempted().setValue(true);
            getSkipCache().setValue(true);
        }
        // The last argument is always the literal "force_skip_cache", whatever skipCache holds.
        HashMap params = buildConsumerParams();
        MilaFen.getInstance().registerConsumer(resultCallback, params, "force_skip_cache");
    }
    MutableLiveData getAttempted() {
        if (attempted == null) attempted = new MutableLiveData<>();
        return attempted;
    }
    /**
     * A key is left out when its value is null or empty. A missing email or password is only
     * logged, and the map is still returned. Example: email "a@b", password "" and telephone null
     * give a map holding only consumer_str_email.
     */
    private HashMap buildConsumerParams() {
        HashMap params = new HashMap();
        String email = (String) getEmail().getValue();
        if (email != null && !email.isEmpty()) {
            params.put("consumer_str_email", email);
        } else Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
        String password = (String) getPassword().getValue();
        if (password != null && !password.isEmpty()) {
            params.put("consumer_str_password", password);
        } else Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
        String telephone = (String) getTelephone().getValue();
        if (telephone != null && !telephone.isEmpty()) {
            params.put("consumer_str_telephone", telephone);
        }
        return params;
    }
    MutableLiveData getResult() {
        if (result == null) result = new MutableLiveData<>();
        return result;
    }
    /**
     * setValue is the LiveData main-thread setter. The method always returns true.
     */
    private boolean onResult(Response2 response) {
        getResult().setValue(response);
        return true;
    }
    MutableLiveData getEmail() {
        if (email == null) email = new MutableLiveData<>();
        return email;
    }
    MutableLiveData getPassword() {
        if (password == null) password = new MutableLiveData<>();
        return password;
    }
}
