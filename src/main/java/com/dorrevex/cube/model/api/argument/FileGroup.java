/*
 * Holds the same four constants and tags as FileFormat, but as a separate type that cannot be used
 * in place of FileFormat.
 */
package com.dorrevex.cube.model.api.argument;

public enum FileGroup {
	ALL("all"), MOV("mov"), AVI("avi"), JPEG("jpeg");

	private String tag;

	private FileGroup(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
