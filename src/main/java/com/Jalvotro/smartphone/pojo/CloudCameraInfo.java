/*
 * Pairs a CameraInfo with a Constants.CLOUD_CAMERA_STATUS value and a boolean named thumbBitmap,
 * on top of the result status inherited from BaseResponse, and adds nothing beyond accessors.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants;

import java.io.Serializable;

public class CloudCameraInfo extends BaseResponse implements Serializable {
	/**
	 * The fixed value keeps Java serialization from computing an identifier from the class shape,
	 * so an added field does not by itself break reading older streams.
	 */
	private static final long serialVersionUID = 1L;
	private CameraInfo cameraInfo;
	private Constants.CLOUD_CAMERA_STATUS status;
	/**
	 * A plain boolean, false until set; it holds no image data.
	 */
	private boolean thumbBitmap;
	
	public Constants.CLOUD_CAMERA_STATUS getStatus() {
		return status;
	}
	public void setStatus(Constants.CLOUD_CAMERA_STATUS status) {
		this.status = status;
	}
	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}
	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
	public boolean isThumbBitmap() {
		return thumbBitmap;
	}
	public void setThumbBitmap(boolean thumbBitmap) {
		this.thumbBitmap = thumbBitmap;
	}
	
	
	/**
	 * Unlike CameraStatus, this text leaves out the inherited resultStatus.
	 */
	@Override
	public String toString() {
		return "CloudCameraInfo [cameraInfo=" + cameraInfo + ", status="
				+ status + ", thumbBitmap=" + thumbBitmap + "]";
	}

}
