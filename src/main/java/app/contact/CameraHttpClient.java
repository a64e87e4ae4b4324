/*
 * Builds the camera's Config.cgi URLs from the Wi-Fi gateway address and fetches their replies
 * over HTTP. Every URL builder goes through makeUrl, which calls getCameraIp each time, so a
 * changed network or a setPort call shows up in the next URL built. fetch does the blocking
 * request and turns any non-200 answer or I/O error into null. BaseFetchTask runs fetch off the UI
 * thread and keeps one static count of requests in flight, shared by every task.
 */
package app.contact;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;

import app.media.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Speaks the camera's HTTP settings interface at "http://" + camera host + CONFIG_PATH. The camera
 * host is the Wi-Fi DHCP gateway; a port other than 80 is appended to it.
 */
public class CameraHttpClient {
    public static final String CONFIG_PATH = "/cgi-bin/Config.cgi";
    /**
     * Shared by every caller. setPort changes the host that later URLs carry, but not URLs already
     * built.
     */
    private static int port = 80;

    public static void setPort(int cameraPort) {
        port = cameraPort;
    }

    /**
     * The camera's address as "a.b.c.d", or "a.b.c.d:port" when the port is not 80. Null when
     * Wi-Fi reports no gateway.
     */
    public static String getCameraIp() {
        // Without the application context there is no WifiManager to ask, so there is no address.
        Context context = MainActivity.getAppContext();
        if (context == null)
            return null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0)
            return null;
        String ip = MainActivity.formatIpAddress(dhcpInfo.gateway);
        return port == 80 ? ip : ip + ":" + port;
    }

    /**
     * Returns null when no camera address is known, so every builder below also returns null then.
     * fetch opens the URL without testing for null, so callers must check first.
     */
    private static URL makeUrl(String query) {
        String ip = getCameraIp();
        if (ip == null)
            return null;
        try {
            return new URL("http://" + ip + CONFIG_PATH + "?" + query);
        } catch (MalformedURLException e) {
            Log.e("CameraHttpClient", "bad url: " + query);
            return null;
        }
    }

    /** Reads one setting, or every setting under a prefix when the name ends in ".*". */
    public static URL buildQueryUrl(String property) {
        return makeUrl("action=get&property=" + property);
    }

    /** Sets the pairs in query, which holds "&property=NAME&value=VALUE" once or more. */
    public static URL buildUrl(String query) {
        return makeUrl("action=set" + query);
    }

    public static URL buildSetUrl(String property, String value) {
        // Example: buildSetUrl("X", "5") yields ".../Config.cgi?action=set&property=X&value=5".
        // The name and value are appended as given, without encoding.
        return buildUrl("&property=" + property + "&value=" + value);
    }

    /** The connection probe: the camera's driver model. */
    public static URL getServerUrl() {
        return buildQueryUrl("Camera.Menu.DriverModel");
    }

    /** Every menu and ballistic setting of the camera. */
    public static URL getConfigUrl() {
        return buildQueryUrl("Camera.Menu.*");
    }

    /** Which RTSP stream the camera serves. */
    public static URL getQueryAvUrl() {
        return buildQueryUrl("Camera.Preview.RTSP.av");
    }

    /** The reply's body, or null when the camera does not answer with 200. */
    public static String fetch(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Three seconds to connect and five to read, so an absent camera yields null instead
            // of holding the worker thread.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e("CameraHttpClient", "fetch failed: " + url + " " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 code.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Sends params[0] to the camera. While a task is outstanding BallisticConfig.isBusy() is true.
     * A null reply, or one without OK, toasts a failure; a final task toasts its success.
     */
    public abstract static class BaseFetchTask extends AsyncTask {
        /**
         * Static, so it counts the requests of every subclass together. It is raised in
         * onPreExecute on the UI thread.
         */
        public static int outstanding = 0;
        private int isFinal = 0;

        public void setFinal(int isFinal) {
            this.isFinal = isFinal;
        }

        @Override
        protected void onPreExecute() {
            outstanding++;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread. A missing or null URL skips the request and reaches
            // onResult as a failed reply.
            return params.length == 0 || params[0] == null ? null : fetch((URL) params[0]);
        }

        /**
         * Nothing in this class calls onResult; a subclass must pass it the reply, or outstanding
         * stays raised. The test keeps the count from going below zero.
         */
        protected void onResult(String result) {
            if (outstanding > 0)
                outstanding--;
            Context context = MainActivity.getAppContext();
            // This is a substring test, so any reply containing OK counts as success. Only a task
            // given setFinal(1) toasts that success.
            if (result == null || !result.contains("OK"))
                ToastUtils.show(context, StringIds.requestFailed);
            else if (isFinal == 1)
                ToastUtils.show(context, R.string.sendSuccess);
        }
    }
}
