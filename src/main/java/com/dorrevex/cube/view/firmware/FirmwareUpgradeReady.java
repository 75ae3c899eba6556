/*
 * Shows the opening firmware screen: it starts the app's keep-alive process and offers an upgrade
 * button and a remind-later button. Upgrade reads the camera firmware version (logged only), then
 * UI mode and battery level. Low battery opens an alert; otherwise it puts the camera in
 * update-firmware mode if needed, stops keep-alive and replaces itself with
 * FirmwareUpgradeProgressing. Remind-later refreshes camera settings, stores the newest file on
 * the camera, restarts keep-alive and opens MainContainerActivity, finishing the host. The class
 * also keeps its own copies of the asset-copy, upload-poll and flash helpers; onDestroy cancels
 * the upload timer.
 */
package com.dorrevex.cube.view.firmware;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CameraSettingHandler;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.pojo.CameraSetting;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.view.alert.LowBatteryAlertActivity;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeReady  extends Fragment {
    private ImageView testBtn;
    private SmallParagraph fwUpdateBtn;
    private SmallParagraph remindLaterBtn;
    /**
     * Only created by startUploadTimer and only cancelled in onDestroy.
     */
    private Timer uploadTimer;
    private TimerTask uploadTimerTask;
    private String fwVersion;
    /**
     * Filled by initFwInfo from the asset listing; null until fwUpdate runs.
     */
    private String fwFileName;
    CubeApplication cubeApplication;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_firmware_upgrade_ready, container, false);
        cubeApplication = (CubeApplication) getActivity().getApplicationContext();
        fwUpdateBtn = (SmallParagraph) rootView.findViewById(R.id.upgrade_fw_btn);
        remindLaterBtn = (SmallParagraph) rootView.findViewById(R.id.remind_later_btn);

        testBtn = (ImageView) rootView.findViewById(R.id.test_flash_btn);

        // Keep-alive runs while this screen is shown. The upgrade path stops it just before
        // switching screens, and the remind-later path starts it again before opening the main
        // screen.
        cubeApplication.startKeepAliveProcess();
        fwUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeated taps while the request chain runs. It is re-enabled
                // on the paths that stay here: low battery, a missing UI mode, and mode-change or
                // mode-query errors.
                fwUpdateBtn.setEnabled(false);
                fwUpdate();

            }
        });

        remindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getCameraSetting();
            }
        });

        return rootView;
    }

    /**
     * Swaps the content of upgrade_content for FirmwareUpgradeRetry. It uses getActivity()
     * directly, so it expects the fragment to be attached.
     */
    private void retry(){
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.upgrade_content, new FirmwareUpgradeRetry()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Runs as nested requests: first the firmware version, then mode and battery, then an optional
     * mode change, each started from the previous success callback.
     */
    private void fwUpdate(){
        // Refreshes fwFileName and fwVersion from the assets before any request is sent.
        initFwInfo();
        ArrayList<String> requestList = new ArrayList<>();
        requestList.add("Camera.Menu.FWversion");
        CameraAPI.getInstance().getCameraInfo(requestList, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> info) {
                // The version is only logged; the flow continues whatever it is.
                String currentFirmwareVersion = info.get("Camera.Menu.FWversion");
                Log.d("dh","FW:"+currentFirmwareVersion);
                    final ArrayList<String> requestList = new ArrayList<>();
                    requestList.add("Camera.Menu.UIMode");
                    requestList.add("Camera.Battery.Level");
                    CameraAPI.getInstance().getCameraInfo(requestList, new Response.Listener<Map<String, String>>() {
                        @Override
                        public void onResponse(Map<String, String> response) {
                            // The threshold is 25, so "24" opens the alert and "25" proceeds. A
                            // missing level skips the check and proceeds.
                            if(response.get("Camera.Battery.Level")!= null && Integer.parseInt(response.get("Camera.Battery.Level")) < 25){
                                // The show-alert flag is cleared before the low-battery alert
                                // activity is launched.
                                cubeApplication.setShowAlert(false);
                                Intent lowBatteryAlertIntent = new Intent();
                                lowBatteryAlertIntent.setClass(getActivity(), LowBatteryAlertActivity.class);
                                lowBatteryAlertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(lowBatteryAlertIntent);
                                fwUpdateBtn.setEnabled(true);
                            }else{
                                String uiMode = response.get("Camera.Menu.UIMode");
                                Log.d("dh","uiMode:"+uiMode);
                                if(uiMode != null) {
                                    // A camera already in update-firmware mode goes straight to
                                    // the progressing screen with no mode change.
                                    if (uiMode.equals(CameraMode.UPDATE_FW.getTag())) {
                                        Log.d("dh","go to update firmware");
                                        cubeApplication.stopKeepAliveProcess();
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.upgrade_content, new FirmwareUpgradeProgressing()).commit();
                                    } else {
                                        Log.d("dh","go to change mode");
                                        // Only the exact reply "OK" counts as success; any other
                                        // reply goes to the retry screen.
                                        CameraAPI.getInstance().changeCameraMode(CameraMode.UPDATE_FW, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String result) {
                                                Log.d("dh", "changeCameraMode ok:" + result);
                                                if (result.equals("OK")) {
                                                    cubeApplication.stopKeepAliveProcess();
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.upgrade_content, new FirmwareUpgradeProgressing()).commit();
                                                } else {
                                                    Log.d("dh", "changeCameraMode fail:" + result);
                                                    retry();
                                                    fwUpdateBtn.setEnabled(true);
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                fwUpdateBtn.setEnabled(true);
                                                retry();
                                                Log.d("dh", "changeCameraMode fail:" + error.getMessage());
                                            }
                                        });
                                    }
                                } else {
                                    // Without a UI mode nothing happens except re-enabling the
                                    // button, so the user can tap again.
                                    fwUpdateBtn.setEnabled(true);
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            retry();
                            fwUpdateBtn.setEnabled(true);
                        }
                    });
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed version query goes to the retry screen and leaves the button disabled.
                Log.d("dh","FW error:"+error.getMessage());
                retry();
            }
        });
    }
    /**
     * Both the reply and the error are only logged here.
     */
    private void fwFlash(){
        Log.d("dh","fwFlash");
        CameraAPI.getInstance().startToFlash(new Response.Listener<String>() {
            @Override
            public void onResponse(String msg) {
                Log.d("dh","startToFlash:"+msg);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh","startToFlash fail:"+error);
            }
        });
    }

    /**
     * Same scan as in the progressing screen: the last "SD_" name wins, and the version is its
     * second underscore-separated piece.
     */
    private void initFwInfo(){
        try {
            String[] fileNames = cubeApplication.getAssets().list("firmware");
            for(String name:fileNames){
                if(name.startsWith("SD_")){
                    fwFileName = name;
                    fwVersion = name.split("_")[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies a single-file asset in 1 KB chunks and returns the file. It returns null for a
     * directory path or on any exception.
     */
    public File copyFilesAssets(String assetsPath, File file) {
        try {
            String fileNames[] = cubeApplication.getAssets().list(assetsPath);//获取assets目录下的所有文件及目录名
            Log.d("dh","copyFilesFassets fileNames.length:"+fileNames.length);
            if(fileNames.length <=0) {
                InputStream is = cubeApplication.getAssets().open(assetsPath);
                FileOutputStream fos = new FileOutputStream(file);
                int byteCount = 0;
                byte[] buffer = new byte[1024];
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
                return file;
            }
        } catch (Exception e) {
            Log.d("dh","copyFilesFassets Exception:"+e.getMessage());
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Polls "Camera.FWUpload.Progress" every 5 s and calls fwFlash whenever the value is exactly
     * 100. A request error finishes the host activity.
     */
    public void startUploadTimer(){
        Log.e("dh", "startUploadTimer:");
        uploadTimerTask = new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                list.add("Camera.FWUpload.Progress");
                CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        String progressString = response.get("Camera.FWUpload.Progress");
                        Log.e("dh", "progressString:" + progressString);
                        if (progressString != null && !progressString.equals("")) {
                            int progressStatus = Integer.parseInt(progressString);

                            if(progressStatus == 100) {
                                fwFlash();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("dh", "FW_UPLOAD_PROGRESS error:" + error.getMessage());
                        getActivity().finish();
                    }
                });
            }
        };
        // A new Timer is created on each call and stored in the field that onDestroy cancels.
        uploadTimer = new Timer();
        uploadTimer.schedule(uploadTimerTask,0,5000);
    }

    @Override
    public void onDestroy() {
        // Null when startUploadTimer never ran.
        if(uploadTimer != null){
            uploadTimer.cancel();
        }

        super.onDestroy();
    }
    /**
     * Asks the application to refresh camera settings. Success moves on to fetching the last file;
     * on error the reply is only logged and this screen stays.
     */
    private void getCameraSetting(){
        cubeApplication.updateCameraSetting(new CameraSettingHandler() {
            @Override
            public void onSuccessProcess(CameraSetting cameraSetting) {
                Log.d("dh","getCamegetCameraSettingraStatus ok:");
                getLastOneFileInfo();
            }
            @Override
            public void onErrorProcess(String response) {
                Log.d("dh","getCameraSetting error:"+response);

            }
        });
    }

    /**
     * Reads the camera's file count, then fetches one entry at index amount - 1. For example, 12
     * files requests index 11 with count 1. Every path that leaves sets the show-alert flag,
     * restarts keep-alive, opens MainContainerActivity and finishes the host.
     */
    private void getLastOneFileInfo(){
        Log.d("dh","getLastOneFileInfo Ready!");
        final ArrayList<String> list = new ArrayList<>();
        list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                String amountString = response.get("Camera.Total.File.Number");
                Log.d("dh","getLastOneFileInfo amountString:"+amountString);
                // A missing or empty count, or a count below zero, leads nowhere, and the screen
                // stays as it is.
                if(amountString != null && !amountString.equals("")){
                    int amount = Integer.parseInt(amountString);

                    if(amount > 0){
                        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {
                            @Override
                            public void onResponse(FileInfoResponse response) {
                                // An empty list still leaves for the main screen, but keeps
                                // whatever last file was stored before.
                                if(response.getFileList().size()>0) {
                                    Log.d("dh","getLastOneFileInfo ok:");
                                    FileInfo fileInfo = response.getFileList().get(0);
                                    cubeApplication.setLastOneFile(fileInfo);
                                    cubeApplication.setShowAlert(true);
                                    cubeApplication.startKeepAliveProcess();
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), MainContainerActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();

                                } else {
                                    cubeApplication.setShowAlert(true);
                                    cubeApplication.startKeepAliveProcess();
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), MainContainerActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();

                                }

                            }
                        }, new Response.ErrorListener() {
                            // A failed file query is only logged, so the screen stays.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("dh", "getLastOneFileInfo fail:" + error.getMessage());
                            }
                        });
                    }else if(amount == 0){
                        cubeApplication.clearLastOneFile();
                        cubeApplication.setShowAlert(true);
                        cubeApplication.startKeepAliveProcess();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MainContainerActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }

            }
        }, new Response.ErrorListener() {
            // A failed count query is ignored and the screen stays.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
