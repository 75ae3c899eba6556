/*
 * Declares Wi-Fi connection state reporting with listener registration.
 */
package com.Jalvotro.smartphone.model;

public interface IWiFiReceiver {

	boolean isConnected();
	
	void registerListener(IWiFiReceiverListener listener);
	
	void removeListener(IWiFiReceiverListener listener);

}
