/*
 * Holds the app's shared configuration as public static, non-final fields. These cover a JSON list
 * of language IDs with display names, parallel language tables, enums for timers, Wi-Fi events,
 * link modes, album pages, password errors and camera states, and many endpoint URL strings. Most
 * URL fields start null and are filled by initLinkType, which must run after lingType is set. It
 * picks a host and port from the link mode, rebuilds one shared prefix, and then derives most
 * endpoints from that prefix. Because nothing here is final, a later initLinkType call or a direct
 * assignment changes these values for every reader in the process.
 */
package com.Jalvotro.smartphone;

public class ApiConstant {
	/**
	 * Mutable shared int that starts at 1; this class never reads or changes it after
	 * initialization.
	 */
	public static int WifiKeyPassErrorCount =1 ;
	/**
	 * A compile-time constant JSON array of 31 objects, each holding a LanguageID and a
	 * LanguageString. The IDs include every code in mLanguage below, so lookups by those codes can
	 * find a match here. When adding an entry, end every object except the last with "}," and
	 * close the last one with "}" before "]".
	 */
	public static String strLanguageJson = "[{\"LanguageID\":\"EN\",\"LanguageString\":\""
												+ "English"
												+ "\"},"
												+ "{\"LanguageID\":\"ZHS\",\"LanguageString\":\""
												+ "\u7b80\u4f53\u4e2d\u6587"
												+ "\"},"
												+ "{\"LanguageID\":\"ZHT\",\"LanguageString\":\""
												+ "\u7e41\u9ad4\u4e2d\u6587"
												+ "\"},"
												+ "{\"LanguageID\":\"JA\",\"LanguageString\":\""
												+ "\u65e5\u672c\u8a9e"
												+ "\"},"
												+ "{\"LanguageID\":\"KO\",\"LanguageString\":\""
												+ "\ud55c\uad6d\uc5b4"
												+ "\"},"
												+ "{\"LanguageID\":\"DE\",\"LanguageString\":\""
												+ "Deutsch"
												+ "\"},"
												+ "{\"LanguageID\":\"FR\",\"LanguageString\":\""
												+ "Fran\u00e7ais"
												+ "\"},"
												+ "{\"LanguageID\":\"ES\",\"LanguageString\":\""
												+ "Espa\u00f1ol"
												+ "\"},"
												+ "{\"LanguageID\":\"PT\",\"LanguageString\":\""
												+ "Portugu\u00eas"
												+ "\"},"
												+ "{\"LanguageID\":\"IT\",\"LanguageString\":\""
												+ "Italiano"
												+ "\"},"
												+ "{\"LanguageID\":\"NL\",\"LanguageString\":\""
												+ "Nederlands"
												+ "\"},"
												+ "{\"LanguageID\":\"RU\",\"LanguageString\":\""
												+ "P\u0443\u0441\u0441\u043a\u0438\u0439"
												+ "\"},"
												+ "{\"LanguageID\":\"AR\",\"LanguageString\":\""
												+ "\u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629"
												+ "\"},"
												+ "{\"LanguageID\":\"TR\",\"LanguageString\":\""
												+ "T\u00fcrk\u00e7e"
												+ "\"},"
												+ "{\"LanguageID\":\"PL\",\"LanguageString\":\""
												+ "Polski"
												+ "\"},"
												+ "{\"LanguageID\":\"CS\",\"LanguageString\":\""
												+ "\u010desky"
												+ "\"},"
												+ "{\"LanguageID\":\"DA\",\"LanguageString\":\""
												+ "Dansk"
												+ "\"},"
												+ "{\"LanguageID\":\"ET\",\"LanguageString\":\""
												+ "Eesti keel"
												+ "\"},"
												+ "{\"LanguageID\":\"HR\",\"LanguageString\":\""
												+ "Hrvatski"
												+ "\"},"
												+ "{\"LanguageID\":\"LV\",\"LanguageString\":\""
												+ "latvie\u0161u valoda"
												+ "\"},"
												+ "{\"LanguageID\":\"RO\",\"LanguageString\":\""
												+ "rom\u00e2n\u0103"
												+ "\"},"
												+ "{\"LanguageID\":\"SK\",\"LanguageString\":\""
												+ "sloven\u010dina"
												+ "\"},"
												+ "{\"LanguageID\":\"EL\",\"LanguageString\":\""
												+ "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"
												+ "\"},"
												+ "{\"LanguageID\":\"LT\",\"LanguageString\":\""
												+ "lietuvi\u0173 kalba"
												+ "\"},"
												+ "{\"LanguageID\":\"NO\",\"LanguageString\":\""
												+ "Norsk"
												+ "\"},"
												+ "{\"LanguageID\":\"SL\",\"LanguageString\":\""
												+ "sloven\u0161\u010dina"
												+ "\"},"
												+ "{\"LanguageID\":\"SR\",\"LanguageString\":\""
												+ "\u0441\u0440\u043f\u0441\u043a\u0438 \u0458\u0435\u0437\u0438\u043a"
												+ "\"},"
												+ "{\"LanguageID\":\"SV\",\"LanguageString\":\""
												+ "Svenska"
												+ "\"},"
												+ "{\"LanguageID\":\"UK\",\"LanguageString\":\""
												+ "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430"
												+ "\"},"
												+ "{\"LanguageID\":\"FI\",\"LanguageString\":\""
												+ "suomen kieli"
												+ "\"},"
												+ "{\"LanguageID\":\"HU\",\"LanguageString\":\""
												+ "Magyar"
												+ "\"}"
												+ "]";
	
