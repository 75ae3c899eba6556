package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.CameraCloudSetting;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses one reply holding TAG_MELNODEX and TAG_BAIDU site entries plus an APList. Sites go into
 * one site list and APs into the AP list. Counters and text buffers are never reset between
 * documents, so use one instance per parse.
 */
public class GetAPModeInfoParser2 extends BaseParser<CameraCloudSetting> {

	private static final String TAG_AP_INFO = "APList";
	// Site Info
	private static final String TAG_MELNODEX = "Melnodex";
	private static final String TAG_BAIDU = "Baidu";
	
	// Common
	private static final String TAG_NEW = "NEW";
	private static final String TAG_ACTIVE = "ACTIVE";
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_EMAIL = "EMAIL";
	private static final String TAG_USERNAME = "USERNAME";
	private static final String TAG_PASSWORD = "PASSWORD";
	private static final String TAG_CHANNEL_ID = "CHANNEL_ID";
	private static final String TAG_CREATED_AT = "CREATED_AT";
	private static final String TAG_MAC_KEY = "MAC_KEY";
	private static final String TAG_USER_ID = "USERID";
	private static final String TAG_LOGIN_ID = "LOGINID";
	private static final String TAG_LOGIN_PASSWORD = "LOGINPASSWORD";
	
	// AP info
	private static final String TAG_SSID = "SSID";
	private static final String TAG_CIPHER = "CIPHER";
	private static final String TAG_CloudACTIVE = "CloudACTIVE";
	
	// Melnodex only
	private static final String TAG_CHANNEL_NAME = "CHANNEL_NAME";
	private static final String TAG_CAMERA_NAME = "CAMERA_NAME";
	private static final String TAG_FTP_URL = "FTP_URL";
	private static final String TAG_FTP_USERNAME = "FTP_USERNAME";
	private static final String TAG_FTP_PASSWORD = "FTP_PASSWORD";
	private static final String TAG_TIME_ZONE = "TIME_ZONE";
	
	// Baidu (the access token is read for Melnodex too)
	private static final String TAG_CVR_ACTIVE = "CVR_ACTIVE";
	private static final String TAG_FOLDER = "FOLDER";
	private static final String TAG_ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String TAG_REFRESH_TOKEN = "REFRESH_TOKEN";
	
	private CameraCloudSetting response = new CameraCloudSetting();
	
	private int totalSite = 0;
	private int totalAP = 0;
	
	// Site object
	private Site site;
	private Site baiduCVR;
	
	private AP2 ap;
	
	// Site variables
	private String new_state;
	private String status;
	private String ap_status;
	private String username;
	private String ssid = "";
	private String password = "";
	private String cipher;
	private String email = "";
	private String c_name = "";
	private String ftpUrl,ftpAcc,ftpPas;
	private String cloud_active;
	
	private String cvr_active, folder, access_token, refresh_token;

	private String channel_id;
	private String mac_key;
	private String created_at;
	private String userid;
	private String loginid;
	private String loginpassword;
	
	private String time_zone;
	private String active;
	
	boolean inSiteInfo = false;		// to avoid setting the Melnodex site's info to the Baidu site (should only be used when adding Baidu site info)
	boolean inBaiduSiteInfo = false;
	
	boolean inAPModeInfo = false;		// true while inside the APList element
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		Log.i("ModaLog", "onElementStart, localName: " + localName);
		// onCharacters checks the flags in a fixed order: inSiteInfo, then inBaiduSiteInfo or
		// inAPModeInfo. While two are set, a shared tag such as USERNAME, STATUS or PASSWORD goes
		// only to the first match.
		if(TAG_BAIDU.equals(localName)){
			inBaiduSiteInfo = true;
			baiduCVR = new Site();
			baiduCVR.setSite_name("Baidu");
		}
		
		if(TAG_MELNODEX.equals(localName)){
			site = new Site();
			inSiteInfo = true;
			site.setSite_name("Melnodex");
		}
		
		if(TAG_AP_INFO.equals(localName)){
			inAPModeInfo = true;
		}
		
