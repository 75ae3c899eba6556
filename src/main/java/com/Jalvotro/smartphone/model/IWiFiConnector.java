/*
 * Declares joining Wi-Fi networks by SSID, password, optional MAC and cipher type, switching to
 * and from a camera AP, reporting the connected SSID and notifying registered listeners.
 */
package com.Jalvotro.smartphone.model;

public interface IWiFiConnector {

	boolean connect(String ssid, String password, String mac, WiFiConnector.WifiCipherType cipherType);

	boolean isConnected();
	
	boolean connect(String ssid, String password, WiFiConnector.WifiCipherType cipherType);
	
	void connectCameraAP(String ssidBackup);
	
	void disconnectCameraAP();
	
	void exit2ConnectAP(String cameraAP, String apsave_scanAp);
	
	String getConnectedAPSsid();
	
	void connectCameraAP(String apSsid, String apPwd);
	
	void registerListener(IWiFiConnectorListener listener);
	
	void removeListener(IWiFiConnectorListener listener);

}