	/**
	 * Timer identifiers with no fields, so only their names and declaration order tell them apart.
	 * Inserting a constant mid-list shifts the ordinal of every later one.
	 */
	public enum TimerType
    {
        TIMER_SCAN,
        TIMER_CONNECT,
        TIMER_CONNECT_CAMERAP_TIMEOUT,
        TIMER_REFRESH,
        TIMER_REFRESH_TIMEOUT,
        TIMER_REMAIN_STORAGE,
        TIMER_PROGRESS_LOADING,
        TIMER_CANCEL_PROGRESS_LOADING,
        TIMER_CONNECT_AP_TIMEOUT,
        TIMER_UPDATE_CLOUD_CAMERA_LIST,
        TIMER_CHECK_MOBILE_COUNTRY,
        
        TIMER_WIZARD_CONNECT2_SERVER_TIMEOUT,
        TIMER_WIZARD_CONNECT2_CLOUDCAMERA_TIMEOUT,
        TIMER_WIZARD_START_CHECK_CAMERAAP,
        TIMER_WIZARD_GO_CLOUD_LED_FREQ,
        TIMER_WIZARD_EXIT_ENABLED,
        TIMER_WIZARD_LED_ANIMATION,
    	TIMER_WIZARD_CONNECT2_CAMERAAP_COUNT,
    	TIMER_WIZARD_CONNECT2_SERVER_COUNT,
    	
    	TIMER_GET_CAMERA_STATUS,
    	TIMER_GET_CAMERA_STATUS_4IN1,
    	TIMER_GET_TOTAL_FILE_NUMBER,
    	
    	TIMER_SHOW_LOADING,
    	TIMER_START_VIDEO,
    	
    	TIMER_RECORD_VIDEO_TO_PHONE,
    	TIMER_RECORDING_TIME_COUNT,
        TIMER_RTC_DATE_TIME,
        TIMER_RTC_COUNT,
    	TIMER_STREAMING_COUNT,
    	TIMER_NIGHT_LIGHT_CONTROL,
    	TIMER_CLOUD_VIEW_SHOW_NOTIFY,
    	TIMER_CLOUD_VIEW_IDLE_COUNT,
    	TIMER_CHECK_UDP,
    	TIMER_CHECK_RTSP,
    	
    	TIMER_BLE_CHECK_WIFISSID,
    	
    	TIMER_BIT_RATE,
    }
	
