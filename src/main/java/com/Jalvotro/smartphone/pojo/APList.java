package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The access points of a camera scan.
 */
public class APList extends BaseResponse {
	private int totalAP;
	private List<AP3> apList = new ArrayList<AP3>();

	public void setTotalAP(int totalAP) {
		this.totalAP = totalAP;
	}

	public List<AP3> getAPList() {
		return apList;
	}
}
