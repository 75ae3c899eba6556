/*
 * Lets the user retry a firmware upgrade. A tap disables the button and starts a chain of camera
 * requests: it first reads the firmware asset folder, then asks the camera for its firmware
 * version, then for its UI mode. If the camera is already in UPDATE_FW mode, the upgrade_content
 * container is swapped to FirmwareUpgradeProgressing. Otherwise the camera is asked to change
 * mode, and the swap happens only on an "OK" reply. Each request is sent only from the previous
 * one's success callback, which fixes the order. Every error, a missing mode or a non-OK reply
 * re-enables the button so the user can tap again.
 */
package com.dorrevex.cube.view.firmware;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class FirmwareUpgradeRetry extends Fragment {

    /**
     * Set in onCreateView. initFwInfo reads assets through it, so fwUpdate must not run before
     * onCreateView has run.
     */
    CubeApplication cubeApplication;
    /**
     * Stays disabled while a request chain is in flight, so repeated taps cannot start overlapping
     * chains. Only the failure paths turn it back on; a successful swap leaves it off because the
     * fragment is replaced.
     */
    private SmallParagraph fwRetryBtn;
    /**
     * Written by initFwInfo on each fwUpdate run; it is not read anywhere in this class.
     */
    private String fwFileName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmware_upgrade_retry, container, false);
        cubeApplication = (CubeApplication) getActivity().getApplicationContext();
        fwRetryBtn = (SmallParagraph) rootView.findViewById(R.id.retry_fw_btn);

        // Disabling comes before fwUpdate so the button is already off when the first asynchronous
        // request goes out.
        fwRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停用update firmware 按鈕
                fwRetryBtn.setEnabled(false);
                fwUpdate();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void fwUpdate(){
        //取得APP內存FW資料
        initFwInfo();

        // Keys sent to getCameraInfo; the reply map is looked up with the same key strings.
        ArrayList<String> cameraInfos = new ArrayList<String>();
        cameraInfos.add("Camera.Menu.FWversion");

        CameraAPI.getInstance().getCameraInfo(cameraInfos,
                new Response.Listener<Map<String, String>>() {

                    @Override
                    public void onResponse(Map<String, String> response) {
                        // The version is only logged here; whatever it holds, the chain goes on to
                        // the UI-mode query.
                        String fwVertion = response.get("Camera.Menu.FWversion");
                        Log.d("dh", "FW:"+fwVertion);
                        //下一步確認cube模式是否在 update firmware
                        ArrayList<String> cameraInfos = new ArrayList<String>();
                        cameraInfos.add("Camera.Menu.UIMode");

                        CameraAPI.getInstance().getCameraInfo(cameraInfos,
                                new Response.Listener<Map<String, String>>() {

                                    @Override
                                    public void onResponse(Map<String, String> response) {

                                        String cameraInfos = response.get("Camera.Menu.UIMode");
                                        Log.d("dh", "uiMode:"+cameraInfos);
                                        // A null value means the reply had no UIMode entry; the
                                        // else branch re-enables the button instead of guessing a
                                        // mode.
                                        if (cameraInfos != null) {
                                            // Compared against the tag string of
                                            // CameraMode.UPDATE_FW, so the camera's reply must
                                            // match that tag exactly.
                                            if(cameraInfos.equals(CameraMode.UPDATE_FW.getTag())){
                                                Log.d("dh", "go to update firmware");
                                                // The reply can arrive after the fragment has been
                                                // detached, when getActivity returns null; returning
                                                // early avoids dereferencing it.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                getActivity().getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .replace(R.id.upgrade_content, new FirmwareUpgradeProgressing())
                                                        .commit();
                                            }else{
                                                Log.d("dh", "go to change mode");
                                                // Asks the camera to switch to UPDATE_FW; the
                                                // progress screen is shown only from this call's
                                                // success callback.
                                                CameraAPI.getInstance().changeCameraMode(CameraMode.UPDATE_FW,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {

                                                                Log.d("dh","changeCameraMode ok:"+response);
                                                                // Only the exact string "OK" counts as success; any
                                                                // other text, such as "FAIL", takes the else branch
                                                                // and re-enables the button.
                                                                if(response.equals("OK")){
                                                                    if (getActivity() == null) {
                                                                        return;
                                                                    }
                                                                    getActivity().getSupportFragmentManager()
                                                                            .beginTransaction()
                                                                            .replace(R.id.upgrade_content, new FirmwareUpgradeProgressing())
                                                                            .commit();
                                                                }else{
                                                                    Log.d("dh","changeCameraMode fail:"+response);
                                                                    //啟用update firmware 按鈕
                                                                    fwRetryBtn.setEnabled(true);
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                //啟用update firmware 按鈕
                                                                fwRetryBtn.setEnabled(true);
                                                                Log.d("dh","changeCameraMode fail:"+error.getMessage());
                                                            }
                                                        });

                                            }
                                        }else{
                                            //啟用update firmware 按鈕
                                            fwRetryBtn.setEnabled(true);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        //啟用update firmware 按鈕
                                        fwRetryBtn.setEnabled(true);
                                    }
                                });

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //啟用update firmware 按鈕
                        fwRetryBtn.setEnabled(true);
                        Log.d("dh", "FW error:"+error.getMessage());
                    }
                });



    }

    private void initFwInfo(){
        try {
            // AssetManager.list returns the entry names directly under the "firmware" asset
            // folder.
            String[] fileList = cubeApplication.getAssets().list("firmware");
            for(String file:fileList){
                file.startsWith("SD_");
                // Each pass overwrites the field, so after the loop it holds the last name listed.
                // For example, ["SD_a", "SD_b"] leaves "SD_b". An empty folder leaves the previous
                // value in place.
                fwFileName = file;
                String[] fwInfo = file.split("_");
            }
        } catch (IOException e) {
            // The exception is printed and swallowed, and fwUpdate goes on to query the camera
            // anyway.
            e.printStackTrace();
        }
    }
}
