/*
 * Maps three photo resolutions, largest first, to tags such as "8MP", which getTag returns.
 */
package com.dorrevex.cube.model.api.argument;

public enum PhotoResolution {
	R_8MP("8MP"), R_6MP("6MP"), R_3MP("3MP");

	private String tag;

	private PhotoResolution(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
