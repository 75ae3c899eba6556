/*
 * Pairs string keys for the camera's MJPEG and RTSP preview properties with a mutable bean that
 * holds the MJPEG values as raw strings. Each field matches one MJPEG_* key, for example w for
 * MJPEG_W and timeStampDay for MJPEG_TIMESTAMP_DAY. The RTSP keys have no field. Nothing in the
 * class links a key to its field, so the caller fills the bean, and fields that are never set stay
 * null.
 */
package com.dorrevex.cube.model.api;

public class CameraPreview {
	public static final String MJPEG_BITRATE = "Camera.Preview.MJPEG.bitrate";
	public static final String MJPEG_FPS = "Camera.Preview.MJPEG.fps";
	public static final String MJPEG_H = "Camera.Preview.MJPEG.h";
	public static final String MJPEG_STATUS = "Camera.Preview.MJPEG.status";
	public static final String MJPEG_TIMESTAMP = "Camera.Preview.MJPEG.TimeStamp";
	public static final String MJPEG_TIMESTAMP_DAY = "Camera.Preview.MJPEG.TimeStamp.day";
	public static final String MJPEG_TIMESTAMP_HOUR = "Camera.Preview.MJPEG.TimeStamp.hour";
	public static final String MJPEG_TIMESTAMP_MINUTE = "Camera.Preview.MJPEG.TimeStamp.minute";
	public static final String MJPEG_TIMESTAMP_MONTH = "Camera.Preview.MJPEG.TimeStamp.month";
	public static final String MJPEG_TIMESTAMP_SECOND = "Camera.Preview.MJPEG.TimeStamp.second";
	public static final String MJPEG_TIMESTAMP_YEAR = "Camera.Preview.MJPEG.TimeStamp.year";
	public static final String MJPEG_W = "Camera.Preview.MJPEG.w";
	public static final String MJPEG_WARNING = "Camera.Preview.MJPEG.WarningMSG";
	public static final String RTSP_AV = "Camera.Preview.RTSP.av";
	public static final String RTSP_AV1 = "Camera.Preview.RTSP.av1";
	public static final String RTSP_KEEPALIVE = "Camera.Preview.RTSP.keepalive";
	public static final String RTSP_RTCP = "Camera.Preview.RTSP.rtcp";
	
	/**
	 * Width and height are stored exactly as received. Callers must parse them before using them
	 * as numbers.
	 */
	private String w;
	private String h;
	/**
	 * Holds the whole MJPEG_TIMESTAMP value, while the six fields below hold its parts. The
	 * setters never keep the whole value and its parts in step.
	 */
	private String timeStamp;
	private String timeStampDay;
	private String timeStampMonth;
	private String timeStampHour;
	private String timeStampMinute;
	private String timeStampSecond;
	private String timeStampYear;
	/**
	 * Backs MJPEG_WARNING.
	 */
	private String warningMSG;
	/**
	 * Bitrate and fps are strings like the other fields. No unit or range is checked.
	 */
	private String bitrate;
	private String fps;
	/**
	 * Backs MJPEG_STATUS. Its possible values are not limited by this class.
	 */
	private String status;

	public String getW() {
		return w;
	}

	/**
	 * Every setter stores its argument as given, including null or an empty string, with no
	 * validation or trimming.
	 */
	public void setW(String w) {
		this.w = w;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Setting the whole timestamp does not update the part fields, and setting a part does not
	 * update this one.
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTimeStampDay() {
		return timeStampDay;
	}

	public void setTimeStampDay(String timeStampDay) {
		this.timeStampDay = timeStampDay;
	}

	public String getTimeStampMonth() {
		return timeStampMonth;
	}

	public void setTimeStampMonth(String timeStampMonth) {
		this.timeStampMonth = timeStampMonth;
	}

	public String getTimeStampHour() {
		return timeStampHour;
	}

	public void setTimeStampHour(String timeStampHour) {
		this.timeStampHour = timeStampHour;
	}

	public String getTimeStampMinute() {
		return timeStampMinute;
	}

	public void setTimeStampMinute(String timeStampMinute) {
		this.timeStampMinute = timeStampMinute;
	}

	public String getTimeStampSecond() {
		return timeStampSecond;
	}

	public void setTimeStampSecond(String timeStampSecond) {
		this.timeStampSecond = timeStampSecond;
	}

	public String getTimeStampYear() {
		return timeStampYear;
	}

	public void setTimeStampYear(String timeStampYear) {
		this.timeStampYear = timeStampYear;
	}

	public String getWarningMSG() {
		return warningMSG;
	}

	public void setWarningMSG(String warningMSG) {
		this.warningMSG = warningMSG;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getFps() {
		return fps;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
