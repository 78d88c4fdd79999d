/*
 * Shared static values for permission handling: a two-decimal number format, the device's Android
 * release string, a flag that starts false, and two maps filled by the static block that link each
 * permission name to a request code and each code back to its name.
 */
package app;

import android.Manifest;
import android.os.Build;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.util.HashMap;

public abstract class PermissionConstants {

    public static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    public static final String androidVersion = String.format("%s", Build.VERSION.RELEASE);

    public static boolean permissionsChecked = false;
    public static HashMap permissionCodes = new HashMap();
    public static SparseArray permissionNames = new SparseArray();

    static {
        permissionCodes.put(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        permissionNames.put(1, Manifest.permission.ACCESS_FINE_LOCATION);
        permissionCodes.put(Manifest.permission.CAMERA, 3);
        permissionNames.put(3, Manifest.permission.CAMERA);
		// Code 4 is keyed by a plain label rather than a manifest permission, and both maps get
		// the entry so lookups work either way.
		permissionCodes.put("REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS", 4);
        permissionNames.put(4, "REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS");
    }

}
