/*
 * Holds string keys for camera menu settings, each starting with "Camera.Menu.". The class has no
 * state or methods; callers use the values as setting names.
 */
package com.dorrevex.cube.model.api;

public class CameraMenu {
	public static final String AWB = "Camera.Menu.AWB";
	public static final String DEFMODE = "Camera.Menu.DefMode";
	public static final String EV = "Camera.Menu.EV";
	public static final String FLICKER = "Camera.Menu.Flicker";
	/**
	 * The key is spelled "FWversion", unlike the constant name, so code that matches keys must
	 * compare against the value and not the constant name.
	 */
	public static final String FW_VERSION = "Camera.Menu.FWversion";
	public static final String HDR = "Camera.Menu.HDR";
	public static final String IMAGE_RES = "Camera.Menu.ImageRes";
	/**
	 * Unlike its neighbours, this key reads as a yes/no state rather than a setting choice, but
	 * the class stores it the same way as a plain string.
	 */
	public static final String IS_STREAMING = "Camera.Menu.IsStreaming";
	public static final String LOOPING_VIDEO = "Camera.Menu.LoopingVideo";
	public static final String MTD = "Camera.Menu.MTD";
	public static final String PHOTO_BURST = "Camera.Menu.PhotoBurst";
	public static final String POWER_SAVING = "Camera.Menu.PowerSaving";
	/**
	 * This is the only key in the class that contains a hyphen.
	 */
	public static final String Q_SHOT = "Camera.Menu.Q-SHOT";
	public static final String SD0 = "Camera.Menu.SD0";
	public static final String SOUND_INDICATOR = "Camera.Menu.SoundIndicator";
	public static final String SPOT_METER = "Camera.Menu.SpotMeter";
	public static final String STATUS_LIGHTS = "Camera.Menu.StatusLights";
	public static final String TIMELAPSE = "Camera.Menu.Timelapse";
	public static final String TV = "Camera.Menu.TV";
	public static final String TV_SYSTEM = "Camera.Menu.TVSystem";
	public static final String UI_MODE = "Camera.Menu.UIMode";
	public static final String UPSIDE_DOWN = "Camera.Menu.UpsideDown";
	public static final String VIDEO_CLIP_TIME = "Camera.Menu.VideoClipTime";
	/**
	 * Keys are kept in alphabetical order of constant name; new keys must be added as further
	 * constants here.
	 */
	public static final String VIDEO_RES = "Camera.Menu.VideoRes";
}
