/*
 * Stands in for the media store in Robolectric tests. install registers it under the media
 * authority. insert stores a copy of the values with a new id and its collection Uri. query
 * returns the rows of that collection that match every selection term, and openFile gives the
 * row's file in a temporary folder. Tests read results back through row and bytes, and set refuse
 * or full to make saving fail.
 */
package app.filebrowser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store for tests ("media" authority): rows in memory, each row's file in a
 * temporary folder. Queries match the "column = ?" terms of a selection joined by AND.
 */
public class FakeMediaStore extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    private File folder;
    /**
     * Ids start at 1 and only grow, so a deleted row's id is never handed out again.
     */
    private long nextId = 1;
    /** Set by a test: inserts make no row, or writes fail as on a full disk. */
    boolean refuse, full;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The row saved under the name, or null. */
    ContentValues row(String name) {
        for (ContentValues row : rows)
            if (name.equals(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
                return row;
        return null;
    }

    byte[] bytes(String name) throws IOException {
        // A row must have been saved under that name; otherwise row returns null and this throws
        // NullPointerException.
        return Files.readAllBytes(file(row(name).getAsLong(MediaStore.MediaColumns._ID)).toPath());
    }

    private File file(long id) {
        return new File(folder, Long.toString(id));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (refuse)
            return null;
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        // Records which collection the row was inserted into; query returns only rows whose
        // collection equals the queried Uri.
        row.put("collection", uri.toString());
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Without a projection, only _ID is returned.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID};
        MatrixCursor cursor = new MatrixCursor(columns);
        // The selection must not be null, and args needs one value per term, compared as strings.
        // For example, "_display_name = ? AND relative_path = ?" matches rows whose two columns
        // equal args[0] and args[1].
        String[] terms = selection.split(" AND ");
        for (ContentValues row : rows) {
            boolean match = uri.toString().equals(row.getAsString("collection"));
            for (int i = 0; i < terms.length; i++)
                match &= args[i].equals(row.getAsString(terms[i].replace(" = ?", "").trim()));
            if (match) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        // The file is deleted first. The count returned is 1 when a row had that id, otherwise 0.
        file(id).delete();
        return rows.removeIf(row -> row.getAsLong(MediaStore.MediaColumns._ID) == id) ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // /dev/full can be opened, but every write to it fails with no space left, which gives the
        // full-disk case.
        return ParcelFileDescriptor.open(full ? new File("/dev/full") : file(ContentUris.parseId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
