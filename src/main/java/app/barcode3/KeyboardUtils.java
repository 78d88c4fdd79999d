/*
 * Shows and hides the soft keyboard, using WindowInsetsController from API 30 and
 * InputMethodManager with window soft-input modes below that. The hide paths swallow any
 * exception. The show path catches only NullPointerException, so a null view on older versions
 * with a non-null activity is silently ignored.
 */
package app.barcode3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class for managing the input (software) keyboard.
 */
public abstract class KeyboardUtils {

    /**
     * Does nothing when either argument is null.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 30) {
            hideKeyboardApi30(view);
        } else {
            hideKeyboardLegacy(activity, view);
        }
    }

    private static void hideKeyboardApi30(View view) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController insetsController = view.getWindowInsetsController();
                // The controller is null while the view is not attached to a window, and then
                // nothing is hidden.
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.ime());
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void hideKeyboardLegacy(Activity activity, View view) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;

            // hideSoftInputFromWindow needs a window token, so it falls back from the focused view
            // to the given view and then to the content root until one has a token.
            View focused = activity.getCurrentFocus();
            if (focused == null || focused.getWindowToken() == null) {
                focused = view;
            }
            if (focused == null || focused.getWindowToken() == null) {
                focused = activity.findViewById(android.R.id.content);
            }

            Window window = activity.getWindow();
            if (window != null) {
                // Changes the window's soft-input mode to ADJUST_RESIZE as a lasting side effect
                // of hiding.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                // On API 30 and above a null view makes the call a no-op.
                if (view != null) {
                    view.requestFocus();
                    WindowInsetsController insetsController = view.getWindowInsetsController();
                    if (insetsController != null) {
                        insetsController.show(WindowInsets.Type.ime());
                    }
                }
                return;
            }

            if (activity != null) {
                // The view takes focus first because the input method is shown for the focused
                // view.
                view.requestFocus();
                showKeyboardLegacy(activity, view);
            }
        } catch (NullPointerException ignored) {
        }
    }

    private static void showKeyboardLegacy(Activity activity, View view) {
        Window window = activity.getWindow();
        if (window != null) {
            // STATE_ALWAYS_VISIBLE asks for the keyboard whenever the window gains focus, not only
            // for this call.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
