/*
 * Collects the cloud sites and the saved access points, each with its own count, which is set
 * apart from its list and not checked against it.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud sites and saved access points.
 */
public class CloudModeInfo extends BaseResponse {
	private int totalSite;
	private int totalAP;
	private List<Site> siteList = new ArrayList<Site>();
	private List<AP> apList = new ArrayList<AP>();

	public void setTotalSite(int totalSite) {
		this.totalSite = totalSite;
	}

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	/**
	 * Both getters return the lists themselves; they start empty and are filled by adding to them.
	 */
	public List<Site> getSiteList() {
		return siteList;
	}

	public List<AP> getAPList() {
		return apList;
	}
}
