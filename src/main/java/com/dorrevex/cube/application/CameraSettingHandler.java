/*
 * Callback pair that receives either a loaded camera setting or an error string.
 */
package com.dorrevex.cube.application;

import com.dorrevex.cube.model.pojo.CameraSetting;

public interface CameraSettingHandler {
    void onSuccessProcess(CameraSetting response);
    void onErrorProcess(String response);
}