	/**
	 * Wi-Fi event names with no data attached; as with TimerType, only name and order identify
	 * them.
	 */
	public enum WifiReceiveAction
	{
		WIFI_RECEIVE_AP_CONNECTED,
		WIFI_RECEIVE_AP_CONNECTED_OK,
		WIFI_RECEIVE_AP_CONNECTED_NG,
		WIFI_RECEIVE_AP_CONNECTING,
		WIFI_RECEIVE_AP_DISCONNECTED,
		WIFI_RECEIVE_WIFI_NOT_ENABLED,
		WIFI_RECEIVE_UPDATE_SCAN_RESULTS,
		WIFI_RECEIVE_UPDATE_SCAN_AP_RESULTS,
		WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS,
		WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT,
		WIFI_RECEIVE_REFRESH_ATC_CLOUD_CAMERA_STATUS,
		WIFI_RECEIVE_CLOSE_REFRESH_TIMER,
		WIFI_RECEIVE_CLOSE_CONNECT_AP_TIMEOUT_TIMER,
		WIFI_RECEIVE_CAMERA_AP_CONNECTED_UPDATE_ADAPTER,
		WIFI_RECEIVE_CAMERA_AP_CONNECTING_UPDATE_ADAPTER,
		WIFI_RECEIVE_CAMERA_AP_DISCONNECTED_UPDATE_ADAPTER,
		WIFI_RECEIVE_NOT_FOUND_CAMERA_AP,
		WIFI_RECEIVE_WPA_PASS_ERROR,
		
		WIFI_RECEIVE_WIFI_STATE_ENABLED,
		WIFI_RECEIVE_WIFI_STATE_DISABLED
	}
	
	
	/**
	 * Chooses which branch initLinkType takes. Only LOCAL_UAT selects the .jsp URL set; SIT_UAT
	 * and PRODUCTION both take the other branch.
	 */
	public enum LINK_TYPE
	{
		LOCAL_UAT,
		SIT_UAT,
		PRODUCTION
	};
	
	/**
	 * Plain tags with no fields.
	 */
	public enum AlbumPage
	{
		PAGE_VIDEO,
		PAGE_PHOTO,
		PAGE_CAR_VIDEO,
		PAGE_CAR_EMERGENCY_VIDEO
	};
	
	/**
	 * Plain tags with no fields.
	 */
	public enum PassErrorType
	{
		PASSLENGTH_ERR,
		INCORRECT_ERR,
		PASS_INVALID
	};
	
	/**
	 * Plain tags with no fields.
	 */
	public enum ATCCameraStatus
	{
		INUSING,
		NOTRESPONSED,
		CONNECTCAMERATIMEOUT,
		CONNECTCAMERAWRONGPASSWORD
	}
    
	 /**
	  * Starts null. initLinkType switches on it, so it must be assigned first, or that switch
	  * throws NullPointerException.
	  */
	 public static LINK_TYPE lingType;
    
    /**
     * Set only by the LOCAL_UAT and SIT_UAT cases of initLinkType; PRODUCTION leaves it unchanged.
     */
    public static String SP_IP;
    public static String SP_PORT;
    
    /**
     * Copied from initLinkType's port argument on every call. Only the non-local branch puts it
     * into SP_DOMAIN.
     */
    public static String HTTP_PORT;
    /**
     * Copied from the rtspPort argument; none of the URLs built in this class include it.
     */
    public static String RTSP_PORT;
    
    /**
     * SIT_UAT converts this into SP_PORT, so 43110 becomes the string "43110".
     */
    public static int DEST_PORT = 43110;
    
    public static byte[] MSGB =
    {
         0,'C','E','C',0,0,0,1
    };
    
	/**
	 * Both four-element arrays start with every slot null, and CameraFound4in1 starts at 0.
	 */
	public static String[] SP_4in1IP = new String[4];
	public static String[] SP_4in1Port = new String[4];
	public static int CameraFound4in1 = 0;
	
	public static String SP_DOMAIN;
    /**
     * initLinkType inserts this between SP_DOMAIN and the prefix-based paths. Changing it moves
     * all of those endpoints, but not the ones written with a literal /CGI.
     */
    public static String SP_CONTEXT_PATH="/CGI";

