/*
 * Maps file formats to lowercase tags. ALL gives "all", and the other constants give their own
 * names in lowercase.
 */
package com.dorrevex.cube.model.api.argument;

public enum FileFormat {
	ALL("all"), MOV("mov"), AVI("avi"), JPEG("jpeg");

	private String tag;

	private FileFormat(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
