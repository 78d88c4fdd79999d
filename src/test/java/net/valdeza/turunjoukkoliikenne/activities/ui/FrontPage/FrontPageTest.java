package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import static app.Screens.find;
import static app.Screens.idleUntil;
import static app.Screens.started;
import static app.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.MapNearbyActivity;
import net.valdeza.turunjoukkoliikenne.activities.RouteViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.ShoppingActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoActivity;

/** The front page (started by its intent: no screen of the app opens it) and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class FrontPageTest extends Screens {

    private String self;
    private FrontPageActivity front;
    private RecyclerView list;

    @Before
    public void openFrontPage() {
        self = "http://127.0.0.1:" + server.getPort() + "/";
        front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        list = front.findViewById(R.id.servicesSelectionList);
    }

    /** The entry's title, the list scrolled to it as a user scrolls. */
    private static TextView entry(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, title) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return find(list, title);
    }

    @Test
    public void frontPageOpensEachOfItsTargets() {
        tap(entry(list, "Route search"));
        RouteViewActivity route = started(front, RouteViewActivity.class).get();
        assertEquals(self + "route.html?lang=en", shadowOf(route.binding.mapView).getLastLoadedUrl());

        tap(entry(list, "Map"));
        MapNearbyActivity nearby = started(front, MapNearbyActivity.class).get();
        assertEquals(self + "map.html?lang=en::0.0,0.0", shadowOf(nearby.binding.mapView).getLastLoadedUrl());

        // The check at start counts the four announcements not seen yet on the service-info entry.
        idleUntil(() -> {
            View row = (View) entry(list, "Traffic").getParent();
            return row.findViewById(R.id.alertTagLayout).getVisibility() == View.VISIBLE && find(row, "4") != null;
        });
        tap(entry(list, "Traffic"));
        View info = started(front, ServiceInfoActivity.class).get().getWindow().getDecorView();
        idleUntil(() -> find(info, "Line 1: evening departures cancelled") != null);

        tap(entry(list, "Shop"));
        BottomNavigationView shop = started(front, ShoppingActivity.class).get().findViewById(R.id.bottom_navigation);
        // The shop screen carries the Perille tab as the main screen does (ShoppingActivity.loadPerille).
        idleUntil(() -> shop.getSelectedItemId() == R.id.menu_shop && shop.getMenu().findItem(42005) != null);

        tap(entry(list, "Purchases"));
        BottomNavigationView tickets = started(front, ShoppingActivity.class).get().findViewById(R.id.bottom_navigation);
        idleUntil(() -> tickets.getSelectedItemId() == R.id.menu_products);

        // The account settings are another part's screen: the test stops at its intent.
        tap(entry(list, "Account"));
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesFilterAndGridAreKeptForTheNextStart() {
        ((View) entry(list, "Traffic").getParent())
                .findViewById(R.id.favoriteIconLayout).performClick();
        front.findViewById(R.id.servicesListFavoritesSelector).performClick();
        front.findViewById(R.id.servicesListGridToggle).performClick();

        openFrontPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Traffic", entry(list, "Traffic").getText().toString());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void routeSearchReopensTheLastPageItShowed() {
        String search = self + "route.html?lang=en&from=Market+square";
        tap(entry(list, "Route search"));
        ActivityController<RouteViewActivity> route = started(front, RouteViewActivity.class);
        // As the page's search form leads on, then the user leaves.
        route.get().binding.mapView.loadUrl(search);
        route.pause().stop().destroy();

        tap(entry(list, "Route search"));
        assertEquals(search, shadowOf(started(front, RouteViewActivity.class).get().binding.mapView).getLastLoadedUrl());
    }

    @Test
    public void serviceInfoShowsItsAnnouncementsAgainAfterARotation() {
        tap(entry(list, "Traffic"));
        ActivityController<ServiceInfoActivity> info = started(front, ServiceInfoActivity.class);
        idleUntil(() -> find(info.get().getWindow().getDecorView(), "Line 1: evening departures cancelled") != null);

        // The user turns the phone, then picks the announcements tab of the rotated screen.
        info.recreate();
        ((TabLayout) info.get().findViewById(R.id.pageTabs)).getTabAt(1).select();
        ViewPager2 pager = info.get().findViewById(R.id.container);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        idleUntil(() -> find(pages.getLayoutManager().findViewByPosition(pager.getCurrentItem()),
                "Line 1: evening departures cancelled") != null);
    }
}
