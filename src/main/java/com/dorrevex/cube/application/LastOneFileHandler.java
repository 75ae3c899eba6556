/*
 * Callback pair that receives either a single FileInfo or an error string.
 */
package com.dorrevex.cube.application;

import com.dorrevex.cube.model.pojo.FileInfo;

public interface LastOneFileHandler {
    void onSuccessProcess(FileInfo response);
    void onErrorProcess(String response);
}
