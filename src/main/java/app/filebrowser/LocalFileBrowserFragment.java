/*
 * Lists the image and video files in the app's storage directory and lets the user check items,
 * then delete them or copy them into the device's shared Pictures collection. FileListTask
 * rebuilds the shared files list off the UI thread on each resume and after each delete. The
 * selectedFiles list acts as a queue for copying: downloadSelectedFiles takes its head and starts
 * a DownloadTask, and that task's finishDownload calls downloadSelectedFiles again until the queue
 * is empty or the copy was cancelled. Storage permissions are requested on resume, and the
 * permissionsGranted flag keeps that request from repeating while the permission or settings flow
 * is open.
 */
package app.filebrowser;

import app.contact.LayoutIds;
import app.contact.StringIds;
import app.contact.ViewIds;

import app.media.FileUtils;
import app.media.MessageDialog;
import app.media.ProgressDialog;
import app.media.ToastUtils;

import app.model.FileNode;
import app.model.XmlParser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivex.ThermalImagingCamView.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalFileBrowserFragment extends Fragment
{
    /**
     * Copies one file, given as the first execute argument, into shared storage while showing a
     * progress dialog. It holds Wi-Fi and CPU wake locks from onPreExecute until finishDownload or
     * onCancelled releases them.
     */
    private class DownloadTask extends AsyncTask<String, Long, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Set by the constructor and set again by showProgressDialog; used for resources, system
         * services, the content resolver and the next chained download.
         */
        Context context;
        WifiManager.WifiLock wifiLock;
        PowerManager.WakeLock wakeLock;
        /**
         * Written on the UI thread by the dialog's cancel button and read by the copy loop on the
         * background thread, so it is volatile.
         */
        volatile boolean cancelled;
        String fileName;

        DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Besides stopping the copy loop, this unchecks and empties the whole selection queue, so
         * finishDownload starts no further downloads.
         */
        private void cancelDownload() {
            cancelled = true;

            for (FileNode file : selectedFiles) {
                file.selected = false;
            }
            selectedFiles.clear();
            adapter.notifyDataChanged();
        }

        /**
         * Returns TRUE only when the copy ran to the end without cancellation or error; a
         * cancelled or failed copy deletes what it wrote and returns FALSE. From Android Q on, the
         * file goes through a MediaStore entry; on older versions it goes to a folder under the
         * public Pictures directory.
         */
        protected Boolean doInBackground(String... paths) {
            Log.i("DownloadTask", "doInBackground " + paths[0]);
            OutputStream out = null;
            int len;
            try {
                // Keeps only the text after the last separator, so "/x/y/IMG_1.jpg" gives
                // "IMG_1.jpg"; a path without a separator is kept whole, because lastIndexOf
                // returns -1.
                fileName = paths[0].substring((paths[0].lastIndexOf(File.separator) + 1));
                File inFile = new File(paths[0]);
                FileInputStream stream = new FileInputStream(inFile);
                byte[] buffer;
                // Starting at 0 means the first chunk publishes progress at once, since uptime is
                // then far past 500 ms.
                long lastTime = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // Removes any gallery entry with the same name first, so the inserted
                        // entry does not sit beside an older copy.
                        FileUtils.deleteExistingFile(context, fileName);
                        Uri imageUri = FileUtils.insertImageUri(context, fileName);
                        if (imageUri != null) {
                            try {
                                out = context.getContentResolver().openOutputStream(imageUri);
                                if (out != null) {
                                    buffer = new byte[1024];
                                    long actualSize = inFile.length();
                                    long curSize = 0;
                                    while (true) {
                                        len = stream.read(buffer);
                                        if (len == -1) {
                                            break;
                                        }

                                        long time = SystemClock.uptimeMillis();
                                        // Progress is published at most about every 500 ms, which
                                        // bounds UI updates however many 1024-byte chunks are
                                        // read.
                                        if (time - lastTime > 500) {
                                            // Published before this chunk is added to curSize, so
                                            // the shown count trails the real count by up to one
                                            // chunk.
                                            publishProgress(actualSize, curSize);
                                            lastTime = SystemClock.uptimeMillis();
                                        }
                                        out.write(buffer, 0, len);
                                        curSize += len;
                                        // Checked after the write, so a cancel still finishes the
                                        // current chunk; the partial entry is deleted further
                                        // down.
                                        if (cancelled) {
                                            break;
                                        }
                                    }
                                    out.flush();
                                    out.close();
                                    stream.close();

                                    // The scan broadcast is sent only for a finished copy, so a
                                    // cancelled partial file is never announced.
                                    if (!cancelled) {
                                        // let the media scanner pick up the new image
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(imageUri);
                                        context.sendBroadcast(intent);
                                    }
                                } else throw new IOException("no output stream for " + imageUri);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // A failed copy leaves no truncated entry; the outer catch closes
                                // the input and reports the failure.
                                FileUtils.deleteExistingFile(context, fileName);
                                if (out != null)
                                    out.close();
                                throw ex;
                            }
                            // A cancelled copy leaves no partial gallery entry and reports FALSE,
                            // which finishDownload shows as cancelled because it checks the flag
                            // first.
                            if (cancelled) {
                                FileUtils.deleteExistingFile(context, fileName);
                                return Boolean.FALSE;
                            }
                        } else throw new IOException("no gallery entry for " + fileName);
                    } catch (Exception e) {
                        // Reached on a missing Uri, on a missing output stream, or when the inner
                        // catch rethrows; the input stream is closed here.
                        e.printStackTrace();
                        stream.close();
                        return Boolean.FALSE;
                    }
                } else {
                    // Before Q, the destination is a folder named after the app's name string
                    // inside the public Pictures directory, created when it is absent.
                    String folder = context.getResources().getString(StringIds.appName);
                    String fdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + folder;
                    File dir = new File(fdir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String fName = fdir + File.separator + fileName;
                    File outFile = new File(fName);
                    Log.i("LocalFileBrowser", "DownloadTask start download : " + fdir);
                    // Any file with the same name is replaced rather than appended to.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    outFile.createNewFile();

                    out = new FileOutputStream(outFile);
                    buffer = new byte[8192];
                    try {
                        Log.i("LocalFileBrowser", "Content-Length: " + inFile.length());
                        // FileInputStream.read returns -1 at the end of the file, which ends this
                        // loop.
                        while ((len = stream.read(buffer)) > 0) {
                            if (SystemClock.uptimeMillis() - lastTime > 500) {
                                // Progress here is measured from the output file's current length
                                // on disk, not from a running count.
                                publishProgress(inFile.length(), outFile.length());
                                lastTime = SystemClock.uptimeMillis();
                            }
                            out.write(buffer, 0, len);

                            if (cancelled) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Log.e("LocalFileBrowser", "recv timeout!");
                        e.printStackTrace();
                        // A read or write error removes the partial file; the finally block still
                        // closes both streams before the return takes effect.
                        outFile.delete();
                        return Boolean.FALSE;
                    } finally {
                        out.close();
                        stream.close();
                    }

                    // A cancelled copy deletes the partial file even though the loop ended
                    // normally.
                    if (cancelled && outFile.exists()) {
                        outFile.delete();
                        return Boolean.FALSE;
                    }
                }
            } catch (IOException ioe) {
                Log.e("LocalFileBrowser", "connect failed!");
                ioe.printStackTrace();
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        }

        /**
         * Runs on the UI thread through onPostExecute. It chooses the state text (CANCELLED before
         * FAIL), re-enables the buttons, dismisses the dialog, releases both locks, shows a toast
         * and starts the next queued file if any remain.
         */
        protected void finishDownload(Boolean result) {
            Context appContext = MainActivity.getAppContext();
            String state = "SUCCESS";
            if (cancelled) {
                state = "CANCELLED";
            }
            else if (!result) {
                state ="FAIL";
            }

            Log.i("DownloadTask", "onPostExecute " + fileName + " " + state);
            downloadButton.setEnabled(true);
            deleteButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The static field is cleared and the locks acquired in onPreExecute are released
            // here; onCancelled does the same for a task cancelled through AsyncTask itself.
            downloadTask = null;
            wakeLock.release();
            wifiLock.release();

            if (context != null) {
                if (!result) {
                    int resId = StringIds.str_download_fail;
                    if (cancelled) {
                        resId = StringIds.str_download_cancelled;
                    }

                    Toast.makeText(appContext,
                        appContext.getResources().getString(resId),
                        Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.show(appContext,
                        appContext.getResources().getString(StringIds.str_download_success));
                }
            }

            // Chains the copies: each finished task starts the next queued file with the same
            // context. After a cancel the queue is already empty, so the chain stops.
            if (!cancelled && selectedFiles.size() > 0) {
                downloadSelectedFiles(this.context);
            }
            super.onPostExecute(result);
        }

        /**
         * Scales byte counts to a unit for the bar. A total of 5,000,000 bytes becomes 4882 KB and
         * then 4 MB; a current value of 2,500,000 becomes 2441 and then 2, shown as "2/4 MB". A
         * total of 800 bytes stays in Bytes.
         */
        protected void updateProgress(Long... values) {
            if (progressDialog != null) {
                long unitTotal = values[0].intValue(); // total
                long unitCurrent = values[1].intValue(); // current

                progressDialog.setTitle(context.getResources().getString(StringIds.str_download_progress_title) + fileName);
                if (unitTotal != -1) {
                    String unit = "KB";
                    // A total of exactly 1024 stays in Bytes, because the test is strictly
                    // greater; 2048 becomes 2 KB.
                    if (unitTotal > 1024) {
                        unitTotal /= 1024;
                        unitCurrent /= 1024;
                    } else {
                        unit = "Bytes";
                    }

                    // calculate how much is being downloaded so far in units of megabytes
                    if (unitTotal > 1024) {
                        unitTotal /= 1024;
                        unitCurrent /= 1024;
                        unit = "MB";
                    }

                    progressDialog.setMax((int) unitTotal);
                    progressDialog.setProgress((int) unitCurrent);
                    progressDialog.setProgressNumberFormat("%1d/%2d " + unit);
                } else {
                    // With a total of -1, the current value is divided by 1024*1024 and the max is
                    // set to twice that, so 3,145,728 gives 3 of 6 and the bar sits half full.
                    int mUnit = 1024;
                    unitCurrent /= (mUnit * mUnit);
                    unitTotal = unitCurrent * 2;

                    progressDialog.setMax((int) unitTotal);
                    progressDialog.setProgress((int) unitCurrent);
                    progressDialog.setProgressNumberFormat("%1d/%2d KB");
                }
            }
            super.onProgressUpdate(values);
        }

        /**
         * Replaces any dialog already showing, so one task never shows two progress dialogs.
         */
        void showProgressDialog(Context context) {
            this.context = context;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getResources().getString(StringIds.str_download_progress_dialog_title));
            progressDialog.setMessage(context.getResources().getString(StringIds.str_download_progress_dialog_message));
            // Back and outside taps cannot close it; only the negative button can, and that also
            // cancels the copy.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setNegativeButton(context.getResources().getString(StringIds.str_download_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("LocalFileBrowser", "onclick");
                    progressDialog.dismiss();
                    cancelDownload();
                }
            });
            progressDialog.show();
        }

        /**
         * Runs instead of onPostExecute only when the AsyncTask itself is cancelled. The dialog
         * button only sets the flag, so that path still ends in finishDownload.
         */
        @Override
        protected void onCancelled() {
            Log.i("DownloadTask", "onCancelled");
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            downloadTask = null;
            wakeLock.release();
            wifiLock.release();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishDownload(result);
        }

        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute");
            downloadButton.setEnabled(false);
            deleteButton.setEnabled(false);

            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            wifiLock.acquire();

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadTask");
            wakeLock.acquire();

            // Reset before each run so a finished copy does not report itself as cancelled.
            cancelled = false;
            showProgressDialog(context);

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            updateProgress(values);
        }
    }

    /**
     * Loads the list of media files in the background, then swaps the result into the shared files
     * list on the UI thread.
     */
    private class FileListTask extends AsyncTask<Integer, Void, ArrayList<FileNode>> {
        /**
         * The page argument is not read here. From Q on, with FileUtils enabled, the MediaStore
         * listing replaces the directory scan.
         */
        protected ArrayList<FileNode> loadFiles(Integer... page) {
            ArrayList<FileNode> fileNodes = new ArrayList<FileNode>();
            File dir = MainActivity.getStorageDir();
            Log.d("LocalFileBrowser", "directory : " + dir + ", canRead: " + dir.canRead());
            // Each MediaStore Uri becomes a jpeg node with size 0, attribute "r" and the literal
            // date text, whatever its real type or size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileUtils.enabled) {
                List<Uri> imageUris = FileUtils.listFolderImages(context, dir.getPath());
                Log.d("LocalFileBrowser", "read file size:" + imageUris.size());
                for (Uri uri : imageUris) {
                    try {
                        FileNode node = new FileNode(uri, FileNode.MediaType.jpeg, 0, "r", "test");
                        fileNodes.add(node);
                    } catch (XmlParser.ParseException e) {
                        e.printStackTrace();
                    }
                }
                return fileNodes;
            }

            File[] files = dir.listFiles();
            // listFiles returns null when the directory is missing or unreadable; that gives an
            // empty list and the empty view.
            if (files == null) {
                Log.d("LocalFileBrowser", "directory : " + dir + " empty!!!");
                return fileNodes;
            }
            FileUtils.sortFileArray(files);
            Log.d("LocalFileBrowser", "directory : " + dir + " size:" + files.length);

            for (File file : files) {
                String fileName = file.getName();
                Log.i("LocalFileBrowser", "list file name  : " + fileName);
                // The extension is the text after the last dot, compared without case:
                // "IMG_01.JPG" gives "JPG" and maps to jpeg. A name with no dot, such as "notes",
                // is used whole and matches no type.
                String fileext = fileName.substring(fileName.lastIndexOf(".") + 1);
                String attr = "";
                attr += (file.canRead() ? "r" : "");
                attr += (file.canWrite() ? "w" : "");

                long size = file.length();
                // Locale.US keeps the digits in the date text the same whatever the device locale
                // is.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));

                FileNode.MediaType type = FileNode.MediaType.all;
                if (fileext.equalsIgnoreCase("jpeg") ||
                    fileext.equalsIgnoreCase("jpg")) {
                    type = FileNode.MediaType.jpeg;
                } else if (fileext.equalsIgnoreCase("avi")) {
                    type = FileNode.MediaType.avi;
                } else if (fileext.equalsIgnoreCase("mov") || fileext.equalsIgnoreCase("3gp")) {
                    type = FileNode.MediaType.mov;
                } else if (fileext.equalsIgnoreCase("mp4")) {
                    type = FileNode.MediaType.mp4;
                }

                // Only jpeg, jpg, avi, mov, 3gp and mp4 files are listed; everything else is
                // skipped.
                if (type == FileNode.MediaType.all)
                    continue;

                try {
                    FileNode node = new FileNode(file.getPath(), type, size, attr, date);
                    fileNodes.add(node);
                } catch (XmlParser.ParseException e) {
                    e.printStackTrace();
                }
            }

            return fileNodes;
        }

        /**
         * Appends the result after onPreExecute has cleared the list, chooses between the list and
         * the empty view, and re-enables the buttons.
         */
        protected void onFilesLoaded(ArrayList<FileNode> result)
        {
            Log.i("LocalFileBrowser", "post exec");
            files.addAll(result);
            adapter.notifyDataChanged();
            if (files.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            setLoading(false);
            deleteButton.setEnabled(true);
            downloadButton.setEnabled(true);
            super.onPostExecute(result);
        }

        /**
         * Clears the list and the selection queue before loading, so no stale node stays selected
         * across a reload.
         */
        @Override
        protected void onPreExecute() {
            setLoading(true);
            files.clear();
            adapter.notifyDataChanged();
            selectedFiles.clear();
            deleteButton.setEnabled(false);
            downloadButton.setEnabled(false);
            Log.i("LocalFileBrowser", "pre execute");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<FileNode> fileNodes) {
            onFilesLoaded(fileNodes);
        }

        @Override
        protected ArrayList<FileNode> doInBackground(Integer... integers) {
            return loadFiles(integers);
        }
    }

    /**
     * The hosting activity, taken in onCreate.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance of this fragment; it is set when a copy starts and
     * cleared when that copy ends.
     */
    private static DownloadTask downloadTask;
    /**
     * Cleared and refilled in place by FileListTask, each time followed by
     * adapter.notifyDataChanged.
     */
    private ArrayList<FileNode> files = new ArrayList<FileNode>();
    /**
     * Holds checked nodes in check order; downloads take nodes from the head one at a time.
     */
    private List<FileNode> selectedFiles = new LinkedList<FileNode>();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private LinearLayout downloadButton;
    private LinearLayout deleteButton;
    /**
     * Holds only the permission settings dialog, so a new one can replace it and onDestroyView can
     * dismiss it.
     */
    private MessageDialog dialog;
    /**
     * False while a permission request or settings dialog is pending, which stops onResume from
     * asking again.
     */
    private boolean permissionsGranted = true;
    private boolean loading = false;
    /**
     * While false, setLoading changes its flag but leaves the activity's progress bar alone.
     */
    private boolean keepLoading = false;

    /**
     * Called from onResume: it re-arms progress display and shows the bar if a load is already
     * under way.
     */
    private void refreshLoadingState() {
        keepLoading = true;
        setProgressVisible(loading, true);
    }

    /**
     * With allowed false nothing happens at all, including when hiding.
     */
    private void setProgressVisible(boolean visible, boolean allowed) {
        if (!allowed)
            return;

        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.setProgressBarIndeterminate(true);
            parentActivity.setProgressBarIndeterminateVisibility(visible);
        }
    }

    /**
     * Acts only on a real change; an unchanged value leaves the bar as it is.
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            setProgressVisible(loading, keepLoading);
        }
    }

    /**
     * Called from onPause: it hides the bar, and until the next resume a finishing load cannot
     * show it again.
     */
    private void clearLoading() {
        keepLoading = false;
        setProgressVisible(false, true);
    }

    /**
     * Picks a delete method per node: by Uri from Q on when the node has one, by name through
     * MediaStore from Q on otherwise, and by File before Q or when FileUtils is not enabled. A
     * FileListTask then rebuilds the list and empties the selection.
     */
    private void deleteSelectedFiles() {
        for (FileNode fileNode : selectedFiles) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileUtils.enabled && fileNode.uri != null) {
                if (FileUtils.canOpenUri(context, fileNode.uri))
                    FileUtils.deleteUri(context, fileNode.uri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileUtils.enabled) {
                if (FileUtils.imageExists(context, fileNode.path)) {
                    Log.d("LocalFileBrowser", "file : " + fileNode.path + " is exist!");
                    FileUtils.deleteExistingFile(context, fileNode.path);
                } else {
                    Log.d("LocalFileBrowser", "file : " + fileNode.path + " is not exist!");
                }
            } else {
                File f = new File(fileNode.path);
                Log.d("LocalFileBrowser", "deleteFile " + fileNode.path + " canWrite : " + f.canWrite());
                if (f.canWrite()) {
                    f.delete();
                } else if (!MainActivity.useInternalStorage) {
                    Uri uri = FileUtils.getImageContentUri(context, f);
                    Log.d("LocalFileBrowser", "deleteFile uri : " + uri);
                    showErrorDialog(uri);
                }
            }
        }
        // Runs on the default AsyncTask executor; its onPreExecute also empties selectedFiles.
        new LocalFileBrowserFragment.FileListTask().execute();
    }

    /**
     * Starts one copy from the head of the selection queue. The context argument, not the field,
     * goes to the new task and to the permission toast; it is the activity from the button, or the
     * previous task's context when chained.
     */
    private void downloadSelectedFiles(Context context) {
        if (selectedFiles.size() == 0) {
            // With an empty list checkListEmpty shows its own toast. The "no selection" toast
            // appears only when files exist but none are checked.
            if (!checkListEmpty()) {
                ToastUtils.show(this.context,
                        this.context.getResources().getString(StringIds.str_download_no_selection));
            }
            return;
        }
        // Taken off the queue before any check, so each call handles exactly one file.
        FileNode file = selectedFiles.remove(0);
        file.selected = false;

        // download the file
        String fileName = file.path.substring(file.path.lastIndexOf("/") + 1);
        // Copying goes ahead with internal storage from Q on, or else only with write permission.
        if ((MainActivity.useInternalStorage && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) || FileUtils.hasWriteStoragePermission(MainActivity.getAppContext())) {
            File dir = MainActivity.getStorageDir();
            final File outFile = new File(dir, fileName);
            Log.i("Path", "downloadFile " + dir.getPath() + File.separator + fileName);
            // When an image with this name already exists, the user is asked before it is
            // overwritten.
            if (FileUtils.imageExists(this.context, fileName)) {
                final MessageDialog dialog = new MessageDialog(this.context);
                dialog.setTitle(fileName);
                dialog.setMessage(this.context.getResources().getString(StringIds.str_download_file_exist));
                // Choosing No does not restart the chain: this file is already off the queue and
                // any files still selected wait for the next button press.
                dialog.setNegativeButton(this.context.getResources().getString(StringIds.str_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.notifyDataChanged();
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(this.context.getResources().getString(StringIds.str_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (selectedFiles.size() == 0) {
                                adapter.notifyDataChanged();
                            }
                            // Refers to the method's context parameter, captured by the listener,
                            // not the fragment's field.
                            downloadTask = (DownloadTask)new DownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outFile.getPath());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        adapter.notifyDataChanged();
                    }
                });
                dialog.show();
            } else {
                try
                {
                    file.selected = false;
                    if (selectedFiles.size() == 0) {
                        adapter.notifyDataChanged();
                    }
                    downloadTask = (DownloadTask) new DownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without permission, the file goes back to the head of the queue still checked, so a
            // later attempt retries it first.
            file.selected = true;
            selectedFiles.add(0, file);
            adapter.notifyDataChanged();

            Toast.makeText(context, context.getResources().getString(StringIds.str_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before deleting the selection; only the OK button calls
     * deleteSelectedFiles.
     */
    private void showDeleteDialog() {
        LayoutInflater factory = LayoutInflater.from(this.context);
        View view = factory.inflate(LayoutIds.alert_dialog_ok_cancel, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
        view.findViewById(ViewIds.delete_cancel).
            setOnClickListener(view1 -> dismissDialog(alertDialog, view1));
        view.findViewById(ViewIds.delete_ok).
            setOnClickListener(view1 -> deleteAndDismiss(alertDialog, view1));
        alertDialog.show();
        // setContentView comes after show because AlertDialog installs its own content when it is
        // first shown, which would replace a view set earlier.
        alertDialog.setContentView(view);
    }

    private static void dismissDialog(AlertDialog alertDialog, View view1) {
        alertDialog.dismiss();
    }

    private void deleteAndDismiss(AlertDialog alertDialog, View view1) {
        deleteSelectedFiles();
        alertDialog.dismiss();
    }

    /**
     * Shows the empty-list toast as a side effect whenever it returns true.
     */
    private boolean checkListEmpty() {
        boolean empty = false;
        if (files.size() <= 0) {
            Toast.makeText(context, StringIds.str_file_list_empty, Toast.LENGTH_SHORT).show();
            empty = true;
        }
        return empty;
    }

    /**
     * Shows a fixed failure message; the Uri argument does not change the text.
     */
    private void showErrorDialog(Uri uri) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(context.getResources().getString(StringIds.str_delete_failed_title));
        dialog.setMessage(context.getResources().getString(StringIds.str_delete_failed_message));
        dialog.setPositiveButton(context.getResources().getString(
                StringIds.str_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getPositiveButton().requestFocus();
    }

    /**
     * Opens this app's system settings page; request code 1000 brings the result back to
     * onActivityResult.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1000);
    }

    /**
     * Both buttons set permissionsGranted back to true, so the next onResume checks the
     * permissions again.
     */
    private void showSettingsDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = new MessageDialog(this.context);
        dialog.setTitle(this.context.getResources().getString(
                StringIds.str_permission));
        dialog.setMessage(this.context.getResources().getString(
                StringIds.str_permission_denied));
        dialog.setPositiveButton(this.context.getResources().getString(
                StringIds.str_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsGranted = true;
                dialog.dismiss();
                dialog = null;
                openAppSettings();
            }
        });
        dialog.setNegativeButton(this.context.getResources().getString(
                StringIds.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsGranted = true;
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
        dialog.getPositiveButton().requestFocus();
    }

    /**
     * Does nothing with internal storage from Q on. Otherwise it builds a list of missing
     * permissions, choosing the media permissions on Tiramisu and later and READ_EXTERNAL_STORAGE
     * before that, and requests them under code 100.
     */
    public void requestMediaPermissions(Context context)
    {
        if (MainActivity.useInternalStorage && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            return;
        }

        List<String> listPermissionNeeded = new ArrayList<>();
        if(!FileUtils.hasReadImagesPermission(this.context)) {
            Log.d("LocalFileBrowser", "ReadMediaImagesPermission not granted");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listPermissionNeeded.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                listPermissionNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if(!FileUtils.hasReadVideoPermission(this.context)) {
            Log.d("LocalFileBrowser", "ReadMediaVideoPermission not granted");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listPermissionNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
            } else if (!listPermissionNeeded.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                listPermissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);;
            }
        }

        if(!FileUtils.hasVisualUserSelectedPermission(this.context)) {
            Log.d("LocalFileBrowser", "hasReadMediaVisualUserSelectedPermission not granted");
            listPermissionNeeded.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }

        if(!FileUtils.hasWriteStoragePermission(this.context)) {
            Log.d("LocalFileBrowser", "hasWriteMediaImagesPermission not granted");
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Clearing the flag stops the onResume that follows the system permission dialog from
        // asking again at once.
        if (!listPermissionNeeded.isEmpty()) {
            permissionsGranted = false;
            requestPermissions(listPermissionNeeded.toArray(new String[0]), 100);
        } else {
            Log.d("LocalFileBrowser", "All permissions granted");
            permissionsGranted = true;
        }
    }

    public boolean isSelectionMode()
    {
        return adapter.isSelectionMode();
    }

    /**
     * Only the row views attached to the RecyclerView right now are updated here; INVISIBLE keeps
     * the checkbox's space so the rows do not shift.
     */
    public void setSelectionMode(boolean mode)
    {
        adapter.setSelectionMode(mode);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            CheckBox checkBox = view.findViewById(ViewIds.select_checkbox);
            if (mode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * After the user comes back from the settings page, the settings dialog is shown again if any
     * of the four permissions is still missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if(!FileUtils.hasReadImagesPermission(this.context) ||
                    !FileUtils.hasReadVideoPermission(this.context) ||
                    !FileUtils.hasVisualUserSelectedPermission(this.context) ||
                    !FileUtils.hasWriteStoragePermission(this.context))
            {
                Log.d("LocalFileBrowser", "READ_MEDIA_IMAGES permission not granted!");
                showSettingsDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Builds the list, connects the adapter to the shared files list, and wires the check, click,
     * download and delete handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.file_browser, container, false);
        adapter = new FileListAdapter(context, inflater, files);
        emptyView = view.findViewById(ViewIds.empty_list);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(ViewIds.file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemCheckListener(new FileListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(View view, int position) {
                if (files.size() == 0) {
                    return;
                }

                // A position past the end is clamped to the last index; the list node is only
                // checked for null, and the node actually used comes from the view holder.
                if(position >= files.size()) {
                    position = files.size() - 1;
                }

                FileNode fileNode = files.get(position);
                Log.e("LocalFileBrowser", "position=" + position);
                if (fileNode != null) {
                    // The checkbox's current state decides whether the holder's node is added to
                    // or removed from the selection queue.
                    FileListAdapter.FileViewHolder viewHolder = (FileListAdapter.FileViewHolder)recyclerView.getChildViewHolder(view);
                    if (viewHolder != null) {
                        fileNode = viewHolder.node;
                        CheckBox checkBox = view.findViewById(ViewIds.select_checkbox);
                        fileNode.selected = checkBox.isChecked();
                        if (fileNode.selected) {
                            selectedFiles.add(fileNode);
                        } else {
                            selectedFiles.remove(fileNode);
                        }

                        // Buttons are only enabled here; unchecking the last item does not disable
                        // them.
                        if (selectedFiles.size() >= 1) {
                            downloadButton.setEnabled(true);
                        }

                        if (selectedFiles.size() > 0) {
                            deleteButton.setEnabled(true);
                        }
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.d("LocalFileBrowser", "onItemClick pos:" + position);
                // Opens the photo viewer at the tapped position through the parent fragment.
                MainActivity.switchFragment(getParentFragment(), LocalPhotoBrowserFragment.newInstance(position));
            }
        });

        downloadButton = view.findViewById(ViewIds.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSelectedFiles(getActivity());
            }
        });

        deleteButton = view.findViewById(ViewIds.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFiles.size() > 0) {
                    showDeleteDialog();
                } else if (!checkListEmpty()) {
                    ToastUtils.show(context,
                            context.getResources().getString(StringIds.str_download_no_selection));
                }
            }
        });

        return view;
    }

    /**
     * Dismisses the settings dialog so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Hides the progress bar and stops loads that are still running from showing it while paused.
     */
    @Override
    public void onPause() {
        clearLoading();
        super.onPause();
    }

    /**
     * For code 100: if any permission was denied, it asks again when the system would show a
     * rationale for a permission other than READ_MEDIA_IMAGES; otherwise it shows the settings
     * dialog. For example, a denied READ_MEDIA_VIDEO that still allows a rationale triggers a new
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 100) {
            boolean anyDenied = false;
            Log.d("LocalFileBrowser", "grantResults.length : " + grantResults.length + ", permissions: " + permissions.length);
            // anyDenied becomes true if any permission was denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    anyDenied = true;
                }
            }
            if (!anyDenied) {
                Log.d("LocalFileBrowser", "all permissions has be granted by user");
            } else {
                //判断请求失败的权限是否需要给用户解释
                boolean isNeedSetting = true;
                // isNeedSetting stays true when no denied permission allows a rationale, or when
                // only READ_MEDIA_IMAGES does.
                for (String permission : permissions) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        if (!android.Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
                            isNeedSetting = false;
                            Log.d("LocalFileBrowser", "permission:" + permission + " shouldShowRequestPermissionRationale");
                        }
                    }
                }

                if (isNeedSetting) {
                    // 还申请也没用，要引导用户到设置去打开权限
                    Log.d("LocalFileBrowser", "should show setting");
                    showSettingsDialog();
                } else {
                    Log.d("LocalFileBrowser", "should request permission again");
                    requestPermissions(permissions, 100);
                }
            }
        }
    }

    /**
     * Checks permissions unless a request is pending, re-arms the progress bar, then reloads the
     * list on the serial executor.
     */
    @Override
    public void onResume()
    {
        Log.d("LocalFileBrowser", "onResume");
        if (permissionsGranted) {
            requestMediaPermissions(context);
        }

        // This must run before the list task starts so that the task's setLoading(true) can show
        // the bar.
        refreshLoadingState();
        (new LocalFileBrowserFragment.FileListTask()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        super.onResume();
    }
}
