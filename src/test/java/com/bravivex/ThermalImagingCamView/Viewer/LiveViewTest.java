/*
 * Tests the live view's video playback, the camera settings-menu panels, MyRadioGroup and
 * parseValue. The camera's properties are set before opening, show up as checked buttons or bar
 * positions, and the user's changes show up as camera properties after settle(). Input is sent the
 * way a user gives it: clicks, touches dispatched through the window's decor view, and seek-bar
 * drags that end with onStopTrackingTouch. VideoViewer's static player fields and its private
 * event listener are reached by reflection. Setting CameraHttpClient.BaseFetchTask.outstanding
 * above zero makes the panels refuse changes.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import static android.os.Looper.getMainLooper;
import static com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.parseValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.contact.CameraHttpClient;
import app.contact.ViewIds;
import app.netstate.NetworkStateFragment;

import com.bravivex.ThermalImagingCamView.R;
import com.bravivex.ThermalImagingCamView.VideoView.VideoViewer;
import com.bravivex.ThermalImagingCamView.Viewer.BallisticConfig.ConfigKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live view and the camera's settings menu, with the camera stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends LiveTestSupport {

    @Test
    public void liveViewPlaysFitsRestartsAndReleasesTheStream() throws Exception {
        BallisticConfig live = openLiveView();
        View root = live.getView();
        VideoViewer viewer = root.findViewById(R.id.videoViewer);
        assertTrue(VideoViewer.isMediaPlaying());
        ViewGroup.LayoutParams container = root.findViewById(R.id.videoContainer).getLayoutParams();
        // The viewer computes its size and the container's layout params take the same width and
        // height.
        assertTrue(viewer.layoutWidth > 0);
        assertEquals(viewer.layoutWidth, container.width);
        assertEquals(viewer.layoutHeight, container.height);

        // Five seconds at 0 % buffering start a new player. The player stand-in never buffers, so the
        // Buffering event goes straight to VideoViewer's private listener. The old player and its
        // media are released.
        MediaPlayer player = (MediaPlayer) shared("mediaPlayer");
        Media media = (Media) shared("media");
        // eventListener is private and MediaPlayer.Event's (type, buffering) constructor is not
        // public, so both are opened by reflection to send a Buffering event at 0 %.
        Field listener = VideoViewer.class.getDeclaredField("eventListener");
        listener.setAccessible(true);
        Constructor<MediaPlayer.Event> event = MediaPlayer.Event.class.getDeclaredConstructor(int.class, float.class);
        event.setAccessible(true);
        ((MediaPlayer.EventListener) listener.get(viewer)).onEvent(event.newInstance(MediaPlayer.Event.Buffering, 0f));
        // Moves the main looper's clock five seconds ahead, so the delayed restart runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(player, shared("mediaPlayer"));
        assertTrue(player.isReleased() && media.isReleased());
        assertTrue(VideoViewer.isMediaPlaying());
        player = (MediaPlayer) shared("mediaPlayer");

        // Leaving releases the player and closes an open edit dialog; back shows the network screen.
        root.findViewById(ViewIds.altitude_text).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit.isShowing());
        Activity main = live.getActivity();
        // Back returns to NetworkStateFragment; leaving must also release the player and dismiss
        // the edit dialog opened above.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof NetworkStateFragment);
        assertFalse(VideoViewer.isMediaPlaying());
        assertTrue(player.isReleased());
        assertFalse(edit.isShowing());
    }

    @Test
    public void menuPanelShowsTheCamerasValueAndSendsAChange() {
        camera.setProperty("Camera.Menu.Language", "5");
        camera.setProperty("Camera.Menu.YardMetetConversion", "0");
        View root = openLiveView().getView();
        View languageEntry = root.findViewById(ViewIds.languageMenu);
        View unitsEntry = root.findViewById(ViewIds.yardMetetMenu);
        RadioGroup units = root.findViewById(ViewIds.yardMetetGroup);

        // The language panel opens selected, with the camera's value 5 checked after the read.
        languageEntry.performClick();
        settle();
        assertTrue(languageEntry.isSelected());
        assertTrue(((RadioButton) root.findViewById(ViewIds.language5)).isChecked());

        // Opening another entry deselects the first and hides its group, so only one panel is open
        // at a time.
        unitsEntry.performClick();
        assertFalse(languageEntry.isSelected());
        assertEquals(View.GONE, root.findViewById(ViewIds.languageGroup).getVisibility());
        assertEquals(View.VISIBLE, units.getVisibility());
        settle();
        assertEquals(ViewIds.yardMetet0, units.getCheckedRadioButtonId());

        // Yard/meter waits behind the loading dialog, which closes by itself after nine seconds.
        root.findViewById(ViewIds.yardMetet1).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait…", ((TextView) wait.findViewById(ViewIds.loadingMessage)).getText().toString());
        settle();
        assertEquals("1", camera.getProperty("Camera.Menu.YardMetetConversion"));
        // The property is already sent, but the dialog stays until nine seconds have passed.
        assertTrue(wait.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(wait.isShowing());

        // Clicking the open entry again closes its panel.
        unitsEntry.performClick();
        assertFalse(unitsEntry.isSelected());
        assertEquals(View.GONE, units.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, as on a phone
    public void anOpenPanelTakesAFingersTapOverTheBallisticPanel() {
        // Portrait: SFP in Reticle; landscape: French in Language. Both lie where the ballistic panel is.
        Object[][] cases = {{"w360dp-h640dp-port", ViewIds.crossFfpSfpMenu, ViewIds.crossFfpSfp1, "CrossFfpSfp", "1"},
                {"w480dp-h320dp-land", ViewIds.languageMenu, ViewIds.language3, "Language", "3"}};
        for (Object[] c : cases) {
            // The qualifiers set the screen size and orientation before the view is built, so the
            // panels lie out as on such a phone.
            RuntimeEnvironment.setQualifiers((String) c[0]);
            BallisticConfig live = openLiveView();
            View root = live.getView();
            tap(root.findViewById(ViewIds.table_button_3)); // no panel open: the ballistic panel takes it
            assertEquals(3, live.ballisticSettings.tableState.value);
            // Once a panel is open, a tap where it overlaps the ballistic panel must reach the
            // panel's button and send its value.
            tap(root.findViewById((int) c[1]));
            tap(root.findViewById((int) c[2]));
            assertEquals(c[4], camera.getProperty("Camera.Menu." + c[3]));
        }
    }

    @Test
    public void loopingVideoSendsTheUsersChoice() {
        camera.setProperty("Camera.Menu.LoopingVideo", "1");
        View root = openPanel(ViewIds.loopingVideoMenu);
        assertTrue(((RadioButton) root.findViewById(ViewIds.loopingVideo1)).isChecked());
        root.findViewById(ViewIds.loopingVideo2).performClick();
        settle();
        assertEquals("2", camera.getProperty("Camera.Menu.LoopingVideo"));
    }

    @Test
    public void changeWhileBusyIsRefusedAndTheLastValueShown() {
        camera.setProperty("Camera.Menu.HotBrightness", "7");
        View root = openPanel(ViewIds.hotBrightnessMenu);
        SeekBar bar = root.findViewById(ViewIds.hotBrightnessSeekBar);
        TextView number = root.findViewById(ViewIds.hotBrightnessText);
        assertEquals(7, bar.getProgress());
        assertEquals("7", number.getText().toString());

        // While a request is in progress, the drag is refused: the bar and its number go back to 7
        // and the camera keeps 7.
        CameraHttpClient.BaseFetchTask.outstanding = 1;
        drag(bar, 3);
        settle();
        assertEquals(7, bar.getProgress());
        assertEquals("7", number.getText().toString());
        assertEquals("7", camera.getProperty("Camera.Menu.HotBrightness"));

        // With nothing in progress, the same drag sends 4 and updates the number.
        CameraHttpClient.BaseFetchTask.outstanding = 0;
        drag(bar, 4);
        settle();
        assertEquals("4", camera.getProperty("Camera.Menu.HotBrightness"));
        assertEquals("4", number.getText().toString());
    }

    @Test
    public void lcdLedIsARadioGroupForDriverModelThreeElseASeekBar() {
        camera.setProperty("Camera.Menu.LcdLed", "2");
        camera.setProperty("Camera.Menu.DriverModel", "3");
        View root = openPanel(ViewIds.lcdLedMenu);
        // For driver model 3 the panel shows a radio group and hides the bar.
        assertEquals(View.GONE, root.findViewById(ViewIds.lcdLedSeekBar).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.lcdLedGroup).getVisibility());
        assertTrue(((RadioButton) root.findViewById(ViewIds.lcdLed2)).isChecked());
        root.findViewById(ViewIds.lcdLed4).performClick();
        settle();
        assertEquals("4", camera.getProperty("Camera.Menu.LcdLed"));

        camera.setProperty("Camera.Menu.DriverModel", "1");
        // openPanel builds a new live view, so the driver model now read is 1, and the bar shows
        // the 4 that was sent before.
        root = openPanel(ViewIds.lcdLedMenu);
        SeekBar bar = root.findViewById(ViewIds.lcdLedSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.lcdLedGroup).getVisibility());
        assertEquals(4, bar.getProgress());
    }

    @Test
    public void failedReadToastsAndLeavesThePanels() {
        camera.setProperty("Camera.Menu.SoundRecord", "1");
        View root = openPanel(ViewIds.soundRecordMenu);
        View entry = root.findViewById(ViewIds.soundRecordMenu);
        // Stopping the camera makes the panel's read fail.
        camera.stop();
        camera = null;
        // The first click closes the open panel and the second opens it again, which starts the
        // read that fails.
        entry.performClick();
        entry.performClick();
        settle();
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        // After the failure the group stays open with the last known value 1 still checked.
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.soundRecordGroup).getVisibility());
        assertTrue(((RadioButton) root.findViewById(ViewIds.soundRecord1)).isChecked());
    }

    @Test
    public void parseValueReadsOnlyTheKeysOwnLine() {
        // A line may end in "\r\n", a name may be a prefix of a longer one, a value may not be a
        // number, and the last line has no '='.
        String reply = "0\nOK\nCamera.Menu.LcdLed=3\r\nCamera.Menu.PIP=1\n"
                + "Camera.Menu.BallisticCoefficient1=0.455\nCamera.Menu.BallisticTable=two\nCamera.Menu.Language";
        assertEquals("3", parseValue(reply, ConfigKey.menuLcdLed));
        assertEquals("1", parseValue(reply, ConfigKey.menuPip));
        // The int form returns the scaled number: "0.455" gives 455 thousandths.
        assertEquals(455, parseValue(reply, ConfigKey.menuBallisticCoefficient1.ordinal()));
        // Absent: no line, only a longer name, no reply at all, a line without '='.
        assertNull(parseValue(reply, ConfigKey.menuSoundRecord));
        assertNull(parseValue(reply, ConfigKey.menuBallisticCoefficient));
        assertNull(parseValue(null, ConfigKey.menuLcdLed));
        assertNull(parseValue(reply, ConfigKey.menuLanguage));
        // Malformed number.
        assertEquals(-1, parseValue(reply, ConfigKey.menuBallisticTable.ordinal()));
    }

    @Test
    public void myRadioGroupKeepsOneCheckedAcrossRowsAndReports() {
        Context context = RuntimeEnvironment.getApplication();
        // Buttons inside a nested LinearLayout row still belong to the group.
        MyRadioGroup group = new MyRadioGroup(context, null);
        RadioButton a = button(context, 1);
        RadioButton b = button(context, 2);
        RadioButton c = button(context, 3);
        LinearLayout row = new LinearLayout(context);
        row.addView(b);
        row.addView(c);
        group.addView(a);
        group.addView(row);
        List<Integer> reported = new ArrayList<>();
        group.setOnCheckedChangeListener((g, id) -> {
            assertSame(group, g);
            reported.add(id);
        });

        a.performClick();
        c.performClick();
        assertFalse(a.isChecked());
        assertTrue(c.isChecked());
        // Selecting the already checked button a second time reports nothing, so the listener sees
        // only 1, 3 and 2.
        group.selectItem(2);
        group.selectItem(2);
        assertTrue(b.isChecked());
        assertFalse(c.isChecked());
        assertEquals(Arrays.asList(1, 3, 2), reported);
    }

    private static RadioButton button(Context context, int id) {
        RadioButton button = new RadioButton(context);
        button.setId(id);
        return button;
    }

    /** Opens the live view and the menu entry's panel, and waits for the camera's value. */
    private static View openPanel(int menu) {
        View root = openLiveView().getView();
        root.findViewById(menu).performClick();
        settle();
        return root;
    }

    /** A finger's tap at the view's centre on the screen, through the window; then waits for the camera. */
    private static void tap(View view) {
        // The view's top-left corner in the window plus half its size gives the centre. Sending
        // the event to the decor view lets the view hierarchy choose which overlapping view
        // receives it.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View decor = ((Activity) view.getContext()).getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        settle();
    }

    /** A user's drag: the bar moves, then the touch ends. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone does not simulate a touch, so onStopTrackingTouch is called directly
        // on the listener Robolectric's shadow recorded.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Object shared(String name) throws Exception {
        Field field = VideoViewer.class.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) reads a static field, so mediaPlayer and media are held by VideoViewer itself
        // and not by one viewer.
        return field.get(null);
    }
}
