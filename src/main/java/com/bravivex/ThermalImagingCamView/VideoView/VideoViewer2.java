/*
 * Plays a stream or local file through LibVLC in a VLC video layout with MediaCodec hardware
 * decoding, and adds pause, resume, stop and position queries on top of create and release.
 * createPlayer releases any earlier player, picks caching options by whether the source is a local
 * path, and starts playback; the inner listener sizes the view on Playing and posts messages to
 * the handler. The player, handler, media and idle flag are static and shared by every instance.
 * pause, resume and stop do nothing until this instance has created a player, and stop keeps the
 * player so that resume can play it again.
 */
package com.bravivex.ThermalImagingCamView.VideoView;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bravivex.ThermalImagingCamView.MainActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoViewer2 extends VLCVideoLayout implements IVLCVout.Callback {

    static private String TAG = "VideoViewer";

    // handler message codes (arg1 / what)
    public static final int MSG_VLC_EVENT_STOP = 1001;
    /**
     * Public so handler code can compare arg1 against them; the buffering code stays private and
     * travels as what.
     */
    public static final int MSG_VIDEOVIEWER_NEWLAYOUT = 1002;
    public static final int MSG_VLC_EVENT_PLAYING = 1003;
    private static final int MSG_VLC_EVENT_BUFFER = 1004;

    /**
     * Shared by all instances; getMediaPlayer and getCurrentPosition hand it out or read it
     * directly.
     */
    private static MediaPlayer mediaPlayer;
    private static Handler handler;

    /**
     * Read through isIdle; set after construction, release, stop and the Stopped and EndReached
     * events, cleared at the end of createPlayer and on Playing.
     */
    static private boolean idle = true;
    static private Media media;

    /**
     * Aspect-ratio base for updateLayout; overwritten with the track size on each Playing event.
     */
    private int frameWidth = MainActivity.defaultVideoWidth;
    private int frameHeight = MainActivity.defaultVideoHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio; Playing sets both parts to 1, so updateLayout takes the square-pixel
     * branch.
     */
    private int sarNum;
    private int sarDen;
    /**
     * Fitted size from updateLayout, for handler code reacting to MSG_VIDEOVIEWER_NEWLAYOUT.
     */
    public int layoutWidth;
    public int layoutHeight;

    /**
     * Per instance; pause, resume, stop and releasePlayer all return early while it is null.
     */
    private LibVLC libVlc;
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    private Context context;


    private void markIdle(){
        idle = true;
    }

    public static boolean isMediaPlaying(){
        if (mediaPlayer == null)
            return false;
        return mediaPlayer.isPlaying();
    }

    public static boolean isIdle() {
        return idle;
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        Log.d(TAG, "onSurfacesCreated");
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
        Log.d(TAG, "onSurfacesDestroyed");
    }

    /**
     * Fits the video into the display at its aspect ratio. Example in portrait: a 1080x1920
     * display and a 1280x720 frame give dar 1.778; 1080/1920 = 0.5625 is below it, so the width
     * stays 1080 and dh = 1080 / 1.778 = 607, giving params of 1080x607. The handler is used
     * without a null check.
     */
    private void updateLayout (int width, int height) { //Autoresize
        videoWidth  = width;
        videoHeight = height;

        // A zero or 1x1 size means no usable frame yet, so the layout is left unchanged.
        if( videoWidth * videoHeight <= 1) return;

        int    w = 0;
        int    h = 0;
        double dar = 0;
        double sar = 0;

        // get screen size
        WindowManager wm    = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display       dsply = wm.getDefaultDisplay();
        Point         pt    = new Point();
        dsply.getSize(pt);
        w = pt.x;
        h = pt.y;
        boolean is_portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Swaps so the longer side follows the configured orientation when the reported display
        // size disagrees with it.
        if (( w > h && is_portrait) || ( w < h && !is_portrait)) {
            int i = w;
            w = h;
            h = i;
        }

        if (( w * h == 0) || (videoWidth * videoHeight ==0)) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // calc aspect ration
        sar = (double)sarNum / sarDen;
        if ( sar == 1 ) {
            // Square pixels
            dar = (double)frameWidth / frameHeight;
        } else {
            dar = (double)frameWidth*sar / frameHeight;
        }

        // calc view size
        int dw = w;
        int dh = h;
        if ((double)w/h < dar) dh = (int)((double)w / dar);
        else dw = (int)((double)h * dar);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Equals dw and dh when called from Playing, since video and frame sizes are then the
        // same.
        lp.width  = videoWidth  *  dw / frameWidth;
        lp.height = videoHeight * dh / frameHeight;
        setLayoutParams(lp);
        layoutWidth = dw;
        layoutHeight = dh;
        invalidate();
        Log.d(TAG, "send MSG_VIDEOVIEWER_NEWLAYOUT");
        Message msg = handler.obtainMessage();
        msg.arg1 = MSG_VIDEOVIEWER_NEWLAYOUT;
        handler.sendMessage(msg);
    }

    /**
     * Releases any player this view owns, clears a pending buffering timeout and starts a new
     * player. The _rtsp_tcp preference (default 1) forces RTSP over TCP. Errors are logged only,
     * leaving idle as releasePlayer set it.
     */
    public void createPlayer(String media, boolean useHardware, int resolution) {
        releasePlayer();
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext());

        int TCP = mSettings.getInt("_rtsp_tcp", 1);
        Log.d(TAG, "createPlayer isTcp:"+ TCP +", media:" + media);
        if (handler != null) {
            handler.removeMessages(MSG_VLC_EVENT_BUFFER);
        }
        try {
            // Create a new media player
            ArrayList<String> options = new ArrayList<>();
            
            options.add("--aout=opensles");

            options.add("--live-caching=500");

            // local files get a larger file cache and more decoder threads
            if (media.startsWith("/")) {
                options.add("--network-caching=500");
                options.add("--file-caching=3000");
                options.add("--avcodec-threads=4");
            } else {
                options.add("--network-caching=500");
                options.add("--file-caching=500");
            }

            options.add("--quiet-synchro");
            
            // prefer hardware decoding via MediaCodec
            options.add("--avcodec-hw=mediacodec");
            // Decoder modules are tried in the listed order, with all as the last choice.
            options.add("--codec=mediacodec_ndk,mediacodec_iomx,hevc,all");

            if (TCP == 1) {
                options.add("--rtsp-tcp");
            }
            libVlc = new LibVLC(context, options);
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);
            // The final true renders through a texture view; resume reattaches with these same
            // arguments.
            mediaPlayer.attachViews(this, null, false, true);
            
            mediaPlayer.getVLCVout();

            Media mediaObj;
            // useHardware only chooses how the string is turned into a URI.
            if (useHardware) {
                Uri uri = Uri.parse(media);
                mediaObj = new Media(libVlc, uri);
            } else if (media.startsWith("/")) {
                mediaObj = new Media(libVlc, Uri.fromFile(new File(media)));
            } else {
                mediaObj = new Media(libVlc, Uri.parse(media));
            }

            // Enables hardware decoding for this media without forcing it, so LibVLC may still
            // fall back to software.
            mediaObj.setHWDecoderEnabled(true, false);

            mediaPlayer.setMedia(mediaObj);
            mediaPlayer.play();
            this.media = mediaObj;
            idle = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error creating player!");
        }
    }

    /**
     * Keeps the player and its position, so resume continues from here.
     */
    public void pause() {
        if (libVlc == null)
            return;
        mediaPlayer.pause();
    }

    /**
     * Resets the speed to 1.0 in its own try, so a failure there still lets stop and release run.
     * Then it stops, detaches the views, and releases the player, LibVLC and the media in that
     * order; an exception ends the sequence, but the sizes and idle are still reset.
     */
    public void releasePlayer() {
        try {
            if (libVlc == null)
                return;
            // reset playback speed before stopping
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setRate(1.0f);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to reset rate in releasePlayer: " + e.getMessage());
                }
            }
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            mediaPlayer.release();
            mediaPlayer = null;

            libVlc.release();
            libVlc = null;
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoWidth = videoHeight = 0;
        idle = true;
    }

    /**
     * Plays the existing player again after pause or stop; a released player is not recreated.
     */
    public void resume() {
        if (libVlc == null)
            return;

        // reattach the video views if they were detached
        if (mediaPlayer != null && !mediaPlayer.getVLCVout().areViewsAttached()) {
            try {
                mediaPlayer.attachViews(this, null, false, true);
            } catch (Exception e) {
                Log.e(TAG, "attachViews failed: " + e.getMessage());
            }
        }

        mediaPlayer.play();
    }

    /**
     * Stops without releasing LibVLC or the player, so resume can restart it; speed goes back to
     * 1.0 first. idle is set at once, and the Stopped event sets it again.
     */
    public void stop() {
        if (libVlc == null)
            return;
        // reset playback speed before stopping
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setRate(1.0f);
            } catch (Exception e) {
                Log.e(TAG, "Failed to reset rate in stop: " + e.getMessage());
            }
        }
        mediaPlayer.stop();
        idle = true;
    }

    /**
     * Turns LibVLC player events into flag changes, layout updates and handler messages.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference viewerRef;

        public PlayerEventListener(VideoViewer2 viewer) {
            super();
            viewerRef = new WeakReference(viewer);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VideoViewer2 viewer = (VideoViewer2) viewerRef.get();

            switch (event.type){
                case MediaPlayer.Event.Buffering:{
                    Log.e(TAG, "MediaPlayer Buffering:" + event.getBuffering());
                    if (handler != null){
                        // A buffering value of 0 arms a 5 s timeout and any other value cancels
                        // it, so MSG_VLC_EVENT_BUFFER reaches the handler only after 5 s with no
                        // further progress.
                        if (0.0F == event.getBuffering())
                            handler.sendEmptyMessageDelayed(MSG_VLC_EVENT_BUFFER,5000);//5s
                        else
                            handler.removeMessages(MSG_VLC_EVENT_BUFFER);
                    }
                }

                break;

                case MediaPlayer.Event.Playing:
                    Log.e(TAG, "MediaPlayer Playing");
                    idle = false;
                    if (handler == null)
                        break;
                    Log.e(TAG, "MediaPlayer Playing 1");
                    if (mediaPlayer == null)
                        break;
                    if (mediaPlayer.getCurrentVideoTrack() == null)
                        break;

                    int vw = mediaPlayer.getCurrentVideoTrack().width;
                    int vh = mediaPlayer.getCurrentVideoTrack().height;
                    Log.d(TAG, "video width:"+vw+" , height:"+vh);
                    // Zero track dimensions fall back to the app defaults, so the integer divides
                    // in updateLayout never see zero.
                    if (vw == 0)
                        vw = MainActivity.defaultVideoWidth;
                    if (vh == 0)
                        vh = MainActivity.defaultVideoHeight;
                    frameWidth = vw;
                    frameHeight = vh;
                    sarNum = 1;
                    sarDen = 1;
                    updateLayout(vw, vh);
                    // Sent after updateLayout, so the layout message, when sent, reaches the
                    // handler first.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = MSG_VLC_EVENT_PLAYING;
                    handler.sendMessage(msg);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.w(TAG, "MediaPlayer STOP");
                    idle = true;
                    if (handler == null)
                        break;
                    msg = handler.obtainMessage();
                    msg.arg1 = MSG_VLC_EVENT_STOP;
                    handler.sendMessage(msg);
                    break;

                case MediaPlayer.Event.EndReached:
                    Log.w(TAG, "MediaPlayer EndReached");
                    // Releases the player at end of media, then sends a stop with arg2 = 1, which
                    // a plain Stopped event leaves at 0.
                    viewer.releasePlayer();
                    idle = true;
                    if (handler == null)
                        break;
                    msg = handler.obtainMessage();
                    msg.arg1 = MSG_VLC_EVENT_STOP;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Constructing any instance resets the shared idle flag.
     */
    public VideoViewer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.d(TAG, "VideoViewer 111");
        markIdle();
    }

    /**
     * Returns 0 in every case; the playing check does not affect the result.
     */
    public static int getLostP(){
        if (VideoViewer2.media != null) {
            VideoViewer2.isMediaPlaying();
        }
        return 0;
    }
    /**
     * Static, so the last handler set on any instance is used by all of them.
     */
    public void setHandler(Handler hl){
        handler = hl;
    }
    
    /**
     * Playback time in milliseconds as reported by LibVLC, or 0 when no player exists.
     */
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getTime();
        }
        return 0;
    }
    
    /**
     * The shared static player; null before createPlayer and after releasePlayer.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
    
}
