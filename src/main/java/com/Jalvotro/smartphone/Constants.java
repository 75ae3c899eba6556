/*
 * Collects the app-wide fixed values: the link type in use, the texts used as broadcast and
 * preference keys, a port number, timing values, a folder path, and a set of nested enums. Each
 * enum overrides toString to give every constant a fixed text, and all but FileChanged pair that
 * with a static getByString that maps text back to a constant. The match is an exact,
 * case-sensitive String.equals, so any other spelling, extra space or a null argument yields null.
 * FileChanged instead maps from an int. Callers that turn stored or received text into a constant
 * should null-check the result.
 */
package com.Jalvotro.smartphone;

/**
 * Holds no instance state: every field is static final and nested enums are implicitly static, so
 * members are reached through the class name.
 */
public class Constants {
	/**
	 * Picks one value of ApiConstant.LINK_TYPE for the whole app; being final, using another link
	 * type means editing this line and rebuilding.
	 */
	public static final ApiConstant.LINK_TYPE linkType = ApiConstant.LINK_TYPE.SIT_UAT;

	public static final String SIT_UAT_STATIC_IP = null;
	/**
	 * A static final boolean set to a literal is a compile-time constant, so the compiler inlines
	 * it into other classes; after changing it, classes that test it must be recompiled too, or
	 * they keep the old value.
	 */
	public static final boolean isDebug = true;
	/**
	 * These texts act as keys matched by value, so changing one breaks every sender or receiver
	 * that still uses the old text.
	 */
	public static final String CameraListBroadcast = "CAMERALISTBROADCAST";
	public static final String SearchCameraEndBroadcast = "SEARCHCAMERAENDBROADCAST";
	/**
	 * Held as a plain int; it fits the 0 to 65535 port range.
	 */
	public static final int DEST_PORT = 43110;
	/**
	 * No unit is stated here. The UDP search value, 10000, is twice the HTTP search value, 5000,
	 * so keep the readers of these values consistent when changing them.
	 */
	public static final int UDPAutoSeachCameraTime = 10000;
	public static final int UDPLoadCameraTime = 6000;
	public static final int HTTPAutoSeachCameraTime = 5000;
	public static final int CallCameraLinkTimeout = 30000;
	public static final int HttpCallCameraLinkTimeout = 1000;
	/**
	 * Starts with a slash and contains a space, so code that joins it onto a base directory gets a
	 * path with a space in it.
	 */
	public static final String FILE_PATH = "/Jalvotro Care";
	public static final String ChangeTabBroadcast = "CHANGETABBROADCAST";
	/**
	 * Key texts like these must stay the same across releases, or values already stored under the
	 * old text are no longer found.
	 */
	public static final String FIRSTRUN = "FIRSTRUN";
	public static final String SETTING_INFO = "SETTING_INFO";
	public static final String IsNotInView = "ISNOTINVIEW";

	/**
	 * CHANGED shows as "CHANGED" and UNCHANG as "UNCHANG". Unlike the other enums here, it is
	 * looked up from an int rather than from text.
	 */
	public enum FileChanged {
		CHANGED {
			@Override
			public String toString() {
				return "CHANGED";
			}
		},
		UNCHANG {
			@Override
			public String toString() {
				return "UNCHANG";
			}
		};
		/**
		 * Only 0 maps to UNCHANG; any other value, including 1, 2 or -1, maps to CHANGED. So
		 * getByInt(0) gives UNCHANG and getByInt(-1) gives CHANGED, and no input gives null.
		 */
		public static FileChanged getByInt(int value) {
			if (value == 0)
				return UNCHANG;
			else
				return CHANGED;

		}
	}

