/*
 * Shows a page of the first-use flow with a frame animation. The animation restarts from its first
 * frame whenever setMenuVisibility reports the page as visible.
 */
package com.dorrevex.cube.view.firstuse;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrevex.cube.R;

public class FirstUsePage2 extends Fragment {
    private ImageView anim;
    private AnimationDrawable animationDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_use_page2, container, false);
        anim = (ImageView) rootView.findViewById(R.id.anim1);
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            // Restart the frame animation whenever the page becomes visible
            Log.d("dh", "animationDrawable start:");
            // Fetched on each call, so the drawable must come from the anim1 ImageView set in
            // onCreateView and must be an AnimationDrawable for the cast to succeed.
            animationDrawable = (AnimationDrawable) anim.getDrawable();
            // AnimationDrawable.start ignores a call while the animation is running, so stopping
            // first makes every visible event replay from frame one.
            animationDrawable.stop();
            animationDrawable.start();
        }
    }

    public void playAnimation(){
    }
}
