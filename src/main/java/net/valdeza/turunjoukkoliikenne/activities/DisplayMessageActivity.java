/*
 * Shows a short message screen that closes itself after a timeout. onCreate inflates the layout,
 * loads the move and fade animations and reads the text, timeout, check-mark flag and status flag
 * from the launching intent's extras. onStart then either shows the text plainly or runs the
 * combined animation on a check or cross mark, and in both cases posts a delayed finish. The back
 * key is ignored, so these delayed finishes are what close the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.milafen.paikkuri.R;

import app.databinding.DisplayMessageBinding;

import app.barcode3.StatusBarColors;
import app.barcode3.LanguageUpdater;

public class DisplayMessageActivity extends AppCompatActivity {

    private DisplayMessageBinding binding;
    private String message = "";
    private Animation moveAnimation;
    private Animation fadeAnimation;
    /**
     * Both flags keep these defaults when the intent has no extras: no mark is shown, and a shown
     * mark would be the check rather than the cross.
     */
    private boolean showCheckMark = false;
    private boolean statusOk = true;
    /**
     * Defaults to 4000 ms and is replaced by the "timeOut" extra when the intent carries extras.
     */
    private int timeoutMillis = 4000;

    private void closeActivity(){
        finish();
    }

    private void showAnimatedMessage(int durationMillis) {
        binding.messageText.setText(message);
        binding.messageText.setVisibility(View.VISIBLE);
        String mark = getString(R.string.Check_mark);

        // A failed status swaps the check for a cross and colours it red; a successful status
        // keeps the layout's own text colour.
        if (!statusOk) {
            mark = getString(R.string.X_mark);
            binding.checkMark.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        binding.checkMark.setText(mark);

        // Passing true makes the move and fade animations share one interpolator while they run
        // together on the mark view.
        AnimationSet moveAndFadeAnim = new AnimationSet(true);
        moveAndFadeAnim.addAnimation(moveAnimation);
        moveAndFadeAnim.addAnimation(fadeAnimation);

        moveAndFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            private void finishActivity() {
                DisplayMessageActivity.this.finish();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                binding.checkMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Finishes a further durationMillis after the animation ends, which is never
                // earlier than the close posted by onStart; with the 4000 ms default the screen
                // closes 4 s after onStart, whatever the animation length.
                new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, durationMillis);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                // Not needed here
            }
        });

        binding.checkMark.startAnimation(moveAndFadeAnim);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DisplayMessageBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        binding.appBar.toolbarTitle.setText(R.string.app_name);
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        // Hidden until onStart fills in the text, so an empty label is never shown.
        binding.messageText.setVisibility(View.GONE);

        // getExtras returns null when the intent has no extras, and the resulting
        // NullPointerException is swallowed so the field defaults stay in place; missing keys fall
        // back to the defaults passed to each getter.
        try {
            message = getIntent().getExtras().getString("displayTxt", "");
            timeoutMillis = getIntent().getExtras().getInt("timeOut", 4000);
            showCheckMark = getIntent().getExtras().getBoolean("checkMark", false);
            statusOk = getIntent().getExtras().getBoolean("statusTxt", true);
        } catch (NullPointerException npe) {}
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
        if (showCheckMark)
            showAnimatedMessage(timeoutMillis);
        else {
            binding.messageText.setText(message);
            binding.messageText.setVisibility(View.VISIBLE);
        }
        // Posted on every onStart in either branch, so the screen closes timeoutMillis after it
        // becomes visible.
        new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, timeoutMillis);
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Left empty so the back key cannot dismiss the message before its timeout.
     */
    @Override
    public void onBackPressed() {}
}
