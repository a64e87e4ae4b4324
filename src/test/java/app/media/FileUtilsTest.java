/*
 * Checks FileUtils' two sort orders and its extension-to-MIME mapping. The file sort reads
 * last-modified times from disk, so the test makes real files in a temporary folder and leaves one
 * absent. The FileNode sort reads the date text each node carries, so a null text and an
 * unparsable text must both land after every dated node.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.model.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The rules the local list and the export rest on: newest first, undated last, and the MIME types. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void sortsNewestFirstAndUndatedLast() throws Exception {
        File folder = Files.createTempDirectory("sort").toFile();
        File[] files = {new File(folder, "a"), new File(folder, "b"), new File(folder, "missing"), new File(folder, "c")};
        // A 0 here means the file is never created, so its lastModified reads 0. The expected
        // order is then b (3 000 000), c (2 000 000), a (1 000 000), then missing.
        long[] modified = {1_000_000L, 3_000_000L, 0, 2_000_000L};
        for (int i = 0; i < files.length; i++)
            if (modified[i] > 0) {
                files[i].createNewFile();
                files[i].setLastModified(modified[i]);
            }
        FileUtils.sortFileArray(files);
        assertEquals("b c a missing", Arrays.stream(files).map(File::getName).collect(Collectors.joining(" ")));

        ArrayList<FileNode> nodes = new ArrayList<>();
        String[][] entries = {{"jan", "2024-01-05 10:00:00"}, {"none", null}, {"mar", "2024-03-01 09:00:00"},
                {"bad", "yesterday"}, {"feb", "2024-02-10 23:59:59"}};
        for (String[] entry : entries)
            nodes.add(new FileNode("/DCIM/" + entry[0], FileNode.MediaType.jpeg, 1, "rw", entry[1]));
        FileUtils.sortFilesByTime(nodes);
        // The two undated nodes stay in the order they were added, none before bad, and both
        // follow the three parsed dates.
        assertEquals(List.of("mar", "feb", "jan", "none", "bad"),
                nodes.stream().map(n -> n.name).collect(Collectors.toList()));
    }

    @Test
    public void mimeTypeFollowsTheExtensionAndDefaultsToJpeg() {
        // Extensions match without regard to case (MOV, Mp4), and a folder before the name makes
        // no difference. A name with no extension falls back to image/jpeg.
        String[] names = {"a.MOV", "b.Mp4", "c.png", "dir/d.txt", "e.avi", "f.3gp", "noext"};
        String[] types = {"video/quicktime", "video/mp4", "image/png", "text/plain", "video/x-msvideo", "video/3gpp", "image/jpeg"};
        assertArrayEquals(types, Arrays.stream(names).map(FileUtils::getMimeType).toArray());
    }
}
