/*
 * Gives single-choice behaviour to RadioButtons at any depth under a LinearLayout. Buttons are
 * found as views are added, and they all share one listener. That listener unchecks the previous
 * button through setCheckedStateForView and records the new id. The protectFromCheckedChange flag
 * keeps those unchecks made by the group from being taken as user choices.
 */
package com.bravivex.ThermalImagingCamView.Viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested rows, which RadioGroup does not allow. At most
 * one button is checked; a user's check and selectItem both report the new id to the listener.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(MyRadioGroup group, int selectedId);
    }

    private OnSelectionChangedListener listener;
    private int checkedId = View.NO_ID;
    /** Set while this group changes a button itself, so the button's listener leaves it alone. */
    private boolean protectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener buttonListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, because only the newly checked button decides the selection.
            // Clicking a RadioButton that is already checked fires no change, so nothing is
            // reported again.
            if (protectFromCheckedChange || !isChecked)
                return;
            if (checkedId != View.NO_ID)
                setCheckedStateForView(checkedId, false);
            setCheckedId(button.getId());
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** Checks the button with this id and unchecks the others, as RadioGroup.check does. */
    public void selectItem(int id) {
        // Selecting the current id again does nothing and notifies no one. NO_ID clears the
        // selection and reports NO_ID to the listener.
        if (id != View.NO_ID && id == checkedId)
            return;
        if (checkedId != View.NO_ID)
            setCheckedStateForView(checkedId, false);
        if (id != View.NO_ID)
            setCheckedStateForView(id, true);
        setCheckedId(id);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only views added directly to this group are scanned, together with everything already
        // inside them. A button put into a row later is not watched.
        bindButtons(child);
    }

    /** Watches every RadioButton in the added view, which may be a row holding several. */
    private void bindButtons(View view) {
        // A button checked in the layout becomes the selection without notifying the listener. If
        // several are checked, the last one bound wins and the earlier ones are unchecked.
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.isChecked()) {
                if (checkedId != View.NO_ID)
                    setCheckedStateForView(checkedId, false);
                checkedId = button.getId();
            }
            button.setOnCheckedChangeListener(buttonListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                bindButtons(group.getChildAt(i));
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (listener != null)
            listener.onSelectionChanged(this, id);
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; button ids must be
        // unique within the group.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }
}
