package app.barcode3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.MilaFen;
import config.FeatureFlags;

public abstract class PermissionUtils {

    /**
     * Returns the requested permissions that should be asked now, in the order given. Never-ask
     * entries are skipped before any grant check. Ungranted permissions outside the cases below
     * are never returned.
     */
    public static List getNeededPermissions(Application app, String[] requestedPermissions) {
        boolean changersEnabled = FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS");
        boolean changersAllowed;
        Boolean consumerAllow = MilaFen.getInstance().getConsumerSession().getChangersEnabled();
        // A null consumer setting counts as not allowed.
        changersAllowed = consumerAllow != null && consumerAllow;
        List list = new ArrayList();
        if (requestedPermissions != null) {
            String[] permissions = requestedPermissions;
            int count = requestedPermissions.length;

            for (int i = 0; i < count; ++i) {
                String permission = permissions[i];
                // Empty entries are skipped; a null entry would throw.
                if (!permission.isEmpty()) {

                    if (isNeverAskPermission(app, permission)) {
                        // skipped: user chose never to be asked again
                    }
                    else if (permission.equals(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                        // Battery optimization is added by exemption state, not grant state, and
                        // only when both flags allow it on API 29 and above.
                        if (changersEnabled && changersAllowed) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (!isIgnoringBatteryOptimizations2(app.getApplicationContext())) {
                                    list.add(permission);
                                }
                            }
                        }
                    }
                    else if (!isPermissionGranted(app, permission)) {
                        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            list.add(permission);
                        }

                        // Background location and activity recognition need both the feature flag
                        // and consumer allowance, and API 29 or above.
                        if ((permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) || permission.equals(Manifest.permission.ACTIVITY_RECOGNITION)) && changersEnabled && changersAllowed) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                list.add(permission);
                            }
                        }

                        // POST_NOTIFICATIONS is only asked on API 33 and above.
                        if (Build.VERSION.SDK_INT >= 33) {
                            if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                                list.add(permission);
                            }
                        }

                    }
                }
            }
        }

        return list;
    }

    public static String[] getRequestedPermissions(Application app) {
        String[] requestedPermissions;
        try {
            // API 33 and above need the PackageInfoFlags overload; older versions take the int
            // flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestedPermissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)).requestedPermissions;
            }
            else {
                requestedPermissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("PermissionsUtils", "Package info not found: " + e.getMessage());
            // A missing package yields no permissions. requestedPermissions can also be null when
            // none are declared, which getNeededPermissions accepts.
            requestedPermissions = new String[0];
        }

        return requestedPermissions;
    }

    public static boolean isIgnoringBatteryOptimizations2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations("net.milafen.paikkuri");
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNeverAskPermission(Application app, String permission) {
        // Unknown keys default to false, so a permission is asked until it is marked.
        SharedPreferences sharedPrefs = app.getSharedPreferences("PERMISSIONS", Context.MODE_PRIVATE);
        boolean isNeverAsk = sharedPrefs.getBoolean(permission, false);

        return isNeverAsk;
    }

    /**
     * An empty list sends no request. Results come back with request code 1.
     */
    public static void requestPermissions(Activity activity, List permissionsList) {
        if (!permissionsList.isEmpty()) {
            String[] permissions = new String[permissionsList.size()];
            for (int i = 0; i < permissionsList.size(); i++) {
                permissions[i] = (String) permissionsList.get(i);
            }
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    public static void setNeverAskPermission(Application app, String permission, boolean neverAskAgain) {
        // apply writes to disk asynchronously, but the next read already sees the new value.
        app.getSharedPreferences("PERMISSIONS", Context.MODE_PRIVATE).edit().putBoolean(permission, neverAskAgain).apply();
    }

}
