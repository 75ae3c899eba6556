/*
 * Response holding the camera's file totals: counts and sizes for videos and photos, a FileChanged
 * value from Constants, and the result status inherited from BaseResponse. Counts and sizes
 * default to 0, and fileChanged stays null until it is set.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants;

public class CameraFileStatus extends BaseResponse{
	
	private int totalVideo;
	private int totalPhoto;
	private int totalVideoSize;
	private int totalPhotoSize;
	private Constants.FileChanged fileChanged;
	public int getTotalVideo() {
		return totalVideo;
	}
	public void setTotalVideo(int totalVideo) {
		this.totalVideo = totalVideo;
	}
	public int getTotalPhoto() {
		return totalPhoto;
	}
	public void setTotalPhoto(int totalPhoto) {
		this.totalPhoto = totalPhoto;
	}
	public Constants.FileChanged getFileChanged() {
		return fileChanged;
	}
	public void setFileChanged(Constants.FileChanged fileChanged) {
		this.fileChanged = fileChanged;
	}
	public int getTotalVideoSize() {
		return totalVideoSize;
	}
	public void setTotalVideoSize(int totalVideoSize) {
		this.totalVideoSize = totalVideoSize;
	}
	public int getTotalPhotoSize() {
		return totalPhotoSize;
	}
	public void setTotalPhotoSize(int totalPhotoSize) {
		this.totalPhotoSize = totalPhotoSize;
	}
	@Override
	public String toString() {
		// The output starts with the label CameraFileInfo rather than this class's name, so log
		// lines from this method carry that label.
		return "CameraFileInfo [totalVideo=" + totalVideo + ", totalPhoto="
				+ totalPhoto + ",fileChanged="+fileChanged+ ", totalPhotoSize=" + totalPhotoSize
				+ ", totalVideoSize=" + totalVideoSize + ", resultStatus="
				+ resultStatus + "]";
	}
	
}
