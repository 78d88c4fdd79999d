/*
 * Hosts a WebPageFragment in a single-fragment layout and passes it the launching intent's url
 * extra as the target_url argument. The fragment is added only on first creation. After recreation
 * the fragment manager restores the existing fragment with its arguments, so adding it again would
 * stack a second copy.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.barcode3.LanguageUpdater;
import app.webshop.WebPageFragment;

import net.milafen.paikkuri.R;

public class WebFragmentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        if (ab != null) {
            ab.setHomeButtonEnabled(false);
        }
        setContentView(R.layout.activity_single_fragment);

        if (savedInstanceState == null) {
            Fragment fragment = new WebPageFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();

            Bundle args = new Bundle();
            args.putString("target_url", url);
            fragment.setArguments(args);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returning true with no items inflated still lets the options menu be displayed, but with
     * nothing in it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
