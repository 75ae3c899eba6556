/*
 * Holds one photo's fields as the text they arrive in; size, resolution and time stay strings, so
 * no parsing or unit is applied here.
 */
package com.Jalvotro.smartphone.pojo;

/**
 * One photo of the camera's photo list.
 */
public class Photo {
	private String name;
	private String size;
	private String resolution;
	private String thumbnail;
	private String uri;
	private String time;
	private String photoType;

	public void setName(String name) {
		this.name = name;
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

	/**
	 * The uri and the thumbnail are stored exactly as given, with no joining to any camera
	 * address.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}
}
