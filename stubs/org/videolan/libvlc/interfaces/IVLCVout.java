/*
 * Stand-in for the native libVLC player, which cannot load on the JVM. It holds only what
 * VideoViewer, VideoViewer2 and LocalPhotoBrowserFragment call; it decodes and renders nothing.
 */
package org.videolan.libvlc.interfaces;

/**
 * A player's video output: whether views are attached to it.
 */
public interface IVLCVout {

    /**
     * Declares far fewer methods than libVLC's IVLCVout.
     */
    void detachViews();

    boolean areViewsAttached();

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}
