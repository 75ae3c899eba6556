/*
 * Holds one snapshot of a camera's reported state as a flat set of text values, on top of the
 * result status it inherits from BaseResponse. Each value has a getter and setter that store and
 * return it unchanged, with no parsing or checking. Any numeric, on/off or coded meaning must be
 * decoded by whoever reads it. toString joins most of the values and the inherited resultStatus
 * into one line.
 */
package com.Jalvotro.smartphone.pojo;

public class CameraStatus extends BaseResponse {

    /**
     * Every state value is a String with no conversion or range check, so a reader that needs a
     * number must parse it itself and will meet a malformed or null value only at that point.
     */
    private String rssi;
    private String battery;
    private String led;
    private String space;
    private String sd;
    private String sdTotalSpace;
    private String recording;
    private String remoteMode;
    private String remainingTime;
    private String mode;
    private String recordingTime;
    private String opticalZoom;
    private String opticalZoomMax;
    private String digitalZoom;
    private String digitalZoomMax;
    private String photoResolution;
    private String videoResolution;
    private String audio;
    private String inverter;
    private String loop;
    private String formatStatus;
    private String adaptor;
    private String motiondetection;
    private String voicerecording;
    private String gps;
    private String rtcDate;
    private String rtcTime;
    private String portablecardv; 
    private String temperature;
    private String temperatureMax;
    private String temperatureMin;
    private String nightLight;
    private String lullabyPlay;
    /**
     * This field and the two lullaby fields after it start as "0" rather than null. A fresh object
     * therefore returns "0" from getLullabySong but null from getLullabyMode, so a null check
     * cannot tell whether these three were ever reported.
     */
    private String lullabySong = "0";
    private String lullabyTime = "0";
    private String lullabyPlayingTime = "0";
    private String lullabyMode;
    private String notification;
    /**
     * Also starts as "0", so getNewfirmwareEvent returns null only after null is passed to its
     * setter, while motionevent and audioevent beside it start as null.
     */
    private String newfirmwareevent = "0";   
    private String motionevent;
    private String audioevent;
    /**
     * The underscore spelling belongs to the field only; its accessors are getTemperatureEvent and
     * setTemperatureEvent, so the bean property is temperatureEvent.
     */
    private String temperature_event;
    private String standtype;
    private String fwUpgradeStatus;
    private String fwDownloadProgress;
    private String lullabyVolume;
    private String flashLed;    
    /**
     * Reached through getRemainPhotoes and setRemainPhotoes, so the bean property is remainPhotoes
     * while the field and its toString label say remainingPhotoes.
     */
    private String remainingPhotoes;
    private String cameraType;

