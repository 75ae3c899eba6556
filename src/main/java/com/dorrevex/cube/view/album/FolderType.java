/*
 * Lists the album folder categories, each paired with a string tag returned by getTag;
 * SLOW_MOTION's tag is spelled differently from its constant name.
 */
package com.dorrevex.cube.view.album;

public enum FolderType {
	ALL_FILE("ALL_FILE"),
	VIDEO_FILE("VIDEO_FILE"),
	CAMERA_FILE("CAMERA_FILE"),
	TIMELAPSE_FILE("TIMELAPSE_FILE"),
	SLOW_MOTION("SLOWMOTION_FILE"),
	NONE("NONE");

	private String tag;
	
	private FolderType(String tag) {
	        this.tag = tag;
	}
	 
	public String getTag() {
	        return tag;
	}
}
