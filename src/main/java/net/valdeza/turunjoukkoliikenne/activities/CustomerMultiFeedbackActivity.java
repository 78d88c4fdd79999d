/*
 * Shows the feedback entries of the cached shop checkout as tabs in a ViewPager2, one page per
 * entry. onCreate parses the entries for the current language, sets up the pager, its change
 * callback and the tab titles, and then builds the pages. Entries with a url get a web page
 * fragment; others get a dispute form for the "id" extra. The adapter serves the prebuilt
 * fragments from pageFragments and reports pageCount, which is zero until populatePages has run.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.MilaFen;
import app.barcode3.LanguageUpdater;
import app.databinding.CustomerMultiFeedbackBinding;
import app.http4.ResponseCache;
import app.model.Checkout;
import app.webshop.DisputeFragment;
import app.webshop.WebExternalPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows several <b>feedback forms</b> (or web links) as tabbed pages.
 */
public class CustomerMultiFeedbackActivity extends AppCompatActivity {

    private CustomerMultiFeedbackBinding binding;
    private String feedbackId = "";
    /**
     * Indexed by pager position, in the same order as feedbackItems. createFragment and the page
     * callbacks look fragments up here.
     */
    private final List pageFragments = new ArrayList();
    private FeedbackPagerAdapter pagerAdapter = null;
    private ArrayList feedbackItems = new ArrayList();
    /**
     * Reported to the pager as its item count. It stays 0 until populatePages fills pageFragments,
     * so the pager shows nothing before that.
     */
    private int pageCount = 0;

    // Rebuilds the page fragments from the feedback items.
    private void populatePages() {

        pageFragments.clear();
        pageCount = 0;

        for (FeedbackItem item : (ArrayList<FeedbackItem>) feedbackItems) {
            // After recreation the adapter restores its pages under the tag "f" + item id (the
            // position here) without calling createFragment, so those instances are reused.
            final Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + pageFragments.size());
            if (item.hasUrl) {
                WebExternalPageFragment fragment = restored instanceof WebExternalPageFragment
                        ? (WebExternalPageFragment) restored : new WebExternalPageFragment();

                // Every web page gets this listener, so the first page is told it is visible
                // whenever any web page resumes, not only itself.
                fragment.setListener(new WebExternalPageFragment.WebPageListener() {
                    @Override
                    public void onLoadStateChanged(int aState) {
                    }

                    @Override
                    public void onResumed() {
                        // Need to trigger fact that user has selected the first page
                        if (((FeedbackItem) feedbackItems.get(0)).hasUrl) {
                            ((WebExternalPageFragment) pageFragments.get(0)).onVisibilityChanged(true);
                        }
                    }
                });
                final Bundle args = new Bundle();
                args.putString("target_url", item.url);
                // Domain checking is on for all web pages here, as in the single-page feedback
                // screen.
                fragment.setDomainCheck(true);
                fragment.setArguments(args);
                pageFragments.add(fragment);

            } else {
                // Each dispute page is built for the same feedback id. Only the pages with a url
                // differ from one another.
                final Fragment fragment = restored instanceof DisputeFragment
                        ? restored : DisputeFragment.newInstance(feedbackId);
                pageFragments.add(fragment);
            }
        }

        pageCount = pageFragments.size();
        // Fragments are prebuilt, so the adapter must be told the data set has changed before the
        // pager shows them.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Tab titles come from the parsed descriptions by position; an entry with no description in
     * the current language gets an empty title.
     */
    private void setTabTitle(TabLayout.Tab tab, int pos) {
        tab.setText(
                ((FeedbackItem) feedbackItems.get(pos)).description
        );
    }

    /**
     * One parsed checkout line. hasUrl is true whenever the JSON has a "url" key, even when no url
     * exists for the current language.
     */
    private static class FeedbackItem {
        public String description = "";
        public String category = "";
        public Boolean hasUrl = false;
        public String url = "";
    }

    private ArrayList parseFeedbackItems(JSONArray items, String language) {

        final ArrayList result = new ArrayList();

        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.optJSONObject(i);
                if (item == null) continue;
                final FeedbackItem feedbackItem = new FeedbackItem();
                feedbackItem.category = item.optString("category", "");
                JSONObject descInfo = item.optJSONObject("description");
                if (descInfo != null && descInfo.length() > 0) {
                    feedbackItem.description = descInfo.optString(language, "");
                }

                feedbackItem.hasUrl = item.has("url");
                JSONObject urlInfo = item.optJSONObject("url");

                if (urlInfo != null && urlInfo.length() > 0)
                    feedbackItem.url = urlInfo.optString(language, "");

                result.add(feedbackItem);
            }
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CustomerMultiFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            feedbackId = bundle.getString("id", "");
        }
        ViewPager2 pager = binding.viewPager;
        pagerAdapter = new FeedbackPagerAdapter(this);
        pager.setUserInputEnabled(false); // Prevents using finger swipe to change pages
        // The pages come from the cached shop info, not from the intent; only the feedback id
        // comes from the extras.
        Checkout checkout = ResponseCache.getCachedShopInfo();
        final String currentLanguage = MilaFen.getInstance().getCurrentLanguage();
        feedbackItems = parseFeedbackItems(checkout.getLinesArray(), currentLanguage);
        // Keeps up to two pages on each side of the current one attached, so their web views are
        // not torn down when the user switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Only web pages are told they are shown; for them the fragment at this position
                // is cast to WebExternalPageFragment.
                if (((FeedbackItem) feedbackItems.get(position)).hasUrl) {

                    if (pageFragments != null && !pageFragments.isEmpty())
                        ((WebExternalPageFragment) pageFragments.get(position)).onVisibilityChanged(true);
                }
            }
        });
        // Set the tab strip texts from the feedback items
        new TabLayoutMediator(binding.pageTabs, pager, (tab, aPosition) -> setTabTitle(tab, aPosition)).attach();

        // Runs after the adapter is attached, so its notifyDataSetChanged makes the pager and tabs
        // pick up the pages.
        populatePages();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fragment adapter for the pager.
     */
    public class FeedbackPagerAdapter extends FragmentStateAdapter {

        public FeedbackPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {

            // Returns the instance prebuilt in populatePages instead of making a new one, so the
            // listener and arguments set there stay in effect.
            return (Fragment) pageFragments.get(position);
        }

        @Override
        public int getItemCount() {

            return pageCount;
        }
    }
}
