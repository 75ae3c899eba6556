package com.dorrevex.cube.view.alert;

import com.dorrevex.cube.R;

/**
 * Alert screen for a camera that is too hot.
 */
public class HotAlertActivity extends CameraAlertActivity {
	public HotAlertActivity() {
		super(R.layout.activity_hot_alert);
	}
}
