/*
 * Hosts the camera's live stream and its two settings panels, and gives them the translation
 * between ConfigKey constants and camera text. The lifecycle drives the player: onCreateView
 * builds the views and panels, onResume wires the message handler and starts the stream, and
 * onPause releases the player and drops any pending restart. Camera replies are lines of the form
 * "Camera.Menu.<Name>=value". parseValue pulls one value out and scales it to an integer by the
 * key's decimals, and formatValue turns such an integer back into the camera's decimal text.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import app.contact.CameraHttpClient;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravivex.ThermalImagingCamView.R;
import com.bravivex.ThermalImagingCamView.VideoView.VideoViewer;

import java.math.BigDecimal;

/**
 * The live view: plays the camera's stream in VideoViewer and holds the settings menu
 * (MenuController) and the ballistic panel (BallisticSettingsView). Its statics name the camera's
 * settings: ConfigKey orders them, menuKeys holds the names they are read under
 * (Camera.Menu.<Name>) and propertyNames the names they are set under (App<Name>).
 */
public class BallisticConfig extends Fragment {

    /**
     * newInstance stores the stream address under this Bundle key and onCreateView reads it back.
     * Because it lives in the fragment's arguments, it survives the fragment being recreated.
     */
    private static final String ARG_STREAM_URL = "streamUrl";

    // VideoViewer's handler message codes: the new layout comes in arg1, the buffering stall in what.
    private static final int MSG_VIDEOVIEWER_NEWLAYOUT = 1002;
    private static final int MSG_VLC_EVENT_BUFFER = 1004;

    /** The camera's driver model, which MainActivity reads from the connection probe. */
    public static int driverModel = 0;
    /** The captions of the network screen's action button; labelIndex picks the one shown. */
    public static int[] labels = {R.string.liveView};
    public static int labelIndex = 0;

    /**
     * The camera's settings in the order menuKeys and propertyNames follow. Each ballistic
     * parameter has seven consecutive keys, table 0 first. decimals is the number of decimal places
     * the camera's value carries over the integer the app keeps, e.g. 3 for a coefficient kept as
     * 250 and sent as 0.250.
     */
    public enum ConfigKey {
        menuDriverModel, menuCrossFfpSfp, menuYardMetetConversion, menuLoopingVideo, menuSoundRecord,
        menuHotBrightness, menuDateLogoStamp, menuPip("PIP"), menuLcdLed, menuLanguage,
        menuBallisticHide, menuBallisticTable,
        menuBallisticCoefficient(3), menuBallisticCoefficient1(3), menuBallisticCoefficient2(3),
        menuBallisticCoefficient3(3), menuBallisticCoefficient4(3), menuBallisticCoefficient5(3),
        menuBallisticCoefficient6(3),
        menuBallisticModel, menuBallisticModel1, menuBallisticModel2, menuBallisticModel3,
        menuBallisticModel4, menuBallisticModel5, menuBallisticModel6,
        menuBallisticBulletWeight(4), menuBallisticBulletWeight1(4), menuBallisticBulletWeight2(4),
        menuBallisticBulletWeight3(4), menuBallisticBulletWeight4(4), menuBallisticBulletWeight5(4),
        menuBallisticBulletWeight6(4),
        menuBallisticMuzzlVelocity(2), menuBallisticMuzzlVelocity1(2), menuBallisticMuzzlVelocity2(2),
        menuBallisticMuzzlVelocity3(2), menuBallisticMuzzlVelocity4(2), menuBallisticMuzzlVelocity5(2),
        menuBallisticMuzzlVelocity6(2),
        menuBallisticZeroRange(2), menuBallisticZeroRange1(2), menuBallisticZeroRange2(2),
        menuBallisticZeroRange3(2), menuBallisticZeroRange4(2), menuBallisticZeroRange5(2),
        menuBallisticZeroRange6(2),
        menuBallisticSightHeight(4), menuBallisticSightHeight1(4), menuBallisticSightHeight2(4),
        menuBallisticSightHeight3(4), menuBallisticSightHeight4(4), menuBallisticSightHeight5(4),
        menuBallisticSightHeight6(4),
        menuBallisticShootingAngle, menuBallisticShootingAngle1, menuBallisticShootingAngle2,
        menuBallisticShootingAngle3, menuBallisticShootingAngle4, menuBallisticShootingAngle5,
        menuBallisticShootingAngle6,
        menuBallisticWindVelocity(3), menuBallisticWindVelocity1(3), menuBallisticWindVelocity2(3),
        menuBallisticWindVelocity3(3), menuBallisticWindVelocity4(3), menuBallisticWindVelocity5(3),
        menuBallisticWindVelocity6(3),
        menuBallisticWindAngle, menuBallisticWindAngle1, menuBallisticWindAngle2,
        menuBallisticWindAngle3, menuBallisticWindAngle4, menuBallisticWindAngle5,
        menuBallisticWindAngle6,
        menuBallisticAltitude, menuBallisticAltitude1, menuBallisticAltitude2, menuBallisticAltitude3,
        menuBallisticAltitude4, menuBallisticAltitude5, menuBallisticAltitude6,
        menuBallisticTemperature, menuBallisticTemperature1, menuBallisticTemperature2,
        menuBallisticTemperature3, menuBallisticTemperature4, menuBallisticTemperature5,
        menuBallisticTemperature6,
        menuBallisticBarometricPressure, menuBallisticBarometricPressure1,
        menuBallisticBarometricPressure2, menuBallisticBarometricPressure3,
        menuBallisticBarometricPressure4, menuBallisticBarometricPressure5,
        menuBallisticBarometricPressure6,
        menuBallisticRelativeHumidity, menuBallisticRelativeHumidity1, menuBallisticRelativeHumidity2,
        menuBallisticRelativeHumidity3, menuBallisticRelativeHumidity4, menuBallisticRelativeHumidity5,
        menuBallisticRelativeHumidity6;

