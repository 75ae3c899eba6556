/*
 * Callback contract through which the Wi-Fi handler delivers periodic enabled and connection
 * status and each non-empty scan result list.
 */
package lib.dh.jalvotro.wifihandler;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface WifiStatusListener {
    public void updateWifiStatus(boolean wifiEnabled, WifiInfo wifiInfo);
    public void scanResult(List<ScanResult> wifiScanList);
}
