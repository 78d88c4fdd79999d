package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.paikkuri.R;

import app.barcode3.LanguageUpdater;
import app.webshop.StartOptionsFragment;

/**
 * Opened when a guest (virtual) consumer picks a payment method that needs an account: shows
 * StartOptionsFragment, whose buttons open registration or login, or go back.
 */
public class RegisterForMorePaymentMethodsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StartOptionsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }
}
