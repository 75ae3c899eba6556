/*
 * Runs a reconnect screen whose button starts a chain of asynchronous camera calls: logout, login,
 * status, firmware check, settings, then a lookup of the newest file. Each step is started from
 * the previous step's callback, and the same animation drawable is passed down so any step can
 * stop it. Keep-alive stays off from creation until the chain reaches the main container screen,
 * where it is restarted just before switching. After login, a failure hides the loading page and
 * stops the animation so the user can press the button again, while a firmware gap diverts to the
 * upgrade screen. Back press logs out and stops keep-alive.
 */
package com.dorrevex.cube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.application.CameraSettingHandler;
import com.dorrevex.cube.application.CameraStatusHandler;
import com.dorrevex.cube.application.CubeApplication;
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

public class UpdateSuccessActivity extends Activity {
    private SmallParagraph reconnectBtn;
    /**
     * Overlay shown while the reconnect chain runs; every ending of the chain that stays on this
     * screen sets it back to GONE.
     */
    private LinearLayout loadingPage;
    private ImageView loadingImage;
    /**
     * Taken from the loading image's drawable, so the cast needs that image to use an animation
     * drawable; the same object is the argument threaded through every step below.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Shared application object holding the SSID, last-file record, alert flag and keep-alive
     * process that this screen reads and sets.
     */
    private CubeApplication cubeApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_success);
        reconnectBtn = (SmallParagraph)findViewById(R.id.reconnect_btn);
        loadingPage = (LinearLayout)findViewById(R.id.reconnect_loading_page);
        loadingImage = (ImageView)findViewById(R.id.reconnect_loading_image);
        animationDrawable = (AnimationDrawable)loadingImage.getDrawable();
        cubeApplication = (CubeApplication)getApplication();
        // Keep-alive is paused for as long as this screen is up; it is restarted only when the
        // chain succeeds, and stopped again on back press.
        cubeApplication.stopKeepAliveProcess();
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingPage.setVisibility(View.VISIBLE);
                animationDrawable.start();
                // The logout outcome is ignored: success and error both call loginRetry, so a
                // fresh login is tried however logout ends.
                CameraAPI.getInstance().logout(
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loginRetry();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loginRetry();
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lost_connection, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs in again and always moves on to loadAllSetting: an "OK" reply may record the Wi-Fi
     * SSID, while any other reply or a network error restores the saved session key instead, so a
     * failed login does not stop the chain.
     */
    private void loginRetry() {
        CameraAPI.getInstance().login(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dh","login:"+response);
                        if(response.equals("OK")) {
                            WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
                            Log.d("dh","mWifiManager.isWifiEnabled():"+mWifiManager.isWifiEnabled());
                            if(mWifiManager.isWifiEnabled()) {
                                WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                                // Android reports the SSID wrapped in double quotes, so the quotes
                                // are stripped before the prefix test; the stored value has no
                                // quotes.
                                String ssid = mWifiInfo.getSSID().replace("\"","");
                                Log.d("dh", "ssid:" + ssid);
                                // Only networks whose name starts with CUBE+ are stored; any other
                                // SSID leaves the application's saved value as it was.
                                if (ssid.startsWith("CUBE+")) {
                                    Log.d("dh", "CUBE+ ssid:" + ssid);
                                    cubeApplication.setSsid(ssid);
                                    Log.d("dh", "cubeApplication.getSsid():" + cubeApplication.getSsid());
                                }
                            }
                            loadAllSetting(animationDrawable);
                        } else {
                            Log.d("dh","login fail:"+response);
                            // Falls back to the previous session key so later camera calls still
                            // carry one, then continues as if login had worked.
                            CameraAPI.getInstance().restoreSessionkey();
                            loadAllSetting(animationDrawable);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh","login fail:"+error.getMessage());
                        CameraAPI.getInstance().restoreSessionkey();
                        loadAllSetting(animationDrawable);

                    }
                }
        );
    }

    /**
     * Only forwards to getCameraStatus; its parameter shadows the field but is the same drawable.
     */
    private void loadAllSetting(final AnimationDrawable animationDrawable) {
        Log.d("dh", "loadAllSetting ready!");

        getCameraStatus(animationDrawable);
    }

    /**
     * Refreshes the camera status through the application, then picks the next step from the
     * record time.
     */
    private void getCameraStatus(final AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraStatus(
                new CameraStatusHandler() {
                    @Override
                    public void onSuccessProcess(CameraStatus response) {
                        Log.d("dh", "getCameraStatus ok:");
                        // A record time of 0 means idle, so the firmware is checked first; a
                        // nonzero time skips the firmware check and goes straight to settings, so
                        // an upgrade is never offered while recording.
                        if(response.getRecordTime() == 0) {
                            // not in recording...
                            getFwVersion(animationDrawable);
                        } else {
                            // in recording...
                            getCameraSetting(animationDrawable);
                        }
                    }

                    @Override
                    public void onErrorProcess(String response) {
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Compares the camera's firmware number with the one bundled in the app's resources and either
     * opens the upgrade screen or continues to getCameraSetting.
     */
    public void getFwVersion(final AnimationDrawable animationDrawable) {
        ArrayList<String> key_list = new ArrayList<String>();
        key_list.add("Camera.Menu.FWversion");
        CameraAPI.getInstance().getCameraInfo(key_list, new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String,String> info) {
                        Log.d("dh", "FW:" + info.get("Camera.Menu.FWversion"));
                        String fw_version = info.get("Camera.Menu.FWversion");
                        if (fw_version != null) {
                            // Both values must be plain decimal integers for parseInt, so a
                            // version such as "1.2" would not parse.
                            int cameraVer = Integer.parseInt(fw_version);
                            int myVer = Integer.parseInt(getResources().getString(R.string.fw_version));
                            Log.d("dh", "cameraVer:" + cameraVer + ",myVer:" + myVer);
                            // Example: camera 100 against app 102 opens the upgrade screen, while
                            // 102 against 102 or 103 against 102 continues to settings.
                            if (cameraVer < myVer) {
                                // upgrade.
                                Log.d("dh", "cameraVer < myVer");
                                Intent intent = new Intent();
                                intent.setClass(UpdateSuccessActivity.this, FirmwareUpgradeActivity.class);
                                startActivity(intent);
                                // This activity is not finished, so returning from the upgrade
                                // screen shows the reconnect button again with the loading page
                                // hidden.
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
                },
                new Response.ErrorListener() {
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
     * Refreshes camera settings through the application; only success continues to the newest-file
     * lookup.
     */
    private void getCameraSetting(final AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraSetting(
                new CameraSettingHandler() {
                    @Override
                    public void onSuccessProcess(CameraSetting response) {
                        Log.d("dh", "getCamegetCameraSettingraStatus ok:");
                        getLastOneFileInfo(animationDrawable);
                    }

                    @Override
                    public void onErrorProcess(String response) {
                        Log.d("dh","getCameraSetting error:"+response);
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Reads the camera's total file count, then fetches only the newest file before entering the
     * main container screen.
     */
    private void getLastOneFileInfo(final AnimationDrawable animationDrawable) {
        Log.d("dh", "getLastOneFileInfo Ready!");
        ArrayList<String> key_list = new ArrayList<String>();
        key_list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(key_list, new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        String amountString = response.get("Camera.Total.File.Number");
                        Log.d("dh","getLastOneFileInfo amountString:"+amountString);
                        // A missing or empty count ends the chain without leaving this screen.
                        if(amountString != null && !amountString.equals("")) {
                            int amount = Integer.parseInt(amountString);
                            if (amount > 0) {
                                // Asks for one file at index amount - 1, the last position when
                                // indexes start at 0; for example a count of 5 requests index 4
                                // with length 1.
                                CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {
                                            @Override
                                            public void onResponse(FileInfoResponse response) {
                                                // Both branches enter the main screen; only a
                                                // non-empty list stores a last file, and an empty
                                                // list keeps whatever record the application already
                                                // held.
                                                if (response.getFileList().size() > 0) {
                                                    Log.d("dh", "getLastOneFileInfo ok:");
                                                    FileInfo fileInfo = response.getFileList().get(0);
                                                    cubeApplication.setLastOneFile(fileInfo);
                                                    cubeApplication.setShowAlert(true);
                                                    // Keep-alive resumes before the switch, since the
                                                    // main screen runs with the camera connected again.
                                                    cubeApplication.startKeepAliveProcess();
                                                    Intent intent = new Intent();
                                                    intent.setClass(UpdateSuccessActivity.this, MainContainerActivity.class);
                                                    startActivity(intent);
                                                    // Finishing removes this screen from the back stack,
                                                    // so Back from the main screen does not return here.
                                                    finish();
                                                } else {
                                                    cubeApplication.setShowAlert(true);
                                                    cubeApplication.startKeepAliveProcess();
                                                    Intent intent = new Intent();
                                                    intent.setClass(UpdateSuccessActivity.this, MainContainerActivity.class);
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
                            } else {
                                // A count of 0 clears any stale last-file record before entering
                                // the main screen, unlike the empty-list case above.
                                if (amount == 0) {
                                    cubeApplication.clearLastOneFile();
                                    cubeApplication.setShowAlert(true);
                                    cubeApplication.startKeepAliveProcess();
                                    Intent intent = new Intent();
                                    intent.setClass(UpdateSuccessActivity.this, MainContainerActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    animationDrawable.stop();
                                    loadingPage.setVisibility(View.GONE);
                                }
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

    /**
     * Logs out without waiting: the callbacks only log, and keep-alive is stopped and the activity
     * closed straight away.
     */
    @Override
    public void onBackPressed() {
        CameraAPI.getInstance().logout(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dh","MainContainerActivity logout ok:");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh","MainContainerActivity logout fail:");
                    }
                }
        );
        cubeApplication.stopKeepAliveProcess();
        super.onBackPressed();
    }
}
