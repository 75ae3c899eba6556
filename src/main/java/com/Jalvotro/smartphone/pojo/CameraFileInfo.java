/*
 * Groups a camera's file status with its video, photo and car-video details; the car videos use
 * the same VideoInfo type as ordinary videos. Unlike Camera, nothing here is created lazily, so
 * every getter returns null until the matching setter has stored a value.
 */
package com.Jalvotro.smartphone.pojo;

public class CameraFileInfo{
	private CameraFileStatus cameraFileStatus;
	private VideoInfo videoInfo;
	private PhotoInfo photoInfo;
	private VideoInfo carVideoInfo;
	public CameraFileStatus getCameraFileStatus() {
		return cameraFileStatus;
	}
	public void setCameraFileStatus(CameraFileStatus cameraFileStatus) {
		this.cameraFileStatus = cameraFileStatus;
	}
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	public PhotoInfo getPhotoInfo() {
		return photoInfo;
	}
	public void setPhotoInfo(PhotoInfo photoInfo) {
		this.photoInfo = photoInfo;
	}

	public VideoInfo getCarVideoInfo() {
		return carVideoInfo;
	}

	public void setCarVideoInfo(VideoInfo carVideoInfo) {
		this.carVideoInfo = carVideoInfo;
	}

}
