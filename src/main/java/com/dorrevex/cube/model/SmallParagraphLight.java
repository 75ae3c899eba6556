/*
 * A TextView that loads the Roboto Light font from the app's assets and applies it. Each of the
 * three constructors does this, so the view looks the same whether it is inflated from XML or
 * created in code.
 */
package com.dorrevex.cube.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmallParagraphLight extends TextView{

	public SmallParagraphLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setup(context);
	}

	public SmallParagraphLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setup(context);
	}

	public SmallParagraphLight(Context context) {
		super(context);
		this.setup(context);
	}
	
	private void setup(Context context) {
		// Each instance creates its own Typeface from the asset file; no typeface is cached or
		// shared between views.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		this.setTypeface(tf);
    }
}
