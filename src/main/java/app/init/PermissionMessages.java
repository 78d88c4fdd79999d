/*
 * Maps Android permission names to string resource IDs for their explanation texts, building the
 * map on the first call to getMessages and returning that same map on later calls.
 */
package app.init;

import java.util.HashMap;

import net.milafen.paikkuri.R;

public abstract class PermissionMessages {
    /**
     * Raw map with permission name strings as keys and Integer resource IDs as values; get returns
     * null for permissions not listed.
     */
    private static HashMap messages;

    public static HashMap getMessages() {
        HashMap cached = messages;
        if (cached != null) {
            return cached;
        }
        HashMap created = new HashMap();
        messages = created;
        created.put("android.permission.READ_CONTACTS", Integer.valueOf(R.string.permission_READ_CONTACTS));
        messages.put("android.permission.GET_ACCOUNTS", Integer.valueOf(R.string.permission_GET_ACCOUNTS));
        messages.put("android.permission.INTERNET", Integer.valueOf(R.string.permission_INTERNET));
        messages.put("android.permission.ACCESS_FINE_LOCATION", Integer.valueOf(R.string.permission_ACCESS_FINE_LOCATION));
        messages.put("android.permission.ACCESS_NETWORK_STATE", Integer.valueOf(R.string.permission_ACCESS_NETWORK_STATE));
        messages.put("android.permission.NFC", Integer.valueOf(R.string.permission_NFC));
        messages.put("android.permission.CAMERA", Integer.valueOf(R.string.permission_CAMERA));
        return messages;
    }
}
