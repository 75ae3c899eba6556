/*
 * Builds the ordered list of Wi-Fi access points for a camera's cloud setup by merging scanned APs
 * (AP3) with saved APs (AP2) and marking active entries. The one method first fills a working list
 * from the scans and drops repeated SSIDs. It then appends saved entries that were not scanned and
 * applies the optional caller-given active AP. Last, it copies working entries into the result by
 * group: active entry, scanned-and-saved by falling RSSI, scanned-only by falling RSSI, saved-only
 * in input order, then a closing OTHER entry. Both lists are rebuilt on every call, so the next
 * call replaces the returned list.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.AP2;
import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.CloudWifiAP;
import com.Jalvotro.smartphone.pojo.WifiAP;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraCloudAPLister implements ICameraCloudAPLister{
	static String TAG = "CameraCloudAPLister Log";
	
	/**
	 * Result list handed back to the caller; the next call reassigns this field to a new list.
	 */
	private List<CloudWifiAP> mCloudAPList;
	/**
	 * Working list that holds every candidate before grouping; the result takes its entries by
	 * reference, not as copies.
	 */
	private List<CloudWifiAP> mCloudAPList_temp;
	
	/**
	 * Both lists must be non-null, since both are sized before any check, and every AP3 RSSI must
	 * be text that Integer.parseInt accepts. A non-null cloudAPtemp overrides the saved
	 * cloudActive flags, so only that SSID ends up active.
	 */
	@Override
	public List<CloudWifiAP> sortCloudAPList(List<AP3> ap3_scanList,List<AP2> ap2_saveList,WifiAP cloudAPtemp,String othersStr){
		Log.d(TAG, "CameraCloudAPLister sortCloudAPList cloudAPtemp:"+cloudAPtemp);
		Log.i(TAG, "CameraCloudAPLister sortCloudAPList ap3_scanList:"+ap3_scanList+" ,ap3_scanList.size():"+ap3_scanList.size());
		Log.d(TAG, "CameraCloudAPLister sortCloudAPList ap2_saveList:"+ap2_saveList+" ,ap2_saveList.size():"+ap2_saveList.size());
		
		mCloudAPList = new ArrayList<CloudWifiAP>();//for fullness sorted list. 
		mCloudAPList_temp = new ArrayList<CloudWifiAP>();//for temporary list.
		mCloudAPList.clear();
		mCloudAPList_temp.clear();
		for(int i = 0; i < ap3_scanList.size(); i++){	//put all AP3 first
			AP3 ap_scan = ap3_scanList.get(i);
			// A non-numeric RSSI throws NumberFormatException here and aborts the whole sort.
			int RSSI = Integer.parseInt(ap_scan.getRSSI());
			CloudWifiAP cloudWifiAP = new CloudWifiAP();
			WifiAP cloudAP = new WifiAP();
	        cloudAP.setSSID(ap_scan.getSSID());
	        cloudAP.setPassword("");
	        cloudAP.setMac("XXXXXXXX");//unknown
	        cloudAP.setAuth("OPEN");
	        cloudAP.setCipher(ap_scan.getCipher());
	        cloudAP.setRssi(RSSI);
	        cloudAP.setType(Constants.WIFI_AP_TYPE.NORMAL);
	        cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
			
			boolean bSameSSID = false;
			if(ap2_saveList.size() > 0){
				for (int j = 0; j < ap2_saveList.size(); j++){
					AP2 ap = ap2_saveList.get(j);
					if(ap_scan.getSSID().equals(ap.getSSID())){
						// Matching is by exact SSID; because of the break, the first saved entry
						// with this SSID supplies the password and active flag.
						cloudWifiAP.setWifiAPState(Constants.CLOUD_AP_STATE.SCANNED_SAVED);
						//check if saved password is active AP
						if(ap.getCloudActive().equals("1")&&(cloudAPtemp==null)){
							cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
						}
						cloudAP.setPassword(ap.getPassword());
						bSameSSID = true;
						break;
					}
				}
			}
			if(! bSameSSID)//not save ap
				cloudWifiAP.setWifiAPState(Constants.CLOUD_AP_STATE.SCANNED);
			cloudWifiAP.setWifiAP(cloudAP);
			mCloudAPList_temp.add(cloudWifiAP);
		}//put all AP3 first
		
		//check temp list have same ssid
		for(int i = 0; i < mCloudAPList_temp.size(); i++){
			// Removes later entries whose SSID repeats an earlier one, so the first scanned
			// occurrence wins; scans A(-40), B, A(-80) leave A(-40), B.
			for(int j = i + 1; j < mCloudAPList_temp.size(); j++){
				if(mCloudAPList_temp.get(i).getWifiAP().getSSID().equals(mCloudAPList_temp.get(j).getWifiAP().getSSID())){
					mCloudAPList_temp.remove(j);
					// Step back because remove shifted the next element into slot j; without this,
					// that element would never be compared.
					j -= 1;
				}
			}
		}
		
		/*
		 * Put all AP2 to list second.
		 */
		for ( int i = 0; i < ap2_saveList.size(); i++) {
			// Saved APs that also appear in the scan list are skipped, because the scan pass
			// already added them as SCANNED_SAVED.
			boolean bSkip = false;
			AP2 ap = ap2_saveList.get(i);
			CloudWifiAP cloudWifiAP = new CloudWifiAP();
			WifiAP cloudAP = new WifiAP();
			cloudAP.setSSID(ap.getSSID());
			cloudAP.setPassword(ap.getPassword());
			cloudAP.setMac("XXXXXXXX");//unknown
			cloudAP.setAuth("OPEN");
			cloudAP.setCipher(ap.getCipher());
			cloudAP.setType(Constants.WIFI_AP_TYPE.NORMAL);
			cloudWifiAP.setWifiAPState(Constants.CLOUD_AP_STATE.SAVED);
			
	        // Saved-only entries get RSSI 0, since they were not heard in the scan.
	        cloudAP.setRssi(0);
			//check if connected password is active AP
			if(ap.getCloudActive().equals("1")&&(cloudAPtemp==null))
				cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
			else
				cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
			
			//check AP3 have same AP
			for(int j = 0; j < ap3_scanList.size() ; j++){
				AP3 ap_scan = ap3_scanList.get(j);
				if(ap.getSSID().equals(ap_scan.getSSID())){
					bSkip = true;
					break;
				}
			}
			
			if(! bSkip){//have no same ap
				cloudWifiAP.setWifiAP(cloudAP);
				mCloudAPList_temp.add(cloudWifiAP);
			}
		}//put all AP2 to list second

		// Number of working entries the grouping passes walk; it is refreshed when cloudAPtemp is
		// appended below, or that entry would never reach the result.
		int Aptotalnum = mCloudAPList_temp.size();
		if(cloudAPtemp!=null){//make sure the given active AP is in the list
			boolean bFound = false;
			Log.d(TAG, "CameraCloudAPLister sortCloudAPList mCloudAPList_temp.size():"+mCloudAPList_temp.size());
			for(int i = 0; i < mCloudAPList_temp.size(); i++){
				Log.d(TAG, "CameraCloudAPLister sortCloudAPList mCloudAPList_temp.get("+i+").getWifiAP().getSSID():"+mCloudAPList_temp.get(i).getWifiAP().getSSID()+" ,cloudAPtemp:"+cloudAPtemp);
				// A matching entry keeps its scan or saved state but takes the caller's password
				// and becomes active.
				if(mCloudAPList_temp.get(i).getWifiAP().getSSID().equals(cloudAPtemp.getSSID())){
					bFound = true;
					mCloudAPList_temp.get(i).getWifiAP().setPassword(cloudAPtemp.getPassword());
					mCloudAPList_temp.get(i).getWifiAP().setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
					break;
				}
			}
			
			if(! bFound){//cannot find in list, so add it.
				CloudWifiAP cloudWifiAP = new CloudWifiAP();
				WifiAP cloudAP = new WifiAP();
				cloudAP.setSSID(cloudAPtemp.getSSID());
				cloudAP.setPassword(cloudAPtemp.getPassword());
				cloudAP.setMac("XXXXXXXX");//unknown
				cloudAP.setAuth("OPEN");
				cloudAP.setCipher(cloudAPtemp.getCipher());
				cloudAP.setType(Constants.WIFI_AP_TYPE.NORMAL);
				cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE);
				
				// Neither scanned nor saved, so it is marked NOT_IN_RANGE with RSSI 0; being
				// active, it still goes first.
				cloudWifiAP.setWifiAPState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
				cloudAP.setRssi(0);
				cloudWifiAP.setWifiAP(cloudAP);
				mCloudAPList_temp.add(cloudWifiAP);
				Aptotalnum = mCloudAPList_temp.size();
			}
		}
		
		/*
		 * sort list  SCANNED_SAVED, NONACTIVE 
		 */
		for(int i = 0; i < Aptotalnum; i++){
			int insertIdx = -1;
			// Insertion by falling RSSI: the entry goes before the first result entry with a
			// weaker signal, or at the end. For result RSSIs -40, -70, a new -55 gets index 1,
			// giving -40, -55, -70; an equal RSSI lands after existing ones, keeping scan order.
			if(mCloudAPList_temp.get(i).getCloudAPState() == Constants.CLOUD_AP_STATE.SCANNED_SAVED && mCloudAPList_temp.get(i).getWifiAP().getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE){
				for (int j = 0; j < mCloudAPList.size(); j++) {
					if(mCloudAPList.get(j).getWifiAP().getRssi() < mCloudAPList_temp.get(i).getWifiAP().getRssi()){
						insertIdx = j;
						break;
					}
				}
				if(insertIdx == -1)
					mCloudAPList.add(mCloudAPList.size(),mCloudAPList_temp.get(i));
				else 
					mCloudAPList.add(insertIdx,mCloudAPList_temp.get(i));
			}
		}
		
		for(int i = 0; i < Aptotalnum; i++){
			// Runs after the SCANNED_SAVED pass, so inserting at index 0 puts the active entry
			// ahead of them; the break limits this to the first ACTIVE entry in working-list
			// order.
			if(mCloudAPList_temp.get(i).getWifiAP().getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.ACTIVE){
				mCloudAPList.add(0,mCloudAPList_temp.get(i));
				break;
			}
		}//put active first
		
		// Boundary after the active and SCANNED_SAVED entries; scanned-only entries are compared
		// only from here on, so a strong scanned-only AP stays behind a weaker scanned-and-saved
		// one.
		int firstCompare = mCloudAPList.size();
		
		for(int i = 0; i < Aptotalnum; i++){
			
			int insertIdx = -1;
			if(mCloudAPList_temp.get(i).getCloudAPState() == Constants.CLOUD_AP_STATE.SCANNED && mCloudAPList_temp.get(i).getWifiAP().getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE){
				for (int j = firstCompare; j < mCloudAPList.size(); j++) {
					if(mCloudAPList.get(j).getWifiAP().getRssi() < mCloudAPList_temp.get(i).getWifiAP().getRssi()){
						insertIdx = j;
						break;
					}
				}
				if(insertIdx == -1)
					mCloudAPList.add(mCloudAPList.size(),mCloudAPList_temp.get(i));
				else
					mCloudAPList.add(insertIdx,mCloudAPList_temp.get(i));
			}
		}
		/*=================================SCANNED Or SCANNED_SAVED sort=================================*/
		
		for(int i = 0; i < Aptotalnum; i++){
			// Saved-only entries all carry RSSI 0, so they are appended in saved-list order
			// without comparison.
			if(mCloudAPList_temp.get(i).getCloudAPState() == Constants.CLOUD_AP_STATE.SAVED && mCloudAPList_temp.get(i).getWifiAP().getActiveState() == Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE){
				mCloudAPList.add(mCloudAPList_temp.get(i));
			}
		}
		
		// Closing entry labelled with othersStr and typed OTHER, always added last; no password or
		// RSSI is set on it.
		CloudWifiAP cloudWifiAP = new CloudWifiAP();
		WifiAP cloudAP = new WifiAP();
        cloudAP.setSSID(othersStr);
        cloudAP.setType(Constants.WIFI_AP_TYPE.OTHER);
        cloudAP.setCipher("");
        cloudAP.setActiveState(Constants.CLOUD_AP_ACTIVE_STATE.NONACTIVE);
        cloudWifiAP.setWifiAP(cloudAP);
		cloudWifiAP.setWifiAPState(Constants.CLOUD_AP_STATE.NOT_IN_RANGE);
		mCloudAPList.add(cloudWifiAP);
		
		Log.i(TAG, "CameraCloudAPLister sortCloudAPList mCloudAPList:"+mCloudAPList+" ,mCloudAPList.size():"+mCloudAPList.size());
		 
		return mCloudAPList;
	}//sortCloudAPList
}
