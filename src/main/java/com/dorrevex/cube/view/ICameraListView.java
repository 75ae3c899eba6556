/*
 * Callbacks a camera list screen implements to receive Wi-Fi scan results, a camera count and
 * Wi-Fi connection changes.
 */
package com.dorrevex.cube.view;

import com.Jalvotro.smartphone.pojo.WifiAP;

import java.util.List;

public interface ICameraListView {
    public void scanResultAvailableOK(List<WifiAP> mCameraAPList, boolean bFoundCameraAp);

    public void showCameraAPListLayout();

    public void showCameraAmount(int amount);

    public void wifiConnectionChanged(boolean bConnected);
}
