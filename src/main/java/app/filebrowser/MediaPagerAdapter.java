/*
 * Pager adapter that shows files on the phone full-screen, one page each. onBindViewHolder clears
 * the page and, for a jpeg, starts an ImageLoadTask on the thread pool and records it in
 * loadTasks. Each task removes itself when it finishes or is cancelled, so loadTasks holds only
 * the loads still running, and onPause cancels those.
 */
package app.filebrowser;

import app.model.FileNode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivex.ThermalImagingCamView.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One full-screen page per file on the phone, for a ViewPager2. An image page decodes its file off
 * the UI thread, sampled down to about the screen size; a video page stays empty for the player.
 * onPause cancels the loads still running.
 */
public class MediaPagerAdapter extends RecyclerView.Adapter<MediaPagerAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ItemViewHolder holder, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public FileNode fileNode;
        final ImageView imageView;

        ItemViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.mediaPageImage);
            view.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(this, getAdapterPosition());
                }
            });
        }
    }

    /** Decodes one page's image and shows it if the page still holds the same file. */
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ItemViewHolder holder;
        private final FileNode fileNode;

        ImageLoadTask(ItemViewHolder holder) {
            this.holder = holder;
            // Captured at creation, so a holder rebound to another file can be detected when the
            // decode ends.
            this.fileNode = holder.fileNode;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Sampled to at least the screen size in both directions, which keeps the bitmap near
            // one screen's worth of memory.
            return FileListAdapter.decodeSampled(fileNode.path, metrics.widthPixels, metrics.heightPixels);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            loadTasks.remove(this);
            // The holder may have been recycled for another file; in that case the bitmap is
            // dropped.
            if (holder.fileNode == fileNode) {
                holder.imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Also removes the task when it is cancelled, so the list does not keep it.
            loadTasks.remove(this);
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<FileNode> fileNodes;
    /**
     * Changed only on the UI thread: in bind, onPostExecute, onCancelled and onPause.
     */
    private final List<ImageLoadTask> loadTasks = new LinkedList<>();
    private OnItemClickListener clickListener;

    public MediaPagerAdapter(Context context, LayoutInflater inflater, ArrayList<FileNode> fileNodes) {
        this.context = context;
        this.inflater = inflater;
        this.fileNodes = fileNodes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /** Cancels the image loads still running; their pages stay empty until bound again. */
    public void onPause() {
        for (ImageLoadTask task : loadTasks) {
            task.cancel(true);
        }
        loadTasks.clear();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.media_page, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.fileNode = fileNodes.get(position);
        // Clears the last image, so a recycled page never shows another file while its own image
        // loads.
        holder.imageView.setImageDrawable(null);
        if (holder.fileNode.mediaType == FileNode.MediaType.jpeg) {
            ImageLoadTask task = new ImageLoadTask(holder);
            loadTasks.add(task);
            // The thread pool lets neighbouring pages decode in parallel instead of one after
            // another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getItemCount() {
        return fileNodes.size();
    }
}
