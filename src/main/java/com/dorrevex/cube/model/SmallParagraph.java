/*
 * A TextView that loads the Roboto Regular font from the app's assets and applies it. Each of the
 * three constructors does this, so the view looks the same whether it is inflated from XML or
 * created in code.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmallParagraph extends TextView{

	public SmallParagraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setup(context);
	}

	public SmallParagraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setup(context);
	}

	public SmallParagraph(Context context) {
		super(context);
		this.setup(context);
	}
	
	private void setup(Context context) {
		// Each instance creates its own Typeface from the asset file; no instance is cached or
		// shared between views.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		this.setTypeface(tf);
    }
}
