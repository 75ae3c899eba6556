package com.Jalvotro.smartphone.pojo;

/**
 * The video resolutions the camera offers. Only named by CameraService; no reply fills it here.
 */
public class VideoRList extends BaseResponse {
}
