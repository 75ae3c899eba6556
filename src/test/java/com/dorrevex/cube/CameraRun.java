package com.dorrevex.cube;

import com.dorrevex.cube.model.api.CameraAPI;

import org.junit.After;
import org.junit.Before;

import standin.CameraStandIn;

/**
 * A run against the camera stand-in at the camera setting: the camera starts before each test,
 * and after it the app's screens close and the camera stops.
 */
public abstract class CameraRun {
	protected final CameraStandIn camera = new CameraStandIn();

	@Before
	public void startCamera() throws Exception {
		camera.start(CameraAPI.CAMERA_HOST);
	}

	@After
	public void stopCamera() {
		Host.closeAll();
		camera.stop();
	}
}
