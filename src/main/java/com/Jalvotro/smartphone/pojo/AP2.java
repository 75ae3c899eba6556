package com.Jalvotro.smartphone.pojo;

/**
 * An access point saved on the camera for the cloud mode. Fields start as "" so that they can be compared.
 */
public class AP2 {
	private String SSID = "";
	private String password = "";
	private String cipher = "";
	private String cloudActive = "";

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getCloudActive() {
		return cloudActive;
	}

	public void setCloudActive(String cloudActive) {
		this.cloudActive = cloudActive;
	}
}
