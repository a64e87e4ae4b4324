/*
 * Shows the media files found in the app's storage directory one page at a time in a ViewPager2,
 * plays videos in an overlaid video viewer, copies the current file into the public pictures
 * storage and deletes files. LocalFileLoadTask fills fileNodes, which the pager adapter shares.
 * Each page change runs showFileAt, which sets index and currentFile, and the play, download and
 * delete actions all work on those two fields. Player events arrive through the shared handler,
 * which also carries the delayed hide-controls message. onCreate must run before onCreateView,
 * because the views use the stored activity context and audio manager, and onCreateView must run
 * before onViewCreated starts the first load.
 */
package app.filebrowser;

import app.contact.DimenIds;
import app.contact.LayoutIds;
import app.contact.StringIds;
import app.contact.ViewIds;

import app.media.FileUtils;
import app.media.MessageDialog;
import app.media.ProgressDialog;
import app.media.ToastUtils;
import app.media.ViewUtils;

import app.model.FileNode;
import app.model.XmlParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.bravivex.ThermalImagingCamView.MainActivity;
import com.bravivex.ThermalImagingCamView.VideoView.VideoViewer2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.videolan.libvlc.MediaPlayer;

/**
 * LocalPhotoBrowserFragment - Fragment for browsing locally stored photos.
 * Supports viewing photos, playing videos, and managing files (download/delete).
 */
public class LocalPhotoBrowserFragment extends Fragment {
    // UI Components
    private TextView mCounterText;
    private TextView mFileNameText;
    private ViewPager2 mViewPager;
    private LinearLayout mToolbar;

    // Data Management
    private MediaPagerAdapter pagerAdapter;
    private LinearLayout mDownloadButton;
    private LinearLayout mDeleteButton;
    /**
     * The same list object is passed to MediaPagerAdapter in onCreateView, so every change to its
     * contents is followed by notifyDataSetChanged on the main thread.
     */
    private ArrayList<FileNode> fileNodes = new ArrayList<>();

    // Media Playback
    private boolean isPlaying = false;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private VideoViewer2 videoView;
    /**
     * Position of the shown page, read from the arguments in onCreate and updated by showFileAt.
     * After each reload the load task returns the pager to this position.
     */
    private int index = 0;
    /**
     * Null before the first page is shown and again while a reload runs; download and delete
     * return early while it is null.
     */
    private FileNode currentFile = null;
    /**
     * Set from getActivity in onCreate and used for system services, dialogs and receiver
     * registration.
     */
    private Context activity;
    private FrameLayout videoContainer;
    private ImageView overlayPlayButton;
    private RelativeLayout mControlBar;
    private RelativeLayout seekBarContainer;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Repeating task that refreshes the time labels and the seek bar; playFile and
     * onStopTrackingTouch post it, and showFileAt, the stop event and onDestroyView remove it.
     */
    private Runnable progressUpdater;
    private ImageView playPauseButton;

    // Audio Controls
    private ImageView volumeButton;
    private AudioManager audioManager;

    // Playback Speed Controls
    private ImageView speedButton;
    /**
     * cyclePlaybackRate wraps back to 1x once the rate reaches this value. With 2 the cycle is 1
     * -> 1.5 -> 2 -> 1.
     */
    private int maxPlaybackRate = 2;

    // Loading State
    private boolean loading = false;
    private boolean showProgress = false;

    // Constants
    private static final String LOG_TAG = "LocalPhotoBrowser";
    /**
     * Sent as msg.what, 1000 ms delayed, by updatePlayState when autoHide is set. The handler then
     * hides the overlay button and the control bar.
     */
    private static final int MSG_HIDE_CONTROL = 100;

    /**
     * Static, so it is shared by all instances of the fragment. It holds the running copy task and
     * is cleared in the task's onPostExecute or onCancelled.
     */
    private static DownloadTask currentDownloadTask;

