/*
 * Maps on and off to the digit tags "1" and "0", which getTag returns.
 */
package com.dorrevex.cube.model.api.argument;

public enum TimestampEnable {
	ON("1"), OFF("0");

	private String tag;

	private TimestampEnable(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
