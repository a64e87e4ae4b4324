/*
 * Stand-in for the native libVLC player, which cannot load on the JVM. It holds only what
 * VideoViewer, VideoViewer2 and LocalPhotoBrowserFragment call, and whether it was released; it
 * decodes and renders nothing.
 */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * A media location. For a file or content URI the length and picture size are read with
 * MediaMetadataRetriever; for a stream, or a file it cannot read, the length is unknown (-1) and
 * the size 0x0.
 */
public class Media {

    /**
     * The picture size of a media's video; 0 when unknown.
     */
    public static class VideoTrack {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    final Uri uri;
    /** Length in milliseconds, -1 when unknown. */
    final long length;
    final VideoTrack videoTrack;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
        long duration = -1;
        int width = 0;
        int height = 0;
        String scheme = uri.getScheme();
        if ("file".equals(scheme) || "content".equals(scheme)) {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                if ("file".equals(scheme))
                    retriever.setDataSource(uri.getPath());
                else
                    retriever.setDataSource(libVLC.context, uri);
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            } catch (IOException | RuntimeException e) {
                // Not readable as media: length and size stay unknown.
            }
        }
        length = duration;
        videoTrack = new VideoTrack(width, height);
    }

    public void release() {
        // Here only the flag that isReleased reports is set; libVLC's release drops a reference
        // and frees the native media once none remain.
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private static long parse(String value, long unknown) {
        if (value == null)
            return unknown;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return unknown;
        }
    }

    /**
     * Decoder options do not apply to the stand-in, which decodes nothing.
     */
    public void addOption(String option) {
    }

    /**
     * Decoder choice does not apply to the stand-in, which decodes nothing.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }
}
