/*
 * Builds a CameraSetting from a SAX stream with the same three steps as the general-setting
 * parser, plus photo, video and device tags. onElementStart starts a new object at each
 * CameraSetting element and raises the AUDIO_DETECTION, MOTION_DETECTION and TEMPERATURE_ALERT
 * flags. onCharacters routes text by the inherited currentTag into that object, and onElementEnd
 * lowers the flags. Here the filled object itself is the result: it stays referenced after its
 * element closes, and getResponse returns it. The section flags are the shared state that decide
 * where the reused ENABLE and SENSITIVITY tags go.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCameraSettingParser extends BaseParser<CameraSetting> {

	private CameraSetting response=new CameraSetting();
	/**
	 * Null until the first CameraSetting element starts, then replaced by a new empty object at
	 * every later start, so the result carries only the last such element's values.
	 */
	private CameraSetting gSetting;
	private String sound;
	private String tv_system;
	private String sd_percent_for_car;
	private String language;
	private String lullaby_max_volume;
	private String firmware_upgrade;
	/**
	 * Latest ENABLE text, kept until the section flags decide which setter receives it.
	 */
	private String enable_ornot = "";
	private String sensitivityvalue = "";
	private String audiodetectionenable = "";
	private String audiosensitivity = "";
	private String motiondetectionenable = "";
	private String motionsensitivity = "";
	private String temp_alert_enable = "";
	private String temp_alert_type = "";
	private String temp_alert_max = "";
	private String temp_alert_min = "";
	private String ir_led;
	private String support_language = "";
	private String rotate_image = "";
	/**
	 * Each field holds the last text seen for its tag, whether or not that text was inside a
	 * CameraSetting element.
	 */
	private String photo_resolution = "";
	private String video_stamp = "";
	private String photo_stamp = "";
	private String dewarp = "";
	private String flash_led = "";
	private String ae_meter = "";
	private String flip = "";
	private String resolution;
	private String voicerecording;
	private String motiondetector;
	private String lcdtimeout;
	private String gsensor;
	
	/**
	 * False outside CameraSetting elements; before the first one gSetting is still null, so this
	 * guard also keeps onCharacters from dereferencing it.
	 */
	boolean inGSetting = false;
	/**
	 * Plain booleans rather than depth counters, so the first closing tag of a section name clears
	 * its flag.
	 */
	boolean inAudiodetection = false;
	boolean inMotiondetection = false;
	boolean inTempAlert = false;
	
	private String year;
	private String month;
	private String day;
	private String hour;
	private String minute;
	
	//General setting tag
	private static final String TAG_CAMERA_SETTING = "CameraSetting";
	private static final String TAG_SOUND = "Sound";
	private static final String TAG_TV_SYSTEM = "TVSystem";
	private static final String TAG_SD_PERCENT_FOR_CAR = "SDPercentForCar";
	private static final String TAG_LANGUAGE = "LANGUAGE";
	private static final String TAG_LULLABY_MAX_VOLUME = "LULLABY_MAX_VOLUME";
	private static final String TAG_AUDIO_DETECTION = "AUDIO_DETECTION";
	/**
	 * ENABLE appears in three sections and SENSITIVITY in two; equal strings mean onCharacters
	 * must use the section flags to tell them apart.
	 */
	private static final String TAG_AUDIO_DETECTION_ENABLE = "ENABLE";
	private static final String TAG_AUDIO_SENSITIVITY = "SENSITIVITY";
	private static final String TAG_MOTION_DETECTION = "MOTION_DETECTION";
	private static final String TAG_MOTION_DETECTION_ENABLE = "ENABLE";
	private static final String TAG_MOTION_SENSITIVITY = "SENSITIVITY";
	private static final String TAG_IR_LED = "IR_LED";
	private static final String TAG_TEMPERATURE_ALERT = "TEMPERATURE_ALERT";
	private static final String TAG_TEMPERATURE_ALERT_ENABLE = "ENABLE";
	private static final String TAG_TEMPERATURE_TYPE = "TYPE";
	private static final String TAG_TEMPERATURE_MAX = "MAX";
	private static final String TAG_TEMPERATURE_MIN = "MIN";
	private static final String TAG_SUPPORT_LANGUAGE = "SUPPORT_LANGUAGE";
	private static final String TAG_FW_UPGRADE = "FW_UPGRADE";
	private static final String TAG_ROTATE_IMAGE = "ROTATE_IMAGE";
	private static final String TAG_PHOTO_RESOLUTION = "PHOTO_RESOLUTION";
	private static final String TAG_VIDEO_STAMP = "VIDEO_STAMP";
	private static final String TAG_PHOTO_STAMP = "PHOTO_STAMP";
	private static final String TAG_DEWARP = "DEWARP";
	private static final String TAG_FLASH_LED = "FLASH_LED";
	private static final String TAG_AE_METER = "AE_METER";
	private static final String TAG_FLIP = "FLIP";
	
	private static final String TAG_YEAR = "Year";
	private static final String TAG_MONTH = "Month";
	private static final String TAG_DAY = "Day";
	private static final String TAG_HOUR = "Hour";
	private static final String TAG_MINUTE = "Minute";
	/**
	 * RESOLUTION and PHOTO_RESOLUTION are separate names, and String.equals compares whole
	 * strings, so PHOTO_RESOLUTION text never reaches the RESOLUTION branch.
	 */
	private static final String TAG_RESOLUTION = "RESOLUTION";
	private static final String TAG_VOICERECORDING = "VOICE_RECORDING";
	private static final String TAG_MOTIONDETECTOR = "MOTION_DETECTOR";
	private static final String TAG_LCD_TIMEOUT = "LCD_TIMEOUT";
	private static final String TAG_G_SENSOR = "G_SENSOR";
	
	/**
	 * Matching is exact and case-sensitive on localName; a CameraSetting start discards whatever
	 * the previous object held by creating an empty one.
	 */
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if(TAG_CAMERA_SETTING.equals(localName)) {
        	gSetting=new CameraSetting();
			inGSetting = true;
        }
		if(TAG_AUDIO_DETECTION.equals(localName)) {
			inAudiodetection = true;
		}
		if(TAG_MOTION_DETECTION.equals(localName)) {
			inMotiondetection = true;
		}
		if(TAG_TEMPERATURE_ALERT.equals(localName)) {
			inTempAlert = true;
		}
	}

	/**
	 * Tests currentTag against each tag name in turn and runs the first match; that branch stores
	 * the text in its field and applies it to gSetting only inside a CameraSetting element, and
	 * unlisted tags are ignored.
	 */
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {

	if(TAG_SOUND.equals(currentTag)){
			sound = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setSound(sound);
			}
		}else if(TAG_TV_SYSTEM.equals(currentTag)){
			tv_system = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setTVSystem(tv_system);
			}
		}else if(TAG_SD_PERCENT_FOR_CAR.equals(currentTag)){
			sd_percent_for_car= getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setSDPercentForCar(sd_percent_for_car);
			}
		}else if(TAG_LANGUAGE.equals(currentTag)){
			language = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setLanguage(language);
			}
		}else if(TAG_SUPPORT_LANGUAGE.equals(currentTag)){
			support_language = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setSupport_language(support_language);
			}
		}
		else if(TAG_LULLABY_MAX_VOLUME.equals(currentTag)) {
			lullaby_max_volume = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setlullaby_max_volume(lullaby_max_volume);
			}
		}
		else if(TAG_IR_LED.equals(currentTag)) {
			ir_led = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setIr_led(ir_led);
			}
		}
		else if(TAG_FW_UPGRADE.equals(currentTag)) {
			firmware_upgrade = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setFirmware_upgrade(firmware_upgrade);
			}
		}
		else if(TAG_AUDIO_DETECTION_ENABLE.equals(currentTag) || TAG_MOTION_DETECTION_ENABLE.equals(currentTag) || TAG_TEMPERATURE_ALERT_ENABLE.equals(currentTag)) {
			enable_ornot = getStringValue(ch,start,length);
			if(inGSetting && inAudiodetection) {
				audiodetectionenable = enable_ornot;
				gSetting.setAudiodetection(audiodetectionenable);
			} else if(inGSetting && inMotiondetection) {
				motiondetectionenable = enable_ornot;
				gSetting.setMotiondetection(motiondetectionenable);
			} else if(inGSetting && inTempAlert) {
				temp_alert_enable = enable_ornot;
				gSetting.setTemp_alert(temp_alert_enable);
			}
		}
		else if(TAG_AUDIO_SENSITIVITY.equals(currentTag) || TAG_MOTION_SENSITIVITY.equals(currentTag)) {
			sensitivityvalue = getStringValue(ch,start,length);
			if(inGSetting && inAudiodetection) {
				audiosensitivity = sensitivityvalue;
				gSetting.setAudiosensitivity(audiosensitivity);
			} else if(inGSetting && inMotiondetection) {
				motionsensitivity = sensitivityvalue;
				gSetting.setMotionsensitivity(motionsensitivity);
			}
		}
		else if(TAG_TEMPERATURE_TYPE.equals(currentTag)) {
			temp_alert_type = getStringValue(ch,start,length);
			if(inGSetting && inTempAlert) {
				gSetting.setTemp_alert_type(temp_alert_type);
			}
		}
		else if(TAG_TEMPERATURE_MAX.equals(currentTag)) {
			temp_alert_max = getStringValue(ch,start,length);
			if(inGSetting && inTempAlert) {
				gSetting.setTemp_alert_max(temp_alert_max);
			}
		}
		else if(TAG_TEMPERATURE_MIN.equals(currentTag)) {
			temp_alert_min = getStringValue(ch,start,length);
			if(inGSetting && inTempAlert) {
				gSetting.setTemp_alert_min(temp_alert_min);
			}
		}
		else if(TAG_ROTATE_IMAGE.equals(currentTag)) {
			rotate_image = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setRotateImage(rotate_image);
			}
		} 
		else if(TAG_YEAR.equals(currentTag)) {
			year = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setYear(year);
			}
		} 
		else if(TAG_MONTH.equals(currentTag)) {
			month = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setMonth(month);
			}
		} 
		else if(TAG_DAY.equals(currentTag)) {
			day = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setDay(day);
			}
		} 
		else if(TAG_HOUR.equals(currentTag)) {
			hour = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setHour(hour);
			}
		} 
		else if(TAG_MINUTE.equals(currentTag)) {
			minute = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setMinute(minute);
			}
		} 
		else if(TAG_PHOTO_RESOLUTION.equals(currentTag)) {
			photo_resolution = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setPhotoResolution(photo_resolution);
			}
		} 
		else if(TAG_VIDEO_STAMP.equals(currentTag)) {
			video_stamp = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setVideoStamp(video_stamp);
			}
		} 
		else if(TAG_PHOTO_STAMP.equals(currentTag)) {
			photo_stamp = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setPhotoStamp(photo_stamp);
			}
		} 
		else if(TAG_DEWARP.equals(currentTag)) {
			dewarp = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setDewarp(dewarp);
			}
		} 
		else if(TAG_FLASH_LED.equals(currentTag)) {
			flash_led = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setFlashLed(flash_led);
			}
		} 
		else if(TAG_AE_METER.equals(currentTag)) {
			ae_meter = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setAeMeter(ae_meter);
			}
		} 
		else if(TAG_FLIP.equals(currentTag)) {
			flip = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setFlip(flip);
			}
		} 
		else if(TAG_VOICERECORDING.equals(currentTag)) {
			voicerecording = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setVoiceRecording(voicerecording);
			}
		} 
		else if(TAG_MOTIONDETECTOR.equals(currentTag)) {
			motiondetector = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setMotionDetector(motiondetector);
			}
		}
		else if(TAG_LCD_TIMEOUT.equals(currentTag)) {
			lcdtimeout = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setLcdTimeOut(lcdtimeout);
			}
		} 
		else if(TAG_G_SENSOR.equals(currentTag)) {
			gsensor = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setGsensor(gsensor);
			}
		} 
		else if(TAG_RESOLUTION.equals(currentTag)) {
			resolution = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setResolution(resolution);
			}
		}
	}

	

	/**
	 * The CameraSetting end tag only clears inGSetting; gSetting keeps its values so getResponse
	 * can return them once parsing ends.
	 */
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {

		if(TAG_AUDIO_DETECTION.equals(localName)) {
			inAudiodetection = false;
		}
		if(TAG_MOTION_DETECTION.equals(localName)) {
			inMotiondetection = false;
		}
		if(TAG_TEMPERATURE_ALERT.equals(localName)) {
			inTempAlert = false;
		}
		if(TAG_CAMERA_SETTING.equals(localName)&&inGSetting){
			inGSetting = false;
        }
	}

	/**
	 * Null when the input held no CameraSetting element; otherwise the object from the last
	 * CameraSetting start.
	 */
	@Override
	protected CameraSetting getResponse() {
		return gSetting;
	}

}
