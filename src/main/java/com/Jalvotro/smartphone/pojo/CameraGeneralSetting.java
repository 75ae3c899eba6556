/*
 * Wraps a single CameraSetting together with the result status from BaseResponse. The constructor
 * supplies an empty CameraSetting, so the getter returns a non-null value until a setter stores
 * null.
 */
package com.Jalvotro.smartphone.pojo;

public class CameraGeneralSetting extends BaseResponse {
	
	private CameraSetting gSetting;

	public CameraGeneralSetting()
	{
		gSetting = new CameraSetting();
	}

	public CameraSetting getCameraGeneralSetting() {
		return gSetting;
	}
	public void setCameraGeneralSetting(CameraSetting gSetting) {
		this.gSetting = gSetting;
	}

	@Override
	public String toString() {
		return "GeneralSetting [gSetting=" + gSetting + ", resultStatus="
				+ resultStatus + "]";
	}	
	
}
