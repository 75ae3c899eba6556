/*
 * Holds one reading of the camera's state as a mutable bean with plain getters and setters and no
 * validation. The three int fields default to 0, so a status that was never filled in cannot be
 * told apart from one that reported zero. The alert and mode default to null.
 */
package com.dorrevex.cube.model.pojo;

import com.dorrevex.cube.model.api.argument.CameraMode;

public class CameraStatus {
    private int recordTime;
    private int sdRemaining;
    private int batteryLevel;
    private String cameraAlert;
    private CameraMode cameraMode;

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public int getSdRemaining() {
        return sdRemaining;
    }

    public void setSdRemaining(int sdRemaining) {
        this.sdRemaining = sdRemaining;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getCameraAlert() {
        return cameraAlert;
    }

    public void setCameraAlert(String cameraAlert) {
        this.cameraAlert = cameraAlert;
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

}
