/*
 * Hosts a single MapWebFragment full screen with the toolbar hidden, and passes the "url" intent
 * extra to it as the "target_url" argument. The fragment is added only on first creation. After
 * recreation, the fragment manager restores the existing fragment with its arguments, and onStart
 * tells it that it is visible.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.databinding.SingleFragmentBinding;
import app.webshop.MapWebFragment;

import net.milafen.paikkuri.R;

import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

public class MapActivity extends AppCompatActivity {
    private SingleFragmentBinding binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SingleFragmentBinding.inflate(this.getLayoutInflater());
         /* read the url from intent extras */
        final String targetUrl = getIntent().getStringExtra("url");

        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        binding.toolbar.toolbarLayout.setVisibility(View.GONE);

        // Skipped when state is restored, which keeps a second fragment from being stacked in the
        // container.
        if (savedInstanceState==null) {
            /* need to add a fragment to this activity */
            final Fragment fragment = new MapWebFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

            /* set fragment UI parameters */
            final Bundle bundle = new Bundle();
            bundle.putString("target_url", targetUrl);
            fragment.setArguments(bundle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is shown from here on, so it loads its page as the main screen's map tab does.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MapWebFragment) {
            ((MapWebFragment) fragment).onVisibilityChanged(true);
        }
    }
}
