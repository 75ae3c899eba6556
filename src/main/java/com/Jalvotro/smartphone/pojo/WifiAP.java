/*
 * Describes one Wi-Fi access point as a BaseResponse that can also be serialized. It holds text
 * fields for SSID, MAC, auth, cipher and password, an int signal reading, and three enum values
 * from Constants for type, cloud active state and state. Reference fields stay null and rssi stays
 * 0 until set. toString gathers all of them plus the inherited resultStatus.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants;

import java.io.Serializable;

public class WifiAP extends BaseResponse implements Serializable
{
	/**
	 * A fixed id stops Java serialization from deriving one from the class shape, so adding or
	 * changing members does not by itself make earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String ssid;
    private String mac;
    private String auth;
    private String cipher;
    private int rssi;
    private Constants.WIFI_AP_TYPE type;
    private String password;
    private Constants.CLOUD_AP_ACTIVE_STATE active_state;
    
    private Constants.WIFI_AP_STATE state;
	public String getSSID() {
		return ssid;
	}
	public void setSSID(String ssid) {
		this.ssid = ssid;
	}
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	
	public String getCipher() {
		return cipher;
	}
	public void setCipher(String cipher) {
		this.cipher = cipher;
	}
	
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	public Constants.WIFI_AP_TYPE getType() {
		return type;
	}
	public void setType(Constants.WIFI_AP_TYPE type) {
		this.type = type;
	}
	
	public Constants.WIFI_AP_STATE getState() {
		return state;
	}
	public void setState(Constants.WIFI_AP_STATE state) {
		this.state = state;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public Constants.CLOUD_AP_ACTIVE_STATE getActiveState() {
		return active_state;
	}
	public void setActiveState(Constants.CLOUD_AP_ACTIVE_STATE active_state) {
		this.active_state = active_state;
	}
	
	@Override
	public String toString() {
		// The printed prefix is CameraAP rather than the class name, so searches for these entries
		// in logs need that word.
		return "CameraAP [ssid=" + ssid + ", mac=" + mac + ", auth="
				+ auth + ", cipher=" + cipher + ", rssi=" + Integer.toString(rssi)
				+ ", type=" + type + ", password=" + password
				+ ", active_state=" + active_state + ", state=" + state
				+ ", resultStatus=" + resultStatus + "]";
	}
}
