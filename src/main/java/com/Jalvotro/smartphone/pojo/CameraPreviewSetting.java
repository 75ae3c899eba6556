package com.Jalvotro.smartphone.pojo;

/**
 * The camera type that decides the preview.
 */
public class CameraPreviewSetting extends BaseResponse {
	private String cameraType;

	public void setCameraType(String cameraType) {
		this.cameraType = cameraType;
	}
}
