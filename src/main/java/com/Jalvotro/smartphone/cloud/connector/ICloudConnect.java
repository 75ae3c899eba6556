/*
 * Declares what a cloud connector offers: login and logout, also split into server and camera
 * steps, connection status, and streaming control. Its enums name the error codes, the connection
 * states, and the relay and P2P streaming states.
 */
package com.Jalvotro.smartphone.cloud.connector;

public interface ICloudConnect
{
	public enum ErrorCode {
		NORMAL,			
		CAMERA_BUSY, 
		CAMERA_OCCUPIED, 
		WRONG_PASSWORD, 
		CAMERA_CONNECT_TIMEOUT,
		SERVER_CONNECT_TIMEOUT,
		SERVER_CONNECT_FAIL,
		INVALID_CAMERA_ID,		
		NETWORK_ERROR	
	};
	
	public enum ConnectionStatus {
		ONLINE, OFFLINE, CAMERA_CONNECTED
	};
	
	public enum StreamingStatus {
		RELAY_START, RELAY_STOP, RELAY_PAUSE,RELAY_INIT,
		P2P_INIT, P2P_START, P2P_PAUSE, P2P_STOP
	};

	public void login();

	public void logout();
	
	public void serverLogin();
	
	public void cameraLogin();
	
	public void serverLogout();
	
	public void cameraLogout();

	public ConnectionStatus getConnectionStatus();

	public void startStreaming();

	public void stopStreaming();

	public void resumeStreaming();

	public void pauseStreaming();
}
