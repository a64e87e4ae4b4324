/*
 * Robolectric tests for the files kept on the phone, reached through the gallery's local tab.
 * openLocalTab installs FakeMediaStore to capture exports as rows and bytes, starts the camera,
 * launches the app, writes the given files into MainActivity's storage folder and switches the
 * gallery to the local tab. Helpers find the local browser in the gallery's child container and
 * lay out its list so row holders exist; tapping a row outside selection mode replaces the gallery
 * with LocalPhotoBrowserFragment in the activity's container, which openViewer relies on. After
 * each test the activity is taken through pause, stop and destroy, and the camera is stopped.
 */
package app.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.contact.DimenIds;
import app.contact.ViewIds;
import app.media.FileUtils;
import app.media.ProgressDialog;

import com.bravivex.ThermalImagingCamView.CameraTestSupport;
import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;
import com.bravivex.ThermalImagingCamView.VideoView.VideoViewer2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.CameraServer;

/** The files on the phone, from the gallery's local tab: the list, selection, export, delete and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * Started by openLocalTab and stopped after each test.
     */
    private CameraServer camera;
    /**
     * Kept as a controller so tests can pause, stop, start and resume the activity, and so it can
     * be destroyed after each test.
     */
    private ActivityController<MainActivity> main;
    private PhotoGalleryFragment gallery;
    /**
     * Records each export as a row and its bytes; its refuse and full flags make an export fail.
     */
    private FakeMediaStore media;

    @After
    public void close() {
        // Null when the test failed before openLocalTab launched the app.
        if (main != null)
            main.pause().stop().destroy();
        if (camera != null)
            camera.stop();
    }

    /** Writes name/content pairs into the storage folder, each a minute older than the one before, and opens the local tab. */
    private void openLocalTab(Object... files) throws IOException {
        // Installed before launch so every export made during the test lands in it.
        media = FakeMediaStore.install();
        camera = CameraTestSupport.startCamera();
        main = CameraTestSupport.launchFromSplash();
        // Arguments are read in pairs: a name at each even index and its bytes at the next one, so
        // an odd count would fail with an index error.
        for (int i = 0; i < files.length; i += 2) {
            File file = storage((String) files[i]);
            Files.write(file.toPath(), (byte[]) files[i + 1]);
            // Subtracts i × 60,000 ms from a fixed base time, so later pairs are older and a
            // newest-first list keeps the order of the arguments.
            file.setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        // The files are written after launch but before the gallery opens, so the local tab's
        // first load finds them.
        main.get().findViewById(R.id.homeGalleryEntry).performClick();
        CameraTestSupport.settle();
        // At this point the gallery is the fragment in the activity's own container.
        gallery = (PhotoGalleryFragment) shown();
        click(gallery.getView(), ViewIds.localTab);
    }

    private static File storage(String name) {
        return new File(MainActivity.getStorageDir(), name);
    }

    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Built with ImageIO into a 64×48 image, so a decoded thumbnail is 48 pixels high.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private Fragment shown() {
        return main.get().getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private View local() {
        // The gallery's child container holds the local browser once the local tab is open.
        return gallery.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer).getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        CameraTestSupport.settle();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private FileListAdapter.FileViewHolder row(int position) {
        RecyclerView list = local().findViewById(ViewIds.file_list);
        layout(list);
        return (FileListAdapter.FileViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Lays the list out again for each position and reads the row's node name, so it reflects the
     * list as it is now shown.
     */
    private List<String> rowNames() {
        RecyclerView list = local().findViewById(ViewIds.file_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(row(i).node.name);
        return names;
    }

    private void tapRow(int position) {
        row(position).itemView.performClick();
        CameraTestSupport.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<ProgressDialog> progressDialogs() {
        // Every dialog shown during the test, in the order shown, including those already
        // dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .map(d -> (ProgressDialog) d).collect(Collectors.toList());
    }

    private static String number(ProgressDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.progressDialogNumber)).getText().toString();
    }

    @Test
    public void listShowsMediaFilesNewestFirst() throws IOException {
        openLocalTab("clip.MP4", new byte[1000], "notes.txt", new byte[10], "movie.3gp", new byte[2000],
                "old.jpg", jpeg(), "noext", new byte[10]);
        // notes.txt and noext are left out; the upper-case MP4 and the 3gp are listed alongside
        // the jpg.
        assertEquals(List.of("clip.MP4", "movie.3gp", "old.jpg"), rowNames());
        // 1000 bytes reads "1.00 kB", so the phone list divides by 1000, unlike the camera's
        // 1024-based label.
        assertEquals("1.00 kB", text(row(0).itemView, R.id.fileListSize));
        assertEquals("movie.3gp", text(row(1).itemView, R.id.fileListName));
        // The video row has no thumbnail, while the jpg's is decoded at its full 48-pixel height
        // and shown in the row.
        assertNull(row(0).node.thumbnail);
        assertEquals(48, row(2).node.thumbnail.getHeight());
        assertEquals(row(2).node.thumbnail,
                ((BitmapDrawable) ((ImageView) row(2).itemView.findViewById(R.id.fileListThumbnail)).getDrawable()).getBitmap());

        // Emptying the folder and clicking the local tab again reloads the list, which swaps the
        // list for the empty view.
        for (File file : MainActivity.getStorageDir().listFiles())
            file.delete();
        click(gallery.getView(), ViewIds.localTab);
        assertEquals(View.VISIBLE, local().findViewById(ViewIds.empty_list).getVisibility());
        assertEquals(View.GONE, local().findViewById(ViewIds.file_list).getVisibility());
    }

    @Test
    public void selectButtonShowsCheckboxesAndRowsCheck() throws IOException {
        openLocalTab("a.jpg", jpeg(), "b.jpg", jpeg());
        CheckBox box = row(1).itemView.findViewById(ViewIds.select_checkbox);
        assertEquals(View.INVISIBLE, box.getVisibility());
        click(gallery.getView(), ViewIds.selectButton);
        assertEquals(View.VISIBLE, box.getVisibility());

        // In selection mode a tap on the row checks its box and marks its node; clicking the box
        // itself unchecks both.
        tapRow(1);
        assertTrue(box.isChecked());
        assertTrue(row(1).node.selected);
        box.performClick();
        assertFalse(row(1).node.selected);
        // The download button stays enabled with nothing checked; pressing it then gives "No file
        // selected".
        assertTrue(local().findViewById(ViewIds.download_button).isEnabled());

        click(gallery.getView(), ViewIds.selectButton);
        assertEquals(View.INVISIBLE, box.getVisibility());
    }

    @Test
    public void downloadExportsCheckedFilesOneAfterAnother() throws IOException {
        byte[] big = new byte[3 << 20];
        // One nonzero byte deep inside the file makes the byte comparison catch an offset or
        // truncation in the copy.
        big[12345] = 7;
        openLocalTab("big.AVI", big, "mid.jpg", new byte[2048], "small.jpg", new byte[500]);
        click(local(), ViewIds.download_button);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        click(gallery.getView(), ViewIds.selectButton);

        // Cancelled before the copy starts: nothing stays in the pictures, the check is cleared.
        tapRow(0);
        List<Runnable> held = new ArrayList<>();
        // The executor holds the export task instead of running it, so the progress dialog can be
        // cancelled before the copy begins; passing null afterwards restores the usual executor.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        local().findViewById(ViewIds.download_button).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ProgressDialog dialog = progressDialogs().get(0);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.progressDialogNegative).performClick();
        held.forEach(Runnable::run);
        CameraTestSupport.settle();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled export leaves no media row and clears the check on the row.
        assertTrue(media.rows.isEmpty());
        assertFalse(row(0).node.selected);

        // Rows are checked in the order 0, 2, 1, and the exports below follow that order (big,
        // small, mid) rather than the list order.
        tapRow(0);
        tapRow(2);
        tapRow(1);
        // Advances the main looper by one second before the next download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(local(), ViewIds.download_button);
        assertEquals(List.of("big.AVI", "small.jpg", "mid.jpg"), media.rows.stream()
                .map(r -> r.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).collect(Collectors.toList()));
        ContentValues row = media.row("big.AVI");
        // The upper-case AVI extension still maps to the video MIME type and the video collection.
        assertEquals("video/x-msvideo", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), row.getAsString("collection"));
        assertEquals(FileUtils.imagesFolder, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(FileUtils.imagesFolder.startsWith("Pictures/"));
        assertArrayEquals(big, media.bytes("big.AVI"));
        assertEquals(500, media.bytes("small.jpg").length);
        assertEquals("image/jpeg", media.row("mid.jpg").getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // The dialog's numbers scale with the file: Bytes up to 1024, then KB, then MB.
        List<ProgressDialog> dialogs = progressDialogs().subList(1, 4);
        assertTrue(((TextView) dialogs.get(0).findViewById(R.id.progressDialogTitle)).getText().toString().endsWith("big.AVI"));
        assertEquals(List.of("0/ 3 MB", "0/500 Bytes", "0/ 2 KB"),
                dialogs.stream().map(LocalFilesTest::number).collect(Collectors.toList()));
        // Each progress dialog is closed once its file is done.
        assertFalse(dialogs.stream().anyMatch(Dialog::isShowing));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());

        for (File file : MainActivity.getStorageDir().listFiles())
            file.delete();
        click(gallery.getView(), ViewIds.localTab);
        click(local(), ViewIds.download_button);
        // With no files at all the toast reads "No files" rather than "No file selected".
        assertEquals("No files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenDeletesCheckedFiles() throws IOException {
        openLocalTab("a.jpg", jpeg(), "b.jpg", jpeg(), "c.jpg", jpeg());
        click(gallery.getView(), ViewIds.selectButton);
        tapRow(0);
        tapRow(2);
        click(local(), ViewIds.delete_button);
        // Cancelling the confirmation leaves the checked files in place.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIds.delete_cancel);
        assertTrue(storage("a.jpg").exists());

        click(local(), ViewIds.delete_button);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming deletes only the checked files, closes the dialog and reloads the list.
        click(confirm.getWindow().getDecorView(), ViewIds.delete_ok);
        assertFalse(confirm.isShowing());
        assertFalse(storage("a.jpg").exists());
        assertFalse(storage("c.jpg").exists());
        assertEquals(List.of("b.jpg"), rowNames());
    }

    @Test
    public void failedExportsToastAndLeaveNoEntry() throws IOException {
        openLocalTab("photo.jpg", jpeg());
        click(gallery.getView(), ViewIds.selectButton);
        // refuse makes the media insert fail and full makes the write fail; both give "Download
        // failed", and neither leaves a row behind.
        media.refuse = true;
        tapRow(0);
        click(local(), ViewIds.download_button);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        media.refuse = false;
        media.full = true;
        tapRow(0);
        click(local(), ViewIds.download_button);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());

        // Leaving selection mode makes the next tap open the viewer instead of checking the row.
        click(gallery.getView(), ViewIds.selectButton);
        tapRow(0);
        View viewer = shown().getView();
        // The viewer's own download fails in the same two ways with the same toast and no row.
        click(viewer, ViewIds.btn_download);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        media.full = false;
        media.refuse = true;
        click(viewer, ViewIds.btn_download);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
    }

    private View openViewer(int position, Object... files) throws IOException {
        openLocalTab(files);
        // Outside selection mode a tap opens LocalPhotoBrowserFragment in place of the gallery; it
        // is laid out and settled so the pager has built its pages.
        tapRow(position);
        assertTrue(shown() instanceof LocalPhotoBrowserFragment);
        View viewer = shown().getView();
        layout(viewer);
        CameraTestSupport.settle();
        return viewer;
    }

    private static View page(View viewer, int position) {
        ViewPager2 pager = viewer.findViewById(ViewIds.view_pager);
        // Child 0 of the pager is the RecyclerView holding its pages.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void viewerOpensTheTappedFileAndPages() throws IOException {
        View viewer = openViewer(1, "a.jpg", jpeg(), "b.jpg", jpeg(), "c.jpg", jpeg());
        // The counter is one-based: position 1 of 3 reads "2/3".
        assertEquals("2/3", text(viewer, ViewIds.tv_counter));
        assertEquals("b.jpg", text(viewer, ViewIds.tv_file_name));
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.btn_prev).getVisibility());
        assertNotNull(((ImageView) page(viewer, 1).findViewById(R.id.mediaPageImage)).getDrawable());

        click(viewer, ViewIds.btn_next);
        assertEquals("3/3", text(viewer, ViewIds.tv_counter));
        // The next button hides on the last page and the previous button on the first.
        assertEquals(View.INVISIBLE, viewer.findViewById(ViewIds.btn_next).getVisibility());

        ((ViewPager2) viewer.findViewById(ViewIds.view_pager)).setCurrentItem(0, false);
        CameraTestSupport.settle();
        assertEquals("1/3", text(viewer, ViewIds.tv_counter));
        assertEquals("a.jpg", text(viewer, ViewIds.tv_file_name));
        assertEquals(View.INVISIBLE, viewer.findViewById(ViewIds.btn_prev).getVisibility());
    }

    @Test
    public void videoPlaysWithSeekVolumeAndSpeed() throws Exception {
        // The duration is registered for the path the viewer reads, under the app's files folder
        // in DCIM; 7,450,000 ms is 7450 s, which is 124:10.
        ShadowMediaMetadataRetriever.addMetadata(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/clip.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "7450000");
        View viewer = openViewer(0, "clip.mp4", new byte[100], "photo.jpg", jpeg());
        // Tapping the video page starts playback, shows the seek bar and hides the toolbar.
        page(viewer, 0).performClick();
        CameraTestSupport.settle();
        MediaPlayer player = ((VideoViewer2) viewer.findViewById(ViewIds.video_viewer)).getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.seekbar_container).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(ViewIds.toolbar).getVisibility());
        assertEquals(DimenIds.ic_pause, icon(viewer, ViewIds.btn_play_pause));

        // Half of the 124:10 video: minutes go past 60.
        SeekBar seekBar = viewer.findViewById(ViewIds.seekbar);
        // With the seek bar's range, progress 500 is the midpoint: 7450 s / 2 = 3725 s, which is
        // 62:05.
        seekBar.setProgress(500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        CameraTestSupport.settle();
        assertEquals("62:05", text(viewer, ViewIds.tv_current_time));
        assertEquals("124:10", text(viewer, ViewIds.tv_total_time));

        click(viewer, ViewIds.btn_play_pause);
        assertFalse(player.isPlaying());
        assertEquals(DimenIds.ic_play, icon(viewer, ViewIds.btn_play_pause));
        click(viewer, ViewIds.btn_play_pause);
        assertTrue(player.isPlaying());

        AudioManager audio = (AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE);
        click(viewer, ViewIds.btn_volume);
        // Muting acts on the music stream, and the volume icon follows it.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(DimenIds.ic_volume_mute, icon(viewer, ViewIds.btn_volume));
        click(viewer, ViewIds.btn_volume);
        assertEquals(DimenIds.ic_volume_on, icon(viewer, ViewIds.btn_volume));

        // The speed cycle: 1x, 1.5x, 2x, back to 1x.
        float[] rates = new float[3];
        int[] icons = new int[3];
        for (int i = 0; i < 3; i++) {
            click(viewer, ViewIds.btn_speed);
            rates[i] = player.getRate();
            icons[i] = icon(viewer, ViewIds.btn_speed);
        }
        assertArrayEquals(new float[]{1.5f, 2f, 1f}, rates, 0f);
        assertArrayEquals(new int[]{DimenIds.ic_speed_1_5x, DimenIds.ic_speed_2x, DimenIds.ic_speed_1x}, icons);

        // Stopping the activity pauses the player, and resuming it starts playback again.
        main.pause().stop();
        assertFalse(player.isPlaying());
        main.start().resume();
        CameraTestSupport.settle();
        assertTrue(player.isPlaying());

        // Moving to another page stops the video and leaves VideoViewer2 idle.
        click(viewer, ViewIds.btn_next);
        assertFalse(player.isPlaying());
        assertTrue(VideoViewer2.isIdle());
        assertEquals("photo.jpg", text(viewer, ViewIds.tv_file_name));

        // The progress updater stops with the video, on a page change and when the screen goes.
        LocalPhotoBrowserFragment fragment = (LocalPhotoBrowserFragment) shown();
        // progressUpdater is private, so it is read by reflection to check whether it is still
        // posted on the fragment's handler.
        Field updater = LocalPhotoBrowserFragment.class.getDeclaredField("progressUpdater");
        updater.setAccessible(true);
        assertFalse(fragment.handler.hasCallbacks((Runnable) updater.get(fragment)));
        click(viewer, ViewIds.btn_prev);
        page(viewer, 0).performClick();
        CameraTestSupport.settle();
        assertTrue(fragment.handler.hasCallbacks((Runnable) updater.get(fragment)));
        main.get().onBackPressed();
        CameraTestSupport.settle();
        assertFalse(fragment.handler.hasCallbacks((Runnable) updater.get(fragment)));
    }

    @Test
    public void videoEndReleasesThePlayerAndPlayAgainStartsANewOne() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(RuntimeEnvironment.getApplication().getFilesDir() + "/DCIM/clip.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        View viewer = openViewer(0, "clip.mp4", new byte[100]);
        VideoViewer2 video = viewer.findViewById(ViewIds.video_viewer);
        page(viewer, 0).performClick();
        CameraTestSupport.settle();
        MediaPlayer player = video.getMediaPlayer();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At the end the player is released; the play button then creates a new player, which is
        // why getMediaPlayer is read again.
        assertTrue(player.isReleased());
        click(viewer, ViewIds.btn_play_pause);
        CameraTestSupport.settle();
        assertTrue(video.getMediaPlayer().isPlaying());
    }

    @Test
    public void viewerExportsAndDeletesTheCurrentFile() throws IOException {
        byte[] photo = jpeg();
        // The viewer opens on photo.jpg at position 1, and its download exports the current file
        // byte for byte.
        View viewer = openViewer(1, "clip.mp4", new byte[100], "photo.jpg", photo);
        click(viewer, ViewIds.btn_download);
        assertArrayEquals(photo, media.bytes("photo.jpg"));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());

        click(viewer, ViewIds.btn_prev);
        page(viewer, 0).performClick();
        CameraTestSupport.settle();
        // Deleting is refused while the video plays and the file stays on disk.
        click(viewer, ViewIds.btn_delete);
        assertEquals("Stop the video first", ShadowToast.getTextOfLatestToast());
        assertTrue(storage("clip.mp4").exists());

        click(viewer, ViewIds.btn_play_pause);
        // After pausing, the delete confirmation removes clip.mp4 and the viewer closes up to the
        // one remaining file.
        click(viewer, ViewIds.btn_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewIds.btn_dialog_delete);
        assertFalse(storage("clip.mp4").exists());
        assertEquals("1/1", text(viewer, ViewIds.tv_counter));
        assertEquals("photo.jpg", text(viewer, ViewIds.tv_file_name));
    }
}
