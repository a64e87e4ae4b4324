/*
 * Static helpers for the app's pictures folder in the shared MediaStore: they find, create, check
 * and delete entries, list the folder's images, sort files newest first, map extensions to MIME
 * types and test media permissions. The name lookups in deleteExistingFile and imageExists strip
 * any path and let getMimeType choose the Video or Images collection. Before Android Q they match
 * the absolute DATA path. From Q on they match DISPLAY_NAME plus RELATIVE_PATH, and if that query
 * throws they retry with a name-only query filtered in code. Most failures are logged and turned
 * into null, false or no action.
 */
package app.media;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bravivex.ThermalImagingCamView.MainActivity;

import app.model.FileNode;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class FileUtils {

    /**
     * Relative folder path ending in '/', computed once when the class loads. From Q on it is
     * stored and compared as RELATIVE_PATH exactly. Before Q it is searched for as a substring of
     * absolute DATA paths.
     */
    public static final String imagesFolder = Environment.DIRECTORY_PICTURES + "/" + MainActivity.getFolderName() + "/";
    public static boolean enabled = false;
    /**
     * Gates the verbose logging in FileEntry and the two sort methods; while false they log
     * nothing.
     */
    private static boolean debugLogging = false;

    /**
     * Sort key that wraps either a FileNode or a File together with a millisecond timestamp.
     * compareTo puts larger timestamps first, so Arrays.sort yields newest first. Comparing with
     * anything that is not a FileEntry throws ClassCastException.
     */
    static class FileEntry implements Comparable
    {
        FileNode info;
        File file;
        long timestamp;

        FileEntry(FileNode fi)
        {
            info = fi;
            try
            {
                // Expects fi.time as year-month-day hour:minute:second, read in the default time
                // zone. If parsing throws, including for a null time, the exception is printed and
                // timestamp stays 0, which places the entry after every parsed date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = sdf.parse(fi.time);

                timestamp = date.getTime();
                if (debugLogging)
                    Log.d("FileUtils", "file : " + fi.name + ", time:" + fi.time + ", this.timestamp:" + this.timestamp);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        FileEntry(File f)
        {
            file = f;
            // lastModified gives 0 for a missing or unreadable file, so such files sort last.
            timestamp = f.lastModified();
        }

        public int compareTimestamp(FileEntry other)
        {
            // The arguments are reversed to get descending order. For timestamps 200 and 100 this
            // gives compare(100, 200) = -1, so the 200 entry comes first.
            return Long.compare(other.timestamp, this.timestamp);
        }

        @Override
        public int compareTo(Object o) {
            return this.compareTimestamp((FileEntry)o);
        }
    }
    /**
     * Accepts null and swallows close errors, so it can run in finally blocks and before a cursor
     * variable is reused without masking the original outcome.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor == null) return;
        try {
            cursor.close();
        } catch (Exception ignore) {}
    }

    /**
     * Deletes one content URI through the resolver. The returned row count only picks the log
     * message, and exceptions are printed, so callers get no result.
     */
    public static void deleteUri(Context context, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        int result = -1;
        try
        {
            result = resolver.delete(fileUri, null, null);
            Log.d("FileUtils", result > 0 ? "delete success" : "delete fail");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("FileUtils", "delete error");
        }
    }

    public static void deleteExistingFile(Context context, String fileName) {
        if (fileName == null)
            return;
        Cursor cursor = null;

        try {
            // Keeps only the part after the last '/', so "dir/sub/a.mp4" becomes "a.mp4", because
            // every query below matches on the bare file name.
            if (fileName.contains("/"))
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            Log.d("FileUtils", "delete fileName : " + fileName);
            // getMimeType picks the collection: video types go to Video, the rest, including no
            // extension, to Images.
            Uri imageUri = FileUtils.getMimeType(fileName).contains("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Log.d("FileUtils", "deleteExistingFile fileName:"+fileName+"  from:"+imageUri);
            ContentResolver resolver = context.getContentResolver();
            Uri targetUri = null;

            // Before Q there is no RELATIVE_PATH column, so the absolute DATA path is matched with
            // LIKE. For "a.jpg" the pattern is '%' + imagesFolder + "a.jpg", which matches under
            // any storage root. Only the first matching row is taken. The Images column constants
            // come from MediaColumns, so they also name the Video collection's columns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String selection = MediaStore.Images.Media.DATA + " LIKE ?";
                String[] args = new String[]{"%" + FileUtils.imagesFolder + fileName};
                cursor = resolver.query(imageUri, new String[]{MediaStore.Images.Media._ID}, selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    targetUri = ContentUris.withAppendedId(imageUri,
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                }
            } else {
                try {
                    // Exact match on name and folder; imagesFolder must equal the stored
                    // RELATIVE_PATH, trailing slash included.
                    String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ? AND " +
                            MediaStore.Images.Media.RELATIVE_PATH + " = ?";
                    String[] args = new String[]{fileName, FileUtils.imagesFolder};
                    cursor = resolver.query(imageUri, new String[]{MediaStore.Images.Media._ID},
                            selection, args, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        targetUri = ContentUris.withAppendedId(imageUri,
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    }
                } catch (Exception relativePathEx) {
                    // When the relative-path query throws, the cursor is closed and a name-only
                    // query is filtered in code. Each row's RELATIVE_PATH, or its DATA when that
                    // is null, must contain imagesFolder, and the first such row becomes the
                    // target.
                    Log.w("FileUtils", "delete RELATIVE_PATH query failed, fallback: " + relativePathEx.getMessage());
                    closeCursor(cursor);
                    try {
                        cursor = resolver.query(imageUri,
                                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATA},
                                MediaStore.Images.Media.DISPLAY_NAME + " = ?",
                                new String[]{fileName},
                                null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String rp = getStringColumn(cursor, MediaStore.Images.Media.RELATIVE_PATH);
                                if (rp == null)
                                    rp = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                                if (rp != null && rp.contains(FileUtils.imagesFolder)) {
                                    targetUri = ContentUris.withAppendedId(imageUri,
                                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // After the delete, a scan broadcast carrying the deleted URI asks the media scanner
            // to rescan it. When no row matched, nothing is deleted and only a log line is
            // written.
            if (targetUri != null) {
                resolver.delete(targetUri, null, null);
                Log.d("FileUtils", "Deleted existing file: " + fileName);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(targetUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                Log.d("FileUtils", "cannot find file:" + fileName);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including after the fallback replaced the cursor, so the last
            // cursor opened is always closed.
            closeCursor(cursor);
        }

    }
    /**
     * Sorts a list of FileNode objects in place, newest time first, and returns the same list;
     * null or empty input comes back untouched. Every element must be a FileNode or the cast
     * throws. Arrays.sort is stable for objects, so entries with equal times, including all
     * unparseable ones at 0, keep their relative order.
     */
    public static ArrayList sortFilesByTime(ArrayList infos)
    {
        if (infos != null && infos.size() > 0)
        {
            FileEntry[] fs = new FileEntry[infos.size()];
            int len = infos.size();
            if (debugLogging)
                Log.d("FileUtils", "before sort ==============");
            for(int i=0;i<len;i++)
            {
                if (debugLogging)
                    Log.d("FileUtils", "file:" + ((FileNode)infos.get(i)).name);
                fs[i] = new FileEntry((FileNode) infos.get(i));
            }
            Arrays.sort(fs);
            // The list is rebuilt from the sorted array, so it holds the same FileNode objects in
            // the new order.
            infos.clear();
            if (debugLogging)
                Log.d("FileUtils", "after sort ==============");
            for(int i=0;i<len;i++)
            {
                infos.add(fs[i].info);
                if (debugLogging)
                    Log.d("FileUtils", "file:" + fs[i].info.name + ", ");
            }
        }
        return infos;
    }

    /**
     * Applies the same newest-first sort to File objects by last-modified time. It rewrites the
     * given array in place and returns it, and null or empty arrays come back unchanged.
     */
    public static File[] sortFileArray(File[] fileArray)
    {
        if (fileArray != null && fileArray.length > 0)
        {
            FileEntry[] fs = new FileEntry[fileArray.length];
            if (debugLogging)
                Log.d("FileUtils", "before sort ==============");
            for(int i=0;i<fileArray.length;i++)
            {
                if (debugLogging)
                    Log.d("FileUtils", "file:" + fileArray[i].getName());
                fs[i] = new FileEntry(fileArray[i]);
            }
            Arrays.sort(fs);
            if (debugLogging)
                Log.d("FileUtils", "after sort ==============");
            for(int i=0;i<fileArray.length;i++)
            {
                fileArray[i] = fs[i].file;
                if (debugLogging)
                    Log.d("FileUtils", "file:" + fileArray[i].getName());
            }
        }
        return fileArray;
    }

    /**
     * Returns null when the cursor lacks the column (index -1) or the read throws. The fallback
     * queries rely on this to try DATA after RELATIVE_PATH.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        try {
            int idx = cursor.getColumnIndex(columnName);
            if (idx >= 0)
                return cursor.getString(idx);
        } catch (Exception ignore) {}
        return null;
    }

    /**
     * Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A string without '/'
     * comes back whole because lastIndexOf returns -1, and a null url throws.
     */
    public static String getFileName(String url)
    {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Creates a MediaStore entry, in the app folder from Android Q on (older versions have no
     * relative path and take the collection's own folder), in the Video collection for video types.
     * Returns null if the insert throws.
     */
    public static Uri insertImageUri(Context context, String fileName)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtils.getMimeType(fileName));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtils.imagesFolder);
        ContentResolver resolver = context.getContentResolver();
        Uri destination = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (FileUtils.getMimeType(fileName).contains("video")) {
            destination = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Uri uri = null;
        try {
            uri = resolver.insert(destination, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Looks for a row whose DATA equals the file's absolute path in the Video or Images collection
     * and returns its URI. If there is none but the file exists on disk, it inserts a row named
     * after the file (in imagesFolder from Q on) and requests a media scan of it. A missing file
     * or any exception yields null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        try {
            String filePath = imageFile.getAbsolutePath();
            Uri destination = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (FileUtils.getMimeType(filePath).contains("video")) {
                destination = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            Cursor cursor = context.getContentResolver().query(
                    destination,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The ID is read as an int and appended as text, so row 42 gives the collection
                // URI followed by "/42".
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(destination, "" + id);
            } else {
                closeCursor(cursor);
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    String displayName = imageFile.getName();
                    Log.d("FileUtils", "getImageContentUri should insert : " + displayName+", IMAGES_FOLDER:"+imagesFolder);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtils.getMimeType(displayName));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, imagesFolder);
                    }

                    // The insert only creates a MediaStore row with name, type and folder; no
                    // bytes are copied from imageFile here.
                    Uri newUri = context.getContentResolver().insert(destination, values);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(newUri);
                    context.sendBroadcast(mediaScanIntent);
                    Log.d("FileUtils", "getImageContentUri : " + newUri);
                    return newUri;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Uses the text after the last '.', lower-cased; a name without '.' uses the whole name.
     * mp4, mov, avi and 3gp are video types. Anything unlisted, such as "a.jpg" or "a.heic", maps
     * to "image/jpeg", and callers testing contains("video") then treat it as an image.
     */
    public static String getMimeType(String fileName)
    {
        String mimeType;

        int idx = fileName.lastIndexOf(".");
        // With no '.', idx is -1 and substring(0) keeps the whole name, so "IMG" becomes "img" and
        // falls through to image/jpeg. "clip.MP4" becomes "mp4" and maps to video/mp4.
        String type = fileName.substring(idx + 1).toLowerCase();
        switch(type)
        {
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "png":
                mimeType = "image/png";
                break;
            case "mp4":
            case "MP4":
                mimeType = "video/mp4";
                break;
            case "txt":
                mimeType = "text/plain";
                break;
            case "doc":
                mimeType = "application/msword";
                break;
            case "docx":
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "mov":
            case "MOV":
                mimeType = "video/quicktime";
                break;
            case "avi":
                mimeType = "video/x-msvideo";
                break;
            case "3gp":
                mimeType = "video/3gpp";
                break;
            default:
                mimeType = "image/jpeg";
        }

        return mimeType;
    }

    /**
     * From Android 13 (TIRAMISU) reading images needs READ_MEDIA_IMAGES; earlier versions check
     * the broader READ_EXTERNAL_STORAGE grant.
     */
    public static boolean hasReadImagesPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 檢查影片讀取權限。Android 13+ 使用 READ_MEDIA_VIDEO，舊版使用 READ_EXTERNAL_STORAGE。
     */
    public static boolean hasReadVideoPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasVisualUserSelectedPermission(Context context) {
        // Android 14+ 才有 READ_MEDIA_VISUAL_USER_SELECTED；較舊版本一律視為通過
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * 檢查寫檔權限。Android Q (29)+ 一律視為通過；舊版才檢查 WRITE_EXTERNAL_STORAGE。
     */
    public static boolean hasWriteStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tests access by opening a stream and closing it at once. A null stream or any exception,
     * such as a missing entry or a denied permission, yields false.
     */
    public static boolean canOpenUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in != null) {
                in.close();
                return true;
            }
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Reports whether the bare file name exists in imagesFolder, using the same collection choice
     * and query fallback as deleteExistingFile. Any error leaves the result false.
     */
    public static boolean imageExists(Context context, String imageName) {
        if (imageName == null) return false;
        Cursor cursor = null;
        boolean exists = false;

        try {
            if (imageName.contains("/"))
                imageName = imageName.substring(imageName.lastIndexOf("/") + 1);
            Log.d("FileUtils", "imageName : " + imageName);
            Uri uri = FileUtils.getMimeType(imageName).contains("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // API 29 以下: 使用 DATA 欄位（絕對路徑）搜尋
                String selection = MediaStore.Images.Media.DATA + " LIKE ?";
                String[] selectionArgs = new String[]{"%" + imagesFolder + imageName};
                // A null projection fetches all columns; only whether a first row exists matters.
                cursor = resolver.query(uri, null, selection, selectionArgs, null);
                exists = cursor != null && cursor.moveToFirst();
            } else {
                // API 29+: 優先用 RELATIVE_PATH 精確查詢；失敗則用 DISPLAY_NAME 查詢後驗證路徑
                try {
                    String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ? AND " +
                            MediaStore.Images.Media.RELATIVE_PATH + " = ?";
                    String[] selectionArgs = new String[]{imageName, imagesFolder};
                    cursor = resolver.query(uri, null, selection, selectionArgs, null);
                    exists = cursor != null && cursor.moveToFirst();
                } catch (Exception relativePathEx) {
                    Log.w("FileUtils", "RELATIVE_PATH query failed, fallback to DISPLAY_NAME: " + relativePathEx.getMessage());
                    closeCursor(cursor);
                    try {
                        cursor = resolver.query(uri,
                                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATA},
                                MediaStore.Images.Media.DISPLAY_NAME + " = ?",
                                new String[]{imageName},
                                null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String rp = getStringColumn(cursor, MediaStore.Images.Media.RELATIVE_PATH);
                                if (rp == null)
                                    rp = getStringColumn(cursor, MediaStore.Images.Media.DATA);
                                if (rp != null && rp.contains(imagesFolder)) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception fallbackEx) {
                        fallbackEx.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return exists;
    }

    /**
     * Collects content URIs of Images rows in the provider's default order. Before Q it matches
     * any DATA path containing "/" + folderName + "/", at any depth. From Q on folderName is not
     * used, and only rows whose RELATIVE_PATH equals imagesFolder match. Video rows are never
     * listed, and exceptions from the query reach the caller while try-with-resources closes the
     * cursor.
     */
    public static List listFolderImages(Context context, String folderName) {
        Log.d("FileUtils", "readFolderFiles : " + folderName);
        List imageUris = new ArrayList<>();

        String selection;
        String[] selectionArgs;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            selectionArgs = new String[]{"%/" + folderName + "/%"};
        } else {
            selection = MediaStore.Images.Media.RELATIVE_PATH + " = ?";
            selectionArgs = new String[]{imagesFolder};
        }

        ContentResolver resolver = context.getContentResolver();
        String[] projection = {MediaStore.Images.Media._ID};

        try (Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        )) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    imageUris.add(contentUri);
                }
            }
        }

        return imageUris;
    }

    /**
     * Asks only for the image read permission that matches the OS version; the outcome arrives in
     * the fragment's onRequestPermissionsResult with the same requestCode.
     */
    public static void requestMediaPermission(Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fragment.requestPermissions(new String[]{
                    android.Manifest.permission.READ_MEDIA_IMAGES
            }, requestCode);
        } else {
            fragment.requestPermissions(new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            }, requestCode);
        }
    }
}
