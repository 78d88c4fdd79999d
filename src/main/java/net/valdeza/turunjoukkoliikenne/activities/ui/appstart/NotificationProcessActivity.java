/*
 * Shows the loading layout with a background image taken from the offline cache only, then sends
 * the user on and closes itself. When the session check passes, it opens MainActivity with
 * FAST_LOGIN set; otherwise it opens AppStartActivity.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.MilaFen;
import app.barcode3.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.milafen.paikkuri.R;

public class NotificationProcessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);

        ImageView loadingBackground = findViewById(R.id.loadingBackgroundImage);
        ImageLoader.loadImage(this, loadingBackground, "background_login", NetworkPolicy.OFFLINE);

        // check if we have a session
        boolean fastLogin = MilaFen.getInstance().shouldRefreshSession();
        Intent i;
        if(fastLogin) {
            i = new Intent(NotificationProcessActivity.this, MainActivity.class);
            // Both targets start in a new, cleared task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("FAST_LOGIN", true);
            startActivity(i);
        } else {
            i = new Intent(NotificationProcessActivity.this, AppStartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        // Finishes at once, so this screen never stays in the back stack.
        finish();
    }
}