        /** The <Name> of Camera.Menu.<Name> and App<Name>: the key's name without "menu". */
        final String cameraName;
        final int decimals;

        ConfigKey() {
            this(null, 0);
        }

        ConfigKey(String cameraName) {
            this(cameraName, 0);
        }

        ConfigKey(int decimals) {
            this(null, decimals);
        }

        ConfigKey(String cameraName, int decimals) {
            // menuPip passes "PIP", so it becomes Camera.Menu.PIP and AppPIP. Every other key
            // strips its four-letter prefix, so menuBallisticTable gives BallisticTable.
            this.cameraName = cameraName != null ? cameraName : name().substring("menu".length());
            this.decimals = decimals;
        }
    }

    /** The names the settings are read under, indexed by ConfigKey ordinal. */
    public static final String[] menuKeys = new String[ConfigKey.values().length];
    /** The names the settings are set under, indexed by ConfigKey ordinal. */
    public static final String[] propertyNames = new String[ConfigKey.values().length];

    static {
        // This runs when the class is initialized, after the enum constants exist, so both arrays
        // are filled before any parseValue call indexes them by ordinal.
        for (ConfigKey key : ConfigKey.values()) {
            menuKeys[key.ordinal()] = "Camera.Menu." + key.cameraName;
            propertyNames[key.ordinal()] = "App" + key.cameraName;
        }
    }

    /** The MenuController of this live view; BallisticSettingsView reads its unit setting. */
    public MenuController settings;
    /**
     * Package-private so that other classes of this package can reach the ballistic panel;
     * setModified writes through it.
     */
    BallisticSettingsView ballisticSettings;
    private VideoViewer videoViewer;
    private ViewGroup videoContainer;
    private String streamUrl;

