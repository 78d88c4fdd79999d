/*
 * Keeps one shared snapshot of the device's best recent location as strings (provider, accuracy,
 * longitude, latitude, timestamp) in a static map. init obtains the LocationManager and calls
 * updateLocation, which polls the passive, network and GPS providers at most every 2, 5 and 10
 * minutes and hands the chosen fix to storeLocation. storeLocation keeps a fix only if
 * isBetterLocation prefers it over the last one. Asynchronous fixes from getCurrentLocation or
 * requestSingleUpdate arrive in onLocationChanged and take the same path, while fixes flagged as
 * mock clear the data for their provider. getLocationData refreshes and returns a copy; stop and
 * resume toggle polling.
 */
package app.crypto;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.MilaFen;

public class LocationFinder implements LocationListener {

    private static LocationFinder instance = null;
    private LocationManager locationManager = null;
    /**
     * Static map shared by every use of the class; it is read and written inside the instance's
     * synchronized methods. When non-empty it always holds "PROVIDER", since storeLocation puts
     * that key first.
     */
    private static HashMap locationData = new HashMap();
    private Location lastLocation = null;
    /**
     * Wall-clock times of the last successful fetch per provider; starting at 0 makes the first
     * poll of each provider run.
     */
    private long lastPassiveTime=0;
    private long lastGpsTime=0;
    private long lastNetworkTime=0;
    private boolean paused=false;
    /**
     * Receives getCurrentLocation callbacks off the main thread; with an unbounded queue the pool
     * does not grow beyond its two core threads.
     */
    private final Executor executor = new ThreadPoolExecutor(2, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    protected LocationFinder() {
    }

    // Returns true if the last known location of the provider comes from a mock provider
    private boolean isLastKnownValid(LocationManager lm, String provider) {
        // Any exception, such as a missing permission, yields false, so the caller goes on to read
        // the last known location.
        try {
            Location lastLoc = lm.getLastKnownLocation(provider);
            if(lastLoc != null) {
                if (isMockLocation(lastLoc)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    private boolean isMockLocation(Location location) {

        // API 31 and later use isMock, earlier versions isFromMockProvider; a null location is
        // never reported as mock.
        if (Build.VERSION.SDK_INT >= 31)
        {
            if(location != null && location.isMock())
            {
                Log.e("LocationFinder", "Location from a mock provider");
                return true;
            }
            return false;
        }
        else if(location != null && location.isFromMockProvider())
        {
            Log.e("LocationFinder", "Location from a mock provider");
            return true;
        }
        else
        {
            return false;
        }
    }

    private void clearProvider(String provider){
        // Because storeLocation records every provider other than GPS as network, a call for the
        // passive provider never matches and leaves the data in place.
        if (! locationData.isEmpty() && ((String) locationData.get("PROVIDER")).equals(provider)) {
            locationData.clear();
            lastLocation = null;
        }
    }

    public static synchronized LocationFinder getInstance() {
        if (instance == null) {
            instance = new LocationFinder();
        }
        return instance;
    }

    private boolean equalsNullSafe(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }

    private  void checkData()
    {
        locationData.isEmpty();
    }

    /**
     * The fix becomes lastLocation once it wins the comparison, even if it is more than a day away
     * from Clock's time; in that case the map is cleared and left empty.
     */
    private synchronized void storeLocation(Location location) {
        if (!isBetterLocation(location, lastLocation)) {
            return;
        }
        lastLocation = location;
        String tmpProv = location.getProvider().intern();
        // Passive or any other provider name is recorded as network.
        if(!tmpProv.equals(LocationManager.NETWORK_PROVIDER) && !tmpProv.equals(LocationManager.GPS_PROVIDER))
        {
            tmpProv = LocationManager.NETWORK_PROVIDER;
        }
        locationData.clear();
        long millis = location.getTime();
        if (Math.abs(Clock.getInstance().currentTime()-millis)<(long)24*60*60*1000)
        {
            locationData.put("PROVIDER", tmpProv);
            String Accuracy = "";
            if(location.hasAccuracy())
            {
                // Accuracy is truncated to whole units, and "" is stored when the fix has none.
                Accuracy = Integer.toString((int)location.getAccuracy());
            }
            locationData.put("ACCURACY", Accuracy);
            // Some locales format the minus as U+2212; replace it with an ASCII hyphen.
            locationData.put("LONGITUDE", COORDINATE_FORMAT.format(lastLocation.getLongitude()).replaceAll(",", ".").replaceAll("\u2212", "-"));
            locationData.put("LATITUDE", COORDINATE_FORMAT.format(lastLocation.getLatitude()).replaceAll(",", ".").replaceAll("\u2212", "-"));
            String tmpTst = Clock.getInstance().formatTime(millis);
            // TIMESTAMP is left out when Clock formats the time as "".
            if(!tmpTst.isEmpty())
            {
                locationData.put("TIMESTAMP", tmpTst);
            }
        }
    }

    /**
     * Up to seven decimals, no trailing zeros, US symbols; 12.5 prints as "12.5" and -122.0840575
     * keeps all its digits.
     */
    private static final DecimalFormat COORDINATE_FORMAT = new DecimalFormat("#.#######", new DecimalFormatSymbols(Locale.US));

    private Location fetchLocation(String provider){
        // API 29 and later take the modern path, which on API 30 and later also requests a fresh
        // fix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return fetchLocationModern(provider);
        }else
        {
            return fetchLocationLegacy(provider);
        }
    }
    /**
     * Providers are polled in the order passive, network, GPS, and each non-null result replaces
     * loc, so GPS wins when all three are due; only that one fix is stored. A provider's timestamp
     * advances only on a non-null fetch, so a failing provider is retried on every call. Nothing
     * happens without the fine location permission, while paused, or while locationManager is null
     * (before init or after onProviderDisabled).
     */
    private  synchronized void updateLocation() {
        if(!MilaFen.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Log.e("LocationFinder","No rights to access location");
            return;
        }
        if (paused)
        {
            return;
        }

        long nowTime=System.currentTimeMillis();
        Location loc = null;
        if(locationManager==null)
            return;
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) && nowTime>lastPassiveTime+1000*60*2) {
            loc = fetchLocation(LocationManager.PASSIVE_PROVIDER);
            if(loc!=null)
            {
                lastPassiveTime=nowTime;
            }
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && nowTime>lastNetworkTime+1000*60*5) {
            Location locTmp = fetchLocation(LocationManager.NETWORK_PROVIDER);
            if(locTmp!=null) {
                loc = locTmp;
                lastNetworkTime=nowTime;
            }
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && nowTime>lastGpsTime+1000*60*10) {
            Location locTmp = fetchLocation(LocationManager.GPS_PROVIDER);
            if(locTmp!=null) {
                loc = locTmp;
                lastGpsTime=nowTime;
            }
        }

        if(loc != null) {
            storeLocation(loc);
            checkData();
        }
    }

    /**
     * On API 30 and later a fresh fix is requested asynchronously and delivered to
     * onLocationChanged on the executor; the return value is the last known fix, or null after
     * clearing that provider's data when the last known fix is a mock.
     */
    private Location fetchLocationModern(String provider) {
        Location locFinal = null;
        try {
            if (locationManager.isProviderEnabled(provider)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    locationManager.getCurrentLocation(provider, null, executor, new Consumer<Location>() {
                        @Override
                        public void accept(Location location) {
                            onLocationChanged(location);
                        }
                    });
                }
                if (!isLastKnownValid(locationManager, provider)) {
                    locFinal = locationManager.getLastKnownLocation(provider);
                }
                else
                {
                    clearProvider(provider);
                }
            }else {
                clearProvider(provider);
            }
        } catch (SecurityException ex) {
            Log.e("LocationFinder", "No rights to access location", ex);
        } catch (Exception ex) {
            Log.e("LocationFinder", "No rights to access location", ex);
        }
        return  locFinal;
    }

    private Location fetchLocationLegacy(String provider){
        Location locFinal = null;
        try {
            if (locationManager.isProviderEnabled(provider)) {
                // The single update is delivered to this listener's onLocationChanged on the main
                // looper.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                if (!isLastKnownValid(locationManager, provider)) {
                    locFinal = locationManager.getLastKnownLocation(provider);
                } else {
                    clearProvider(provider);
                }
            } else {
                clearProvider(provider);
            }
        } catch (SecurityException ex) {
            Log.e("LocationFinder", "No rights to access location", ex);
        } catch (Exception ex) {
            Log.e("LocationFinder", "No rights to access location", ex);
        }

        return locFinal;
    }

