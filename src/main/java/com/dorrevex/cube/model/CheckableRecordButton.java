package com.dorrevex.cube.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * A record button that shows state_checked while its mode records. It doesn't toggle itself on a
 * click: the panels toggle it in their click listeners. Each mode's subclass keeps the state in
 * its own static field, so the portrait and landscape buttons of a mode agree.
 */
abstract class CheckableRecordButton extends ImageButton implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    CheckableRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void storeChecked(boolean checked);

    @Override
    public void setChecked(boolean checked) {
        storeChecked(checked);
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
