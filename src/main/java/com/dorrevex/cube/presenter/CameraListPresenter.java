/*
 * Drives a screen that lists camera Wi-Fi access points and connects the phone to the one the user
 * picks. onResume creates a fresh scanner filtered by the two name prefixes and registers this
 * presenter with it and with the shared WiFiConnector singleton; onPause stops scanning and
 * unregisters both, so onResume must run before any click or pause. Scan results and connection
 * outcomes both arrive through update(), which refreshes the cached AP list or reports the
 * connection state to the view. A click looks up saved credentials, works out from the raw scan
 * results whether the AP is secured, then either reports an existing connection or asks the
 * connector to join.
 */
package com.dorrevex.cube.presenter;

import android.app.Activity;
import android.net.wifi.ScanResult;

import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.model.IWiFiApListerListener;
import com.Jalvotro.smartphone.model.IWiFiConnectorListener;
import com.Jalvotro.smartphone.model.WiFiApLister;
import com.Jalvotro.smartphone.model.WiFiConnector;
import com.Jalvotro.smartphone.pojo.CameraInfo;
import com.Jalvotro.smartphone.pojo.WifiAP;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.Log;
import com.dorrevex.cube.dao.LoginInfoDao;
import com.dorrevex.cube.entity.LoginInfo;
import com.dorrevex.cube.view.ICameraListView;

import java.util.List;

public class CameraListPresenter implements IPresenter, IWiFiApListerListener, IWiFiConnectorListener {

    /**
     * Static, so each new presenter overwrites it, while otherPrefix keeps the first non-empty
     * value it saw: constructing with "A" and then "B" leaves prefix "B" and otherPrefix "A".
     */
    private static String prefix;
    private static String otherPrefix = "";
    /**
     * Static and shared across instances; recomputed on each click only when the chosen SSID
     * appears in the scan results, otherwise it keeps its last value.
     */
    public static boolean bWifiKey_OpenStatus = true;
    // The camera's factory Wi-Fi password, used until a saved login supplies another.
    public static String gSharePreferencePassword = "1234567890";
    /**
     * Holds the string "true" or "false" copied from a saved login; while still empty, the
     * equals("true") checks below are false.
     */
    public static String gSharePreferenceCheckedStatus4AutoLogin = "";
    private String TAG = "CameraListPresenter";
    private CameraService mCameraService;

    private Activity mActivity;
    private ICameraListView mView;

    private WiFiApLister mWiFiApLister;
    private WifiAP mCameraAP;

    private List<WifiAP> mCameraAPList;
    private List<ScanResult> scanResult;
    private int wifiConnectedCount = 0;

    private  CameraListPresenter mPresenter = this;


    /**
     * The view must also be an Activity, or the cast throws ClassCastException.
     */
    public CameraListPresenter(ICameraListView view, String pn) {
        this.prefix = pn;
        if (otherPrefix.equals("")) {
            otherPrefix = prefix;
        }
        mView = view;
        mActivity = (Activity) view;

    }


    @Override
    public void onResume() {
        Log.d(TAG, "CameraListPresenter onResume()");
        mWiFiApLister = new WiFiApLister(mActivity, true, false, prefix, otherPrefix);
        mWiFiApLister.registerListener(this);
        setStopScan(false);
        // The connector is a singleton, so it is pointed at this activity's context before this
        // presenter registers for its callbacks.
        WiFiConnector.getInstance().updateContext(mActivity);
        WiFiConnector.getInstance().registerListener(this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "CameraListPresenter onPause()");
        // Scanning is stopped before the listener is removed, so a scan in progress does not
        // report into a paused screen.
        setStopScan(true);
        mWiFiApLister.removeListener(this);
        WiFiConnector.getInstance().removeListener(this);
    }

    public void setStopScan(boolean bStop) {
        mWiFiApLister.setStopScan(bStop);
    }

