package com.Jalvotro.smartphone.pojo;

/**
 * The general settings of an action camera. Only named by CameraService; no reply fills it here.
 */
public class CxxGeneralSetting extends BaseResponse {
}
