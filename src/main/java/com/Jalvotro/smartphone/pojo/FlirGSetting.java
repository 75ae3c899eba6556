/*
 * Holds eleven setting values as text: resolution, audio and motion detection with their
 * sensitivities, a temperature alert with type and bounds, email_alert and max_bandwidth. Every
 * field defaults to an empty string, and accessors pass values through unchanged. toString lists
 * all eleven in declaration order.
 */
package com.Jalvotro.smartphone.pojo;

public class FlirGSetting {

	private String resolution = "";
	private String audiodetection = "";
	private String audiosensitivity = "";
	private String motiondetection = "";
	private String motionsensitivity = "";
	private String temp_alert = "";
	private String temp_alert_type = "";
	private String temp_alert_max = "";
	private String temp_alert_min = "";
	private String email_alert = "";
	private String max_bandwidth = "";
	
	
	/**
	 * Does no work of its own; the defaults come from the field initializers.
	 */
	public FlirGSetting() {
		super();
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}	
	/**
	 * The Enable suffix exists only in the accessor names. getAudiodetectionEnable reads
	 * audiodetection, and the motion detection and temp_alert accessors work the same way. The
	 * bean properties are audiodetectionEnable, motiondetectionEnable and temp_alertEnable.
	 */
	public String getAudiodetectionEnable() {
		return audiodetection;
	}
	public void setAudiodetectionEnable(String audiodetection) {
		this.audiodetection = audiodetection;
	}
	public String getAudiosensitivity() {
		return audiosensitivity;
	}
	public void setAudiosensitivity(String audiosensitivity) {
		this.audiosensitivity = audiosensitivity;
	}
	public String getMotiondetectionEnable() {
		return motiondetection;
	}
	public void setMotiondetectionEnable(String motiondetection) {
		this.motiondetection = motiondetection;
	}
	public String getMotionsensitivity() {
		return motionsensitivity;
	}
	public void setMotionsensitivity(String motionsensitivity) {
		this.motionsensitivity = motionsensitivity;
	}	
	public String getTemp_alertEnable() {
		return temp_alert;
	}
	public void setTemp_alertEnable(String temp_alert) {
		this.temp_alert = temp_alert;
	}	
	
	/**
	 * Likewise getTemp_alertType, getTemp_alertMax and getTemp_alertMin read temp_alert_type,
	 * temp_alert_max and temp_alert_min.
	 */
	public String getTemp_alertType() {
		return temp_alert_type;
	}
	public void setTemp_alertType(String temp_alert_type) {
		this.temp_alert_type= temp_alert_type;
	}		
	/**
	 * A fresh object returns "" here, which Integer.parseInt rejects with a NumberFormatException,
	 * so check for empty before turning a bound into a number.
	 */
	public String getTemp_alertMax() {
		return temp_alert_max;
	}
	public void setTemp_alertMax(String temp_alert_max) {
		this.temp_alert_max = temp_alert_max;
	}
	public String getTemp_alertMin() {
		return temp_alert_min;
	}
	public void setTemp_alertMin(String temp_alert_min) {
		this.temp_alert_min = temp_alert_min;
	}	
	public String getEmail_alert() {
		return email_alert;
	}
	public void setEmail_alert(String email_alert) {
		this.email_alert = email_alert;
	}
	public String getMax_bandwidth() {
		return max_bandwidth;
	}
	public void setMax_bandwidth(String max_bandwidth) {
		this.max_bandwidth = max_bandwidth;
	}	
	
	@Override
	public String toString() {
		return "FlirGSetting [resolution=" + resolution + ", audiodetection="
				+ audiodetection + ", audiosensitivity=" + audiosensitivity
				+ ", motiondetection=" + motiondetection
				+ ", motionsensitivity=" + motionsensitivity + ", temp_alert="
				+ temp_alert + ", temp_alert_type=" + temp_alert_type
				+ ", temp_alert_max=" + temp_alert_max + ", temp_alert_min="
				+ temp_alert_min + ", email_alert=" + email_alert
				+ ", max_bandwidth=" + max_bandwidth
				+ "]";
	}
	
}
