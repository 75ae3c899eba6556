/*
 * Holds app-wide state for a camera reached over Wi-Fi and publishes itself as a static instance
 * once onCreate has run. On start it initializes the analytics SDK, the Wi-Fi helper and
 * CameraAPI, creates the local save and firmware folders, starts and binds the RTMP pusher
 * service, and opens the settings preferences. The update methods send asynchronous requests
 * through CameraAPI, cache the replies in the shared cameraSetting, cameraStatus, file lists and
 * lastOneFile, then report to the caller's handler. A keep-alive loop polls the camera alert value
 * every 15 seconds, opens lost-connection or alert activities, and broadcasts record start and
 * stop events. Call setSsid with the camera network name before starting the loop, because each
 * poll compares the current network against it.
 */
package com.dorrevex.cube.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dh.research.rtmp.service.RtmpPusherService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.TimelapseInterval;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.api.argument.VideoResolution;
import com.dorrevex.cube.model.pojo.CameraSetting;
import com.dorrevex.cube.model.pojo.CameraStatus;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.GroupInfo;
import com.dorrevex.cube.view.alert.HotAlertActivity;
import com.dorrevex.cube.view.alert.LowBatteryAlertActivity;
import com.dorrevex.cube.view.alert.NoSdCardActivity;
import com.dorrevex.cube.view.alert.SdCardErrorActivity;
import com.dorrevex.cube.view.alert.SdCardFullActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import lib.dh.jalvotro.wifihandler.WifiHandler;

import sample.dh.mobilenetworkbridge.IRtmpInterface;

/**
 * Activities reach this object through getAppContext and share the camera state it caches, so the
 * getters return live objects that later updates change in place.
 */
public class CubeApplication extends Application {

    public static final String SHARE_IMAGE_NAME = "share.jpg";
    public static final String SHARE_VIDEO_NAME = "share_video.mp4";
    public static final String TMP_VIDEO_NAME = "tmp_video.mp4";

    /**
     * Assigned as the last step of onCreate, so getAppContext returns null and getAppResources
     * returns null until onCreate has finished.
     */
    private static CubeApplication instance;

    //Local File Path
    public static final String SAVEFILE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "CubePlus";
    /**
     * Folder name inside the app assets; it is not read in this class.
     */
    public static final String FW_ASSET_PATH = "firmware";
    /**
     * Built from the external storage root when the class loads; onCreate creates the folder if it
     * is missing.
     */
    public static final String FW_TMP_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "CubePlus";
    public static final String FW_PRIFIX = "SD_";
    /**
     * Name of the private SharedPreferences file that onCreate opens and getPreferences returns.
     */
    public static final String SETTING_KEY = "SETTING_KEY";

    /**
     * Action of the broadcasts sent by checkRecordStatus; the event name travels as a string extra
     * under BROADCAST_EVENT, and this class sends only the start-record and stop-record events.
     */
    public static final String BROADCAST_ACTION = "BROADCAST_ACTION";
    public static final String BROADCAST_EVENT = "BROADCAST_EVENT";
    public static final String CUBE_EVENT_RENDER_STATUS = "CUBE_EVENT_RENDER_STATUS";
    public static final String CUBE_EVENT_START_RECORD = "CUBE_EVENT_START_RECORD";
    public static final String CUBE_EVENT_STOP_RECORD = "CUBE_EVENT_STOP_RECORD";
    public static final String CUBE_EVENT_REFRESH_STATUS = "CUBE_EVENT_REFRESH_STATUS";

    /**
     * These static values are public and mutable, and this class never assigns them, so they stay
     * null or false until other code sets them.
     */
    public static String RTMP_URL = null;
    public static String VIDEO_ID = null;
    public static String TOKEN = null;
    public static boolean IS_H264 = false;

    /**
     * Null until onCreate runs.
     */
    private SharedPreferences preferences;

    private ConnectivityManager connectivityManager;

    /**
     * Main-loop handler for the keep-alive poll; it is created by startKeepAliveProcess and set
     * back to null by stopKeepAliveProcess.
     */
    private Handler handler;

    //for rtmp
    private IRtmpInterface rtmpService;


    /**
     * Returns the application object as a Context, or null if onCreate has not yet finished.
     */
    public static Context getAppContext() {
        return instance;
    }

    /**
     * Null-safe counterpart of getAppContext, returning null instead of throwing while instance is
     * unset.
     */
    public static Resources getAppResources() {
        return instance == null ? null : instance.getResources();
    }

    /**
     * The self-rescheduling poll task; it is non-null only while a keep-alive loop is scheduled.
     */
    private Runnable runnable;

