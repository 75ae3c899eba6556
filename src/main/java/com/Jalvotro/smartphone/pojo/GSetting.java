/*
 * Holds seventeen setting values as text, each defaulting to an empty string and passed through
 * unchanged by its getter and setter. It shares the audio, motion and temp_alert fields with
 * FlirGSetting but names their accessors differently, so code copying between the two must call
 * the matching pair on each side. It has no email_alert, max_bandwidth or resolution. toString
 * lists all seventeen fields in declaration order.
 */
package com.Jalvotro.smartphone.pojo;

public class GSetting {

	private String sound = "";
	private String tv_system = "";
	private String sd_percent_for_car = "";
	private String language = "";
	private String lullaby_max_volume = "";
	private String ir_led = "";
	private String firmware_upgrade = "";
	private String audiodetection = "";
	private String audiosensitivity = "";
	private String motiondetection = "";
	private String motionsensitivity = "";
	private String temp_alert = "";
	private String temp_alert_type = "";
	private String temp_alert_max = "";
	private String temp_alert_min = "";
	private String support_language = "";
	private String rotateImage = "";
	/**
	 * The constructor does no work of its own; the defaults come from the field initializers.
	 */
	public GSetting() {
		super();
	}
	
	public String getSound() {
		return sound;
	}
	public void setSound(String sound) {
		this.sound = sound;
	}
	/**
	 * getTVSystem starts with two capitals, so under the JavaBeans rule its property is TVSystem.
	 * getSDPercentForCar likewise gives SDPercentForCar. Neither matches its snake_case field.
	 */
	public String getTVSystem() {
		return tv_system;
	}
	public void setTVSystem(String tv_system) {
		this.tv_system = tv_system;
	}
	public String getSDPercentForCar() {
		return sd_percent_for_car;
	}
	public void setSDPercentForCar(String sd_percent_for_car) {
		this.sd_percent_for_car = sd_percent_for_car;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * The lowercase letter after get makes the property name lullaby_max_volume, the same as the
	 * field, unlike the capitalized accessors around it.
	 */
	public String getlullaby_max_volume() {
		return lullaby_max_volume;
	}
	public void setlullaby_max_volume(String lullaby_max_volume) {
		this.lullaby_max_volume = lullaby_max_volume;
	}
	public String getIr_led() {
		return ir_led;
	}
	public void setIr_led(String ir_led) {
		this.ir_led = ir_led;
	}
	public String getFirmware_upgrade() {
		return firmware_upgrade;
	}
	public void setFirmware_upgrade(String firmware_upgrade) {
		this.firmware_upgrade = firmware_upgrade;
	}
	/**
	 * These detection accessors carry no Enable suffix, so getAudiodetection here matches
	 * getAudiodetectionEnable in FlirGSetting, and getMotiondetection matches
	 * getMotiondetectionEnable.
	 */
	public String getAudiodetection() {
		return audiodetection;
	}
	public void setAudiodetection(String audiodetection) {
		this.audiodetection = audiodetection;
	}
	public String getAudiosensitivity() {
		return audiosensitivity;
	}
	public void setAudiosensitivity(String audiosensitivity) {
		this.audiosensitivity = audiosensitivity;
	}
	public String getMotiondetection() {
		return motiondetection;
	}
	public void setMotiondetection(String motiondetection) {
		this.motiondetection = motiondetection;
	}
	public String getMotionsensitivity() {
		return motionsensitivity;
	}
	public void setMotionsensitivity(String motionsensitivity) {
		this.motionsensitivity = motionsensitivity;
	}	
	public String getTemp_alert() {
		return temp_alert;
	}
	public void setTemp_alert(String temp_alert) {
		this.temp_alert = temp_alert;
	}	
	
	public String getTemp_alert_type() {
		return temp_alert_type;
	}
	public void setTemp_alert_type(String temp_alert_type) {
		this.temp_alert_type = temp_alert_type;
	}		
	/**
	 * The alert bounds are text and empty on a fresh object. Check for empty, then parse before
	 * comparing, because as strings "100" sorts before "20".
	 */
	public String getTemp_alert_max() {
		return temp_alert_max;
	}
	public void setTemp_alert_max(String temp_alert_max) {
		this.temp_alert_max = temp_alert_max;
	}
	public String getTemp_alert_min() {
		return temp_alert_min;
	}
	public void setTemp_alert_min(String temp_alert_min) {
		this.temp_alert_min = temp_alert_min;
	}	
	public String getSupport_language() {
		return support_language;
	}

	public void setSupport_language(String support_language) {
		this.support_language = support_language;
	}
	
	public String getRotateImage() {
		return rotateImage;
	}

	public void setRotateImage(String rotateImage) {
		this.rotateImage = rotateImage;
	}


	/**
	 * The labels use the snake_case field names, so a logged line shows tv_system and
	 * sd_percent_for_car rather than the accessor spellings.
	 */
	@Override
	public String toString() {
		return "GSetting [sound=" + sound + ", tv_system=" + tv_system +
				", sd_percent_for_car=" + sd_percent_for_car + ", language=" + 
				language + ", lullaby_max_volume=" + 
				lullaby_max_volume + ", ir_led=" + ir_led + 
				", firmware_upgrade=" + firmware_upgrade + 
				", audiodetection=" + audiodetection + 
				", audiosensitivity=" + audiosensitivity + 
				", motiondetection=" + motiondetection + 
				", motionsensitivity=" + motionsensitivity + 
				", temp_alert=" + temp_alert + 
				", temp_alert_type=" + temp_alert_type	+
				", temp_alert_max=" + temp_alert_max + ", temp_alert_min=" + temp_alert_min +
				", support_language=" + support_language +
				", rotateImage=" + rotateImage +"]";
	}
	
}