	/**
	 * Each constant's text equals its name, so here toString gives the same text as name().
	 */
	public enum MODEL_TYPE {
		U30 {
			@Override
			public String toString() {
				return "U30";
			}
		},
		C120 {
			@Override
			public String toString() {
				return "C120";
			}
		},
		C200 {
			@Override
			public String toString() {
				return "C200";
			}
		},
		C3S2 {
			@Override
			public String toString() {
				return "C3S2";
			}
		};
		/**
		 * Compares each constant's text with equals called on the constant side, so a null name
		 * gives false at each check instead of throwing. Matching is case-sensitive: "C120" gives
		 * C120, but "c120" gives null.
		 */
		public static MODEL_TYPE getByString(String name) {
			if (U30.toString().equals(name))
				return U30;
			else if (C120.toString().equals(name))
				return C120;
			else if (C200.toString().equals(name))
				return C200;
			else if (C3S2.toString().equals(name))
				return C3S2;
			// Reached when no text matched, including for null and empty input.
			return null;
		}
	}

	/**
	 * Most texts equal the constant names, but ON_4IN1 and OFF_4IN1 show as "4IN1_ON" and
	 * "4IN1_OFF", so the text form and the name form differ for those two.
	 */
	public enum RemoteControlAction {

		NIGHT_LIGHT {
			@Override
			public String toString() {
				return "NIGHT_LIGHT";
			}
		},
		LULLABY {
			@Override
			public String toString() {
				return "LULLABY";
			}
		},
		ZOOM_IN {
			@Override
			public String toString() {
				return "ZOOM_IN";
			}
		},
		ZOOM_OUT {
			@Override
			public String toString() {
				return "ZOOM_OUT";
			}
		},
		LED_LIGHT {
			@Override
			public String toString() {
				return "LED_LIGHT";
			}
		},
		VIDEO_START {
			@Override
			public String toString() {
				return "VIDEO_START";
			}
		},
		VIDEO_STOP {
			@Override
			public String toString() {
				return "VIDEO_STOP";
			}
		},
		VIDEO_PAUSE {
			public String toString() {
				return "VIDEO_PAUSE";
			}
		},
		PHOTO {
			@Override
			public String toString() {
				return "PHOTO";
			}
		},
		PHOTO_TO_MOBILE {
			@Override
			public String toString() {
				return "PHOTO_TO_MOBILE";
			}
		},
		SELF_TIMER {
			@Override
			public String toString() {
				return "SELF_TIMER";
			}
		},
		INVERTER_ON {
			@Override
			public String toString() {
				return "INVERTER_ON";
			}
		},
		INVERTER_OFF {
			@Override
			public String toString() {
				return "INVERTER_OFF";
			}
		},
		LOOP_ON {
			@Override
			public String toString() {
				return "LOOP_ON";
			}
		},
		LOOP_OFF {
			@Override
			public String toString() {
				return "LOOP_OFF";
			}
		},
		AUDIO_ON {
			@Override
			public String toString() {
				return "AUDIO_ON";
			}
		},
		AUDIO_OFF {
			@Override
			public String toString() {
				return "AUDIO_OFF";
			}
		},
		GOCLOUD {
			@Override
			public String toString() {
				return "GOCLOUD";
			}
		},
		/**
		 * The text reverses the name, so getByString("4IN1_ON") returns ON_4IN1, while
		 * RemoteControlAction.valueOf("4IN1_ON") throws IllegalArgumentException because valueOf
		 * matches constant names, not toString text.
		 */
		ON_4IN1 {
			@Override
			public String toString() {
				return "4IN1_ON";
			}
		},
		OFF_4IN1 {
			@Override
			public String toString() {
				return "4IN1_OFF";
			}
		},
		DEFAULT {
			@Override
			public String toString() {
				return "DEFAULT";
			}
		},
		FORMATSD {
			@Override
			public String toString() {
				return "FORMATSD";
			}
		},
		DELETE {
			@Override
			public String toString() {
				return "DELETE";
			}
		},
		DIRECT_RESTART {
			@Override
			public String toString() {
				return "DIRECT_RESTART";
			}
		},
		LOGOUT {
			@Override
			public String toString() {
				return "LOGOUT";
			}
		},
		STREAM_CHANGE {
			@Override
			public String toString() {
				return "STREAM_CHANGE";
			}
		},
		UPGRADE_FW {
			@Override
			public String toString() {
				return "UPGRADE_FW";
			}
		},
		SUPER_AP {
			@Override
			public String toString() {
				return "SUPER_AP";
			}
		};
		/**
		 * Checks constants one by one in declaration order. Since every text is distinct, the
		 * order does not change the result. A newly added constant needs its own branch here, or
		 * getByString returns null for its text.
		 */
		public static RemoteControlAction getByString(String name) {
			if (NIGHT_LIGHT.toString().equals(name))
				return NIGHT_LIGHT;
			else if (LULLABY.toString().equals(name))
				return LULLABY;
			else if (ZOOM_IN.toString().equals(name))
				return ZOOM_IN;
			else if (ZOOM_OUT.toString().equals(name))
				return ZOOM_OUT;
			else if (LED_LIGHT.toString().equals(name))
				return LED_LIGHT;
			else if (VIDEO_START.toString().equals(name))
				return VIDEO_START;
			else if (VIDEO_STOP.toString().equals(name))
				return VIDEO_STOP;
			else if (VIDEO_PAUSE.toString().equals(name))
				return VIDEO_PAUSE;
			else if (PHOTO.toString().equals(name))
				return PHOTO;
			else if (PHOTO_TO_MOBILE.toString().equals(name))
				return PHOTO_TO_MOBILE;
			else if (SELF_TIMER.toString().equals(name))
				return SELF_TIMER;
			else if (INVERTER_ON.toString().equals(name))
				return INVERTER_ON;
			else if (INVERTER_OFF.toString().equals(name))
				return INVERTER_OFF;
			else if (LOOP_ON.toString().equals(name))
				return LOOP_ON;
			else if (LOOP_OFF.toString().equals(name))
				return LOOP_OFF;
			else if (AUDIO_ON.toString().equals(name))
				return AUDIO_ON;
			else if (AUDIO_OFF.toString().equals(name))
				return AUDIO_OFF;
			else if (GOCLOUD.toString().equals(name))
				return GOCLOUD;
			else if (ON_4IN1.toString().equals(name))
				return ON_4IN1;
			else if (OFF_4IN1.toString().equals(name))
				return OFF_4IN1;
			else if (DEFAULT.toString().equals(name))
				return DEFAULT;
			else if (FORMATSD.toString().equals(name))
				return FORMATSD;
			else if (DELETE.toString().equals(name))
				return DELETE;
			else if (DIRECT_RESTART.toString().equals(name))
				return DIRECT_RESTART;
			else if (LOGOUT.toString().equals(name))
				return LOGOUT;
			else if (STREAM_CHANGE.toString().equals(name))
				return STREAM_CHANGE;
			else if (UPGRADE_FW.toString().equals(name))
				return UPGRADE_FW;
			else if (SUPER_AP.toString().equals(name))
				return SUPER_AP;
			// Null for any text not listed above.
			return null;
		}
	}