		if(inAPModeInfo){
			// Each SSID start tag creates a new AP2, so SSID has to open every AP entry. CIPHER,
			// PASSWORD and CloudACTIVE write into the AP created last.
			if(TAG_SSID.equals(localName)){
				ap = new AP2();		// new AP2 info obj
			}
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		Log.i("ModaLog", "onCharacters, currentTag: " + currentTag);
		if(TAG_NEW.equals(currentTag)){
			new_state = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setNew(new_state);
			}
		}else if (TAG_STATUS.equals(currentTag)) {
			status = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setStatus(status);
			}else if(inAPModeInfo){
				// A STATUS outside a site entry is held here and reaches the response only when
				// APList closes; the last one read wins.
				ap_status = status;
			}
		}else if (TAG_USERNAME.equals(currentTag)) {
			username = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setUsername(username);
			}else if(inBaiduSiteInfo){
				baiduCVR.setUsername(username);
			}
		}else if (TAG_EMAIL.equals(currentTag)) {
			email += new String(ch, start, length);	// appended raw so whitespace and split chunks are kept
			if(inSiteInfo){
				site.setEmail(email);
			}
		}else if (TAG_SSID.equals(currentTag)) {
			ssid += new String(ch, start, length);	// appended raw so whitespace and split chunks are kept
			if(inAPModeInfo){
				ap.setSSID(ssid);
			}
		}else if (TAG_PASSWORD.equals(currentTag)) {
			password += new String(ch, start, length);	// appended raw so whitespace and split chunks are kept
			if(inSiteInfo){
				site.setPassword(password);
			}else if(inAPModeInfo){
				ap.setPassword(password);
			}
		}else if (TAG_CIPHER.equals(currentTag)) {
			cipher = getStringValue(ch, start, length);
			if(inAPModeInfo){
				ap.setCipher(cipher);
			}
		}else if (TAG_ACCESS_TOKEN.equals(currentTag)) {
			access_token = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setAccessToken(access_token);
			}else if(inBaiduSiteInfo){
				baiduCVR.setAccessToken(access_token);
			}
		}else if (TAG_REFRESH_TOKEN.equals(currentTag)) {
			refresh_token = getStringValue(ch, start, length);
			if(inBaiduSiteInfo){
				baiduCVR.setRefreshToken(refresh_token);
			}
		}else if (TAG_CVR_ACTIVE.equals(currentTag)) {
			cvr_active = getStringValue(ch, start, length);
			if(inBaiduSiteInfo){
				baiduCVR.setCvr_active(cvr_active);
			}
		}else if (TAG_FOLDER.equals(currentTag)) {
			folder = getStringValue(ch, start, length);
			if(inBaiduSiteInfo){
				baiduCVR.setFolder(folder);
			}
		}else if (TAG_MAC_KEY.equals(currentTag)) {
			mac_key = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setMacKey(mac_key);
			}
		}else if (TAG_CREATED_AT.equals(currentTag)) {
			created_at = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setCreatedAt(created_at);
			}
		}else if (TAG_CHANNEL_ID.equals(currentTag)) {
			channel_id = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setChID(channel_id);
			}
		}else if (TAG_CHANNEL_NAME.equals(currentTag)) {
			// CHANNEL_NAME and CAMERA_NAME append to the same buffer, so a site with both gets
			// them joined; for example, "Front" then "Door" gives "FrontDoor".
			c_name += new String(ch, start, length);	// appended raw so whitespace and split chunks are kept
			if(inSiteInfo){
				site.setCName(c_name);
			}
		}else if (TAG_CAMERA_NAME.equals(currentTag)) {
			c_name += new String(ch, start, length);	// appended raw so whitespace and split chunks are kept
			if(inSiteInfo){
				site.setCName(c_name);
			}
		}else if (TAG_FTP_URL.equals(currentTag)) {
			ftpUrl = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setFTPUrl(ftpUrl);
			}
		}else if (TAG_FTP_USERNAME.equals(currentTag)) {
			ftpAcc = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setFTPAcc(ftpAcc);
			}
		}else if (TAG_FTP_PASSWORD.equals(currentTag)) {
			ftpPas = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setFTPPas(ftpPas);
			}
		}else if (TAG_TIME_ZONE.equals(currentTag)) {
			time_zone = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setTime_Zone(time_zone);
			}
		}else if (TAG_USER_ID.equals(currentTag)) {
			userid = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setUserId(userid);
			}
		}else if (TAG_LOGIN_ID.equals(currentTag)) {
			loginid = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setLoginId(loginid);
			}
		}else if (TAG_LOGIN_PASSWORD.equals(currentTag)) {
			loginpassword = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setLoginPassword(loginpassword);
			}
		}else if (TAG_ACTIVE.equals(currentTag)) {
			active = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setActive(active);
			}
		}else if (TAG_CloudACTIVE.equals(currentTag)) {
			// Shares the active field with ACTIVE, but the value goes only to the current AP.
			active = getStringValue(ch, start, length);
			if(inAPModeInfo){
				ap.setCloudActive(active);
			}
		}
	}

	@SuppressWarnings("null")
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		Log.i("ModaLog", "onElementEnd, localName: " + localName);
		// CVR_ACTIVE closes a Baidu site entry; add it to the site list
		if (TAG_CVR_ACTIVE.equals(localName) && inBaiduSiteInfo) {
			response.getSiteList().add(baiduCVR);
			baiduCVR = null;	// set to null to recycle this object so that we can now get another Baidu site if there's any
			inBaiduSiteInfo = false;
			// totalSite counts both kinds of entry, so it tracks every site added to the shared
			// list.
			totalSite += 1;
			response.setTotalSite(totalSite);
		}
		
		// A TAG_MELNODEX entry ends at its ACTIVE end tag, and fields after it are dropped. An
		// ACTIVE end tag outside a site entry does nothing.
		if(TAG_ACTIVE.equals(localName)){
			if(inSiteInfo){
				response.getSiteList().add(site);
				site = null;
				inSiteInfo = false;
				totalSite += 1;
				response.setTotalSite(totalSite);
				
				// reset the appended strings, otherwise the next site would continue from the previous "password", "email" and "c_name"
				password = "";
				email = "";
				c_name = "";
			}
		}else if (TAG_CloudACTIVE.equals(localName)) {
			// CloudACTIVE closes an AP entry; add the AP to the AP list
			if(inAPModeInfo && !"".equals(ap.getSSID())){
				response.getAPList().add(ap);
				ap = null;
				// The running count is published on the response only when APList closes.
				totalAP += 1;
				
				// reset the appended strings, otherwise the next AP would continue from the previous "ssid" and "password"
				ssid = "";
				password = "";
			}
		}else if(TAG_AP_INFO.equals(localName)){
			if(inAPModeInfo){
				// ap_status and totalAP reach the response only here, so if APList never closes
				// they stay unset even though the AP list may hold entries.
				response.setAP_Status(ap_status);
				response.setTotalAP(totalAP);
				inAPModeInfo = false;
			}
		}
	}

	@Override
	protected CameraCloudSetting getResponse() {
		return response;
	}
}
