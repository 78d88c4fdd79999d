// Stand-in for the payment provider's page that registers a payment method (a billing service,
// which is not rebuilt here). It takes the CARD_TYPE that the payment-method lists send, adds
// nothing and answers RESULT_CANCELED, so the lists stay open for another choice.
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AddPaymentMethodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("The payment provider is not available: " + getIntent().getStringExtra("CARD_TYPE"));
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