    /**
     * The handler is bound to the main looper, so the layout change and the player restart always
     * run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what is tested first, so a stall message restarts the player whatever its arg1
            // holds. Only other messages are checked for a new layout.
            if (msg.what == MSG_VLC_EVENT_BUFFER) {
                // Five seconds at 0 % buffering: the stream has stalled, so the player starts over.
                videoViewer.createPlayer(streamUrl, false, 0);
            } else if (msg.arg1 == MSG_VIDEOVIEWER_NEWLAYOUT) {
                // The viewer has fitted the frame to the screen; the container takes the same size.
                ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
                lp.width = videoViewer.layoutWidth;
                lp.height = videoViewer.layoutHeight;
                videoContainer.setLayoutParams(lp);
            }
        }
    };

    /**
     * Build the fragment through this method so the stream address is in its arguments;
     * onCreateView calls getArguments() without a null check.
     */
    public static BallisticConfig newInstance(String streamUrl) {
        BallisticConfig fragment = new BallisticConfig();
        Bundle args = new Bundle();
        args.putString(ARG_STREAM_URL, streamUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /** True while a request sent through CameraHttpClient.BaseFetchTask has no reply yet. */
    public static boolean isBusy() {
        // Reads a counter on the shared task class, so it reports requests started from any
        // screen, not only from this one.
        return CameraHttpClient.BaseFetchTask.outstanding > 0;
    }

    /**
     * The value of the key's "Camera.Menu.<Name>=value" line in a camera reply, or null when the
     * reply has no such line.
     */
    public static String parseValue(String reply, ConfigKey key) {
        if (reply == null)
            return null;
        // The "=" in the prefix keeps keys that share a start apart: the prefix
        // Camera.Menu.BallisticModel= does not match a Camera.Menu.BallisticModel1=... line.
        String prefix = menuKeys[key.ordinal()] + "=";
        // Lines may end in \n or \r\n. The first line with the prefix wins, and its value is
        // trimmed.
        for (String line : reply.split("\r?\n")) {
            if (line.startsWith(prefix))
                return line.substring(prefix.length()).trim();
        }
        return null;
    }

    /**
     * The value of the key with this ordinal as the integer the app keeps, e.g. 250 for a
     * coefficient of 0.250; -1 when the reply has no such line or its value is not a number.
     */
    public static int parseValue(String reply, int ordinal) {
        // An ordinal outside ConfigKey's range throws ArrayIndexOutOfBoundsException.
        ConfigKey key = ConfigKey.values()[ordinal];
        String text = parseValue(reply, key);
        if (text == null)
            return -1;
        try {
            // Digits past the key's decimals are cut off, not rounded. For a three-decimal
            // coefficient, "0.2509" becomes 250.9 and then 250. For a key with no decimals, "12.7"
            // gives 12.
            return new BigDecimal(text).movePointRight(key.decimals).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The camera's form of a kept value, the inverse of parseValue: 250 -> "0.250" for a coefficient. */
    public static String formatValue(int value, ConfigKey key) {
        // valueOf(value, scale) means value times 10 to the power of -decimals. So 250 with 3
        // gives "0.250", 12 with 0 gives "12", and -5 with 2 gives "-0.05". toPlainString keeps
        // exponent notation out of the text.
        return BigDecimal.valueOf(value, key.decimals).toPlainString();
    }

    /**
     * This is valid only after onCreateView has created ballisticSettings; before that it throws
     * NullPointerException.
     */
    public void setModified(boolean modified) {
        ballisticSettings.modified = modified;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        streamUrl = getArguments().getString(ARG_STREAM_URL);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.live_view, container, false);
        videoContainer = root.findViewById(R.id.videoContainer);
        videoViewer = root.findViewById(R.id.videoViewer);
        // settings is assigned before BallisticSettingsView is built and refreshed, since that
        // panel reads its unit setting from it.
        settings = new MenuController(this, getActivity(), root);
        ballisticSettings = new BallisticSettingsView(this, getActivity(), root);
        ballisticSettings.refreshAll();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached before the player is created, so layout and buffering messages
        // from the new player reach it.
        videoViewer.setHandler(handler);
        videoViewer.createPlayer(streamUrl, false, 0);
    }

    @Override
    public void onPause() {
        // The player is released first and queued stall messages are removed next, so a pending
        // restart cannot create a player again while the fragment is paused.
        videoViewer.releasePlayer();
        handler.removeMessages(MSG_VLC_EVENT_BUFFER);
        // Any open ballistic edit dialog is closed along with the pause.
        ballisticSettings.dismissEditDialog();
        super.onPause();
    }
}
