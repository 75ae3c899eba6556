/*
 * Maps camera modes to upper-case tags. SLOW_MOTION and UPDATE_FW lose their underscore, giving
 * "SLOWMOTION" and "UPDATEFW".
 */
package com.dorrevex.cube.model.api.argument;

public enum CameraMode {
	VIDEO("VIDEO"), CAMERA("CAMERA"), BURST("BURST"), TIMELAPSE("TIMELAPSE"), SLOW_MOTION(
			"SLOWMOTION"), SETTING("SETTING"), UPDATE_FW("UPDATEFW");

	private String tag;

	private CameraMode(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
