/*
 * Maps a consumer JSON object into a UserProfile. Flat fields go straight to setters.
 * "consumer_account" entries become Account objects ordered by their position in the array.
 * "consumer_dict_keystore" becomes string properties. Three string arrays become the product,
 * payment-method and login-method lists. Missing keys give the JSONObject opt defaults: empty
 * strings, false and NaN.
 */
package app.account;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.Account;
import app.model.UserProfile;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerParser extends BaseJsonParser {

    /**
     * Single hook for the profile's string reads, so a subclass override changes how each of them
     * is read; optString gives "" for a missing key.
     */
    protected String optStringField(JSONObject jsonObject, String key) {
        return jsonObject.optString(key);
    }

    @Override
    public UserProfile parseBody(JSONObject jsonObject) {
        UserProfile consumerInfo = new UserProfile();
        consumerInfo.setUserId(this.optStringField(jsonObject, "login_identity"));
        consumerInfo.setFirstName(this.optStringField(jsonObject, "consumer_str_firstname"));
        consumerInfo.setLastName(this.optStringField(jsonObject, "consumer_str_lastname"));
        consumerInfo.setEmail(this.optStringField(jsonObject, "consumer_str_email"));
        // optBoolean without a default gives false when the key is missing or not boolean-like.
        consumerInfo.setEmailVerified(jsonObject.optBoolean("consumer_active"));
        consumerInfo.setLocale(this.optStringField(jsonObject, "consumer_registration"));
        consumerInfo.setMarketingConsent(jsonObject.optBoolean("lostpassword_used", false));
        consumerInfo.setNewsletter(jsonObject.optBoolean("consumer_bool_receipt"));
        consumerInfo.setLanguage(this.optStringField(jsonObject, "consumer_str_language"));
        consumerInfo.setTimeZone(this.optStringField(jsonObject, "consumer_str_timezone"));
        consumerInfo.setCountry(this.optStringField(jsonObject, "consumer_str_country"));
        consumerInfo.setRegion(this.optStringField(jsonObject, "consumer_str_state"));
        consumerInfo.setCity(this.optStringField(jsonObject, "consumer_str_city"));
        consumerInfo.setAddress(this.optStringField(jsonObject, "consumer_str_address1"));
        consumerInfo.setNickname(this.optStringField(jsonObject, "consumer_str_address2"));
        consumerInfo.setPostalCode(this.optStringField(jsonObject, "consumer_str_zip"));
        consumerInfo.setPhoneNumber(this.optStringField(jsonObject, "consumer_str_telephone"));
        consumerInfo.setBirthday(this.optStringField(jsonObject, "consumer_number"));
        consumerInfo.setProvider(this.optStringField(jsonObject, "consumer_registration_status"));
        consumerInfo.setSessionToken(this.optStringField(jsonObject, "consumer_str_ssn"));
        consumerInfo.setAutoRenew(jsonObject.optBoolean("consumer_phone_required", false));
        // Read directly instead of through optStringField, so overriding that hook does not affect
        // this field.
        consumerInfo.setMiddleName(jsonObject.optString("consumer_fcm_token"));

        consumerInfo.setTermsAccepted(jsonObject.optBoolean("consumer_push_serviceinfo"));
        JSONArray accountArray = jsonObject.optJSONArray("consumer_account");
        ArrayList<Account> accounts = new ArrayList<>();

        if (accountArray != null) {
            for (int i = 0; i < accountArray.length(); ++i) {
                Account account = new Account();
                // A non-object entry yields null here, and the calls that follow then throw
                // NullPointerException.
                JSONObject accJson = accountArray.optJSONObject(i);
                account.setAccountType(accJson.optString("type"));
                account.setAccountNumber(accJson.optString("number"));
                // Limited is true whenever the "left" key exists. The balance is NaN when it is
                // missing, since optDouble has no default here.
                account.setLimited(accJson.has("left"));
                account.setBalance(accJson.optDouble("left"));
                account.setCreditLimit(accJson.optDouble("limit"));
                // Visible defaults to true when "sign" is absent.
                account.setVisible(accJson.optBoolean("sign", true));
                account.setAlias(accJson.optString("description"));
                account.setName(accJson.optString("pin"));
                // optString gives "" for a missing key. Boolean.valueOf yields true only for
                // "true" in any letter case, so any other value marks the account inactive.
                String active = accJson.optString("unfinished");
                if (active != null) {
                    try {
                        account.setActive(Boolean.valueOf(active));
                    } catch (Exception ignored) {
                    }
                }
                // Sort order is the array index, so the third entry gets 2.
                account.setSortOrder(i);
                accounts.add(account);
            }
        }

        consumerInfo.setAccounts(accounts);
        JSONObject properties = jsonObject.optJSONObject("consumer_dict_keystore");
        if (properties != null) {
            // Each key of the keystore object becomes a profile property, with its value converted
            // to a string by optString.
            Iterator it = properties.keys();

            while (it.hasNext()) {
                String key = (String) it.next();
                consumerInfo.setProperty(key, properties.optString(key));
            }
        }

        // Products are set only when the array is present, so a missing array leaves the profile's
        // products untouched.
        ArrayList collection = new ArrayList<>();
        JSONArray productarray = jsonObject.optJSONArray("consumer_list_externalid");
        if (productarray != null) {
            for (int i = 0; i < productarray.length(); ++i) {
                String prod = productarray.optString(i);
                if (prod != null) {
                    collection.add(prod);
                }
            }

            consumerInfo.setProducts(collection);
        }


        // A fresh list for each field, so the three setters never share one instance.
        collection = new ArrayList<>();
        JSONArray paymentsArray = jsonObject.optJSONArray("consumer_registration_pending");
        if (paymentsArray != null) {
            for (int i = 0; i < paymentsArray.length(); ++i) {
                String pay = paymentsArray.optString(i);
                if (pay != null) {
                    collection.add(pay);
                }
            }
        }
        // Unlike products and login methods, payment methods are always set, as an empty list when
        // the array is missing.
        consumerInfo.setPaymentMethods(collection);

        collection = new ArrayList<>();
        JSONArray authArray = jsonObject.optJSONArray("consumer_auth_providers");
        if (authArray != null) {
            for (int i = 0; i < authArray.length(); ++i) {
                String auth = authArray.optString(i);
                if (auth != null) {
                    collection.add(auth);
                }
            }
            // Set only when the array exists, as with products.
            consumerInfo.setLoginMethods(collection);
        }

        return consumerInfo;
    }
}
