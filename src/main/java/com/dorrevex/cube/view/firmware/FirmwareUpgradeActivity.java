package com.dorrevex.cube.view.firmware;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrevex.cube.R;

/**
 * Host of the firmware upgrade. It starts with FirmwareUpgradeReady in R.id.upgrade_content; the
 * fragments replace one another there and finish this activity themselves.
 */
public class FirmwareUpgradeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        // After a re-create the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.upgrade_content, new FirmwareUpgradeReady()).commit();
        }
    }
}
