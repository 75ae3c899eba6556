/*
 * Singleton that listens for Android Wi-Fi broadcasts (scan results, network state, supplicant
 * state and Wi-Fi on/off), turns them into WifiReceiveAction values and passes each one to every
 * registered IWiFiReceiverListener. registerReceiverByContext must be called first, because it
 * stores the Context and the WifiManager that the receiver reads on each broadcast. The latest
 * scan list and NetworkInfo are kept in static fields, so getScanResult and isConnected report the
 * last broadcast seen. Password failures are counted across supplicant broadcasts and reported
 * only once a per-device threshold is reached.
 */
package com.Jalvotro.smartphone.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.util.Devices;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WiFiReceiver implements IWiFiReceiver {
    /**
     * Created eagerly when the class loads, so the constructor, and with it the device-based
     * threshold, runs exactly once.
     */
    private static WiFiReceiver instance = new WiFiReceiver();
    /**
     * Replaced on every scan broadcast and stays null until the first one arrives.
     */
    public static List<ScanResult> scanResult;
    private static WifiManager wifiManager;
    /**
     * Set from the NETWORK_STATE_CHANGED extra; isConnected reads it.
     */
    private static NetworkInfo nwInfo;

    private String TAG = "WiFiReceiver";
    private Context context;
    private List<IWiFiReceiverListener> lstObservers;
    private WifiInfo wifiInfo;
    private WiFiReceiver receiverWifi;
    private Timer timer;
    private final String Xiaomi_HM_NOTE_1TD = "Xiaomi HM NOTE 1TD";
    /**
     * How many authentication failures must occur before WIFI_RECEIVE_WPA_PASS_ERROR is sent; set
     * in the constructor from the device name.
     */
    private int WifiKeyErrorJudgeCount = 1;
    /**
     * Running failure count, reset to 0 each time the error is reported.
     */
    private int WifiKeyErrorStatusCount = 0;
    private boolean bStopScan =false;
    public long timeStartScan = 0;

    /**
     * Null until registerReceiverByContext has run.
     */
    public WifiManager getWiFiMgrInstance() {
        return wifiManager;
    }

    public List<ScanResult> getScanResult() {
        return scanResult;
    }


    private WiFiReceiver() {
        if (timer == null) {
            timer = new Timer();
        }
        lstObservers = new ArrayList<>();
        Log.d(TAG, "WiFiReceiver Constructor lstObservers:" + lstObservers);
        // The device name is checked here once, so the threshold is fixed for the life of the
        // singleton.
        setWifiPassErrJudgeCount();
    }

    public static WiFiReceiver getInstance() {
        return instance;
    }


    /**
     * onReceive dereferences wifiManager for every action it handles, so this must run before any
     * broadcast arrives. The stored context is also what the no-argument unRegisterReceiver uses.
     */
    public void registerReceiverByContext(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        registerReceiver(context);
        Log.i(TAG, "WiFiReceiver registerReceiverByContext context:" + context);
    }


    /**
     * Registers the single myReceiver for four actions; any other action reaching onReceive is
     * ignored.
     */
    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(myReceiver, intentFilter);
        Log.i(TAG, "WiFiReceiver registerReceiver receiverWifi:" + receiverWifi + ",context:" + context);
    }

    public void unRegisterReceiver(Context context) {
        context.unregisterReceiver(myReceiver);
        Log.e(TAG, "WiFiReceiver unRegisterReceiver context:" + context);
    }

    /**
     * Relies on the context saved by registerReceiverByContext, so it must not be called before
     * that.
     */
    public void unRegisterReceiver() {
        context.unregisterReceiver(myReceiver);
        Log.e(TAG, "WiFiReceiver unRegisterReceiver no parameter context:" + context);
    }

    /**
     * True only for the pair ERROR_AUTHENTICATING plus DISCONNECTED; for example, an absent error
     * extra (-1) or any other state gives false.
     */
    private boolean checkWPAPassError(SupplicantState supplicantState, int supl_error) {
        if (supl_error == WifiManager.ERROR_AUTHENTICATING
                && supplicantState == SupplicantState.DISCONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "WiFiReceiver action:" + action + ",wifiManager:" + wifiManager + ", c:" + c);
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Connection info is refreshed together with the scan list, before listeners are
                // notified, so they read current data.
                wifiInfo = wifiManager.getConnectionInfo();
                scanResult = wifiManager.getScanResults();
                notifyListener(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_RESULTS);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                nwInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();
                Log.d(TAG, "WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
                // Only CONNECTED, CONNECTING and DISCONNECTED get their own actions; any other
                // state, such as SUSPENDED or UNKNOWN, is sent as
                // WIFI_RECEIVE_CAMERA_AP_DISCONNECTED_UPDATE_ADAPTER.
                if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED);
                } else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTING);
                } else if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_DISCONNECTED);
                } else {
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_CAMERA_AP_DISCONNECTED_UPDATE_ADAPTER);
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                Log.i(TAG, "WiFiReceiver SUPPLICANT_STATE_CHANGED_ACTION");
                // The supplicant state comes from WifiManager's current connection info, not from
                // the broadcast's own state extra.
                WifiInfo info = wifiManager.getConnectionInfo();
                SupplicantState supl_state = info.getSupplicantState();
                // The name is used only for the log line below; a state not listed leaves it null.
                String supl_name = null;
                if (supl_state == SupplicantState.ASSOCIATED)
                    supl_name = "ASSOCIATED";
                else if (supl_state.toString().equals("AUTHENTICATING"))
                    supl_name = "AUTHENTICATING";
                else if (supl_state == SupplicantState.ASSOCIATING)
                    supl_name = "ASSOCIATING...";
                else if (supl_state == SupplicantState.COMPLETED)
                    supl_name = "COMPLETED";
                else if (supl_state == SupplicantState.DISCONNECTED)
                    supl_name = "DISCONNECTED";
                else if (supl_state == SupplicantState.DORMANT)
                    supl_name = "DORMANT";
                else if (supl_state == SupplicantState.FOUR_WAY_HANDSHAKE)
                    supl_name = "FOUR_WAY_HANDSHAKE...";
                else if (supl_state == SupplicantState.GROUP_HANDSHAKE)
                    supl_name = "GROUP_HANDSHAKE";
                else if (supl_state == SupplicantState.INACTIVE)
                    supl_name = "INACTIVE...";
                else if (supl_state == SupplicantState.INVALID)
                    supl_name = "INVALID";
                else if (supl_state == SupplicantState.SCANNING)
                    supl_name = "SCANNING...";
                else if (supl_state == SupplicantState.UNINITIALIZED)
                    supl_name = "UNINITIALIZED";
                Log.e(TAG, "WiFiReceiver SUPPLICANT_STATE_CHANGED_ACTION: " + supl_name);
                // -1 when the broadcast has no error extra, which makes checkWPAPassError return
                // false.
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                Log.e(TAG, "WiFiReceiver SUPPLICANT_STATE_CHANGED_ACTION errorCode: " + supl_error);
                if (checkWPAPassError(supl_state, supl_error)) {
                    WifiKeyErrorStatusCount++;
                    Log.e(TAG, "WiFiReceiver WPA PassWord Error! WifiKeyErrorStatusCount:" + WifiKeyErrorStatusCount + ",WifiKeyErrorJudgeCount:" + WifiKeyErrorJudgeCount);
                    // Example: on the Xiaomi device the threshold is 2, so the first failure
                    // raises the count to 1 and nothing is sent, and the second raises it to 2,
                    // sends the error and resets the count to 0. On other devices the threshold is
                    // 1, so every failure is reported.
                    if (WifiKeyErrorStatusCount >= WifiKeyErrorJudgeCount) {
                        notifyListener(WifiReceiveAction.WIFI_RECEIVE_WPA_PASS_ERROR);
                        WifiKeyErrorStatusCount = 0;
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                Log.i(TAG, "Debuglog: WIFI_STATE_CHANGED_ACTION");

                String astr;
                // The state is read from WifiManager, not from the intent. Only ENABLED and
                // DISABLED notify listeners; the transitional and unknown states are only logged.
                int state = wifiManager.getWifiState();
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    astr = "Enabled";
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_ENABLED);
                } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                    astr = "Disabled";
                    notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_DISABLED);
                } else if (state == WifiManager.WIFI_STATE_DISABLING) {
                    astr = "Disabling";
                } else if (state == WifiManager.WIFI_STATE_ENABLING) {
                    astr = "Enabling";
                } else if (state == WifiManager.WIFI_STATE_UNKNOWN) {
                    astr = "Unknown";
                } else {
                    astr = "UNKNOWN";
                }
                Log.e(TAG, "WiFiReceiver WIFI_STATE_CHANGED_ACTION: " + state + ", str:" + astr);
            }
        }
    };

    private void notifyListener(WifiReceiveAction newValue) {
        Log.d(TAG, "WiFiReceiver newValue:" + newValue + ",lstObservers:" + lstObservers);
        // The copy lets a listener register or remove listeners inside update() without a
        // ConcurrentModificationException; such changes take effect from the next notification.
        List<IWiFiReceiverListener> snapshot = new ArrayList<>(lstObservers);
        for (int i = 0; i < snapshot.size(); i++) {
            snapshot.get(i).update(newValue);
        }
    }

    private void setWifiPassErrJudgeCount() {
        // An exact, case-sensitive name match raises the threshold to 2; every other device uses
        // 1.
        if (Devices.getDeviceName().equals(Xiaomi_HM_NOTE_1TD)) {
            WifiKeyErrorJudgeCount = 2;
        } else {
            WifiKeyErrorJudgeCount = 1;
        }
        Log.d(TAG, "WiFiReceiver setWifiPassErrJudgeCount WifiKeyErrorJudgeCount:" + WifiKeyErrorJudgeCount + " ,Devices.getDeviceName():" + Devices.getDeviceName());
    }

    @Override
    public void registerListener(IWiFiReceiverListener pObserver) {
        // Duplicates are detected with equals, so an observer equal to one already in the list is
        // not added again.
        boolean bIsObserverExisted = false;

        for (int ii = 0; ii < lstObservers.size(); ii++) {
            if (lstObservers.get(ii).equals(pObserver)) {
                bIsObserverExisted = true;
            }
        }

        if (!bIsObserverExisted) {
            lstObservers.add(pObserver);
        }
        Log.d(TAG, "WiFiReceiver RegisterListener pObserver:" + pObserver + ",lstObservers:" + lstObservers);
    }

    @Override
    public void removeListener(IWiFiReceiverListener pObserver) {
        // Removal also uses equals; an observer that is not in the list is a no-op.
        if (lstObservers.indexOf(pObserver) >= 0) {
            lstObservers.remove(pObserver);
        }
    }

    @Override
    public boolean isConnected() {
        // Returns false until the first network-state broadcast has been received.
        if (nwInfo != null) {
            return nwInfo.isConnected();
        } else {
            return false;
        }
    }
}
