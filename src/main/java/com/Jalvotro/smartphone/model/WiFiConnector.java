/*
 * Drives the device's Wi-Fi through WifiManager. Each connect method records the requested SSID in
 * connectSSID, builds a WifiConfiguration with the SSID in quotes, removes a stored network with
 * that SSID, adds the new one and enables it with reassociation. The shared instance registers
 * itself with the WiFiReceiver singleton when it is built, and updateContext must run before any
 * method that uses wifiManager or connManager, since both start null. Broadcast events reach
 * update(), which compares the live SSID with connectSSID and forwards an OK or NG result, or the
 * event itself, to each registered IWiFiConnectorListener in registration order.
 */
package com.Jalvotro.smartphone.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WiFiConnector implements IWiFiConnector, IWiFiReceiverListener {
	private String TAG = "WiFiConnector";
	
	/**
	 * Built eagerly when the class loads. The constructor is public, and every instance it creates
	 * registers itself as a receiver listener.
	 */
	private static WiFiConnector instance = new WiFiConnector();
	private WifiManager wifiManager;
	private ConnectivityManager connManager;
	/**
	 * Listeners in registration order. notifyListener walks this list by index, and
	 * registerListener keeps out entries that are equal to one already present.
	 */
	List<IWiFiConnectorListener> lstObservers;
	private WifiInfo wifiInfo;	
	/**
	 * SSID of the latest connect request, as the caller passed it without quotes. update() tests
	 * the live SSID against it both bare and quoted, and disconnectCameraAP fills it from the
	 * current connection when it is still empty.
	 */
	private String connectSSID="";   

	public long timeStartScan=0;
	
	private boolean bStopScan =false;
	public WiFiConnector() {
		WiFiReceiver.getInstance().registerListener(this);			
		lstObservers = new ArrayList<IWiFiConnectorListener>();
		Log.d(TAG,"WiFiConnector Constructor wifiReceiver:"+WiFiReceiver.getInstance());
	}
	/**
	 * Must be called before any Wi-Fi operation. It takes both system services from the given
	 * context and lets the receiver register for broadcasts on it; calling it again replaces both
	 * managers.
	 */
	public void updateContext(Context context) {		
    	this.wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WiFiReceiver.getInstance().registerReceiverByContext(context);  	
		this.connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);			
	}
		
	public static WiFiConnector getInstance() {
		return instance;
	}
	private void notifyListener(WifiReceiveAction newValue){
		for(int i=0;i<lstObservers.size();i++)
			lstObservers.get(i).update(newValue);
	}

	/**
	 * Returns true when Wi-Fi is already on, otherwise whatever setWifiEnabled reports. True only
	 * means the request was accepted, not that the radio is up, which is why the connect methods
	 * poll the state afterwards.
	 */
	private boolean OpenWifi() {
		boolean bRet = true;
		if (! wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}
	
	public String getConnectSSID()
	{
		Log.d(TAG,"WiFiConnector getConnectSSID connectSSID:"+connectSSID);
		return connectSSID;
	}
	/**
	 * Returns false for a null SSID, an SSID that begins with prefixStr, or any type other than
	 * WEP, in each case before connectSSID is touched. It also returns false when addNetwork
	 * yields -1.
	 */
	public boolean Connect4Wep(String prefixStr,String SSID,String Password,WifiCipherType Type){
		boolean bRet = false;
		Log.d(TAG,"WiFiConnector Connect4Wep SSID "+SSID+",Type:"+Type);
		if(SSID == null || SSID.indexOf(prefixStr)==0 ||Type!= WifiCipherType.WIFICIPHER_WEP){
			Log.e(TAG,"WiFiConnector Connect4Wep SSID:"+SSID+",Type:"+Type+", return!! ");
			return bRet;
		}
		
		connectSSID=SSID;
		
		String networkSSID = SSID;
		String networkPass = Password;

		WifiConfiguration conf = new WifiConfiguration();
		// The configuration API takes a plain-text SSID in quotes.
		conf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain SSID in quotes

		// Example: a 5-character key such as abcde is stored in quotes as an ASCII key, while a
		// 10-character key is stored unquoted as hex, the same rule CreateWifiInfo applies.
		if(networkPass.length()==5 || networkPass.length()==13){
			conf.wepKeys[0] = "\"" + networkPass + "\"";
		}else{
			conf.wepKeys[0] = networkPass;
		}
		conf.wepTxKeyIndex = 0;
		
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		
		int netId = wifiManager.addNetwork(conf);
		if (netId == -1) {
			Log.e(TAG,"WiFiConnector Connect4Wep addNetwork returned -1");
			return bRet;
		}

	    // enableNetwork with true disables every other configured network, so after the disconnect
	    // the device can only rejoin this one; reassociate then starts the attempt.
	    wifiManager.disconnect();
	    bRet =  wifiManager.enableNetwork(netId, true);
	    wifiManager.reassociate();
	    Log.d(TAG,"WiFiConnector Connect4Wep bRet:"+bRet);
	    return bRet;
	}
	/**
	 * Returns the first stored configuration whose SSID equals the quoted form of SSID. It returns
	 * null when none matches or the platform gives no list, and a bare stored SSID never matches.
	 */
	private WifiConfiguration IsExsits(String SSID){
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		WifiConfiguration existwifiConfig = null;
		for (Iterator<WifiConfiguration> iter = existingConfigs.iterator(); iter.hasNext();) {  
			existwifiConfig = iter.next();  
			if (existwifiConfig.SSID.equals("\"" + SSID + "\"")) {  
				return existwifiConfig;  
			}  
		}
		return null;
	}
	/**
	 * Builds an unsaved configuration after clearing every allowed set. Any type other than
	 * NOPASS, WEP, WPA or WPA2 yields null, including WIFICIPHER_INVALID and a null type, and
	 * connect() treats that null as failure.
	 */
	private WifiConfiguration CreateWifiInfo(String SSID, String Password, WifiCipherType Type) {  
		Log.d(TAG,"WiFiConnector CreateWifiInfo SSID "+SSID+",Type:"+Type);
		WifiConfiguration config = new WifiConfiguration();   
		config.allowedAuthAlgorithms.clear();  
		config.allowedGroupCiphers.clear();  
		config.allowedKeyManagement.clear();  
		config.allowedPairwiseCiphers.clear();  
		config.allowedProtocols.clear();    

		config.SSID = "\"" + SSID + "\"";   
		if (Type == WifiCipherType.WIFICIPHER_NOPASS) {  
			Log.d(TAG,"WiFiConnector WifiCipherType.WIFICIPHER_NOPASS");
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);   
			config.wepTxKeyIndex = 0;   
		} else if (Type == WifiCipherType.WIFICIPHER_WEP) {  
			Log.d(TAG,"WiFiConnector WifiCipherType.WIFICIPHER_WEP");
			config.SSID = "\"" + SSID + "\"";   			
			// 5 or 13 characters are ASCII keys and need quotes; others are passed as hex
			if(Password.length()==5 || Password.length()==13){
				config.wepKeys[0] = "\"" + Password + "\"";  
			}else{
				config.wepKeys[0] = Password;  
			}
			Log.d(TAG,"WiFiConnector WIFICIPHER_WEP Password.length():"+Password.length());
			config.wepTxKeyIndex = 0;  
			
			config.hiddenSSID = false;
			// The WEP entry is marked disabled with priority 40 and allows both OPEN and SHARED
			// authentication; the enableNetwork call in connect() enables it afterwards.
			config.status = WifiConfiguration.Status.DISABLED;
			config.priority = 40;
			
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			
		} else if (Type == WifiCipherType.WIFICIPHER_WPA || Type == WifiCipherType.WIFICIPHER_WPA2) {   
			Log.d(TAG,"WiFiConnector WifiCipherType.WIFICIPHER_WPA");
			// WPA and WPA2 share this branch. The passphrase is quoted as ASCII text, and
			// hiddenSSID is true here, unlike in the WEP and camera paths.
			config.preSharedKey = "\"" + Password + "\"";   			
			config.hiddenSSID = true;  
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);  
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);  
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);  
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);  
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);   
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);    
			config.status = WifiConfiguration.Status.ENABLED;   
		} else {  
			Log.e(TAG,"WiFiConnector Other!");
			config = null;  
		}   
		return config;  
	} 	
	
	@Override
	public void registerListener(IWiFiConnectorListener pObserver) {
		int index = -1;
		for(int i=0;i<lstObservers.size();i++)
		{
			if(lstObservers.get(i).equals(pObserver))
			{
				index =1;
			}
		}
		if(index==-1)
			lstObservers.add(pObserver);				
	}
	
	@Override
	public void removeListener(IWiFiConnectorListener pObserver) {
		// Removes the first entry equal to the observer and does nothing when there is none.
		if(lstObservers.indexOf(pObserver)>=0)
			lstObservers.remove(pObserver);
	}

	@Override
	public boolean isConnected() {
		return WiFiReceiver.getInstance().isConnected();		
	}
	
    @Override
    public void connectCameraAP(String ssid) {    
		Log.i(TAG, "WiFiConnector connectCameraAP, ssid: " + ssid);
    	connectSSID=ssid;
		wifiManager.disconnect();
     	WifiConfiguration wc = new WifiConfiguration();
    	wc.SSID = "\"" + ssid + "\"";
    	wc.hiddenSSID = false;
    	wc.status = WifiConfiguration.Status.ENABLED;
    	wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    	
	    List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
	    int netId=-1;
	    for (int i =0; i < wclist.size(); i++){
		    // Only entries whose key management allows NONE are removed, so a secured entry with
		    // the same SSID stays stored.
		    if(wc.SSID.equals(wclist.get(i).SSID)&&wclist.get(i).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)){
		    	netId = wclist.get(i).networkId;
		    	wifiManager.removeNetwork(netId);
		    	wifiManager.saveConfiguration();
		    }
	    }
    	int networkId = wifiManager.addNetwork(wc);    	
    	boolean ret = wifiManager.enableNetwork(networkId, true);
    	
		Log.i(TAG, "connectCameraAP enableNetwork returned ret:" + ret);
		
		boolean reassociated = wifiManager.reassociate();
    	Log.i(TAG, "connectCameraAP wifiManager.reassociate:" + reassociated);
    	
    }
	
	@Override
    public void connectCameraAP(String ssid, String password) {
		this.connectSSID = ssid;
		Log.d(TAG,"WiFiConnector connectCameraAP, ssid: " + ssid +",connectSSID:"+connectSSID);
		wifiManager.disconnect();
     	WifiConfiguration wc = new WifiConfiguration();
    	wc.SSID = "\"" + ssid + "\"";
    	wc.preSharedKey = "\"" + password + "\"";
    	wc.hiddenSSID = false;
    	wc.status = WifiConfiguration.Status.ENABLED;
   	
    	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);  
    	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);  
    	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);  
    	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);  
    	wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);   
    	wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);    
    	
    	List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
	    int netId=-1;
	    for (int i =0; i < wclist.size(); i++){
		    if(wc.SSID.equals(wclist.get(i).SSID)){
		    	netId = wclist.get(i).networkId;
		    	wifiManager.removeNetwork(netId);
		    	wifiManager.saveConfiguration();
		    }
	    }
    	netId = wifiManager.addNetwork(wc);    
    	Log.i(TAG, "WiFiConnector addNetwork returned " + netId);
    	
    	boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i(TAG, "WiFiConnector enableNetwork returned " + ret);		
		wifiManager.reassociate();		
	}	
	
	@Override
	public boolean connect(String SSID,String Password,WifiCipherType Type){		
		boolean bRet = false;
		Log.d(TAG,"WiFiConnector enableNetwork SSID "+SSID+",Type:"+Type);
		if(SSID == null ){
			Log.e(TAG,"WiFiConnector Connect SSID:"+SSID+", return!!");
			return bRet;
		}
		
		connectSSID=SSID;
		wifiManager.disconnect();
		if (OpenWifi()) {			    	 
			// Blocks the calling thread in 100 ms steps. Interruptions are swallowed, so the loop
			// ends only when the state leaves ENABLING.
			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {								
				Log.d(TAG,"WiFiConnector wifiManager.getWifiState():"+wifiManager.getWifiState());
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException ie) {
				}
			}

			WifiConfiguration wifiConfig = CreateWifiInfo(SSID,Password,Type);
			if (wifiConfig == null) {
				Log.e(TAG,"WiFiConnector wifiConfig is null");
				return bRet;
			}
			WifiConfiguration tempConfig = IsExsits(SSID);

			if (tempConfig != null) {
				Log.d(TAG,"WiFiConnector before tempConfig removeNetwork");
				wifiManager.removeNetwork(tempConfig.networkId);
			}
			int netID = wifiManager.addNetwork(wifiConfig);    	
	    	bRet = wifiManager.enableNetwork(netID, true);
	    	Log.d(TAG,"WiFiConnector Connect bRet:"+bRet+",netID:"+netID);
			wifiManager.reassociate();								
		}
		return bRet;
	}
	
	@Override
	public boolean connect(String prefixStr, String SSID, String Password,WifiCipherType Type) {
		boolean bRet = false;
		Log.d(TAG,"WiFiConnector enableNetwork SSID "+SSID+",Type:"+Type);
		if(SSID == null || SSID.indexOf(prefixStr)==0 ){
			Log.e(TAG,"WiFiConnector Connect SSID:"+SSID+", return!!");
			return bRet;
		}
		
		connectSSID=SSID;
		
		wifiManager.disconnect();
		if (OpenWifi()) {
			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {								
				Log.d(TAG,"WiFiConnector wifiManager.getWifiState():"+wifiManager.getWifiState());
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException ie) {
				}
			}
			WifiConfiguration wifiConfig = CreateWifiInfo(SSID,Password,Type);
			if (wifiConfig == null) {
				Log.e(TAG,"WiFiConnector wifiConfig is null");
				return bRet;
			}
			WifiConfiguration tempConfig = IsExsits(SSID);

			if (tempConfig != null) {
				Log.d(TAG,"WiFiConnector before tempConfig removeNetwork");
				wifiManager.removeNetwork(tempConfig.networkId);
			}

			int netID = wifiManager.addNetwork(wifiConfig);    	
	    	bRet = wifiManager.enableNetwork(netID, true);
	    	Log.d(TAG,"WiFiConnector Connect bRet:"+bRet+",netID:"+netID);
			wifiManager.reassociate();			
		}
		return bRet;
	}
	
	@Override
	public void exit2ConnectAP(String prefixStr,String connectApSsid) {
		String ssid = connectApSsid;
		Log.i(TAG, "WiFiConnector exit2ConnectAP, ssid: " + ssid);
		if(ssid == null || ssid.indexOf(prefixStr)==0 ){
			return;
		}
	    wifiManager.disconnect();
     	WifiConfiguration wc = new WifiConfiguration();
    	wc.SSID = "\"" + ssid + "\"";
    	int netId=-1;
	    List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
	    for (int i =0; i < wclist.size(); i++){
		    if(wc.SSID.equals(wclist.get(i).SSID)){
		    	netId = wclist.get(i).networkId;   	
		    	break;
		    }
	    }
    	boolean ret = wifiManager.enableNetwork(netId, true);
		Log.i(TAG, "WiFiConnector exit2ConnectAP enableNetwork returned " + ret);
    	wifiManager.reassociate();
	}
	
	@Override
	public void update(WifiReceiveAction newValue) {			
		Log.d(TAG,"WiFiConnector update newValue:"+newValue+",connectSSID:"+connectSSID+" , getSSID():"+wifiManager.getConnectionInfo().getSSID());
		switch(newValue)
		{
			case WIFI_RECEIVE_AP_CONNECTED: 
				// The reported SSID may or may not be wrapped in quotes
				String doublequotationConnectSSID = "\"" + connectSSID + "\"";
				if(connectSSID.equals(wifiManager.getConnectionInfo().getSSID()) || doublequotationConnectSSID.equals(wifiManager.getConnectionInfo().getSSID()) ){				
					notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_OK);				
				}else{
					notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTED_NG);
				};			
				break;	
			case WIFI_RECEIVE_AP_CONNECTING:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_CONNECTING);
				break;
			case WIFI_RECEIVE_AP_DISCONNECTED:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_AP_DISCONNECTED);
				break;
			case WIFI_RECEIVE_WPA_PASS_ERROR:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_WPA_PASS_ERROR);
				break;
		}

	}

	/**
	 * Each constant's toString returns its own name, and getByString maps exactly those strings
	 * back. Any other value, including null, gives null.
	 */
	public enum WifiCipherType{
		WIFICIPHER_WEP{
			@Override
			public String toString() {
				return "WIFICIPHER_WEP";
			}
		},WIFICIPHER_WPA{
			@Override
			public String toString() {
				return "WIFICIPHER_WPA";
			}
		},WIFICIPHER_WPA2{
			@Override
			public String toString() {
				return "WIFICIPHER_WPA2";
			}
		},WIFICIPHER_NOPASS{
			@Override
			public String toString() {
				return "WIFICIPHER_NOPASS";
			}
		},WIFICIPHER_INVALID{
			@Override
			public String toString() {
				return "WIFICIPHER_INVALID";
			}
		};
		public static WifiCipherType getByString(String value) {
			return "WIFICIPHER_WEP".equals(value)?WIFICIPHER_WEP:"WIFICIPHER_WPA".equals(value)?WIFICIPHER_WPA:"WIFICIPHER_WPA2".equals(value)?WIFICIPHER_WPA2:
				"WIFICIPHER_NOPASS".equals(value)?WIFICIPHER_NOPASS:"WIFICIPHER_INVALID".equals(value)?WIFICIPHER_INVALID:null;
		}
	};

	
	
	@Override
	public String getConnectedAPSsid() {
		String ssid0="";
		wifiInfo = wifiManager.getConnectionInfo();
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (mWifi.isConnected() && wifiInfo.getSSID()!=null) {
			ssid0 = wifiInfo.getSSID();
			Log.d(TAG, "WiFiConnector getConnectedAPSsid ssid0:" + ssid0);
		}else{
			Log.e(TAG, "WiFiConnector getConnectedAPSsid no connected  ssid0:" + ssid0);
		}
		return ssid0;
	}
	@Override
	public void disconnectCameraAP() {
		Log.i(TAG, "WiFiConnector disconnectCameraAP connectSSID:" + connectSSID +" ,getConnectionInfo().getSSID():"+wifiManager.getConnectionInfo().getSSID());
		if(connectSSID.equals("")){
			connectSSID=wifiManager.getConnectionInfo().getSSID();
		}
		wifiManager.disconnect();
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
	    for (int i =0; i < wclist.size(); i++){
	    	if(connectSSID.equals(wclist.get(i).SSID) || ("\"" + connectSSID+"\"").equals(wclist.get(i).SSID) ){
		    	int netId = wclist.get(i).networkId;
		    	wifiManager.removeNetwork(netId);
		    	wifiManager.saveConfiguration();
		    	Log.e(TAG, "WiFiConnector disconnectCameraAP removeNetwork! connectSSID:" + connectSSID);
	    	}
	    }
	}
}
