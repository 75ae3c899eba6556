/*
 * Builds one CameraStatus object from a camera status XML reply, using SAX callbacks. BaseParser
 * supplies currentTag and getStringValue. onCharacters compares currentTag against a fixed set of
 * element names. On a match it stores the text in the matching field and passes it to the matching
 * CameraStatus setter. Text under any other element, including wrapper elements, changes nothing
 * here. The response object is created once with the parser, so getResponse returns the same
 * instance that the callbacks filled.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraStatus;

import org.xml.sax.SAXException;

public class GetCameraStatusParser extends BaseParser<CameraStatus> {

	/**
	 * This object is created once per parser instance and never replaced, and every setter call
	 * below writes into it. If the same instance parsed a second document, values that document
	 * lacks would remain from the first.
	 */
	private CameraStatus response = new CameraStatus();
	
	
	private static final String TAG = "parser";
	/**
	 * Each name is compared to currentTag with equals, so it must match the element name exactly,
	 * including case. For example, "Nightlight" and "LED" must stay spelled as written here.
	 */
	private static final String TAG_RSSI = "RSSI";	
	private static final String TAG_ADAPTOR = "Adaptor";
	private static final String TAG_BATTERY = "Battery";
	private static final String TAG_OPTICALZOOM = "OpticalZoom";
	private static final String TAG_OPTICALZOOMMAX = "OpticalZoomMax";
	private static final String TAG_DIGITALZOOM = "DigitalZoom";
	private static final String TAG_DIGITALZOOMMAX = "DigitalZoomMax";
	private static final String TAG_LED = "LED";
	private static final String TAG_SPACE = "Space";
	private static final String TAG_RECORDING = "Recording";
	private static final String TAG_REMOTEMODE = "RemoteStreamMode";
	private static final String TAG_REMAININGTIME = "RemainingTime";
	private static final String TAG_RECORDINGTIME = "RecordingTime";
	private static final String TAG_VIDEORESOLUTION = "VideoResolution";
	private static final String TAG_PHOTORESOLUTION = "PhotoResolution";
	private static final String TAG_SD_TOTAL_SPACE = "SDTotalSpace";
	/**
	 * Matching is exact, so "SD" and "SDTotalSpace" never collide even though one name begins with
	 * the other. The order of their branches below does not matter.
	 */
	private static final String TAG_SD = "SD";
	private static final String TAG_AUDIO = "Audio";
	private static final String TAG_INVERTER = "Inverter";
	private static final String TAG_LOOP = "Loop";
	private static final String TAG_FORMATSTATUS = "FormatStatus";
	private static final String TAG_MODE = "Mode";
	private static final String TAG_GPS = "GPS";
	private static final String TAG_RTCDATE = "RTCDate";
	private static final String TAG_RTCTIME = "RTCTime";	
	private static final String TAG_PORTABLECARDV = "PortableCarDV";
	private static final String TAG_MOTION_DETECTION = "EnMotionDetection";	
	private static final String TAG_VOICE_RECORDING = "VoiceRecording";		
	private static final String TAG_TEMPERATURE = "Temperature";
	private static final String TAG_TEMPERATURE_MAX = "TemperatureMax";
	private static final String TAG_TEMPERATURE_MIN = "TemperatureMin";
	private static final String TAG_NIGHT_LIGHT = "Nightlight";
	private static final String TAG_LULLABY_PLAY = "LullabyPlay";
	private static final String TAG_LULLABY_SONG = "LullabySong";
	private static final String TAG_LULLABY_TIME = "LullabyTime";
	private static final String TAG_LULLABY_PLAYING_TIME = "LullabyPlayingTime";
	private static final String TAG_LULLABY_MODE = "LullabyMode";
	private static final String TAG_LULLABY_VOLUME = "LullabyVolume";
	private static final String TAG_NOTIFICATION = "Notification";
	private static final String TAG_NEWFIRMWAREEVENT = "NewFirmwareEvent";
	private static final String TAG_MOTIONEVENT = "MotionEvent";
	private static final String TAG_AUDIOEVENT = "AudioEvent";
	private static final String TAG_TEMPERATUREEVENT = "TemperatureEvent";
	private static final String TAG_STANDTYPE = "StandType";
	private static final String TAG_FWUPGRADESTATUS = "FwUpgradeStatus";
	/**
	 * Only the string value takes part in matching, so renaming the constant changes nothing,
	 * while changing the value changes which element is read.
	 */
	private static final String TAG_FWDOWNlOADPROGRESS = "FwDownloadProgress";
	private static final String TAG_FLASH_LED = "Flash_LED";
	/**
	 * "RemainingPhotoes" is matched literally, so it must keep this spelling for that element's
	 * text to reach setRemainPhotoes.
	 */
	private static final String TAG_REMAININGPHOTO = "RemainingPhotoes";
	private static final String TAG_CAMERA_TYPE = "CameraType";
	
	
	/**
	 * This is the only field with a starting value, but it reaches the response only after a
	 * Battery element's text arrives. A reply without Battery leaves CameraStatus with its own
	 * battery value, not this "0".
	 */
	private String battery = "0";

	/**
	 * Returns the shared response instance itself, so the caller sees whatever the callbacks have
	 * written so far.
	 */
	@Override
	protected CameraStatus getResponse() {
		return this.response;
	}

	
	/**
	 * Each field keeps the last text read for its element. In this class the fields are only
	 * written and then copied straight into response, so the value that counts is the one held by
	 * response.
	 */
	private String rssi;
	private String adaptor;
	private String opticalZoom;
	private String opticalZoomMax;
	private String digitalZoom;
	private String digitalZoomMax;
	private String led;
	private String space;
	private String recording;
	private String remoteMode;
	private String remainingTime;
	private String recordingTime;
	private String videoResolution;
	private String photoResolution;
	private String sd;
	private String sdTotalSpace;
	private String audio;
	private String inverter;
	private String loop;
	private String formatStatus;
	private String mode;
	private String gps;
	private String rtcDate;
	private String rtcTime;
	private String portablecardv;
	private String motiondetection;
	private String voicerecording;
	private String temperature;
	private String temperatureMax;
	private String temperatureMin;
	private String nightLight;
	private String lullabyPlay;
	private String lullabySong;
	private String lullabyTime;
	private String lullabyPlayingTime;
	private String lullabyMode;
	private String lullabyVolume;
	private String notification;
	private String newfirmwareevent;
	private String motionevent;
	private String audioevent;
	private String temperatureevent;
	private String standtype;
	private String fwUpgradeStatus;
	private String fwDownloadProgress;
	private String flashLed;
	private String remainPhotoes;
	private String cameraType;
	
	
	/**
	 * Each call handles one block of character data, dispatched on currentTag. When currentTag
	 * equals a known name, exactly one branch runs: it converts the chars with getStringValue,
	 * stores the text and calls the matching setter. When currentTag matches none, nothing
	 * happens, and a null currentTag is handled because equals is always called on the constant.
	 */
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		
		if(TAG_RSSI.equals(currentTag))
		{
			rssi = getStringValue(ch, start, length);
			response.setRssi(rssi);
		}
		else if(TAG_ADAPTOR.equals(currentTag))
		{
			adaptor = getStringValue(ch, start, length);
			response.setAdaptor(adaptor);
		}
		else if(TAG_BATTERY.equals(currentTag))
		{
			// This replaces the "0" default. For example, text "80" sets battery to "80" and
			// forwards that string to the response.
			battery = getStringValue(ch, start, length);
			response.setBattery(battery);
		}
		else if(TAG_OPTICALZOOM.equals(currentTag))
		{
			opticalZoom = getStringValue(ch, start, length);
			response.setOpticalZoom(opticalZoom);
		}
		else if(TAG_OPTICALZOOMMAX.equals(currentTag))
		{
			opticalZoomMax = getStringValue(ch, start, length);
			response.setOpticalZoomMax(opticalZoomMax);
		}
		else if(TAG_DIGITALZOOM.equals(currentTag))
		{
			digitalZoom = getStringValue(ch, start, length);
			response.setDigitalZoom(digitalZoom);
		}
		else if(TAG_DIGITALZOOMMAX.equals(currentTag))
		{
			digitalZoomMax = getStringValue(ch, start, length);
			response.setDigitalZoomMax(digitalZoomMax);
		}
		else if(TAG_LED.equals(currentTag))
		{
			led = getStringValue(ch, start, length);
			response.setLed(led);
		}
		else if(TAG_SPACE.equals(currentTag))
		{
			space = getStringValue(ch, start, length);
			response.setSpace(space);
		}
		else if(TAG_RECORDING.equals(currentTag))
		{
			recording = getStringValue(ch, start, length);
			response.setRecording(recording);
		}
		else if(TAG_REMOTEMODE.equals(currentTag))
		{
			remoteMode = getStringValue(ch, start, length);
			response.setRemoteMode(remoteMode);
		}
		else if(TAG_REMAININGTIME.equals(currentTag))
		{
			remainingTime = getStringValue(ch, start, length);
			response.setRemainingTime(remainingTime);
		}
		else if(TAG_RECORDINGTIME.equals(currentTag))
		{
			recordingTime = getStringValue(ch, start, length);
			response.setRecordingTime(recordingTime);
		}
		else if(TAG_VIDEORESOLUTION.equals(currentTag))
		{
			videoResolution = getStringValue(ch, start, length);
			response.setVideoResolution(videoResolution);
		}
		else if(TAG_PHOTORESOLUTION.equals(currentTag))
		{
			photoResolution = getStringValue(ch, start, length);
			response.setPhotoResolution(photoResolution);
		}
		else if(TAG_SD.equals(currentTag))
		{
			sd = getStringValue(ch, start, length);
			response.setSd(sd);
		}
		else if(TAG_SD_TOTAL_SPACE.equals(currentTag))
		{
			sdTotalSpace = getStringValue(ch, start, length);
			response.setSdTotalSpace(sdTotalSpace);
		}
		else if(TAG_AUDIO.equals(currentTag))
		{
			audio = getStringValue(ch, start, length);
			response.setAudio(audio);
		}
		else if(TAG_INVERTER.equals(currentTag))
		{
			inverter = getStringValue(ch, start, length);
			response.setInverter(inverter);
		}
		else if(TAG_LOOP.equals(currentTag))
		{
			loop = getStringValue(ch, start, length);
			response.setLoop(loop);
		}
		else if(TAG_FORMATSTATUS.equals(currentTag))
		{
			formatStatus = getStringValue(ch, start, length);
			response.setFormatStatus(formatStatus);
		}
		else if(TAG_MODE.equals(currentTag))
		{
			mode = getStringValue(ch, start, length);
			response.setMode(mode);
		}
		else if(TAG_GPS.equals(currentTag))
		{
			gps = getStringValue(ch, start, length);
			// Setter names do not always follow the field names (GPS maps to setGPS, RTCDate to
			// setRTCDate), so check each pairing when adding branches.
			response.setGPS(gps);
		}
		else if(TAG_RTCDATE.equals(currentTag))
		{
			rtcDate = getStringValue(ch, start, length);
			response.setRTCDate(rtcDate);
		}
		else if(TAG_RTCTIME.equals(currentTag))
		{
			rtcTime = getStringValue(ch, start, length);
			response.setRTCTime(rtcTime);
		}
		else if(TAG_PORTABLECARDV.equals(currentTag))
		{
			portablecardv = getStringValue(ch, start, length);
			response.setPortableCarDV(portablecardv);
		}
		else if(TAG_MOTION_DETECTION.equals(currentTag))
		{
			// The element EnMotionDetection feeds setMotionDetection, because the field and setter
			// names drop the En prefix.
			motiondetection = getStringValue(ch, start, length);
			response.setMotionDetection(motiondetection);
		}
		else if(TAG_VOICE_RECORDING.equals(currentTag))
		{
			voicerecording = getStringValue(ch, start, length);
			response.setVoiceRecording(voicerecording);
		}
		else if(TAG_TEMPERATURE.equals(currentTag))
		{
			temperature = getStringValue(ch, start, length);
			response.setTemperature(temperature);
		}
		else if(TAG_TEMPERATURE_MAX.equals(currentTag))
		{
			temperatureMax = getStringValue(ch, start, length);
			response.setTemperatureMax(temperatureMax);
		}
		else if(TAG_TEMPERATURE_MIN.equals(currentTag))
		{
			temperatureMin = getStringValue(ch, start, length);
			response.setTemperatureMin(temperatureMin);
		}
		else if(TAG_NIGHT_LIGHT.equals(currentTag))
		{
			nightLight = getStringValue(ch, start, length);
			response.setNightLight(nightLight);
		}
		else if(TAG_LULLABY_PLAY.equals(currentTag))
		{
			lullabyPlay = getStringValue(ch, start, length);
			response.setLullabyPlay(lullabyPlay);
		}
		else if(TAG_LULLABY_SONG.equals(currentTag))
		{
			lullabySong = getStringValue(ch, start, length);
			response.setLullabySong(lullabySong);
		}
		else if(TAG_LULLABY_TIME.equals(currentTag))
		{
			lullabyTime = getStringValue(ch, start, length);
			response.setLullabyTime(lullabyTime);
		}
		else if(TAG_LULLABY_PLAYING_TIME.equals(currentTag))
		{
			lullabyPlayingTime = getStringValue(ch, start, length);
			response.setLullabyPlayingTime(lullabyPlayingTime);
		}
		else if(TAG_LULLABY_MODE.equals(currentTag))
		{
			lullabyMode = getStringValue(ch, start, length);
			response.setLullabyMode(lullabyMode);
		}
		else if(TAG_LULLABY_VOLUME.equals(currentTag))
		{
			lullabyVolume = getStringValue(ch, start, length);
			response.setLullabyVolume(lullabyVolume);
		}
		else if(TAG_NOTIFICATION.equals(currentTag))
		{
			notification = getStringValue(ch, start, length);
			response.setNotification(notification);
		}
		else if(TAG_NEWFIRMWAREEVENT.equals(currentTag))
		{
			// Like every other value here, the four event elements are forwarded as raw text, with
			// no conversion to numbers or booleans.
			newfirmwareevent = getStringValue(ch, start, length);
			response.setNewfirmwareEvent(newfirmwareevent);
		}
		else if(TAG_MOTIONEVENT.equals(currentTag))
		{
			motionevent = getStringValue(ch, start, length);
			response.setMotionEvent(motionevent);
		}
		else if(TAG_AUDIOEVENT.equals(currentTag))
		{
			audioevent = getStringValue(ch, start, length);
			response.setAudioEvent(audioevent);
		}
		else if(TAG_TEMPERATUREEVENT.equals(currentTag))
		{
			temperatureevent = getStringValue(ch, start, length);
			response.setTemperatureEvent(temperatureevent);
		}
		else if(TAG_STANDTYPE.equals(currentTag))
		{
			standtype = getStringValue(ch, start, length);
			response.setStandType(standtype);
		}
		else if(TAG_FWUPGRADESTATUS.equals(currentTag))
		{
			fwUpgradeStatus = getStringValue(ch, start, length);
			response.setFwUpgradeStatus(fwUpgradeStatus);
		}
		else if(TAG_FWDOWNlOADPROGRESS.equals(currentTag))
		{
			fwDownloadProgress = getStringValue(ch, start, length);
			response.setFwDownloadProgress(fwDownloadProgress);
		}		
		else if(TAG_FLASH_LED.equals(currentTag))
		{
			flashLed= getStringValue(ch, start, length);
			response.setFlashLed(flashLed);
		}
		else if(TAG_REMAININGPHOTO.equals(currentTag))
		{
			remainPhotoes = getStringValue(ch, start, length);
			response.setRemainPhotoes(remainPhotoes);
		}
		else if(TAG_CAMERA_TYPE.equals(currentTag))
		{
			// This is the last branch. To add an element, add a constant, a field and another
			// else-if that calls the CameraStatus setter; until then its text never reaches the
			// response.
			cameraType = getStringValue(ch, start, length);
			response.setCameraType(cameraType);
		}
	}

}
