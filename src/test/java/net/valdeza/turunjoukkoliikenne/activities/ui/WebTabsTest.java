package net.valdeza.turunjoukkoliikenne.activities.ui;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.Screens;
import app.webshop.WebExternalPageFragment;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

/** The main screen's web tabs (timetables, map, Perille) on the addresses that the stand-in's shop info gives. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest extends Screens {

    private String self;
    private MainActivity activity;

    @Before
    public void openMain() {
        self = "http://127.0.0.1:" + server.getPort() + "/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the tab and waits until its page loads the address. */
    private WebView open(int id, String tag, String url) {
        Screens.openTab(activity, id);
        WebView web = ((WebExternalPageFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getWebView();
        idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        return web;
    }

    @Test
    public void timetablesTabLoadsTheTimetablesAndOpensOtherHostsOutside() {
        WebView web = open(42002, "fragmentTimetables", self + "timetables.html");
        String pdf = "http://localhost:" + server.getPort() + "/line-1.pdf";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(pdf, outside.getDataString());
    }

    @Test
    public void mapTabLoadsTheMapAtTheLocationAndTogglesToTheRouteLayer() {
        WebView web = open(42004, "fragmentMap", self + "map.html?lang=en::0.0,0.0");
        activity.findViewById(R.id.locationButton).performClick();
        idleUntil(() -> (self + "route.html?lang=en").equals(shadowOf(web).getLastLoadedUrl()));
        activity.findViewById(R.id.locationButton).performClick();
        idleUntil(() -> (self + "map.html?lang=en::0.0,0.0").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void perilleTabLoadsItsPageForTheUserAndOpensItsHelp() {
        open(42005, "fragmentPerille", self + "perille/en?utm_source=milafen&utm_medium=app&email=rider%40example.com&fromCoords=,");
        activity.findViewById(R.id.help_button).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("perille", help.getStringExtra("HELP_TOPIC"));
    }
}
