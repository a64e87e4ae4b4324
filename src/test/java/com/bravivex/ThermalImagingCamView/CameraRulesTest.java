package com.bravivex.ThermalImagingCamView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.contact.CameraHttpClient;
import app.contact.ViewIds;
import app.netstate.NetworkStateFragment;

import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraServer;

/** The rules the camera link rests on: the reply forms, the driver model and the stream URL. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    CameraServer camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraTestSupport.startCamera();
        MainActivity.setServerReachable(false);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void setCarriesSeveralPairsAndGetReadsOneOrAll() {
        CameraTestSupport.launchMain(null);
        assertEquals("0\nOK", CameraHttpClient.fetch(
                CameraHttpClient.buildUrl("&property=AppPIP&value=1&property=AppLcdLed&value=3")));

        camera.setProperty("Camera.Menu.DriverModel", "4");
        camera.setProperty("Camera.Preview.RTSP.av", "2");
        assertEquals("0\nOK\nCamera.Menu.DriverModel=4", CameraHttpClient.fetch(CameraHttpClient.getServerUrl()));
        assertEquals("0\nOK\nCamera.Menu.DriverModel=4\nCamera.Menu.LcdLed=3\nCamera.Menu.PIP=1",
                CameraHttpClient.fetch(CameraHttpClient.getConfigUrl()));
    }

    @Test
    public void noCameraIpGivesNullUrls() {
        CameraTestSupport.launchMain(null);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        assertNull(CameraHttpClient.getServerUrl());
        assertNull(CameraHttpClient.getConfigUrl());
        assertNull(CameraHttpClient.getQueryAvUrl());
        assertNull(CameraHttpClient.buildSetUrl("AppPip", "1"));
    }

    @Test
    public void driverModelThatIsNoNumberLeavesTheModel() {
        BallisticConfig.driverModel = 5;
        camera.setProperty("Camera.Menu.DriverModel", "x1");
        CameraTestSupport.launchMain(null);
        assertTrue(MainActivity.isServerReachable());
        assertEquals(5, BallisticConfig.driverModel);
    }

    @Test
    public void streamUrlFollowsTheAvValueOrFallsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        MainActivity main = CameraTestSupport.launchMain(null).get();
        NetworkStateFragment screen = CameraLinkTest.openNetworkScreen(main);
        String host = "127.0.0.1:" + camera.getPort();
        String[][] cases = {{"1", "rtsp://" + host + "/liveRTSP/av1"}, {"2", "rtsp://" + host + "/liveRTSP/v1"},
                {"3", "rtsp://" + host + "/liveRTSP/av2"}, {"4", "rtsp://" + host + "/liveRTSP/av4"},
                {"zz", "http://" + host + "/liveRTSP/av4"}};
        for (String[] c : cases) {
            camera.setProperty("Camera.Preview.RTSP.av", c[0]);
            screen.getView().findViewById(ViewIds.actionButton).performClick();
            CameraTestSupport.settle();
            assertEquals(c[1], CameraLinkTest.shown(main).getArguments().getString("streamUrl"));
            main.onBackPressed();
            CameraTestSupport.settle();
        }
    }
}
