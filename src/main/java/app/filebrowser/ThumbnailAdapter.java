/*
 * Binds a list of FileNode entries into RecyclerView rows that show a name, a size, a type badge,
 * a selection checkbox and a thumbnail. When a node has no cached thumbnail, binding starts a
 * ThumbnailLoadTask that fetches the image over HTTP from the camera and stores it on the node, so
 * later binds reuse it. Each row view keeps its current FileSizeLabel as its tag, which lets a
 * rebind cancel the download still running for the row's previous item. Running tasks are counted
 * in pendingTasks, and each one that ends sends the optional Handler an "empty" flag saying
 * whether none are left.
 */
package app.filebrowser;

import app.contact.CameraHttpClient;
import app.contact.DimenIds;
import app.contact.LayoutIds;
import app.contact.ViewIds;
import app.model.FileNode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(View view, int position);
    }

    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Optional receiver of completion messages; while it is null, tasks finish without notifying
     * anyone.
     */
    private Handler handler = null;

    private boolean showCheckboxes = true;

    /**
     * Tasks enter in onPreExecute and leave in onPostExecute or onCancelled, all of which
     * AsyncTask runs on the main thread, so this plain list is touched from that thread only.
     */
    private List pendingTasks = new LinkedList();

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView typeImage;
        TextView title;
        TextView infoText;
        CheckBox checkBox;
        TextView fileNameText;

        public ThumbnailViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.thumbnailImage);
            typeImage = v.findViewById(ViewIds.typeImage);
            title = v.findViewById(ViewIds.titleText);
            infoText = v.findViewById(ViewIds.infoText);
            checkBox = v.findViewById(ViewIds.selectCheckBox);
            fileNameText = v.findViewById(ViewIds.fileNameText);
        }
    }

    private OnItemClickListener clickListener;
    private OnItemCheckedListener checkListener;

    /**
     * The view argument is ignored; only the position reaches the listener, and nothing happens
     * when no listener is set.
     */
    private void dispatchClick(int position, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(position);
        }
    }

    public ThumbnailAdapter(LayoutInflater inflater, ArrayList items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated without a parent; RecyclerView attaches the row itself.
        View v = inflater.inflate(LayoutIds.thumbnailItem, null);
        return new ThumbnailViewHolder(v);
    }

    public void setShowCheckboxes(boolean showCheckboxes) {
        this.showCheckboxes = showCheckboxes;
    }

    public void setHandler(Handler _handler) {
        handler = _handler;
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setCheckListener(OnItemCheckedListener listener) {
        checkListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) h;

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        bindItem(holder, position);
    }

    public boolean getShowCheckboxes() {
        return showCheckboxes;
    }

    /**
     * Keeps the connection and stream in fields so that onCancelled can release them as well as
     * doInBackground.
     */
    public class ThumbnailLoadTask extends AsyncTask<FileSizeLabel, Void, Bitmap> {

        FileSizeLabel viewState;
        HttpURLConnection huc = null;
        InputStream in = null;

        @Override
        protected Bitmap doInBackground(FileSizeLabel... params) {
            viewState = params[0];
            Bitmap bitmap = null;

            try {
                // Load thumbnail from camera HTTP server.
                String path = viewState.item.path;
                // Paths without "SD/" fetch a jpeg at its own path and anything else under
                // "/thumb"; paths with "SD/" always use "/thumb" plus the part from the slash
                // after "SD".
                int pos = path.indexOf("SD/");
                if (pos < 0) {
                    if(viewState.item.mediaType == FileNode.MediaType.jpeg)
                        huc = (HttpURLConnection) (new URL(
                                "http://" + CameraHttpClient.getCameraIp() + path)).openConnection();
                    else
                        huc = (HttpURLConnection) (new URL(
                                "http://" + CameraHttpClient.getCameraIp() + "/thumb" + path)).openConnection();
                } else {
                    pos = params[0].item.path.indexOf("SD/");
                    // For "/DCIM/SD/a.mov", indexOf gives 6 and substring(8) gives "/a.mov", so
                    // the request goes to "/thumb/a.mov".
                    path = params[0].item.path.substring(pos + 2);
                    huc = (HttpURLConnection) (new URL(
                            "http://" + CameraHttpClient.getCameraIp() + "/thumb" + path)).openConnection();
                }
                // No caching, 6-second connect and read limits, and "Connection: close" so each
                // thumbnail uses its own connection.
                huc.setUseCaches(false);
                huc.setDoInput(true);
                huc.setConnectTimeout(6000);
                huc.setReadTimeout(6000);
                huc.setRequestProperty("Connection", "close");
                huc.connect();
                in = new BufferedInputStream(huc.getInputStream(),
                        10240);

                // Convert input stream to Bitmap object.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                huc.disconnect();

            } catch (Exception e) {
                // Any failure, including a timeout or a malformed URL, ends with a null result
                // after releasing whatever was opened.
                Log.d("Error: ", "get thumbnail exception!!!!!!!");

                // Close stream and connection handler.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (huc != null)
                    huc.disconnect();

                return null;
            }

            return bitmap;
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel has been requested, so the
         * task still leaves pendingTasks and the handler still hears the new count.
         */
        @Override
        protected void onCancelled(Bitmap result) {
            Log.d("getThumbnail", "ONCANCEL");

            pendingTasks.remove(this);
            if(handler != null) {
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("empty", pendingTasks.isEmpty());
                msg.setData(b);
                handler.sendMessage(msg);
            }

            try {
                if (in != null)
                    in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (huc != null)
                huc.disconnect();

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Cache thumbnail bitmap.
            if (result != null) {
                // The bitmap is copied as a mutable bitmap and cached on the node, so rebinding
                // this item later skips the download.
                viewState.item.thumbnail = result.copy(result.getConfig(), true);
                // Cancelled tasks never reach here, so a row recycled to another item does not
                // receive this picture.
                viewState.previewView.setImageBitmap(viewState.item.thumbnail);
            }
            else {
                Log.d("getThumbnail", "getThumbnail = NULL");
                // Leaving the thumbnail null makes the next bind of this item try the download
                // again.
                viewState.item.thumbnail = null;
            }

            pendingTasks.remove(this);
            if(handler != null) {
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("empty", pendingTasks.isEmpty());
                msg.setData(b);
                handler.sendMessage(msg);
            }

            // Clearing the label's task tells a later bind that there is nothing to cancel.
            viewState.loadTask = null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, so the task is counted before any completion
            // message can go out.
            pendingTasks.add(this);

            super.onPreExecute();
        }
    }

    /**
     * Builds a fresh FileSizeLabel for the row on each bind; the label links the row's views to
     * the node at this position.
     */
    public void bindItem(final ThumbnailViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final FileSizeLabel label = new FileSizeLabel(holder.thumbnail, holder.typeImage, holder.title,
                holder.infoText, (FileNode) items.get(position), holder.checkBox);
        // A recycled row's label may still own the download for its previous item.
        final FileSizeLabel previous = (FileSizeLabel) holder.itemView.getTag();
        // The new label replaces the old one before the old download is cancelled, so the tag
        // always names the item the row now shows.
        holder.itemView.setTag(label);

        if (previous != null && previous.loadTask != null)
        {
            // cancel(false) does not interrupt the background thread; the task's onCancelled later
            // removes it from pendingTasks.
            previous.loadTask.cancel(false);
            previous.loadTask = null;
        }

        if(label.item.path != null){
            // Drops the directory and then the last extension, so "/DCIM/clip.mp4" is shown as
            // "clip"; a name without a dot is shown whole.
            String temp = label.item.path.substring(label.item.path.lastIndexOf("/") + 1);
            if (temp.lastIndexOf(".") >= 0)
                temp = temp.substring(0, temp.lastIndexOf("."));
            holder.fileNameText.setText(temp);
        }

        String aName = label.item.path.substring(
                label.item.path.lastIndexOf("/") + 1);
        if(label.item.mediaType == FileNode.MediaType.jpeg)
            label.typeView.setBackgroundResource(DimenIds.jpegBadge);
        else
            label.typeView.setBackgroundResource(DimenIds.otherBadge);
        label.nameText.setText(label.item.name);
        label.showSize(label.item.size);

        // The listener is detached before the saved state is restored, so setChecked on a recycled
        // row does not report a change for this item.
        label.selectBox.setOnCheckedChangeListener(null);
        label.selectBox.setChecked(label.item.checked);

        if (showCheckboxes)
            label.selectBox.setVisibility(View.VISIBLE);
        else
            label.selectBox.setVisibility(View.INVISIBLE);

        label.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (checkListener != null)
                    checkListener.onItemChecked(holder.itemView, position);
            }
        });

        /* Start fetching thumbnails. */
        if (label.item.thumbnail == null) {
            // A recycled row must not keep the previous item's picture while this one loads.
            label.previewView.setImageBitmap(null);
            // Each bind without a cached thumbnail starts its own task, and the task is stored on
            // the label so the next rebind of this row can cancel it.
            label.loadTask = new ThumbnailLoadTask();
            label.loadTask.execute(new FileSizeLabel[]{label});
        } else{
            label.previewView.setImageBitmap(label.item.thumbnail);
        }
        // The click handler also captures the position from bind time and forwards it through
        // dispatchClick.
        holder.itemView.setOnClickListener((v) -> dispatchClick(position, v));


    }

}
