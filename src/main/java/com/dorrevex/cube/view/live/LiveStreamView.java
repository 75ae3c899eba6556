/*
 * An activity that only inflates the activity_live_stream_view layout; it holds no state and
 * defines nothing beyond onCreate.
 */
package com.dorrevex.cube.view.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrevex.cube.R;

public class LiveStreamView extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_view);


    }
}
