package com.Jalvotro.smartphone.pojo;

/**
 * The camera's cloud upload status. Only named by CameraService; no reply fills it here.
 */
public class GoCloudInfo extends BaseResponse {
}
