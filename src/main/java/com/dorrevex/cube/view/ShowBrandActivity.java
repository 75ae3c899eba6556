/*
 * Shows a brand splash screen for 1500 ms, then opens HomeActivity and finishes itself, so
 * pressing back from the home screen does not return to the splash.
 */
package com.dorrevex.cube.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.FontManager;
import com.dorrevex.cube.view.firstuse.HomeActivity;

public class ShowBrandActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_brand);
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        FontManager.changeFonts(viewGroup,this);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent();
                it.setClass(ShowBrandActivity.this, HomeActivity.class);
                ShowBrandActivity.this.startActivity(it);
                ShowBrandActivity.this.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops the pending delayed runnable, so an activity destroyed before the 1500 ms are
            // up does not start HomeActivity afterwards.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
