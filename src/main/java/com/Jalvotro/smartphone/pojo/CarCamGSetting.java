/*
 * Carries eight setting values as text, each with a getter and setter and no logic between them.
 * Every field starts as an empty string rather than null, so a fresh object returns "" from each
 * getter. toString then prints an empty value after each label instead of null.
 */
package com.Jalvotro.smartphone.pojo;

public class CarCamGSetting {

	private String autorecording = "";
	private String motiondetector = "";
	private String voicerecording = "";
	private String recordinterval = "";
	private String delayedshutdown = "";
	private String resolution = "";
	private String gsensor = "";
	private String lcdTimeOut = "";
	
	/**
	 * The constructor does no work of its own; the empty-string defaults come from the field
	 * initializers.
	 */
	public CarCamGSetting() {
		super();
	}
	/**
	 * The accessors use camel case over all-lowercase fields, so the bean properties are
	 * autoRecording, motionDetector, recordInterval, delayedShutdown and so on, not the field
	 * names.
	 */
	public String getAutoRecording() {
		return autorecording;
	}
	public void setAutoRecording(String autorecording) {
		this.autorecording = autorecording;
	}
	public String getMotionDetector() {
		return motiondetector;
	}
	public void setMotionDetector(String motiondetector) {
		this.motiondetector = motiondetector;
	}
	public String getVoiceRecording() {
		return voicerecording;
	}
	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}	
	public String getRecordInterval() {
		return recordinterval;
	}
	public void setRecordInterval(String recordinterval) {
		this.recordinterval = recordinterval;
	}	
	public String getDelayedShutdown() {
		return delayedshutdown;
	}
	public void setDelayedShutdown(String delayedshutdown) {
		this.delayedshutdown = delayedshutdown;
	}	
	public String getGsensor() {
		return gsensor;
	}
	public void setGsensor(String gsensor) {
		this.gsensor = gsensor;
	}	
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}	
	public String getLcdTimeOut() {
		return lcdTimeOut;
	}
	public void setLcdTimeOut(String lcdTimeOut) {
		this.lcdTimeOut = lcdTimeOut;
	}		
	/**
	 * The labels in this text use the field spellings, such as recordinterval, not the property
	 * names.
	 */
	@Override
	public String toString() {
		return "CarCamGSetting [autorecording=" + autorecording
				+ ", motiondetector=" + motiondetector + ", voicerecording="
				+ voicerecording + ", recordinterval="
				+ recordinterval + ", delayedshutdown=" + delayedshutdown
				+ ",resolution=" + resolution + ",voicerecording=" + voicerecording
				+ ",lcdTimeOut=" + lcdTimeOut
				+ ", gsensor=" + gsensor + "]";
	}
	
	
}