	/**
	 * The texts "DIRECT" and "CLOUD" drop the _MODE part of the names, so
	 * getByString("DIRECT_MODE") returns null.
	 */
	public enum PreviewModeType {
		DIRECT_MODE {
			@Override
			public String toString() {
				return "DIRECT";
			}
		},
		CLOUD_MODE {
			@Override
			public String toString() {
				return "CLOUD";
			}
		};

		/**
		 * For example, getByString("CLOUD") gives CLOUD_MODE and getByString("Cloud") gives null,
		 * because case must match.
		 */
		public static PreviewModeType getByString(String name) {
			if (DIRECT_MODE.toString().equals(name))
				return DIRECT_MODE;
			else if (CLOUD_MODE.toString().equals(name))
				return CLOUD_MODE;
			return null;
		}
	}

	/**
	 * Texts are mixed case, such as "View" and "CloudView". So getByString("VIEW") returns null
	 * here, while MAIN_CATEGORY_TYPE.getByString("VIEW") returns its VIEW.
	 */
	public enum PAGE {

		VIEW {
			@Override
			public String toString() {
				return "View";
			}
		},
		ALBUM {
			@Override
			public String toString() {
				return "Album";
			}
		},
		SETUP {
			@Override
			public String toString() {
				return "Setup";
			}
		},
		CLOUD_VIEW {
			@Override
			public String toString() {
				return "CloudView";
			}
		};

