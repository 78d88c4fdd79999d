/*
 * Builds a device identifier from a persisted hashed ID plus descriptive suffixes. The core ID is
 * the MD5 of ANDROID_ID, or of a random UUID when ANDROID_ID is empty. It is stored once in the
 * DeviceId SharedPreferences file and reused after that. getFullId appends manufacturer and model,
 * the active network transport, the Bluetooth name and the Android version, each behind its own
 * short prefix. Creating and reading the stored ID goes through one static lock, so concurrent
 * callers in the process are serialised.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import app.MilaFen;
import app.PermissionConstants;

public class DeviceIdentity {

    /**
     * Static so that every instance shares it; without that, two instances could each create and
     * store a different ID.
     */
    private static final Object LOCK = new Object();
    private final String logTag = "IdentityPlugin";
    private final String wlanSuffix = " NWLAN";
    private final String cellularSuffix = " NCellular";
    private final String bluetoothSuffix = " NBluetooth";
    private final String manufacturerPrefix = " m";
    private final String friendlyNamePrefix = " f";
    private final String versionPrefix = " v";
    private String androidId = "";
    private SharedPreferences prefs ;
    private ConnectivityManager connectivityManager;
    public DeviceIdentity(Context context){
        prefs = context.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String generateRandomId() {
        // The current time is the seed that remains if UUID creation fails.
        String retval = String.valueOf(Clock.getInstance().currentTime());
        try {
            retval = UUID.randomUUID().toString();
        } catch (Exception ex2) {
            Log.e(logTag, "Could not create random UUID");
        }

        try {
            retval = SigningUtil.md5(retval);
        } catch (Exception ex2) {
            Log.e(logTag, "Making MD5 device id failed");
        }

        return retval;
    }

    private String getVersionSuffix(){
        // Whitespace is removed, so a value such as "14 beta" becomes " v14beta".
        return  versionPrefix + PermissionConstants.androidVersion.replaceAll("\\s+", "");
    }

    private String getNetworkSuffix(){
        return computeNetworkSuffix();
    }

    private String computeNetworkSuffix() {
        NetworkCapabilities wifiNetworkInfo = null;

        try {
            if (connectivityManager != null){
                Network n = connectivityManager.getActiveNetwork();
                wifiNetworkInfo = connectivityManager.getNetworkCapabilities(n);
            }

        } catch (SecurityException ex) {
            Log.e(logTag, "No rights to read NetworkInfo");
        }
        String networkSuffix = "";
        if (wifiNetworkInfo != null) {
            // Branch order settles mixed cases: a VPN over cellular reports both transports and
            // gets the WLAN suffix because that test comes first. No recognised transport, or no
            // readable capabilities, leaves the suffix empty.
            if (wifiNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || wifiNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || wifiNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)){
                // Assume LAN
                networkSuffix = wlanSuffix;
            } else if (wifiNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                networkSuffix = cellularSuffix;
            } else if (wifiNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                networkSuffix = bluetoothSuffix;
            }
        }

        return networkSuffix;
    }

    private String loadOrCreateDeviceId() {
        String retval = null;
        // An ID is created only when none is stored; after that the stored value is returned
        // unchanged, even if ANDROID_ID later differs.
        if (!prefs.contains("DeviceId")) {
            try {
                retval = androidId;

                if (retval == null || retval.isEmpty()) {
                    retval = generateRandomId();
                } else {
                    retval = SigningUtil.md5(retval);
                }

                StringBuilder sb = new StringBuilder();
                sb.append("Store device ID: ").append(retval);

                // commit writes synchronously, so the ID is on disk before the lock is released.
                prefs.edit().putString("DeviceId", retval).commit();
            } catch (Exception ex) {
                Log.e(logTag, "Cannot store device id");
                // Nothing was stored, so the next call tries again; giving an empty androidId a
                // random value here makes that retry hash this same value instead of a new UUID.
                if (androidId == null || androidId.isEmpty()) {
                    androidId = generateRandomId();
                }
            }
        } else {
            retval = prefs.getString("DeviceId", "device_id_missing");
        }

        return retval;
    }

    public String getDeviceId() {
        String retval;
        synchronized (LOCK) {
            retval = loadOrCreateDeviceId();
        }
        return retval;
    }

    public String getFullId() {
        String retval = "";
        // Re-enters LOCK through getDeviceId; Java monitors are reentrant, so this does not
        // deadlock, and the whole string is built under one hold of the lock.
        synchronized (LOCK) {
            String deviceId = getDeviceId();
            if (deviceId != null) {
                retval += "dA" + deviceId;
            }

            // Suffixes follow a fixed order; for example, an ID of abc on Wi-Fi could give "dAabc
            // mBig_Maker,X_1 NWLAN fMyPhone v14".
            retval += getModelSuffix();
            retval += getNetworkSuffix();
            retval += getBluetoothName();
            retval += getVersionSuffix();

            StringBuilder debugSb = new StringBuilder();
            debugSb.append(retval);
        }

        return retval;
    }

    public String getModelSuffix() {
        String retval = "";

        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // Example: MANUFACTURER "Big Maker" and MODEL "X 1" give " mBig_Maker,X_1".
            retval = manufacturer + "," + model;
            if (!retval.isEmpty()) {
                // Replace all whitespace with underline character for manufacturer info
                retval = retval.replaceAll("\\s", "_");
                retval = manufacturerPrefix + retval;
            }
        } catch (SecurityException ex) {
            Log.e(logTag, "Cannot read phone manufacturer and/or model");
        }

        return retval;
    }

    public String getBluetoothName() {
        String bluetoothName = null;
        try {
            Context context = MilaFen.getInstance().getContext();
            // Uses the app-wide context rather than the constructor's. A missing or empty name, or
            // any exception, gives an empty suffix; otherwise whitespace is removed, so "My Phone"
            // becomes " fMyPhone".
            bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");

            StringBuilder debugSb = new StringBuilder();
            debugSb.append("Device name from phone: ").append(bluetoothName);
            if (bluetoothName == null || bluetoothName.isEmpty()) {
                bluetoothName = "";
            } else {
                bluetoothName = bluetoothName.replaceAll("\\s+", "");
                bluetoothName = friendlyNamePrefix + bluetoothName;
            }

        } catch (Exception ex) {
            Log.e(logTag, "Exception in friendlyname:", ex);
            bluetoothName = "";
        }

        return bluetoothName;
    }
}
