package com.dorrevex.cube.view.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;

/**
 * Alert screen whose caller turned alerts off. OK turns them back on and closes it. Each subclass
 * gives its own layout, which holds the ok_btn Headline.
 */
public abstract class CameraAlertActivity extends Activity {
	private final int layoutId;
	private CubeApplication cubeApplication;
	private Headline okBtn;

	protected CameraAlertActivity(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		cubeApplication = (CubeApplication) getApplication();
		okBtn = (Headline) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cubeApplication.setShowAlert(true);
				// The keep-alive opens these screens with CLEAR_TASK, which closed the camera
				// screens (MainContainerActivity logs out in onDestroy), so there is nothing to
				// return to: LostConnectionActivity offers Reconnect. Without that flag (the low
				// battery check of the firmware upgrade), finish() returns to the caller.
				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
					Intent intent = new Intent();
					intent.setClass(CameraAlertActivity.this, LostConnectionActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