    /**
     * position indexes the list last delivered by update(); before the first scan result arrives
     * the list is null and the click is ignored.
     */
    public void itemClickCameraAPLV(int position) {
        if (mCameraAPList != null) {
            wifiConnectedCount = 0;
            mCameraAP = mCameraAPList.get(position);
            CameraInfo camera = new CameraInfo();
            camera.setIp("192.168.1.1");
            camera.setName(mCameraAP.getSSID());
            camera.setHttpPort("80");
            camera.setRtspPort("554");

            Log.i(TAG, "itemClickCameraAPLV >>>> mApplication.getCameraService!!");

            LoginInfo loginInfo = LoginInfoDao.getInstance().getByName(mActivity, mCameraAP.getSSID());

            Log.i(TAG, "itemClickCameraAPLV LoginInfoDao.getInstance() >>> loginInfo:" + loginInfo);
            // A saved login overrides the static password and auto-login flag; with no saved
            // login, values from an earlier click or the defaults are used.
            if (null != loginInfo) {
                gSharePreferencePassword = loginInfo.getPassword();
                // A missing save-password setting is treated as "false".
                if (loginInfo.getIsSavePassword() == null) {
                    gSharePreferenceCheckedStatus4AutoLogin = "false";
                } else {
                    gSharePreferenceCheckedStatus4AutoLogin = loginInfo.getIsSavePassword();
                }
            }
            // If several scan entries share the chosen SSID, the last one decides the open status.
            scanResult = mWiFiApLister.getScanResult();
            for (int i = 0; i < scanResult.size(); i++) {
                if (mCameraAP.getSSID().equals(scanResult.get(i).SSID)) {

                    // Any security capability marks the AP as not open
                    if ((((scanResult.get(i).capabilities.indexOf("WPA")) > -1))
                            || ((scanResult.get(i).capabilities.indexOf("WEP")) > -1) || ((scanResult.get(i).capabilities.indexOf("WPA2")) > -1)
                            || ((scanResult.get(i).capabilities.indexOf("WPS")) > -1)) {
                        bWifiKey_OpenStatus = false;
                    } else {
                        bWifiKey_OpenStatus = true;
                    }
                    Log.i(TAG, "itemClickCameraAPLV onItemClick position=" + position + " mCameraAP.getSSID()=" + mCameraAP.getSSID());
                    Log.i(TAG, "itemClickCameraAPLV onItemClick scanResult.size()=" + scanResult.size() + " i=" + i + " scanResult.get(i).SSID=" +
                            scanResult.get(i).SSID + " bWifiKey_OpenStatus=" + bWifiKey_OpenStatus + " scanResult.get(i).capabilities=" + scanResult.get(i).capabilities);
                }
            }
            // Only camera-type entries lead to a view update or a connection attempt.
            if (mCameraAP.getType().equals(Constants.WIFI_AP_TYPE.CAMERA)) {
                // Already joined: scanning stops and the view is told at once, with no reconnect.
                if (mCameraAP.getState() == Constants.WIFI_AP_STATE.CONNECTED) {
                    setStopScan(true);

                    Log.d(TAG, "itemClickCameraAPLV onItemClick  position:" + position +
                            ",gSharePreferenceCheckedStatus4AutoLogin:" + gSharePreferenceCheckedStatus4AutoLogin + ", mCameraAP.getSSID():" + mCameraAP.getSSID());

                    if (bWifiKey_OpenStatus == false && gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {

                    }
                    mView.wifiConnectionChanged(true);
                } else {

                    // For a secured AP with auto-login, scanning is halted before connecting;
                    // otherwise scanning continues while the connector works.
                    if (bWifiKey_OpenStatus == false) {
                        Log.d(TAG, "itemClickCameraAPLV onItemClick  position:" + position +
                                ",gSharePreferenceCheckedStatus4AutoLogin:" + gSharePreferenceCheckedStatus4AutoLogin + ", mCameraAP.getSSID():" + mCameraAP.getSSID());

                        if (gSharePreferenceCheckedStatus4AutoLogin.equals("true")) {
                            setStopScan(true);
                        }
                    }

                    // The outcome comes back asynchronously through update(); the password is
                    // passed even for open APs.
                    WiFiConnector.getInstance().connectCameraAP(mCameraAP.getSSID(), gSharePreferencePassword);
                }


            }

        }
    }


    @Override
    public void update(ApiConstant.WifiReceiveAction newValue) {
        Log.d(TAG, "CameraListPresenter >>> update newValue:" + newValue);
        switch (newValue) {
            case WIFI_RECEIVE_AP_CONNECTED_OK:
                mView.wifiConnectionChanged(true);
                break;
            case WIFI_RECEIVE_AP_CONNECTED_NG:
            case WIFI_RECEIVE_AP_DISCONNECTED:
                mView.wifiConnectionChanged(false);
                break;
            // A wrong password is reported to the view just like any other failed connection.
            case WIFI_RECEIVE_WPA_PASS_ERROR:
                mView.wifiConnectionChanged(false);
                break;
            case WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS:
            case WIFI_RECEIVE_NOT_FOUND_CAMERA_AP:
                // Both scan outcomes reload the list; the boolean tells the view whether this was
                // a real result update rather than a not-found event.
                mCameraAPList = mWiFiApLister.getCameraApList();

                mView.showCameraAmount(mCameraAPList.size());
                mView.scanResultAvailableOK(mCameraAPList, newValue == ApiConstant.WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS);

                break;

            default:
                break;

        }
    }



}