    /**
     * Evaluated once at class initialization while SP_DOMAIN is still null, so Java concatenation
     * stores the text "null/CGI". initLinkType overwrites it before building any endpoint.
     */
    public static String URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;    
    
    /**
     * Fields without an initializer stay null until initLinkType assigns them, and each branch
     * assigns a different subset.
     */
    public static String LOGIN_CAMERA;
    public static String LOGIN_CAMERA_H264;
    public static String LOGIN_CAMERA_H264_CLOUD;
    public static String LOGIN_CAMERA_H264_HD;
    
    public static String START_STREAMING;
    public static String STOP_STREAMING;
     
    public static String SET_PUSH_NOTIFICATION;
    public static String GET_CAMERA_STATUS;
    public static String GET_CAMERA_STATUS_SETUP;
    public static String GET_CAMERA_STATUS_ALL;
    public static String SET_CAMERA_PREVIEWTYPE_SETTING;
    public static String GET_CAMERA_PREVIEW_MODE_SETTING;
    public static String GET_CAMERA_STATUS_CLOUD_VIEW;
    public static String GET_CAMERA_STATUS_VIEWPAGE;
    public static String GET_CAMERA_STATUS_ALBUMPAGE;
    public static String GET_CAMERA_STATUS_SETUPPAGE;
    public static String GET_GOCLOUDSTATUS;
    public static String GET_CAMERA_INFO;
    public static String REMOTE_CONTROL;
    
    public static String TOTAL_FILE_NUMBER;
    public static String TOTAL_CAR_FILE_NUMBER;
    public static String TOTAL_EMERGENCY_FILE_NUMBER;
    public static String GET_VIDEO_LIST;
    public static String GET_PHOTO_LIST;
    public static String GET_CAR_VIDEO_LIST;
    public static String GET_CAR_EMERGENCY_VIDEO_LIST;
    public static String GET_LULLABY_LIST;
    public static String FILE_DELETE;
    public static String REMOTECAMERASETUP;
    
    public static String GET_AP_MODE_SETTING;
    public static String GET_CLOUD_MODE_SETTING;
    public static String SET_AP_MODE_SETTING;
    public static String SET_CLOUD_MODE_SETTING;
    
    public static String USTREAM_GET_CHANNEL;
    public static String NEW_SENSR_ACCOUNT;
    public static String SENSR_GET_TOKEN;
    public static String SENSR_GET_CAMERA;
    public static String SENSR_UPDATE_CAMERA;
    public static String CHECK_INTERNET_CONNECTION;
    
    public static String GET_GENERAL_SETTING;
    public static String GET_UNIEYECAR_GENERAL_SETTING;
    public static String GET_FLIR_GENERAL_SETTING;
    public static String GET_CXX_GENERAL_SETTING;
    public static String GET_CAR_CAMCORDER_SETTING;
    public static String SET_GENERAL_SETTING;
    public static String UPDATE_KEY;
    
    public static String GET_TIME_SETTING;
    
    public static String GET_VIDEOREVOLUTION_LIST;
    public static String GET_PHOTORREVOLUTIN_LIST;
    public static String FINDCAMERAID;
    public static String FINDCAMERAID2;
    public static String FIND_CAMERA_LIST;
    public static String GET_SCANNED_AP_LIST;
    public static String GET_QUADVIEW_RESCAN;
    public static String GET_QUADVIEW_SCANNED_AP_LIST;
    public static String SET_AP_TO_STATION;
    public static String GET_AP_TO_STATION_STATUS;
    public static String POST_MOBILE_AUDIO;
    public static String POST_FIRMWARE_INFO;
    public static String POST_FIRMWARE_UPDATE;
    
    // Language
	public static final String mLanguageStrings[] = {
		"\u7b80\u4f53\u4e2d\u6587" ,// SC_SIMPLIFIED_CHINESE,
		"\u7e41\u9ad4\u4e2d\u6587" ,// TC_TRADITIONAL_CHINESE,
		"\u65e5\u672c\u8a9e" ,// JP_JAPANESE,
		"\ud55c\uad6d\uc5b4" ,// KO_KOREAN,
		"P\u0443\u0441\u0441\u043a\u0438\u0439" ,// RU_RUSSIAN,
		"English" ,// EN_ENGLISH
		"Deutsch" ,// DE
		"Fran\u00e7ais" ,// FR
		"Espa\u00f1ol" ,// ES
	};
	
