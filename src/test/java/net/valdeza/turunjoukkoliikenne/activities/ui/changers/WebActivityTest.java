package net.valdeza.turunjoukkoliikenne.activities.ui.changers;

import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.answer;
import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.ask;
import static app.Screens.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.started;
import static net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersFixture.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.zenrania.sdk.activity.CameraActivity;
import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;
import com.zenrania.sdk.service.Prefs;
import com.zenrania.sdk.service.notifications.PushNotificationService;
import com.zenrania.sdk.view.ErrorLogsListDialogFragment;
import net.milafen.paikkuri.R;

/** The web app in WebActivity, played through its ChangersSDK interface: the bridge, a photo, a QR code, and push messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {

    private ChangersFixture fixture;
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        fixture = new ChangersFixture(true);
        web = fixture.openWebApp();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        fixture.stop();
    }

    @Test
    public void bridgeAnswersInitTokenPermissionAndDebugRequests() throws Exception {
        JSONObject init = ask(web, "{\"type\": \"init_request\"}");
        assertEquals("initialize", init.getString("type"));
        String token = fixture.sdk.getUserToken(Changers.getUuid());
        assertEquals(token, init.getString("token"));
        assertFalse(init.getJSONObject("headers").getString("x-device").isEmpty());
        assertEquals("home-qr-code-scanner", init.getJSONArray("features").getString(0));
        assertEquals(token, ask(web, "{\"type\": \"token_request\"}").getString("new_token"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject status = ask(web, "{\"type\": \"permissions_status\"}");
        assertEquals("permissions_status", status.getString("type"));
        JSONArray permissions = status.getJSONArray("permission");
        assertTrue(permissions.getJSONObject(permissions.length() - 1).getBoolean(Manifest.permission.CAMERA));
        assertFalse(permissions.getJSONObject(0).getBoolean(Manifest.permission.ACTIVITY_RECOGNITION));
        JSONObject debug = ask(web, "{\"type\": \"request_debug_info\"}");
        assertEquals("debug_info", debug.getString("type"));
        // The sign-up gave the tracker its token and started it.
        assertTrue(debug.getJSONObject("data").getBoolean("is_tracking"));
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChangersFixture.idle();
    }

    /** Answers the last permission request as the user does, granting it (precise location brings the approximate one). */
    private String[] grantLastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        if (Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        web.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        ChangersFixture.idle();
        return request.requestedPermissions;
    }

    @Test
    public void locationPermissionsAreAskedOneAtATimeThenTheLocationSettings() throws Exception {
        ask(web, "{\"type\": \"request_permissions\"}");
        // The onboarding's explanation comes first.
        clickOk();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, grantLastRequest());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, grantLastRequest());
        assertArrayEquals(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, grantLastRequest());
        assertEquals("permissions_status", answer(web).getString("type"));
        assertTrue(Changers.hasRequiredPermissions());
        // With location off, the next request opens the location settings.
        shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ask(web, "{\"type\": \"request_permissions\"}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredTokenClosesTheWebAppAndItsNextStartLogsInAgain() throws Exception {
        String expired = fixture.sdk.getUserToken(Changers.getUuid());
        ask(web, "{\"type\": \"request_new_token\"}");
        assertFalse(Changers.isUserAuthenticated());
        clickOk();
        assertTrue(web.isFinishing());
        WebActivity again = fixture.openWebApp();
        String renewed = fixture.sdk.getUserToken(Changers.getUuid());
        assertNotEquals(expired, renewed);
        assertEquals(renewed, ask(again, "{\"type\": \"token_request\"}").getString("new_token"));
    }

    @Test
    public void deepLinkDeliveredToTheRunningWebAppIsStored() {
        String link = "https://api.first-host.example/some/link";
        // The link comes to the web app that is already shown, as a new intent.
        fixture.webController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, new Prefs(web).getDeeplinkUrl());
    }

    @Test
    public void startAfterTheRefreshIntervalReloadsTheWebAppOnce() {
        // The user comes back to the web app more than 3 hours after it was loaded: it is reloaded, once.
        Prefs prefs = new Prefs(web);
        prefs.setLastRefreshed(prefs.getLastRefreshed() - TimeUnit.HOURS.toMillis(4));
        fixture.webController.pause().stop().restart().start().resume();
        ChangersFixture.idle();
        assertEquals(1, shadowOf(webView(web)).getReloadInvocations());
        // Back again a moment later: the page stays as it is.
        fixture.webController.pause().stop().restart().start().resume();
        ChangersFixture.idle();
        assertEquals(1, shadowOf(webView(web)).getReloadInvocations());
    }

    @Test
    public void logsSheetKeepsItsLinesWhenTheWebAppIsRecreated() {
        ErrorLogsListDialogFragment.Companion.newInstance(Arrays.asList("first line", "second line"))
                .show(web.getSupportFragmentManager(), "ModalBottomSheet");
        ChangersFixture.idle();
        // A rotation while the logs sheet is open: the restored sheet lists the same lines.
        fixture.webController.recreate();
        ChangersFixture.idle();
        ErrorLogsListDialogFragment sheet = (ErrorLogsListDialogFragment)
                fixture.webController.get().getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        RecyclerView.Adapter adapter = sheet.getBinding().recyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(sheet.getBinding().recyclerView, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("second line", ((TextView) row.itemView).getText().toString());
    }

    @Test
    public void badgeGoesToTheShareSheet() throws Exception {
        ask(web, "{\"type\": \"share_badge\", \"data\": {\"share_link\": \"https://changers.example/b/7\", \"share_message\": \"My first badge\"}}");
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My first badge\nhttps://changers.example/b/7", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoFromTheCameraReachesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask(web, "{\"type\": \"request_camera_image\"}");
        Intent camera = started(web, CameraActivity.class);
        // The camera, a device, saves the photo where CameraActivity has it saved, and the screen answers OK.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(web.getFilesDir(), "cameraimage.jpg"));
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> {
            try { return answer(web).getString("type").equals("camera_image"); } catch (Exception e) { return false; }
        });
        assertFalse(answer(web).getString("image").isEmpty());
    }

    /** MediaStore.Images.Media.getBitmap as on a device, reading the uri (Robolectric's hands back a blank bitmap for any uri). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                    ClassParameter.from(ContentResolver.class, resolver), ClassParameter.from(Uri.class, uri));
        }
    }

    @Test
    @Config(shadows = DeviceMediaStore.class)
    public void cameraAnsweringOkWithoutAPhotoSendsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(webView(web)).getWebViewClient().onPageFinished(webView(web), fixture.sdk.getUrl());
        ask(web, "{\"type\": \"request_camera_image\"}");
        Intent camera = started(web, CameraActivity.class);
        String before = shadowOf(webView(web)).getLastEvaluatedJavascript();
        // The camera screen answers OK, but it saved no photo and gave no thumbnail: as a cancel, the page gets nothing.
        assertFalse(new File(web.getFilesDir(), "cameraimage.jpg").exists());
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        ChangersFixture.idle();
        assertEquals(before, shadowOf(webView(web)).getLastEvaluatedJavascript());
        assertFalse(web.findViewById(R.id.progres).isShown());
    }

    @Test
    public void scannedQrCodeReachesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask(web, "{\"type\": \"request_qrcode_scanner\"}");
        Intent scanner = started(web, CaptureActivity.class);
        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, "https://changers.example/qr/42")
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(web).receiveResult(scanner, Activity.RESULT_OK, scanned);
        ChangersFixture.idle();
        assertEquals("qrcode_url", answer(web).getString("type"));
        assertEquals("https://changers.example/qr/42", answer(web).getString("url"));
    }

    @Test
    public void pushMessageShowsItsNotificationThatOpensTheWebApp() throws Exception {
        // The onboarding's end creates the channel and asks to notify; the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ask(web, "{\"type\": \"onboarding_completed\"}");
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("changers@fcm.googleapis.com")
                .addData("title", "New badge").addData("body", "You saved 2 kg of CO2").build());
        NotificationManager manager = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New badge", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(WebActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
