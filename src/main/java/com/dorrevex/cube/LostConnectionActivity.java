/*
 * Shows the screen reached after the camera connection is lost, and runs a reconnect sequence when
 * the reconnect button is pressed. On create it asks NetworkSettingHandler to force the Wi-Fi
 * network, stops the application's keep-alive process and RTMP service, and wires buttons that
 * open Facebook login, shop, support and about screens. Reconnect chains Volley callbacks: logout,
 * loginRetry, getCameraStatus, then either a firmware check, settings and last-file lookup, or
 * settings alone, ending in MainContainerActivity. Failure branches stop the loading animation and
 * hide the overlay so the user can try again. Success branches restart keep-alive and finish this
 * activity.
 */
package com.dorrevex.cube;

import android.app.Activity;
import android.content.Context;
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
import com.facebook.FacebookSdk;
import com.dorrevex.cube.application.CameraSettingHandler;
import com.dorrevex.cube.application.CameraStatusHandler;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.DialogCreater;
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
import com.dorrevex.cube.view.live.FacebookLoginActivity;

import java.util.ArrayList;
import java.util.Map;

import lib.dh.jalvotro.wifihandler.WifiHandler;

public class LostConnectionActivity extends Activity {

    /**
     * Both are SmallParagraph views cast from the layout; only their click listeners are used
     * here.
     */
    private SmallParagraph facebookLoginBtn, reconnectBtn;
    private LinearLayout supportButton, aboutButton, shopButton;
    private LinearLayout loadingPage;
    private ImageView loadingImage;
    /**
     * Taken from loadingImage's drawable in onCreate and passed down the reconnect chain as a
     * parameter that shadows this field but refers to the same object.
     */
    private AnimationDrawable animationDrawable;