    //Alert Status
    private boolean isShowAlert = true;
    /**
     * isShowAlert gates every alert popup and the record-state check, and each popup launch sets
     * it to false. isShowWarning and isShowCardFull add a second gate for the 0x20 and 0x01 alert
     * bits.
     */
    private boolean isShowWarning = true;
    private boolean isShowCardFull = true;
    /**
     * Counts consecutive failed polls. A successful reply resets it, and so does each launch of
     * LostConnectionActivity.
     */
    private int alertCount = 0;

    //Camera Info
    private ArrayList<FileInfo> allFileList = new ArrayList<FileInfo>();
    /**
     * The per-mode lists are cleared and refilled by setFileList and keep the same list objects,
     * while allFileList is replaced by the caller's list.
     */
    private ArrayList<FileInfo> timelapseFileList = new ArrayList<FileInfo>();
    private ArrayList<FileInfo> slowMotionFileList = new ArrayList<FileInfo>();
    private ArrayList<FileInfo> photoFileList = new ArrayList<FileInfo>();
    private ArrayList<FileInfo> videoFileList = new ArrayList<FileInfo>();
    /**
     * Latest captured file, replaced by updateLastOnethumbnail and setLastOneFile, and cleared in
     * place by clearLastOneFile.
     */
    private FileInfo lastOneFile = new FileInfo();

    /**
     * A single object that updateCameraSetting mutates in place, so callers already holding it see
     * new values without asking again.
     */
    private CameraSetting cameraSetting = new CameraSetting();
    private CameraStatus cameraStatus = new CameraStatus();
    private String ssid = "";

    //MobileNetwork
    protected boolean isMobileNetworkConnected = false;
    /**
     * True on API level 21 and above.
     */
    private Boolean isLollipopApi = Build.VERSION.SDK_INT < 21 ? false : true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialized before activation is logged, since AppEventsLogger needs an
        // initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        //init wifi handler
        WifiHandler.getInstance().init(this);

        //Create Local File Path
        File saveDir = new File(SAVEFILE_DIR);
        // mkdir creates only the last path level, so the parent folder must already exist for this
        // to succeed.
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        //Create Local FIRMWARE File Path
        File fwDir = new File(FW_TMP_DIR);
        if (!fwDir.exists()) {
            fwDir.mkdir();
        }

        //start rtmp servces
        startRtmpServce();
        // Preferences are opened here, so getPreferences returns null until onCreate has reached
        // this line.
        preferences = getSharedPreferences(SETTING_KEY, Context.MODE_PRIVATE);

        // CameraAPI is initialized before instance is published, so code that starts from
        // getAppContext finds the API ready.
        CameraAPI.getInstance().init(getApplicationContext());

