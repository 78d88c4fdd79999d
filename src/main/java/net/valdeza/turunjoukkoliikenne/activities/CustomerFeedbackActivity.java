/*
 * Hosts one feedback page in R.id.container: an internal dispute form for the given "id" extra, or
 * a web page when an "ext_url" extra is present and not empty. The fragment is added in onCreate
 * under a tag that records which kind it is. onStart reads that tag back to switch on the web
 * page's domain check and tell it that it is visible.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.barcode3.LanguageUpdater;
import app.databinding.CustomerFeedbackBinding2;
import app.webshop.DisputeFragment;
import app.webshop.WebExternalPageFragment;

import net.milafen.paikkuri.R;

/**
 * Shows the <b>feedback form</b>, or an external feedback page
 * when a URL is given.
 */
public class CustomerFeedbackActivity extends AppCompatActivity {

    private CustomerFeedbackBinding2 binding;
    /**
     * Both fields default to empty strings, so a missing extras bundle leads to the dispute form
     * with an empty id.
     */
    private String feedbackId = "";
    private String externalUrl = "";
    /**
     * Stays "appFeedback" for the dispute form and becomes "urlFeedback" for a web page. onStart
     * checks it before casting.
     */
    private String fragmentTag = "appFeedback";
    private Fragment contentFragment = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = CustomerFeedbackBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            feedbackId = bundle.getString("id", "");
            externalUrl = bundle.getString("ext_url", "");
        }
        // If we have an external url (web page or link),
        // then display it with the WebExternalPageFragment,
        // else display the DisputeFragment.
        if (externalUrl.isEmpty()) {
            contentFragment = DisputeFragment.newInstance(feedbackId);

        } else {
            fragmentTag = "urlFeedback";
            Bundle args = new Bundle();
            args.putString("target_url", externalUrl);
            contentFragment = new WebExternalPageFragment();
            contentFragment.setArguments(args);
        }
        // replace drops any fragment already in the container, so only this page is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, contentFragment, fragmentTag)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (contentFragment != null) {
            final String tag = contentFragment.getTag();

            // The tag given to replace is the only check before casting to
            // WebExternalPageFragment.
            if (tag != null && tag.equals("urlFeedback")) {
                ((WebExternalPageFragment) contentFragment).setDomainCheck(true);
                ((WebExternalPageFragment) contentFragment).onVisibilityChanged(true);
            }
        }
    }
}
