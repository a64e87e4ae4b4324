/*
 * Builds a non-cancelable dialog from an inflated layout that holds a message view and an action
 * button. The button starts hidden, and showAction sets its label and click handler and makes it
 * visible. show, dismiss and isShowing pass straight through to the wrapped Dialog, and
 * setCancelable can relax the default set in the constructor.
 */
package app.media;

import app.contact.LayoutIds;
import app.contact.MiscIds;
import app.contact.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActionDialog {

    private Context context;
    private Dialog dialog;
    private TextView messageView;
    private Button actionButton;

    public ActionDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(LayoutIds.actionDialog, null);

        messageView = view.findViewById(ViewIds.actionMessage);
        actionButton = view.findViewById(ViewIds.actionButton);

        // default: hide action button
        actionButton.setVisibility(View.GONE);

        dialog = new Dialog(context, MiscIds.actionDialog);
        dialog.setContentView(view);
        // Back presses and outside taps do not close the dialog unless setCancelable(true) is
        // called later.
        dialog.setCancelable(false);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Hands out the button itself, so callers can change it beyond what showAction sets.
     */
    public Button getActionButton() {
        return actionButton;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void showAction(String action, View.OnClickListener listener) {
        actionButton.setText(action);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }
}