    // Language
	public static final String mLanguageAlpha2[] = {
		"SC" ,
		"TC", 
		"JP" , 
		"KO" , 
		"RU" , 
		"EN" ,
		"DE" ,
		"FR" ,
		"ES" ,
	};
	
    // Language
	public static final String mLanguage[] = {
		"ZHS" ,
		"ZHT", 
		"JA" , 
		"KO" , 
		"RU" , 
		"EN" ,
		"DE" ,
		"FR" ,
		"ES" ,
	};
	
	public static String GET_CAMERA_ICON_URI = "/C/CAM_ICON.JPG";
	/**
	 * The host part is the literal ###, not SP_IP. Only the LOCAL_UAT branch of initLinkType
	 * reassigns this field.
	 */
	public static String GET_CAMERA_ICON =  "http://###"+ GET_CAMERA_ICON_URI;
	public static String GET_CAMERA_ICON_URI2 = "/mjpeg/amba.jpg";
	public static String GET_CAMERA_ICON2 =  "http://###"+ GET_CAMERA_ICON_URI2;
	public static String GET_CAMERA_MAC_ID_URI = "/CGI/Finder";
	// 4 in 1
	public static String GET_CAMERA_STATUS_4IN1_ALL_URL = "http://###" + "/CGI/CameraStatus";
	/**
	 * These 4-in-1 URLs are fixed at class initialization with a ### host and a hard-coded /CGI,
	 * and initLinkType never touches them.
	 */
	public static String GET_CAMERA_STATUS_4IN1_URL = "http://###" + "/CGI/CameraStatus?RSSI";
	public static String GET_CAMERA_STATUS_4IN1_SETUP_URL = "http://###" + "/CGI/CameraStatus?FormatStatus";
	/**
	 * REMOTE_CONTROL_4IN1 and REMOTE_CONTROL_DISMISS hold identical text but are separate fields.
	 */
	public static String REMOTE_CONTROL_4IN1 = "http://###" + "/CGI/RemoteControl";
	public static String REMOTE_CONTROL_DISMISS = "http://###" + "/CGI/RemoteControl";
	public static String GET_CAMERA_AUDIO_URI = "/mjpeg/ulaw";
	public static String GET_CAMERA_AUDIO_SN_URI = "/mjpeg/ulaw.seq";
	/**
	 * Depends on GET_CAMERA_AUDIO_URI already being initialized above it, for the same ordering
	 * reason as GET_CAMERA_ICON.
	 */
	public static String GET_CAMERA_AUDIO = "http://###" + GET_CAMERA_AUDIO_URI;
	
