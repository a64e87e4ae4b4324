/*
 * Shows whether the device is on Wi-Fi and leads the user from there to a camera's live stream.
 * When the view is created it asks for fine location permission. A denial is asked again, or, once
 * the system stops showing rationale, answered with a dialog that opens this app's settings, and
 * returning from settings re-checks the grant. onResume refreshes the status widgets bound in
 * onCreateView, using the context cached in onCreate. The action button opens Wi-Fi settings when
 * offline; otherwise it runs RtspUrlTask, which asks the camera which RTSP stream it serves,
 * builds a stream URL and hands it to a BallisticConfig fragment.
 */
package app.netstate;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
import static android.provider.Settings.ACTION_WIFI_SETTINGS;

import app.contact.AttrResIds;
import app.contact.CameraHttpClient;
import app.contact.DimenIds;
import app.contact.LayoutIds;
import app.contact.StringIds;
import app.contact.ViewIds;

import app.media.MessageDialog;
import app.media.NetworkChecker;

import android.Manifest.permission;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig;

import java.net.URL;

/**
 * Registered in onCreateView as the click listener of the back, Wi-Fi settings and action buttons,
 * and onClick dispatches on the view id.
 */
public class NetworkStateFragment extends Fragment implements View.OnClickListener {
    /**
     * These view fields are bound in onCreateView and stay null until then, so updateStatus may
     * only run once the view exists, as onResume ensures.
     */
    private Button actionButton = null;
    private ImageView statusIcon = null;
    private TextView statusText = null;
    private ImageView signalIcon = null;

    /**
     * Set in onCreate, and permission checks and dialogs read it, so they must not run before
     * onCreate.
     */
    private Context context = null;

    /**
     * Request code 1000 is matched in onActivityResult, which re-checks location permission when
     * the user returns from this page.
     */
    private void openAppSettings() {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivityForResult(intent, 1000);
    }