		/**
		 * Same exact, case-sensitive lookup as the other enums; for example "CloudView" gives
		 * CLOUD_VIEW and "Cloud View" gives null.
		 */
		public static PAGE getByString(String name) {
			if (VIEW.toString().equals(name))
				return VIEW;
			else if (ALBUM.toString().equals(name))
				return ALBUM;
			else if (SETUP.toString().equals(name))
				return SETUP;
			else if (CLOUD_VIEW.toString().equals(name))
				return CLOUD_VIEW;

			return null;
		}
	}

	/**
	 * Texts equal the constant names, so getByString and valueOf accept the same words. The
	 * difference is that getByString returns null where valueOf throws.
	 */
	public enum SetupItem {
		VIDEO_RESOLUTION {
			@Override
			public String toString() {
				return "VIDEO_RESOLUTION";
			}
		},
		PHOTO_RESOLUTION {
			@Override
			public String toString() {
				return "PHOTO_RESOLUTION";
			}
		},
		WIFIID_PASSWORD {
			@Override
			public String toString() {
				return "WIFIID_PASSWORD";
			}
		},
		DEFAULT_SETTING {
			@Override
			public String toString() {
				return "DEFAULT_SETTING";
			}
		},
		FORMAT_SD {
			@Override
			public String toString() {
				return "FORMAT_SD";
			}
		};

		public static SetupItem getByString(String name) {
			if (VIDEO_RESOLUTION.toString().equals(name))
				return VIDEO_RESOLUTION;
			else if (PHOTO_RESOLUTION.toString().equals(name))
				return PHOTO_RESOLUTION;
			else if (WIFIID_PASSWORD.toString().equals(name))
				return WIFIID_PASSWORD;
			else if (DEFAULT_SETTING.toString().equals(name))
				return DEFAULT_SETTING;
			else if (FORMAT_SD.toString().equals(name))
				return FORMAT_SD;
			return null;
		}

	}

	/**
	 * Texts read like display words with capitals and, for the two transitional states, a trailing
	 * "...".
	 */
	public enum WIFI_AP_STATE {
		AVAILABLE {
			@Override
			public String toString() {
				return "Available";
			}
		},
		CONNECTED {
			@Override
			public String toString() {
				return "Connected";
			}
		},
		DISCONNECTED {
			@Override
			public String toString() {
				return "Disconnected";
			}
		},
		CONNECTING {
			@Override
			public String toString() {
				return "Connecting...";
			}
		},
		DISCONNECTING {
			@Override
			public String toString() {
				return "Disconnecting...";
			}
		};

		/**
		 * CONNECTING and DISCONNECTING show with a trailing "...", and this matches both that text
		 * and the bare words "Connecting" and "Disconnecting". So all five states convert both
		 * ways.
		 */
		public static WIFI_AP_STATE getByString(String name) {
			if (AVAILABLE.toString().equals(name))
				return AVAILABLE;
			else if (CONNECTED.toString().equals(name))
				return CONNECTED;
			else if (DISCONNECTED.toString().equals(name))
				return DISCONNECTED;
			else if (CONNECTING.toString().equals(name) || "Connecting".equals(name))
				return CONNECTING;
			else if (DISCONNECTING.toString().equals(name) || "Disconnecting".equals(name))
				return DISCONNECTING;
			return null;
		}
	}

	/**
	 * Texts carry their exact spacing and case, such as "Scannedandsaved" with no spaces and "Not
	 * in range" with spaces. Input must match them character for character.
	 */
	public enum CLOUD_AP_STATE {
		SCANNED {
			@Override
			public String toString() {
				return "Scanned";
			}
		},
		SCANNED_SAVED {
			@Override
			public String toString() {
				return "Scannedandsaved";
			}
		},
		SAVED {
			@Override
			public String toString() {
				return "Saved";
			}
		},
		NOT_IN_RANGE {
			@Override
			public String toString() {
				return "Not in range";
			}
		};

