/*
 * Turns the scan results held by the shared WiFiScanner singleton into a list of WifiAP entries,
 * and passes scan and Wi-Fi state events on to its own registered listeners. The constructor
 * registers with the scanner and starts a scan. When the scanner reports new results, update picks
 * one of three builders from the flags given at construction: camera APs whose SSID starts with
 * either prefix, a check for one named camera SSID, or non-camera APs below 5000 MHz. Each builder
 * fills mCameraAPListTmp, orders entries by descending RSSI, removes later entries that repeat an
 * SSID, and copies the result into mCameraAPList, which getCameraApList returns directly.
 * setStopScan stops rebuilding on scan events, and removeListener also detaches this object from
 * the scanner.
 */
package com.Jalvotro.smartphone.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.CloudWifiAP;
import com.Jalvotro.smartphone.pojo.WifiAP;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WiFiApLister implements IWiFiApLister, IWiFiScannerListener {
	/**
	 * Tag passed to Log for every message from this class.
	 */
	static String TAG = "WiFiApLister Log";
	
    public long timeStartScan = 0;
    
	/**
	 * Connection info fetched from the scanner at the start of each builder and read again inside
	 * the scan-result loops.
	 */
	private WifiInfo wifiInfo;
	
    /**
     * Mode flags fixed at construction: bScanCameraAp selects the camera builder, and
     * bInquireCameraAp selects the single-SSID check only when the camera flag is false.
     */
    private boolean bScanCameraAp, bInquireCameraAp;
    
	/**
	 * Observers notified in registration order by notifyListener; registerListener keeps out
	 * observers equal to one already present.
	 */
	List<IWiFiApListerListener> lstObservers;
    private List<ScanResult> scanResult;
    
    /**
     * Builders clear and refill this list in place rather than replacing it, so a caller holding
     * the reference from getCameraApList sees each rebuild.
     */
    private List<WifiAP> mCameraAPList;
    private List<WifiAP> mCameraAPListTmp;
    
    private WifiAP cloudAPtemp;
    
    private List<CloudWifiAP> mCloudAPList;
    private List<CloudWifiAP> mCloudAPList_temp;
    
    /**
     * An SSID counts as a camera AP when it starts with either of these strings.
     */
    private String prefixStr, otherPrefixStr;
    
    /**
     * While bStopScan is true, scan-result events are ignored; isScanByApp is only stored,
     * returned and logged.
     */
    private boolean bStopScan = false, isScanByApp = false;
    
    /**
     * SSID that inquireCameraApFromList looks for when update runs in inquiry mode; the answer
     * lands in bInquireCameraApResult.
     */
    private String bInquireCameraApSsid = "";
    private boolean bInquireCameraApResult;
	public WiFiApLister(Context mContext, boolean bScanCameraAp, boolean bInquireCameraAP, String prefixStr, String otherPrefixStr) {  
		this.prefixStr = prefixStr;
		this.otherPrefixStr = otherPrefixStr;
		// An empty second prefix falls back to the first, so both prefix tests then check the same
		// string.
		if(otherPrefixStr.equals(""))
			this.otherPrefixStr = prefixStr;
		
		mCameraAPList = new ArrayList<WifiAP>();
		mCameraAPListTmp = new ArrayList<WifiAP>();
		
		
		// The listener is registered and the context updated before the scan starts, so results
		// from this scan are delivered to update.
		WiFiScanner.getInstance().registerListener(this);
		WiFiScanner.getInstance().updateContext(mContext);
		WiFiScanner.getInstance().startScan();

		this.bScanCameraAp = bScanCameraAp;
		bInquireCameraAp = bInquireCameraAP;
		
		lstObservers = new ArrayList<IWiFiApListerListener>();

		Timer mTimer = new Timer();
		
		Log.d(TAG,"WiFiApLister Constructor context:"+mContext+", bScanCameraAp:"+bScanCameraAp+
				",bInquireCameraAP:"+bInquireCameraAP+" ,prefixStr:"+prefixStr+" ,otherPrefixStr:"+otherPrefixStr);
		
	}
	

	
	/**
	 * Swaps the output list reference; later builds clear and refill the list passed in here.
	 */
	public void setCameraAPList(List<WifiAP> CameraAPList){
		mCameraAPList = CameraAPList;
	}
	
	
	
	public void setWizardConnectApSsidandPassword(String connectApSsid,String connectApPassword){
	}
	
	public void setScanByAppFlag(boolean b) {
		isScanByApp = b;
	}
	
	public boolean getScanByAppFlag() {
		return isScanByApp;
	}
	
	/**
	 * Builds the camera list the same way as collectCameraApList, then returns whether any entry's
	 * SSID equals mCameraApSsid. The same event is sent whether or not it is found, so callers
	 * rely on the returned boolean.
	 */
	public boolean inquireCameraApFromList(List<ScanResult> mScanResultList, String mCameraApSsid){ // This function is only check Camera SSID is appeared or not
        int i,j;
        
		wifiInfo = WiFiScanner.getInstance().getWiFiInfo();
		mCameraAPListTmp.clear();
		// When connected to an SSID that begins with either prefix, that network goes first as
		// CONNECTED, using the RSSI and MAC from WifiInfo rather than from scan data.
		if (isConnected()) {
			if (wifiInfo.getSSID() != null) {
				WifiAP cameraAP = new WifiAP();
				
				String SSID = wifiInfo.getSSID();
				// WifiInfo gives the SSID in quotes; for example "\"CAM_01\"" becomes CAM_01, so
				// it can be compared with ScanResult.SSID.
				if (SSID != null && SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length()-1);
				}
				cameraAP.setSSID(SSID);
				cameraAP.setMac(wifiInfo.getMacAddress());
				cameraAP.setRssi(wifiInfo.getRssi());
				
				if (SSID.indexOf(getPJPrefixStr()) == 0 || SSID.indexOf(getOtherPrefixStr()) == 0) {
					cameraAP.setType(Constants.WIFI_AP_TYPE.CAMERA);
					cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
					mCameraAPListTmp.add(cameraAP);
				}
			}
		}
		
		// firstSorted is 1 if the connected camera entry was added and 0 otherwise. Insertion
		// starts there, so the connected entry stays at index 0 whatever its RSSI.
		int firstSorted = mCameraAPListTmp.size();
		for (i = 0;i < mScanResultList.size(); i++) {
			// indexOf(...) == 0 is a starts-with test on the scanned SSID.
			if(mScanResultList.get(i).SSID.indexOf(getPJPrefixStr()) == 0 ||
			   mScanResultList.get(i).SSID.indexOf(getOtherPrefixStr()) == 0) {
				
				String SSID = wifiInfo.getSSID();
				if (SSID != null && SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length()-1);
				}
				
				// Skips the scan entry for the network already added as CONNECTED, so it does not
				// appear twice with different states.
				if (SSID != null && SSID.equals(mScanResultList.get(i).SSID) && isConnected()) {					
					continue;
				}
				
				WifiAP cameraAP = new WifiAP();
				cameraAP.setSSID(mScanResultList.get(i).SSID);
				cameraAP.setMac(mScanResultList.get(i).BSSID);
				cameraAP.setRssi(mScanResultList.get(i).level);
				cameraAP.setType(Constants.WIFI_AP_TYPE.CAMERA);
				cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
				boolean isInserted = false;
				// keep the connected AP in place, sort the rest by signal strength
				for (j = firstSorted; j < mCameraAPListTmp.size(); j++) {
					// Insertion sort by descending RSSI: the new entry goes before the first
					// weaker one and after any equal ones. With -50, -70 already listed, a new -60
					// lands at index 1.
					if (cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()) {
						mCameraAPListTmp.add(j, cameraAP);
						isInserted = true;
						break;
					}
				}
				if (!isInserted) {
					mCameraAPListTmp.add(cameraAP);
				}
			}
		}
		
		// drop items with a duplicate SSID
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			for (j = i+1; j < mCameraAPListTmp.size(); j++) {
				if (mCameraAPListTmp.get(i).getSSID().equals(mCameraAPListTmp.get(j).getSSID())) {
					mCameraAPListTmp.remove(j);
					j--;
				}
			}
		}
		
		mCameraAPList.clear();
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			mCameraAPList.add(mCameraAPListTmp.get(i));
		}				
		
		Log.i(TAG,"WiFiApLister inquireCameraApFromList ,mCameraAPList:"+mCameraAPList);
        
		// Exact, case-sensitive comparison against the unquoted SSIDs.
		for(i = 0; i < mCameraAPList.size(); i++){
	        if(mCameraAPList.get(i).getSSID().equals(mCameraApSsid)){
			    notifyListener(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS);
				return true;
	        }
        }
		notifyListener(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS);
		return false;
        
	}
	
	/**
	 * Builds the list with the same steps as inquireCameraApFromList. bNotifyState false builds
	 * silently, as getCameraApList does.
	 */
	public void collectCameraApList(List<ScanResult> mScanResultList, boolean bNotifyState) {
		int i,j;
		boolean bFoundCameraAp = false;
		
		wifiInfo = WiFiScanner.getInstance().getWiFiInfo();
		mCameraAPListTmp.clear();
		if (isConnected()) {
			if (wifiInfo.getSSID() != null) {
				WifiAP cameraAP = new WifiAP();
				
				String SSID = wifiInfo.getSSID();
				// strip the surrounding quotes Android puts around the SSID
				if (SSID != null && SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length()-1);
				}

				cameraAP.setSSID(SSID);
				cameraAP.setMac(wifiInfo.getMacAddress());
				cameraAP.setRssi(wifiInfo.getRssi());
				
				if (SSID.indexOf(getPJPrefixStr()) == 0 || SSID.indexOf(getOtherPrefixStr()) == 0) {
					cameraAP.setType(Constants.WIFI_AP_TYPE.CAMERA);
					cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
					mCameraAPListTmp.add(cameraAP);
				}
			}
		}
		
		int firstSorted = mCameraAPListTmp.size();
		for (i = 0;i < mScanResultList.size(); i++) {
			if(mScanResultList.get(i).SSID.indexOf(getPJPrefixStr()) == 0 ||
			   mScanResultList.get(i).SSID.indexOf(getOtherPrefixStr()) == 0) {
				// Set by any matching scan entry, including the connected one that is skipped
				// below. A connected camera missing from the scan results therefore still gives
				// NOT_FOUND, even though the list holds it.
				bFoundCameraAp = true;
				
				String SSID = wifiInfo.getSSID();
				if (SSID != null && SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length()-1);
				}
				
				if (SSID != null && SSID.equals(mScanResultList.get(i).SSID) && isConnected()) {					
					continue;
				}
				
				WifiAP cameraAP = new WifiAP();
				cameraAP.setSSID(mScanResultList.get(i).SSID);
				cameraAP.setMac(mScanResultList.get(i).BSSID);
				cameraAP.setRssi(mScanResultList.get(i).level);
				cameraAP.setType(Constants.WIFI_AP_TYPE.CAMERA);
				cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
				boolean isInserted = false;
				// keep the connected AP in place, sort the rest by signal strength
				for (j = firstSorted; j < mCameraAPListTmp.size(); j++) {
					if (cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()) {
						mCameraAPListTmp.add(j, cameraAP);
						isInserted = true;
						break;
					}
				}
				if (!isInserted) {
					mCameraAPListTmp.add(cameraAP);
				}
			}
		}
		
		// drop items with a duplicate SSID
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			for (j = i+1; j < mCameraAPListTmp.size(); j++) {
				if (mCameraAPListTmp.get(i).getSSID().equals(mCameraAPListTmp.get(j).getSSID())) {
					mCameraAPListTmp.remove(j);
					j--;
				}
			}
		}
		
		mCameraAPList.clear();
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			mCameraAPList.add(mCameraAPListTmp.get(i));
		}				
		
		Log.i(TAG,"WiFiScanner collectCameraApList ,mCameraAPList:"+mCameraAPList);
		if(bNotifyState){
			if(!bFoundCameraAp)
			    notifyListener(WifiReceiveAction.WIFI_RECEIVE_NOT_FOUND_CAMERA_AP);
			else
			    notifyListener(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_CAMERA_AP_RESULTS);
		}
	}
	
	
	/**
	 * Unlike the camera builders, no connected entry is pinned first and sorting starts at index
	 * 0. The current network, if it passes the filter, appears as AVAILABLE.
	 */
	public void collectWifiApList(List<ScanResult> mScanResultList, boolean bNotifyState) {
		int i,j;
		
		Log.i(TAG,"WiFiApLister collectWifiApList");
		mCameraAPListTmp.clear();
		
		for (i = 0;i < mScanResultList.size(); i++) {
			// only non-camera APs on the 2.4 GHz band
			if(mScanResultList.get(i).SSID.indexOf(getPJPrefixStr()) != 0 &&
					mScanResultList.get(i).SSID.indexOf(getOtherPrefixStr()) != 0 &&
					mScanResultList.get(i).frequency < 5000) {
				
				wifiInfo = WiFiScanner.getInstance().getWiFiInfo();
				String SSID = wifiInfo.getSSID();
				if (SSID != null && SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length()-1);
				}
				
				WifiAP cameraAP = new WifiAP();
				cameraAP.setSSID(mScanResultList.get(i).SSID);
				cameraAP.setMac(mScanResultList.get(i).BSSID);
				cameraAP.setRssi(mScanResultList.get(i).level);
				cameraAP.setType(Constants.WIFI_AP_TYPE.CAMERA);
				cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
				boolean isInserted = false;
				for (j = 0; j < mCameraAPListTmp.size(); j++) {
					if (cameraAP.getRssi() > mCameraAPListTmp.get(j).getRssi()) {
						mCameraAPListTmp.add(j, cameraAP);
						isInserted = true;
						break;
					}
				}
				if (!isInserted) {
					mCameraAPListTmp.add(cameraAP);
				}
			}
		}
		
		// drop items with a duplicate SSID
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			for (j = i+1; j < mCameraAPListTmp.size(); j++) {
				if (mCameraAPListTmp.get(i).getSSID().equals(mCameraAPListTmp.get(j).getSSID())) {
					mCameraAPListTmp.remove(j);
					j--;
				}
			}
		}

		mCameraAPList.clear();
		for (i = 0; i < mCameraAPListTmp.size(); i++) {
			mCameraAPList.add(mCameraAPListTmp.get(i));
		}
		
		Log.i(TAG,"WiFiApLister collectWifiApList ,mCameraAPList:"+mCameraAPList);
		// This action differs from the camera builders' event, so listeners can tell which kind of
		// list was rebuilt.
		if(bNotifyState)
		    notifyListener(WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_AP_RESULTS);
	}
	
    /**
     * Calls each observer's update synchronously on the calling thread, in list order.
     */
    private void notifyListener(WifiReceiveAction newValue) {
    	for(int i = 0 ; i < lstObservers.size() ; i++) {
        	lstObservers.get(i).update(newValue);
			Log.d(TAG,"WiFiApLister notifyListener lstObservers.get(i):"+lstObservers.get(i));
        }
    }

	private String getPJPrefixStr() {
		return this.prefixStr;
	}
	
	private String getOtherPrefixStr() {
		return this.otherPrefixStr;
	}
	
	
	/**
	 * Adds the observer only if no equal one is already registered; index just flags a match.
	 */
	@Override
	public void registerListener(IWiFiApListerListener pObserver) {
		int index=-1;
		
		for(int i = 0 ; i < lstObservers.size() ; i++) {
            if(lstObservers.get(i).equals(pObserver))
                index = 1;
        }
        if(index == -1) {
            lstObservers.add( pObserver );
        }
	}
	
	/**
	 * Also unregisters this lister from the shared scanner, whether or not the observer was found.
	 * After any removal, no further scanner events reach this object, even if other observers
	 * remain.
	 */
	@Override
	public void removeListener(IWiFiApListerListener pObserver) {
		if(lstObservers.indexOf( pObserver ) >= 0)
	        lstObservers.remove( pObserver );
	    WiFiScanner.getInstance().removeListener(this);
	}

	
	
	/**
	 * Scan results are rebuilt in the mode chosen at construction unless bStopScan is set. Wi-Fi
	 * enabled, disabled and refresh-timeout events are forwarded unchanged, and other actions are
	 * ignored.
	 */
	@Override
	public void update(WifiReceiveAction newValue) {
		Log.d(TAG,"WiFiApLister update newValue:"+newValue);
        switch( newValue ) {
	        case WIFI_RECEIVE_UPDATE_SCAN_RESULTS:
	        	Log.d(TAG,"WiFiApLister WIFI_RECEIVE_UPDATE_SCAN_RESULTS bScanCameraAp:"+bScanCameraAp+" ,bStopScan:"+bStopScan);
	            
	        	if(!bStopScan){
		        	if(bScanCameraAp)
		            	collectCameraApList(WiFiScanner.getInstance().getScanResults(),true);
		        	else{
		        		if(bInquireCameraAp){
		        		    bInquireCameraApResult = inquireCameraApFromList(WiFiScanner.getInstance().getScanResults(), bInquireCameraApSsid);
		        		} else {
		            		collectWifiApList(WiFiScanner.getInstance().getScanResults(),true);
		        		}
		        	}
	            }
	            break;
	        case WIFI_RECEIVE_WIFI_STATE_ENABLED:
	        	notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_ENABLED);
	        	break;
	        case WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT:
	        	notifyListener(WifiReceiveAction.WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT);
	        	break;
	        case WIFI_RECEIVE_WIFI_STATE_DISABLED:
	        	notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_DISABLED);
	        	break;
	        default:
	        	break;
        }
	}
	
	/**
	 * Rebuilds from the scanner's current results without notifying. The inquiry flag is not
	 * consulted here, so a lister in inquiry mode returns the non-camera list. The internal list
	 * itself is returned.
	 */
	@Override
	public List<WifiAP> getCameraApList() {
		if(bScanCameraAp)
	    	collectCameraApList(WiFiScanner.getInstance().getScanResults(),false);
		else {
			collectWifiApList(WiFiScanner.getInstance().getScanResults(),false);
		}
		return mCameraAPList;
	}
	
	@Override
	public List<ScanResult> getScanResult() {
		return WiFiScanner.getInstance().getScanResults();
	}

	@Override
	public boolean isConnected() {
		return WiFiScanner.getInstance().isConnected();
	}
	
	@Override
	public void setStopScan(boolean b) {
		bStopScan = b;
	}
	
	/**
	 * Delegates to the scanner; on failure it notifies WIFI_RECEIVE_WIFI_NOT_ENABLED and returns
	 * false.
	 */
	@Override
	public boolean startScan() {
			if (WiFiScanner.getInstance().startScan()) {
				Log.i(TAG, "wifiManger isWifiEnabled: " + WiFiScanner.getInstance().isWifiEnabled() + ", isScanByApp: " + isScanByApp);
				return true;
			} else {
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_NOT_ENABLED);
				return false;
			}
	}

	@Override
	public WifiInfo getWiFiInfo() {
		return WiFiScanner.getInstance().getWiFiInfo();
	}

	@Override
	public void setInquireCameraAP(String ApSsid) {
		this.bInquireCameraApSsid = ApSsid;
	}

	@Override
	public String getInquireCameraAP() {
		return this.bInquireCameraApSsid;
	}

	@Override
	public void setInquireCameraAPResult(boolean bApResult) {
		this.bInquireCameraApResult = bApResult;
	}

	@Override
	public boolean getInquireCameraAPResult() {
		return this.bInquireCameraApResult;
	}
}
