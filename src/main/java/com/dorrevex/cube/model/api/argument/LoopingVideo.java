/*
 * Lists looping video lengths from longest to T_OFF. getTag returns forms such as "15MIN" or
 * "OFF".
 */
package com.dorrevex.cube.model.api.argument;

public enum LoopingVideo {
	T_15MIN("15MIN"), T_10MIN("10MIN"), T_5MIN("5MIN"), T_OFF("OFF");

	private String tag;

	private LoopingVideo(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
