/*
 * Describes one API call: its command, its parameters, the shop id and password captured at
 * construction, and a cache mode deciding whether cached responses may be used. The constructor
 * adds the standard parameters: version, a 64-character random value, the device model and
 * location when available. buildBody serializes everything through the RequestBuilder and passes
 * the shop password to addHash. createResponse turns the reply into a Response2 through the
 * RequestFactory. Static counters build one process-wide request id shared by all instances.
 */
package app.request;

import android.util.Log;

import app.MilaFen;
import app.crypto.Clock;
import app.crypto.LocationFinder;
import app.crypto.SyncIntervals;
import errors.WrongHashException;
import app.model.Response2;
import app.request.core.RequestBuilder;
import app.request.core.RequestFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ApiRequest {

    /**
     * An empty value means the id has not been built yet.
     */
    private static String cachedId = "";
    private static long startTime;
    private static long randomSalt;
    private static long sequence;
    //command under which responses of this request are cached
    private String overrideCommand;
    private String shopId;
    private String shopPassword;
    final String command;
    private String session = "none";
    private long validatorStampId = -1;
    //can be either cache_rules, force_cache or force_skip_cache
    private String cacheMode = "force_skip_cache";
    //request parameters
    final HashMap params = new HashMap();
    final RequestBuilder requestBuilder;
    final RequestFactory factory;
    private static char[] ALPHABET = new char[]{
            '0', '1','2', '3', '4', '5', '6', '7', '8', '9','0', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * The id is built lazily on first use. After that the same id is returned until
     * refreshCachedId is called again.
     */
    public static String getCachedId() {
        if (cachedId.isEmpty()) {
            refreshCachedId();
        }
        return cachedId;
    }

    private String getShopId() {
        return shopId;
    }

    /**
     * randomSalt falls in 0 to 9999. sequence goes back to 0, so the next refresh produces 1.
     * Until this runs, startTime and randomSalt keep their default of 0.
     */
    public static void resetCounters(){
        Clock clock = Clock.getInstance();
        startTime = clock.currentTime() / 1000;
        Random random = new Random();
        randomSalt = random.nextInt(10000);
        sequence = 0;
    }

    /**
     * Times are clock milliseconds divided by 1000. For example, startTime 500, current time 512,
     * salt 42 and a third refresh give "500_512_42_3". Locale.US keeps the digits ASCII.
     */
    public static void refreshCachedId() {
        sequence++;
        Clock clock = Clock.getInstance();
        long currentTime = clock.currentTime() / 1000;
        cachedId = String.format(
                Locale.US,
                "%d_%d_%d_%d",
                startTime, currentTime, randomSalt, sequence);
    }

    public void putParam(String key, Object value) {
        // Null is stored as "". A key put with null therefore still counts as present for
        // getParam, and buildBody then skips its own login_password.
        params.put(key, value != null ? value : "");
    }

    /**
     * Copies entries unchanged, so null values are not replaced here. A null map is ignored.
     */
    public void putAllParams(HashMap params) {
        if(params != null) {
            this.params.putAll(params);
        }
    }

    public ApiRequest(String command,
               RequestBuilder requestBuilder,
               RequestFactory factory,
               String cacheMode,
               HashMap cachedParams){

        if(command.equals("consumerset")){
            //responses are cached under consumerget
            setOverrideCommand("consumerget");
        }
        // Keys and values are cast to String, so cachedParams must hold only Strings.
        if(cachedParams != null && !cachedParams.isEmpty()) {
            for (Object o : cachedParams.entrySet()) {
                Map.Entry item = (Map.Entry) o;
                putParam((String) item.getKey(), (String) item.getValue());
            }
        }
        // The cacheMode argument is only read for commands enabled in SyncIntervals; all other
        // commands keep force_skip_cache. It is matched with contains and force_skip_cache is
        // tested first, so a string containing both selects skip. For enabled commands,
        // overrideCommand becomes the command itself, replacing the consumerget override set
        // above.
        if(SyncIntervals.getInstance().isEnabled(command)) {
            new StringBuilder().append("cacheable cmd ").append(command);
            setOverrideCommand(command);
            this.cacheMode = "cache_rules";
            if(cacheMode != null){
                if(cacheMode.contains("force_skip_cache")){
                    this.cacheMode = "force_skip_cache";
                } else if(cacheMode.contains("force_cache")) {
                    this.cacheMode = "force_cache";
                }
            }
        }
        this.command = command;
        // Shop id and password are read once here; later MilaFen changes reach this request only
        // through the setters.
        shopId = MilaFen.getInstance().getShopId();
        shopPassword = MilaFen.getInstance().getPassword();
        this.requestBuilder = requestBuilder;
        this.factory = factory;
        String deviceId = MilaFen.getInstance().getDeviceModel();
        // The device model is sent as identity_plugindata only when non-empty.
        if(!deviceId.isEmpty()) {
            putParam("identity_plugindata", deviceId);
        }
        //add some standard params
        putParam("version", "1");
        putParam("random", randomString(64));
        //if possible, add location information
        LocationFinder locationFinder = LocationFinder.getInstance();
        // The location parameter is a one-element ArrayList holding a map. It is only created when
        // a LocationFinder exists and returns non-empty data.
        if(locationFinder != null){
            HashMap locationData = locationFinder.getLocationData();
            if(!locationData.isEmpty()){
                ArrayList locations = new ArrayList();
                HashMap loc = new HashMap();
                loc.put("latitude", locationData.get("LATITUDE"));
                loc.put("longitude", locationData.get("LONGITUDE"));
                loc.put("type", locationData.get("PROVIDER"));
                String timestamp = (String)locationData.get("TIMESTAMP");
                // The timestamp is included only when present and non-empty.
                if(timestamp != null && !timestamp.isEmpty()){
                    loc.put("timestamp", timestamp);
                }
                String accuracy = (String)locationData.get("ACCURACY");
                if(!accuracy.isEmpty()){
                    loc.put("accuracy", accuracy);
                }
                locations.add(loc);
                putParam("location", locations);
            }

        }
    }

    /**
     * Generates a random string of the given length from ALPHABET.
     */
    public static String randomString(int length) {
        // Each character is an independent SecureRandom pick from ALPHABET by index. A length of 0
        // yields "".
        Random random = new SecureRandom();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++)
            result.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        return result.toString();
    }

    public Response2 createResponse(String responseAsString) throws WrongHashException {
        // The factory parses using the current shop password. The response then gets this
        // request's shop id and session.
        Response2 response = factory.build(this, responseAsString, shopPassword);
        response.setShopId(shopId);
        response.setSession(this);
        return response;
    }

    public String getOverrideCommand() {
        return overrideCommand;
    }


    public String getCommand() {
        return command;
    }

    public String getCacheMode(){
        return cacheMode;
    }

    public Object getParam(String key) {
        if(params != null){
            return  params.get(key);
        }
        return null;
    }

    /**
     * builds the body so it can used right away for communication
     *
     * @return the request body
     */
    public String buildBody() {
        // Resetting first keeps fields from an earlier buildBody call out of this one.
        requestBuilder.reset();
        if (shopId != null) {
            requestBuilder.put("shop", shopId);
        } else {
            Log.e("Message", "Error, shop ID is null");
        }
        // Sessions "register" and "login" never get login_password. The default session "none"
        // does. Example: command "shopinfo" gets none, while "consumerget" without an explicit
        // login_password gets the getOtp value.
        if (!getSession().equals("register") && !getSession().equals("login")) {
            boolean addIdentifier = true;
            if (command.equals("shopinfo") || command.equals("serverinfo") || command.equals("consumeroauth")) {
                addIdentifier = false;
            }
            if (this.getParam("login_password") == null && addIdentifier) { // unless set explicitly
                requestBuilder.put("login_password", MilaFen.getInstance().getOtp());
            }
        }
        HashMap<String, Object> map = params;
        // Parameters are put after shop and login_password. Entries with a null key are skipped.
        for (Object o : map.entrySet()) {
            Map.Entry item = (Map.Entry) o;
            if (item.getKey() != null) {
                requestBuilder.put((String) item.getKey(), item.getValue());
            }
        }
        // The command is put after all parameters, and addHash runs last, once every field is in
        // the builder.
        requestBuilder.put("command", command);
        // With a null or empty password the body is still returned, without the addHash step; only
        // a log entry records it.
        if(shopPassword != null && !shopPassword.isEmpty()) {
            requestBuilder.addHash(shopPassword);
        }
        else{
            Log.e("Message", "shop pw missing!");
        }
        return requestBuilder.toString();
    }

    public String getSession() {
        new StringBuilder().append("getSession ").append(session);
        return session;
    }

    public String getShopPassword() {
        return shopPassword;
    }

    public long getValidatorStampId(){
        new StringBuilder().append("get ValidatorStampDbKeyId ").append(validatorStampId);
        return validatorStampId;
    }
    /**
     * An unreliable clock makes every request uncacheable. Otherwise cache_rules and force_cache
     * are cacheable and force_skip_cache is not. For example, force_cache with an unreliable clock
     * gives false.
     */
    public boolean isCacheable() {
        //when marked as 'force_skip_cache', cache lookup will be blocked
        boolean cacheable = !cacheMode.equals("force_skip_cache");
        Clock clock = Clock.getInstance();
        clock.currentTime();
        if(Clock.getInstance().isClockUnreliable()){// not cacheable while the clock is unreliable
            return false;
        }
        return cacheable;
    }

    public void setOverrideCommand(String overrideCommand) {
        this.overrideCommand = overrideCommand;
    }

    public void setSession(String session) {
        new StringBuilder().append("setSession to ").append(session);
        this.session = session;
    }

     /**
      * Replaces the shop id captured by the constructor for later buildBody and createResponse
      * calls.
      */
     public void setShopId(String shopId) {
        this.shopId = shopId;
    }

     /**
      * Replaces the captured password used by buildBody's addHash and by createResponse.
      */
     public void setShopPassword(String shopPassword) {
        this.shopPassword = shopPassword;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(getCommand());
        sb.append("] request to ");
        String shopId = getShopId();
        int shopIdLength = shopId != null ? shopId.length() : 0;
        //try to show a condensed version for readability in logs
        if(shopIdLength > 9){
            sb.append(getShopId().substring(0,4));
            sb.append('\u2026');
            sb.append(getShopId().substring(shopIdLength-4,shopIdLength));
        }
        else{
            sb.append(getShopId());
        }
        sb.append(" for ");
        // The login identity is read from MilaFen at call time, not stored in the request.
        sb.append(MilaFen.getInstance().getLoginIdentity());
        return sb.toString();
    }
}
