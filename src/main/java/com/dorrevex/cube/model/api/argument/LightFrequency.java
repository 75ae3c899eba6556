/*
 * Maps the two frequencies to the tags "50Hz" and "60Hz", which getTag returns.
 */
package com.dorrevex.cube.model.api.argument;

public enum LightFrequency {
	F_50Hz("50Hz"), F_60Hz("60Hz");

	private String tag;

	private LightFrequency(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
