/*
 * Builds a FlirGeneralSetting from a camera settings XML reply, using the SAX callbacks of
 * BaseParser. onElementStart opens a FlirGSetting at CameraSetting and raises flags for the audio,
 * motion and temperature blocks. onCharacters routes each text value by the inherited currentTag
 * and, where tag names repeat across blocks, by those flags. onElementEnd lowers the flags and
 * hands the finished FlirGSetting to the response. Values reach gSetting only while inside
 * CameraSetting, so the same tags outside it are read but dropped.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.FlirGSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFlirGeneralSettingParser extends BaseParser<FlirGeneralSetting> {
	
	private static final String TAG_CAMERASETTING = "CameraSetting";
	private static final String TAG_STREAM_RESOLUTION = "STREAM_RESOLUTION";
	
	private static final String TAG_AUDIO_DETECTION = "AUDIO_DETECTION";
	private static final String TAG_AUDIO_DETECTION_ENABLE = "ENABLE";
	private static final String TAG_AUDIO_SENSITIVITY = "SENSITIVITY";
	private static final String TAG_MOTION_DETECTION = "MOTION_DETECTION";
	private static final String TAG_MOTION_DETECTION_ENABLE = "ENABLE";
	private static final String TAG_MOTION_SENSITIVITY = "SENSITIVITY";
	private static final String TAG_TEMPERATURE_ALERT = "TEMPERATURE_ALERT";
	private static final String TAG_TEMPERATURE_ALERT_ENABLE = "ENABLE";
	private static final String TAG_TEMPERATURE_TYPE = "TYPE";
	private static final String TAG_TEMPERATURE_MAX = "MAX";
	private static final String TAG_TEMPERATURE_MIN = "MIN";
	private static final String TAG_EMAIL_ALERT = "EMAIL_ALERT";
	private static final String TAG_MAX_BANDWIDTH = "MAX_BANDWIDTH";
	
	/**
	 * Settings being filled. It is non-null only between the start and end of CameraSetting, which
	 * is why every write to it is guarded by inGSetting.
	 */
	private FlirGSetting gSetting;
	
	private FlirGeneralSetting response = new FlirGeneralSetting();
	private String streamresolution = "";
	/**
	 * Holders for the last text read for each tag. Only gSetting and response carry results out of
	 * the parser.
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
	private String email_alert = "";
	private String max_bandwidth = "";
	
	/**
	 * Section flags, set on element start and cleared on element end. They let ENABLE and
	 * SENSITIVITY, whose names repeat across blocks, reach the right setter.
	 */
	boolean inGSetting = false;
	boolean inAudiodetection = false;
	boolean inMotiondetection = false;
	boolean inTempAlert = false;
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh FlirGSetting is made at each CameraSetting start, so values from an earlier
		// block are not carried over.
		if (TAG_CAMERASETTING.equals(localName)) {
			gSetting = new FlirGSetting();
			inGSetting = true;
		}
		
		if (TAG_AUDIO_DETECTION.equals(localName)) {
			inAudiodetection = true;
		}
		
		if (TAG_MOTION_DETECTION.equals(localName)) {
			inMotiondetection = true;
		}
		
		if (TAG_TEMPERATURE_ALERT.equals(localName)) {
			inTempAlert = true;
		}
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_STREAM_RESOLUTION.equals(currentTag)) {
			streamresolution = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setResolution(streamresolution);
			}
		} 
		else if (TAG_AUDIO_DETECTION_ENABLE.equals(currentTag) || TAG_MOTION_DETECTION_ENABLE.equals(currentTag) || TAG_TEMPERATURE_ALERT_ENABLE.equals(currentTag)) {
			// the same tag name is shared by all sections; the enclosing section decides the target
			enable_ornot = getStringValue(ch, start, length);
			// Checks run audio, then motion, then temperature. For example, ENABLE text "1" inside
			// MOTION_DETECTION finds inAudiodetection false and inMotiondetection true, so only
			// setMotiondetectionEnable receives it.
			if (inGSetting && inAudiodetection) {
				audiodetectionenable = enable_ornot;
				gSetting.setAudiodetectionEnable(audiodetectionenable);
			}
			else if (inGSetting && inMotiondetection) {
				motiondetectionenable = enable_ornot;
				gSetting.setMotiondetectionEnable(motiondetectionenable);
			}
			
			else if (inGSetting && inTempAlert) {
				temp_alert_enable = enable_ornot;
				gSetting.setTemp_alertEnable(temp_alert_enable);
			}
		}
		else if (TAG_AUDIO_SENSITIVITY.equals(currentTag) || TAG_MOTION_SENSITIVITY.equals(currentTag)) {
			// Only the audio and motion blocks are matched for SENSITIVITY. Inside
			// TEMPERATURE_ALERT neither branch fires, so the value is read but not stored.
			sensitivityvalue = getStringValue(ch, start, length);
			if (inGSetting && inAudiodetection) {
				audiosensitivity = sensitivityvalue;
				gSetting.setAudiosensitivity(audiosensitivity);
			}
			else if (inGSetting && inMotiondetection) {
				motionsensitivity = sensitivityvalue;
				gSetting.setMotionsensitivity(motionsensitivity);
			}
		}
		else if (TAG_TEMPERATURE_TYPE.equals(currentTag)) {
			temp_alert_type = getStringValue(ch, start, length);
			if (inGSetting && inTempAlert) {
				gSetting.setTemp_alertType(temp_alert_type);
			}
		}
		else if (TAG_TEMPERATURE_MAX.equals(currentTag)) {
			temp_alert_max = getStringValue(ch, start, length);
			if (inGSetting && inTempAlert) {
				gSetting.setTemp_alertMax(temp_alert_max);
			}
		}
		else if (TAG_TEMPERATURE_MIN.equals(currentTag)) {
			temp_alert_min = getStringValue(ch, start, length);
			if (inGSetting && inTempAlert) {
				gSetting.setTemp_alertMin(temp_alert_min);
			}
		}
		else if (TAG_MAX_BANDWIDTH.equals(currentTag)) {
			// MAX_BANDWIDTH and EMAIL_ALERT need only inGSetting, so they are taken wherever they
			// sit inside CameraSetting.
			max_bandwidth = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setMax_bandwidth(max_bandwidth);
			}
		}
		else if (TAG_EMAIL_ALERT.equals(currentTag)) {
			email_alert = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setEmail_alert(email_alert);
			}
		}
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		// The inGSetting check keeps a CameraSetting end with no matching start from storing a
		// null gSetting.
		if (TAG_CAMERASETTING.equals(localName) && inGSetting) {
			response.setFlirGeneralSetting(gSetting);
			gSetting = null;
			inGSetting = false;
		}
		
		// Flags are cleared as each block closes. For example, once AUDIO_DETECTION ends, an
		// ENABLE in MOTION_DETECTION no longer falls into the audio branch, which is checked
		// first.
		if (TAG_AUDIO_DETECTION.equals(localName)) {
			inAudiodetection = false;
		}
		
		if (TAG_MOTION_DETECTION.equals(localName)) {
			inMotiondetection = false;
		}
		
		if (TAG_TEMPERATURE_ALERT.equals(localName)) {
			inTempAlert = false;
		}
	}
	
	@Override
	protected FlirGeneralSetting getResponse() {
		return response;
	}
	
}
