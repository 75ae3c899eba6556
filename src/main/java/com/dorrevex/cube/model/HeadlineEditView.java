/*
 * Editable counterpart of Headline: it loads the same asset font, so typed text matches headings,
 * and applies it in setup from each of the three constructors.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText using the headline font.
 */
public class HeadlineEditView extends EditText {
    public HeadlineEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public HeadlineEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public HeadlineEditView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Loads a new Typeface from assets for each view; the file must exist at this asset path or
     * createFromAsset throws during construction.
     */
    private void setup(final Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Museo300_Regular.otf");
        this.setTypeface(tf);
    }

}
