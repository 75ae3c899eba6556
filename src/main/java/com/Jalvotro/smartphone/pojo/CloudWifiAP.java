/*
 * Wraps a WifiAP with a Constants.CLOUD_AP_STATE value and the inherited result status, adding
 * nothing beyond accessors.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.Constants;

import java.io.Serializable;

public class CloudWifiAP extends BaseResponse implements Serializable {

	private WifiAP wifiAp;
	private Constants.CLOUD_AP_STATE cloud_ap_state;

	
	
	/**
	 * Because a WifiAP is created here, getWifiAP returns non-null on a fresh object until
	 * setWifiAP(null) is called; the state starts as null.
	 */
	public CloudWifiAP() {
		super();
		this.wifiAp = new WifiAP();
	}

	public WifiAP getWifiAP() {
		return wifiAp;
	}

	public void setWifiAP(WifiAP wifiAp) {
		this.wifiAp = wifiAp;
	}

	public Constants.CLOUD_AP_STATE getCloudAPState() {
		return cloud_ap_state;
	}

	/**
	 * This is the setter paired with getCloudAPState; both act on cloud_ap_state.
	 */
	public void setWifiAPState(Constants.CLOUD_AP_STATE cloud_ap_state) {
		this.cloud_ap_state = cloud_ap_state;
	}

	@Override
	public String toString() {
		return "CloudWifiAP [wifiAp=" + wifiAp + ", cloud_ap_state="
				+ cloud_ap_state + "]";
	}


	
	
	

}
