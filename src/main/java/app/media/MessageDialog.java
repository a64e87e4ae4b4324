/*
 * Reusable dialog whose parts appear through setters. setMessage, setInputMode and the button
 * setters each make their view visible, so the dialog shows only what was configured before show.
 * All views come from one fixed layout and are found once, in the constructor.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivex.ThermalImagingCamView.R;

/**
 * A dialog with a title, a message or an input field, and up to two buttons. A button shows once
 * its text and listener are set; the listener decides whether the dialog closes.
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final EditText valueView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MessageDialog(Context context) {
        super(context, R.style.messageDialog);
        // The content view must be set before the findViewById calls below, because they search
        // it.
        setContentView(R.layout.message_dialog);
        titleView = findViewById(R.id.messageDialogTitle);
        messageView = findViewById(R.id.messageDialogMessage);
        valueView = findViewById(R.id.messageDialogValue);
        positiveButton = findViewById(R.id.messageDialogPositive);
        negativeButton = findViewById(R.id.messageDialogNegative);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /** Shows the input field: 0 takes a signed decimal number, any other value is its InputType. */
    public void setInputMode(int mode) {
        // Example: mode 0 accepts input such as -12.5, while passing InputType.TYPE_CLASS_TEXT
        // gives plain text entry instead.
        valueView.setInputType(mode == 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED : mode);
        valueView.setVisibility(View.VISIBLE);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // Puts the cursor after the text, so value must not be null.
        valueView.setSelection(value.length());
    }

    public String getValue() {
        // Returns whatever the user typed, as text; any parsing is up to the caller.
        return valueView.getText().toString();
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Lets a caller reach the positive button after setup.
     */
    public Button getPositiveButton() {
        return positiveButton;
    }
}
