package app.barcode3;

import android.content.res.Configuration;

import app.MilaFen;

public abstract class DarkModeUtils {

    public static boolean isDarkMode() {
        // The mask keeps only the night bits of uiMode.
        int currentNightMode = MilaFen.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // An explicit app setting overrides the system mode: 2 = light, 3 = dark
        if (MilaFen.getInstance().getConsumerSession().hasThemeMode()) {
            // Any stored value other than 2 or 3 falls through to the system mode.
            if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 2) {
                return false;
            }
            else if (MilaFen.getInstance().getConsumerSession().getThemeMode() == 3) {
                return true;
            }
        }

        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