	/**
	 * Rebuilds the endpoint fields from the current lingType plus the given host and ports. Each
	 * call overwrites the fields its branch assigns and leaves all others as they were.
	 */
	public static void initLinkType(String ip, String port, String rtspPort)
	{
		boolean UseLocalLink = false;
		
		// Both ports are stored before the switch, so they are updated even if a null lingType
		// then throws.
		HTTP_PORT	= port;
		RTSP_PORT  = rtspPort;
		
		// A switch on a null enum throws NullPointerException, so lingType must be set before
		// calling.
		switch (lingType) {
		case LOCAL_UAT:
			
			UseLocalLink = true;
			
			// LOCAL_UAT ignores the ip argument and uses a fixed host on port "8080". The port
			// argument still lands in HTTP_PORT but is not used in this branch's URLs.
			SP_IP = "192.168.1.206";
			SP_PORT = "8080";
			
			break;
			
		case SIT_UAT:
			
			// A non-null Constants.SIT_UAT_STATIC_IP overrides the ip argument.
			if(Constants.SIT_UAT_STATIC_IP!=null)
				SP_IP = Constants.SIT_UAT_STATIC_IP;
			else
				SP_IP = ip;
			
			// SP_PORT becomes "43110" here. The non-local branch builds SP_DOMAIN from HTTP_PORT,
			// so SP_PORT does not appear in those URLs.
			SP_PORT = String.valueOf(DEST_PORT);
			break;
			
		// Sets neither SP_IP nor SP_PORT. If SP_IP was never assigned, concatenation below writes
		// the text null as the host.
		case PRODUCTION:
			break;

		default:
			break;
		}
		
		// True only after the LOCAL_UAT case.
		if(UseLocalLink)
		{
			// The local prefix carries an extra /smartphone path. URL_PRIFEX therefore ends
			// ":8080/smartphone/CGI", and the endpoints below are .jsp pages under it.
			SP_DOMAIN = "http://"+SP_IP+":"+SP_PORT + "/smartphone";

		    // Must be recomputed before any endpoint below, since the value from class
		    // initialization was built from a null SP_DOMAIN.
		    URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;
			
		    // This branch leaves many fields unassigned, keeping their previous value (null on a
		    // first call). Among them are LOGIN_CAMERA_H264, SET_PUSH_NOTIFICATION,
		    // GET_CAMERA_INFO, GET_LULLABY_LIST, UPDATE_KEY and the firmware URLs.
		    LOGIN_CAMERA = URL_PRIFEX + "/loginCamera.jsp";
		    GET_CAMERA_ICON = "http://###"+":"+SP_PORT +"/smartphone/C/CAM_ICON.JPG";
		    GET_CAMERA_STATUS = URL_PRIFEX + "/getCameraStatus.jsp";
			GET_CAMERA_STATUS_SETUP= URL_PRIFEX + "/getCameraStatus.jsp";
			GET_CAMERA_STATUS_ALL = URL_PRIFEX + "/getCameraStatus.jsp" ;
			REMOTE_CONTROL = URL_PRIFEX + "/remoteControl.jsp";
			
			TOTAL_FILE_NUMBER = URL_PRIFEX + "/totalFileNumber.jsp";
			TOTAL_CAR_FILE_NUMBER = URL_PRIFEX + "/totalCarFileNumber.jsp";
			TOTAL_EMERGENCY_FILE_NUMBER = URL_PRIFEX + "/totalEmergencyFileNumber.jsp";
			GET_VIDEO_LIST = URL_PRIFEX + "/getVideoList.jsp";
			GET_CAR_VIDEO_LIST = URL_PRIFEX + "/getCarVideoList.jsp";
			GET_CAR_EMERGENCY_VIDEO_LIST = URL_PRIFEX + "/getEmergencyVideoList.jsp";
			GET_PHOTO_LIST = URL_PRIFEX + "/getPhotoList.jsp";
			FILE_DELETE = URL_PRIFEX + "/fileDelete.jsp";
			REMOTECAMERASETUP = URL_PRIFEX + "/RemoteCameraSetup.jsp";
			
			GET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeInfo.jsp";
			GET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeInfo.jsp";
			SET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeSetup.jsp";
			SET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeSetup.jsp";
			
			// These external URLs are absolute and independent of link mode. They match the
			// non-local branch except SENSR_UPDATE_CAMERA, which ends in .json only here.
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update.json";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			
			GET_GENERAL_SETTING = URL_PRIFEX + "/CameraGeneralSetting.jsp";
			SET_GENERAL_SETTING = URL_PRIFEX + "/CameraGeneralSetup.jsp";
			GET_TIME_SETTING = URL_PRIFEX + "/CameraTime.jsp";
			
			GET_SCANNED_AP_LIST = URL_PRIFEX + "/ScanAP.jsp";
			POST_MOBILE_AUDIO = URL_PRIFEX + "/MobileAudio.jsp";
		}
		else
		{
			SP_DOMAIN = "http://"+SP_IP+":"+HTTP_PORT;

		    URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;
			
		    // The four login URLs share one path and differ only in the Device and Stream query
		    // values; only the HD variant sends Device=Mobile.
		    LOGIN_CAMERA = URL_PRIFEX + "/CameraLogin?Device=Android&Stream=HTTP_JPEG_WQVGA";
		    LOGIN_CAMERA_H264_CLOUD = URL_PRIFEX + "/CameraLogin?Device=Android&Stream=RTP_H264_WQVGA";
		    LOGIN_CAMERA_H264 = URL_PRIFEX + "/CameraLogin?Device=Android&Stream=RTP_H264_WVGA";
		    LOGIN_CAMERA_H264_HD = URL_PRIFEX + "/CameraLogin?Device=Mobile&Stream=RTP_H264_HD";
		    SET_PUSH_NOTIFICATION = URL_PRIFEX + "/PushNotification";
			GET_CAMERA_INFO = URL_PRIFEX + "/CameraInfo";
			// Queries name fields as bare keys joined by &.
			GET_CAMERA_STATUS = URL_PRIFEX + "/CameraStatus?RSSI&Adaptor&Battery&Notification&MotionEvent&NewFirmwareEvent&AudioEvent&TemperatureEvent";
			GET_CAMERA_STATUS_SETUP= URL_PRIFEX + "/CameraStatus?RSSI&FormatStatus&SD&SDTotalSpace&Adaptor&Battery&Notification&MotionEvent&NewFirmwareEvent&AudioEvent&TemperatureEvent" ;
			// Sends no query keys at all.
			GET_CAMERA_STATUS_ALL= URL_PRIFEX + "/CameraStatus" ;
			GET_CAMERA_STATUS_CLOUD_VIEW = URL_PRIFEX + "/CameraStatus?RTCDate&RTCTime&Nightlight&LullabyPlay&SD&Space&StandType&FwUpgradeStatus&Adaptor&Battery&FwDownloadProgress&NewFirmwareEvent&Temperature&Audio";
			GET_CAMERA_STATUS_VIEWPAGE= URL_PRIFEX + "/CameraStatus?AppPage=view" ;
			// Same key list as GET_CAMERA_STATUS with AppPage=album in front;
			// GET_CAMERA_STATUS_SETUPPAGE likewise equals GET_CAMERA_STATUS_SETUP with
			// AppPage=setup in front.
			GET_CAMERA_STATUS_ALBUMPAGE = URL_PRIFEX + "/CameraStatus?AppPage=album&RSSI&Adaptor&Battery&Notification&MotionEvent&NewFirmwareEvent&AudioEvent&TemperatureEvent";
			GET_CAMERA_STATUS_SETUPPAGE= URL_PRIFEX + "/CameraStatus?AppPage=setup&RSSI&FormatStatus&SD&SDTotalSpace&Adaptor&Battery&Notification&MotionEvent&NewFirmwareEvent&AudioEvent&TemperatureEvent" ;
			GET_GOCLOUDSTATUS= URL_PRIFEX + "/GoCloudStatus" ;
					
			REMOTE_CONTROL = URL_PRIFEX + "/RemoteControl";
			
			TOTAL_FILE_NUMBER = URL_PRIFEX + "/TotalFileNumber";
			TOTAL_CAR_FILE_NUMBER = URL_PRIFEX + "/TotalCarFileNumber";
			TOTAL_EMERGENCY_FILE_NUMBER = URL_PRIFEX + "/TotalEmergencyFileNumber";
			GET_LULLABY_LIST = URL_PRIFEX + "/LullabyList";
			GET_VIDEO_LIST = URL_PRIFEX + "/VideoList";
			GET_CAR_VIDEO_LIST = URL_PRIFEX + "/CarVideoList";
			GET_CAR_EMERGENCY_VIDEO_LIST = URL_PRIFEX + "/EmergencyVideoList";
			GET_PHOTO_LIST = URL_PRIFEX + "/PhotoList";
			// Differs from the local page name fileDelete.jsp; the path here is /FILE.
			FILE_DELETE = URL_PRIFEX + "/FILE";
			REMOTECAMERASETUP = URL_PRIFEX + "/RemoteCameraSetup";
			GET_VIDEOREVOLUTION_LIST = URL_PRIFEX + "/CameraVideoRList";
			GET_PHOTORREVOLUTIN_LIST = URL_PRIFEX + "/CameraPhotoRList";
			// Not built from URL_PRIFEX, so the host stays the literal ###. FINDCAMERAID2 has the
			// same path as GET_CAMERA_MAC_ID_URI.
			FINDCAMERAID = "http://###/FindTE";
			FINDCAMERAID2 = "http://###/CGI/Finder";
			
			GET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeInfo";
			GET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeInfo";
			SET_AP_MODE_SETTING = URL_PRIFEX + "/APmodeSetup";
			SET_CLOUD_MODE_SETTING = URL_PRIFEX + "/CloudmodeSetup";
			
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			
			// The key list spans several concatenated literals. When adding a key, keep its
			// leading & so it does not fuse with the previous key.
			GET_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?SOUND&TV_SYSTEM&SD_PERCENT_FOR_CAR"
												+"&LANGUAGE&SUPPORT_LANGUAGE&IR_LED&FW_UPGRADE&AUDIO_DETECTION&MOTION_DETECTION"
												+"&TEMPERATURE_ALERT&LULLABY_MAX_VOLUME"
												+"&TIME&PHOTO_RESOLUTION&VIDEO_STAMP&PHOTO_STAMP&DEWARP&FLASH_LED&AE_METER&FLIP";
										    
			// The CameraSetting variants below request different key sets from the same path;
			// GET_CAMERA_PREVIEW_MODE_SETTING asks only for CAMERA_TYPE.
			GET_UNIEYECAR_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?SOUND&TV_SYSTEM&SD_PERCENT_FOR_CAR"
												+"&LANGUAGE&SUPPORT_LANGUAGE&TIME&MOTION_DETECTOR&VOICE_RECORDING&RESOLUTION&LCD_TIMEOUT&G_SENSOR";
			  
			GET_CAMERA_PREVIEW_MODE_SETTING = URL_PRIFEX + "/CameraSetting?CAMERA_TYPE";
		    SET_GENERAL_SETTING = URL_PRIFEX + "/CameraSetup";
			UPDATE_KEY = URL_PRIFEX + "/UpdateKey";
			
			GET_FLIR_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?"
				     + "AUDIO_DETECTION&MOTION_DETECTION&TEMPERATURE_ALERT"  ;
			
			GET_CXX_GENERAL_SETTING = URL_PRIFEX + "/CameraSetting?RESOLUTION&LIGHT&NIGHT_MODE&SLOW_MOTION"
				     + "&TIME_LAPSE&SELF_TIMER"  ;
			
			// Requests only the TIME key from the same CameraSetting path.
			GET_TIME_SETTING = URL_PRIFEX + "/CameraSetting?TIME";
			
			GET_CAR_CAMCORDER_SETTING = URL_PRIFEX +  "/CameraSetting?AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&DELAY_SHUTDOWN"
								+"&RESOLUTION&LCD_TIMEOUT&G_SENSOR";

			// Plain ScanAP sits directly under /CGI, while the two Quadview URLs sit under
			// /CGI/Quadview; the rescan form adds a bare Rescan key.
			GET_SCANNED_AP_LIST = URL_PRIFEX + "/ScanAP" ;  // Start Scan
			GET_QUADVIEW_RESCAN = URL_PRIFEX + "/Quadview/ScanAP?Rescan" ; // get Rescan FLAG event
			GET_QUADVIEW_SCANNED_AP_LIST = URL_PRIFEX + "/Quadview/ScanAP" ;  // APP get AP_LIST
			
			// These use a ### host and a literal /CGI, so changes to SP_DOMAIN or SP_CONTEXT_PATH
			// do not affect them.
			SET_AP_TO_STATION = "http://###" +"/CGI/Quadview/APtoStation";
			GET_AP_TO_STATION_STATUS = "http://###" +"/CGI/Quadview/APtoStationStatus";
			POST_MOBILE_AUDIO = URL_PRIFEX + "/MobileAudio" ;
			
			// Assigned only in this branch; after a LOCAL_UAT call both keep their earlier value.
			POST_FIRMWARE_INFO = URL_PRIFEX  + "/FirmwareInfo" ;
			POST_FIRMWARE_UPDATE = URL_PRIFEX  + "/FirmwareUpdate" ;
		}
	}
}
