/*
 * Checks, one at a time, the rules the camera link rests on. It covers how CameraHttpClient builds
 * its query URLs, how BallisticConfig.parseValue reads a value back out of a reply, what a missing
 * camera address gives, and how the av value chooses the stream URL. Each test starts MainActivity
 * through CameraTestSupport, so the client already has the server's gateway and port.
 */
package com.bravivex.ThermalImagingCamView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static app.contact.CameraHttpClient.fetch;
import static com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.parseValue;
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
import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.ConfigKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

/** The rules the camera link rests on: the reply forms, the driver model and the stream URL. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest extends CameraTestSupport {

    @Test
    public void setCarriesSeveralPairsAndGetReadsOneOrAll() {
        launchMain(null);
        // buildUrl puts action=set before the given text, so several property/value pairs go out
        // in one request; buildSetUrl writes a single pair.
        URL set = CameraHttpClient.buildUrl("&property=AppPIP&value=1&property=AppLcdLed&value=3");
        URL setOne = CameraHttpClient.buildSetUrl("AppLanguage", "2");
        assertEquals("action=set&property=AppPIP&value=1&property=AppLcdLed&value=3", set.getQuery());
        assertEquals("action=set&property=AppLanguage&value=2", setOne.getQuery());
        assertEquals("http://127.0.0.1:" + camera.getPort() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.DriverModel",
                CameraHttpClient.getServerUrl().toString());
        assertEquals("action=get&property=Camera.Menu.*", CameraHttpClient.getConfigUrl().getQuery());

        // The values are set on the server first, so the get-all reply must carry all three back
        // for parseValue to find by key.
        assertTrue(fetch(set).contains("OK") && fetch(setOne).contains("OK"));
        String all = fetch(CameraHttpClient.getConfigUrl());
        assertEquals("1", parseValue(all, ConfigKey.menuPip));
        assertEquals("3", parseValue(all, ConfigKey.menuLcdLed));
        assertEquals("2", parseValue(all, ConfigKey.menuLanguage));
        // The server URL asks only for the driver model, so a menu key missing from that reply
        // parses to null.
        String one = fetch(CameraHttpClient.getServerUrl());
        assertEquals("1", parseValue(one, ConfigKey.menuDriverModel));
        assertNull(parseValue(one, ConfigKey.menuPip));
    }

    @Test
    public void noCameraIpGivesNullUrls() {
        launchMain(null);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A DhcpInfo with no gateway leaves the client no camera address, so every URL builder
        // returns null instead of a URL.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        assertNull(CameraHttpClient.getServerUrl());
        assertNull(CameraHttpClient.getConfigUrl());
        assertNull(CameraHttpClient.getQueryAvUrl());
        assertNull(CameraHttpClient.buildSetUrl("AppPip", "1"));
    }

    @Test
    public void driverModelThatIsNoNumberLeavesTheModel() {
        // The model is set to 5 by hand and the server sends "x1". The probe still succeeds, but
        // the model must stay 5.
        BallisticConfig.driverModel = 5;
        camera.setProperty("Camera.Menu.DriverModel", "x1");
        launchMain(null);
        assertTrue(MainActivity.isServerReachable());
        assertEquals(5, BallisticConfig.driverModel);
    }

    @Test
    public void streamUrlFollowsTheAvValueOrFallsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        MainActivity main = launchMain(null).get();
        NetworkStateFragment screen = CameraLinkTest.openNetworkScreen(main);
        String host = "127.0.0.1:" + camera.getPort();
        // The av values map 1 to av1, 2 to v1, 3 to av2 and 4 to av4. A value outside these, such
        // as zz, gives an http URL with the av4 path.
        String[][] cases = {{"1", "rtsp://" + host + "/liveRTSP/av1"}, {"2", "rtsp://" + host + "/liveRTSP/v1"},
                {"3", "rtsp://" + host + "/liveRTSP/av2"}, {"4", "rtsp://" + host + "/liveRTSP/av4"},
                {"zz", "http://" + host + "/liveRTSP/av4"}};
        for (String[] c : cases) {
            camera.setProperty("Camera.Preview.RTSP.av", c[0]);
            screen.getView().findViewById(ViewIds.actionButton).performClick();
            settle();
            assertEquals(c[1], CameraLinkTest.shown(main).getArguments().getString("streamUrl"));
            // Back returns to the network screen, so the next case clicks the same button.
            main.onBackPressed();
            settle();
        }
    }
}
