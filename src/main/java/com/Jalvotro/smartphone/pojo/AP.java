package com.Jalvotro.smartphone.pojo;

/**
 * A saved access point of the cloud mode info.
 */
public class AP {
	private String SSID;
	private String password;
	private String active;

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
