package com.dorrevex.cube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.view.firstuse.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: the splash, then HomeActivity, which leads on to the camera list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensHomeWhichLeadsToTheCameraList() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CubeApplication);
		Activity splash = Robolectric.buildActivity(ShowBrandActivity.class).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		homeActivity.findViewById(R.id.home_start_btn).performClick();
		Intent list = shadowOf(homeActivity).getNextStartedActivity();
		assertEquals(CameraListActivity.class.getName(), list.getComponent().getClassName());

		Activity cameraList = Robolectric.buildActivity(CameraListActivity.class, list).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) cameraList.findViewById(R.id.camera_list_title)).getText().length() > 0);
	}
}