        // Published last, which makes a non-null getAppContext mean that onCreate has completed.
        instance = this;
    }

    /**
     * Returns the AIDL proxy set in onServiceConnected; it is null before the bind completes and
     * again after a disconnect.
     */
    public IRtmpInterface getRtmpService() {
        return rtmpService;
    }

    /**
     * The service is both bound and started, so Android keeps it alive until it is stopped and
     * also no client is bound. BIND_ABOVE_CLIENT ranks the service above this process in
     * importance.
     */
    public void startRtmpServce() {
        Intent it = new Intent();
        it.setClass(this, RtmpPusherService.class);
        bindService(it, mServiceConnection, Context.BIND_ABOVE_CLIENT);
        startService(it);
    }


    /**
     * Ends only the started state of the service. The binding made by startRtmpServce is not
     * released here, and Android destroys a service only when it is stopped and unbound.
     */
    public void stopRtmpServce() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), RtmpPusherService.class);
        getApplicationContext().stopService(intent);
    }

    // keeps the bound rtmp service interface
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        // Wraps the raw binder in the AIDL interface so getRtmpService can make typed calls.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("dh", "onServiceConnected:");
            rtmpService = IRtmpInterface.Stub.asInterface(service);
        }


        // Clearing the field tells callers of getRtmpService that the service is currently
        // unavailable.
        public void onServiceDisconnected(ComponentName className) {
            Log.e("dh", "onServiceDisconnected:");
            rtmpService = null;
        }
    };

    /**
     * Loads the camera's newest thumbnail, turns its image URI back into a file path and name,
     * guesses the capture mode from the name's first letter, and stores the result as lastOneFile.
     * Every outcome ends in exactly one handler call, either success or error.
     */
    public void updateLastOnethumbnail(final LastOneFileHandler handler) {
        Log.d("dh", "updateLastOnethumbnail:");
        CameraAPI.getInstance().getLastOneThumbnail(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                handler.onErrorProcess("onLoadingFailed");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Log.d("dh", "onLoadingComplete updateLastOnethumbnail imageUri:" + imageUri);

                // Removing the camera address and the "/thumb" prefix leaves the file path; for
                // example IP_ADDRESS + "/thumb/a/b/M1.JPG" becomes "/a/b/M1.JPG", which
                // parseFileName turns into "M1.JPG".
                String url = imageUri.replace(CameraAPI.IP_ADDRESS + "/thumb", "");
                Log.d("dh", "onLoadingComplete updateLastOnethumbnail url:" + url);
                String fileName = parseFileName(url);
                Log.d("dh", "onLoadingComplete updateLastOnethumbnail fileName:" + fileName);

                // When the path can't be parsed, the handler gets an error.
                if (fileName == null) {
                    handler.onErrorProcess("parseFileName fail");
                } else {
                    FileInfo fileInfo = new FileInfo();
                    GroupInfo groupInfo = new GroupInfo();

                    // The first letter of the name picks the mode tag. A name starting with any
                    // other letter leaves the GroupInfo mode at its default.
                    if (fileName.startsWith("M")) {
                        groupInfo.setMode(CameraMode.VIDEO.getTag());
                    } else if (fileName.startsWith("P")) {
                        groupInfo.setMode(CameraMode.CAMERA.getTag());
                    } else if (fileName.startsWith("B")) {
                        groupInfo.setMode(CameraMode.BURST.getTag());
                    } else if (fileName.startsWith("T")) {
                        groupInfo.setMode(CameraMode.TIMELAPSE.getTag());
                    } else if (fileName.startsWith("S")) {
                        groupInfo.setMode(CameraMode.SLOW_MOTION.getTag());
                    }

                    fileInfo.setGroup(groupInfo);
                    fileInfo.setUrl(url);
                    fileInfo.setName(fileName);
                    fileInfo.setThumbnail(loadedImage);
                    // The handler runs inside the lock, so it receives the freshly stored object
                    // before any other thread holding the same monitor can change lastOneFile.
                    synchronized (lastOneFile) {
                        lastOneFile = fileInfo;
                        handler.onSuccessProcess(lastOneFile);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                handler.onErrorProcess("onLoadingCancelled");
            }
        });
    }

    /**
     * Requests five status keys in one call and copies record time, free space, battery level and
     * UI mode into the shared cameraStatus. The alert key is requested and logged but is neither
     * checked nor stored here.
     */
    public void updateCameraStatus(final CameraStatusHandler handler) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Record.Total");
        list.add("Camera.MBytes.Remaining");
        list.add("Camera.Menu.Alert");
        list.add("Camera.Battery.Level");
        list.add("Camera.Menu.UIMode");
        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {

                Log.d("dh", "CameraStatus CameraPerp.RECORD_TIME:" + response.get("Camera.Record.Total"));
                Log.d("dh", "CameraStatus CameraPerp.SD_MB_REMAINING:" + response.get("Camera.MBytes.Remaining"));
                Log.d("dh", "CameraStatus CameraPerp.CAMERA_ALERT:" + response.get("Camera.Menu.Alert"));
                Log.d("dh", "CameraStatus CameraPerp.BATTERY_LEVEL:" + response.get("Camera.Battery.Level"));
                Log.d("dh", "CameraStatus CameraMenu.UI_MODE:" + response.get("Camera.Menu.UIMode"));


                // Record total, remaining space and battery must be present and non-empty, because
                // they are parsed as integers. UI mode only has to be non-null, and an empty mode
                // falls through to the VIDEO default below.
                if (response.get("Camera.Record.Total") != null && !response.get("Camera.Record.Total").equals("") &&
                        response.get("Camera.MBytes.Remaining") != null && !response.get("Camera.MBytes.Remaining").equals("") &&
                        response.get("Camera.Menu.UIMode") != null &&
                        response.get("Camera.Battery.Level") != null && !response.get("Camera.Battery.Level").equals("")) {

                    // A non-numeric value makes Integer.parseInt throw a NumberFormatException
                    // inside the callback, and the handler is then never called.
                    cameraStatus.setRecordTime(Integer.parseInt(response.get("Camera.Record.Total")));
                    cameraStatus.setSdRemaining(Integer.parseInt(response.get("Camera.MBytes.Remaining")));
                    cameraStatus.setBatteryLevel(Integer.parseInt(response.get("Camera.Battery.Level")));


                    // The UI mode is matched exactly, unlike the settings in updateCameraSetting,
                    // which are matched by suffix.
                    if (response.get("Camera.Menu.UIMode").equals(CameraMode.VIDEO.getTag())) {
                        Log.d("dh", "current cameraMode:" + CameraMode.VIDEO.getTag());
                        cameraStatus.setCameraMode(CameraMode.VIDEO);
                    } else if (response.get("Camera.Menu.UIMode").equals(CameraMode.CAMERA.getTag())) {
                        cameraStatus.setCameraMode(CameraMode.CAMERA);
                        Log.d("dh", "current cameraMode:" + CameraMode.CAMERA.getTag());
                    } else if (response.get("Camera.Menu.UIMode").equals(CameraMode.TIMELAPSE.getTag())) {
                        cameraStatus.setCameraMode(CameraMode.TIMELAPSE);
                        Log.d("dh", "current cameraMode:" + CameraMode.TIMELAPSE.getTag());
                    } else if (response.get("Camera.Menu.UIMode").equals(CameraMode.SLOW_MOTION.getTag())) {
                        cameraStatus.setCameraMode(CameraMode.SLOW_MOTION);
                        Log.d("dh", "current cameraMode:" + CameraMode.SLOW_MOTION.getTag());
                    } else {
                        cameraStatus.setCameraMode(CameraMode.VIDEO);
                    }

                    // The handler receives the shared cameraStatus object itself, not a snapshot
                    // of it.
                    handler.onSuccessProcess(cameraStatus);
                } else {
                    Log.d("dh", "Load CameraSetting fail!");
                    handler.onErrorProcess("Load CameraSetting fail!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh", "updateCameraStatus error:" + error);
                // A VolleyError may carry no message, in which case the handler receives null.
                handler.onErrorProcess(error.getMessage());
            }
        });
    }

    /**
     * Requests eight setting keys and maps each reply onto the enum values of the shared
     * cameraSetting. It succeeds only when all eight keys are present, and any single missing key
     * fails the whole update without changing cameraSetting.
     */
    public void updateCameraSetting(final CameraSettingHandler cameraSettingHandler) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Menu.Flicker");
        list.add("Camera.Menu.VideoRes");
        list.add("Camera.Menu.LoopingVideo");
        list.add("Camera.Menu.ImageRes");
        list.add("Camera.Menu.VideoClipTime");
        list.add("Camera.Menu.Timelapse");
        list.add("Buzzer");
        list.add("Camera.Timestamp.Enable");
        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                Log.d("dh", "CameraSetting CameraMenu.FLICKER:" + response.get("Camera.Menu.Flicker"));
                Log.d("dh", "CameraSetting CameraMenu.VIDEO_RES:" + response.get("Camera.Menu.VideoRes"));
                Log.d("dh", "CameraSetting CameraMenu.LOOPING_VIDEO:" + response.get("Camera.Menu.LoopingVideo"));
                Log.d("dh", "CameraSetting CameraMenu.IMAGE_RES:" + response.get("Camera.Menu.ImageRes"));
                Log.d("dh", "CameraSetting CameraMenu.VIDEO_CLIP_TIME:" + response.get("Camera.Menu.VideoClipTime"));
                Log.d("dh", "CameraSetting CameraPerp.TIMELAPSE:" + response.get("Camera.Menu.Timelapse"));
                Log.d("dh", "CameraSetting CameraPerp.BUZZER_VOLUME_LEVEL:" + response.get("Buzzer"));
                Log.d("dh", "CameraSetting CameraPerp.TIMESTAMP_ENABLE:" + response.get("Camera.Timestamp.Enable"));

                if (response.get("Camera.Menu.Flicker") != null &&
                        response.get("Camera.Menu.VideoRes") != null &&
                        response.get("Camera.Menu.ImageRes") != null &&
                        response.get("Camera.Menu.LoopingVideo") != null &&
                        response.get("Camera.Menu.Timelapse") != null &&
                        response.get("Camera.Timestamp.Enable") != null &&
                        response.get("Buzzer") != null &&
                        response.get("Camera.Menu.VideoClipTime") != null) {

                    // Each value is compared with the enum tags in order using endsWith, and the
                    // first tag it ends with wins. A value that matches no tag leaves that field
                    // at its earlier setting, so a partial mismatch still reports success.
                    if (response.get("Camera.Menu.Flicker").endsWith(LightFrequency.F_50Hz.getTag())) {
                        cameraSetting.setLightFreqency(LightFrequency.F_50Hz);
                    } else if (response.get("Camera.Menu.Flicker").endsWith(LightFrequency.F_60Hz.getTag())) {
                        cameraSetting.setLightFreqency(LightFrequency.F_60Hz);
                    }

                    Log.d("dh", "response.get(CameraMenu.VIDEO_RES):" + response.get("Camera.Menu.VideoRes"));

                    // The order of these checks decides the result when one tag is a suffix of
                    // another, so reordering them can change which resolution is chosen.
                    if (response.get("Camera.Menu.VideoRes").endsWith(VideoResolution.R_1080P30.getTag())) {
                        cameraSetting.setVideoResolution(VideoResolution.R_1080P30);
                    } else if (response.get("Camera.Menu.VideoRes").endsWith(VideoResolution.R_1080P60.getTag())) {
                        cameraSetting.setVideoResolution(VideoResolution.R_1080P60);
                    } else if (response.get("Camera.Menu.VideoRes").endsWith(VideoResolution.R_720P30.getTag())) {
                        cameraSetting.setVideoResolution(VideoResolution.R_720P30);
                    } else if (response.get("Camera.Menu.VideoRes").endsWith(VideoResolution.R_720P60.getTag())) {
                        cameraSetting.setVideoResolution(VideoResolution.R_720P60);
                    } else if (response.get("Camera.Menu.VideoRes").endsWith(VideoResolution.R_1440P30.getTag())) {
                        cameraSetting.setVideoResolution(VideoResolution.R_1440P30);
                    }

                    //set ClipTime
                    if (response.get("Camera.Menu.VideoClipTime").endsWith(VideoClipTime.T_15MIN.getTag())) {
                        cameraSetting.setVideoClipLength(VideoClipTime.T_15MIN);
                    } else if (response.get("Camera.Menu.VideoClipTime").endsWith(VideoClipTime.T_5MIN.getTag())) {
                        cameraSetting.setVideoClipLength(VideoClipTime.T_5MIN);
                    } else if (response.get("Camera.Menu.VideoClipTime").endsWith(VideoClipTime.T_OFF.getTag())) {
                        cameraSetting.setVideoClipLength(VideoClipTime.T_OFF);
                    }

                    if (response.get("Camera.Menu.ImageRes").endsWith(PhotoResolution.R_8MP.getTag())) {
                        cameraSetting.setPhotoResolution(PhotoResolution.R_8MP);
                    } else if (response.get("Camera.Menu.ImageRes").endsWith(PhotoResolution.R_6MP.getTag())) {
                        cameraSetting.setPhotoResolution(PhotoResolution.R_6MP);
                    } else if (response.get("Camera.Menu.ImageRes").endsWith(PhotoResolution.R_3MP.getTag())) {
                        cameraSetting.setPhotoResolution(PhotoResolution.R_3MP);
                    }

                    if (response.get("Camera.Menu.LoopingVideo").endsWith(LoopingVideo.T_15MIN.getTag())) {
                        cameraSetting.setLoopingVideo(LoopingVideo.T_15MIN);
                    } else if (response.get("Camera.Menu.LoopingVideo").endsWith(LoopingVideo.T_10MIN.getTag())) {
                        cameraSetting.setLoopingVideo(LoopingVideo.T_10MIN);
                    } else if (response.get("Camera.Menu.LoopingVideo").endsWith(LoopingVideo.T_5MIN.getTag())) {
                        cameraSetting.setLoopingVideo(LoopingVideo.T_5MIN);
                    } else if (response.get("Camera.Menu.LoopingVideo").endsWith(LoopingVideo.T_OFF.getTag())) {
                        cameraSetting.setLoopingVideo(LoopingVideo.T_OFF);
                    }

                    Log.d("dh", "CameraSetting CameraPerp.TIMELAPSE 2:" + response.get("Camera.Menu.Timelapse"));

                    // A timelapse interval reply that matches none of these five tags keeps the
                    // previous interval.
                    if (response.get("Camera.Menu.Timelapse").endsWith(TimelapseInterval.T_HalfS.getTag())) {
                        cameraSetting.setTimelapseInterval(TimelapseInterval.T_HalfS);
                    } else if (response.get("Camera.Menu.Timelapse").endsWith(TimelapseInterval.T_1S.getTag())) {
                        cameraSetting.setTimelapseInterval(TimelapseInterval.T_1S);
                    } else if (response.get("Camera.Menu.Timelapse").endsWith(TimelapseInterval.T_3S.getTag())) {
                        cameraSetting.setTimelapseInterval(TimelapseInterval.T_3S);
                    } else if (response.get("Camera.Menu.Timelapse").endsWith(TimelapseInterval.T_30S.getTag())) {
                        cameraSetting.setTimelapseInterval(TimelapseInterval.T_30S);
                    } else if (response.get("Camera.Menu.Timelapse").endsWith(TimelapseInterval.T_60S.getTag())) {
                        cameraSetting.setTimelapseInterval(TimelapseInterval.T_60S);
                    }

                    if (response.get("Camera.Timestamp.Enable").endsWith(TimestampEnable.ON.getTag())) {
                        cameraSetting.setTimestampEnable(TimestampEnable.ON);
                    } else if (response.get("Camera.Timestamp.Enable").endsWith(TimestampEnable.OFF.getTag())) {
                        cameraSetting.setTimestampEnable(TimestampEnable.OFF);
                    }

                    // The buzzer level is kept as the raw reply string, unlike the other settings,
                    // which are mapped to enum values.
                    if (response.get("Buzzer") != null) {
                        cameraSetting.setBuzzerVolume(response.get("Buzzer"));
                    }

                    // The handler gets the same shared cameraSetting instance that
                    // getCameraSetting returns.
                    cameraSettingHandler.onSuccessProcess(cameraSetting);
                } else {
                    Log.d("dh", "Load CameraSetting fail!");
                    cameraSettingHandler.onErrorProcess("Load CameraSetting fail!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh", "updateCameraSetting error:" + error);
                cameraSettingHandler.onErrorProcess(error.getMessage());
            }
        });
    }

    /**
     * Returns the live object that updateCameraSetting mutates.
     */
    public CameraSetting getCameraSetting() {
        return cameraSetting;
    }

    public CameraStatus getCameraStatus() {
        return cameraStatus;
    }

    /**
     * Returns the list most recently passed to setFileList, including entries whose URL could not
     * be parsed.
     */
    public ArrayList<FileInfo> getFileList() {
        return allFileList;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Returns the live object, which clearLastOneFile may later blank in place.
     */
    public FileInfo getLastOneFile() {
        return lastOneFile;
    }

    /**
     * Blanks URL, name and group on the current object instead of replacing it, so anyone holding
     * the result of getLastOneFile sees the cleared values. The thumbnail bitmap is left
     * untouched.
     */
    public void clearLastOneFile(){
        synchronized (lastOneFile) {
            lastOneFile.setUrl("");
            lastOneFile.setName("");
            lastOneFile.setGroup(new GroupInfo());
        }
    }

    /**
     * Stores the caller's object directly, without copying it.
     */
    public void setLastOneFile(FileInfo lastOneFile) {
        synchronized (this.lastOneFile) {
            this.lastOneFile = lastOneFile;
        }
    }

    /**
     * Clears the per-mode lists and also the previous allFileList object, so a caller still
     * holding the old list from getFileList finds it emptied. The new list is then kept by
     * reference, and each entry with a parseable URL gets its name set and is sorted by its group
     * mode.
     */
    public void setFileList(ArrayList<FileInfo> fileList) {
        allFileList.clear();
        photoFileList.clear();
        slowMotionFileList.clear();
        videoFileList.clear();
        timelapseFileList.clear();

        allFileList = fileList;
        // Entries whose URL cannot be parsed, or whose mode matches none of the tags below, stay
        // in allFileList but appear in no per-mode list.
        for (FileInfo fileInfo : allFileList) {
            String url = fileInfo.getUrl();
            String mode = fileInfo.getGroup().getMode();
            Log.d("dh", "FileList mode:" + mode + ",url:" + url);
            String fileName = parseFileName(url);
            if (fileName == null) {
                continue;
            }
            fileInfo.setName(fileName);
            Log.d("dh", "setFileList fileName:" + fileName);
            // getMode() must not return null here, because equals is called on it.
            if (mode.equals(CameraMode.VIDEO.getTag())) {
                Log.d("dh", "setFileList Video");
                videoFileList.add(fileInfo);
            } else if (mode.equals(CameraMode.SLOW_MOTION.getTag())) {
                Log.d("dh", "setFileList Slow Motion");
                slowMotionFileList.add(fileInfo);
            } else if (mode.equals(CameraMode.TIMELAPSE.getTag())) {
                Log.d("dh", "setFileList Timelapse");
                timelapseFileList.add(fileInfo);
            } else if (mode.equals(CameraMode.CAMERA.getTag()) || mode.equals(CameraMode.BURST.getTag())) {
                Log.d("dh", "setFileList photo");
                photoFileList.add(fileInfo);
            }
        }

        Log.d("dh", "setFileList allFileList:" + allFileList.size());
        Log.d("dh", "setFileList videoFileList:" + videoFileList.size());
        Log.d("dh", "setFileList slowMotionFileList:" + slowMotionFileList.size());
        Log.d("dh", "setFileList timelapseFileList:" + timelapseFileList.size());
        Log.d("dh", "setFileList photoFileList:" + photoFileList.size());
    }

    /**
     * Splits the path on "/" and returns the fourth piece only when there are exactly four. For
     * example "/a/b/c.jpg" gives ["", "a", "b", "c.jpg"] and returns "c.jpg", while "/a/c.jpg"
     * gives three pieces and returns null. Because split drops trailing empty strings, "/a/b/c/"
     * returns "c".
     */
    private String parseFileName(String url) {
        String s;
        String tmp[] = url.split("/");
        if (tmp.length == 4) {
            s = tmp[3];
        } else {
            Log.d("dh", "setFileList url parse error:" + url);
            s = null;
        }
        return s;
    }

    /**
     * These per-mode lists are the same objects across refreshes, and setFileList empties and
     * refills them.
     */
    public ArrayList<FileInfo> getTimelapseFileList() {
        return timelapseFileList;
    }

    public ArrayList<FileInfo> getSlowMotionFileList() {
        return slowMotionFileList;
    }

    public ArrayList<FileInfo> getPhotoFileList() {
        return photoFileList;
    }

    public ArrayList<FileInfo> getVideoFileList() {
        return videoFileList;
    }

    /**
     * Fetches every file format and then calls setFileList before handler.onSuccessProcess, so the
     * lists are already rebuilt when the handler runs. A failure calls onErrorProcess without
     * passing on the reason.
     */
    public void updateFileList(final IFileListUpdateHandler handler) {
        Log.d("dh", "update file list!");
        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, new Response.Listener<ArrayList<FileInfo>>() {
            @Override
            public void onResponse(ArrayList<FileInfo> fileList) {
                Log.d("dh", "update file list ok:");
                Log.d("dh", "updateFileList fileList size:" + fileList.size());
                setFileList(fileList);
                handler.onSuccessProcess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh", "update file list fail:" + error.getMessage());
                handler.onErrorProcess();
            }
        });
    }

    /**
     * Stopping first ensures at most one poll loop is scheduled; since stop always sets handler
     * and runnable to null, both are created fresh below. new Handler() binds to the calling
     * thread's Looper, so the call must come from a thread that has one, such as the main thread.
     */
    public void startKeepAliveProcess() {

        stopKeepAliveProcess();
        Log.d("dh", "startKeepAliveProcess handler:" + handler + "runnable:" + runnable);

        if (handler == null) {
            handler = new Handler();
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {

                    // The request is asynchronous, so a reply can arrive after the next poll has
                    // already been posted.
                    CameraAPI.getInstance().getCameraAlert(new Response.Listener<Map<String, String>>() {

                        @Override
                        public void onResponse(Map<String, String> response) {
                            Log.d("dh", "keepSettingProcess ok:" + response.get("Camera.Menu.Alert"));
                            String alertString = response.get("Camera.Menu.Alert");
                            // A reply without the alert key is treated as a failed poll, and the
                            // Wi-Fi state decides how quickly the lost-connection screen appears.
                            if (alertString == null) {

                                //check wifi status
                                WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                Log.d("dh", "mWifiManager.isWifiEnabled():" + mWifiManager.isWifiEnabled());
                                if (mWifiManager.isWifiEnabled()) {
                                    WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                                    // Android reports the SSID in double quotes, which are removed
                                    // so the value can be compared with the stored ssid.
                                    String ssidNow = mWifiInfo.getSSID().replace("\"", "");
                                    // Being on a different network opens the lost-connection
                                    // screen at once and resets the counter.
                                    if (!ssid.equals(ssidNow)) {
                                        alertCount = 0;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), LostConnectionActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else {
                                        Log.d("dh", "keepSettingProcess fail:");
                                        // On the right network the screen opens only on the third
                                        // failed poll in a row: the count goes 1, 2, then 3, and 3
                                        // > 2 triggers it. This counter is shared with the error
                                        // listener below, which needs a count above 3.
                                        alertCount++;
                                        if (alertCount > 2) {
                                            alertCount = 0;
                                            Intent intent = new Intent();
                                            intent.setClass(getApplicationContext(), LostConnectionActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(intent);
                                        }
                                    }
                                } else {
                                    // With Wi-Fi switched off there is no retry, and the screen
                                    // opens immediately.
                                    alertCount = 0;
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), LostConnectionActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                }
                            } else {
                                // A valid alert value resets the failure counter.
                                alertCount = 0;
                                int alertNumber = Integer.parseInt(alertString);

                                // While isShowAlert is false, no alert popup opens and
                                // checkRecordStatus is skipped, so record start and stop
                                // broadcasts also stop until setShowAlert(true) is called.
                                if (isShowAlert) {
                                    checkRecordStatus(alertNumber);
                                    // The bits are tested in a fixed order (0x80, 0x10, 0x02,
                                    // 0x01, 0x20, 0x40), and at most one activity starts per poll.
                                    // For example, 0x11 opens NoSdCardActivity, because the 0x10
                                    // test comes before the 0x01 test.
                                    if ((alertNumber & 0x80) > 0) {
                                        isShowAlert = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), LowBatteryAlertActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else if ((alertNumber & 0x10) > 0) {
                                        isShowAlert = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), NoSdCardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else if ((alertNumber & 0x02) > 0) {
                                        isShowAlert = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), HotAlertActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else if (((alertNumber & 0x01) > 0) && isShowCardFull) {
                                        Log.d("dh", "alertNumber & 0x01");
                                        isShowAlert = false;
                                        isShowCardFull = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), SdCardFullActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else if (((alertNumber & 0x20) > 0) && isShowWarning) {
                                        Log.d("dh", "alertNumber & 0x20");
                                        isShowAlert = false;
                                        isShowWarning = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), SdCardFullActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    } else if ((alertNumber & 0x40) > 0) {
                                        isShowAlert = false;
                                        isShowWarning = false;
                                        Intent intent = new Intent();
                                        intent.setClass(getApplicationContext(), SdCardErrorActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    }
                                }
                            }
                        }

                        // Bit 0x08 together with cameraStatus record time drives the start and
                        // stop broadcasts. A start leaves recordTime at 0, so it is sent again on
                        // every poll until something sets a nonzero record time, for example
                        // updateCameraStatus. A stop zeroes recordTime, so it is sent only once.
                        private void checkRecordStatus(int alertNumber) {
                            Log.d("dh", "checkRecordStatus:" + alertNumber);
                            //檢查錄影狀態
                            if ((alertNumber & 0x08) > 0) {
                                if (cameraStatus.getRecordTime() == 0) {
                                    Log.d("dh", "send broadcast");
                                    Intent intent = new Intent();
                                    intent.putExtra(BROADCAST_EVENT, CUBE_EVENT_START_RECORD);
                                    intent.setAction(BROADCAST_ACTION);
                                    sendBroadcast(intent);
                                }
                            } else {
                                if (cameraStatus.getRecordTime() > 0) {
                                    cameraStatus.setRecordTime(0);
                                    Log.d("dh", "send broadcast");
                                    Intent intent = new Intent();
                                    intent.putExtra(BROADCAST_EVENT, CUBE_EVENT_STOP_RECORD);
                                    intent.setAction(BROADCAST_ACTION);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The counter goes up on every request error, and the fourth failure
                            // in a row (count 4 > 3) opens the lost-connection screen.
                            Log.d("dh", "keepSettingProcess fail:");
                            alertCount++;
                            if (alertCount > 3) {
                                alertCount = 0;
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), LostConnectionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        }
                    });

                    //reload again
                    handler.postDelayed(this, 15000);
                }
            };
            // The first poll runs 15 seconds after start. Each run posts itself again at its end,
            // whether or not its request succeeds.
            handler.postDelayed(runnable, 15000);
        }
    }


    /**
     * Removes a pending poll before dropping the references; both branches leave handler and
     * runnable null. Replies to requests already sent still reach their listeners.
     */
    public void stopKeepAliveProcess() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        } else {
            runnable = null;
            handler = null;
        }
    }

    /**
     * Reports whether alert popups and record-state checks are currently enabled for the
     * keep-alive poll.
     */
    public boolean isShowAlert() {
        return isShowAlert;
    }

    /**
     * Passing true lets the next poll show alerts and check the record state again.
     */
    public void setShowAlert(boolean isShowAlert) {
        this.isShowAlert = isShowAlert;
    }

    public boolean isShowWarning() {
        return isShowWarning;
    }

    /**
     * Passing true re-enables the popup for alert bit 0x20.
     */
    public void setShowWarning(boolean isShowWarning) {
        this.isShowWarning = isShowWarning;
    }


    /**
     * Returns null before onCreate has opened the preferences.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

}
