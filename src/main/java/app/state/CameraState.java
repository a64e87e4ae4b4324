/*
 * Holds camera state in static fields shared across the whole process. reset clears the handler,
 * the connection state and the queue, but leaves cameraType and status as they are.
 */
package app.state;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraState
{
    static Handler handler;

    private static ConnectionState connectionState = ConnectionState.UNKNOWN;

    public static CameraType cameraType = CameraType.UNKNOWN;
    public static Status status = Status.UNKNOWN;

    /**
     * A raw list shared by all callers; reset empties it in place, so held references stay valid.
     */
    public static List queue = new ArrayList();

    enum ConnectionState
    {
        UNKNOWN,
        READY,
        NONE
    }

    public enum CameraType
    {
        UNKNOWN,
        CARCAM,
        ATIONCAM
    }


    public enum Status
    {
        UNKNOWN,
        READY
    }

    public static void reset()
    {
        CameraState.handler = null;
        connectionState = ConnectionState.UNKNOWN;

        queue.clear();
    }
}
