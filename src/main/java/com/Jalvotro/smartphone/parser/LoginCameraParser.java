/*
 * Fills a LoginResponse from a camera login reply. Of the element callbacks, only onCharacters is
 * overridden. Each known tag's text, matched by the inherited currentTag, is written straight onto
 * the response, with no nesting state. hasRootElement is overridden to return false to the base
 * parser.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.LoginResponse;

import org.xml.sax.SAXException;

public class LoginCameraParser extends BaseParser<LoginResponse> {
	
	private static final String TAG_LOGIN_STATUS = "Login";
	private static final String TAG_HWVER = "HWVER";
	private static final String TAG_FWVER = "FWVER";
	private static final String TAG_MODEL = "MODEL";
	private static final String TAG_PN = "PN";
	private static final String TAG_CameraID = "CameraID";
	private static final String TAG_MODE = "Mode";
	private static final String TAG = "parser";
	private static final String TAG_CameraName = "CameraName";
	private static final String TAG_MAC = "MAC";
	
	private LoginResponse response = new LoginResponse();
	
	private String loginStatus;
	private String hwver;
	private String fwver;
	private String model;
	private String pn;
	private String cameraid;
	private String mode;
	/**
	 * Starts empty because CameraName text is appended to it. The constructor also sets it to
	 * empty.
	 */
	private String cameraname = "";
	private String mac;
	
	public LoginCameraParser() {
		super();
		cameraname = "";
	}
	
	@Override
	protected boolean hasRootElement() {
		return false;
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_LOGIN_STATUS.equals(currentTag)) {
			// Each value is set on the response as soon as it is read. A tag seen again calls its
			// setter again with the newer text.
			loginStatus = getStringValue(ch, start, length);
			response.setLoginStatus(loginStatus);
		}
		else if (TAG_HWVER.equals(currentTag)) {
			hwver = getStringValue(ch, start, length);
			response.setHwVer(hwver);
		}
		else if (TAG_FWVER.equals(currentTag)) {
			fwver = getStringValue(ch, start, length);
			response.setFwVer(fwver);
		}
		else if (TAG_MODEL.equals(currentTag)) {
			model = getStringValue(ch, start, length);
			response.setModel(model);
		}
		else if (TAG_PN.equals(currentTag)) {
			pn = getStringValue(ch, start, length);
			response.setPn(pn);
		}
		else if (TAG_CameraID.equals(currentTag)) {
			cameraid = getStringValue(ch, start, length);
			response.setCameraID(cameraid);
		}
		else if (TAG_MODE.equals(currentTag)) {
			mode = getStringValue(ch, start, length);
			response.setMode(mode);
		}
		else if (TAG_CameraName.equals(currentTag)) {
			// the camera name may arrive in several chunks, so it is accumulated
			cameraname += new String(ch, start, length);
			// The setter is called after every chunk with the text gathered so far, so its last
			// call carries the whole name.
			response.setCameraName(cameraname);
		}
		else if (TAG_MAC.equals(currentTag)) {
			mac = getStringValue(ch, start, length);
			response.setMAC(mac);
		}
	}
	
	@Override
	protected LoginResponse getResponse() {
		return response;
	}
	
}
