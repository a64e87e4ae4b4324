/*
 * Tests the live view's ballistic-parameter panel through both its widgets and its per-table
 * ParamState arrays, where value holds the stored number and changed marks an unsent edit. Each
 * test sets properties on the camera field, calls open(), and then drives the panel with clicks,
 * seek bars and the MessageDialog editor. It then checks the widgets, the panel's states and the
 * properties the camera ends up holding. The view helpers below all search root, so open() must
 * run before any of them. Two tests call BallisticConfig's static formatValue and parseValue
 * directly, and one captures uploadChanges' requests to run them by hand.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import static android.os.Looper.getMainLooper;
import static com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.formatValue;
import static com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.parseValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.contact.CameraHttpClient;
import app.contact.ViewIds;
import app.media.LoadingDialog;
import app.media.MessageDialog;

import com.bravivex.ThermalImagingCamView.R;
import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.ConfigKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ballistic parameter tables in the live view, with the camera stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class BallisticPanelTest extends LiveTestSupport {
    private static final String FINISH = "Camera.Menu.BallisticParameterFinish";
    private View root;
    private BallisticSettingsView panel;

    /**
     * Sets root and panel, which every other helper and assertion reads; before this call both are
     * null.
     */
    private void open() {
        BallisticConfig live = openLiveView();
        root = live.getView();
        panel = live.ballisticSettings;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return root.findViewById(id);
    }

    private boolean checked(int id) {
        return ((RadioButton) root.findViewById(id)).isChecked();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Used for actions whose result comes back through a camera request, such as fetch and send,
     * so the assertions run after settle().
     */
    private void clickAndWait(int id) {
        click(id);
        settle();
    }

    @Test
    public void fetchFillsEveryTableAndKeepsThemOnFailure() {
        // The camera is given table 2 as current, three values for table 2 and a humidity for
        // table 6, before the fetch reads them.
        camera.setProperty("Camera.Menu.BallisticTable", "2");
        camera.setProperty("Camera.Menu.BallisticCoefficient2", "0.455");
        camera.setProperty("Camera.Menu.BallisticModel2", "6");
        camera.setProperty("Camera.Menu.BallisticBulletWeight2", "168.0000");
        camera.setProperty("Camera.Menu.BallisticRelativeHumidity6", "40");
        open();
        clickAndWait(ViewIds.upload_button);
        assertEquals("Fetched from the camera", ShadowToast.getTextOfLatestToast());
        // Table 6 is not the current table, yet its state holds 40, so a fetch fills every table's
        // states and not only the one on screen.
        assertEquals(40, panel.humidityStates[6].value);
        assertTrue(checked(ViewIds.table_button_2));
        assertTrue(checked(ViewIds.model_button_6));
        // "0.455" becomes progress 455, so the coefficient is kept in thousandths; the formatValue
        // check below confirms this in reverse.
        assertEquals(455, bar(ViewIds.coefficient_seek).getProgress());
        // The weight "168.0000" is stored as 1680000 (ten-thousandths of a grain), as the next
        // test's 1500000 giving "150.00 gr" shows, and is shown with two decimals.
        assertEquals("168.00 gr", text(ViewIds.bullet_weight_text));

        // With the camera stopped and the field nulled, the next fetch fails, and the asserts show
        // that a failure leaves the earlier fetched states untouched.
        camera.stop();
        camera = null;
        clickAndWait(ViewIds.upload_button);
        assertEquals("Fetch failed", ShadowToast.getTextOfLatestToast());
        assertEquals(455, panel.coefficientStates[2].value);
        assertEquals(40, panel.humidityStates[6].value);
    }

    @Test
    public void editsMarkTheCurrentTableAndTheDialogPutsTheValueOnTheBar() {
        open();
        SeekBar weight = bar(ViewIds.bullet_weight_seek);
        // 1500000 / 10000 = 150.00 gr; table 0 is the current table because nothing was fetched,
        // so slot 0 is marked.
        weight.setProgress(1500000);
        assertEquals(1, panel.bulletWeightStates[0].changed);
        assertEquals("150.00 gr", text(ViewIds.bullet_weight_text));

        // The dialog opens with the text's number without its unit.
        click(ViewIds.bullet_weight_text);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("150.00", dialog.getValue());
        // 2000 gr would be 20000000 in bar units, but the bar and the state both keep 15000000
        // (1500.00 gr), so a typed value ends up within the bar's range.
        dialog.setValue("2000");
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals(15000000, weight.getProgress());
        assertEquals(15000000, panel.bulletWeightStates[0].value);

        // Model and hide choices are also marked: the model per table, the hide flag once for the
        // panel.
        click(ViewIds.model_button_7);
        click(ViewIds.hide_on_button);
        assertEquals(1, panel.modelStates[0].changed);
        assertEquals(1, panel.hideState.changed);
        // With hide on, the whole table chooser is gone.
        assertEquals(View.GONE, root.findViewById(ViewIds.table_layout).getVisibility());

        // Another table shows its own states and marks only the table choice.
        click(ViewIds.table_button_4);
        // Switching tables marks only tableState; table 4's widgets load from its own untouched
        // states, which show model 0 and the weight bar at its minimum.
        assertEquals(4, panel.tableState.value);
        assertEquals(1, panel.tableState.changed);
        assertTrue(checked(ViewIds.model_button_0));
        assertEquals(weight.getMin(), weight.getProgress());
        assertEquals(0, panel.bulletWeightStates[4].changed);
        assertEquals(0, panel.modelStates[4].changed);
    }

    @Test
    public void sendPutsEveryChangeOnTheCamera() {
        open();
        bar(ViewIds.bullet_weight_seek).setProgress(1500000);
        bar(ViewIds.humidity_seek).setProgress(55);
        click(ViewIds.table_button_3);
        click(ViewIds.model_button_7);
        // Sending shows a LoadingDialog and disables both send and fetch until the requests
        // finish, so a second transfer cannot start meanwhile.
        click(ViewIds.send_button);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertFalse(root.findViewById(ViewIds.send_button).isEnabled());
        assertFalse(root.findViewById(ViewIds.upload_button).isEnabled());

        settle();
        // The weight was changed while table 0 was current and goes to the key without a table
        // number; the model, changed on table 3, goes to BallisticModel3. Weight is sent with four
        // decimals, as it was read.
        assertEquals("150.0000", camera.getProperty("Camera.Menu.BallisticBulletWeight"));
        assertEquals("55", camera.getProperty("Camera.Menu.BallisticRelativeHumidity"));
        assertEquals("3", camera.getProperty("Camera.Menu.BallisticTable"));
        assertEquals("7", camera.getProperty("Camera.Menu.BallisticModel3"));
        // The finish marker is set to "1" after all changes are sent.
        assertEquals("1", camera.getProperty(FINISH));
        assertEquals("Settings sent to the camera", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertTrue(root.findViewById(ViewIds.send_button).isEnabled());
        // A successful send clears every changed flag, so nothing is left to collect.
        assertTrue(panel.collectChanges().isEmpty());
    }

    @Test
    public void metricUnitsFollowTheCamerasMeterSetting() {
        // "1" selects metric units here, as the first case's m/s shows.
        camera.setProperty("Camera.Menu.YardMetetConversion", "1");
        camera.setProperty("Camera.Menu.BallisticMuzzlVelocity", "800.00");
        camera.setProperty("Camera.Menu.BallisticSightHeight", "5.0800");
        open();
        // Meters as the camera has it, then yards after the user's switch.
        Object[][] cases = {{ViewIds.yardMetetMenu, "800.0 m/s", 160020, "5.08 cm", " g", " m"},
                {ViewIds.yardMetet0, "800 ft/s", 525000, "4.00 in", " gr", " yd"}};
        for (Object[] c : cases) {
            clickAndWait((int) c[0]);
            clickAndWait(ViewIds.upload_button);
            assertEquals(c[1], text(ViewIds.muzzle_velocity_text));
            assertEquals(c[2], bar(ViewIds.muzzle_velocity_seek).getMax());
            assertEquals(c[3], text(ViewIds.sight_height_text));
            assertTrue(text(ViewIds.bullet_weight_text).endsWith((String) c[4]));
            assertTrue(text(ViewIds.zero_range_text).endsWith((String) c[5]));
        }
    }

    @Test
    public void driverModelThreeDropsTwoModelsAndTheOptionalRows() {
        camera.setProperty("Camera.Menu.DriverModel", "3");
        open();
        // For driver model 3 these views are absent from the layout, not just hidden, so
        // findViewById gives null.
        for (int id : new int[]{ViewIds.model_button_3, ViewIds.model_button_4,
                ViewIds.model_extra_view_1, ViewIds.model_extra_view_2})
            assertNull(root.findViewById(id));
        assertTrue(root.findViewById(ViewIds.model_button_5).isShown());
        for (int id : new int[]{ViewIds.optional_row_1, ViewIds.optional_row_2, ViewIds.optional_row_3})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
    }

    @Test
    public void uploadSendsThirtyChangesARequestWithTheMarkerInTheLast() {
        open();
        // Pairs of change count and expected request count, at most thirty changes per request: 29
        // and 30 fit in one, 31 needs 2, and 65 = 30 + 30 + 5 needs 3.
        for (int[] test : new int[][]{{29, 1}, {30, 1}, {31, 2}, {65, 3}}) {
            int count = test[0];
            markChanges(count);
            List<Map<String, String>> changes = panel.collectChanges();
            assertEquals(count, changes.size());
            // Change names start with "App", and the camera keeps the same parameter under
            // "Camera.Menu." plus the rest of the name.
            String lastName = "Camera.Menu." + changes.get(count - 1).get("property").substring("App".length());
            String lastValue = changes.get(count - 1).get("value");
            // The marker is reset so the test can see the upload set it again.
            camera.setProperty(FINISH, "0");

            List<Runnable> requests = new ArrayList<>();
            // AsyncTask work is captured instead of run, so each request can be run alone and the
            // camera checked between requests.
            ShadowPausedAsyncTask.overrideExecutor(requests::add);
            panel.uploadChanges(true);
            ShadowPausedAsyncTask.overrideExecutor(null);
            assertEquals(test[1], requests.size());
            for (Runnable request : requests) {
                // Before every request, the last one included, neither the marker nor the last
                // change is on the camera: both travel only in the final request.
                assertEquals("0", camera.getProperty(FINISH));
                assertNotEquals(lastValue, camera.getProperty(lastName));
                request.run();
                // Runs the main-thread part of the finished request before the next one starts.
                shadowOf(getMainLooper()).idle();
            }
            assertEquals("1", camera.getProperty(FINISH));
            assertEquals(lastValue, camera.getProperty(lastName));
            assertTrue(panel.collectChanges().isEmpty());
        }
    }

    /** Marks the first count parameter states changed, in collectChanges' order, with value count. */
    private void markChanges(int count) {
        // The list order must match collectChanges' order so that subList picks the first count
        // changes; the table choice and the hide flag are not part of it.
        List<BallisticSettingsView.ParamState> states = new ArrayList<>();
        for (BallisticSettingsView.ParamState[] kind : Arrays.asList(panel.coefficientStates, panel.modelStates,
                panel.bulletWeightStates, panel.muzzleVelocityStates, panel.zeroRangeStates,
                panel.sightHeightStates, panel.shootingAngleStates, panel.windVelocityStates,
                panel.windAngleStates, panel.altitudeStates, panel.temperatureStates,
                panel.barometricStates, panel.humidityStates))
            states.addAll(Arrays.asList(kind));
        for (BallisticSettingsView.ParamState state : states.subList(0, count)) {
            // Every marked state gets count as its value, so each round writes values differing
            // from the round before.
            state.value = count;
            state.changed = 1;
        }
    }

    @Test
    public void formatValueAndParseValueAreInverseForEveryKey() {
        for (ConfigKey key : ConfigKey.values())
            for (int value : new int[]{0, 7, 455, 1500000, -40}) {
                // A reply is built in the camera's format: a status line, "OK", then key=value.
                // Each value, negative and large ones included, must parse back to the same int.
                String reply = "0\nOK\n" + BallisticConfig.menuKeys[key.ordinal()] + "=" + formatValue(value, key);
                assertEquals(key + " " + value, value, parseValue(reply, key.ordinal()));
            }
        assertEquals("0.455", formatValue(455, ConfigKey.menuBallisticCoefficient3));
        // Table n of a parameter sits n places after table 0 in propertyNames; table 0 has no
        // number suffix.
        assertEquals("AppBallisticCoefficient3", BallisticConfig.propertyNames[ConfigKey.menuBallisticCoefficient.ordinal() + 3]);
        // The reply's line is for table 0 (BallisticAltitude), not BallisticAltitude1, so nothing
        // matches and the int form gives -1.
        assertEquals(-1, parseValue("0\nOK\nCamera.Menu.BallisticAltitude=300", ConfigKey.menuBallisticAltitude1.ordinal()));
    }

    @Test
    public void editDialogOnAnEmptyOrZeroText() {
        open();
        bar(ViewIds.coefficient_seek).setProgress(250);
        ((TextView) root.findViewById(ViewIds.coefficient_text)).setText("");
        click(ViewIds.coefficient_text);
        // With an empty text, the dialog takes the bar's value instead: 250 in thousandths gives
        // "0.250000" with six decimals.
        assertEquals("0.250000", ((MessageDialog) ShadowDialog.getLatestDialog()).getValue());

        // A unit parameter takes its unit's format; a zero text is shown as it is.
        ((TextView) root.findViewById(ViewIds.bullet_weight_text)).setText("");
        click(ViewIds.bullet_weight_text);
        // A unit parameter's fallback uses its unit's two decimals.
        assertEquals("4.00", ((MessageDialog) ShadowDialog.getLatestDialog()).getValue());
        ((TextView) root.findViewById(ViewIds.sight_height_text)).setText("0.00 in");
        click(ViewIds.sight_height_text);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("0.00", dialog.getValue());
        dialog.getPositiveButton().performClick();
        // Accepting "0.00" puts the bar at its minimum, which need not be 0.
        assertEquals(bar(ViewIds.sight_height_seek).getMin(), bar(ViewIds.sight_height_seek).getProgress());
    }

    @Test
    public void editDialogKeepsTheSignAndTakesATypedNegativeNumber() {
        camera.setProperty("Camera.Menu.BallisticShootingAngle", "-5");
        open();
        clickAndWait(ViewIds.upload_button);
        click(ViewIds.shooting_angle_text);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // A fetched negative value keeps its minus sign in the dialog.
        assertEquals("-5", dialog.getValue());
        dialog.getPositiveButton().performClick(); // unchanged: the camera keeps -5

        // A negative number typed key by key into the dialog's number input.
        click(ViewIds.temperature_text);
        dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.setValue("");
        View input = dialog.findViewById(R.id.messageDialogValue);
        // Typing '-' then '8' as key events checks that the dialog's number input accepts a minus
        // sign, which setValue alone would not test.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("-8".toCharArray()))
            input.dispatchKeyEvent(key);
        dialog.getPositiveButton().performClick();
        clickAndWait(ViewIds.send_button);
        // The unchanged -5 and the typed -8 both reach the camera in one send.
        assertEquals("-5", camera.getProperty("Camera.Menu.BallisticShootingAngle"));
        assertEquals("-8", camera.getProperty("Camera.Menu.BallisticTemperature"));
    }

    @Test
    public void editWhileBusyIsRefused() {
        open();
        // A non-zero outstanding count stands for a request in progress; while it is set, every
        // edit below is refused.
        CameraHttpClient.BaseFetchTask.outstanding = 1;
        click(ViewIds.altitude_text);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.setValue("1200");
        dialog.getPositiveButton().performClick();
        // The typed 1200 is dropped, so the bar stays at 0.
        assertEquals(0, bar(ViewIds.altitude_seek).getProgress());
        click(ViewIds.model_button_2);
        assertTrue(checked(ViewIds.model_button_0));
        click(ViewIds.send_button);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(panel.collectChanges().isEmpty());
        // Nothing was recorded: no changed flags and no modified mark.
        assertFalse(panel.modified);
    }
}
