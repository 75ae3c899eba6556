package com.Jalvotro.smartphone.pojo;

/**
 * The camera's clock. Only named by CameraService; no reply fills it here.
 */
public class CameraTimeSetting extends BaseResponse {
}
