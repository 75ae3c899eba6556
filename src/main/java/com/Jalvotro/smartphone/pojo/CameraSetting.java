/*
 * Holds a camera's general settings, with every value kept as a string that starts empty. isModify
 * and backup work on a pair of instances, a saved original and a user-edited current copy.
 * isModify reports whether any of a chosen set of fields differs, and backup copies a larger set
 * from current into original so the two match again after a save. Fields outside those sets keep
 * the original's values, and both methods use only their arguments, never the fields of the
 * instance they are called on.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.util.Log;

public class CameraSetting extends BaseResponse{
	static String TAG = "CameraSetting Log";
	private String sound;
	private String tv_system;
	/**
	 * Copied by backup but not compared by isModify, so a change to this value alone leaves
	 * isModify false. The same holds for support_language, firmware_upgrade, lullaby_max_volume
	 * and rotateImage.
	 */
	private String sd_percent_for_car;
	private String language;
	private String support_language;
	private String ir_led;
	private String firmware_upgrade;
	private String audiodetection;
	private String audiosensitivity;		
	private String motiondetection;
	private String motionsensitivity;		
	/**
	 * The four temperature alert values are compared and copied as text, so a maximum changed from
	 * "30" to "30.0" counts as a change even though it is the same number.
	 */
	private String temp_alert;
	private String temp_alert_type;
	private String temp_alert_max;
	private String temp_alert_min;
	private String lullaby_max_volume;
	/**
	 * Year through minute hold a time setting as separate strings, and each is compared on its
	 * own. For example, "5" and "05" for the minute count as different.
	 */
	private String year;
	private String month;
	private String day;
	private String hour;
	private String minute;
	private String rotateImage;
	/**
	 * From here down to resolution, no field is compared by isModify or copied by backup, so edits
	 * to these values are invisible to both methods.
	 */
	private String photo_resolution;
	private String video_stamp;
	private String photo_stamp;
	private String dewarp;
	private String flash_led;
	private String ae_meter;
	private String flip;
	private String voicerecording;
	private String motiondetector;
	private String lcdTimeOut;
	private String gsensor;
	private String resolution;

	/**
	 * Starting every field at "" lets isModify call equals on a fresh original without a
	 * NullPointerException. A setter that stores null removes that guarantee for its field.
	 */
	public CameraSetting()
	{
		sound="";
		tv_system="";
		sd_percent_for_car="";
		language="";
		lullaby_max_volume="";
		ir_led="";
		firmware_upgrade="";
		audiodetection="";
		audiosensitivity="";
		motiondetection="";
		motionsensitivity="";
		temp_alert="";
		temp_alert_type="";
		temp_alert_max="";
		temp_alert_min="";
		support_language="";
		year="";
		month="";
		day="";
		hour="";
		minute="";
		rotateImage = "";
		photo_resolution = "";
		video_stamp = "";
		photo_stamp = "";
		dewarp = "";
		flash_led = "";
		ae_meter = "";
		flip = "";
		voicerecording = "";
		motiondetector = "";
		lcdTimeOut = "";
		gsensor = "";
		resolution = "";
	}

		
	/**
	 * The accessors store and return the reference exactly as given, with no trimming or
	 * validation; isModify and backup reach each field only through them.
	 */
	public String getSound() {
		return sound;
	}
	public void setSound(String sound) {
		this.sound = sound;
	}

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
	public void setFirmware_upgrade(String firmware_upgrad) {
		this.firmware_upgrade = firmware_upgrad;
	}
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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getPhotoResolution() {
		return photo_resolution;
	}

	public void setPhotoResolution(String photo_resolution) {
		this.photo_resolution = photo_resolution;
	}

	public String getVideoStamp() {
		return video_stamp;
	}

	public void setVideoStamp(String video_stamp) {
		this.video_stamp = video_stamp;
	}

	public String getPhotoStamp() {
		return photo_stamp;
	}

	public void setPhotoStamp(String photo_stamp) {
		this.photo_stamp = photo_stamp;
	}

	public String getDewarp() {
		return dewarp;
	}

	public void setDewarp(String dewarp) {
		this.dewarp = dewarp;
	}

	public String getFlashLed() {
		return flash_led;
	}

	public void setFlashLed(String flash_led) {
		this.flash_led = flash_led;
	}

	public String getAeMeter() {
		return ae_meter;
	}

	public void setAeMeter(String ae_meter) {
		this.ae_meter = ae_meter;
	}

	public String getFlip() {
		return flip;
	}

	public void setFlip(String flip) {
		this.flip = flip;
	}

	public String getVoiceRecording() {
		return voicerecording;
	}

	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}

	public String getMotionDetector() {
		return motiondetector;
	}

	public void setMotionDetector(String motiondetector) {
		this.motiondetector = motiondetector;
	}

	public String getLcdTimeOut() {
		return lcdTimeOut;
	}

	public void setLcdTimeOut(String lcdTimeOut) {
		this.lcdTimeOut = lcdTimeOut;
	}


	public String getGsensor() {
		return gsensor;
	}

	public void setGsensor(String Gsensor) {
		this.gsensor = Gsensor;
	}


	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}


	/**
	 * Checks the compared fields in a fixed order, sound first and minute last, and stops at the
	 * first one that differs, logging which one changed. Example: with equal sound and TV system,
	 * a language of "en" against "fr" logs the language message and returns true without looking
	 * at later fields. Comparison uses String.equals, so case counts: "ON" against "on" is a
	 * change. equals is called on the original's value, so those values must be non-null, while a
	 * null in current simply counts as a change.
	 */
	public boolean isModify(CameraSetting originalSetting, CameraSetting currentsetting){
		// Starts true, so each branch that finds a difference only has to log.
		boolean result = true;
		// Because this is the first check, a differing sound stops the comparison here, and only
		// the sound message is logged even when later fields changed too.
		if(!originalSetting.getSound().equals(currentsetting.getSound()))
		{
			Log.d(TAG, "CameraSetting isModify: Operation Sound have changed!");
		 }
		else if(!originalSetting.getTVSystem().equals(currentsetting.getTVSystem()))
		{
			 Log.d(TAG, "CameraSetting isModify: TV System have changed!");
		 }
		else if( !originalSetting.getLanguage().equals(currentsetting.getLanguage()))
		{
			 Log.d(TAG, "CameraSetting isModify: Language have changed!");
		 }
		else if( !originalSetting.getIr_led().equals(currentsetting.getIr_led()))
		{
			 Log.d(TAG, "CameraSetting isModify: IR Led have changed!");
		 }
		else if( !originalSetting.getAudiodetection().equals(currentsetting.getAudiodetection()))
		{
			 Log.d(TAG, "CameraSetting isModify: Audio Detection have changed!");
		 }
		else if( !originalSetting.getAudiosensitivity().equals(currentsetting.getAudiosensitivity()))
		{
			 Log.d(TAG, "CameraSetting isModify: Audio Sensitivity have changed!");
		 }
		else if( !originalSetting.getMotiondetection().equals(currentsetting.getMotiondetection()))
		{
			 Log.d(TAG, "CameraSetting isModify: Motion Detection have changed!");
		 }
		else if( !originalSetting.getMotionsensitivity().equals(currentsetting.getMotionsensitivity()))
		{
			 Log.d(TAG, "CameraSetting isModify: Motion Sensitivity have changed!");
		 }
		else if( !originalSetting.getTemp_alert().equals(currentsetting.getTemp_alert()))
		{
			 Log.d(TAG, "CameraSetting isModify: Temp alert have changed!");
		 }
		else if( !originalSetting.getTemp_alert_type().equals(currentsetting.getTemp_alert_type()))
		{
			 // This branch and the month and minute branches also log both compared values, which
			 // shows why two strings that look equal are reported as changed.
			 Log.d(TAG, "CameraSetting isModify: Temp alert Type originalSetting.getTemp_alert_type():"+originalSetting.getTemp_alert_type());
			 Log.d(TAG, "CameraSetting isModify: Temp alert Type currentsetting.getTemp_alert_type():"+currentsetting.getTemp_alert_type());
			 Log.d(TAG, "CameraSetting isModify: Temp alert Type have changed!");
		 }
		else if( !originalSetting.getTemp_alert_max().equals(currentsetting.getTemp_alert_max()))
		{
			 Log.d(TAG, "CameraSetting isModify: Temp Max have changed!");
		 }
		else if( !originalSetting.getTemp_alert_min().equals(currentsetting.getTemp_alert_min()))
		{
			 Log.d(TAG, "CameraSetting isModify: Temp Min have changed!");
		 }
		else if(!originalSetting.getYear().equals(currentsetting.getYear())) 
		{
			Log.d(TAG, "CameraSetting isModify: Time Setting-Year have changed!");
		}
		else if(!originalSetting.getMonth().equals(currentsetting.getMonth())) 
		{
			Log.d(TAG, "CameraSetting isModify: Time Setting-Month have changed!");
			Log.i(TAG, "CameraSetting isModify: originalSetting.getMonth():"+originalSetting.getMonth()+",currentsetting.getMonth():"+currentsetting.getMonth());
		}
		else if(!originalSetting.getDay().equals(currentsetting.getDay())) 
		{
			Log.d(TAG, "CameraSetting isModify: Time Setting-Day have changed!");
		}
		else if(!originalSetting.getHour().equals(currentsetting.getHour())) 
		{
			Log.d(TAG, "CameraSetting isModify: Time Setting-Hour have changed!");
		}
		else if(!originalSetting.getMinute().equals(currentsetting.getMinute())) 
		{
			Log.d(TAG, "CameraSetting isModify: Time Setting-Minute have changed!");
			Log.i(TAG, "CameraSetting isModify: originalSetting.getMinute():"+originalSetting.getMinute());
			Log.d(TAG, "CameraSetting isModify: currentsetting.getMinute():"+currentsetting.getMinute());
		}
		else
		 {
			// This is the only path to false: all 17 compared fields are equal.
			result = false;
		 }
		return result;
	}
	/**
	 * Copies 22 fields from current into original, including all 17 that isModify compares.
	 * Calling isModify on the same pair right after backup therefore returns false, provided those
	 * values are non-null.
	 */
	public void backup(CameraSetting originalSetting, CameraSetting currentsetting)
	{

		// If either argument is null, nothing is copied and an error is logged, so the original
		// keeps its old values.
		if(originalSetting!=null&&currentsetting!=null)
		{
			// Only references are copied. Strings are immutable, and later setter calls on current
			// replace its references rather than changing the shared strings, so the original
			// keeps the saved values.
			originalSetting.setSound(currentsetting.getSound());
			originalSetting.setTVSystem(currentsetting.getTVSystem());
			originalSetting.setSDPercentForCar(currentsetting.getSDPercentForCar());
			originalSetting.setLanguage(currentsetting.getLanguage());
			originalSetting.setlullaby_max_volume(currentsetting.getlullaby_max_volume());
			originalSetting.setIr_led(currentsetting.getIr_led());
			originalSetting.setFirmware_upgrade(currentsetting.getFirmware_upgrade());
			originalSetting.setAudiodetection(currentsetting.getAudiodetection());
			originalSetting.setAudiosensitivity(currentsetting.getAudiosensitivity());
			originalSetting.setMotiondetection(currentsetting.getMotiondetection());
			originalSetting.setMotionsensitivity(currentsetting.getMotionsensitivity());
			originalSetting.setTemp_alert(currentsetting.getTemp_alert());
			originalSetting.setTemp_alert_type(currentsetting.getTemp_alert_type());
			originalSetting.setTemp_alert_max(currentsetting.getTemp_alert_max());
			originalSetting.setTemp_alert_min(currentsetting.getTemp_alert_min());

			originalSetting.setSupport_language(currentsetting.getSupport_language());
			originalSetting.setRotateImage(currentsetting.getRotateImage());
			originalSetting.setYear(currentsetting.getYear());
			originalSetting.setMonth(currentsetting.getMonth());
			originalSetting.setDay(currentsetting.getDay());
			originalSetting.setHour(currentsetting.getHour());
			originalSetting.setMinute(currentsetting.getMinute());
			
			// Logged after copying, so the two lines should agree on every copied field.
			Log.d(TAG, "CameraSetting backup originalSetting:"+originalSetting);
			Log.d(TAG, "CameraSetting backup currentsetting:"+currentsetting);			
		}
		else
		{
			Log.e(TAG, "CameraSetting backup originalSetting || currentsetting is null !!"+currentsetting);
		}
	}

	@Override
	public String toString() {
		// Lists every field except rotateImage, and leaves out the inherited resultStatus that the
		// other responses here print.
		return "CameraSetting [sound=" + sound + ", tv_system=" + tv_system
				+ ", sd_percent_for_car=" + sd_percent_for_car + ", language=" + language
				+ ", lullaby_max_volume=" + lullaby_max_volume + ", ir_led=" + ir_led + ", firmware_upgrade="
				+ firmware_upgrade + ", audiodetection=" + audiodetection
				+ ", audiosensitivity=" + audiosensitivity + ", motiondetection="
				+ motiondetection + ", motionsensitivity=" + motionsensitivity
				+ ", temp_alert=" + temp_alert + ", temp_alert_type="
				+ temp_alert_type + ", temp_alert_max=" + temp_alert_max
				+ ", temp_alert_min=" + temp_alert_min + ", support_language=" + support_language
				+ ", year=" + year + ", month=" + month
				+ ", day=" + day + ", hour=" + hour
				+ ", minute=" + minute + ", photo_resolution="
				+ photo_resolution + ", video_stamp=" + video_stamp
				+ ", photo_stamp=" + photo_stamp + ", dewarp=" + dewarp
				+ ", flash_led=" + flash_led + ", ae_meter=" + ae_meter
				+ ", flip=" + flip + ", voicerecording=" + voicerecording
				+ ", motiondetector=" + motiondetector + ", lcdTimeOut="
				+ lcdTimeOut + ", gsensor=" + gsensor + ", resolution=" + resolution + "]";
	}


}
