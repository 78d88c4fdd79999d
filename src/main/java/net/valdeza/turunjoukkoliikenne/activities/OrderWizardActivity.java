/*
 * Shows the order wizard layout and colours the status bar; nothing else is defined here.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.paikkuri.R;

import app.barcode3.StatusBarColors;

public class OrderWizardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_wizard);
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
    }
}
