/*
 * Read-only text view that swaps in a font file from the app's assets; all three constructors call
 * setup after the superclass constructor, so the typeface is set whether the view is inflated from
 * XML or built in code.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Headline extends TextView {
    public Headline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public Headline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public Headline(Context context) {
        super(context);
        setup(context);
    }

    private void setup(final Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Museo300_Regular.otf");
        this.setTypeface(tf);
    }

}
