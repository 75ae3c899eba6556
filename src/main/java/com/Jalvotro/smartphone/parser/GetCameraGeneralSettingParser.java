/*
 * Turns a SAX stream of camera settings into a CameraGeneralSetting. When a CameraSetting element
 * begins, onElementStart opens a fresh CameraSetting and raises a flag for each AUDIO_DETECTION,
 * MOTION_DETECTION or TEMPERATURE_ALERT section. onCharacters copies text into that object by
 * matching the inherited currentTag. onElementEnd lowers the flags and, when the CameraSetting
 * element closes, hands the object to the response. The section flags are the shared state that
 * routes tag names reused across sections, such as ENABLE and SENSITIVITY, to the right setter,
 * and getResponse returns the one response object built with the parser.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCameraGeneralSettingParser extends BaseParser<CameraGeneralSetting> {

	/**
	 * Created once per parser and never replaced; each closed CameraSetting element is passed to
	 * it in document order.
	 */
	private CameraGeneralSetting response=new CameraGeneralSetting();
	/**
	 * Object being filled inside a CameraSetting element; it is null before the first one opens
	 * and again after each one closes, which is why every write to it sits behind an inGSetting
	 * check.
	 */
	private CameraSetting gSetting;
	private String sound;
	private String tv_system;
	private String sd_percent_for_car;
	private String language;
	private String lullaby_max_volume;
	private String firmware_upgrade;
	/**
	 * Holds the latest ENABLE text until the section flags decide whether it belongs to audio
	 * detection, motion detection or the temperature alert.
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
	 * True only between the start and end of a CameraSetting element; text read outside it still
	 * lands in the fields above but never reaches gSetting.
	 */
	boolean inGSetting = false;
	/**
	 * Section flags are plain booleans, not depth counters, so the first closing tag of a section
	 * name clears its flag.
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
	 * ENABLE is shared by three sections and SENSITIVITY by two, so the tag name alone cannot tell
	 * them apart and onCharacters consults the section flags.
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
	
	private static final String TAG_YEAR = "Year";
	private static final String TAG_MONTH = "Month";
	private static final String TAG_DAY = "Day";
	private static final String TAG_HOUR = "Hour";
	private static final String TAG_MINUTE = "Minute";
	
	
	/**
	 * Matching uses localName with String.equals, so it is exact and case-sensitive; a second
	 * CameraSetting start before the first has closed replaces gSetting with an empty object.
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
	 * Picks one branch by testing currentTag against each tag name in turn; the matching branch
	 * stores the text in its field and pushes it to gSetting only inside a CameraSetting element,
	 * while unlisted tags are ignored.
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
	}

	

	/**
	 * Each section flag is cleared on its own end tag; the inGSetting test on the CameraSetting
	 * end tag keeps a closing tag with no matching start from handing a null gSetting to the
	 * response.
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
        	// With several CameraSetting elements, setCameraGeneralSetting is called once for
        	// each, in the order they close.
        	response.setCameraGeneralSetting(gSetting);
			gSetting = null;
			inGSetting = false;
        }
	}

	/**
	 * Returned even when the input held no CameraSetting element, in which case nothing was set on
	 * it.
	 */
	@Override
	protected CameraGeneralSetting getResponse() {
		return response;
	}
	


}
