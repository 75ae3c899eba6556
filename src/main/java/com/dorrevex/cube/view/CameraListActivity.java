/*
 * Lists camera Wi-Fi networks, then logs into the chosen camera and runs a chain of checks before
 * opening the main screen. A static CameraListPresenter reports back through the ICameraListView
 * callbacks, and CameraListAdapter shows the networks. Tapping a row shows the loading page and
 * passes the position to the presenter; login runs when wifiConnectionChanged later reports a
 * connection, while the skip button logs in at once. The chain is login, camera status, a firmware
 * check only when record time is 0, camera setting, then last file info. Each step starts the next
 * from its success callback, and a failed step hides the loading page.
 */
package com.dorrevex.cube.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Jalvotro.smartphone.pojo.WifiAP;
import com.Jalvotro.smartphone.util.Log;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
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
import com.dorrevex.cube.presenter.CameraListPresenter;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.firmware.FirmwareUpgradeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraListActivity extends Activity implements ICameraListView {

    private String TAG = "CameraListActivity";
    /**
     * Static, so it outlives a single activity instance: onCreate builds one only when it is null,
     * and onDestroy clears it so the next instance builds a fresh one.
     */
    private static CameraListPresenter presenter = null;

    private CameraListAdapter cameraListAdapter;
    private ListView cameraList;
    private LinearLayout loadingPage;
    private ImageView loadingImage;
    private AnimationDrawable animationDrawable;
    private SmallParagraph skipButton;
    private TextView cameraListTitle;
    private TextView txtVersion;
    /**
     * Set by a row tap and cleared on resume or when it triggers a login, so a Wi-Fi change logs
     * in only after the user picked a camera.
     */
    private boolean bUserPressed = false;

    private CubeApplication cubeApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_list);
        cubeApplication = (CubeApplication) this.getApplication();
        // Runs before any of this screen's camera requests are made.
        CameraAPI.getInstance().cancelAllTask();
        Log.checkIfLog(this, this.getString(R.string.app_name));
        Log.d(TAG, "CameraListActivity onCreate()");
        // The prefix passed here is the same "CUBE+" string that onResume matches SSIDs against.
        if (presenter == null) {
            presenter = new CameraListPresenter(this, "CUBE+");
        }
        // Order matters: initData needs the views found here, and setListener's handlers use the
        // animationDrawable that initData caches.
        findviews();
        initData();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "CameraListActivity onResume()");
        presenter.onResume();
        // Drops any pending row tap, so a connection change arriving after returning here does not
        // log in by itself.
        bUserPressed = false;

        // Check Wifi Connection
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Log.d("dh", "mWifiManager.isWifiEnabled():" + mWifiManager.isWifiEnabled());
        // With Wi-Fi off, the stored SSID is left as it was and may still fill the list below.
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            // getSSID wraps a text name in double quotes, so they are stripped before matching,
            // e.g. "\"CUBE+12\"" becomes CUBE+12.
            String ssid = mWifiInfo.getSSID().replace("\"", "");
            Log.d("dh", "ssid 1:" + ssid);
            if (ssid.startsWith("CUBE+")) {
                Log.d("dh", "ssid 2:" + ssid);
                cubeApplication.setSsid(ssid);
                Log.d("dh", "cubeApplication.getSsid():" + cubeApplication.getSsid());
            }
        }
        Log.d("dh", "cubeApplication.getSsid():" + cubeApplication.getSsid());
        // Reads the SSID held by the application, which may have been set here, by
        // wifiConnectionChanged or earlier, and replaces the list with that single network.
        if (cubeApplication.getSsid().startsWith("CUBE+")) {
            // Title and list are forced to one entry; a later scan result or camera count from the
            // presenter can replace both.
            cameraListTitle.setText("We've found (1) cameras.");
            WifiAP wifiAP = new WifiAP();
            wifiAP.setSSID(cubeApplication.getSsid());
            List<WifiAP> mCameraAPList = new ArrayList<WifiAP>();
            mCameraAPList.add(wifiAP);
            cameraListAdapter.setCameraAPList(mCameraAPList);
            cameraListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with presenter.onResume in onResume.
        presenter.onPause();
        Log.d(TAG, "CameraListActivity onPause()");
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "CameraListActivity onDestroy()");
        // Cleared so the next onCreate constructs a new presenter bound to the new activity.
        presenter = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_list, menu);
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

    private void findviews() {
        cameraList = (ListView) findViewById(R.id.camera_list);
        loadingPage = (LinearLayout) findViewById(R.id.loading_page);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        cameraListTitle = (TextView) findViewById(R.id.camera_list_title);
        skipButton = (SmallParagraph) findViewById(R.id.cameraList_skip_button);
        txtVersion = (TextView) findViewById(R.id.version);
    }

    /**
     * Builds an empty adapter, resets the title to zero cameras, caches the loading animation and
     * shows the app's versionName; if the package lookup fails the version text is left unchanged.
     */
    private void initData() {
        // Adapter
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cameraListAdapter = null;
        cameraListAdapter = new CameraListAdapter(inflater, this);
        cameraList.setAdapter(cameraListAdapter);
        cameraListTitle.setText("We've found (0) cameras.");
        Log.d(TAG, "CameraListActivity initData() cameraListAdapter:" + cameraListAdapter);

        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();

        try {
            txtVersion.setText(getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // A row tap only shows the spinner and marks the tap; the login itself waits for
        // wifiConnectionChanged.
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadingPage.setVisibility(View.VISIBLE);
                animationDrawable.start();
                bUserPressed = true;
                presenter.itemClickCameraAPLV(position);
            }
        });

        // Skip logs in without picking a row, against whichever network the phone is on now.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingPage.setVisibility(View.VISIBLE);
                animationDrawable.start();
                login(animationDrawable);
            }
        });
    }

    /**
     * Runs on every focus gain and loss: it restarts the loading image's animation and, 1500 ms
     * later, stops it and hides the loading page, which is what clears the loading screen on first
     * display.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private void login(final AnimationDrawable animationDrawable) {
        // As LostConnectionActivity does: a camera of the new prefix streams H.264 to the
        // viewfinder's TextureView, the others MJPEG to its ImageView.
        String ssid = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        CubeApplication.IS_H264 = ssid.replace("\"", "").startsWith(getString(R.string.ID_New_PJ_Prefix));
        // Only the exact body "OK" continues the chain; any other body, or a Volley error, stops
        // the spinner, hides the loading page and shows the reason in a toast.
        CameraAPI.getInstance().login(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dh", "login:" + response);
                if (response.equals("OK")) {
                    Log.d("dh", "login ok:");
                    loadAllSetting(animationDrawable);
                } else {
                    Log.d("dh", "login fail:" + response);
                    animationDrawable.stop();
                    loadingPage.setVisibility(View.GONE);
                    Toast.makeText(CameraListActivity.this, "login fail:" + response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh", "login fail 2:" + error.getMessage());
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
                Toast.makeText(CameraListActivity.this, "login fail 2:" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Entry point of the post-login chain, which begins with camera status.
     */
    private void loadAllSetting(final AnimationDrawable animationDrawable) {
        Log.d("dh", "loadAllSetting ready!");
        getCameraStatus(animationDrawable);
    }

    /**
     * Refreshes the setting held by CubeApplication and, on success, goes on to fetch the newest
     * file; on error the chain stops with the loading page hidden and no toast.
     */
    private void getCameraSetting(final AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraSetting(new CameraSettingHandler() {

            @Override
            public void onSuccessProcess(CameraSetting cameraSetting) {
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

    private void getCameraStatus(final AnimationDrawable animationDrawable) {
        cubeApplication.updateCameraStatus(new CameraStatusHandler() {

            @Override
            public void onSuccessProcess(CameraStatus cameraStatus) {
                Log.d("dh", "getCameraStatus ok:");
                // A record time of 0 goes through the firmware check first; any other value skips
                // it, and both paths rejoin at getCameraSetting unless an upgrade is needed.
                if(cameraStatus.getRecordTime()==0){
                    getFwVersion(animationDrawable);
                }else {
                    getCameraSetting(animationDrawable);
                }
            }

            @Override
            public void onErrorProcess(String msg) {
                // Status errors end the chain silently, with only the loading page hidden.
                animationDrawable.stop();
                loadingPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for the total file count, then requests with amount - 1 and 1, e.g. a count of 12 calls
     * getFileInfo(ALL, 11, 1); the first returned file is stored as the last one in
     * CubeApplication before MainContainerActivity opens.
     */
    private void getLastOneFileInfo(final AnimationDrawable animationDrawable) {
        Log.d("dh", "getLastOneFileInfo Ready!");
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Total.File.Number");

        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                String amountString = response.get("Camera.Total.File.Number");
                Log.d("dh", "getLastOneFileInfo amountString:" + amountString);
                // A missing or empty count runs neither branch, so the loading page stays up and
                // no screen opens.
                if (amountString != null && !amountString.equals("")) {
                    int amount = Integer.parseInt(amountString);
                    if (amount > 0) {
                        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {
                            @Override
                            public void onResponse(FileInfoResponse response) {
                                // An empty file list still opens the main screen, only without
                                // updating the last file.
                                if (response.getFileList().size() > 0) {
                                    Log.d("dh", "getLastOneFileInfo ok:");
                                    FileInfo fileInfo = response.getFileList().get(0);
                                    cubeApplication.setLastOneFile(fileInfo);
                                    Intent intent = new Intent();
                                    intent.setClass(CameraListActivity.this, MainContainerActivity.class);
                                    startActivity(intent);
                                    // finish drops this list from the back stack, so back from the
                                    // main screen does not return here.
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(CameraListActivity.this, MainContainerActivity.class);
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
                        Intent intent = new Intent();
                        intent.setClass(CameraListActivity.this, MainContainerActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                    }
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
     * Compares the camera's firmware number with the fw_version string resource as integers: e.g.
     * camera 105 against 110 opens FirmwareUpgradeActivity and ends this screen, while 110 or more
     * continues to getCameraSetting.
     */
    public void getFwVersion(final AnimationDrawable animationDrawable) {
        ArrayList<String> cameraInfoKeys = new ArrayList<String>();
        cameraInfoKeys.add("Camera.Menu.FWversion");

        CameraAPI.getInstance().getCameraInfo(cameraInfoKeys, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> cameraInfo) {
                Log.d("dh", "FW:" + cameraInfo.get("Camera.Menu.FWversion"));
                String fwVersion = cameraInfo.get("Camera.Menu.FWversion");
                // A missing firmware value runs no branch, so the loading page stays up and the
                // chain stops here.
                if (fwVersion != null) {
                    int cameraVer = Integer.parseInt(fwVersion);
                    int myVer = Integer.parseInt(getResources().getString(R.string.fw_version));

                    Log.d("dh", "cameraVer:" + cameraVer + ",myVer:" + myVer);
                    if (cameraVer < myVer) {
                        Log.d("dh", "cameraVer < myVer");
                        Intent intent = new Intent();
                        intent.setClass(CameraListActivity.this, FirmwareUpgradeActivity.class);
                        startActivity(intent);
                        animationDrawable.stop();
                        loadingPage.setVisibility(View.GONE);
                        finish();
                    } else {
                        getCameraSetting(animationDrawable);
                    }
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

    private void toNotFoundCameraHandle() {
    }

    /**
     * Hands the presenter's list to the adapter by reference and refreshes the rows; the title is
     * updated separately through showCameraAmount.
     */
    @Override
    public void scanResultAvailableOK(List<WifiAP> mCameraAPList, boolean bFoundCameraAp) {
        Log.i(TAG, "CameraListActivity scanResultAvailableOK bFoundCameraAp:" + bFoundCameraAp +
                ", mCameraAPList:" + mCameraAPList + " ,cameraListAdapter:" + cameraListAdapter);
        cameraListAdapter.setCameraAPList(mCameraAPList);
        cameraListAdapter.notifyDataSetChanged();
        showCameraAPListLayout();

        if (bFoundCameraAp == false) {
            toNotFoundCameraHandle();
        }
    }

    public void showCameraAPListLayout() {
        Log.d(TAG, "CameraListActivity showCameraAPListLayout");
    }

    @Override
    public void showCameraAmount(int amount) {
        // Besides initData and onResume, this is the only place that sets the title.
        cameraListTitle.setText("We've found (" + amount + ") cameras.");
    }

    @Override
    public void wifiConnectionChanged(boolean bConnected) {
        Log.d(TAG, "wifiConnectionChanged bConnected:" + bConnected);
        // Logs in only after a row tap and a connected state, once per tap.
        if (bUserPressed && bConnected) {
            bUserPressed = false;
            // The camera just joined is the one the next screens name and the keep-alive checks.
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            cubeApplication.setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
            // login reads the SSID again itself to choose H.264 or MJPEG.
            login(animationDrawable);
        }
    }

}
