/*
 * Callback pair whose success and error notifications carry no data.
 */
package com.dorrevex.cube.application;

public interface IFileListUpdateHandler {

    public void onSuccessProcess();
    public void onErrorProcess();
}
