/*
 * Holds the fields of a login reply as strings, each null until its setter runs, on top of the
 * resultStatus it inherits from BaseResponse. Accessors use mixed-case names that map onto
 * upper-case fields, such as getHwVer for HWVER and getCameraID for CAMERAID. toString prints
 * every field plus resultStatus on one line.
 */
package com.Jalvotro.smartphone.pojo;

public class LoginResponse extends BaseResponse
{
	private String loginStatus;
	private String HWVER;	//Hardware version
	private String FWVER;	//Firmware version
	private String MODEL;	//Camera model name
	private String PN;
	private String CAMERAID;
	private String CAMERANAME;
	private String MAC;		//MAC
	/**
	 * Unlike the other fields, session and loginStatus use lower-case names, so their accessors
	 * match the field names directly.
	 */
	private String session;
	private String MODE;
	
	public String getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
	
	public String getHwVer() {
		return HWVER;
	}
	public void setHwVer(String hwVer) {
		this.HWVER = hwVer;
	}
	
	public String getFwVer() {
		return FWVER;
	}
	public void setFwVer(String fwVer) {
		this.FWVER = fwVer;
	}
	
	public String getModel() {
		return MODEL;
	}
	public void setModel(String model) {
		this.MODEL = model;
	}
	
	public String getPn() {
		return PN;
	}
	public void setPn(String pn) {
		this.PN = pn;
	}
	
	public String getCameraID() {
		return CAMERAID;
	}
	public void setCameraID(String camId) {
		this.CAMERAID = camId;
	}
	
	public String getMode() {
		return MODE;
	}
	public void setMode(String mode) {
		MODE = mode;
	}
	
	public String getCameraName() {
		return CAMERANAME;
	}
	public void setCameraName(String camName)
	{
		this.CAMERANAME = camName;
	}
	
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String MAC) {
		this.MAC = MAC;
	}
	
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	
	@Override
	public String toString() {
		return "LoginResponse [loginStatus=" + loginStatus + ", hwVer="
				+ HWVER + ", fwVer=" + FWVER + ", model="
				+ MODEL + ", pn=" + PN + ", camId=" + CAMERAID
				+ ", camName=" + CAMERANAME + ", MAC=" + MAC + ", session=" + session 
				+ ", mode=" + MODE + ", resultStatus=" + resultStatus + "]";
	}	
}
