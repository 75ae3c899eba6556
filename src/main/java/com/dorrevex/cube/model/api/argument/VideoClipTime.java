/*
 * Like LoopingVideo but without a 10-minute choice. The tags are "15MIN", "5MIN" and "OFF".
 */
package com.dorrevex.cube.model.api.argument;

public enum VideoClipTime {
	T_15MIN("15MIN"), T_5MIN("5MIN"), T_OFF("OFF");

	private String tag;

	private VideoClipTime(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
