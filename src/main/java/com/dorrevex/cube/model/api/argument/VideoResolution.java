/*
 * Maps video modes, largest first, to tags that join resolution and frame rate. For example,
 * R_1080P60 becomes "1080P60".
 */
package com.dorrevex.cube.model.api.argument;

public enum VideoResolution {
	R_1440P30("1440P30"), R_1080P60("1080P60"), R_1080P30("1080P30"), R_720P60(
			"720P60"), R_720P30("720P30");

	private String tag;

	private VideoResolution(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
