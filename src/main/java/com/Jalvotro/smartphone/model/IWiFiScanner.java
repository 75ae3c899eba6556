/*
 * Declares Wi-Fi scanning: enabled and connected checks, current connection info, starting a scan
 * and reading its results, with listener registration.
 */
package com.Jalvotro.smartphone.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface IWiFiScanner {
    
	boolean isConnected();
	
	boolean isWifiEnabled();
	
	void registerListener(IWiFiScannerListener listener);
	
	void removeListener(IWiFiScannerListener listener);
	
	WifiInfo getWiFiInfo();

    List<ScanResult> getScanResults();

    boolean startScan();
}
