/*
 * Holds one video's fields as text, as Photo does, with a length as well; length, size and time
 * stay strings, so no number format or unit is checked here.
 */
package com.Jalvotro.smartphone.pojo;

/**
 * One video of the camera's video list.
 */
public class Video {
	private String name;
	private String length;
	private String size;
	private String resolution;
	private String thumbnail;
	private String uri;
	private String time;
	private String videoType;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The length is stored as given, so its unit is whatever the reply carries.
	 */
	public void setLength(String length) {
		this.length = length;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
}
