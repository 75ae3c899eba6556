/*
 * Pairs a video count with one page of Video entries; the count is set apart from the list.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the camera's video list.
 */
public class VideoInfo extends BaseResponse {
	private int totalVideo;
	private List<Video> videoList = new ArrayList<Video>();

	public void setTotalVideo(int totalVideo) {
		this.totalVideo = totalVideo;
	}

	/**
	 * Returns the list itself, so entries are added in place.
	 */
	public List<Video> getVideoList() {
		return videoList;
	}
}
