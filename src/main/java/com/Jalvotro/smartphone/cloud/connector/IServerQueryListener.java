/*
 * Callback that receives updates of the server connection status.
 */
package com.Jalvotro.smartphone.cloud.connector;

public interface IServerQueryListener 
{
	public void updateServerStatus(ICloudConnect.ConnectionStatus status);
}