    // Broadcast receiver for volume changes to update volume icon
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                updateVolumeIcon();
            }
        }
    };

    /**
     * AsyncTask to load local files from storage directory.
     * Filters for image and video files and creates FileNode objects.
     */
    private class LocalFileLoadTask extends AsyncTask {

        /**
         * Empties the shared list and notifies the adapter before the background scan, so the
         * pager never shows nodes that are about to be replaced. Nulling currentFile makes
         * download and delete do nothing until a page is selected again.
         */
        protected void onPreExecute() {
            setLoading(true);
            fileNodes.clear();
            pagerAdapter.notifyDataSetChanged();
            currentFile = null;
            Log.i(LOG_TAG, "pre execute");
            super.onPreExecute();
        }

        /**
         * Lists the storage directory, orders the entries with FileUtils.sortFileArray and builds
         * a FileNode for each entry whose extension maps to a media type; every other entry is
         * skipped. The params are not read.
         */
        protected ArrayList listLocalFiles(Integer... params) {
            //Open local file
            File rootpath = MainActivity.getStorageDir();
            // listFiles returns null when the path is not a readable directory, and the next check
            // turns that into an empty list.
            File[] fileNames = rootpath.listFiles();

            ArrayList fileNodeList = new ArrayList();

            if (fileNames == null) {
                return fileNodeList;
            }

            FileUtils.sortFileArray(fileNames);
            for (File file : fileNames) {
                String rname = file.getName();
                Log.i("LOCAL FILE", "list file name  : " + rname);
                // Everything after the last dot. With no dot, lastIndexOf gives -1, so the whole
                // name becomes the extension: "README" yields "README", which maps to no media
                // type and is skipped.
                String ext = rname.substring(rname.lastIndexOf(".") + 1);

                // Access string built from the two checks: "rw", "r", "w" or "".
                String attr = "";
                attr += ((file.canRead()) ? "r" : "");
                attr += ((file.canWrite()) ? "w" : "");

                long length = file.length();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = new Date(file.lastModified());

                String fileName = file.getPath();
                String modificationDate = format.format(date);

                // MediaType.all marks an unsupported file. The comparisons ignore case, so
                // "IMG.JPG" becomes jpeg and both "a.mov" and "a.3gp" become mov.
                FileNode.MediaType type = FileNode.MediaType.all;
                if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg"))
                    type = FileNode.MediaType.jpeg;
                else if (ext.equalsIgnoreCase("avi"))
                    type = FileNode.MediaType.avi;
                else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp"))
                    type = FileNode.MediaType.mov;
                else if (ext.equalsIgnoreCase("mp4"))
                    type = FileNode.MediaType.mp4;

                // A ParseException from the FileNode constructor is logged, and that one file is
                // left out without stopping the scan.
                if (type != FileNode.MediaType.all) {
                    try {
                        FileNode node = new FileNode(fileName, type, length, attr, modificationDate);
                        fileNodeList.add(node);
                    } catch (XmlParser.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            return fileNodeList;
        }

        /**
         * Runs on the main thread. It appends the scan result, notifies the adapter and jumps to
         * the saved index without animation, so the page change callback calls showFileAt for it.
         */
        protected void onPostExecute(ArrayList result) {
            Log.i(LOG_TAG, "post exec");
            fileNodes.addAll(result);
            pagerAdapter.notifyDataSetChanged();

            // With an empty list no page is selected, so currentFile stays null.
            if (fileNodes.size() > 0)
                mViewPager.setCurrentItem(index, false);

            // Clears the loading flag, which hides the indicator if showProgress is still set.
            setLoading(false);
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Callers pass new Integer[0] as the whole varargs array, so params really is an
            // Integer[] and the cast holds.
            return listLocalFiles((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Because the task is raw-typed, AsyncTask calls this Object overload; without this
            // forward the typed onPostExecute would never run.
            onPostExecute((ArrayList) result);
        }

    }

    /**
     * AsyncTask to copy a file into the public pictures storage
     * (the MediaStore on Android Q and later).
     * Shows progress dialog and allows cancellation.
     */
    private class DownloadTask extends AsyncTask<String, Long, Boolean> {

        private ProgressDialog progressDialog;
        PowerManager.WakeLock wakeLock;
        WifiManager.WifiLock wifiLock;
        Context context;
        String fileName;
        /**
         * Set on the main thread by the dialog's cancel button and read by the copy loop on the
         * worker thread; volatile makes the write visible there.
         */
        volatile boolean cancelled;

        DownloadTask(Context c) {
            context = c;
        }

        /**
         * Cancellation only raises the flag; AsyncTask.cancel is not called. The loop stops at its
         * next chunk and onPostExecute still runs, with result false.
         */
        private void cancelDownload() {
            cancelled = true;
        }

        /**
         * Disables download and delete while copying and holds a Wi-Fi lock and a partial wake
         * lock. Both locks are released in onPostExecute or onCancelled.
         */
        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute");

            mDownloadButton.setEnabled(false);
            mDeleteButton.setEnabled(false);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadTask");
            wifiLock.acquire();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadTask");
            wakeLock.acquire();
            // Reset on every run, so a task object never starts out cancelled.
            cancelled = false;
            showDownloadDialog(context);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Log.i("DownloadTask", "doInBackground " + params[0]);
            long timeStart;
            // 8 KB copy buffer for the pre-Q branch; the Q branch uses its own 1 KB buffer.
            byte[] b = new byte[8192];
            FileInputStream isStream = null;

            try {

                File curfile = null;
                curfile = new File(params[0]);
                // Last path segment, e.g. "/x/y/IMG_1.jpg" gives "IMG_1.jpg". It names the target
                // and also appears in the progress title and the result log.
                fileName = params[0].substring(params[0].lastIndexOf(File.separator) + 1);
                isStream = new FileInputStream(curfile);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String appName = context.getResources().getString(StringIds.appName);
                    String extStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + appName;

                    File appDir = new File(extStore);
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }

                    File file = new File(extStore + File.separator + fileName);
                    Log.i(LOG_TAG, "DownloadTask start download : " + extStore);
                    // An existing file with the same name is deleted and created again, so the
                    // copy replaces it instead of appending to it.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream foStream = new FileOutputStream(file);
                    int len;
                    try {
                        timeStart = 0;
                        Log.i(LOG_TAG, "Content-Length: " + curfile.length());

                        while ((len = isStream.read(b)) > 0) {
                            long now = SystemClock.uptimeMillis();
                            // Progress is sent at most every 500 ms. timeStart starts at 0, so the
                            // first chunk reports at once.
                            if (now - timeStart > 500) {
                                // The written count is the destination's current length on disk,
                                // read before this chunk is written, so it trails the copy by one
                                // chunk.
                                publishProgress(curfile.length(), file.length());
                                timeStart = now;
                            }
                            foStream.write(b, 0, len);

                            // Checked after the write, so a cancelled copy leaves a partial file,
                            // which the check after the loop deletes.
                            if (cancelled )
                                break;
                        }
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "recv timeout!");
                        e.printStackTrace();
                        file.delete();
                        return false;
                    } finally {
                        foStream.close();
                        isStream.close();
                    }

                    // A cancelled copy never leaves a partial file in the pictures folder.
                    if (cancelled && file.exists()) {
                        file.delete();
                        return false;
                    }
                } else {
                    try {
                        // Removes any earlier gallery entry with the same name before inserting
                        // the new one, so the copy replaces it rather than sitting beside it.
                        FileUtils.deleteExistingFile(context, fileName);
                        Uri outUri = FileUtils.insertImageUri(context, fileName);
                        if (outUri != null) {
                            OutputStream outputStream = null;
                            try {

                                outputStream = context.getContentResolver().openOutputStream(outUri);
                                if (outputStream != null) {
                                    byte[] buf = new byte[1024];
                                    int len2;

                                    timeStart = 0;
                                    long fileSize = curfile.length();
                                    long downSize = 0;
                                    // Unlike the pre-Q loop, this one counts the written bytes
                                    // itself in downSize and reports that count.
                                    while ((len2 = isStream.read(buf)) != -1) {
                                        long now = SystemClock.uptimeMillis();
                                        if (now - timeStart > 500) {
                                            publishProgress(fileSize, downSize);
                                            timeStart = now;
                                        }
                                        outputStream.write(buf, 0, len2);
                                        downSize += len2;

                                        if (cancelled) {
                                            break;
                                        }
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    isStream.close();

                                    // The media scanner is told about the new entry only when the
                                    // copy was not cancelled.
                                    if (!cancelled) {
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        mediaScanIntent.setData(outUri);
                                        context.sendBroadcast(mediaScanIntent);
                                    }

                                } else throw new IOException("no output stream for " + outUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed copy leaves no truncated entry; the outer catch closes
                                // the input and returns false.
                                FileUtils.deleteExistingFile(context, fileName);
                                if (outputStream != null)
                                    outputStream.close();
                                // Rethrown so that the catch below closes the input stream and
                                // returns false.
                                throw e;
                            }

                            // A cancelled copy removes its partial gallery entry and reports
                            // false.
                            if (cancelled) {
                                FileUtils.deleteExistingFile(context, fileName);
                                return false;
                            }
                        } else throw new IOException("no gallery entry for " + fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isStream.close();
                        return false;
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "connect failed!");
                e.printStackTrace();
                try {
                    if (isStream != null)
                        isStream.close();
                } catch (IOException ignored) {}
                return false;
            }

            return true;
        }


        // This is called each time you call publishProgress()
        protected void onProgressUpdate(Long... progress) {

            if (progressDialog != null) {
                long length = progress[0].intValue();
                long written = progress[1].intValue();
                String unit = "KB";
                progressDialog.setTitle(context.getResources().getString(StringIds.source_downloading_text) + fileName);
                // A total of -1 is treated as unknown: the written amount is shown in MB and the
                // bar's maximum is set to twice that.
                if (length != -1) {
                    if (length > 1024) {
                        length /= 1024;
                        written /= 1024;
                    } else {
                        unit = "Bytes";
                    }

                    if (length > 1024) {
                        length /= 1024;
                        written /= 1024;
                        unit = "MB";
                    }
                } else {
                    written /= (1024 * 1024);
                    length = 2 * written;
                }

                progressDialog.setMax((int) length);
                progressDialog.setProgress((int) written);
                progressDialog.setProgressNumberFormat("%1d/%2d " + unit);
            }
            super.onProgressUpdate(progress);
        }


        @Override
        protected void onCancelled() {
            Log.i("DownloadTask", "onCancelled");
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentDownloadTask = null;
            wakeLock.release();
            wifiLock.release();

            super.onCancelled();
        }


        /**
         * Replaces any dialog that is still showing. setCancelable(false) means only the cancel
         * button closes it before the copy ends.
         */
        void showDownloadDialog(Context c) {
            context = c;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = new ProgressDialog(context);

            progressDialog.setTitle(c.getResources().getString(StringIds.source_dialog_title));
            progressDialog.setMessage(c.getResources().getString(StringIds.download_floder_hint));
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // Dismisses at once and raises the flag; the worker notices it at its next chunk and
            // onPostExecute then shows the cancelled toast.
            progressDialog.setNegativeButton(c.getResources().getString(StringIds.download_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(LOG_TAG, "onclick");
                    progressDialog.dismiss();
                    cancelDownload();
                }
            });

            progressDialog.show();
        }

        /**
         * Uses the application context for the toast because the fragment may already be detached.
         * It re-enables both buttons, closes the dialog, clears the static task reference and
         * releases both locks.
         */
        protected void onPostExecute(Boolean result) {

            final Context context = MainActivity.getAppContext();

            Log.i("DownloadTask", "onPostExecute " + fileName + " " + (cancelled ? "CANCELLED" : result ? "SUCCESS" : "FAIL"));

            mDownloadButton.setEnabled(true);
            mDeleteButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            currentDownloadTask = null;
            wakeLock.release();
            wifiLock.release();

            if (this.context != null) {
                // A false result shows the cancelled message if the flag was set and the failure
                // message otherwise.
                if (!result) {
                    Toast.makeText(context, !cancelled ? context.getResources().getString(StringIds.download_failed) : context.getResources().getString(StringIds.download_cancelled) , Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.show(context, context.getResources().getString(StringIds.source_download_done));
                }
            }

            super.onPostExecute(result);
        }

    }

    // Handler for media player messages and UI updates
    public Handler handler = new Handler() {
        private void bringViewToFront() {
            videoView.bringToFront();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_CONTROL) {
                removeMessages(MSG_HIDE_CONTROL);
                overlayPlayButton.setVisibility(View.GONE);
                mControlBar.setVisibility(View.GONE);
            }

            switch (msg.arg1) {
                // Updates the icons and the flag to playing without showing the controls.
                case VideoViewer2.MSG_VLC_EVENT_PLAYING:
                    Log.d(LOG_TAG, "MSG_VIDEOVIEWER_START");
                    updatePlayState(true, false, false);
                    // Bring the video view to front after 500 ms
                    postDelayed(() -> bringViewToFront(), 500);
                    break;

                // Only a stop while a video page is shown resets that page: play icon with the
                // controls shown, the progress updater removed, the time at 00:00 and the seek bar
                // at 0.
                case VideoViewer2.MSG_VLC_EVENT_STOP:
                    Log.d(LOG_TAG, "MSG_VIDEOVIEWER_STOP");
                    if (currentFile != null && (currentFile.mediaType == FileNode.MediaType.mp4 ||
                            currentFile.mediaType == FileNode.MediaType.avi ||
                            currentFile.mediaType == FileNode.MediaType.mov)) {
                        updatePlayState(false, true, false);
                        handler.removeCallbacks(progressUpdater);
                        currentTimeText.setText("00:00");
                        seekBar.setProgress(0);
                    }
                    break;

                case VideoViewer2.MSG_VIDEOVIEWER_NEWLAYOUT:
                    Log.d(LOG_TAG, "MSG_VIDEOVIEWER_NEWLAYOUT");
                    // Match the container size to the video view's layout size
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    ViewGroup.LayoutParams containerParams = videoContainer.getLayoutParams();

                    containerParams.width = params.width;
                    containerParams.height = params.height;

                    videoContainer.setLayoutParams(containerParams);
                    videoContainer.invalidate();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Updates the volume icon based on current mute state.
     */
    private void updateVolumeIcon() {
        if (audioManager == null) {
            return;
        }
        boolean isMuted = audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        volumeButton.setImageResource(isMuted ? DimenIds.ic_volume_mute : DimenIds.ic_volume_on);
    }

    /**
     * Hides the loading indicator.
     */
    private void hideLoading() {
        showProgress = false;
        setLoadingIndicator(false, true);
    }

    // Lifecycle: Variables to store playing state before pause
    private long mLastPlayPosition = 0;
    private boolean mLastPlayPaused = false;
    private float mPlaybackSpeed = 1.0f;
    /**
     * True only from an onStop that found an active player on a shown file until the next onStart
     * consumes it.
     */
    private boolean mWasPlayingBeforePause = false;
    private String mLastPlayedFile = null;

    /**
     * Lifecycle: Called when activity becomes visible, restores playing state.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart mLastPlayPosition:"+ mLastPlayPosition + ", mLastPlayedFile:" + mLastPlayedFile
        + ", mWasPlayingBeforePause:" + mWasPlayingBeforePause);
        if (mWasPlayingBeforePause && mLastPlayedFile != null) {
            if (!mLastPlayPaused) {
                if (!VideoViewer2.isIdle()) {
                    videoView.resume();
                } else {
                    videoView.createPlayer(mLastPlayedFile, false, 600);
                }
            }
            mWasPlayingBeforePause = false;
            mLastPlayPosition = 0;
            mLastPlayedFile = null;
        }
        else{
            if (fileNodes.size() > index) {
                showFileAt(index);
            }
        }
    }

    /**
     * Lifecycle: Called when activity is no longer visible, saves playing state.
     */
    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
        if (videoView != null && !VideoViewer2.isIdle()) {
           if (currentFile != null) {

                // Save playing state
                mWasPlayingBeforePause = true;
                mLastPlayPosition = videoView.getCurrentPosition();

                mLastPlayPaused = !VideoViewer2.isMediaPlaying();
                mLastPlayedFile = currentFile.path;
                Log.d(LOG_TAG, "Saved play state: position=" + mLastPlayPosition + ", file=" + mLastPlayedFile);
                isPlaying = false;
                videoView.pause();
            }
        }
    }

    /**
     * Called when fragment view is created.
     * Starts loading the local files.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showProgress();
        LocalFileLoadTask task = new LocalFileLoadTask();
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Integer[0]);
    }

    @Override
    public void onDestroyView() {
        Log.i(LOG_TAG, "onDestroyView");

        super.onDestroyView();
        handler.removeCallbacks(progressUpdater);
        if (!VideoViewer2.isIdle()) {
            isPlaying = false;
            videoView.releasePlayer();
        }
    }

    /**
     * Deletes the currently displayed file from storage.
     */
    private void deleteCurrentFile() {
        if (currentFile == null) {
            Log.e(LOG_TAG, "cur FileNode null");
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileUtils.enabled) {

            // The Uri is deleted only if FileUtils.canOpenUri reports that it can be opened;
            // otherwise nothing is removed.
            if (currentFile.uri != null) {
                boolean success = FileUtils.canOpenUri(activity, currentFile.uri);
                if (success) {
                    FileUtils.deleteUri(activity, currentFile.uri);// delete through the content uri
                }
            }else{//try to delete the file by file path
                boolean isFileExist = FileUtils.imageExists(activity, currentFile.path);
                if (isFileExist) {
                    Log.d(LOG_TAG, "file : " + currentFile.path + " is exist!");
                    FileUtils.deleteExistingFile(activity, currentFile.path);
                }else {
                    Log.d(LOG_TAG, "file : " + currentFile.path + " is not exist!");
                }
            }

        } else {
            //for android api below 29, using old method to delete file
            File file = new File(currentFile.path);
            Log.d(LOG_TAG, "deleteFile " + currentFile.path + " canWrite : " + file.canWrite());
            // Before Q a writable file is removed directly. When it is not writable and external
            // storage is in use, a failure dialog is shown instead.
            if (file.canWrite()) {
                file.delete();
            } else {
                if (!MainActivity.useInternalStorage) {
                    Uri url = FileUtils.getImageContentUri(activity, file);

                    Log.d(LOG_TAG, "deleteFile uri : " + url);
                    showDeleteFailedDialog(url);
                }
            }
        }
        // The default execute runs on the serial executor, behind any load that is still running.
        LocalFileLoadTask task = new LocalFileLoadTask();
        task.execute(new Integer[0]);
    }

    /**
     * Downloads the currently displayed file to local storage.
     */
    private void downloadCurrentFile(final Context context) {
        if (currentFile == null) {
            Log.e(LOG_TAG, "cur FileNode null");
            return;
        }


        if ( !(MainActivity.useInternalStorage&&Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) && !FileUtils.hasWriteStoragePermission(MainActivity.getAppContext())) {
            Toast.makeText(context, context.getResources().getString(StringIds.permission_no_write_tip), Toast.LENGTH_SHORT).show();
        }
        else{
            final File storageDir = MainActivity.getStorageDir();
            // Last segment of the current path, e.g. "/a/b/c.mp4" gives "c.mp4". The copy source
            // is that name under the storage directory.
            final String realName = currentFile.path.substring(currentFile.path.lastIndexOf("/") + 1);

            final File target = new File(storageDir, realName);

            Log.i("Path", "downloadFile " + storageDir.getPath() + File.separator + realName);

            // If the gallery already has this name, a confirmation dialog starts the copy only on
            // OK. Otherwise the copy starts at once.
            if (FileUtils.imageExists(activity, realName)) {
                //show alert dialog to confirm overwriting the existing file
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setTitle(realName);
                dialog.setMessage(activity.getResources().getString(StringIds.download_file_exists_tips));
                dialog.setNegativeButton(activity.getResources().getString(StringIds.source_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton(activity.getResources().getString(StringIds.source_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // THREAD_POOL_EXECUTOR keeps the copy from waiting behind list loads
                            // on the serial executor. executeOnExecutor returns the task itself,
                            // which makes the cast valid.
                            currentDownloadTask = (DownloadTask) new DownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                // Backing out only closes the dialog; no copy is started.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                dialog.show();

            } else {
                try {
                    currentDownloadTask = (DownloadTask) new DownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Dismisses the specified dialog.
     */
    private static void dismissDialog(AlertDialog d, View v) {
        d.dismiss();
    }

    /**
     * Deletes current file and dismisses the dialog.
     */
    private void deleteAndDismiss(AlertDialog d, View v) {
        deleteCurrentFile();
        d.dismiss();
    }

    /**
     * Shows delete confirmation dialog.
     */
    private void showDeleteDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.dialog_delete_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        dialogView.findViewById(ViewIds.btn_dialog_cancel).setOnClickListener(v -> LocalPhotoBrowserFragment.dismissDialog(dialog, v));

        dialogView.findViewById(ViewIds.btn_dialog_delete).setOnClickListener(v -> this.deleteAndDismiss(dialog, v));

        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Shows a dialog when file deletion fails.
     */
    private void showDeleteFailedDialog(final Uri uri) {
        String title = activity.getResources().getString(StringIds.delete_failed_title);
        String message = activity.getResources().getString(StringIds.delete_failed_message);

        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(activity.getResources().getString(StringIds.dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getPositiveButton().requestFocus();
    }

    /**
     * Navigates to the previous file in the list.
     */
    private void showPrevious(View v) {
        if (index > 0) {
            mViewPager.setCurrentItem(index - 1);
        }
    }

    /**
     * Navigates to the next file in the list.
     */
    private void showNext(View v) {
        if (index < fileNodes.size() - 1) {
            mViewPager.setCurrentItem(index + 1);
        }
    }

    /**
     * Static factory method to create a new instance of LocalPhotoBrowserFragment.
     * @param position The initial position to display
     * @return A new LocalPhotoBrowserFragment instance
     */
    public static LocalPhotoBrowserFragment newInstance(int position) {
        LocalPhotoBrowserFragment f = new LocalPhotoBrowserFragment();
        Bundle args = new Bundle();
        if (position >= 0)
            args.putInt("index", position);
        f.setArguments(args);

        return f;
    }

    /**
     * Lifecycle: Called when fragment resumes, registers volume receiver.
     */
    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        activity.registerReceiver(volumeReceiver, filter);
        super.onResume();
    }

    /**
     * Lifecycle: Called when fragment pauses, unregisters volume receiver.
     */
    @Override
    public void onPause() {
        if (volumeReceiver != null) {
            activity.unregisterReceiver(volumeReceiver);
        }
        hideLoading();
        pagerAdapter.onPause();

        super.onPause();
    }

    /**
     * Lifecycle: Called when fragment is created, initializes context and audio manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        activity = getActivity();
        index = getArguments().getInt("index");

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Toggles play/pause state of the video.
     */
    private void togglePlayPause(View v) {
        if (isPlaying) {
            videoView.pause();
            updatePlayState(false, true, true);
        } else {
            playFile(fileNodes.get(index).path);
            updatePlayState(true, true, true);
        }
    }

    /**
     * Toggles mute state of the audio.
     */
    private void toggleMute(View v) {
        AudioManager mgr = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mgr.isStreamMute(AudioManager.STREAM_MUSIC) ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        updateVolumeIcon();
    }

    /**
     * Cycles through available playback rates (1x, 1.5x, 2x, 3x).
     */
    private void cyclePlaybackRate(View v) {
        MediaPlayer mp = videoView.getMediaPlayer();
        if (mp == null || VideoViewer2.isIdle()) {
            return;
        }
        try {
            float currentRate = mp.getRate();
            float newRate = currentRate;
            if (currentRate >= maxPlaybackRate) {
                newRate = 1.0f;
            } else if (currentRate == 1.0f) {
                newRate = 1.5f;
            } else if (currentRate == 1.5f) {
                newRate = 2.0f;
            } else if (currentRate == 2.0f) {
                newRate = 3.0f;
            }
            applyPlaybackRate(mp, newRate);
        } catch (Exception e) {
            Log.e(LOG_TAG, "setRate failed: " + e.getMessage());
        }
    }

    /**
     * Applies the specified playback rate to the media player.
     */
    private void applyPlaybackRate(MediaPlayer mp, float rate) {
        if (mp == null) {
            return;
        }
        mp.setRate(rate);
        if (rate == 1.0f) {
            speedButton.setImageResource(DimenIds.ic_speed_1x);
        } else if (rate == 1.5f) {
            speedButton.setImageResource(DimenIds.ic_speed_1_5x);
        } else if (rate == 2.0f) {
            speedButton.setImageResource(DimenIds.ic_speed_2x);
        } else if (rate == 3.0f) {
            speedButton.setImageResource(DimenIds.ic_speed_3x);
        }
    }

    /**
     * Inflates the browser layout and wires up paging, file actions and video controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        View rootView = inflater.inflate(LayoutIds.fragment_local_photo_browser, container, false);

        mCounterText = rootView.findViewById(ViewIds.tv_counter);
        mFileNameText = rootView.findViewById(ViewIds.tv_file_name);
        pagerAdapter = new MediaPagerAdapter(activity, inflater, fileNodes);

        mViewPager = rootView.findViewById(ViewIds.view_pager);

        mViewPager.setAdapter(pagerAdapter);

        mControlBar = rootView.findViewById(ViewIds.control_bar);
        mPrevButton = rootView.findViewById(ViewIds.btn_prev);
        mNextButton = rootView.findViewById(ViewIds.btn_next);

        mPrevButton.setOnClickListener(v -> showPrevious(v));
        mNextButton.setOnClickListener(v -> showNext(v));

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Guards fileNodes.get in showFileAt when the pager reports a position the list no
                // longer has.
                if (position >= fileNodes.size()) {
                    Log.e(LOG_TAG, "onPageSelected invalid position:" + position);

                    return;
                }
                showFileAt(position);
            }
        });

        // Only video pages react. A click switches to video mode (viewer and seek bar shown,
        // toolbar hidden) and then toggles between pause and play. mToolbar is assigned further
        // down, which is enough because this listener runs only on a later click.
        pagerAdapter.setOnItemClickListener(new MediaPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaPagerAdapter.ItemViewHolder holder, int pos) {
                Log.d(LOG_TAG, "onItemClick pos:" + pos);
                if (pos >= fileNodes.size()) {
                    return;
                }
                FileNode.MediaType mediaType = fileNodes.get(pos).mediaType;
                if (mediaType == FileNode.MediaType.mp4 || mediaType == FileNode.MediaType.avi || mediaType == FileNode.MediaType.mov) {
                    try {
                        setVideoVisible(true);
                        seekBarContainer.setVisibility(View.VISIBLE);
                        mToolbar.setVisibility(View.GONE);
                        if (isPlaying) {
                            videoView.pause();
                            updatePlayState(false, true, true);
                        } else {
                            playFile(holder.fileNode.path);
                            updatePlayState(true, true, true);
                        }
                        updateVolumeIcon();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mToolbar = rootView.findViewById(ViewIds.toolbar);
        mDownloadButton = rootView.findViewById(ViewIds.btn_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrentFile(getActivity());
            }
        });
        mDeleteButton = rootView.findViewById(ViewIds.btn_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  

                // Deletion is refused while media is playing; the user gets a toast instead.
                if (VideoViewer2.isMediaPlaying()) {
                    ToastUtils.show(activity, activity.getResources().getString(StringIds.download_play_toast));
                } else {
                    showDeleteDialog();
                }
            }
        });

        ImageButton mBackButton = rootView.findViewById(ViewIds.btn_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        videoView = rootView.findViewById(ViewIds.video_viewer);
        // Player events from the viewer are delivered to the shared handler.
        videoView.setHandler(handler);

        videoContainer = rootView.findViewById(ViewIds.video_container);

        // INVISIBLE keeps the viewer in the layout while hidden; it is shown only when a video
        // page is clicked.
        setVideoVisible(false);

        overlayPlayButton = rootView.findViewById(ViewIds.iv_play_overlay);
        overlayPlayButton.setVisibility(View.GONE);

        // Initialize seek bar components
        seekBarContainer = rootView.findViewById(ViewIds.seekbar_container);
        seekBar = rootView.findViewById(ViewIds.seekbar);
        currentTimeText = rootView.findViewById(ViewIds.tv_current_time);
        totalTimeText = rootView.findViewById(ViewIds.tv_total_time);

        // Setup seek bar listeners
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stop updating position while user is dragging
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek to new position
                MediaPlayer mp = videoView.getMediaPlayer();
                if (mp != null && !VideoViewer2.isIdle()) {
                    try {
                        int seekPosition = seekBar.getProgress();
                        long duration = mp.getLength();
                        if (duration > 0) {
                            // The seek bar works in thousandths of the duration, the same scale
                            // the progress updater writes. Progress 250 of a 120000 ms video seeks
                            // to 30000 ms.
                            long newPosition = (long)(duration * (seekPosition / 1000f));
                            Log.d(LOG_TAG, "duration:" + duration + ", newPosition:" + newPosition);
                            mp.setTime(newPosition);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "seek failed: " + e.getMessage());
                    }
                }
                // The updater, removed when the drag began, is posted again here so the display
                // continues from the new position.
                handler.post(progressUpdater);
            }
        });

        // Initialize progress updater
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                MediaPlayer mp = videoView.getMediaPlayer();
                if (mp != null && !VideoViewer2.isIdle()) {
                    long currentTime = mp.getTime();
                    long totalTime = mp.getLength();

                    currentTimeText.setText(formatTime(currentTime));
                    totalTimeText.setText(formatTime(totalTime));
                    Log.d(LOG_TAG, "currentTime:" + currentTime + ", totalTime:" + totalTime);
                    if (!seekBar.isPressed() && totalTime > 0){
                        // Per-mille position, e.g. 30000 ms of 120000 ms gives 250. The value is
                        // skipped while the bar is pressed so a drag is not overwritten.
                        int progress = (int)(currentTime * 1000 / totalTime);
                        seekBar.setProgress(progress);
                    }
                }
                // The updater reposts itself every second even while idle, until a page change
                // or onDestroyView removes it. Callers remove it before posting to keep a single
                // chain.
                handler.postDelayed(this, 1000);
            }
        };

        playPauseButton = rootView.findViewById(ViewIds.btn_play_pause);
        // Setup click listener for play/pause button
        playPauseButton.setOnClickListener(v -> togglePlayPause(v));

        // Setup volume button with click listener
        volumeButton = rootView.findViewById(ViewIds.btn_volume);
        volumeButton.setOnClickListener(v -> toggleMute(v));

        // Reset on every view creation, which gives the 1 -> 1.5 -> 2 cycle.
        maxPlaybackRate = 2;
        ViewUtils.checkPlaybackSpeedSupport();

        // Setup speed button with click listener
        speedButton = rootView.findViewById(ViewIds.btn_speed);
        speedButton.setOnClickListener(v -> cyclePlaybackRate(v));

        seekBarContainer.setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);

        updateVideoLayout();

        return rootView;
    }

    /**
     * Sizes the video container to the design aspect ratio within the display.
     */
    private void updateVideoLayout() {
        try {
            int maxWidth;
            int maxHeight;

            WindowManager wm =
                    (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();

            Point outPoint = new Point();
            defaultDisplay.getSize(outPoint);
            maxWidth = outPoint.x;
            maxHeight = outPoint.y;
            double aspectRatio = ((double) maxWidth) / ((double) maxHeight);

            if (aspectRatio < ((double) MainActivity.designWidth) / ((double) MainActivity.designHeight)) {
                maxHeight = (int) (((double) maxWidth) / (((double) MainActivity.designWidth) / ((double) MainActivity.designHeight)));
            } else {
                maxWidth = (int) (((double) maxHeight) * (((double) MainActivity.designWidth) / ((double) MainActivity.designHeight)));
            }

            try {
                ViewGroup.LayoutParams params = videoContainer.getLayoutParams();

                params.width = maxWidth;
                params.height = maxHeight;

                videoContainer.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the specified file.
     * @param url The path of the file to play
     */
    private void playFile(String url) {
        if (!VideoViewer2.isIdle()) {
            videoView.resume();
        } else {
            speedButton.setImageResource(DimenIds.ic_speed_1x);
            videoView.createPlayer(url, false, 600);
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * Formats a time in milliseconds as mm:ss.
     */
    private String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Sets video view visibility.
     * @param visible Whether the video view should be visible
     */
    private void setVideoVisible(boolean visible) {
        if (visible) {
            videoView.setVisibility(View.VISIBLE);
            if (VideoViewer2.isIdle()) {
                mViewPager.bringToFront();
            }
        } else {
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the loading progress indicator.
     */
    private void showProgress() {
        showProgress = true;
        setLoadingIndicator(loading, true);
    }

    /**
     * Updates the play state UI and manages auto-hide of controls.
     * @param isPlaying Whether video is currently playing
     * @param updateUI Whether to show the controls
     * @param autoHide Whether to hide the controls again after a second
     */
    private void updatePlayState(boolean isPlaying, boolean updateUI, boolean autoHide) {
        if (updateUI) {
            overlayPlayButton.setVisibility(View.VISIBLE);
            mControlBar.setVisibility(View.VISIBLE);
        }
        if (isPlaying) {
            overlayPlayButton.setImageResource(DimenIds.ic_overlay_pause);
            playPauseButton.setImageResource(DimenIds.ic_pause);
            this.isPlaying = true;
        } else {
            overlayPlayButton.setImageResource(DimenIds.ic_overlay_play);
            playPauseButton.setImageResource(DimenIds.ic_play);
            this.isPlaying = false;
        }
        if (autoHide) {
            handler.removeMessages(MSG_HIDE_CONTROL);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 1000);
        }
    }

    /**
     * Shows information for the file at the specified index.
     * @param index The index of the file to show
     */
    private void showFileAt(int index) {
        this.index = index;
        currentFile = fileNodes.get(index);

        // One-based counter, e.g. index 2 of 10 files shows "3/10".
        mCounterText.setText((index + 1) + "/" + fileNodes.size());
        Log.d(LOG_TAG, "switchToNext mIndex : " + this.index + ", fileName : " + FileUtils.getFileName(currentFile.path));
        String fileName = FileUtils.getFileName(currentFile.path);
        mFileNameText.setText(fileName);

        // A pending auto-hide from the previous page must not hide this page's controls, and the
        // stopped video's progress updater ends with it.
        handler.removeMessages(MSG_HIDE_CONTROL);
        handler.removeCallbacks(progressUpdater);
        if (currentFile.mediaType == FileNode.MediaType.mp4 || currentFile.mediaType == FileNode.MediaType.avi || currentFile.mediaType == FileNode.MediaType.mov) {
            videoView.stop();
            updatePlayState(false, true, false);
        } else {
            videoView.stop();
            updatePlayState(false, false, false);
            overlayPlayButton.setVisibility(View.GONE);
            mControlBar.setVisibility(View.VISIBLE);
        }
        setVideoVisible(false);
        seekBarContainer.setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);

        // The arrows are made INVISIBLE rather than GONE at the first and last page, so the layout
        // does not shift.
        mPrevButton.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        mNextButton.setVisibility(index == fileNodes.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets the loading indicator visibility.
     * @param loading Whether to show the loading indicator
     * @param showProgress Whether progress should be shown
     */
    private void setLoadingIndicator(boolean loading, boolean showProgress) {
        if (!showProgress) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminate(true);
            activity.setProgressBarIndeterminateVisibility(loading);
        }
    }

    /**
     * Sets the loading state and updates the indicator.
     * @param loading Whether the fragment is loading
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            setLoadingIndicator(loading, showProgress);
        }
    }


}
