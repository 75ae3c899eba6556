/*
 * Carries the cloud settings reported for a camera: sites and access points, each as a list with a
 * separately stored total, plus an access-point status string and the result status inherited from
 * BaseResponse. isModify and backup work on a pair of instances, a saved original and a
 * user-edited current copy. isModify tells whether the current lists differ from the original, and
 * backup makes the original match the current copy after a save. Both methods read and write only
 * their arguments, never the fields of the instance they are called on.
 */
package com.Jalvotro.smartphone.pojo;

import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraCloudSetting extends BaseResponse {
	static String TAG="CameraCloudSetting Log";
	/**
	 * The totals are set apart from the lists, and nothing keeps them equal to the list sizes;
	 * isModify looks at list sizes only.
	 */
	private int totalSite;
	private List<Site> siteList;
	private int totalAP;
	private List<AP2> apList;
	/**
	 * Starts empty rather than null; it is neither compared by isModify nor copied by backup.
	 */
	private String apstatus="";
	public CameraCloudSetting() {
		siteList = new ArrayList<Site>();
		apList = new ArrayList<AP2>();
	}

	public int getTotalSite() {
		return totalSite;
	}

	public void setTotalSite(int totalSite) {
		this.totalSite = totalSite;
	}

	public List<Site> getSiteList() {
		return siteList;
	}

	public void setSiteList(List<Site> siteList) {
		this.siteList = siteList;
	}

	public int getTotalAP() {
		return totalAP;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	public List<AP2> getAPList() {
		return apList;
	}

	public void setAPList(List<AP2> apList) {
		this.apList = apList;
	}

	public void setAP_Status(String apstatus) {
		this.apstatus = apstatus;
	}

	public String getAP_Status() {
		return apstatus;
	}
	/**
	 * Returns true at the first difference it finds. Sites differ when their counts differ or when
	 * the emails at the same index differ; access points are then checked the same way on SSID,
	 * password and cloud-active value. Position matters, so sites [a, b] against [b, a] count as
	 * changed at index 0. equals is called on the original's values, so those values must be
	 * non-null.
	 */
	public boolean isModify(CameraCloudSetting originalSetting, CameraCloudSetting currentsetting){

		 Log.d(TAG, "CameraCloudSetting isModify: originalSetting.getSiteList():"+originalSetting.getSiteList()+" ,originalSetting.getSiteList().size():"+originalSetting.getSiteList().size());
		 Log.d(TAG, "CameraCloudSetting isModify: currentsetting.getSiteList():"+currentsetting.getSiteList()+" ,currentsetting.getSiteList().size():"+currentsetting.getSiteList().size());
		 if(originalSetting.getSiteList().size()!=currentsetting.getSiteList().size())
		 {
			 Log.d(TAG, "CameraCloudSetting isModify: Cloud Setting Site have changed!");
			 return true;
		 }
		 else
		 {
			 // This loop runs only when both lists have the same size, so every index is valid in
			 // both lists.
			 for(int i=0;i<originalSetting.getSiteList().size(); i++)
			 {
				 if(!originalSetting.getSiteList().get(i).getEmail().equals(currentsetting.getSiteList().get(i).getEmail()))
				 {
					return true;
				 }
			 }
		 }
		 Log.d(TAG, "CameraCloudSetting isModify: originalSetting.getAPList():"+originalSetting.getAPList()+" ,originalSetting.getAPList().size():"+originalSetting.getAPList().size());
		 Log.d(TAG, "CameraCloudSetting isModify: currentsetting.getAPList():"+currentsetting.getAPList()+" ,currentsetting.getAPList().size():"+currentsetting.getAPList().size());
		 if(originalSetting.getAPList().size()!=currentsetting.getAPList().size())
		 {
			 Log.d(TAG, "CameraCloudSetting isModify: Cloud Setting AP setting have changed!");
			 return true;
		 }
		 else
		 {
			 for(int i=0;i<originalSetting.getAPList().size(); i++)
			 {
				 if(!originalSetting.getAPList().get(i).getSSID().equals(currentsetting.getAPList().get(i).getSSID())
						 ||!originalSetting.getAPList().get(i).getPassword().equals(currentsetting.getAPList().get(i).getPassword())
						 ||!originalSetting.getAPList().get(i).getCloudActive().equals(currentsetting.getAPList().get(i).getCloudActive()))
				 {
					return true;
				 }
			 }
		 }

		 return false;
	}
	/**
	 * Copies the lists into new lists, so adding or removing entries in one does not change the
	 * other. The entries themselves are still shared. apstatus is not copied.
	 */
	public void backup(CameraCloudSetting originalSetting, CameraCloudSetting currentsetting)
	{
		if(originalSetting!=null&&currentsetting!=null)
		{
			originalSetting.setAPList(new ArrayList<AP2>(currentsetting.getAPList()));
			originalSetting.setTotalAP(currentsetting.getTotalAP());
			originalSetting.setSiteList(new ArrayList<Site>(currentsetting.getSiteList()));
			originalSetting.setTotalSite(currentsetting.getTotalSite());
			Log.d(TAG, "CameraSetting backup originalSetting:"+originalSetting);
			Log.d(TAG, "CameraSetting backup currentsetting:"+currentsetting);
		}
		else
		{
			Log.e(TAG, "CameraCloudSetting backup originalSetting || currentsetting is null !!"+currentsetting);
		}
	}
	@Override
	public String toString() {
		return "APModeInfo2 [totalSite=" + totalSite + ", siteList=" + siteList
				+ ", totalAP=" + totalAP +",apstatus="+apstatus+ ", apList=" + apList
				+ ", resultStatus=" + resultStatus + "]";
	}


}
