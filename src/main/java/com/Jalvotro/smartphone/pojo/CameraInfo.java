package com.Jalvotro.smartphone.pojo;

/**
 * One camera: where it is reached and the session it gave.
 */
public class CameraInfo extends BaseResponse {
	private String ip;
	private String httpPort;
	private String rtspPort;
	private String mac;
	private String name;
	private String sessionKey;
	private String wifiID;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public String getRtspPort() {
		return rtspPort;
	}

	public void setRtspPort(String rtspPort) {
		this.rtspPort = rtspPort;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getWifiID() {
		return wifiID;
	}

	public void setWifiID(String wifiID) {
		this.wifiID = wifiID;
	}
}
