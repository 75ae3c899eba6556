/*
 * Runs the splash screen on Host's clock. After 1400 ms nothing has started, and by 1600 ms the
 * splash finishes and opens HomeActivity, whose start button leads to the camera list reporting no
 * cameras. Pressing back during the splash ends the app: no activity is left in front, and nothing
 * starts once the splash's time has passed.
 */
package com.dorrevex.cube.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrevex.cube.Host;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.view.firstuse.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash, then HomeActivity, which leads on to the camera list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensHomeWhichLeadsToTheCameraList() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CubeApplication);
		Activity splash = Host.start(ShowBrandActivity.class);

		Host.pass(1400);
		// Together with the next step, this places the splash's hand-off between 1400 and 1600 ms.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		Host.pass(200);
		assertTrue(splash.isFinishing());
		Activity home = Host.next(splash);
		assertTrue(home instanceof HomeActivity);

		home.findViewById(R.id.home_start_btn).performClick();
		Activity cameraList = Host.next(home);
		assertTrue(cameraList instanceof CameraListActivity);
		assertTrue(Host.texts(cameraList).contains("We've found (0) cameras."));
		// Closes what this test opened through Host.
		Host.closeAll();
	}

	@Test
	public void backOnTheSplashLeavesTheApp() {
		Activity splash = Host.start(ShowBrandActivity.class);
		Host.pass(500);
		splash.onBackPressed();
		assertNull(Host.settle());
		// 500 + 1500 = 2000 ms, past the 1600 at which the splash would otherwise have moved on.
		Host.pass(1500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}
}
