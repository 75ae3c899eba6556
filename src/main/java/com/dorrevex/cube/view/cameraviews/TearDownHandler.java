/*
 * Callback reporting whether stopping a stream succeeded or why it failed.
 */
package com.dorrevex.cube.view.cameraviews;

public interface TearDownHandler {
	public void onSuccessProcess();
	public void onErrorProcess(String reason);
}
