/*
 * Stand-in for the native libVLC player, which cannot load on the JVM. It holds only what
 * VideoViewer, VideoViewer2 and LocalPhotoBrowserFragment call; it decodes and renders nothing.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a player's video is attached to. The stand-in draws no video into it.
 */
public class VLCVideoLayout extends FrameLayout {

    /**
     * Inflates no video surface, unlike libVLC's constructor.
     */
    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
