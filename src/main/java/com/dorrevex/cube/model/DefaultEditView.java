/*
 * Editable text field that swaps in a font file from the app's assets; whichever of the three
 * constructors the layout inflater or code uses, it ends by calling setup, so every instance gets
 * that font.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class DefaultEditView extends EditText {
    public DefaultEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public DefaultEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public DefaultEditView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(final Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.setTypeface(tf);
    }

}
