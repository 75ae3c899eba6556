/*
 * Callback pair that receives either a camera status or an error string.
 */
package com.dorrevex.cube.application;

import com.dorrevex.cube.model.pojo.CameraStatus;

public interface CameraStatusHandler {
    void onSuccessProcess(CameraStatus response);
    void onErrorProcess(String response);
}
