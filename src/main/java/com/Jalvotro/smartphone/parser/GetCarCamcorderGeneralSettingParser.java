/*
 * Builds a CarCamcorderGeneralSetting from SAX callbacks by collecting eight setting elements into
 * one CarCamGSetting. The start of AUTO_RECORDING creates a new CarCamGSetting and turns
 * inGSetting on. While that flag is on, onCharacters copies each known element's text into the
 * CarCamGSetting. The end of G_SENSOR attaches it to the response and clears both. The code
 * therefore needs AUTO_RECORDING to open first and G_SENSOR to close last: text met outside that
 * window is kept in its field but stored in no CarCamGSetting.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CarCamGSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCarCamcorderGeneralSettingParser extends
		BaseParser<CarCamcorderGeneralSetting> {

	private CarCamcorderGeneralSetting response = new CarCamcorderGeneralSetting();
	private CarCamGSetting gSetting;
	
	private static final String TAG_AUTORECORDING = "AUTO_RECORDING";
	private static final String TAG_MOTIONDETECTOR = "MOTION_DETECTOR";
	private static final String TAG_VOICERECORDING = "VOICE_RECORDING";
	private static final String TAG_RECORDINTERVAL = "RECORD_INTERVAL";
	private static final String TAG_DELAYSHUTDOWN = "DELAY_SHUTDOWN";
	private static final String TAG_RESOLUTION = "RESOLUTION";
	private static final String TAG_LCD_TIMEOUT = "LCD_TIMEOUT";
	private static final String TAG_G_SENSOR = "G_SENSOR";
	
	
	private String autorecording;
	private String motiondetector;
	private String voicerecording;
	private String recordinterval;
	private String delayshutdown;
	private String resolution;
	private String lcdtimeout;
	private String gsensor;
	
	
	/**
	 * This flag is true exactly while gSetting is non-null. Every use of gSetting in onCharacters
	 * checks it first, so the setters are never called on null.
	 */
	boolean inGSetting=false;
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (TAG_AUTORECORDING.equals(localName)) {

			// If a second AUTO_RECORDING starts before G_SENSOR ends, this replaces the object and
			// the values gathered so far are dropped.
			gSetting = new CarCamGSetting();
			inGSetting = true;
		}
		
	}
	
	@Override
	protected CarCamcorderGeneralSetting getResponse() {
		return this.response;
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		
		if (TAG_AUTORECORDING.equals(currentTag)) {
			
			autorecording = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setAutoRecording(autorecording);
			} 
		} else if (TAG_MOTIONDETECTOR.equals(currentTag)) {
			motiondetector = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setMotionDetector(motiondetector);
			} 
		} else if (TAG_VOICERECORDING.equals(currentTag)) {
			voicerecording = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setVoiceRecording(voicerecording);
			} 
		} else if (TAG_RECORDINTERVAL.equals(currentTag)) {
			recordinterval = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setRecordInterval(recordinterval);
			} 
		} else if (TAG_DELAYSHUTDOWN.equals(currentTag)) {
			delayshutdown = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setDelayedShutdown(delayshutdown);
			} 
		}  else if (TAG_RESOLUTION.equals(currentTag)) {
			resolution = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setResolution(resolution);
			} 
		}  else if (TAG_LCD_TIMEOUT.equals(currentTag)) {
			lcdtimeout = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setLcdTimeOut(lcdtimeout);
			} 
		}  else if (TAG_G_SENSOR.equals(currentTag)) {
			gsensor = getStringValue(ch, start, length);
			if (inGSetting) {
				gSetting.setGsensor(gsensor);
			} 
		}
		
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {

		// Only the end of G_SENSOR completes a group. If G_SENSOR never closes,
		// setCarCamGeneralSetting is never called. Requiring inGSetting means a stray G_SENSOR end
		// outside a group passes nothing.
		if (TAG_G_SENSOR.equals(localName) && inGSetting) {

			response.setCarCamGeneralSetting(gSetting);
			gSetting = null;
			inGSetting = false;
		} 
	}
}
