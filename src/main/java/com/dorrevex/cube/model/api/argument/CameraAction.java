/*
 * Maps three camera actions to the lowercase tag strings that getTag returns, for example
 * VIDEO_STOP to "record_stop".
 */
package com.dorrevex.cube.model.api.argument;

public enum CameraAction {
	VIDEO_RECORD("record_start"), CAMERA_CAPTURE("capture"), VIDEO_STOP(
			"record_stop");

	private String tag;

	private CameraAction(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
