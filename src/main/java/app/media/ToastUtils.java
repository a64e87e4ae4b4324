/*
 * Shows short toasts from a literal message or from a string resource. The resource form resolves
 * the text first and then reuses the plain form.
 */
package app.media;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts. The form with a y offset shows the toast that far above the bottom of the screen.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String message, int yOffset) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // The toast is anchored at bottom centre with no horizontal shift, so a yOffset of 100
        // lifts it 100 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }
}
