/*
 * Holds one camera's address, name and Wi-Fi ID, set one field at a time; the reply outcome lives
 * in the inherited resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

/**
 * One camera: where it is reached and the session it gave.
 */
public class CameraInfo extends BaseResponse {
	private String ip;
	/**
	 * Both ports are kept as text as given; nothing here parses them or checks their range.
	 */
	private String httpPort;
	private String rtspPort;
	private String name;
	private String wifiID;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public void setRtspPort(String rtspPort) {
		this.rtspPort = rtspPort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWifiID(String wifiID) {
		this.wifiID = wifiID;
	}
}
