/*
 * Runs a web-based identification and then submits the selected product for purchase. onCreate
 * reads the product from the "PURCHASEOBJECT" extra, sets up a JavaScript-enabled WebView and
 * requests a new identification; its pending reply supplies an id and a page URL that the WebView
 * opens. A five-second timer then polls the identification status: pending restarts the timer,
 * accept loads the product's default variant under the identification id, and a success code there
 * opens PurchaseActivity. Any other outcome shows an error dialog whose dismissal closes the
 * screen; pausing stops the timer and resuming restarts it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.model.Response2;

import java.util.ArrayList;
import java.util.List;

import net.milafen.paikkuri.R;

import app.databinding.IdentificationBinding;

import app.dialog.MessageDialog;

import app.barcode3.LanguageUpdater;

import app.MilaFen;

import app.model.purchase.ProductGroup;

public class IdentificationActivity extends AppCompatActivity {
    IdentificationBinding binding;
    private CountDownTimer pollTimer;
    /**
     * Counts pending replies over the screen's whole life; nothing resets it, not even onResume.
     */
    private int pollCount;
    private String identificationId;
    private ProductGroup purchaseObject;
    protected String currentUrl;
    private LinearLayout loadingView;

    public IdentificationActivity() {
        this.identificationId = null;
        this.currentUrl = null;
        // Polls the identification status once the five second timer has run out
        this.pollTimer = new CountDownTimer(5000,
                1000
        ) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                IdentificationActivity.this.pollStatus();
            }
        };
        this.pollCount = 0;
    }

    private boolean handlePurchaseResult(ProductGroup product, Response2 statusData) {

        // Status code 1 continues to the purchase screen; any other code ends in the error dialog.
        if (statusData.getStatusCode() == 1) {

            openPurchase(product);
        } else {
            showIdentificationError();
        }
        return false;
    }

    private void openPurchase(ProductGroup product) {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra("IdentificationId", identificationId);
        intent.putExtra("PURCHASEOBJECT", product);

        // This screen is finished before the purchase screen starts, so it is not left behind it
        // on the back stack.
        this.finish();
        startActivity(intent);

    }
    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    private void restartPoll() {
        // Cancelling first makes the five seconds always count from now, even when the timer was
        // already running.
        this.pollTimer.cancel();
        this.pollTimer.start();
    }

    private void submitPurchase() {

        ArrayList<String> purchases = new ArrayList<String>();
        // Only the product's default variant is submitted.
        purchases.add(this.purchaseObject.getDefaultVariant().getId());
        MilaFen.getInstance().getCacheManagerInstance().loadVariants(purchases, null, identificationId, this::handlePurchaseResult);
    }

    private void pollStatus() {
        // Stopped while the request is out; onStatusResponse decides whether to start it again.
        this.pollTimer.cancel();
        MilaFen.getInstance().fetchIdentification(identificationId,this::onStatusResponse);
    }

    private void readPurchaseObject() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            this.purchaseObject = (ProductGroup)getIntent().getSerializableExtra("PURCHASEOBJECT", ProductGroup.class);
        }
        else {
            this.purchaseObject = (ProductGroup)getIntent().getSerializableExtra("PURCHASEOBJECT");
        }
    }

    private void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    private void showIdentificationError() {

        // Dismissing the dialog finishes the activity; the WebView is given an empty URL and
        // polling stops.
        MessageDialog.showText(this.getSupportFragmentManager(),this.getString(R.string.error_identification),"").setOnDismissListener(this::onErrorDismissed);
        binding.webView.loadUrl("");
        this.pollTimer.cancel();
    }

    private boolean onStatusResponse(Response2 statusData) {

        if (statusData.getStatus().equals("accept")) {
            this.pollTimer.cancel();
            submitPurchase();
        } else if (statusData.getStatus().equals("pending")) {
            // While paused or destroyed polling stays stopped; onResume restarts it.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                return false;
            // Post-increment compares the old value, so replies seeing 0 to 59 restart the poll
            // and the 61st pending reply shows the error; at five seconds per round that is about
            // five minutes plus request time.
            if (this.pollCount++ < 60) {
                restartPoll();
            }
            else
                showIdentificationError();
        }
        else {
            showIdentificationError();
        }
        return false;
    }

    private void onErrorDismissed(DialogInterface dialog) {
        this.finish();
    }

    private boolean onStartResponse(Response2 status) {

        binding.progressSpinner.loadingLayout.setVisibility(View.GONE);
        if (status.getStatus().equals("pending")) {
            // The id is stored before the timer starts because pollStatus and onResume both depend
            // on it.
            this.identificationId = status.getId();
            binding.webView.loadUrl("");
            this.currentUrl = status.getUrl();
            binding.webView.loadUrl(this.currentUrl);
            this.restartPoll();
        }
        else
            showIdentificationError();

        return false;
    }

    public void startIdentification() {

        MilaFen api = MilaFen.getInstance();
        api.fetchIdentification(null,this::onStartResponse);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = IdentificationBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        loadingView = binding.progressSpinner.loadingLayout;
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                IdentificationActivity.this.hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Records the first URL that starts loading when onStartResponse has not set one
                // yet.
                if (IdentificationActivity.this.currentUrl == null)
                    IdentificationActivity.this.currentUrl = url;
                IdentificationActivity.this.showLoading();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
        readPurchaseObject();
        this.startIdentification();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        this.pollTimer.cancel();
    }

    @Override
    protected void onPause() {

        super.onPause();
        this.pollTimer.cancel();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Polling resumes only once an identification has started; before that the start request
        // is still outstanding.
        if (identificationId != null)
            this.restartPoll();
    }

}