    /**
     * Each getter in this class returns the stored reference as it is, null included.
     */
    public String getRssi() {
        return rssi;
    }
    /**
     * Setters store the argument without trimming or validation, and passing null clears a value,
     * including the three lullaby fields and newfirmwareevent that start as "0".
     */
    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
    public String getBattery() {
        return battery;
    }
    public void setBattery(String battery) {
        this.battery = battery;
    }
    public String getLed() {
        return led;
    }
    public void setLed(String led) {
        this.led = led;
    }
    public String getSpace() {
        return space;
    }
    public void setSpace(String space) {
        this.space = space;
    }
	public String getRecording() {
		return recording;
	}
	public void setRecording(String recording) {
		this.recording = recording;
	}
	public String getRemoteMode() {
		return remoteMode;
	}
	public void setRemoteMode(String remoteMode) {
		this.remoteMode = remoteMode;
	}
	public String getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}
	public String getRecordingTime() {
		return recordingTime;
	}
	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}
	/**
	 * The optical pair and the digital pair below are each stored as two separate strings, and
	 * nothing here keeps a zoom value within its max.
	 */
	public String getOpticalZoom() {
		return opticalZoom;
	}
	public void setOpticalZoom(String opticalZoom) {
		this.opticalZoom = opticalZoom;
	}
	public String getOpticalZoomMax() {
		return opticalZoomMax;
	}
	public void setOpticalZoomMax(String opticalZoomMax) {
		this.opticalZoomMax = opticalZoomMax;
	}
	public String getDigitalZoom() {
		return digitalZoom;
	}
	public void setDigitalZoom(String digitalZoom) {
		this.digitalZoom = digitalZoom;
	}
	public String getDigitalZoomMax() {
		return digitalZoomMax;
	}
	public void setDigitalZoomMax(String digitalZoomMax) {
		this.digitalZoomMax = digitalZoomMax;
	}
	public String getSd() {
		return sd;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}
	public String getSdTotalSpace() {
		return sdTotalSpace;
	}
	public void setSdTotalSpace(String sdTotalSpace) {
		this.sdTotalSpace = sdTotalSpace;
	}
	public String getPhotoResolution() {
		return photoResolution;
	}
	public void setPhotoResolution(String photoResolution) {
		this.photoResolution = photoResolution;
	}
	public String getVideoResolution() {
		return videoResolution;
	}
	public void setVideoResolution(String videoResolution) {
		this.videoResolution = videoResolution;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getInverter() {
		return inverter;
	}
	public void setInverter(String inverter) {
		this.inverter = inverter;
	}
	public String getLoop() {
		return loop;
	}
	public void setLoop(String loop) {
		this.loop = loop;
	}
	public String getFormatStatus() {
		return formatStatus;
	}
	public void setFormatStatus(String formatStatus) {
		this.formatStatus = formatStatus;
	}
	public String getAdaptor() {
		return adaptor;
	}
	public void setAdaptor(String adaptor) {
		this.adaptor = adaptor;
	}
	/**
	 * Maps the all-lowercase field motiondetection to the bean property motionDetection; the
	 * voicerecording pair below works the same way and gives voiceRecording.
	 */
	public String getMotionDetection() {
		return motiondetection;
	}
	public void setMotionDetection(String motiondetection) {
		this.motiondetection = motiondetection;
	}
	public String getVoiceRecording() {
		return voicerecording;
	}
	public void setVoiceRecording(String voicerecording) {
		this.voicerecording = voicerecording;
	}
	/**
	 * Under the JavaBeans naming rule a name whose first two letters are capitals keeps its case,
	 * so this pair forms the property GPS, not gps.
	 */
	public String getGPS() {
		return gps;
	}
	public void setGPS(String gps) {
		this.gps = gps;
	}
	/**
	 * By the same rule this pair forms the property RTCDate, and the pair after it forms RTCTime.
	 */
	public String getRTCDate() {
		return rtcDate;
	}
	public void setRTCDate(String rtcDate) {
		this.rtcDate = rtcDate;
	}
	public String getRTCTime() {
		return rtcTime;
	}
	public void setRTCTime(String rtcTime) {
		this.rtcTime = rtcTime;
	}
	/**
	 * Decapitalizing PortableCarDV gives the property portableCarDV, which differs from the
	 * all-lowercase field portablecardv.
	 */
	public String getPortableCarDV() {
		return portablecardv;
	}
	public void setPortableCarDV(String portablecardv) {
		this.portablecardv = portablecardv;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	/**
	 * The max and min are stored apart from temperature as text, so compare them only after
	 * parsing: as strings "9".compareTo("10") is positive and "9" would rank above "10".
	 */
	public String getTemperatureMax() {
		return temperatureMax;
	}
	public void setTemperatureMax(String temperatureMax) {
		this.temperatureMax = temperatureMax;
	}
	public String getTemperatureMin() {
		return temperatureMin;
	}
	public void setTemperatureMin(String temperatureMin) {
		this.temperatureMin = temperatureMin;
	}
	public String getNightLight() {
		return nightLight;
	}
	public void setNightLight(String nightLight) {
		this.nightLight = nightLight;
	}
	public String getLullabyPlay() {
		return lullabyPlay;
	}
	public void setLullabyPlay(String lullabyPlay) {
		this.lullabyPlay = lullabyPlay;
	}	
	public String getLullabySong() {
		return lullabySong;
	}
	public void setLullabySong(String lullabySong) {
		this.lullabySong = lullabySong;
	}		
	public String getLullabyTime() {
		return lullabyTime;
	}
	public void setLullabyTime(String lullabyTime) {
		this.lullabyTime = lullabyTime;
	}		
	public String getLullabyPlayingTime() {
		return lullabyPlayingTime;
	}
	public void setLullabyPlayingTime(String lullabyPlayingTime) {
		this.lullabyPlayingTime = lullabyPlayingTime;
	}		
	public String getLullabyMode() {
		return lullabyMode;
	}
	public void setLullabyMode(String lullabyMode) {
		this.lullabyMode = lullabyMode;
	}		
	public String getLullabyVolume() {
		return lullabyVolume;
	}
	public void setLullabyVolume(String lullabyVolume) {
		this.lullabyVolume = lullabyVolume;
	}	
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	/**
	 * Gives the bean property newfirmwareEvent for the field newfirmwareevent.
	 */
	public String getNewfirmwareEvent() {
		return newfirmwareevent;
	}
	public void setNewfirmwareEvent(String newfirmwareevent) {
		this.newfirmwareevent = newfirmwareevent;
	}	
    public String getMotionEvent() {
		return motionevent;
	}
	public void setMotionEvent(String motionevent) {
		this.motionevent =  motionevent;
	}	
	
    public String getAudioEvent() {
		return audioevent;
	}
	public void setAudioEvent(String audioevent) {
		this.audioevent = audioevent;
	}	

    public String getTemperatureEvent() {
		return temperature_event;
	}
	public void setTemperatureEvent(String temperature_event) {
		this.temperature_event = temperature_event;
	}		
    public String getStandType() {
		return standtype;
	}
	public void setStandType(String standtype) {
		this.standtype = standtype;
	}	
	public String getFwUpgradeStatus() {
		return fwUpgradeStatus;
	}
	public void setFwUpgradeStatus(String fwUpgradeStatus) {
		this.fwUpgradeStatus = fwUpgradeStatus;
	}	
	public String getFwDownloadProgress() {
		return fwDownloadProgress;
	}
	public void setFwDownloadProgress(String fwDownloadProgress) {
		this.fwDownloadProgress = fwDownloadProgress;
	}
	public String getFlashLed() {
		return flashLed;
	}
	public void setFlashLed(String flashLed) {
		this.flashLed = flashLed;
	}	    
	public String getRemainPhotoes() {
		return remainingPhotoes;
	}
	public void setRemainPhotoes(String remainingPhotoes) {
		this.remainingPhotoes = remainingPhotoes;
	}	    
	public String getCameraType() {
		return cameraType;
	}
	public void setCameraType(String cameraType) {
		this.cameraType = cameraType;
	}		
	/**
	 * Built by plain concatenation, so unset fields print as null. It follows its own order, with
	 * adaptor second, and leaves out mode, the four zoom fields and both resolutions. It ends with
	 * resultStatus from BaseResponse.
	 */
	@Override
	public String toString() {
		return "CameraStatus [rssi=" + rssi + ", adaptor=" + adaptor
				+ ", battery=" + battery + ", led=" + led + ", space=" + space
				+ ", sd=" + sd + ", sdTotalSpace=" + sdTotalSpace
				+ ", formatStatus=" + formatStatus + ", recording=" + recording
				+ ", remoteMode=" + remoteMode + ", remainingTime="
				+ remainingTime + ", recordingTime=" + recordingTime
				+ ", audio=" + audio + ", inverter=" + inverter + ", loop="
				+ loop + ", motiondetection=" + motiondetection
				+ ", voicerecording=" + voicerecording + ", gps=" + gps
				+ ", rtcDate=" + rtcDate + ", rtcTime=" + rtcTime
				+ ", portablecardv=" + portablecardv + ", temperature="
				+ temperature + ", temperatureMax=" + temperatureMax
				+ ", temperatureMin=" + temperatureMin + ", nightLight="
				+ nightLight + ", lullabyPlay=" + lullabyPlay + ", lullabySong="
				+ lullabySong + ", lullabyTime="
				+ lullabyTime + ", lullabyPlayingTime="
				+ lullabyPlayingTime + ", lullabyMode=" + lullabyMode  
				+ ", notification=" + notification + ", newfirmwareevent="
				+ newfirmwareevent + ", motionevent="
				+ motionevent + ", audioevent=" + audioevent + ", temperature_event="
				+ temperature_event + ", standtype=" + standtype + ", fwUpgradeStatus=" + fwUpgradeStatus
				+ ", fwDownloadProgress=" + fwDownloadProgress + ", lullabyVolume=" + lullabyVolume  
				+ ", flashLed=" + flashLed + ", remainingPhotoes=" + remainingPhotoes
				+ ", cameraType=" + cameraType
				+ ", resultStatus=" + resultStatus + "]";
	}	
}
