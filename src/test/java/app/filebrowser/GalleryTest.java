/*
 * Robolectric tests that drive the gallery screen against a local camera server serving files from
 * a temporary folder. openGallery writes the folder, starts the server, launches the app from the
 * splash screen and clicks into the gallery; the helpers then reach the browser fragment the
 * gallery shows in its own child container, and lay out its RecyclerView so that row view holders
 * exist. The camera field is shared with stopCamera, which runs after every test, so a test that
 * stops the server itself sets the field to null. The last tests call the listing parser, the size
 * label and the thumbnail request directly, without the screen.
 */
package app.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.contact.CameraHttpClient;
import app.contact.DimenIds;
import app.contact.ViewIds;
import app.media.MessageDialog;
import app.model.FileNode;
import app.model.XmlParser;

import com.bravivex.ThermalImagingCamView.CameraTestSupport;
import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.CameraServer;

/** The gallery and the camera's files, from the home screen's gallery entry, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Folder the camera serves; tests delete files from it to change the listing, and read it to
     * check deletes and downloads.
     */
    private File folder;
    /**
     * Null once a test has stopped the server, so stopCamera does not stop it a second time.
     */
    private CameraServer camera;
    /**
     * The gallery fragment the helpers read from; galleryListsTheCameraItIsGiven points it at a
     * newly created instance.
     */
    private PhotoGalleryFragment gallery;

    /** The stand-in serves DCIM/a.jpg, b.jpg, v.mp4 (1536 bytes) and Photo/p.jpg. */
    private void openGallery() throws IOException {
        folder = Files.createTempDirectory("gallery").toFile();
        jpeg(new File(folder, "DCIM/a.jpg"));
        jpeg(new File(folder, "DCIM/b.jpg"));
        // 1536 zero bytes is 1.5 × 1024, which is why the video row's size reads "1.50 K" in
        // cameraFolderRowsAndEmptyList.
        Files.write(new File(folder, "DCIM/v.mp4").toPath(), new byte[1536]);
        jpeg(new File(folder, "Photo/p.jpg"));
        // The server is started before the app launches so that the gallery's first listing
        // reaches it.
        camera = CameraTestSupport.startCamera(folder);
        MainActivity main = CameraTestSupport.launchFromSplash().get();
        main.findViewById(R.id.homeGalleryEntry).performClick();
        // The gallery is looked up only after the click, because the click is what puts it into
        // the activity's container.
        gallery = (PhotoGalleryFragment) main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        // Lets the listing request and its row binding finish before the test reads the list.
        CameraTestSupport.settle();
    }

    /**
     * Runs after every test, including those that fail part way through.
     */
    @After
    public void stopCamera() {
        if (camera != null)
            camera.stop();
    }

    /**
     * Writes a real 4×4 JPEG, so decoding a thumbnail of it succeeds; mkdirs creates the DCIM or
     * Photo folder first.
     */
    private static void jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * For the gallery's own controls (tabs, select button); settles afterwards so any load started
     * by the click has finished.
     */
    private void click(int id) {
        gallery.getView().findViewById(id).performClick();
        CameraTestSupport.settle();
    }

    /**
     * The gallery hosts the device or local browser in a child container with the same id as the
     * activity's container, so the child manager must be asked.
     */
    private Fragment shown() {
        return gallery.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /**
     * Belongs to whichever browser is shown, so it changes after each tab click.
     */
    private RecyclerView list() {
        return shown().getView().findViewById(ViewIds.file_list);
    }

    /** Lays the list out and returns the row at position. */
    private View row(int position) {
        // RecyclerView creates view holders only after measure and layout; with a fixed 480×800
        // size the positions used here are laid out, and findViewHolderForAdapterPosition would
        // return null for a position that was not.
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getCurrent gives the drawable for the view's present state, so a selected tab and an
     * unselected tab report different colours.
     */
    private int tabColour(int id) {
        return ((ColorDrawable) gallery.getView().findViewById(id).getBackground().getCurrent()).getColor();
    }

    /**
     * For buttons inside the browser's own layout, such as download and delete, rather than the
     * gallery's.
     */
    private void clickInList(int id) {
        shown().getView().findViewById(id).performClick();
        CameraTestSupport.settle();
    }

    @Test
    public void galleryTabsAndSelectButton() throws IOException {
        openGallery();
        // The date label shows today's date in "yyyy MM dd" form, so it is compared against the
        // clock at test time.
        assertEquals(new SimpleDateFormat("yyyy MM dd").format(new Date()),
                ((TextView) gallery.getView().findViewById(ViewIds.dateText)).getText().toString());
        // The DCIM tab is open first and the name is shown without its ".jpg" extension.
        assertEquals("a", text(row(0), ViewIds.fileNameText));

        click(ViewIds.photoTab);
        // Written to the phone's storage before the local tab opens, so the local list loads
        // exactly this one file.
        jpeg(new File(MainActivity.getStorageDir(), "phone.jpg"));
        click(ViewIds.localTab);
        assertNotEquals(tabColour(ViewIds.localTab), tabColour(ViewIds.deviceTab));
        // In the local tab the camera's folder tabs are hidden.
        assertEquals(View.GONE, gallery.getView().findViewById(ViewIds.dcimTab).getVisibility());
        assertEquals(View.GONE, gallery.getView().findViewById(ViewIds.photoTab).getVisibility());
        LocalFileBrowserFragment local = (LocalFileBrowserFragment) shown();
        assertEquals(1, list().getAdapter().getItemCount());
        click(ViewIds.selectButton);
        assertTrue(local.isSelectionMode());

        click(ViewIds.deviceTab);
        // The device tab comes back on the Photo folder chosen before switching away, so its list
        // holds only p.jpg.
        assertEquals(View.VISIBLE, gallery.getView().findViewById(ViewIds.photoTab).getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("p", text(row(0), ViewIds.fileNameText));
        DeviceFileBrowserFragment device = (DeviceFileBrowserFragment) shown();
        // The device browser starts out of selection mode even though the local browser was put
        // into it.
        assertFalse(device.isSelectionMode());
        click(ViewIds.selectButton);
        assertTrue(device.isSelectionMode());
    }

    @Test
    public void cameraFolderRowsAndEmptyList() throws IOException {
        openGallery();
        // DCIM holds a.jpg, b.jpg and v.mp4.
        assertEquals(3, list().getAdapter().getItemCount());
        // The first layout binds the rows and starts their thumbnail loads; after settling, the
        // second layout reads the row again with its thumbnail in place.
        row(0);
        CameraTestSupport.settle();
        View jpegRow = row(0);
        assertEquals("a", text(jpegRow, ViewIds.fileNameText));
        assertNotNull(((ImageView) jpegRow.findViewById(ViewIds.thumbnailImage)).getDrawable());
        // JPEG rows carry the jpegBadge background; the mp4 row below gets otherBadge.
        assertEquals(DimenIds.jpegBadge,
                shadowOf(jpegRow.findViewById(ViewIds.typeImage).getBackground()).getCreatedFromResId());
        View videoRow = row(2);
        assertEquals("v", text(videoRow, ViewIds.fileNameText));
        assertEquals("1.50 K", text(videoRow, ViewIds.infoText));
        assertEquals(DimenIds.otherBadge,
                shadowOf(videoRow.findViewById(ViewIds.typeImage).getBackground()).getCreatedFromResId());
        View empty = shown().getView().findViewById(ViewIds.empty_list);
        assertEquals(View.GONE, empty.getVisibility());

        // Deleting the only Photo file makes that folder list empty, so the empty view shows.
        new File(folder, "Photo/p.jpg").delete();
        click(ViewIds.photoTab);
        assertEquals(View.VISIBLE, shown().getView().findViewById(ViewIds.empty_list).getVisibility());

        // With the server gone the DCIM request fails: the list shows empty and exactly one
        // "Request failed" toast appears.
        camera.stop();
        camera = null;
        click(ViewIds.dcimTab);
        assertEquals(View.VISIBLE, shown().getView().findViewById(ViewIds.empty_list).getVisibility());
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void downloadCopiesCheckedFilesToThePhone() throws IOException {
        openGallery();
        // The checkbox is invisible until the select button turns selection mode on, and is looked
        // up again after the click.
        CheckBox box = row(1).findViewById(ViewIds.selectCheckBox);
        assertEquals(View.INVISIBLE, box.getVisibility());
        click(ViewIds.selectButton);
        box = row(1).findViewById(ViewIds.selectCheckBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        clickInList(ViewIds.download_button);

        // The phone copy must match the camera file byte for byte, and it must be the only file in
        // storage.
        assertArrayEquals(Files.readAllBytes(new File(folder, "DCIM/b.jpg").toPath()),
                Files.readAllBytes(new File(MainActivity.getStorageDir(), "b.jpg").toPath()));
        assertEquals(1, MainActivity.getStorageDir().list().length);
        click(ViewIds.localTab);
        // The local tab then lists the downloaded file.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksThenDeletesOnTheCameraAndReloads() throws IOException {
        openGallery();
        click(ViewIds.selectButton);
        row(0).findViewById(ViewIds.selectCheckBox).performClick();
        clickInList(ViewIds.delete_button);
        // Nothing is deleted until the dialog's positive button is pressed.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(new File(folder, "DCIM/a.jpg").exists());

        dialog.getPositiveButton().performClick();
        CameraTestSupport.settle();
        assertFalse(new File(folder, "DCIM/a.jpg").exists());
        // After the delete the list is reloaded from the camera, leaving b.jpg first.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("b", text(row(0), ViewIds.fileNameText));

        // The camera stops answering: the delete of two files and the reload toast once.
        camera.stop();
        camera = null;
        row(0).findViewById(ViewIds.selectCheckBox).performClick();
        row(1).findViewById(ViewIds.selectCheckBox).performClick();
        clickInList(ViewIds.delete_button);
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        CameraTestSupport.settle();
        // The failed delete leaves b.jpg on the camera.
        assertTrue(new File(folder, "DCIM/b.jpg").exists());
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tapShowsTheFolderFullScreenUntilBack() throws IOException {
        openGallery();
        // Tapping row 1 opens a full-screen dialog whose pager starts at that same position.
        row(1).performClick();
        CameraTestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pager is the first child of the dialog's content view, and its own first child is
        // the RecyclerView that holds the pages.
        ViewPager2 pager = (ViewPager2) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        // Pages get view holders only after layout, and settling lets the page's thumbnail load.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        CameraTestSupport.settle();
        PhotoBrowserAdapter.PhotoViewHolder page = (PhotoBrowserAdapter.PhotoViewHolder)
                ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1);
        assertEquals("b.jpg", page.photo.name);
        assertNotNull(page.thumbnail.getDrawable());

        // Back closes the dialog and leaves the device browser shown underneath.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(shown() instanceof DeviceFileBrowserFragment);
    }

    @Test
    public void galleryListsTheCameraItIsGiven() throws IOException {
        openGallery();
        // A second server on port 0 takes any free port and serves a folder holding only x.jpg.
        File other = Files.createTempDirectory("other").toFile();
        jpeg(new File(other, "DCIM/x.jpg"));
        CameraServer second = new CameraServer(0, other).start();
        try {
            PhotoGalleryFragment given = PhotoGalleryFragment.newInstance("127.0.0.1:" + second.getPort(), null, null);
            MainActivity main = (MainActivity) gallery.getActivity();
            // Back leaves the first gallery before the new instance is switched into the
            // activity's container.
            main.onBackPressed();
            CameraTestSupport.settle();
            MainActivity.switchFragment(main.getFragmentManager().findFragmentById(ViewIds.fragmentContainer), given);
            CameraTestSupport.settle();
            // Reassigned so that list() and row() read the new gallery.
            gallery = given;
            assertEquals(1, list().getAdapter().getItemCount());
            assertEquals("x", text(row(0), ViewIds.fileNameText));
        } finally {
            // stopCamera only stops the first server, so the second is stopped here even if an
            // assertion fails.
            second.stop();
        }
    }

    private static Bitmap shownBitmap(ImageView view) {
        // Null when the view has no drawable; otherwise the drawable is cast to BitmapDrawable to
        // read its bitmap.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void reboundRowsAndPagesShowOnlyTheirOwnThumbnail() throws Exception {
        openGallery();
        LayoutInflater inflater = gallery.getActivity().getLayoutInflater();
        // a.jpg exists on the camera, while "gone" does not, so its thumbnail request fails.
        FileNode a = new FileNode("/SD/DCIM/a.jpg", FileNode.MediaType.jpeg, 0, "RW", "");
        FileNode gone = new FileNode("/SD/DCIM/gone", FileNode.MediaType.jpeg, 0, "RW", "");
        ArrayList<FileNode> items = new ArrayList<>(Arrays.asList(a, gone));
        ThumbnailAdapter rows = new ThumbnailAdapter(inflater, items);
        // Passing a null parent and view type 0 is enough to inflate a row outside any
        // RecyclerView.
        ThumbnailAdapter.ThumbnailViewHolder row = rows.onCreateViewHolder(null, 0);

        // Rebound while its download runs: that download is dropped. A name without "." shows whole.
        rows.bindItem(row, 0);
        rows.bindItem(row, 1);
        CameraTestSupport.settle();
        // The dropped download never stored a bitmap on a.
        assertNull(a.thumbnail);
        assertNull(shownBitmap(row.thumbnail));
        assertEquals("gone", text(row.itemView, ViewIds.fileNameText));

        // A row that showed a thumbnail drops it for an item whose thumbnail does not load.
        rows.bindItem(row, 0);
        CameraTestSupport.settle();
        // The row shows the very bitmap cached on node a, not a copy.
        assertSame(a.thumbnail, shownBitmap(row.thumbnail));
        rows.bindItem(row, 1);
        CameraTestSupport.settle();
        assertNull(shownBitmap(row.thumbnail));

        PhotoBrowserAdapter pages = new PhotoBrowserAdapter(inflater, items);
        PhotoBrowserAdapter.PhotoViewHolder page = pages.onCreateViewHolder(null, 0);
        // No settle is needed here: a already holds its thumbnail, so the page shows it at bind
        // time.
        pages.bindViewHolder(page, 0);
        assertSame(a.thumbnail, shownBitmap(page.thumbnail));
        pages.bindViewHolder(page, 1);
        CameraTestSupport.settle();
        assertNull(shownBitmap(page.thumbnail));
    }

    private static Document xml(String text) throws Exception {
        // Parses the string into a DOM Document to feed XmlParser.parse.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    @Test
    public void listingParsesFilesSkipsUnknownFormatsAndChecksTheRoot() throws Exception {
        String listing = "<DCIM><file><name>/SD/DCIM/a.jpg</name><format>JPEG</format><size>1536</size>"
                + "<attr>RW</attr><time>2024-05-06 07:08:09</time></file>"
                + "<file><name>/SD/DCIM/b.xyz</name><format>xyz</format><size>1</size></file><amount>2</amount></DCIM>";
        List<FileNode> files = new ArrayList<>();
        // The return value is the listing's amount element, 2, while only one file is added
        // because the "xyz" format is skipped; the root name check passes for "dcim" against DCIM,
        // so case is not compared.
        assertEquals(2, XmlParser.parse(xml(listing), "dcim", files));
        assertEquals(1, files.size());
        FileNode a = files.get(0);
        // name is the last segment of path, and attr and time are copied as given.
        assertEquals(Arrays.asList("/SD/DCIM/a.jpg", "a.jpg", "RW", "2024-05-06 07:08:09"),
                Arrays.asList(a.path, a.name, a.attr, a.time));
        assertSame(FileNode.MediaType.jpeg, a.mediaType);
        assertEquals(1536, a.size);

        // A listing without an amount element returns -1; its file is appended to the same list,
        // which is never cleared.
        assertEquals(-1, XmlParser.parse(xml("<Photo><file><name>/SD/Photo/p.mov</name><format>mov</format>"
                + "<size>0</size></file></Photo>"), "Photo", files));
        assertEquals(2, files.size());
        try {
            // A root name that does not match throws ParseException before anything is added to
            // the list.
            XmlParser.parse(xml(listing), "Photo", files);
            fail();
        } catch (XmlParser.ParseException expected) {
            assertEquals(2, files.size());
        }
    }

    @Test
    public void sizeLabelScalesThroughTheUnits() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        FileSizeLabel label = new FileSizeLabel(null, null, null, text, null, null);
        // Each step divides by 1024: 1536 is 1.50 K, 3145728 is 3 × 1024² so 3.00 M, and 5 << 30
        // and 2 << 40 give 5.00 G and 2.00 T; below 1024 the unit is empty, leaving a trailing
        // space.
        long[] sizes = {512, 1536, 3145728, 5L << 30, 2L << 40};
        String[] shown = {"512.00 ", "1.50 K", "3.00 M", "5.00 G", "2.00 T"};
        for (int i = 0; i < sizes.length; i++) {
            label.showSize(sizes[i]);
            assertEquals(shown[i], text.getText().toString());
        }
    }

    @Test
    public void thumbnailUrlDependsOnSdPathAndType() throws Exception {
        // The handler runs on the server's threads, hence a list that is safe to add to from them.
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            // The config request the app makes on launch is left out, so only thumbnail requests
            // are recorded; every request gets a 404 with no body.
            if (!exchange.getRequestURI().getPath().equals(CameraHttpClient.CONFIG_PATH))
                paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        recorder.start();
        try {
            // Points the app at the recorder's port before launch.
            CameraTestSupport.pointAt(recorder.getAddress().getPort());
            CameraTestSupport.launchFromSplash();
            ThumbnailAdapter adapter = new ThumbnailAdapter(null, null);
            String[][] cases = {{"/SD/DCIM/a.jpg", "jpeg"}, {"/DCIM/b.jpg", "jpeg"}, {"/DCIM/c.avi", "avi"}};
            for (String[] c : cases) {
                FileNode node = new FileNode(c[0], FileNode.MediaType.valueOf(c[1]), 0, "RW", "");
                // doInBackground is called directly on the test thread, so every request has
                // finished before the server stops.
                adapter.new ThumbnailLoadTask().doInBackground(new FileSizeLabel(null, null, null, null, node, null));
            }
        } finally {
            recorder.stop(0);
        }
        // A jpeg path starting with /SD is requested under /thumb with /SD removed; a jpeg path
        // without it is requested as it stands, while the avi path is requested under /thumb.
        assertEquals(Arrays.asList("/thumb/DCIM/a.jpg", "/DCIM/b.jpg", "/thumb/DCIM/c.avi"), paths);
    }
}
