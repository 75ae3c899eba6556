package com.Jalvotro.smartphone.pojo;

/**
 * An access point the camera found in a scan; RSSI is the signal level as text.
 */
public class AP3 {
	private String SSID;
	private String RSSI;
	private String cipher;
	private String mode;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getRSSI() {
		return RSSI;
	}

	public void setRSSI(String RSSI) {
		this.RSSI = RSSI;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
