/*
 * Answers whether the running Android release is new enough for playback speed changes, so callers
 * can test this before offering a speed control.
 */
package app.media;

import android.os.Build;

/**
 * View helpers of the media viewer.
 */
public class ViewUtils {

    /** Whether this Android version can change the playback speed (API 23 and later). */
    public static boolean checkPlaybackSpeedSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
