/*
 * A Toast whose view comes from LayoutIds.toastLayout, inflated once in the constructor with no
 * parent; setIcon swaps the image in that view's toastIcon ImageView.
 */
package app.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ImageToast extends Toast {

    View toastView;

    public ImageToast(Context context) {
        super(context);
        toastView = LayoutInflater.from(context).inflate(LayoutIds.toastLayout, null);
        setView(toastView);
    }

    public void setIcon(int resId) {
        ((ImageView) toastView.findViewById(ViewIds.toastIcon)).setImageResource(resId);
    }
}
