/*
 * Runs a Changers login on one background thread and reports the outcome to a listener on the main
 * thread.
 */
package login;

import android.os.Handler;
import android.os.Looper;

import com.zenrania.sdk.app.Changers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginDispatcher {
    /**
     * A single thread means queued logins run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LoginListener listener;

    public LoginDispatcher(LoginListener listener) {
        this.listener = listener;
    }

    public void submitLogin(String parentId) {
        executor.execute(() -> performLogin(parentId));
    }

    // Logs in off the main thread, then reports the id (or null on failure) on the main thread
    private void performLogin(String parentId) {
        String result = parentId;
        try {
            Changers.logUserIn(parentId);
        } catch (Exception e) {
            result = null;
        }
        String finalResult = result;
        // Posting through a main-looper Handler moves the callback to the UI thread; finalResult
        // exists because the lambda needs an effectively final variable.
        new Handler(Looper.getMainLooper()).post(() -> notifyListener(finalResult));
    }

    private void notifyListener(String result) {
        listener.onLogin(result);
    }
}
