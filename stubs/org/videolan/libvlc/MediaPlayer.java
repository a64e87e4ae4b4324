/*
 * Stand-in for the native libVLC player, which cannot load on the JVM. It holds only what
 * VideoViewer, VideoViewer2 and LocalPhotoBrowserFragment call, and whether it was released; it
 * decodes and renders nothing.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Keeps a player's state: playing or paused, time, rate. While playing, time advances with
 * SystemClock.uptimeMillis times the rate; when it reaches a known length the player ends. Events
 * go to the listener on the main looper: play posts Buffering (100) and Playing, stop posts
 * Stopped, and the end posts EndReached. Release ends playback and drops the listener, so events
 * still pending are not delivered.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1;
        public static final int Stopped = 2;
        public static final int EndReached = 3;
        public static final int Buffering = 4;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        /**
         * Percent of the buffer filled, for a Buffering event.
         */
        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endReached = this::end;
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void detachViews() {
            // Only the flag is cleared; no video surface is released, unlike the video output of
            // libVLC's player.
            viewsAttached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return viewsAttached;
        }
    };

    private EventListener listener;
    private Media media;
    private boolean viewsAttached;
    /** True from play until stop, also while paused or ended. */
    private boolean started;
    private boolean playing;
    /** The time at startedAt, in milliseconds. */
    private long time;
    private long startedAt;
    private float rate = 1.0f;
    private boolean released;

    /**
     * The LibVLC argument is ignored and no native player is created, unlike libVLC, whose
     * constructor builds one from it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * The display manager is not used by the stand-in; callers pass null.
     */
    public void attachViews(VLCVideoLayout surfaceFrame, Object displayManager,
                            boolean enableSubtitles, boolean useTextureView) {
        // Only a flag is set; the layout, subtitle and texture-view arguments are ignored and no
        // surface is bound, unlike libVLC's attachViews, which connects the video output to the
        // layout.
        viewsAttached = true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Starts or resumes; after the end it starts again from 0.
     */
    public void play() {
        if (media == null || playing)
            return;
        if (media.length > 0 && time >= media.length)
            time = 0;
        started = true;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        post(new Event(Event.Buffering, 100f));
        post(new Event(Event.Playing, 0f));
    }

    public void pause() {
        if (!playing)
            return;
        time = getTime();
        playing = false;
        handler.removeCallbacks(endReached);
    }

    public void stop() {
        if (!started)
            return;
        handler.removeCallbacks(endReached);
        started = false;
        playing = false;
        time = 0;
        post(new Event(Event.Stopped, 0f));
    }

    /**
     * Only state and the listener are dropped; no native resources are freed, as libVLC's release
     * does.
     */
    public void release() {
        handler.removeCallbacks(endReached);
        started = false;
        playing = false;
        listener = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The media's video size while the player is started, else null.
     */
    public Media.VideoTrack getCurrentVideoTrack() {
        if (!started || media == null)
            return null;
        return media.videoTrack;
    }

    /**
     * Length in milliseconds, -1 when unknown.
     */
    public long getLength() {
        return media == null ? -1 : media.length;
    }

    public long getTime() {
        if (!playing)
            return time;
        long now = time + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        long length = getLength();
        return length > 0 ? Math.min(now, length) : now;
    }

    public void setTime(long time) {
        if (media == null)
            return;
        long length = getLength();
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        time = getTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
        scheduleEnd();
    }

    /** While playing a media of known length, arranges the end for when time reaches it. */
    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        long length = getLength();
        if (playing && length > 0)
            handler.postDelayed(endReached, (long) Math.ceil((length - time) / rate));
    }

    private void end() {
        time = getLength();
        playing = false;
        dispatch(new Event(Event.EndReached, 0f));
    }

    private void post(Event event) {
        handler.post(() -> dispatch(event));
    }

    private void dispatch(Event event) {
        if (listener != null)
            listener.onEvent(event);
    }
}
