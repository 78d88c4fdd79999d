/*
 * Offers two entry points, redeeming a shared ticket code and entering a coupon code, and opens
 * each screen through one shared activity-result launcher. Both paths first check network access
 * and account verification. Offline they show a generic error toast and schedule a delayed standby
 * ping, and an unverified account stops the launch. A RESULT_OK from either screen broadcasts a
 * product-list refresh and sets RESULT_OK for this activity's caller.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.MilaFen;
import app.callback.ProcessListener;
import app.databinding.TicketAndCouponCodeBinding;
import app.model.Response2;
import app.barcode3.ToastMessage;

import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.milafen.paikkuri.R;

public class TicketAndCouponCodeActivity extends AppCompatActivity {
    private TicketAndCouponCodeBinding binding;
    /**
     * Loaded from resources in onCreate, before any click can use it.
     */
    private String errorText = "";
    LinearLayout useTicketCodeButton;
    LinearLayout useCouponCodeButton;
    /**
     * Keeps more than one refresh ping from being scheduled; both callbacks from
     * createRefreshCallback clear it.
     */
    private boolean refreshPending = false;

    private void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        // Posted on the main looper 500 ms later, so the ping runs after the click handler
        // returns.
        new Handler(Looper.getMainLooper()).postDelayed(this::refreshAccount, 500);
    }

    private boolean handleNotLoggedIn() {
        // Returns true when there is no network access, after showing errorText and scheduling a
        // refresh; e.g. offline means a toast, one ping and no screen opened.
        if (!MilaFen.getInstance().hasNetworkAccess()) {
            ToastMessage.getInstance().show(getApplicationContext(), errorText, -1, 0);
            scheduleRefresh();
            return true;
        }
        return false;
    }

    private boolean handleUnverifiedAccount() {
        // Any incomplete verification blocks the launch, but only a pending email verification
        // shows a message; other pending kinds stop silently.
        if (!MilaFen.getInstance().getConsumerSession().getState().isVerificationComplete()) {
            if (MilaFen.getInstance().getConsumerSession().getState().getPendingVerifications().contains("emailverify"))
                showMessage(getString(R.string.common_emailverify_pending));
            return true;
        }
        return false;
    }
    /**
     * Shared by both launches, so the result handler cannot tell which screen returned.
     */
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onCodeActivityResult(result));

    private void onCodeActivityResult(ActivityResult result) {
        // Other result codes do nothing. On success the broadcast asks the product list to refresh
        // with the cache_rules policy and scroll to products; setResult does not finish this
        // activity.
        if (result.getResultCode() == RESULT_OK) {
            Log.e("TicketAndCouponCode", "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
            LocalBroadcastManager.getInstance(MilaFen.getInstance().getContext()).sendBroadcast(intent);
            setResult(RESULT_OK);
        }
    }

    private void onUseTicketClicked(View view) {
        openReceiveShareCode();
    }

    private void onUseCouponClicked(View view) {
        openCouponCode();
    }

    private void refreshAccount() {
        MilaFen.getInstance().pingStandby(createRefreshCallback());
    }

    private void openCouponCode() {
        // Network is checked before verification, so an offline user gets the error toast even if
        // the account is also unverified.
        if (handleNotLoggedIn())
            return;
        if (handleUnverifiedAccount())
            return;
        Context context = getApplicationContext();
        if (context == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, CouponCodeActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP avoids a second instance when the target screen is already on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultLauncher.launch(intent);
    }

    private void openReceiveShareCode() {
        if (handleNotLoggedIn())
            return;
        if (handleUnverifiedAccount())
            return;
        Context context = getApplicationContext();
        if (context == null)
            return;
        Intent intent = new Intent();
        intent.setClass(context, ReceiveShareCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultLauncher.launch(intent);
    }

    private ProcessListener createRefreshCallback() {
        return new ProcessListener() {
            @Override
            public boolean shouldProcess(Response2 response) {
                refreshPending = false;
                return true;
            }

            @Override
            public void onComplete() {
                refreshPending = false;
            }
        };
    }

    public void showMessage(String message) {
        // Uses this activity as context, unlike the offline toast, which uses the application
        // context.
        ToastMessage.getInstance().show(this, message, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorText = getString(R.string.web_page_error);
        binding = TicketAndCouponCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The buttons are fetched with findViewById rather than through the binding and kept in
        // package-visible fields.
        useTicketCodeButton = (LinearLayout) findViewById(R.id.use_ticket_code_card_button);
        useCouponCodeButton = (LinearLayout) findViewById(R.id.use_coupon_code_card_button);
        useTicketCodeButton.setOnClickListener(view -> onUseTicketClicked(view));
        useCouponCodeButton.setOnClickListener(view -> onUseCouponClicked(view));
    }

}