    /**
     * Explains the missing permission and offers to open app settings or cancel; either button
     * dismisses the dialog.
     */
    private void showPermissionDialog() {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(context.getResources().getString(StringIds.permissionTitle));
        dialog.setMessage(context.getResources().getString(StringIds.permissionMessage));
        dialog.setPositiveButton(context.getResources().getString(StringIds.openSettings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getResources().getString(StringIds.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Focus can only be requested once show has created the buttons, so this call must follow
        // show.
        dialog.getPositiveButton().requestFocus();
    }

    /**
     * Reads Wi-Fi state afresh on each call and switches the button text and colour, status icon,
     * text and signal icon between the connected and disconnected sets.
     */
    public void updateStatus() {
        if ((new NetworkChecker(getContext())).isWifiConnected()) {
            // An index at or past the end of labels, e.g. 3 with three labels, leaves the button's
            // previous text in place.
            if (BallisticConfig.labelIndex < BallisticConfig.labels.length)
                actionButton.setText(BallisticConfig.labels[BallisticConfig.labelIndex]);
            actionButton.setTextColor(getContext().getColor(AttrResIds.attrIdFirst));
            statusIcon.setImageResource(DimenIds.connectedIcon);
            statusText.setText(StringIds.connected);
            signalIcon.setImageResource(DimenIds.connectedSignal);
        } else {
            actionButton.setText(StringIds.connect);
            actionButton.setTextColor(getContext().getColor(AttrResIds.attrIdSecond));
            statusIcon.setImageResource(DimenIds.disconnectedIcon);
            statusText.setText(StringIds.disconnected);
            signalIcon.setImageResource(DimenIds.disconnectedSignal);
        }
    }

    /**
     * Request code 100 routes the answer to the case 100 branch of onRequestPermissionsResult.
     */
    public void requestPermissionIfNeeded(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            Log.d("NetworkStateFragment", "permission:" + permission + " not granted");
            requestPermissions(new String[]{permission}, 100);
        } else {
            Log.d("NetworkStateFragment", "permission:" + permission + " granted");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Shows the dialog 250 ms later on the main looper, and only if the fragment is
                // still added and visible when the delay ends.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Permission not granted, show dialog
                        if (NetworkStateFragment.this.isAdded() && NetworkStateFragment.this.isVisible())
                            showPermissionDialog();
                    }
                }, 250);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Wi-Fi settings branches set intent; the back and connected-action paths leave
        // it null, so nothing is started below.
        Intent intent = null;

        int id = view.getId();
        if (id == ViewIds.backButton) {
            getActivity().onBackPressed();
        } else if (id == ViewIds.wifiSettingsButton) {
            intent = new Intent(ACTION_WIFI_SETTINGS);
        } else if (id == ViewIds.actionButton) {
            // Connectivity is checked again at click time, not taken from the last updateStatus,
            // so a link that has dropped sends the user to Wi-Fi settings.
            NetworkChecker checker = new NetworkChecker(getContext());
            if (!checker.isWifiConnected()) {
                intent = new Intent(ACTION_WIFI_SETTINGS);
            } else {
                RtspUrlTask rtspTask = new RtspUrlTask();
                // The task ignores its URL arguments, so an empty array is enough.
                URL[] urls = {};
                rtspTask.execute(urls);
            }
        }

        if (intent != null)
            startActivity(intent);

        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here so that the permission checks and the dialog built later have a Context.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = layoutInflater.inflate(LayoutIds.fragmentNetworkState, viewGroup, false);

        ImageButton backButton = view.findViewById(ViewIds.backButton);
        backButton.setOnClickListener(this);
        ImageButton settingsButton = view.findViewById(ViewIds.wifiSettingsButton);
        settingsButton.setOnClickListener(this);
        actionButton = view.findViewById(ViewIds.actionButton);
        actionButton.setOnClickListener(this);
        statusIcon = view.findViewById(ViewIds.statusIcon);
        statusText = view.findViewById(ViewIds.statusText);
        signalIcon = view.findViewById(ViewIds.signalIcon);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("NetworkStateFragment", "onRequestPermissionsResult requestCode:" + requestCode + ", grantResults:" + (grantResults.length > 0 ? grantResults[0] : "none"));
        switch (requestCode) {
            case 100: {
                // Empty arrays mean the request was interrupted, which counts as a cancellation.
                if (grantResults.length == 0
                        || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // An empty result or a grant needs no action. On denial, a false rationale
                    // flag sends the user to settings through the dialog; otherwise the same
                    // permission is requested again, and this repeats while it keeps being denied.
                    boolean neverAskAgain = !shouldShowRequestPermissionRationale(permissions[0]);
                    if (neverAskAgain) {
                        showPermissionDialog();
                    } else {
                        requestPermissions(new String[]{permissions[0]}, 100);
                    }
                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("NetworkStateFragment", "onResume");
        // Runs each time the fragment returns to the foreground, e.g. after the user comes back
        // from Wi-Fi settings, so the status shown matches the current link.
        updateStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, with context already set in onCreate.
        requestPermissionIfNeeded(context, permission.ACCESS_FINE_LOCATION);
    }

    /**
     * onPreExecute reads the camera IP on the UI thread, doInBackground fetches the query-AV
     * response, and onPostExecute builds the stream URL and moves to the next fragment.
     */
    private class RtspUrlTask extends AsyncTask<URL, Integer, String> {
        /**
         * Null when CameraHttpClient reports no camera IP, in which case onPostExecute falls back
         * to the DHCP gateway address.
         */
        String cameraIp;

        protected String queryRtspStream(URL... urls) {
            // A null query URL yields a null result, which keeps the default HTTP stream URL in
            // onPostExecute.
            URL queryAV = CameraHttpClient.getQueryAvUrl();
            if (queryAV != null)
                return CameraHttpClient.fetch(queryAV);
            else
                return null;
        }

        protected void onPostExecute(String result) {
            // The user may have left the screen while the query ran.
            if (!NetworkStateFragment.this.isAdded())
                return;
            WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // With no stored IP and no usable gateway there is no host to build a URL with, so the
            // task ends without navigating.
            if ((dhcpInfo == null || dhcpInfo.gateway == 0) && cameraIp == null)
                return;

            if (cameraIp == null)
                cameraIp = MainActivity.formatIpAddress(dhcpInfo.gateway);
            // Default kept when the query gives no result, its parsing fails, or it reports an av
            // value outside 1 to 4.
            String streamUrl = "http://" + cameraIp + "/liveRTSP/av4";
            if (result != null) {
                Log.d("NetworkStateFragment", "get QueryAV1 result:" + result);
                try {
                    // The camera reports which RTSP stream it serves as Camera.Preview.RTSP.av=<n>
                    int av = Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1].split(System.getProperty("line.separator"))[0]);
                    switch (av) {
                        case 1:
                            streamUrl = "rtsp://" + cameraIp + "/liveRTSP/av1";
                            break;
                        case 2:
                            streamUrl = "rtsp://" + cameraIp + "/liveRTSP/v1";
                            break;
                        case 3:
                            streamUrl = "rtsp://" + cameraIp + "/liveRTSP/av2";
                            break;
                        case 4:
                            streamUrl = "rtsp://" + cameraIp + "/liveRTSP/av4";
                            break;
                    }
                } catch (Exception e) {
                    Log.e("NetworkStateFragment", "get RTSP AV1 failed!");
                }
            }

            // The chosen URL goes into a new BallisticConfig, and this fragment and that one are
            // passed to MainActivity.switchFragment.
            BallisticConfig nextFragment = BallisticConfig.newInstance(streamUrl);
            MainActivity.switchFragment(NetworkStateFragment.this, nextFragment);

            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            // A non-null IP read here takes precedence over the gateway address in onPostExecute.
            cameraIp = CameraHttpClient.getCameraIp();

            Log.d("Get Camera IP", "IP=" + cameraIp);

            super.onPreExecute();
        }

        protected String doInBackground(URL... data) {
            return queryRtspStream(data);
        }
    }
}
