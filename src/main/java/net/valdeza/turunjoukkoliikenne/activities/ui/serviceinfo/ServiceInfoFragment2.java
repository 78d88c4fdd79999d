/*
 * Hosts the service-info tab pager. It builds one page for each known code in the
 * SERVICE_INFO_TABS feature flag, watches the activity-scoped AlertInfoViewModel for alert JSON,
 * and pushes each arrival into every page. onCreateView wires up the pager, tabs and observer. It
 * then either shows cached info at once, or shows a loading card and arms a 10-second timeout that
 * replaces it with a no-network message and a retry button. The pages list and tabCount back the
 * adapter and are filled together in populateTabs. onSelect tears this down and runs from both
 * onDestroyView and onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import alerts.AlertInfoViewModel;
import alerts.RefreshCallback;

import app.http4.WebServiceCache;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import config.FeatureFlags;

import app.databinding.ServiceInfoBinding2;

import app.dialog.BackPressListener;

public class ServiceInfoFragment2 extends BaseFragment {

    private ServiceInfoBinding2 binding;
    private ViewPager2 pager;
    private ServiceInfoPagerAdapter adapter = null;
    /**
     * Count the adapter reports; only populateTabs assigns it, from pages.size().
     */
    private int tabCount = 0;
    /**
     * Page fragments in tab order; the adapter returns these same instances by position instead of
     * building new ones.
     */
    private final List pages = new ArrayList<>();
    /**
     * Set through setCallback and fired when this fragment pauses.
     */
    private RefreshCallback callback;
    private AlertInfoViewModel viewModel = null;
    private boolean active = false;
    /**
     * Bound to the main looper, so the timeout task runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending no-network task; null means none is armed, which is what lets scheduleTimeout arm
     * exactly one at a time.
     */
    private Runnable timeoutTask;

    /**
     * Rebuilds pages in the flag list's order and skips codes other than 0, 1 and 2. For example,
     * flags [1, 5, 0] give two pages: announcements, then own selections. tabCount is set before
     * notifyDataSetChanged so the adapter reads the new count.
     */
    private void populateTabs() {
        pages.clear();
        // Tab ids: 0 = own selections, 1 = traffic announcements, 2 = news.
        for (Integer tab : (ArrayList<Integer>) FeatureFlags.getInstance().getList("SERVICE_INFO_TABS")) {
            switch (tab) {
                case 1:
                    pages.add(createAnnouncementsPage());
                    break;

                case 0:
                    pages.add(createOwnPage());
                    break;

                case 2:
                    pages.add(createNewsPage());
                    break;
            }
        }

        tabCount = pages.size();
        adapter.notifyDataSetChanged();
    }

    private BaseServiceInfoFragment createNewsPage() {
        BaseServiceInfoFragment fragment = new ServiceInfoNewsFragment();
        // The shared refresher lets a page's swipe-to-refresh trigger viewModel.refresh(true).
        fragment.setPresenter(refresher);

        ArrayList list = new ArrayList();
        list.add("CATEGORY_NEWS");
        list.add("CATEGORY_OTHER");

        fragment.setSelections(list);
        return fragment;
    }

    private BaseServiceInfoFragment createAnnouncementsPage() {
        BaseServiceInfoFragment fragment = new ServiceInfoFragment();
        fragment.setPresenter(refresher);

        ArrayList list = new ArrayList();
        list.add("CATEGORY_EMERGENCY");
        list.add("CATEGORY_GLOBAL");
        list.add("CATEGORY_CANCELLATION");
        list.add("CATEGORY_CANCELLATIONS");
        list.add("CATEGORY_ANNOUNCEMENT");
        fragment.setSelections(list);
        return fragment;
    }

    private BaseServiceInfoFragment createOwnPage() {
        BaseServiceInfoFragment fragment = new ServiceInfoFragment3();
        fragment.setPresenter(refresher);

        // Uses the categories the user stored instead of a fixed list; an empty list if nothing is
        // stored.
        ArrayList loaded = loadSelections();
        fragment.setSelections(loaded);
        return fragment;
    }

    /**
     * Load stored service-info selected categories.
     */
    private ArrayList loadSelections() {
        ArrayList result = new ArrayList();
        List ownItems = new ArrayList();

        // A missing entry leaves result empty, so the own page gets an empty list rather than
        // null.
        Object storedSelections = WebServiceCache.getInstance().getObject("srvInfoSelections");
        if (storedSelections != null) {
            ownItems = WebServiceCache.toStringList(storedSelections);
            // Create result list with initial capacity of list count.
            result = new ArrayList(ownItems.size());
        }

        // Add elements.
        result.addAll(ownItems);
        return result;
    }

    private Runnable createTimeoutTask() {
        return () -> showNoNetwork();
    }

    private void scheduleTimeout() {
        // A second call while a timeout is pending does nothing, so repeated loads never stack
        // timers.
        if (timeoutTask == null) {
            timeoutTask = createTimeoutTask();
            handler.postDelayed(timeoutTask, 10 * 1000);
        }
    }

    /**
     * Shared by every page as its presenter; each call forces a view-model refresh.
     */
    private final RefreshCallback refresher = () -> reloadData();

    private void reloadData() {
        viewModel.refresh(true);
    }

    private void onRetryClick(View view) {
        String noAccess;
        noAccess = getString(R.string.no_access_to_the_service);

        // Acts only while the no-access message is shown, which happens only after showNoNetwork.
        // It then restores the loading state and re-arms the timeout.
        if (binding.textView.getText().toString().equals(noAccess)) {
            viewModel.refresh(true);
            binding.button.setVisibility(View.GONE);
            binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
            binding.textView.setText(R.string.app_loading);
            scheduleTimeout();
        }
    }

    private void configureTab(TabLayout.Tab tab, int inx) {
        tab.setText(getTabTitle(inx));
    }

    /**
     * Observer for view-model data. Null or an empty object still cancels the pending timeout, but
     * only a non-empty object updates the pages. If parsing throws, the error is logged and the
     * timeout stays armed.
     */
    private void handleData(String  jsonData) {
        try {
            if (jsonData != null) {
                JSONObject json = new JSONObject(jsonData);
                if (json.length() > 0) {
                    binding.noServiceCard.setVisibility(View.GONE);
                    binding.button.setVisibility(View.GONE);
                    binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
                    binding.textView.setText(R.string.app_loading);
                    showData(json);
                }
            }
            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
        } catch (Exception e) {
            Log.e("ServiceInfoFragment", "", e);
        }
    }

    private void showNoNetwork() {
        // With cached info present, the current pages are left as they are. timeoutTask is cleared
        // either way so a later scheduleTimeout can arm again.
        if (viewModel.getCachedInfo() == null) {
            binding.textView.setText(R.string.no_access_to_the_service);
            binding.noServiceCard.setVisibility(View.VISIBLE);
            binding.progressSpinner.progressSpinner.setVisibility(View.GONE);
            binding.button.setVisibility(View.VISIBLE);
            binding.button.setText(R.string.startup_no_network_retry_button_text);
        }
        timeoutTask = null;
    }

    private void showData(JSONObject data) {
        if (data == null || data.length() <= 0) {
            return;
        }

        if (pages == null || adapter == null) {
            return;
        }

        // Pages are built lazily on the first non-empty data, for the case where the view was
        // created without cached info.
        if (pages.isEmpty()) {
            binding.noServiceCard.setVisibility(View.GONE);
            populateTabs();
        }

        try {
            for (int i = 0; i < pages.size(); i++) {
                // createFragment returns the stored instance from pages, so each page receives the
                // data and then redraws.
                BaseServiceInfoFragment fragment = (BaseServiceInfoFragment) adapter.createFragment(i);
                fragment.onDataLoaded(data);
                fragment.refreshContent();
            }
        } catch (Exception e) {
            Log.e("ServiceInfoFragment", "", e);
        }
    }

    /**
     * The tab code (0, 1 or 2) of the page at this position. Positions count only the codes that
     * become pages, as populateTabs builds them; a position with no such page gives -1.
     */
    static int tabCodeAt(int position) {
        int index = 0;
        for (Integer tab : (ArrayList<Integer>) FeatureFlags.getInstance().getList("SERVICE_INFO_TABS")) {
            // Because of short-circuiting, index advances only for valid codes. For example, with
            // flags [3, 2, 0], position 1 skips 3, counts 2 as index 0, and returns 0.
            if (tab >= 0 && tab <= 2 && index++ == position) {
                return tab;
            }
        }
        return -1;
    }

    public CharSequence getTabTitle(int position) {
        switch (tabCodeAt(position)) {
            case 1:
                return getString(R.string.alerts_traffic_announcements);

            case 0:
                return getString(R.string.alerts_own);

            case 2:
                return getString(R.string.alerts_news);
        }
        // Reached for -1 (a position with no page), leaving the tab without a title.
        return null;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSelect() {
        // Teardown. It cancels the timeout, detaches every page's presenter so pages stop calling
        // back into this fragment, and drops the pages and the pause callback.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        for (BaseServiceInfoFragment frag : (List<BaseServiceInfoFragment>) pages) {
            if (frag != null) {
                frag.setPresenter(null);
            }
        }

        pages.clear();
        callback = null;
        pager.removeAllViews();
    }

    @Override
    public void onVisibilityChanged(boolean active) {
        if (active) {
            if (!this.active) {
                this.active = true;
            }

            if (viewModel != null) {
                // Each time the fragment becomes visible, it forces a fresh fetch.
                viewModel.refresh(true);
            }

            // With no cache yet, it shows the loading card and arms the timeout; showData then
            // returns at once on null.
            if (viewModel.getCachedInfo() == null) {
                binding.button.setVisibility(View.GONE);
                binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
                binding.textView.setText(R.string.app_loading);
                binding.noServiceCard.setVisibility(View.VISIBLE);
                scheduleTimeout();
            }
            showData(viewModel.getCachedInfo());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceInfoBinding2.inflate(inflater, container, false);
        View root = binding.getRoot();
        binding.noServiceCard.setVisibility(View.GONE);
        binding.textView.setText(R.string.app_loading);
        binding.button.setVisibility(View.GONE);
        binding.button.setOnClickListener((View view) -> onRetryClick(view));
        pager = binding.viewPager;
        binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
        adapter = new ServiceInfoPagerAdapter(ServiceInfoFragment2.this);
        // Keeps the pager out of the parent's saved view state, so restored state does not bring
        // back stale pages.
        pager.setSaveFromParentEnabled(false);
        // Keeps up to three pages on each side of the current one alive, so swiping does not
        // recreate them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pages.clear();

        TabLayoutMediator mediator = new com.google.android.material.tabs.TabLayoutMediator(binding.tabs, pager, (TabLayout.Tab tab, int position) -> configureTab(tab, position));
        mediator.attach();
        // Scoped to the activity, so this view model and its cached info outlive this fragment's
        // view.
        viewModel = new ViewModelProvider(requireActivity()).get(AlertInfoViewModel.class);
        viewModel.getInfoData().observe(getViewLifecycleOwner(), jsonData -> handleData((String) jsonData));
        viewModel.initialize(getActivity());

        // With cached info, tabs and data appear at once; otherwise the loading state shows until
        // data arrives or the timeout fires.
        if (viewModel.getCachedInfo() != null) {
            populateTabs();
            showData(viewModel.getCachedInfo());
        } else {
            binding.textView.setText(R.string.app_loading);
            binding.button.setVisibility(View.GONE);
            binding.progressSpinner.progressSpinner.setVisibility(View.VISIBLE);
            binding.noServiceCard.setVisibility(View.VISIBLE);
            scheduleTimeout();
        }
        return root;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives the owner of the callback a chance to refresh whenever this fragment pauses.
        pauseListener.onBack();
    }

    private final BackPressListener pauseListener = new BackPressListener() {
        @Override
        public void onBack() {
            if (callback != null) {
                callback.refresh();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onSelect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onSelect();
    }

    /**
     * Hands out the prebuilt fragments from pages by position and reports tabCount as its size.
     */
    public class ServiceInfoPagerAdapter extends FragmentStateAdapter {

        public ServiceInfoPagerAdapter(@NonNull ServiceInfoFragment2 parent) {
            super(parent);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = (Fragment) pages.get(position);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return tabCount;
        }
    }
}
