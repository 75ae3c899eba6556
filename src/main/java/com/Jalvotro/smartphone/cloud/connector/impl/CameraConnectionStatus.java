package com.Jalvotro.smartphone.cloud.connector.impl;

/**
 * One camera's online status, as the cloud reports it to ICloudConnectionListener.
 */
public class CameraConnectionStatus {
}
