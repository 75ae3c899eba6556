/*
 * Reconnects the phone to the camera's Wi-Fi after a live video has been created, then runs the
 * camera through a chain of requests before opening the main camera screen. onCreate forces the
 * Wi-Fi network, pauses the application's keep-alive, starts the RTMP service and keeps the
 * reconnect button disabled for five seconds. Reconnect logs out, then logs in, and whatever the
 * login result it runs a callback chain: camera status, an optional firmware check, camera
 * settings, then the newest file's info. Each successful end restarts keep-alive and opens
 * MainContainerActivity. Each failure stops the loading animation and hides the loading page, so
 * reconnect can be tried again.
 */
package com.dorrevex.cube.view.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CameraSettingHandler;
import com.dorrevex.cube.application.CameraStatusHandler;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.NetworkSettingHandler;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.pojo.CameraSetting;
import com.dorrevex.cube.model.pojo.CameraStatus;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeActivity;

import java.util.ArrayList;
import java.util.Map;

public class LiveStreamConnectionActivity extends Activity{
    private SmallParagraph reconnectBtn;
    private ImageView loadingImage;
    private LinearLayout loadingPage;
    /**
     * Taken from loadingImage in onCreate and passed down the request chain, so the step that ends
     * the chain can stop it.
     */
    private AnimationDrawable animationDrawable;
    private CubeApplication cubeApplication;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_connection);

        // The listener only logs, so the screen carries on even if the Wi-Fi switch fails.
        NetworkSettingHandler.forceWifiNetwork(this, new NetworkSettingHandler.ProcessNetworkSettingListener() {
            @Override
            public void success() {
                Log.d("LiveStreamConnection", "  NetworkSettingHandler.forceWifiNetwork success");
            }

            @Override
            public void fail() {
                Log.d("LiveStreamConnection", "  NetworkSettingHandler.forceWifiNetwork fail");
            }
        });

        reconnectBtn = (SmallParagraph) findViewById(R.id.reconnect_btn);
        loadingPage = (LinearLayout) findViewById(R.id.reconnect_loading_page);
        loadingImage = (ImageView)findViewById(R.id.reconnect_loading_image);
        progressBar = (ProgressBar) findViewById(R.id.waitingProgressBar);
        // The cast requires the layout's image to hold an AnimationDrawable; otherwise onCreate
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();

        cubeApplication = (CubeApplication)getApplication();
        // Keep-alive stays off until the chain reaches MainContainerActivity, which restarts it.
        cubeApplication.stopKeepAliveProcess();

        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadingPage.setVisibility(View.VISIBLE);
                animationDrawable.start();
                // loginRetry runs after the logout succeeds and after it fails, so a failed logout
                // never blocks reconnecting.
                CameraAPI.getInstance().logout(
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String logoutResponse) {

                                loginRetry();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loginRetry();
                            }
                        }
                );
            }
        });

        // The RTMP service is started before reconnect is allowed.
        cubeApplication.startRtmpServce();

        // Reconnect stays disabled for 5 * 1000 = 5000 ms. The runnable is posted on the progress
        // bar, so it runs on the UI thread and re-enables the button.
        reconnectBtn.setEnabled(false);
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                reconnectBtn.setEnabled(true);
            }
        }, 5*1000);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Logs in to the camera, then always continues into loadAllSetting. A refused or failed login
     * first calls restoreSessionkey, so the chain runs with the restored key.
     */
    private void loginRetry() {
        CameraAPI.getInstance().login(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dh", "login:" + response);
                        if (response.equals("OK")) {
                            WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                            Log.d("dh", "mWifiManager.isWifiEnabled():" + mWifiManager.isWifiEnabled());
                            if (mWifiManager.isWifiEnabled()) {
                                WifiInfo mWifiInfo;
                                mWifiInfo = mWifiManager.getConnectionInfo();
                                // Android reports the SSID wrapped in double quotes. Stripping
                                // them lets the prefix test below match; for example "\"CUBE+01\""
                                // becomes CUBE+01.
                                String ssid = mWifiInfo.getSSID().replace("\"", "");

                                Log.d("dh", "login check ssid:" + ssid);
                                // startsWith is case-sensitive, so the letter case of the prefix
                                // picks the codec flag: "CUBE+" sets IS_H264 false and "cube+"
                                // sets it true. Any other SSID leaves both the stored ssid and the
                                // flag unchanged.
                                if (ssid.startsWith("CUBE+")) {
                                    Log.d("dh", "CUBE+ ssid:" + ssid);
                                    cubeApplication.setSsid(ssid);
                                    CubeApplication.IS_H264 = false;
                                    Log.d("dh", "cubeApplication.getSsid():" + cubeApplication.getSsid());
                                } else if (ssid.startsWith("cube+")) {
                                    Log.d("dh", "CUBE+ ssid:" + ssid);
                                    cubeApplication.setSsid(ssid);
                                    CubeApplication.IS_H264 = true;
                                    Log.d("dh", "cubeApplication.getSsid():" + cubeApplication.getSsid());
                                }


                            }
                            // Runs whether or not Wi-Fi is enabled, so the SSID check is the only
                            // step skipped.
                            loadAllSetting(animationDrawable);



                        } else {
                            Log.d("dh", "login fail:" + response);
                            CameraAPI.getInstance().restoreSessionkey();
                            loadAllSetting(animationDrawable);

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh", "login fail:" + error.getMessage());
                        CameraAPI.getInstance().restoreSessionkey();
                        loadAllSetting(animationDrawable);
                    }
                }
        );
    }

    /**
     * Entry point of the chain; it currently starts with the status request only.
     */
    private void loadAllSetting(AnimationDrawable animationDrawable) {
        Log.d("dh", "loadAllSetting ready!");
        getCameraStatus(animationDrawable);
    }

    private void getCameraStatus(AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraStatus(new CameraStatusHandler() {
            @Override
            public void onSuccessProcess(CameraStatus status) {
                Log.d("dh", "getCameraStatus ok:");
                // A record time of 0 sends the chain through the firmware check first. Any other
                // value goes straight to the settings request.
                if(status.getRecordTime()==0){
                    getFwVersion(animationDrawable);
                }else {
                    getCameraSetting(animationDrawable);
                }
            }

            @Override
            public void onErrorProcess(String msg) {
                // A status failure ends the chain here and leaves the user on the reconnect page.
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Requests the single field "Camera.Menu.FWversion" and compares it as an integer with the
     * app's fw_version string resource. Example: camera 5 and app 7 opens FirmwareUpgradeActivity,
     * while camera 7 and app 7 continues to the settings request. A reply without the field stops
     * the chain.
     */
    public void getFwVersion(AnimationDrawable animationDrawable) {
        ArrayList<String> fieldNames;
        fieldNames = new ArrayList<>();
        fieldNames.add("Camera.Menu.FWversion");
        CameraAPI.getInstance().getCameraInfo(fieldNames,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        Log.d("dh", "FW:" + response.get("Camera.Menu.FWversion"));
                        String cameraVerStr = response.get("Camera.Menu.FWversion");
                        if(cameraVerStr!=null) {
                            // Both versions must be plain decimal integers for Integer.parseInt.
                            int cameraVer = Integer.parseInt(cameraVerStr);
                            int myVer = Integer.parseInt(getResources().getString(R.string.fw_version));
                            Log.d("dh", "cameraVer:" + cameraVer+",myVer:"+myVer);
                            if (cameraVer < myVer) {
                                Log.d("dh", "cameraVer < myVer");
                                Intent intent = new Intent();
                                intent.setClass(LiveStreamConnectionActivity.this, FirmwareUpgradeActivity.class);
                                // This activity is not finished here, so coming back from the
                                // upgrade screen returns to it with loading hidden.
                                startActivity(intent);
                                animationDrawable.stop();
                                loadingPage.setVisibility(View.GONE);
                            } else {
                                getCameraSetting(animationDrawable);
                            }
                        } else {
                            animationDrawable.stop();
                            loadingPage.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh", "FW error:" + error.getMessage());
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
                }
        );
    }


    /**
     * On success the chain moves on to the newest-file request; on failure it stops and loading is
     * hidden.
     */
    private void getCameraSetting(AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraSetting(new CameraSettingHandler() {
            @Override
            public void onSuccessProcess(CameraSetting setting) {
                Log.d("dh", "getCamegetCameraSettingraStatus ok:");
                getLastOneFileInfo(animationDrawable);
            }

            @Override
            public void onErrorProcess(String response) {
                Log.d("dh", "getCameraSetting error:" + response);
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reads the camera's total file count, then asks for one entry starting at index amount - 1.
     * With amount 12 that is index 11, the last file. A count of 0 clears the stored last file and
     * proceeds. A negative or empty count stops the chain.
     */
    private void getLastOneFileInfo(AnimationDrawable animationDrawable) {
        Log.d("dh", "getLastOneFileInfo Ready!");
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(
                list,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> infos) {
                        String amountString = infos.get("Camera.Total.File.Number");
                        Log.d("dh", "getLastOneFileInfo amountString:"+amountString);
                        if(amountString!=null && !amountString.equals("")) {
                            int amount = Integer.parseInt(amountString);
                            if (amount > 0) {
                                CameraAPI.getInstance().getFileInfo(
                                        FileFormat.ALL,
                                        amount - 1,
                                        1,
                                        new Response.Listener<FileInfoResponse>() {
                                            @Override
                                            public void onResponse(FileInfoResponse response) {
                                                if(response.getFileList().size()>0) {
                                                    Log.d("dh", "getLastOneFileInfo ok:");
                                                    FileInfo fileInfo = response.getFileList().get(0);

                                                    // Records the newest file on the application so
                                                    // later screens can read it.
                                                    cubeApplication.setLastOneFile(fileInfo);

                                                    // Each successful branch sets the alert flag and
                                                    // restarts keep-alive before starting
                                                    // MainContainerActivity and finishing.
                                                    cubeApplication.setShowAlert(true);
                                                    cubeApplication.startKeepAliveProcess();
                                                    Intent intent = new Intent();
                                                    intent.setClass(LiveStreamConnectionActivity.this, MainContainerActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }else {
                                                    cubeApplication.setShowAlert(true);
                                                    cubeApplication.startKeepAliveProcess();
                                                    Intent intent = new Intent();
                                                    intent.setClass(LiveStreamConnectionActivity.this, MainContainerActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }


                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.d("dh", "getLastOneFileInfo fail:" + error.getMessage());
                                                animationDrawable.stop();
                                                loadingPage.setVisibility(View.GONE);
                                            }
                                        }
                                );
                            }else if(amount == 0) {
                                cubeApplication.clearLastOneFile();
                                cubeApplication.setShowAlert(true);
                                cubeApplication.startKeepAliveProcess();
                                Intent intent = new Intent();
                                intent.setClass(LiveStreamConnectionActivity.this, MainContainerActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                animationDrawable.stop();
                                loadingPage.setVisibility(View.GONE);
                            }
                        } else {
                            animationDrawable.stop();
                            loadingPage.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the stream URL that FacebookLoginActivity stored, then returns to
        // LostConnectionActivity.
        CubeApplication.RTMP_URL = null;
        Intent it = new Intent();
        it.setClass(LiveStreamConnectionActivity.this, LostConnectionActivity.class);
        startActivity(it);
        finish();
    }

}
