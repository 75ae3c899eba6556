/*
 * Keeps the video record state in a static field that the base class reads and writes through
 * isChecked and storeChecked.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video panel's record button; checked while the camera records.
 */
public class VideoCheckableImageButton extends CheckableRecordButton {
    /**
     * Static, so every instance shows the same state, and a newly inflated button starts with the
     * last stored value.
     */
    public static boolean mChecked;

    public VideoCheckableImageButton(Context context, AttributeSet attrs) {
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
