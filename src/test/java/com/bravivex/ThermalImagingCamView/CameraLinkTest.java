/*
 * Drives the app from Splash into MainActivity against a local CameraServer and follows the camera
 * link over time. It covers the reachability flag and its toasts as Wi-Fi drops and returns, the
 * network screen's buttons, the location-permission loop and the foreground Wi-Fi service. Each
 * Wi-Fi change takes two steps: setWifiConnected sets the active network the app reads, and
 * wifiBroadcast tells the app about it. Every step ends in settle, so the probe's AsyncTask and
 * its main-thread result have run before anything is asserted.
 */
package com.bravivex.ThermalImagingCamView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.contact.ThermalViewFragment;
import app.contact.ViewIds;
import app.contact.ViewResIds;
import app.media.MessageDialog;
import app.netstate.NetworkStateFragment;

import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/** The camera link's jobs, each from the app's start with the camera stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest extends CameraTestSupport {
    /**
     * Toast texts the app shows when the probe result flips; assertions compare them exactly.
     */
    static final String LOST = "Connection to the camera lost";
    static final String RESTORED = "Connection to the camera restored";

    /**
     * The fragment in the container changes on every navigation, so callers look it up again each
     * time instead of holding one.
     */
    static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sends the broadcast the system would send, carrying the NetworkInfo extra, then settles so
     * any probe it triggers has finished. It does not change the active network, so callers pair
     * it with setWifiConnected.
     */
    static void wifiBroadcast(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        settle();
    }

    /**
     * The cast fails if the click on the home screen's network entry does not bring up a
     * NetworkStateFragment.
     */
    static NetworkStateFragment openNetworkScreen(MainActivity main) {
        shown(main).getView().findViewById(R.id.homeNetworkEntry).performClick();
        settle();
        return (NetworkStateFragment) shown(main);
    }

    @Test
    public void connectionWatchFollowsTheCamera() {
        // Model 2 differs from the 1 set in runCamera, so the assertion below shows the probe read
        // it from the server.
        camera.setProperty("Camera.Menu.DriverModel", "2");
        // With the error flag set before launch, the first successful probe counts as a recovery
        // and shows the restored toast.
        MainActivity.setNetworkError(true);
        ActivityController<MainActivity> controller = launchFromSplash();
        MainActivity main = controller.get();
        assertTrue(MainActivity.isServerReachable());
        assertEquals(2, BallisticConfig.driverModel);
        assertEquals(RESTORED, ShadowToast.getTextOfLatestToast());
        assertEquals("Camera connected", text(shown(main), R.id.homeStateText));

        setWifiConnected(false);
        wifiBroadcast(false);
        // A second loss broadcast must not toast again: one restored toast plus one lost toast
        // makes the count 2.
        wifiBroadcast(false);
        assertEquals(LOST, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount()); // the loss toasts once
        // The toast's Y offset must equal the dimension resource, cast to int as the assertion
        // does.
        assertEquals((int) main.getResources().getDimension(ViewResIds.viewIdSixth),
                ShadowToast.getLatestToast().getYOffset());
        assertEquals("Camera not connected", text(shown(main), R.id.homeStateText));

        setWifiConnected(true);
        wifiBroadcast(true);
        assertTrue(MainActivity.isServerReachable());
        assertEquals(RESTORED, ShadowToast.getTextOfLatestToast());

        NetworkStateFragment screen = openNetworkScreen(main);
        // No broadcast is sent here, so the lost state must come from the pause and resume alone.
        // The open network screen must update its own status text too.
        camera.stop();
        setWifiConnected(false);
        controller.pause().resume();
        settle();
        assertFalse(MainActivity.isServerReachable());
        assertEquals(LOST, ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", text(screen, ViewIds.statusText));
    }

    @Test
    public void networkScreenOpensWifiSettingsAndTheLiveView() {
        // Granted up front so opening the network screen does not ask for it through
        // startActivityForResult, which the permission test shows it does otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // With av value 3 the stream path ends in av2, as CameraRulesTest lists; only the address
        // and port prefix are checked here.
        camera.setProperty("Camera.Preview.RTSP.av", "3");
        MainActivity main = launchFromSplash().get();
        NetworkStateFragment screen = openNetworkScreen(main);
        assertEquals("Connected", text(screen, ViewIds.statusText));
        screen.getView().findViewById(ViewIds.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        screen.getView().findViewById(ViewIds.actionButton).performClick();
        settle();
        Fragment live = shown(main);
        assertTrue(live instanceof BallisticConfig);
        assertTrue(live.getArguments().getString("streamUrl").startsWith("rtsp://127.0.0.1:" + camera.getPort()));

        // Wi-Fi drops while the live view is shown. Going back must show Disconnected, and the
        // same action button must then open Wi-Fi settings instead of the live view.
        setWifiConnected(false);
        main.onBackPressed();
        settle();
        assertEquals("Disconnected", text(screen, ViewIds.statusText));
        screen.getView().findViewById(ViewIds.actionButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void locationPermissionIsAskedAgainOrLeadsToSettings() {
        MainActivity main = launchFromSplash().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        String[] location = {ACCESS_FINE_LOCATION};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // When a rationale may be shown, a denial makes the app ask again, so the last request
        // must be a new object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        main.onRequestPermissionsResult(100, location, refused);
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

        // Without a rationale the denial leads to a dialog. Its positive button closes the dialog
        // and starts the app-details settings screen for a result.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        main.onRequestPermissionsResult(100, location, refused);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Returning from settings still without the permission brings up a new dialog; its
        // negative button only closes it.
        shadowOf(main).receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.messageDialogNegative).performClick();
        assertFalse(again.isShowing());

        shadowOf(main).clearNextStartedActivities();
        openNetworkScreen(main); // a fragment asks through startActivityForResult
        Intent fragmentAsks = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, fragmentAsks.getAction());
        // A cancelled result gives empty permission and grant arrays. The app must ignore it: the
        // latest dialog is unchanged and nothing new is started.
        shadowOf(main).receiveResult(fragmentAsks, Activity.RESULT_CANCELED, null); // interrupted: empty arrays
        assertSame(again, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cameraReplyAfterDhcpLossOrLeavingTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        camera.setProperty("Camera.Preview.RTSP.av", "1");
        MainActivity main = launchFromSplash().get();
        View action = openNetworkScreen(main).getView().findViewById(ViewIds.actionButton);
        action.performClick();
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
        settle();
        assertEquals("rtsp://127.0.0.1:" + camera.getPort() + "/liveRTSP/av1", shown(main).getArguments().getString("streamUrl"));
        main.onBackPressed();
        action.performClick();
        // Leaving before the reply arrives must drop it, so after settle the home fragment is
        // shown, not the live view.
        main.onBackPressed(); // leaves before the reply
        settle();
        assertTrue(shown(main) instanceof ThermalViewFragment);
    }

    @Test
    public void wifiServiceMarksTheCameraReachableOnItsSsid() throws Exception {
        MainActivity main = launchFromSplash().get();
        // Android 14 starts a connectedDevice service only for an app that may change Wi-Fi state.
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(CHANGE_WIFI_STATE));
        // With the server stopped and reachability cleared, only the service's own check can set
        // the flag true again; no HTTP reply can.
        camera.stop();
        MainActivity.setServerReachable(false);
        // MainActivity started the service during launch, and the service is built here from that
        // very intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WifiForegroundService.class.getName(), started.getComponent().getClassName());
        WifiForegroundService service = Robolectric.buildService(WifiForegroundService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("wifi_service_channel", notification.getChannelId());
        // The ongoing flag keeps the foreground notification from being swiped away. The channel
        // must exist in NotificationManager, not only be named on the notification.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel("wifi_service_channel") != null);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("ExampleCam_Ai_0001");
        // Set on the service's own WifiManager, because each context has its own shadow.
        shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        wifiBroadcast(true);
        // The broadcast alone does not mark the camera reachable; the flag turns true only after 2
        // s of main-looper time.
        assertFalse(MainActivity.isServerReachable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MainActivity.isServerReachable());
    }
}
