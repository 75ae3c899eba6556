package com.Jalvotro.smartphone.cloud.connector.impl;

/**
 * One camera's online status, as the cloud reports it to ICloudConnectionListener.
 */
public class CameraConnectionStatus {

	private String cameraId;
	private String status;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
