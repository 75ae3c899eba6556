/*
 * Accepts file names to process and registers a listener for raw relay data.
 */
package com.Jalvotro.smartphone.cloud.relay;

public interface IRelayRawFileProcessor 
{
	public void insert(String fileName);
	
	public void register(IRelayRawDataListener listener);
}
