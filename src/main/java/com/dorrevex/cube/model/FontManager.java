package com.dorrevex.cube.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the plain text views of a screen the app's Roboto Regular face. The app's own text views
 * (Headline, SmallParagraph, ...) keep the face they set themselves.
 */
public class FontManager {
    private static Typeface typeface;

    public static void changeFonts(ViewGroup root, Activity activity) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                changeFonts((ViewGroup) child, activity);
            } else if (child instanceof TextView && child.getClass().getName().startsWith("android.widget.")) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
