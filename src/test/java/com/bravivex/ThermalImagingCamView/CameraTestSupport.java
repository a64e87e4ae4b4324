package com.bravivex.ThermalImagingCamView;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import app.contact.CameraHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.CameraServer;

/**
 * Starts the camera stand-in, points the app at it over Wi-Fi and launches the app as a user does.
 * A test class that extends it gets a stand-in of driver model 1 around each test, the camera not
 * yet reached and no request outstanding.
 */
public abstract class CameraTestSupport {
    /**
     * Set by pointAt and reused by setGateway, so contexts created later get the same gateway.
     */
    private static DhcpInfo dhcp;
    protected CameraServer camera;

    @Before
    public void runCamera() throws IOException {
        camera = startCamera();
        // Every test starts from model 1; tests that need another model set the property before
        // launching.
        camera.setProperty("Camera.Menu.DriverModel", "1");
        MainActivity.setServerReachable(false);
        MainActivity.setNetworkError(false);
        // The counter is static, so any count left by an earlier test is cleared here.
        CameraHttpClient.BaseFetchTask.outstanding = 0;
    }

    @After
    public void stopCamera() {
        // Null when startCamera threw in runCamera.
        if (camera != null)
            camera.stop();
    }

    /** Starts the stand-in on a new temporary folder and points the app at it, Wi-Fi connected. */
    public static CameraServer startCamera() throws IOException {
        return startCamera(Files.createTempDirectory("camera").toFile());
    }

    /** Starts the stand-in on the folder and points the app at it, Wi-Fi connected. */
    public static CameraServer startCamera(File folder) throws IOException {
        // Port 0 is passed, and the port actually used is read back with getPort.
        CameraServer server = new CameraServer(0, folder).start();
        pointAt(server.getPort());
        return server;
    }

    /** Points the app at a server on 127.0.0.1 and the port, Wi-Fi connected. */
    public static void pointAt(int port) {
        CameraHttpClient.setPort(port);
        dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        setGateway(app());
        setWifiConnected(true);
    }

    /** Gives the context's own WifiManager the stand-in's gateway (each context has its own shadow). */
    public static void setGateway(Context context) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Makes Wi-Fi the connected active network, or leaves no active network. */
    public static void setWifiConnected(boolean connected) {
        // A null active network is how "no connection" reaches the app.
        NetworkInfo info = !connected ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The splash that launchFromSplash started last. */
    public static Splash splash;

    /**
     * Launches Splash, waits for its timer to start MainActivity and starts that intent. Like the
     * system, finishes the splash then when its manifest entry keeps it out of the history.
     */
    public static ActivityController<MainActivity> launchFromSplash() {
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash starts MainActivity from a timer, so the looper is idled repeatedly in real time
        // until that start appears, not just once.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        try {
            // Finishing here makes the splash's isFinishing follow the manifest entry, which
            // StartTest asserts.
            if ((splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags
                    & ActivityInfo.FLAG_NO_HISTORY) != 0)
                splash.finish();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing activity entry means the manifest does not match the code, so the test
            // fails outright.
            throw new AssertionError(e);
        }
        return launchMain(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts MainActivity with the intent and waits for its connection probe. */
    public static ActivityController<MainActivity> launchMain(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent);
        // Set before setup so the activity's own WifiManager has the gateway when its lifecycle
        // runs.
        setGateway(main.get());
        main.setup();
        settle();
        return main;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // Wall-clock time, not looper time, because the condition may wait on real threads; the
        // loop sleeps 20 ms between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 10 s");
            sleep(20);
        }
    }

    /** Waits until no AsyncTask runs and the main looper has nothing left to do. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        // The loop also stops without failing after 10 s; the final idle below still runs.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Three quiet checks in a row, about 20 ms apart, are needed because a task may post
            // to the looper, which then starts another task. Any busy check resets the count to 0.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            sleep(20);
        }
        // Runs any results posted after the third quiet check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
