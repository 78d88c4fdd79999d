/*
 * Returns the app's Changers instance for an activity after checking that it exists and that
 * permissions and location settings are in place, and throws ChangersException with a localized
 * message otherwise. If no instance exists yet, it starts one, but only for a logged-in consumer
 * session. Permission and location failures throw fatal exceptions unless ignorePermissionErrors
 * is set, in which case the instance is still returned.
 */
package login;

import android.app.Activity;
import android.content.Context;

import com.zenrania.sdk.app.Changers;

import net.valdeza.turunjoukkoliikenne.MainApp;
import net.milafen.paikkuri.R;

import app.MilaFen;

public abstract class ChangersGuard {
    public static Changers getChangers(Activity activity, Context context, boolean ignorePermissionErrors) throws ChangersException {
        // A null activity gets a generic message because the localized text is read through the
        // activity.
        if (activity == null || activity.getApplication() == null || context == null) {
            if (activity == null) {
                throw new ChangersException("general error");
            } else {
                throw new ChangersException(activity.getString(R.string.dlg_changers_error_message));
            }
        }
        MainApp app = (MainApp) activity.getApplication();
        if (app.getChangers() == null) {
            // Boolean.TRUE.equals treats a null login state as not logged in.
            if(Boolean.TRUE.equals(MilaFen.getInstance().getConsumerSession().isLoggedIn())) {
                app.startChangers();
            }
        }

        Changers changers = app.getChangers();
        // Still null when the user is not logged in or the start did not produce an instance.
        if (changers == null) {
            throw new ChangersException(activity.getString(R.string.dlg_changers_error_message));
        }

        if (!Changers.hasRequiredPermissions()) {
            String[] permissions = Changers.getRequiredPemissions();
            for (int i = 0; i < permissions.length; i++) {
                // Replaces each known permission id in place with its display name; unknown ids
                // stay as raw strings.
                switch (permissions[i]) {
                    case "android.permission.ACCESS_FINE_LOCATION":
                        permissions[i] = activity.getString(R.string.permission_ACCESS_FINE_LOCATION);
                        break;
                    case "android.permission.ACTIVITY_RECOGNITION":
                        permissions[i] = activity.getString(R.string.permission_ACTIVITY_RECOGNITION);
                        break;
                    case "android.permission.ACCESS_BACKGROUND_LOCATION":
                        permissions[i] = activity.getString(R.string.permission_BACKGROUND_LOCATION);
                        break;
                }
            }
            for (int i = 0; i < permissions.length; i++) {
                // Wraps each name in the required-permission sentence, so two missing permissions
                // give two sentences, joined by a space below.
                permissions[i] = activity.getString(R.string.navigation_changers) + " " + activity.getString(R.string.error_permission_required).replace("{permission}", permissions[i]);
            }
            String errorMessage = String.join(" ", permissions);
            if (!ignorePermissionErrors) {
                throw new ChangersException(errorMessage, true);
            }
        }

        // Checked even when permissions are missing but ignored, and reported with the
        // fine-location name.
        if (!Changers.hasRequiredLocationSettings()) {
            String settingName = activity.getString(R.string.navigation_changers) + " " + activity.getString(R.string.error_permission_required).replace("{permission}", activity.getApplication().getString(R.string.permission_ACCESS_FINE_LOCATION));
            if (!ignorePermissionErrors) {
                throw new ChangersException(settingName, true);
            }
        }
        return changers;
    }
}
