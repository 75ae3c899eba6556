/*
 * Keeps the slow-motion record state in a static field that the base class reads and writes
 * through isChecked and storeChecked.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The slow-motion panel's record button; checked while the camera records.
 */
public class SlowMotionCheckableImageButton extends CheckableRecordButton {
    /**
     * Static, so every instance shows the same state, and a newly inflated button starts with the
     * last stored value.
     */
    public static boolean mChecked;

    public SlowMotionCheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    void storeChecked(boolean checked) {
        mChecked = checked;
    }
}
