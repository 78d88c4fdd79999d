/*
 * Shows a loading screen while it checks that the online service is reachable, with a retry button
 * on failure. onCreate presets RESULT_CANCELED and calls loadProducts, which shows the spinner and
 * posts a ProductLoader to the main thread. The loader calls pingOnline and tracks whether a
 * request is in flight through two flags. When the listener's shouldProcess is called, the
 * no-access message and retry button replace the spinner, and retry starts the same sequence
 * again.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Response2;

import net.milafen.paikkuri.R;

import app.databinding.FragmentConsumerLoginBinding;

import app.barcode3.StatusBarColors;
import app.barcode3.LanguageUpdater;

import app.MilaFen;

import app.callback.ProcessListener;

public class LoadProductActivity extends AppCompatActivity {

    private FragmentConsumerLoginBinding binding;
    private final ProductLoader loader;

    private class ProductLoader implements Runnable {

        /**
         * loading is true while a ping is outstanding; loaded becomes true when either listener
         * callback runs.
         */
        boolean loaded, loading;
        ProductLoader() {
            loaded = loading = false;
        }

        @Override
        public void run() {

            this.loading = true;
            this.loaded = false;
            MilaFen.getInstance().pingOnline(new ProcessListener() {
                @Override
                public boolean shouldProcess(Response2 response) {

                    // Both flags are updated before the error is shown, so a retry tap is accepted
                    // at once.
                    loaded = true;
                    loading = false;

                    // Posted to the main looper so the view changes run on the UI thread,
                    // whichever thread invokes this callback.
                    new Handler(getMainLooper()).post(() -> notifyNoAccess(LoadProductActivity.this));
                    return true;
                }

                @Override
                public void onComplete() {

                    loaded = true;
                    loading = false;
                }

                private static void notifyNoAccess(LoadProductActivity activity) {

                    activity.showNoAccessError();
                }
            });
        }
    }

    public LoadProductActivity() {
        this.loader = new ProductLoader();
    }

    private void showNoAccessError() {

        showMessage(getResources().getString(R.string.no_access_to_the_service));
        // Hides the spinner and shows the retry button; loadProducts reverses both.
        binding.progressLayout.progressSpinner.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }

    private void loadProducts() {

        // Skips the call while a ping is still outstanding, so repeated retry taps do not stack
        // requests; before the first run both flags are false and the load goes ahead.
        if (!loader.loaded && loader.loading) {

            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        binding.progressLayout.progressErrorText.loadingText.setText(R.string.loading_products);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
        binding.progressLayout.progressSpinner.getRoot().setVisibility(View.VISIBLE);

        // Posting defers the ping until the current main-thread work is done, e.g. until onCreate
        // has returned.
        handler.post(loader);
    }

    private void showMessage(String message) {

        binding.progressLayout.progressErrorText.loadingText.setText(message);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentConsumerLoginBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarColors.setStatusBarColor2(this,R.color.statusBarColor);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        binding.progressLayout.progressErrorText.loadingText.setText(R.string.loading_products);
        // Preset so that leaving this screen reports a cancel; nothing in this class sets another
        // result.
        setResult(RESULT_CANCELED);
        binding.noNetworkRetryButton.setOnClickListener(this::onNoNetClick);
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onNoNetClick(View view) {
        loadProducts();
    }

    @Override
    public void onPause() {
        Log.e("LoadProductActivity","onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("LoadProductActivity","onResume");

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
