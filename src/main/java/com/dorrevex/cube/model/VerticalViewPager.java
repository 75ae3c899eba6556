package com.dorrevex.cube.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The library's vertical pager, with a lock: while locked, the user's swipes don't move it, while
 * setCurrentItem still does.
 */
public class VerticalViewPager extends fr.castorflex.android.verticalviewpager.VerticalViewPager {
    private boolean locked;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
