/*
 * Callback that receives a Wi-Fi action from an AP lister.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.ApiConstant;

public interface IWiFiApListerListener {
		
	public void update(ApiConstant.WifiReceiveAction wifiReceiveAction);
}
