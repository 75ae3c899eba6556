/*
 * Pairs a photo count with one page of Photo entries; the count is set apart from the list.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the camera's photo list.
 */
public class PhotoInfo extends BaseResponse {
	private int totalPhoto;
	private List<Photo> photoList = new ArrayList<Photo>();

	public void setTotalPhoto(int totalPhoto) {
		this.totalPhoto = totalPhoto;
	}

	/**
	 * Returns the list itself, so entries are added in place.
	 */
	public List<Photo> getPhotoList() {
		return photoList;
	}
}
