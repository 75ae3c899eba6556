package com.dorrevex.cube.view.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.view.CameraListActivity;

/**
 * Home screen: the first-use pages in a pager and the way on to the camera list. It does not
 * finish when it moves on, because the camera screens come back to it with CLEAR_TOP.
 */
public class HomeActivity extends FragmentActivity {
    private ViewPager pager;
    private Headline startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        pager = (ViewPager) findViewById(R.id.home_pager);
        startBtn = (Headline) findViewById(R.id.home_start_btn);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FirstUsePage2 starts its animation in setMenuVisibility(true), which needs its
                // view, so it can't be the first primary page.
                return position == 0 ? new FirstUsePage1() : new FirstUsePage2();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, CameraListActivity.class);
                startActivity(intent);
            }
        });
    }
}