		/**
		 * For example, "Not in range" gives NOT_IN_RANGE, but "Not In Range" or "NotInRange" gives
		 * null.
		 */
		public static CLOUD_AP_STATE getByString(String name) {
			if (SCANNED.toString().equals(name))
				return SCANNED;
			else if (SCANNED_SAVED.toString().equals(name))
				return SCANNED_SAVED;
			else if (SAVED.toString().equals(name))
				return SAVED;
			else if (NOT_IN_RANGE.toString().equals(name))
				return NOT_IN_RANGE;
			return null;

		}
	}

	/**
	 * The texts "Normal AP" and "Other AP" contain a space, which the lookup below must also see.
	 */
	public enum CLOUD_AP_TYPE {
		NORMAL_AP {
			@Override
			public String toString() {
				return "Normal AP";
			}
		},
		OTHER_AP {
			@Override
			public String toString() {
				return "Other AP";
			}
		};

		public static CLOUD_AP_TYPE getByString(String name) {
			if (NORMAL_AP.toString().equals(name))
				return NORMAL_AP;
			else if (OTHER_AP.toString().equals(name))
				return OTHER_AP;

			return null;

		}
	}

	/**
	 * "Active" and "Nonactive" differ only in prefix, and equals compares the whole text, so
	 * "Active" never matches NONACTIVE.
	 */
	public enum CLOUD_AP_ACTIVE_STATE {
		ACTIVE {
			@Override
			public String toString() {
				return "Active";
			}
		},
		NONACTIVE {
			@Override
			public String toString() {
				return "Nonactive";
			}
		};

		public static CLOUD_AP_ACTIVE_STATE getByString(String name) {
			if (ACTIVE.toString().equals(name))
				return ACTIVE;
			else if (NONACTIVE.toString().equals(name))
				return NONACTIVE;

			return null;

		}
	}

	/**
	 * Texts equal the constant names.
	 */
	public enum WIFI_AP_TYPE {
		OTHER {
			@Override
			public String toString() {
				return "OTHER";
			}
		},
		NORMAL {
			@Override
			public String toString() {
				return "NORMAL";
			}
		},
		CAMERA {
			@Override
			public String toString() {
				return "CAMERA";
			}
		};

		/**
		 * Checks NORMAL, CAMERA, then OTHER, which differs from the declaration order. Since the
		 * texts are distinct, the order has no effect on the result.
		 */
		public static WIFI_AP_TYPE getByString(String name) {
			if (NORMAL.toString().equals(name))
				return NORMAL;
			else if (CAMERA.toString().equals(name))
				return CAMERA;
			else if (OTHER.toString().equals(name))
				return OTHER;
			return null;
		}
	}

	/**
	 * ADD shows as "Others..." and SEARCHING as "Searching...", including the three dots, while
	 * UNKNOWN shows as "Invalid".
	 */
	public enum CLOUD_CAMERA_STATUS {
		ADD {
			@Override
			public String toString() {
				return "Others...";
			}
		},
		SEARCHING {
			@Override
			public String toString() {
				return "Searching...";
			}
		},
		UNKNOWN {
			@Override
			public String toString() {
				return "Invalid"; // Unknown is shown as Invalid
			}
		},
		ONLINE {
			@Override
			public String toString() {
				return "Online";
			}
		},
		OFFLINE {
			@Override
			public String toString() {
				return "Offline";
			}
		};

		/**
		 * UNKNOWN is matched by the literal word "Unknown", not by its display text, so
		 * getByString("Unknown") gives UNKNOWN and getByString("Invalid") gives null. Every other
		 * constant is matched by its own toString text.
		 */
		public static CLOUD_CAMERA_STATUS getByString(String name) {
			if (ONLINE.toString().equals(name))
				return ONLINE;
			else if (ADD.toString().equals(name))
				return ADD;
			else if ("Unknown".equals(name))
				return UNKNOWN;
			else if (SEARCHING.toString().equals(name))
				return SEARCHING;
			else if (OFFLINE.toString().equals(name))
				return OFFLINE;
			return null;
		}
	}

