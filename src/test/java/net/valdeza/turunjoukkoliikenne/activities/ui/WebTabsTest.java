package net.valdeza.turunjoukkoliikenne.activities.ui;

import static app.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
    public void certificateErrorOnTheTimetablesPageCancelsTheLoadAndShowsTheError() {
        WebView web = open(42002, "fragmentTimetables", self + "timetables.html");
        boolean[] cancelled = new boolean[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The page's server presents a certificate that the device does not trust.
        SslCertificate certificate = new SslCertificate("127.0.0.1", "Unknown CA", "2026-01-01", "2027-01-01");
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, web.getUrl()));
        assertTrue(cancelled[0]);
        TextView error = activity.getSupportFragmentManager().findFragmentByTag("fragmentTimetables").requireView().findViewById(R.id.offlineViewErrorTxt);
        assertTrue(error.isShown() && !web.isShown());
        assertTrue(error.getText().toString().startsWith(activity.getString(R.string.webview_connection_failure_text)));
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

    /** A picture on the timetables page fails to load; the slow page itself still finishes and shows, without the error. */
    @Test
    public void failingPictureOnASlowTimetablesPageLeavesThePageShown() {
        WebView web = open(42002, "fragmentTimetables", self + "timetables.html");
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = web.getUrl();
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://cdn.example.com/logo.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        client.onPageFinished(web, page);
        TextView error = activity.getSupportFragmentManager().findFragmentByTag("fragmentTimetables").requireView().findViewById(R.id.offlineViewErrorTxt);
        assertTrue(web.isShown() && !error.isShown());
    }
}