    /**
     * Returns a copy of the shared static map, taken while the lock is held, so later updates and
     * clears do not change it.
     */
    public synchronized HashMap getLocationData() {
        // Polls providers first, so the copy reflects any fix obtained during this call; the
        // synchronized updateLocation reenters the lock already held.
        updateLocation();
        checkData();
        return new HashMap(locationData);
    }

    /**
     * The manager is taken from the application context and kept once set, so repeated calls only
     * poll again.
     */
    public  void init(final Context context) {
        Context appContext = context.getApplicationContext();
        if(locationManager==null)
        {
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        }
        updateLocation();
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // A new location is always better than no location
        if (currentBestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Two minutes separate "newer" from "significantly newer" and "older" from "significantly
        // older".
        boolean isSignificantlyNewer = timeDelta > 1000*60*2;
        boolean isSignificantlyOlder = timeDelta < -1000*60*2;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * paused only blocks polling in updateLocation; fixes that still reach onLocationChanged are
     * stored.
     */
    public synchronized void stop()
    {
        paused=true;
        if(locationManager!=null)
            locationManager.removeUpdates(this);
    }

    public synchronized void resume()
    {
        paused=false;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (location != null) {

            try {
                if (Build.VERSION.SDK_INT >= 31)
                {
                    if(location.isMock())
                    {
                        Log.e("LocationFinder", "Location from a mock provider.");
                        clearProvider(location.getProvider().intern());
                        return;
                    }
                }
                else if(location.isFromMockProvider())
                {
                    Log.e("LocationFinder", "Location from a mock provider.");
                    clearProvider(location.getProvider().intern());
                    return;
                }
            }
            catch (Exception ex)
            {
              // do nothing
            }

            checkData();
            storeLocation(location);
            checkData();
        }
    }

    @Override
    public synchronized void onProviderDisabled(String provider) {
        if (! locationData.isEmpty() && ((String) locationData.get("PROVIDER")).equals(provider)){
            lastLocation = null;
            locationData.clear();
            locationManager = null;
        }
        updateLocation();
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        updateLocation();
    }
}