	/**
	 * The short texts "ON" and "OFF" are what getByString expects, so "On" or "Setting_ON" give
	 * null.
	 */
	public enum SetupSetting {
		Setting_ON {
			@Override
			public String toString() {
				return "ON";
			}
		},
		Setting_OFF {
			@Override
			public String toString() {
				return "OFF";
			}
		};

		public static SetupSetting getByString(String name) {
			if (Setting_ON.toString().equals(name))
				return Setting_ON;
			else if (Setting_OFF.toString().equals(name))
				return Setting_OFF;
			return null;

		}
	}

	/**
	 * Most texts are upper case with underscores, but Sound shows as "Sound" and VideoQuality as
	 * "RESOLUTION", so a lookup by the word "VideoQuality" returns null.
	 */
	public enum SetupItemList {
		VoiceRecord {
			@Override
			public String toString() {
				return "VOICE_RECORDING";
			}
		},
		MotionDetect {
			@Override
			public String toString() {
				return "MOTION_DETECTOR";
			}
		},
		LcdAutoOff {
			@Override
			public String toString() {
				return "LCD_TIMEOUT";
			}
		},
		Gsensor {
			@Override
			public String toString() {
				return "G_SENSOR";
			}
		},
		Sound {
			@Override
			public String toString() {
				return "Sound";
			}
		},
		VideoQuality {
			@Override
			public String toString() {
				return "RESOLUTION";
			}
		},
		Language {
			@Override
			public String toString() {
				return "LANGUAGE";
			}
		};

		/**
		 * Language is checked before VideoQuality, which differs from the declaration order. The
		 * texts are distinct, so the order does not change any result.
		 */
		public static SetupItemList getByString(String name) {
			if (VoiceRecord.toString().equals(name))
				return VoiceRecord;
			else if (MotionDetect.toString().equals(name))
				return MotionDetect;
			else if (LcdAutoOff.toString().equals(name))
				return LcdAutoOff;
			else if (Gsensor.toString().equals(name))
				return Gsensor;
			else if (Sound.toString().equals(name))
				return Sound;
			else if (Language.toString().equals(name))
				return Language;
			else if (VideoQuality.toString().equals(name))
				return VideoQuality;
			return null;

		}
	}

	/**
	 * Video_1080P shows as "FHD", so getByString("FHD") gives Video_1080P, while "1080P" gives
	 * null. Video_1296P shows as "1296P".
	 */
	public enum VideoQualityType {
		Video_1080P {
			@Override
			public String toString() {
				return "FHD";
			}
		},

		Video_1296P {
			@Override
			public String toString() {
				return "1296P";
			}
		};

		public static VideoQualityType getByString(String name) {
			if (Video_1080P.toString().equals(name))
				return Video_1080P;
			else if (Video_1296P.toString().equals(name))
				return Video_1296P;
			return null;

		}
	}

	/**
	 * Texts are CamelCase words such as "P2PTimeOut" and "ReconnectCamera", which differ from the
	 * upper-case constant names.
	 */
	public enum LOGOUT_REASON {
		PAUSE {
			@Override
			public String toString() {
				return "Pause";
			}
		},
		HOME {
			@Override
			public String toString() {
				return "Home";
			}
		},
		IDLE {
			@Override
			public String toString() {
				return "Idle";
			}
		},
		P2P_TIMEOUT {
			@Override
			public String toString() {
				return "P2PTimeOut";
			}
		},
		RELAY_TIMEOUT {
			@Override
			public String toString() {
				return "RelayTimeOut";
			}
		},
		CAMERA_DISCONNECT {
			@Override
			public String toString() {
				return "CameraDisconnect";
			}
		},
		SERVER_DISCONNECT {
			@Override
			public String toString() {
				return "ServerDisconnect";
			}
		},
		RECONNECT_CAMERA {
			@Override
			public String toString() {
				return "ReconnectCamera";
			}
		};

