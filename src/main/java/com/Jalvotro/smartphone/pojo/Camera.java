/*
 * Holds one camera's info, status and file info. Each part is created empty on first access, so
 * callers can read and fill it without null checks. A getter never returns null, because it builds
 * a new object whenever its field is null.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.util.Log;

public class Camera {
	
	private CameraInfo cameraInfo;
	private CameraStatus cameraStatus;
	private CameraFileInfo cameraFileInfo;
	
	public CameraInfo getCameraInfo() {
		Log.d("SmartphoneApplication", "SmartphoneApplication getCameraInfo cameraInfo:"+cameraInfo);
		if(cameraInfo==null)
			cameraInfo = new CameraInfo();
		return cameraInfo;
	}
	public void setCameraInfo(CameraInfo cameraInfo) {
		// Storing null here is allowed; the next getCameraInfo call then replaces it with a new,
		// empty CameraInfo.
		Log.e("SmartphoneApplication", "SmartphoneApplication setCameraInfo cameraInfo:"+cameraInfo);
		this.cameraInfo = cameraInfo;
	}
	public CameraStatus getCameraStatus() {
		if(cameraStatus==null)
			cameraStatus = new CameraStatus();
		return cameraStatus;
	}
	public void setCameraStatus(CameraStatus cameraStatus) {
		this.cameraStatus = cameraStatus;
	}
	public CameraFileInfo getCameraFileInfo() {
		if(cameraFileInfo==null)
			cameraFileInfo = new CameraFileInfo();
		return cameraFileInfo;
	}
	public void setCameraFileInfo(CameraFileInfo cameraFileInfo) {
		this.cameraFileInfo = cameraFileInfo;
	}
	
}
