/*
 * Stand-in for the native libVLC player, which cannot load on the JVM. It holds only what
 * VideoViewer, VideoViewer2 and LocalPhotoBrowserFragment call; it decodes and renders nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * The library instance a player and its media are made with. It keeps the context, which Media
 * uses to read a content URI.
 */
public class LibVLC {

    final Context context;

    /**
     * The options tune native decoding and networking, which the stand-in does not do.
     */
    public LibVLC(Context context, List<String> options) {
        this.context = context;
    }

    /**
     * The stand-in holds no native resources, so there is nothing to free.
     */
    public void release() {
    }
}
