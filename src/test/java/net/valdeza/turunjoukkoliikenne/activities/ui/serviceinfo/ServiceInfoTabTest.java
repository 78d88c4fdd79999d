package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static app.Screens.find;
import static app.Screens.idleUntil;
import static app.Screens.tap;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import alerts.AlertInfoViewModel;
import app.Screens;
import app.dialog.ImageZoomDialog;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

/** The service-info tab of the main screen (42003), fed by the stand-in's serviceinfo_url. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTabTest extends Screens {


    private static <T extends Fragment> T page(Fragment tab, Class<T> type) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getView() != null) return type.cast(page);
        }
        return null;
    }

    private static ServiceInfoFragment2 openServiceInfo(MainActivity activity) {
        Screens.openTab(activity, 42003);
        return (ServiceInfoFragment2) activity.getSupportFragmentManager().findFragmentByTag("fragmentServiceInfo");
    }

    @Test
    public void listsAnnouncementsAndNewsFiltersByServiceAndExpandsARow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        // The check at start finds announcements that the app has not seen yet.
        idleUntil(() -> bar.getBadge(42003) != null && bar.getBadge(42003).isVisible());
        ServiceInfoFragment2 tab = openServiceInfo(activity);
        idleUntil(() -> page(tab, ServiceInfoFragment.class) != null && page(tab, ServiceInfoNewsFragment.class) != null);
        ((TabLayout) tab.getView().findViewById(R.id.pageTabs)).getTabAt(1).select();
        View announcements = page(tab, ServiceInfoFragment.class).getView();
        idleUntil(() -> find(announcements, "Line 1: evening departures cancelled") != null
                && find(announcements, "Market square stop moved") != null);
        assertNull(find(announcements, "Day tickets in the app"));
        View news = page(tab, ServiceInfoNewsFragment.class).getView();
        idleUntil(() -> find(news, "Day tickets in the app") != null);

        // The boat switch puts the boat's announcements first.
        RecyclerView list = announcements.findViewById(R.id.alerts_list);
        tap(announcements.findViewById(R.id.services_boat_switch));
        idleUntil(() -> find(list.getLayoutManager().findViewByPosition(0), "Archipelago ferry on its winter timetable") != null);

        // A tapped row opens with its further information, lines and tags.
        tap(find(announcements, "Line 1: evening departures cancelled"));
        idleUntil(() -> find(announcements, "Use line 18 between the market square and the harbour.") != null
                && find(announcements, "Cancellation, City centre") != null);
    }

    @Test
    public void ownSubjectsChosenFromTheManageScreenListTheirAnnouncements() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceInfoFragment2 tab = openServiceInfo(main.get());
        idleUntil(() -> page(tab, ServiceInfoFragment3.class) != null);
        View own = page(tab, ServiceInfoFragment3.class).getView();
        idleUntil(() -> find(own, main.get().getString(R.string.no_interests)) != null);

        tap(own.findViewById(R.id.manage_subjects_button));
        ServiceInfoManageSubjectsActivity manage = Screens.started(main.get(), ServiceInfoManageSubjectsActivity.class).get();
        tap(find(manage.getWindow().getDecorView(), "Lines"));
        ActivityController<ServiceInfoSearchActivity> search = Screens.started(manage, ServiceInfoSearchActivity.class);
        tap(find(search.get().getWindow().getDecorView(), "Line 1"));
        search.pause().stop().destroy();
        manage.finish();

        main.pause().resume();
        idleUntil(() -> find(own, "Line 1: evening departures cancelled") != null);
        assertNull(find(own, "Archipelago ferry on its winter timetable"));
    }

    @Test
    public void announcementsWithoutTagGroupsTagsOrValidityAreListedWhenTheListWasEmpty() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceInfoFragment2 tab = openServiceInfo(activity);
        idleUntil(() -> page(tab, ServiceInfoFragment.class) != null);
        View announcements = page(tab, ServiceInfoFragment.class).getView();
        idleUntil(() -> find(announcements, "Line 1: evening departures cancelled") != null);
        MutableLiveData info = new ViewModelProvider(activity).get(AlertInfoViewModel.class).getInfoData();
        // The service info comes again with news only: no announcements.
        info.setValue("{\"alerts\": [{\"id\": \"2001\", \"tags\": [\"CATEGORY_NEWS\"], \"en\": {\"header\": \"Summer timetables\", \"message\": \"From June.\"}}]}");
        idleUntil(() -> find(announcements, "Line 1: evening departures cancelled") == null);
        // Then with an announcement without validity, an alert without tags and no tag groups.
        info.setValue("{\"alerts\": [{\"id\": \"2002\", \"en\": {\"header\": \"Untagged\"}},"
                + " {\"id\": \"2003\", \"tags\": [\"CATEGORY_ANNOUNCEMENT\"], \"en\": {\"header\": \"Harbour stop closed\", \"message\": \"Use the market square.\"}}]}");
        idleUntil(() -> find(announcements, "Harbour stop closed") != null && find(announcements, "Use the market square.") != null);
        assertNull(find(announcements, "Untagged"));
    }

    @Test
    public void zoomedAnnouncementImageIsShownAgainAfterARecreation() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceInfoFragment2 tab = openServiceInfo(main.get());
        idleUntil(() -> page(tab, ServiceInfoFragment.class) != null);
        View announcements = page(tab, ServiceInfoFragment.class).getView();
        // The service info comes with an announcement that has an image.
        new ViewModelProvider(main.get()).get(AlertInfoViewModel.class).getInfoData().setValue("{\"alerts\": [{\"id\": \"2004\","
                + " \"tags\": [\"CATEGORY_ANNOUNCEMENT\"], \"images\": [{\"url\": \"http://127.0.0.1:" + server.getPort() + "/ferry.png\"}],"
                + " \"en\": {\"header\": \"Harbour stop closed\"}}]}");
        idleUntil(() -> find(announcements, "Harbour stop closed") != null);
        // The opened row shows the image, and a tap on it zooms.
        tap(find(announcements, "Harbour stop closed"));
        idleUntil(() -> announcements.findViewById(R.id.scale_image) != null);
        tap(announcements.findViewById(R.id.scale_image));
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("SIAlertsAdapter") != null);

        // A rotation while the zoom is shown.
        main.recreate();
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("SIAlertsAdapter") != null
                && ((ImageZoomDialog) main.get().getSupportFragmentManager().findFragmentByTag("SIAlertsAdapter")).getDialog() != null);
        assertTrue(((ImageZoomDialog) main.get().getSupportFragmentManager().findFragmentByTag("SIAlertsAdapter")).getDialog().isShowing());
    }
}
