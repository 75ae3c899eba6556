/*
 * Runs a repeating Wi-Fi scan loop as one shared instance and passes its events on to registered
 * listeners. updateContext must run first: it gets the WifiManager that startScan and the query
 * methods use, registers the broadcast receiver and starts the first scan. Each scan-results event
 * from the receiver schedules the next scan on a Timer. Each successful startScan also arms a new
 * 20-second refresh timer, whose expiry is posted through a Handler and reported to listeners.
 * Receiver events for results, refresh timeout and Wi-Fi state changes are relayed to every
 * listener.
 */
package com.Jalvotro.smartphone.model;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.ApiConstant.TimerType;
import com.Jalvotro.smartphone.ApiConstant.WifiReceiveAction;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiScanner implements IWiFiScanner,IWiFiReceiverListener{

	/**
	 * Created when the class loads, so receiver registration and Handler creation in the
	 * constructor happen then, before any Context is supplied.
	 */
	private  static WiFiScanner instance = new  WiFiScanner();
	List<IWiFiScannerListener> lstObservers;
	private WifiManager wifiManager;
	private Timer timerRefresh;
	private Handler handler;
	private Timer timer;
	/**
	 * Wall-clock time of the latest scan request; update measures against it to space scans about
	 * ten seconds apart.
	 */
	public  long timeStartScan = 0;
	private boolean bStopScan = false;
	private boolean isScanByApp = false;
	
	
	//set to true once the refresh timeout has been reported to the listeners.
	private boolean isClickingRefresh = false;
	
	
	public WiFiScanner(){
		WiFiReceiver.getInstance().registerListener(this);
		setTimerHandler();
		lstObservers = new ArrayList<IWiFiScannerListener>();		
		timer = new Timer();
		Log.d("ModaLog","WiFiScanner Constructor wifiReceiver:"+WiFiReceiver.getInstance());
	}
	
	public void updateContext( Context context ){
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WiFiReceiver.getInstance().registerReceiverByContext( context );
		startScan();
	}
	
	public static WiFiScanner getInstance(){
		return instance;
	}
	
	public void setScanByAppFlag( boolean flg ){
		isScanByApp = flg;
	}
	
	public boolean getScanByAppFlag(){
		return isScanByApp;
	}
	
	public boolean getStopScanFlag(){
		return bStopScan;
	}

	// Synchronized: the scan timer's thread and the caller of startScan both come here, and one
	// could cancel the refresh timer the other has just made.
	private synchronized void setTimerTask( final ApiConstant.TimerType messId, int time ){
		if( messId == TimerType.TIMER_SCAN ){
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					//start scan again
					if( !bStopScan ){

						if(startScan()){
							Log.i("ModaLog",
									"wifiManger isWifiEnabled: "+wifiManager.isWifiEnabled()
									+", isScanByApp: "+isScanByApp);
						}else{
							notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_NOT_ENABLED);
						}
					}
				}
			}, time );
		}else if( messId == TimerType.TIMER_REFRESH_TIMEOUT ){			
				// Any pending refresh timer is cancelled, so only the latest scan's 20-second
				// timeout can fire.
				if( timerRefresh != null ){
					timerRefresh.cancel();
					timerRefresh = null;
				}
				timerRefresh = new Timer(); 		
				timerRefresh.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timeout goes through the Handler so listeners hear of it on the
						// Handler's thread, not the Timer thread; the enum ordinal travels in what
						// and is mapped back in handleMessage.
						Message message = new Message();
						message.what = messId.ordinal();
						handler.sendMessage(message);
					}
				}, time);
		}
	}	
	

	private void setTimerHandler(){        
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TimerType  msgId = TimerType.values()[msg.what];
				
				switch (msgId) {
					case TIMER_REFRESH_TIMEOUT:
						// The timeout is reported only while isClickingRefresh is false; nothing
						// here clears it, so later timeouts are not reported.
						if( !checkIfReturnRefresh() ){
							isClickingRefresh = true;
							notifyListener(WifiReceiveAction.WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT);
						}
						break;
				}
			}			
			private boolean checkIfReturnRefresh(){
				return isClickingRefresh;
			}			
		};
	}
	
	private void notifyListener( WifiReceiveAction newValue ){
		//call observers
		for(int i=0;i<lstObservers.size(); i++) {
			lstObservers.get(i).update(newValue);
			Log.d("ModaLog","WiFiScanner notifyListener lstObservers.get(i):"+lstObservers.get(i));
		}
	}
	
	
	@Override
	public void registerListener(IWiFiScannerListener pObserver) {
		boolean exist = false;
		for(int i=0;i<lstObservers.size(); i++) {
			// Duplicates are found with equals, so an observer equal to one already held is not
			// added a second time.
			if(lstObservers.get(i).equals(pObserver)) exist = true;
		}
		if(!exist)lstObservers.add(pObserver);
	}

	@Override
	public void removeListener(IWiFiScannerListener pObserver) {
		if(lstObservers.indexOf(pObserver)>=0)lstObservers.remove(pObserver);		
		// Once the list is empty, whether by this removal or because it was already empty, the
		// broadcast receiver is unregistered.
		if(lstObservers.isEmpty())WiFiReceiver.getInstance().unRegisterReceiver();
	}
	
	
	@Override
	public void update(WifiReceiveAction newValue) {
		Log.d("ModaLog","WiFiScanner update newValue:"+newValue);
		switch (newValue) {
			case WIFI_RECEIVE_UPDATE_SCAN_RESULTS:			
				// Keeps scan starts at least about ten seconds apart. For example, results 3000 ms
				// after the request give remain = 7000 + 100 = 7100 ms; results after 10 s or more
				// rescan in 100 ms.
				long time = System.currentTimeMillis()-timeStartScan;
				if( time  < 10000 ){
					int remain = (int)((10000-time)+100);				
					setTimerTask( TimerType.TIMER_SCAN, remain  );
				}else{
					setTimerTask( TimerType.TIMER_SCAN, 100  );
				}
				notifyListener( WifiReceiveAction.WIFI_RECEIVE_UPDATE_SCAN_RESULTS );
				break;
			case WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_REFRESH_TIMER_TIMEOUT);
				break;
				
			case WIFI_RECEIVE_WIFI_STATE_ENABLED:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_ENABLED);
				break;
				
			case WIFI_RECEIVE_WIFI_STATE_DISABLED:
				notifyListener(WifiReceiveAction.WIFI_RECEIVE_WIFI_STATE_DISABLED);
				break;
			// Other receiver actions are not passed on to listeners.
			default:
			break;
		}
	}

	
	@Override
	public boolean isConnected(){
		return WiFiReceiver.getInstance().isConnected();
	}

	@Override
	public boolean startScan(){
		
		boolean bRet = false;
		// Needs updateContext to have set wifiManager first. When Wi-Fi is off, no scan or timer
		// is started and false is returned.
		if( wifiManager.isWifiEnabled() ){
			bStopScan = false;
			timeStartScan = System.currentTimeMillis();
			wifiManager.startScan();
			isScanByApp = true;
			setTimerTask( TimerType.TIMER_REFRESH_TIMEOUT, 20000 );	
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public WifiInfo getWiFiInfo(){
		return wifiManager.getConnectionInfo();
	}
	
	@Override
	public boolean isWifiEnabled(){
		return wifiManager.isWifiEnabled();
	}
	
	@Override
	public List<ScanResult> getScanResults(){
		return wifiManager.getScanResults();
	}
}