    private CubeApplication cubeApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_connection_new);

        // The outcome is only logged; onCreate carries on without waiting for the callback.
        NetworkSettingHandler.forceWifiNetwork(this, new NetworkSettingHandler.ProcessNetworkSettingListener() {
            @Override
            public void success() {
                Log.d("LiveStreamConnection","  NetworkSettingHandler.forceWifiNetwork success");
            }

            @Override
            public void fail() {
                Log.d("LiveStreamConnection","  NetworkSettingHandler.forceWifiNetwork fail");
            }
        });

        // Initialized before the Facebook button listener is attached, so the SDK is set up before
        // FacebookLoginActivity can be opened.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        facebookLoginBtn = (SmallParagraph) findViewById(R.id.facebook_setting_btn);
        reconnectBtn  = (SmallParagraph) findViewById(R.id.reconnect_btn);
        supportButton = (LinearLayout) findViewById(R.id.supportButton);
        aboutButton = (LinearLayout) findViewById(R.id.aboutButton);
        shopButton = (LinearLayout) findViewById(R.id.shopButton);
        loadingPage = (LinearLayout) findViewById(R.id.reconnect_loading_page);
        loadingImage = (ImageView) findViewById(R.id.reconnect_loading_image);
        // The cast requires the layout's image source to be an AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        cubeApplication = (CubeApplication) getApplication();
        // Keep-alive stays stopped while disconnected; only the successful reconnect paths call
        // startKeepAliveProcess again.
        cubeApplication.stopKeepAliveProcess();
        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current SSID is matched against two prefix resources. The new prefix is
                // tested first, so an SSID matching both opens Facebook login. An SSID matching
                // neither does nothing.
                String oldPrefix = getString(R.string.ID_PJ_Prefix);
                String newPrefix = getString(R.string.ID_New_PJ_Prefix);
                WifiInfo wifiInfo = WifiHandler.getInstance().getCurrentWifiInfo();
                // WifiInfo.getSSID wraps names that decode as UTF-8 in double quotes, so the
                // quotes are stripped before the prefix test.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                Log.d("dh", "ssid:" + ssid);
                if(ssid.startsWith(newPrefix)) {
                    Intent it = new Intent();
                    it.setClass(LostConnectionActivity.this, FacebookLoginActivity.class);
                    startActivity(it);
                    finish();
                }else if(ssid.startsWith(oldPrefix)) {
                    // Both handlers are empty, so the dialog only informs and has no follow-up
                    // action.
                    DialogCreater.getInstance().createMessageOkOnlyDialog(LostConnectionActivity.this, new DialogCreater.Listener() {
                        @Override
                        public void PositiveEvent() {
                        }

                        @Override
                        public void NegativeEvent() {
                        }
                    }, "Please upgrade firmware!");
                }
            }
        });
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay and animation stay up until a terminal branch of the chain hides
                // them or finishes the activity.
                loadingPage.setVisibility(View.VISIBLE);
                animationDrawable.start();
                // Logout's success and error handlers both call loginRetry, so a failed logout
                // does not stop the reconnect.
                CameraAPI.getInstance().logout(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loginRetry();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loginRetry();
                    }
                });
            }
        });
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(LostConnectionActivity.this, ShopActivity.class);
                startActivity(it);
            }
        });
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(LostConnectionActivity.this, SupportActivity.class);
                startActivity(it);
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(LostConnectionActivity.this, AboutActivity.class);
                startActivity(it);
            }
        });
        // Stopped on every creation of this screen, together with the keep-alive stop above.
        cubeApplication.stopRtmpServce();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lost_connection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Before logging in, the SSID is recorded in the application only when Wi-Fi is enabled and
     * the name starts with "CUBE+" or "cube+". The prefix test is case-sensitive and sets IS_H264:
     * "CUBE+01" gives false and "cube+01" gives true. Any other SSID leaves both the stored SSID
     * and the flag as they were.
     */
    private void loginRetry(){

        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Log.d("dh","mWifiManager.isWifiEnabled():"+mWifiManager.isWifiEnabled());
        if(mWifiManager.isWifiEnabled()) {
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            String ssid = mWifiInfo.getSSID().replace("\"","");
            Log.d("dh", "login check ssid:" + ssid);
            if (ssid.startsWith("CUBE+")){
                Log.d("dh","CUBE+ ssid:"+ssid);
                cubeApplication.setSsid(ssid);
                CubeApplication.IS_H264 = false;
                Log.d("dh","cubeApplication.getSsid():"+cubeApplication.getSsid());
            }else if (ssid.startsWith("cube+")){
                Log.d("dh","CUBE+ ssid:"+ssid);
                cubeApplication.setSsid(ssid);
                CubeApplication.IS_H264 = true;
                Log.d("dh","cubeApplication.getSsid():"+cubeApplication.getSsid());
            }
        }
        // Every outcome ends in loadAllSetting. A reply other than "OK" and a Volley error both
        // restore the session key first, so the status request that follows decides whether the
        // reconnect goes on.
        CameraAPI.getInstance().login(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dh","login:"+response);
                if(response.equals("OK")){
                    loadAllSetting(animationDrawable);
                }else{
                    Log.d("dh","login fail:"+response);
                    CameraAPI.getInstance().restoreSessionkey();
                    loadAllSetting(animationDrawable);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh","login fail:"+error.getMessage());
                CameraAPI.getInstance().restoreSessionkey();
                loadAllSetting(animationDrawable);
            }
        });
    }
    /**
     * Single entry point for the loading chain; it currently delegates straight to the status
     * request.
     */
    private void loadAllSetting(final AnimationDrawable animationDrawable){
        Log.d("dh","loadAllSetting ready!");
        getCameraStatus(animationDrawable);
    }
    private void getCameraStatus(final AnimationDrawable animationDrawable){
        cubeApplication.updateCameraStatus(new CameraStatusHandler() {
            @Override
            public void onSuccessProcess(CameraStatus cameraStatus) {
                Log.d("dh","getCameraStatus ok:");

                    // A record time of 0 leads to the full path: firmware check, then settings,
                    // then last-file lookup. Any other value skips to loading the settings and
                    // opening the main screen.
                    if( cameraStatus.getRecordTime() == 0 ) {
                        getFwVersion(animationDrawable);
                    }else{
                        getCameraSettingAndFinish(animationDrawable);
                    }
            }

            @Override
            public void onErrorProcess(String msg) {
                // A status failure ends the chain here, leaving this screen usable for another
                // attempt.
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Reads the camera's firmware field and compares it as an integer with the fw_version
     * resource; both must be decimal integers for Integer.parseInt. Camera "105" against app "110"
     * gives 105 < 110, so the upgrade screen opens. Equal or higher continues to getCameraSetting.
     * A missing field only hides the overlay.
     */
    public void getFwVersion(final AnimationDrawable animationDrawable){
        ArrayList<String> fields = new ArrayList<>();
        fields.add("Camera.Menu.FWversion");
        CameraAPI.getInstance().getCameraInfo(fields, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> cameraInfo) {
                Log.d("dh", "FW:" + cameraInfo.get("Camera.Menu.FWversion"));
                String fwVersion = cameraInfo.get("Camera.Menu.FWversion");
                if(fwVersion != null) {
                    int cameraVer = Integer.parseInt(fwVersion);
                    int myVer = Integer.parseInt(getResources().getString(R.string.fw_version));
                    Log.d("dh", "cameraVer:"+cameraVer+",myVer:"+myVer);
                    if( cameraVer < myVer  ){
                        Log.d("dh", "cameraVer < myVer");
                        Intent intent = new Intent();
                        intent.setClass(LostConnectionActivity.this, FirmwareUpgradeActivity.class);
                        startActivity(intent);
                        // This activity is not finished, so leaving the upgrade screen returns
                        // here with the overlay already hidden.
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }else {
                        getCameraSetting(animationDrawable);
                    }

            }else {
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
        });
    }

    /**
     * Used only on the firmware-checked path; after the settings refresh it still needs the file
     * count before the main screen can open.
     */
    private void getCameraSetting(final AnimationDrawable animationDrawable){
        cubeApplication.updateCameraSetting(new CameraSettingHandler() {
            @Override
            public void onSuccessProcess(CameraSetting cameraSetting) {
                Log.d("dh","getCamegetCameraSettingraStatus ok:");
                getLastOneFileInfo(animationDrawable);
            }

            @Override
            public void onErrorProcess(String response) {
                Log.d("dh","getCameraSetting error:"+response);
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Used when the record time is non-zero. The last-file lookup is skipped, so any previously
     * stored last file is left as it was.
     */
    private void getCameraSettingAndFinish(final AnimationDrawable animationDrawable){
        cubeApplication.updateCameraSetting(new CameraSettingHandler() {
            @Override
            public void onSuccessProcess(CameraSetting cameraSetting) {
                Log.d("dh","getCameraSettingAndFinish ok:");
                // The same three steps, show-alert flag, keep-alive restart and main screen, close
                // every successful branch of the chain.
                cubeApplication.setShowAlert(true);
                cubeApplication.startKeepAliveProcess();
                Intent intent = new Intent();
                intent.setClass(LostConnectionActivity.this, MainContainerActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onErrorProcess(String response) {
                Log.d("dh","getCameraSettingAndFinish error:"+response);
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Queries the total file count. With 0 files the stored last file is cleared and the main
     * screen opens. With a positive count, getFileInfo is called with amount - 1 and 1; for 12
     * files that is 11 and 1. A null, empty or negative count, or a request error, only hides the
     * overlay.
     */
    private void getLastOneFileInfo(final AnimationDrawable animationDrawable){
        Log.d("dh","getLastOneFileInfo Ready!");
        ArrayList<String> list = new ArrayList<>();
        list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                String amountString = response.get("Camera.Total.File.Number");
                Log.d("dh", "getLastOneFileInfo amountString:"+amountString);
                if(amountString != null && !amountString.equals("") ) {

                    int amount = Integer.parseInt(amountString);

                    if (amount > 0) {
                        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {

                            @Override
                            public void onResponse(FileInfoResponse response) {
                                // An empty list still opens the main screen, but unlike the
                                // zero-count branch it neither sets nor clears the stored last
                                // file.
                                if (response.getFileList().size() > 0) {
                                    Log.d("dh", "getLastOneFileInfo ok:");
                                    FileInfo fileInfo = response.getFileList().get(0);
                                    cubeApplication.setLastOneFile(fileInfo);
                                    cubeApplication.setShowAlert(true);
                                    cubeApplication.startKeepAliveProcess();
                                    Intent intent = new Intent();
                                    intent.setClass(LostConnectionActivity.this, MainContainerActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    cubeApplication.setShowAlert(true);
                                    cubeApplication.startKeepAliveProcess();
                                    Intent intent = new Intent();
                                    intent.setClass(LostConnectionActivity.this, MainContainerActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("dh", "getLastOneFileInfo fail:" + error.getMessage());
                                animationDrawable.stop();
                                loadingPage.setVisibility(View.GONE);
                            }
                        });
                    } else if (amount == 0) {
                        cubeApplication.clearLastOneFile();
                        cubeApplication.setShowAlert(true);
                        cubeApplication.startKeepAliveProcess();
                        Intent intent = new Intent();
                        intent.setClass(LostConnectionActivity.this, MainContainerActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
                } else {
                    animationDrawable.stop();
                    loadingPage.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Logout runs asynchronously, while keep-alive is stopped and the activity finishes at once.
     * The process is killed only when logout answers, with success or error alike.
     */
    @Override
    public void onBackPressed() {
        // log out from the camera, then terminate the app process
        CameraAPI.getInstance().logout(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("dh","MainContainerActivity logout ok:");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh","MainContainerActivity logout fail:");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        cubeApplication.stopKeepAliveProcess();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
