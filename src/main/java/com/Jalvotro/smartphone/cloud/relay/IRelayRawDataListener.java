/*
 * Callback that receives raw relay data as a buffer and a byte count.
 */
package com.Jalvotro.smartphone.cloud.relay;

public interface IRelayRawDataListener 
{
	public void onReceiveRelayData(byte[] buf, int size);
}
