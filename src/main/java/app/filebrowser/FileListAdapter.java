/*
 * Adapter that shows the files held on the phone as RecyclerView rows. Each holder wires row and
 * checkbox taps to dispatchCheck or to the click listener, depending on selectionMode at the
 * moment of the tap. onBindViewHolder fills the row from the FileNode at that position.
 * MediaPagerAdapter also uses decodeSampled, for its full-screen images.
 */
package app.filebrowser;

import app.contact.DimenIds;
import app.contact.ViewIds;
import app.model.FileNode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivex.ThermalImagingCamView.R;

import java.util.ArrayList;

/**
 * Rows of the files on the phone: a thumbnail (decoded once from an image file and kept on the
 * node), the name, the size, and a checkbox shown in selection mode. In selection mode a tap on a
 * row toggles its checkbox; otherwise it reports the row as clicked.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    public interface OnItemCheckListener {
        void onItemCheck(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** The edge of a row's thumbnail, in pixels, that decoding samples down to. */
    private static final int THUMBNAIL_SIZE = 160;

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public FileNode node;
        final ImageView thumbnail;
        final TextView nameText;
        final TextView sizeText;
        final CheckBox checkBox;

        FileViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.fileListThumbnail);
            nameText = view.findViewById(R.id.fileListName);
            sizeText = view.findViewById(R.id.fileListSize);
            checkBox = view.findViewById(ViewIds.select_checkbox);
            // The checkbox toggles itself on a tap, so only the listener needs telling.
            checkBox.setOnClickListener(v -> dispatchCheck(this));
            view.setOnClickListener(v -> {
                if (selectionMode) {
                    // A tap elsewhere on the row toggles the box by hand first, so both paths
                    // leave the box changed before the listener runs.
                    checkBox.toggle();
                    dispatchCheck(this);
                } else if (clickListener != null) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<FileNode> files;
    private OnItemCheckListener checkListener;
    private OnItemClickListener clickListener;
    /**
     * Read by each holder at tap time and by onBindViewHolder. After setSelectionMode, call
     * notifyDataChanged so the rows show or hide their boxes.
     */
    private boolean selectionMode = false;

    public FileListAdapter(Context context, LayoutInflater inflater, ArrayList<FileNode> files) {
        this.context = context;
        this.inflater = inflater;
        this.files = files;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        checkListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private void dispatchCheck(FileViewHolder holder) {
        if (checkListener != null) {
            // Passes the row's current adapter position, which can differ from the position it was
            // bound at once the list changes.
            checkListener.onItemCheck(holder.itemView, holder.getAdapterPosition());
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileNode node = files.get(position);
        holder.node = node;
        holder.nameText.setText(node.name);
        holder.sizeText.setText(Formatter.formatFileSize(context, node.size));
        holder.checkBox.setChecked(node.selected);
        // INVISIBLE rather than GONE keeps the row layout the same in both modes.
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);

        if (node.mediaType == FileNode.MediaType.jpeg) {
            // Decoded on the UI thread on first bind, then reused from the node on every later
            // bind.
            if (node.thumbnail == null) {
                node.thumbnail = decodeSampled(node.path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }
            holder.thumbnail.setImageBitmap(node.thumbnail);
        } else {
            // Every file that is not a jpeg shows the play icon instead of a thumbnail.
            holder.thumbnail.setImageResource(DimenIds.ic_play);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Decodes the image sampled down by the largest power of two that keeps it at least width by
     * height pixels.
     */
    static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 image asked for at 160x160 doubles the sample while half the size
        // still fits: 2, 4, 8, then 16. It stops at 16 because 125x93 is too small, so the bitmap
        // comes out about 250x187.
        int sample = 1;
        // If the file cannot be decoded, outWidth is -1, so the loop never runs and the second
        // decode returns null.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
