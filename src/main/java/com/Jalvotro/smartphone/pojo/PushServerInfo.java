/*
 * Carries two push-registration identifiers, gcmDeviceId and baiduUserId, as plain strings that
 * stay null until set.
 */
package com.Jalvotro.smartphone.pojo;

public class PushServerInfo {
	private String gcmDeviceId;
	private String baiduUserId;
	public String getGcmDeviceId() {
		return gcmDeviceId;
	}
	public void setGcmDeviceId(String deviceId) {
		this.gcmDeviceId = deviceId;
	}
	public String getBaiduUserId() {
		return baiduUserId;
	}
	public void setBaiduUserId(String baiduUserId) {
		this.baiduUserId = baiduUserId;
	}
	
	
	
}
