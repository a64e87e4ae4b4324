/*
 * Feeds a RecyclerView with photo entries from a camera's file list, showing each entry's cached
 * thumbnail or starting a ThumbnailLoadTask to download one over HTTP from the camera address.
 * Binding a holder cancels any task it still owns before reusing it. Each task adds itself to
 * loadTasks when it starts and removes itself when it finishes or is cancelled. After each removal
 * the task sends the optional handler a message whose "empty" flag tells the owner whether any
 * loads remain. Row clicks go to the optional OnItemClickListener.
 */
package app.filebrowser;

import app.contact.CameraHttpClient;
import app.contact.LayoutIds;
import app.contact.StringIds;
import app.contact.ViewIds;
import app.media.LoadingDialog;
import app.model.FileNode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivex.ThermalImagingCamView.MainActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PhotoBrowserAdapter extends RecyclerView.Adapter
{

    /**
     * Gets one message after every task finish or cancel; while null, nobody is told.
     */
    private Handler handler = null;
    private PhotoBrowserAdapter.OnItemClickListener itemClickListener;
    /**
     * Elements are cast to FileNode when bound; a null list counts as zero items.
     */
    private ArrayList photos;

    /**
     * Tasks in flight, added in onPreExecute and removed in onPostExecute or onCancelled;
     * AsyncTask runs all three on the main thread.
     */
    private List loadTasks = new LinkedList();
    private LayoutInflater inflater;
    /**
     * Created by a loading-dialog task in onPreExecute only while null, and dismissed when a task
     * posts its result.
     */
    LoadingDialog loadingDialog;
    public PhotoBrowserAdapter(LayoutInflater inflater, ArrayList photos)
    {
        this.inflater = inflater;
        this.photos = photos;

    }

    /**
     * Reads the listener once into a local so the null check and the call use the same reference.
     */
    private void handleItemClick(PhotoViewHolder holder, int position, View view)
    {
        PhotoBrowserAdapter.OnItemClickListener listener = itemClickListener;
        if(null!=listener)
            listener.onItemClick(holder, position);
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public void setOnItemClickListener(PhotoBrowserAdapter.OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return null == photos ? 0 : photos.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are simply positions, so an entry's id changes if the list order changes.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((PhotoViewHolder)holder, position);
    }

    public void bindViewHolder(PhotoViewHolder holder, int position)
    {
        // cancel(false) does not interrupt the old download, but AsyncTask then runs onCancelled
        // instead of onPostExecute, so a stale task cannot put its bitmap into this reused holder.
        if (holder.loadTask != null)
        {
            holder.loadTask.cancel(false);
            holder.loadTask = null;
        }
        holder.photo = (FileNode)photos.get(position);
        // onPostExecute caches thumbnails on the FileNode, so only entries never loaded, or whose
        // load failed, start a download.
        if(null == holder.photo.thumbnail)
        {
            // A recycled page must not keep the previous item's picture while this one loads.
            holder.thumbnail.setImageBitmap(null);
            holder.loadTask = new ThumbnailLoadTask();
            holder.loadTask.execute(new PhotoViewHolder[] {holder});
        }
        else
        {
            holder.thumbnail.setImageBitmap(holder.photo.thumbnail);
        }
        // The lambda captures the position at bind time, so the listener receives the position
        // this holder was last bound to.
        holder.itemView.setOnClickListener((view) -> handleItemClick(holder, position, view));
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view;
        // Inflating without a parent applies no layout params from the layout, so MATCH_PARENT
        // ones are set explicitly.
        view = inflater.inflate(LayoutIds.photoItem, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    // cancels every thumbnail task still loading
    public void cancelLoadTasks()
    {

        // Only cancels; each task removes itself from loadTasks in its own onCancelled, which also
        // sends the handler message.
        Iterator itr = loadTasks.iterator();
        for (;itr.hasNext();)
        {
            ThumbnailLoadTask task = (ThumbnailLoadTask)itr.next();
            if (task != null)
            {
                task.cancel(false);
            }
        }
    }

    public interface OnItemClickListener
    {
        public abstract void onItemClick(PhotoViewHolder viewHolder, int position);
    }





    /**
     * loadTask is the task currently filling this holder, null when none; photo is the entry it
     * shows.
     */
    static public class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        AsyncTask loadTask;
        FileNode photo;
        ImageView thumbnail;
        public PhotoViewHolder(View view)
        {
            super(view);
            thumbnail = view.findViewById(ViewIds.thumbnail);
        }
    }


    /**
     * Paths containing "SD/" fetch "/thumb" plus the part after the first "SD". JPEG paths fetch
     * the file itself. Other paths fetch "/thumb" plus the path, first trying frame 0 of the file
     * when useLoadingDialog is set.
     */
    public class ThumbnailLoadTask extends AsyncTask<PhotoViewHolder, Object, Bitmap> {
        /**
         * Kept in fields rather than locals so onCancelled can close the stream and disconnect
         * while a read may still be running.
         */
        HttpURLConnection connection = null;
        InputStream stream = null;
        PhotoViewHolder holder;
        /**
         * The pending frame grab, kept so onCancelled can interrupt it.
         */
        Future future = null;
        /**
         * Read in onPreExecute and doInBackground, so it must be set before execute.
         */
        boolean useLoadingDialog = false;

        @Override
        protected Bitmap doInBackground(PhotoViewHolder... viewHolders) {
            this.holder = viewHolders[0];
            Bitmap bm = null;

            try {
                String path = holder.photo.path;
                URL url;
            if(path.indexOf("SD/") < 0)
            {
                if (this.holder.photo.mediaType == FileNode.MediaType.jpeg)
                {
                    url = new URL("http://" + CameraHttpClient.getCameraIp()+ path);
                }
                else
                {
                    // The frame grab runs on its own single-thread executor so get can cap the
                    // wait at three seconds instead of blocking this task on the remote source.
                    if (this.useLoadingDialog) {
                        // do it in thread to limit timeout
                        new URL("http://" + CameraHttpClient.getCameraIp()+ path);


                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // pending and future refer to the same Future; the local is used for get
                        // because the finally block clears the field.
                        Future pending = future = executor.submit(new Callable<Bitmap>() {
                            @Override
                            public Bitmap call() throws IOException {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource("http://" + CameraHttpClient.getCameraIp()+ path, new HashMap<String, String>());
                                    return retriever.getFrameAtTime(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    retriever.release();
                                }
                                return null;
                            }
                        });
                        try {
                            // A null frame, from the retriever's caught exception, falls through
                            // to the thumbnail URL; exceptions from get other than a timeout reach
                            // the outer catch and return null.
                            Bitmap res = (Bitmap) pending.get(3,  TimeUnit.SECONDS);
                            if (res != null) return res;

                        } catch (TimeoutException e) {
                            // cancel(true) interrupts the grab thread; the finally block shuts the
                            // executor down whichever way get ended.
                            future.cancel(true);
                            future = null;
                            Log.e("PhotoBrowserAdapter","load thumb timeout");
                        } finally {
                            executor.shutdown();
                            future = null;
                        }
                    }
                    // no frame in time: fall back to the thumbnail url
                    url = new URL("http://" + CameraHttpClient.getCameraIp()+ "/thumb" + path);
                }
                } else  {// fetch from sd
                    // Example: "/mnt/SD/Photo/a.mp4" has "SD/" at the S, so the substring from two
                    // characters later is "/Photo/a.mp4" and the request goes to
                    // "/thumb/Photo/a.mp4".
                    url = new URL("http://" + CameraHttpClient.getCameraIp()+ "/thumb" + path.substring(path.indexOf("SD/") + 2));
                }
                Log.d("PhotoBrowserAdapter", "download url:" + url.getPath());

                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Six-second connect and read limits bound how long a dead camera connection can
                // hold this task.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                // Asks the server to close the socket after this response instead of keeping it
                // alive.
                connection.setRequestProperty("Connection", "close");
                connection.connect();

                stream = new BufferedInputStream(connection.getInputStream(), 1024 * 10);
                // decodeStream yields null for data it cannot decode, which onPostExecute treats
                // like a failed load.
                bm = BitmapFactory.decodeStream(stream);
                stream.close();
                connection.disconnect();
            }
            catch (Exception e) {
                // Any failure closes whatever was opened and returns null, leaving the entry
                // without a thumbnail so a later bind tries again.
                Log.d("Error: ", "get thumbnail exception!!!!!!!" );
                try
                {
                    if (null != stream)
                        stream.close();
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                if (null != connection)
                    connection.disconnect();
                return null;
            }
            return bm;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the task is always registered
            // before it can remove itself.
            loadTasks.add(this);
            if (useLoadingDialog) {
                if (loadingDialog == null) {

                    loadingDialog = new LoadingDialog(MainActivity.getAppContext());
                    loadingDialog.setMessageRes(StringIds.loading);
                    loadingDialog.show();
                }
            }
            super.onPreExecute();
        }

        /**
         * Runs instead of onPostExecute after cancel; it interrupts a pending frame grab,
         * deregisters, notifies the handler, and closes the stream and connection, which can end a
         * read still blocked in doInBackground.
         */
        @Override
        protected void onCancelled(Bitmap bitmap) {
            Log.d("getThumbnail","ONCANCEL");
            if (future != null) {
                future.cancel(true);
                future = null;
            }
            loadTasks.remove(this);
            if (null != handler) {
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                // True once the last running task has left the list.
                data.putBoolean("empty", loadTasks.isEmpty());
                msg.setData(data);
                handler.sendMessage(msg);
            }
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Forwards to the no-argument cancel hook after this cleanup.
            onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap thumbnail) {
            super.onPostExecute(thumbnail);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (null != thumbnail) {
                // A mutable copy is stored on the FileNode so later binds of this entry reuse it
                // without downloading.
                holder.photo.thumbnail = thumbnail.copy(thumbnail.getConfig(), true);
                holder.thumbnail.setImageBitmap(holder.photo.thumbnail);
            } else {
                Log.d("getThumbnail","getThumbnail = NULL");
                // Leaving the thumbnail null makes the next bind of this entry start a fresh
                // download.
                holder.photo.thumbnail = null;
            }
            loadTasks.remove(this);
            if (null != handler) {
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putBoolean("empty", loadTasks.isEmpty());
                msg.setData(data);
                handler.sendMessage(msg);
            }
            // Clearing the holder's reference stops bindViewHolder from cancelling a task that has
            // already finished.
            holder.loadTask = null;
        }

    }
}
