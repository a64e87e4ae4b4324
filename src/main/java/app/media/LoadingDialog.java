/*
 * Shows a styled dialog with an endlessly rotating spinner image and a single message line. The
 * spinner animation starts in the constructor, so it is already running when the dialog is shown.
 * The window's y position is offset by -100 pixels. Callers can change only the text, by resource
 * ID or by string.
 */
package app.media;

import app.contact.LayoutIds;
import app.contact.MiscIds;
import app.contact.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private ImageView spinner;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, MiscIds.loadingDialog);

        setContentView(LayoutIds.loadingDialog);

        spinner = findViewById(ViewIds.loadingSpinner);
        messageView = findViewById(ViewIds.loadingMessage);

        startSpinner();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = -100;
            window.setAttributes(lp);
        }
    }

    private void startSpinner() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the image's center every 1200 ms, repeated without end.
        rotate.setDuration(1200);
        rotate.setRepeatCount(Animation.INFINITE);
        spinner.startAnimation(rotate);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
