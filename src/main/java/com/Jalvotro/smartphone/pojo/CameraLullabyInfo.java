/*
 * Response carrying the camera's lullabies as a list with a separately stored total, plus the
 * result status from BaseResponse. The list starts empty, and totalLullaby is set on its own, so
 * nothing keeps it equal to the list's size.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

public class CameraLullabyInfo extends BaseResponse{
	private int totalLullaby;
	private List<Lullaby> lullabyList;

	public CameraLullabyInfo(){
		lullabyList = new ArrayList<Lullaby>();
	}

	public int getTotalLullaby() {
		return totalLullaby;
	}

	public void setTotalLullaby(int totalLullaby) {
		this.totalLullaby = totalLullaby;
	}

	public List<Lullaby> getLullabyList() {
		return lullabyList;
	}

	public void setLullabyList(List<Lullaby> lullabyList) {
		this.lullabyList = lullabyList;
	}

	@Override
	public String toString() {
		return "CameraLullabyInfo [totalLullaby=" + totalLullaby + ", lullabyList=" + lullabyList +", resultStatus=" 
				+ resultStatus + "]";
	}
	
	
	
}