		/**
		 * IDLE is checked last, by the literal "Idle", which equals IDLE's own text. So each of
		 * the eight constants maps back from its own text.
		 */
		public static LOGOUT_REASON getByString(String name) {
			if (PAUSE.toString().equals(name))
				return PAUSE;
			else if (HOME.toString().equals(name))
				return HOME;
			else if (P2P_TIMEOUT.toString().equals(name))
				return P2P_TIMEOUT;
			else if (RELAY_TIMEOUT.toString().equals(name))
				return RELAY_TIMEOUT;
			else if (CAMERA_DISCONNECT.toString().equals(name))
				return CAMERA_DISCONNECT;
			else if (SERVER_DISCONNECT.toString().equals(name))
				return SERVER_DISCONNECT;
			else if (RECONNECT_CAMERA.toString().equals(name))
				return RECONNECT_CAMERA;
			else if ("Idle".equals(name))
				return IDLE;

			return null;
		}
	}

	/**
	 * Case differs between constants: HIGH and LOW show as "High" and "Low", but OFF shows as
	 * "OFF". So "Off" gives null while "OFF" gives OFF.
	 */
	public enum G_SensorSensitivity {
		HIGH {
			@Override
			public String toString() {
				return "High";
			}
		},
		LOW {
			@Override
			public String toString() {
				return "Low";
			}
		},
		OFF {
			@Override
			public String toString() {
				return "OFF";
			}
		};

		public static G_SensorSensitivity getByString(String name) {
			if (HIGH.toString().equals(name))
				return HIGH;
			else if (LOW.toString().equals(name))
				return LOW;
			else if (OFF.toString().equals(name))
				return OFF;

			return null;
		}
	}

	/**
	 * Upper-case texts equal to the constant names. This enum shares the words VIEW, ALBUM and
	 * SETUP with PAGE but not their spelling, so one enum's text cannot be looked up in the other.
	 */
	public enum MAIN_CATEGORY_TYPE {
		VIEW {
			@Override
			public String toString() {
				return "VIEW";
			}
		},
		ALBUM {
			@Override
			public String toString() {
				return "ALBUM";
			}
		},
		SETUP {
			@Override
			public String toString() {
				return "SETUP";
			}
		};

		public static MAIN_CATEGORY_TYPE getByString(String name) {
			if (VIEW.toString().equals(name))
				return VIEW;
			else if (ALBUM.toString().equals(name))
				return ALBUM;
			else if (SETUP.toString().equals(name))
				return SETUP;

			return null;
		}
	}

	/**
	 * Texts put resolution then frame count with a lower-case p, for example P72060 shows as
	 * "720p60". So getByString("720P60") gives null.
	 */
	public enum VideoResolution {
		P108030 {
			@Override
			public String toString() {
				return "1080p30";
			}
		},
		P96030 {
			@Override
			public String toString() {
				return "960p30";
			}
		},
		P72060 {
			@Override
			public String toString() {
				return "720p60";
			}
		},
		P72030 {
			@Override
			public String toString() {
				return "720p30";
			}
		},
		WVGA {
			@Override
			public String toString() {
				return "WVGA";
			}
		};

		public static VideoResolution getByString(String name) {
			if (P108030.toString().equals(name))
				return P108030;
			else if (P96030.toString().equals(name))
				return P96030;
			else if (P72060.toString().equals(name))
				return P72060;
			else if (P72030.toString().equals(name))
				return P72030;
			else if (WVGA.toString().equals(name))
				return WVGA;

			return null;
		}
	}

	/**
	 * Texts put the number first, for example M16 shows as "16M", so getByString("M16") gives null
	 * while "16M" gives M16.
	 */
	public enum PhotoResolution {
		M16 {
			@Override
			public String toString() {
				return "16M";
			}
		},
		M5 {
			@Override
			public String toString() {
				return "5M";
			}
		},
		M3 {
			@Override
			public String toString() {
				return "3M";
			}
		};

		public static PhotoResolution getByString(String name) {
			if (M16.toString().equals(name))
				return M16;
			else if (M5.toString().equals(name))
				return M5;
			else if (M3.toString().equals(name))
				return M3;

			return null;
		}
	}
}
