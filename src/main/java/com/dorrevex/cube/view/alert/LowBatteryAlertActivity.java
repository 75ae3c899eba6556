package com.dorrevex.cube.view.alert;

import com.dorrevex.cube.R;

/**
 * Alert screen for a low camera battery.
 */
public class LowBatteryAlertActivity extends CameraAlertActivity {
	public LowBatteryAlertActivity() {
		super(R.layout.activity_low_battery_alert);
	}
}
