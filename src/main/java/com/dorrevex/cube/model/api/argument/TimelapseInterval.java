/*
 * Maps timelapse intervals, shortest first, to tags. Half a second becomes "HalfSEC", and the
 * others become the number followed by "SEC".
 */
package com.dorrevex.cube.model.api.argument;

public enum TimelapseInterval {
	T_HalfS("HalfSEC"), T_1S("1SEC"), T_3S("3SEC"), T_30S("30SEC"), T_60S(
			"60SEC");

	private String tag;

	private TimelapseInterval(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
