/*
 * Wraps a custom dialog layout whose progress bar drives a "progress/max" label. Every change to
 * the max, the progress or the number format rewrites the label from the bar's current values, so
 * the label never holds stale numbers. The negative button stays hidden until setNegativeButton
 * gives it text and a listener.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.R;

/**
 * A dialog with a title, a message, a horizontal bar with its "progress/max" numbers, and a
 * negative button that shows once its text and listener are set.
 */
public class ProgressDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView numberView;
    private final Button negativeButton;
    /**
     * With this format, progress 3 of max 10 prints as 3/10.
     */
    private String numberFormat = "%1d/%2d";

    public ProgressDialog(Context context) {
        // The content view must be set before the lookups below, or findViewById would return
        // null.
        super(context, R.style.progressDialog);
        setContentView(R.layout.progress_dialog);
        titleView = findViewById(R.id.progressDialogTitle);
        messageView = findViewById(R.id.progressDialogMessage);
        progressBar = findViewById(R.id.progressDialogBar);
        numberView = findViewById(R.id.progressDialogNumber);
        negativeButton = findViewById(R.id.progressDialogNegative);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
        updateNumber();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        updateNumber();
    }

    /** The format receives the progress and the maximum, in that order. */
    public void setProgressNumberFormat(String format) {
        numberFormat = format;
        updateNumber();
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    private void updateNumber() {
        // Reads the values back from the bar, which clamps progress to 0..max: after setMax(10)
        // and setProgress(15) the label shows 10/10.
        numberView.setText(String.format(numberFormat, progressBar.getProgress(), progressBar.getMax()));
    }
}
