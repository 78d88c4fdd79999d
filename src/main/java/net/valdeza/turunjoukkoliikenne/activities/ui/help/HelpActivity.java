/*
 * Shows a help page for one topic in a WebExternalPageFragment that fills the activity's single
 * container. The topic comes from the HELP_TOPIC intent extra and the language from MilaFen's
 * current language, and both reach the fragment as a help command in its arguments. On a fresh
 * start the fragment is built and added. After recreation the restored instance is looked up
 * again, so onStart can tell it that it is visible.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.milafen.paikkuri.R;

import app.webshop.WebExternalPageFragment;

import app.barcode3.LanguageUpdater;

import app.MilaFen;

public class HelpActivity extends AppCompatActivity {
    private WebExternalPageFragment helpFragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced here, before onCreate, so the activity reads its resources
        // through the context that LanguageUpdater returns.
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String help_topic = intent.getStringExtra("HELP_TOPIC");
        // A missing extra falls back to the literal topic "topic".
        if (help_topic == null) {
            help_topic = "topic";
        }
        setContentView(R.layout.activity_single_fragment);

        // Only a fresh start builds the fragment. On recreation the fragment manager has already
        // restored it with its saved arguments, and adding another would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            // Create the fragment and add it as our sole child.
            WebExternalPageFragment helpFragment = new WebExternalPageFragment();
            helpFragment.setDomainCheck(true);
            this.helpFragment = helpFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, helpFragment).commit();

            MilaFen consumerApp = MilaFen.getInstance();
            String language = consumerApp.getCurrentLanguage();

            Bundle bundle = new Bundle();
            bundle.putString("command", "help");
            bundle.putBoolean("set_user_login", false);
            // The parameters are the topic and the language joined by a slash, for example
            // "topic/en" when no extra was given and the language is en.
            bundle.putString("command_params", help_topic + "/" + language);
            helpFragment.setArguments(bundle);
        } else {
            // Fetching the restored fragment keeps the field set after recreation, and onStart
            // depends on that.
            helpFragment = (WebExternalPageFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        helpFragment.onVisibilityChanged(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
