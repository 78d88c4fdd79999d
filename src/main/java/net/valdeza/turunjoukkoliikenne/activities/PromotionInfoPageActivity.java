/*
 * Shows a static promotion page. The action button is wired to a handler that does nothing, and
 * the "not now" link finishes the screen. The view binding is created in onCreate and dropped in
 * onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.databinding.PromotionInfoBinding;

public class PromotionInfoPageActivity extends AppCompatActivity {
    private PromotionInfoBinding binding;

    private static void onNoOpClick(View view) {
        // no operation
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PromotionInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.actionButton.setOnClickListener(PromotionInfoPageActivity::onNoOpClick);
        binding.notNowLink.setOnClickListener(this::onBackButtonClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the destroyed activity no longer holds its inflated view hierarchy.
        binding = null;
    }
}
