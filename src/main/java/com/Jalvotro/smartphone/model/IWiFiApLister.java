/*
 * Declares Wi-Fi AP listing on the phone: scanning with a stop switch, raw scan results, current
 * connection info and a list of camera APs. A getter and setter pair holds a camera SSID to look
 * for, and another pair holds whether it was found. Listeners receive WifiReceiveAction updates.
 */
package com.Jalvotro.smartphone.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.Jalvotro.smartphone.pojo.WifiAP;

import java.util.List;

/**
 * Support methods for manage Wi-Fi AP.
 */
public interface IWiFiApLister {
    
    void setStopScan(boolean stopscan);
    
    List<WifiAP> getCameraApList();
	
	String getInquireCameraAP();
	
	void setInquireCameraAP(String cameraApSsid);
	
	boolean getInquireCameraAPResult();
	
	boolean isConnected();
	
	void setInquireCameraAPResult(boolean flag);
	
	void registerListener(IWiFiApListerListener listener);
	
	void removeListener(IWiFiApListerListener listener);
	
	WifiInfo getWiFiInfo();

    List<ScanResult> getScanResult();

    boolean startScan();
}
