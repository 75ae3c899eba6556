/*
 * Callback that receives a Wi-Fi action from a connector.
 */
package com.Jalvotro.smartphone.model;

import com.Jalvotro.smartphone.ApiConstant;

public interface IWiFiConnectorListener {
	
	void update(ApiConstant.WifiReceiveAction wifiReceiveAction);
}
