/*
 * Shows service alerts in a ViewPager2 with tabs. onCreate gets the AlertInfoViewModel and
 * observes its info string. With cached info it builds the tabs at once; otherwise it shows a
 * loading state and a 10-second timeout. buildTabs fills the fragments list from the
 * SERVICE_INFO_TABS feature-flag list and sets pageCount, which is what the pager adapter reports.
 * populateFragments then hands the parsed JSON to each fragment. Incoming data cancels the
 * timeout. If the timeout fires with no cached info, a retry button appears that re-requests the
 * data and restarts the timeout. Every fragment gets a refresh callback that calls
 * viewModel.refresh(true).
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import alerts.AlertInfoViewModel;
import alerts.RefreshCallback;

import app.databinding.ServiceInfoBinding;
import config.FeatureFlags;
import app.http4.WebServiceCache;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class ServiceInfoActivity extends AppCompatActivity {
    /**
     * Backs the pager, with the list index as the page position. The adapter reports pageCount,
     * not the list size, so pages appear only after buildTabs updates the count and notifies.
     */
    private final List fragments = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RefreshCallback refreshListener;
    ServiceInfoBinding binding;
    private ServiceInfoPagerAdapter pagerAdapter = null;
    private int pageCount = 0;
    private AlertInfoViewModel viewModel = null;
    /**
     * Non-null while a timeout is queued. scheduleTimeout checks it to avoid posting twice, and
     * showTimeoutError clears it.
     */
    private Runnable pendingTimeout;
    private Button retryButton;
    private TextView messageText;
    private ViewPager2 pager;
    public ServiceInfoActivity() {
        super();
        refreshListener = this::refresh;
    }

    private void refresh() {
        viewModel.refresh(true);
    }
    /**
     * Acts only while the message shows the no-access text that showTimeoutError sets. A tap at
     * any other time is ignored.
     */
    private void onRetryClick(View view) {
        String msg2 = getString(R.string.no_access_to_the_service);
        if (messageText.getText().toString().equals(msg2)) {
            viewModel.refresh(true);
            retryButton.setVisibility(View.GONE);
            scheduleTimeout();
        }
    }
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }
    /**
     * This is where the observer's data arrives. A null or empty object leaves the UI as it is. A
     * JSON parse error is logged before the timeout is removed, so the timeout stays queued.
     */
    private void onDataReceived(String alerts) {
        try {
            if (alerts != null) {
                JSONObject data = new JSONObject(alerts);
                if (data.length() > 0) {
                    binding.noService.setVisibility(View.GONE);
                    binding.serviceInfoOkbutton.setVisibility(View.GONE);
                    binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
                    binding.serviceInfoNoNetwork.setText(R.string.app_loading);
                    populateFragments(data);
                }
            }
            if (handler != null && pendingTimeout != null) handler.removeCallbacks(pendingTimeout);
        } catch (Exception e) {
            Log.e("ServiceInfoActivity", "", e);
        }
    }
    public CharSequence getTabTitle(int position) {
        // The position counts only the codes buildTabs turns into tabs, so titles line up with the
        // tabs it created. A position with no such tab gives a null title.
        switch (ServiceInfoFragment2.tabCodeAt(position)) {
            case 0:
                return getString(R.string.alerts_own);
            case 2:
                return getString(R.string.alerts_news);
            case 1:
                return getString(R.string.alerts_traffic_announcements);
        }
        return null;
    }
    /**
     * The error only appears when there is no cached info to fall back on. The field is cleared
     * either way, so scheduleTimeout can post again.
     */
    private void showTimeoutError() {
        if (viewModel.getCachedInfo() == null) {
            binding.serviceInfoNoNetwork.setText(R.string.no_access_to_the_service);
            binding.noService.setVisibility(View.VISIBLE);
            binding.progressSpinner.progressSpinner.setVisibility(View.GONE);
            binding.serviceInfoOkbutton.setVisibility(View.VISIBLE);
            binding.serviceInfoOkbutton.setText(R.string.startup_no_network_retry_button_text);
        }
        pendingTimeout = null;
    }

    private Runnable createTimeoutTask() {
        return this::showTimeoutError;
    }
    private void populateFragments(JSONObject data) {
        // Nothing happens for null or empty data, or before the adapter exists. Tabs are built
        // only while the list is empty, so later data refreshes the same fragment objects.
        if (data == null || data.length() == 0 || fragments == null || pagerAdapter == null) return;
        if (fragments.isEmpty()) {
            binding.noService.setVisibility(View.GONE);
            buildTabs();
        }
        for (int i = 0; i < fragments.size(); i++) {
            try {
                new StringBuilder().append("set data for fragment inx ").append(i);
                // createFragment here returns the stored instance from fragments, not a new one,
                // so the data reaches the pages the pager shows. An exception ends the loop, and
                // the later fragments keep their old data.
                BaseServiceInfoFragment fragment = (BaseServiceInfoFragment)pagerAdapter.createFragment(i);
                fragment.onDataLoaded(data);
                fragment.refreshContent();
            } catch (Exception e) {
                Log.e("ServiceInfoActivity", "", e);
                return;
            }
        }
    }
    private void buildTabs() {
        fragments.clear();
        // Tab order follows the flag list. Codes other than 0, 1 and 2 add nothing, and a repeated
        // code adds another page. Example: [1, 0] gives the alerts page and then the own page,
        // with pageCount 2.
        for (Integer tab : (ArrayList<Integer>) FeatureFlags.getInstance().getList("SERVICE_INFO_TABS")) {
            switch (tab) {
                case 0: fragments.add(createOwnFragment()); break;
                case 2: fragments.add(createNewsFragment()); break;
                case 1: fragments.add(createAlertsFragment());
            }
        }
        pageCount = fragments.size();
        pagerAdapter.notifyDataSetChanged();
    }
    private BaseServiceInfoFragment createNewsFragment() {
        BaseServiceInfoFragment fragment2 = new ServiceInfoNewsFragment();
        fragment2.setPresenter(refreshListener);
        // The news tab's fixed category filter.
        ArrayList list = new ArrayList();
        list.add("CATEGORY_NEWS");
        list.add("CATEGORY_OTHER");
        fragment2.setSelections(list);
        return fragment2;
    }

    private BaseServiceInfoFragment createAlertsFragment() {
        BaseServiceInfoFragment fragment1 = new ServiceInfoFragment();
        fragment1.setPresenter(refreshListener);
        // The alerts tab's fixed category filter.
        ArrayList list = new ArrayList();
        list.add("CATEGORY_EMERGENCY");
        list.add("CATEGORY_GLOBAL");
        list.add("CATEGORY_CANCELLATION");
        list.add("CATEGORY_CANCELLATIONS");
        list.add("CATEGORY_ANNOUNCEMENT");
        fragment1.setSelections(list);
        return fragment1;
    }
    private BaseServiceInfoFragment createOwnFragment() {
        BaseServiceInfoFragment fragment0 = new ServiceInfoFragment3();
        fragment0.setPresenter(refreshListener);
        // The own tab is filtered by the user's saved selections, not by fixed categories.
        fragment0.setSelections(loadSelections());
        return fragment0;
    }
    /**
     * Reads the saved "srvInfoSelections" object from the cache as a string list. When nothing is
     * saved, the result is an empty list.
     */
    private ArrayList loadSelections() {
        ArrayList selected = new ArrayList();
        List prefs = new ArrayList();
        Object obj = WebServiceCache.getInstance().getObject("srvInfoSelections");
        if (obj != null) {
            prefs = WebServiceCache.toStringList(obj);
            selected = new ArrayList<>(prefs.size());
        }
        selected.addAll(prefs);
        return selected;
    }
    /**
     * Posts showTimeoutError after 10000 ms. It does nothing while an earlier timeout is still
     * pending.
     */
    private void scheduleTimeout() {
        if (pendingTimeout == null) {
            pendingTimeout = createTimeoutTask();
            handler.postDelayed(pendingTimeout, 10000L);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ServiceInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        messageText = binding.serviceInfoNoNetwork;
        retryButton = binding.serviceInfoOkbutton;
        retryButton.setOnClickListener(this::onRetryClick);
        binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
        pager = binding.container;
        pagerAdapter = new ServiceInfoPagerAdapter(this);
        // Stops the saved state from being restored into the pager, because the pages are rebuilt
        // from data and only those get it.
        pager.setSaveFromParentEnabled(false);
        // Keeps up to three pages on each side of the current one attached.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        fragments.clear();
        TabLayoutMediator textAdapter = new TabLayoutMediator(binding.pageTabs, pager, this::configureTab);
        textAdapter.attach();
        viewModel = new ViewModelProvider(this).get(AlertInfoViewModel.class);
        // Every emitted string goes through onDataReceived, which also cancels a pending timeout.
        viewModel.getInfoData().observe(this, data -> onDataReceived(((String)data)));
        viewModel.initialize(getApplicationContext());
        // The cached path fills the tabs at once and schedules no timeout.
        if (viewModel.getCachedInfo() != null) {
            buildTabs();
            populateFragments(viewModel.getCachedInfo());
        } else {
            binding.serviceInfoNoNetwork.setText(R.string.app_loading);
            binding.serviceInfoOkbutton.setVisibility(View.GONE);
            binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
            binding.noService.setVisibility(View.VISIBLE);
            scheduleTimeout();
        }
    }
    @Override
    public void onDestroy() {
        // Removes a queued timeout so it cannot change views after the activity is destroyed.
        if (pendingTimeout != null) handler.removeCallbacks(pendingTimeout);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Reads the outer activity's fragments and pageCount, so it works only after buildTabs has
     * filled both.
     */
    public class ServiceInfoPagerAdapter extends FragmentStateAdapter {

        public ServiceInfoPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}
