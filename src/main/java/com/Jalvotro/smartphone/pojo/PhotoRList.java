package com.Jalvotro.smartphone.pojo;

/**
 * The photo resolutions the camera offers. Only named by CameraService; no reply fills it here.
 */
public class PhotoRList extends BaseResponse {
}
