/*
 * Wraps the platform WifiManager in one lazily created instance that scans, reports status and
 * connects to access points. init must run before the other methods because it stores the context,
 * obtains WifiManager and registers the receiver that forwards non-empty scan results to the
 * listener given to setListener. enableStatusTimer pushes the enabled state and current connection
 * info to that same listener on a Handler, again and again, until disableStatusTimer clears both
 * timer fields. Connecting to a scanned AP takes the cipher type from the capabilities string,
 * builds a fresh WifiConfiguration, removes a saved network with the same quoted SSID, then adds
 * it, enables it and reassociates.
 */
package lib.dh.jalvotro.wifihandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class WifiHandler {
    private static final String TAG = "DH";
    private WifiManager wifiManager;
    /**
     * These two fields cache the last values read; the getters overwrite them on every call.
     */
    private WifiInfo currentWifiInfo;
    private List<WifiConfiguration> wifiConfigurations;
    private WifiScanReceiver wifiReciever;
    private Context context;
    private WifiStatusListener wifiStatusListener;
    /**
     * checkTimer and timerRunnable are null while polling is off; enableStatusTimer sets them,
     * disableStatusTimer clears them, and the runnable checks them before it posts itself again.
     */
    private Handler checkTimer;
    private Runnable timerRunnable;

    /**
     * The constructor is private, so getInstance is the only way to get an object.
     */
    private WifiHandler() {
    }

    /**
     * In the holder idiom the JVM initialises this class, and so creates the instance, on the
     * first getInstance call, and class initialisation runs once even across threads.
     */
    private static class SingletonHolder {
        private static WifiHandler instance = new WifiHandler();
    }

    public static WifiHandler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The receiver and the status timer share this listener, and enableStatusTimer does nothing
     * while it is null, so call this first.
     */
    public void setListener(WifiStatusListener wifiStatusListener) {
        this.wifiStatusListener = wifiStatusListener;
    }


    /**
     * This must run before scan, the connect methods or the timer, or wifiManager is still null.
     * Each call registers another receiver, and each registered receiver forwards scan results to
     * the listener.
     */
    public void init(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiReciever = new WifiScanReceiver();
        context.registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    }



    /**
     * The first run is posted with delay 0, and then the runnable posts itself every timeInterval
     * milliseconds; for example, 1000 gives one updateWifiStatus call per second. The no-argument
     * Handler binds to the calling thread's Looper, so that thread must have one.
     */
    public synchronized void enableStatusTimer(final int timeInterval) {
        if (wifiStatusListener != null) {
            checkTimer = new Handler();
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    wifiStatusListener.updateWifiStatus(wifiManager.isWifiEnabled(), getCurrentWifiInfo());
                    // The fields are read here rather than captured copies, so once
                    // disableStatusTimer nulls them, a run already in progress does not post
                    // itself again.
                    if (checkTimer != null && timerRunnable != null) {
                        checkTimer.postDelayed(this, timeInterval);
                    }
                }
            };
            checkTimer.postDelayed(timerRunnable, 0);
        }
    }

    /**
     * This removes the pending run and nulls both fields; because of the null check, a second
     * call, or a call without enableStatusTimer, only logs.
     */
    public synchronized void disableStatusTimer() {
        Log.d("dh", "updateWifiStatus checkTimer:" + checkTimer + ",checkTimer :" + checkTimer);
        if (checkTimer != null && timerRunnable != null) {
            checkTimer.removeCallbacks(timerRunnable);
            checkTimer = null;
            timerRunnable = null;
        }
    }

    /**
     * Results arrive later through WifiScanReceiver, not as a return value.
     */
    public void scan() {
        wifiManager.startScan();
    }

    public void setWifiEnabled(boolean isEnabled) {
        wifiManager.setWifiEnabled(isEnabled);
    }

    /**
     * Each call fetches fresh connection info; the status timer calls this on every tick.
     */
    public WifiInfo getCurrentWifiInfo() {
        currentWifiInfo = wifiManager.getConnectionInfo();
        return currentWifiInfo;
    }

    /**
     * The list can be null, and connectToExistAp returns early in that case.
     */
    public List<WifiConfiguration> getWifiConfig() {
        wifiConfigurations = wifiManager.getConfiguredNetworks();
        return wifiConfigurations;
    }


    /**
     * Only networkId is used, so the configuration must already be saved in WifiManager; passing
     * true asks the system to connect to it and disable the other networks.
     */
    public void connectTo(WifiConfiguration wifiConfig) {
        wifiManager.enableNetwork(wifiConfig.networkId, true);
    }


    public void connectToExistAp(String ssid) {
        // Saved configurations hold SSIDs wrapped in double quotes, so the plain name is quoted
        // before comparing; for example, MyAp becomes "MyAp".
        String ssidConfig = "\"" + ssid + "\"";
        List<WifiConfiguration> wcs = getWifiConfig();
        if (wcs == null) {
            return;
        }
        // Every matching entry is passed to connectTo, not just the first; if nothing matches,
        // nothing happens.
        for (WifiConfiguration wc : wcs) {
            Log.d(TAG, "wc.SSID:" + wc.SSID);
            if (wc.SSID.equals(ssidConfig)) {
                Log.d(TAG, "connectTo ------------- wc.SSID:" + wc.SSID);
                connectTo(wc);
            }
        }
    }


    /**
     * The device is disconnected before anything else, so a null configuration returns false and
     * leaves it disconnected.
     */
    public boolean connectTo(ScanResult scanResult, String password) {
        Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect enableNetwork SSID :" + scanResult.SSID);
        wifiManager.disconnect();

        //connect new ap
        WifiConfiguration wifiConfig = createWifiInfo(scanResult, password);
        if (wifiConfig == null) {
            Log.e(TAG, "CameraCloudNScanListActivityWizard wifiConfig is null");
            return false;
        }
        boolean bRet = false;
        // A saved network with the same quoted SSID is removed so the new password and security
        // settings are stored instead; only the first match found is removed.
        WifiConfiguration tempConfig = isExsits(scanResult);
        if (tempConfig != null) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard before tempConfig removeNetwork");
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        Log.d(TAG, "wifiConfig:" + wifiConfig);

        // addNetwork returns the new network id, or -1 on failure, and that id goes straight to
        // enableNetwork.
        int netID = wifiManager.addNetwork(wifiConfig);
        bRet = wifiManager.enableNetwork(netID, true);
        Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect Connect bRet:" + bRet + ",netID:" + netID);

        // reassociate is requested whatever bRet is; the returned value reflects only
        // enableNetwork.
        wifiManager.reassociate();

        return bRet;
    }

    /**
     * Returns the first saved configuration whose SSID equals the scan result's SSID in quotes, or
     * null when none matches or the saved list is null.
     */
    private WifiConfiguration isExsits(ScanResult scanResult) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            // configured SSIDs are stored in quotes
            if (existingConfig.SSID.equals("\"" + scanResult.SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * This does the same lookup by a plain SSID, but it iterates the saved list directly, so that
     * list must be non-null.
     */
    private WifiConfiguration isExsits(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> iterator = existingConfigs.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = iterator.next();
            if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * WEP is tested first, then WPA2 before WPA, because text containing WPA2 also contains WPA.
     * For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA2 and "[ESS]" gives
     * WIFICIPHER_NOPASS. Every branch assigns a constant, so this never returns null or
     * WIFICIPHER_INVALID.
     */
    public WifiCipherType getWifiCipherType(ScanResult scanResult) {
        WifiCipherType ret = null;
        if (scanResult.capabilities.contains("WEP")) {
            Log.d(TAG, "ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WEP");
            ret = WifiCipherType.WIFICIPHER_WEP;
        } else if (scanResult.capabilities.contains("WPA2")) {
            Log.d(TAG, "ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA2");
            ret = WifiCipherType.WIFICIPHER_WPA2;
        } else if (scanResult.capabilities.contains("WPA")) {
            Log.d(TAG, "ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_WPA");
            ret = WifiCipherType.WIFICIPHER_WPA;
        } else {
            Log.d(TAG, "ScanApListActivityWizard : checkWifiCipherType return WifiCipherType.WIFICIPHER_NOPASS");
            ret = WifiCipherType.WIFICIPHER_NOPASS;
        }
        return ret;
    }

    //wifi connect supports: WEP/NONE/WPA
    private WifiConfiguration createWifiInfo(ScanResult scanResult, String Password) {
        // The type comes from the scan's capabilities, so the password must suit that type; WPA
        // and WPA2 share one branch.
        WifiCipherType Type = getWifiCipherType(scanResult);
        String SSID = "\"" + scanResult.SSID + "\"";
        Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect CreateWifiInfo SSID: " + scanResult.SSID + ",Type:" + Type);
        WifiConfiguration config = new WifiConfiguration();
        // Every allowed-bit set is cleared first, so only the bits chosen for the detected type
        // are left.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = SSID;
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_NOPASS");
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type == WifiCipherType.WIFICIPHER_WEP) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_WEP");
            // WEP type
            config.SSID = SSID;
            // Password must be non-null here. Keys of 5 or 13 characters are quoted and so treated
            // as ASCII text; for example, abcde is stored as "abcde". Any other length, such as a
            // 10-digit hex key, is stored as it is.
            if (Password.length() == 5 || Password.length() == 13) //ASCII code using 5 or 13 numbers
                config.wepKeys[0] = "\"" + Password + "\"";
            else
                config.wepKeys[0] = Password; // HEX
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WIFICIPHER_WEP Password.length():" + Password.length());

            config.wepTxKeyIndex = 0;
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.DISABLED;
            config.priority = 40;
            //WEP
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.WPA);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);

        } else if (Type == WifiCipherType.WIFICIPHER_WPA || Type == WifiCipherType.WIFICIPHER_WPA2) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_WPA");
            // The quotes mark the value as an ASCII passphrase rather than a raw hex key.
            config.preSharedKey = "\"" + Password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.hiddenSSID = true;
            //WPA
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            Log.e(TAG, "CameraCloudNScanListActivityWizard WifiConnect Other!");
            // This is reached only for a type outside the four handled, and connectTo treats the
            // resulting null as failure.
            config = null;
        }
        return config;
    }

    /**
     * This builds the same kind of configuration, but the caller supplies the SSID, password and
     * cipher type directly; WIFICIPHER_INVALID or a null type gives null.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, WifiCipherType Type) {
        Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect CreateWifiInfo SSID " + SSID + ",Type:" + Type);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_NOPASS");
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type == WifiCipherType.WIFICIPHER_WEP) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_WEP");
            // WEP type
            config.SSID = "\"" + SSID + "\"";
            if (Password.length() == 5 || Password.length() == 13) //ASCII code using 5 or 13 numbers
                config.wepKeys[0] = "\"" + Password + "\"";
            else
                config.wepKeys[0] = Password; // HEX
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WIFICIPHER_WEP Password.length():" + Password.length());

            config.wepTxKeyIndex = 0;
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.DISABLED;
            config.priority = 40;
            //WEP
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.WPA);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);

        } else if (Type == WifiCipherType.WIFICIPHER_WPA || Type == WifiCipherType.WIFICIPHER_WPA2) {
            Log.d(TAG, "CameraCloudNScanListActivityWizard WifiConnect WifiCipherType.WIFICIPHER_WPA");
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            //WPA
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols
                    .set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            Log.e(TAG, "CameraCloudNScanListActivityWizard WifiConnect Other!");
            config = null;
        }
        return config;
    }


    /**
     * This is called for each scan-results-available broadcast, and it reads the latest results
     * from WifiManager rather than from the intent.
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> wifiScanList = wifiManager.getScanResults();
            // A null or empty list is not forwarded, so the listener never receives an empty scan.
            if (wifiScanList == null
                    || wifiScanList.size() == 0) {
                return;
            }

            if (wifiStatusListener != null) {
                wifiStatusListener.scanResult(wifiScanList);
            }

            // After the listener call, each result's SSID, frequency and signal level are
            // formatted into text held only in local variables.
            String[] wifis = new String[wifiScanList.size()];
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < wifiScanList.size(); i++) {
                String info = "SSID: " + wifiScanList.get(i).SSID + ",frequency:" + wifiScanList.get(i).frequency + ",level:" + wifiScanList.get(i).level;
                sb.append(info + "\r\n");
                wifis[i] = wifiScanList.get(i).toString();
            }
        }
    }
}
