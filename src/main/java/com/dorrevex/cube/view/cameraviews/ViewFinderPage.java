/*
 * Runs the camera viewfinder screen. It inflates a portrait or landscape layout and shows the live
 * preview in one of two ways: on a TextureView surface when CubeApplication.IS_H264 is set, or as
 * bitmaps pushed into an ImageView otherwise. It swaps child panel fragments for video, photo,
 * slow-motion and time-lapse modes. Taps on the option labels become requests to
 * ViewFinderPagePresenter, and camera status fetched through CubeApplication decides which panel
 * shows and whether a record timer runs. The flags isPlay, isPause, isCreated and
 * isOrientationChange are shared across lifecycle callbacks, visibility changes and surface
 * callbacks, and they keep the stream from being started again while isPlay is true. A non-null
 * static CubeApplication.RTMP_URL switches the page into live-stream mode, which hides the menus
 * and shows a stop toggle.
 */
package com.dorrevex.cube.view.cameraviews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CameraStatusHandler;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.application.LastOneFileHandler;
import com.dorrevex.cube.model.DialogCreater;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.TimelapseInterval;
import com.dorrevex.cube.model.api.argument.VideoResolution;
import com.dorrevex.cube.model.pojo.CameraStatus;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.presenter.IPreview;
import com.dorrevex.cube.presenter.ViewFinderPagePresenter;
import com.dorrevex.cube.view.album.AlbumActivity;
import com.dorrevex.cube.view.album.AlbumPageType;
import com.dorrevex.cube.view.album.FolderType;
import com.dorrevex.cube.view.cameraviews.panel.impl.PhotoPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.SlowMotionPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.TimelapsePanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.VideoPanel;
import com.dorrevex.cube.view.firstuse.HomeActivity;
import com.dorrevex.cube.view.live.FacebookLoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import lib.dh.jalvotro.wifihandler.WifiHandler;

/**
 * Each panel fragment is built with this page as its handler, and the presenter is built with it
 * as its view. The page also listens to its own TextureView, so surface lifecycle events reach it
 * directly.
 */
public class ViewFinderPage extends Fragment implements IViewFinderMenuHandler, IPreview, TextureView.SurfaceTextureListener {
    private String TAG = "ViewFinderPage";
    /**
     * Holds the resolution that the next tap on resolutonSwitch will select, not the one on
     * screen. The changeVideoResolutionOption cases advance it 1080 to 1440, 1440 to 720, and 720
     * back to 1080.
     */
    private VideoOption nextVideoOption = VideoOption.R1080;
    /**
     * Mirrors the frame rate shown in tvFPS. The tvFPS and resolution click handlers read it to
     * decide whether to ask for a 30 or a 60 variant.
     */
    private FpsOption fpsOption = FpsOption.F_30;
    /**
     * Overwritten by initPhotoSizeOption on every view build. Taps then cycle it 8MP, 3MP, 6MP and
     * back to 8MP.
     */
    private PhotoOption photoOption = PhotoOption.P6MP;
    /**
     * Changed only by the tvDelayCapture click handler, cycling OFF, 3s, 10s and back to OFF.
     * Other code reads it through getDelayTimeOption; the camera is never sent it from here.
     */
    private DelayTimeOption delayTimeOption = DelayTimeOption.OFF;

    /**
     * Replaced from the camera settings by initTimelapseInterval, which may return null. The click
     * handler compares against it to pick the next interval to request.
     */
    private TimelapseInterval timelapseInterval = TimelapseInterval.T_1S;


    /**
     * Created in onCreateView and null before that. setUserVisibleHint can arrive before view
     * creation, so it checks this field first.
     */
    private ViewFinderPagePresenter presenter = null;

    private Headline delayCaptureCount;
    private ImageView preview;
    private TextureView textureView;
    /**
     * The texture most recently reported by onSurfaceTextureAvailable. The Surface handed to the
     * presenter wraps it.
     */
    private SurfaceTexture surfaceTexture;

    private FrameLayout viewFinderMenu;
    private ViewSlideMenu viewSlideMenu;
    /**
     * The four panels and the slide menu are created once in initData and reused for the
     * fragment's lifetime. Orientation rebuilds only detach and reattach them, so any state they
     * hold survives rotation.
     */
    private VideoPanel videoPanel;
    private PhotoPanel photoPanel;
    private SlowMotionPanel slowMotionPanel;
    private TimelapsePanel timelapsePanel;

    /**
     * These views are looked up again by findViews on every populateViewForOrientation. Each
     * reference therefore points into the layout currently on screen, and any stored earlier is
     * stale after a rebuild.
     */
    private SmallParagraph tvFPS, tvRecordTime, resolutonSwitch, pixelSwitch;
    private ImageView ivDelayCapture;
    private SmallParagraph tvDelayCapture;
    private ImageButton slideDownButton;
    private SmallParagraph tvTimelapseCount, cameraName;
    private SmallParagraph timelapseIntervalBtn;
    private Button facebookLiveButton;
    private LinearLayout liveTimerBlock;
    private SmallParagraph liveTimerValue;
    private SmallParagraph facebookLoginBtn;
    private ImageView facebookIcon;
    private ToggleButton facebookStopButton;
    private LinearLayout slideBlock;

    private LinearLayout fbDescriptionBlock;
    private ImageView closefbDescriptionButton;

    private LinearLayout progressBar;
    private IMainContainerHandler mainContainerHandler;
    private LinearLayout stateBar;
    private CubeApplication cubeApplication;

    int idxScaleType = 0;
    private boolean strat2RecordFlag = false;
    /**
     * Set by openAlbumPage, so the next onResume refreshes the last-file thumbnail and then clears
     * the flag.
     */
    private boolean isFromAlbum = false;
    /**
     * Set by onSurfaceTextureDestroyed and cleared in onSurfaceTextureAvailable. onResume skips
     * rebuilding the layout while it is true.
     */
    private boolean isSurfaceTextureDestroyed = false;
    /**
     * Outlives view rebuilds, so populateViewForOrientation can restore the stop toggle's checked
     * state and text color on the fresh view.
     */
    private boolean facebookStopButtonIsChecked = false;
    /**
     * True once the preview stream has been started. onResume, setUserVisibleHint and
     * onSurfaceTextureAvailable all check it, so the stream is not started twice. onPause,
     * onConfigurationChanged, hiding the page and stopStreaming all clear it.
     */
    private boolean isPlay = false;
    /**
     * Set in onPause and cleared near the end of onResume. This lets the resume path and
     * setUserVisibleHint tell a return from pause apart from a first display.
     */
    private boolean isPause = false;
    /**
     * Set when the page pauses during a live stream. The next visible resume then calls
     * leaveLiveStreamPage.
     */
    private boolean isReadyLeaveLiveStream = false;
    /**
     * Lets leaveLiveStreamPage perform its exit only once per fragment instance. Later calls just
     * log.
     */
    private boolean isLeaveLiveStream = false;

    /**
     * Leaves mainContainerHandler null. populateViewForOrientation, the slide-down button and the
     * record timer methods call it without a null check, so a displayed page needs the other
     * constructor.
     */
    public ViewFinderPage() {
        this(null);
    }

    /**
     * The handler enables or disables the outer sliding container and performs the slide-down
     * action.
     */
    public ViewFinderPage(IMainContainerHandler mainContainerHandler) {
        this.mainContainerHandler = mainContainerHandler;
    }

    /**
     * The DCIM folder on external storage plus the project prefix string. It is built once per
     * onCreateView.
     */
    private String mSaveFilePath;
    private FrameLayout frameLayout = null;
    /**
     * Stays false until the first onCreateView finishes. populateViewForOrientation and initData
     * use it to choose between adding the panels for the first time and detaching then reattaching
     * them.
     */
    private boolean isCreated = false;
    /**
     * Set by onConfigurationChanged. The next onSurfaceTextureAvailable then only swaps the
     * presenter's surface instead of starting a new RTSP session, and clears it.
     */
    private boolean isOrientationChange = false;
    private Boolean isStartStreaming = false;

    /**
     * Builds the presenter and a bare FrameLayout as the fragment's root. Every later rebuild
     * refills this same root, because getView returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cubeApplication = (CubeApplication) getActivity().getApplication();
        mSaveFilePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + getResources().getString(R.string.ID_PJ_Prefix);
        presenter = new ViewFinderPagePresenter(this, getActivity());
        frameLayout = new FrameLayout(getActivity());
        // A pending live stream locks the activity to portrait before the first layout is chosen.
        if (CubeApplication.RTMP_URL != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This must run before isCreated is set. On the first pass, populateViewForOrientation
        // must not detach panels that have never been added, and initData must add them instead of
        // attaching them.
        populateViewForOrientation(inflater, frameLayout, getActivity().getResources().getConfiguration().orientation);
        isCreated = true;
        return frameLayout;
    }

    /**
     * Rebuilds the whole layout in place for the new orientation instead of letting the activity
     * recreate the fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaches the presenter from the old surface before the old TextureView is torn down. The
        // new TextureView's surface arrives in onSurfaceTextureAvailable, which, because
        // isOrientationChange is set, passes it to updateSurface.
        presenter.updateSurface(null);
        // In the bitmap path, initData on the rebuilt views sets this back to true when it
        // restarts RTSP into the new ImageView.
        isPlay = false;
        isOrientationChange = true;
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
        // Clears the root that getView returns, the same frameLayout. populateViewForOrientation
        // then clears it again before inflating.
        frameLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView(), newConfig.orientation);
        // In live-stream mode the cached status is not rendered, so no mode panel or option label
        // comes back over the streaming UI.
        if (CubeApplication.RTMP_URL == null) {
            cameraStatusRender(cubeApplication.getCameraStatus());
        }
    }


    /**
     * Receives app-wide events on the "BROADCAST_ACTION" action, with the event name in the
     * BROADCAST_EVENT extra. Registration happens in onResume and unregistration in onPause, so
     * events arrive only while the page is resumed.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("BROADCAST_EVENT");
            Log.d("dh", "viewfinder onReceive:" + event);
            // Recording ended elsewhere. stopRecordTimer unlocks the option labels and sliding,
            // and all three recording panels get their buttons re-enabled and unchecked, whichever
            // mode was active.
            if ("CUBE_EVENT_STOP_RECORD".equals(event)) {
                ViewFinderPage.this.stopRecordTimer();
                ViewFinderPage.this.videoPanel.setRecordButtonEnable(true);
                ViewFinderPage.this.videoPanel.setMenuButtonEnable(true);
                ViewFinderPage.this.slowMotionPanel.setRecordButtonEnable(true);
                ViewFinderPage.this.slowMotionPanel.setMenuButtonEnable(true);
                ViewFinderPage.this.timelapsePanel.setRecordButtonEnable(true);
                ViewFinderPage.this.timelapsePanel.setMenuButtonEnable(true);
                ViewFinderPage.this.slowMotionPanel.setRecordButtonChecked(false);
                ViewFinderPage.this.timelapsePanel.setRecordButtonChecked(false);
                ViewFinderPage.this.videoPanel.setRecordButtonChecked(false);
            } else if ("CUBE_EVENT_START_RECORD".equals(event)) {
                if (cubeApplication != null)
                    cubeApplication.updateCameraStatus(new CameraStatusHandler() {
                        @Override
                        public void onSuccessProcess(CameraStatus cameraStatus) {
                            ViewFinderPage.this.cameraStatusRender(cameraStatus);
                        }

                        @Override
                        public void onErrorProcess(String msg) {
                        }
                    });
            }
        }
    };

    /**
     * Restores streaming and status after a pause. Every branch depends on isPause still holding
     * the value onPause gave it, which is why it is cleared only after them.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("dh", "onResume isPause:" + isPause);
        // Must stay paired with unregisterReceiver in onPause. A second registration without the
        // unregister would deliver each broadcast twice.
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION");
        getActivity().registerReceiver(mBroadcast, filter);

        // Only a resume after a pause while this page is visible does the full restore: pending
        // live-stream exit, layout rebuild and a network status refresh.
        if (isPause && getUserVisibleHint()) {
            // A live stream interrupted by onPause is not resumed. The page returns to the home
            // screen instead.
            if (isReadyLeaveLiveStream) {
                isReadyLeaveLiveStream = false;
                leaveLiveStreamPage();
            }
            Log.d("dh", "onResume isPlay:" + isPlay);
            // Rebuilding recreates the TextureView, whose availability callback starts the H.264
            // stream. In the bitmap path, initData restarts RTSP itself.
            if (!isPlay && !isSurfaceTextureDestroyed) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                populateViewForOrientation(inflater, (ViewGroup) getView(), getResources().getConfiguration().orientation);
            }
            Log.d("dh", "initCameraStatus 01");
            initCameraStatus();
        } else {
            Log.d("dh", "refreshLastOneThumbnail B 2:");
            // This covers a first display or a resume while another pager page is shown. The last
            // cached status is used without a network call, and only when not live-streaming and
            // visible.
            if (CubeApplication.RTMP_URL == null
                    && getUserVisibleHint()) {
                cameraStatusRender(cubeApplication.getCameraStatus());
            }
        }
        // Cleared only after both branches above have read it.
        isPause = false;
        // Only the bitmap path starts here. The H.264 path waits for onSurfaceTextureAvailable,
        // because it needs a Surface. If initData already ran in the rebuild above, isPlay is true
        // and this block is skipped.
        if (getUserVisibleHint() && !isPlay) {
            Log.d("dh", "viewfinder getUserVisibleHint:" + getUserVisibleHint());
            if (!CubeApplication.IS_H264) {
                isPlay = true;
                presenter.initRTSP(null, getActivity(), preview);
                startStreaming();
            }
        }
        // The album was opened through openAlbumPage, and its files may have changed, so the
        // thumbnail is re-checked against the camera.
        if (isFromAlbum) {
            Log.d("dh", "refreshLastOneThumbnail A:");
            refreshLastOneThumbnail();
            isFromAlbum = false;
        }
    }

    /**
     * Stops preview work while the page is not in front. The isPause and isPlay values set here
     * drive the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("dh", "viewfinder onPause");
        // Matches the registration in onResume. Unregistering a receiver that was never registered
        // throws IllegalArgumentException, so the two must stay in the same lifecycle pair.
        getActivity().unregisterReceiver(mBroadcast);
        presenter.onPause();
        // Pausing during a live stream stops it and clears RTMP_URL, so later layouts are normal
        // viewfinder layouts. isReadyLeaveLiveStream makes the next visible resume go to the home
        // page.
        if (CubeApplication.RTMP_URL != null) {
            presenter.stopLiveStreaming();
            CubeApplication.RTMP_URL = null;
            isReadyLeaveLiveStream = true;
        }
        isPause = true;
        // Lets the next resume or visibility change start the stream again.
        isPlay = false;
    }

    /**
     * Stops the presenter's record timer when the view hierarchy is torn down, since its ticks
     * write into tvRecordTime through setRecordTime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stopRecordTimer();
    }

    /**
     * The view pager calls this when paging to or away from this fragment, possibly before
     * onCreateView. Becoming visible starts the preview, and becoming hidden stops it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("dh", "viewfinder setUserVisibleHint:" + isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("dh", "viewfinder setUserVisibleHint isPlay:" + isPlay + ",presenter:" + presenter);

            // A non-null presenter means onCreateView has run, so textureView, read in the log
            // below, has been assigned.
            if (presenter != null && !isPlay) {

                Log.d("dh", "viewfinder setUserVisibleHint startStreaming");
                // The H.264 stream is not started directly. Rebuilding the layout creates a new
                // TextureView, and its onSurfaceTextureAvailable callback starts RTSP with that
                // surface.
                if (CubeApplication.IS_H264) {
                    Log.d("dh", "setUserVisibleHint initRTSP isPause:" + isPause);
                    Log.d(TAG, "setUserVisibleHint onSurfaceTextureAvailable:" + textureView.isAvailable());


                    // After a pause, onResume does the rebuild, so it is skipped here to avoid
                    // building twice.
                    if (!isPause) {
                        Log.d("dh", "setUserVisibleHint init textureView:");

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Always inflates the portrait layout here, whatever the current
                        // configuration says.
                        populateViewForOrientation(inflater, (ViewGroup) getView(), Configuration.ORIENTATION_PORTRAIT);
                    }
                } else {
                    isPlay = true;
                    presenter.initRTSP(null, getActivity(), preview);
                    startStreaming();
                }
            }

            // A non-null cubeApplication means onCreateView ran and cameraName exists. After a
            // pause, onResume refreshes the status instead.
            if (cubeApplication != null && cubeApplication.getSsid() != null && !isPause) {
                cameraName.setText(cubeApplication.getSsid());
                Log.d("dh", "initCameraStatus 02");
                initCameraStatus();
            }
        } else {
            // Paging away stops the stream and clears isPlay, so the next visible call starts it
            // again.
            if (presenter != null) {
                Log.d("dh", "viewfinder setUserVisibleHint stopStreaming");
                isPlay = false;
                presenter.stopStreaming();
            }
        }
    }

    /**
     * Rebuilds the page for an orientation. It inflates the layout and finds its views, applies
     * live-stream or normal visibility, wires listeners, reattaches the panels through initData,
     * and restores the stop toggle. Several views are null-checked because one of the two layouts
     * may lack them. viewFinderMenu, facebookLoginBtn, closefbDescriptionButton and the views used
     * in initData are not checked, so both layouts must contain them.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container, int orientation) {
        final View subview;
        Log.d(TAG, "populateViewForOrientation, orientation:" + orientation);
        FragmentManager fragmentManager = getChildFragmentManager();
        // On rebuilds, panels are detached before the container is cleared so their views are
        // destroyed with the old layout. initData attaches them again into the new viewfinder_menu
        // container.
        if (isCreated) {
            Log.d(TAG, "populateViewForOrientation, fragmentManager");
            fragmentManager.beginTransaction().detach(timelapsePanel).detach(slowMotionPanel)
                    .detach(photoPanel).detach(videoPanel).detach(viewSlideMenu).commitAllowingStateLoss();
        }

        container.removeAllViews();

        // Landscape uses the land layout and disables sliding of the outer container. Portrait
        // re-enables sliding, unless live-stream mode disables it again below.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subview = inflater.inflate(R.layout.fragment_view_finder_land, null);
            mainContainerHandler.slideDisable();
        } else {
            subview = inflater.inflate(R.layout.fragment_view_finder, null);
            mainContainerHandler.slideEnable();
        }

        container.addView(subview);


        findViews(subview);
        // In live-stream mode the menu, slide block, state bar and live-stream entry views are
        // hidden and only the stop toggle stays. The icon is hidden only in landscape.
        if (CubeApplication.RTMP_URL != null) {
            mainContainerHandler.slideDisable();
            viewFinderMenu.setVisibility(View.GONE);
            if (slideBlock != null) slideBlock.setVisibility(View.GONE);
            if (stateBar != null) stateBar.setVisibility(View.GONE);
            if (facebookLoginBtn != null) {
                facebookLoginBtn.setVisibility(View.GONE);
            }
            if (fbDescriptionBlock != null) {
                fbDescriptionBlock.setVisibility(View.GONE);
            }
            if (getActivity().getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE && facebookIcon != null) {
                facebookIcon.setVisibility(View.GONE);
            }

            if (facebookStopButton != null) {
                facebookStopButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (facebookStopButton != null) {
                facebookStopButton.setVisibility(View.GONE);
            }
            // On Lollipop and later, the description block shows until the FACEBOOK_FIRST_USE
            // preference is set to false, and it defaults to true. Older versions hide every
            // live-stream entry view.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                boolean fbFirstUse = cubeApplication.getPreferences().getBoolean("FACEBOOK_FIRST_USE",
                        true);
                if (fbFirstUse) {
                    fbDescriptionBlock.setVisibility(View.VISIBLE);
                } else {
                    fbDescriptionBlock.setVisibility(View.GONE);
                }
            } else {
                if (facebookLoginBtn != null) {
                    facebookLoginBtn.setVisibility(View.GONE);
                }
                if (fbDescriptionBlock != null) {
                    fbDescriptionBlock.setVisibility(View.GONE);
                }
                if (facebookIcon != null) {
                    facebookIcon.setVisibility(View.GONE);
                }
            }
        }


        // The tap dismisses the description for good, then checks whether a SIM is present. An
        // absent or unknown SIM state counts as no mobile data and only shows a dialog. Any other
        // state goes on to check the camera's Wi-Fi name.
        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = cubeApplication.getPreferences().edit();
                editor.putBoolean("FACEBOOK_FIRST_USE", false);
                // commit writes the preference synchronously, so the flag is stored before the
                // page can navigate away below.
                editor.commit();
                fbDescriptionBlock.setVisibility(View.GONE);
                TelephonyManager telMgr = (TelephonyManager) getActivity().getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                boolean mobileIsAvailable = false;
                // Every SIM state other than ABSENT and UNKNOWN, including locked states, is
                // treated as mobile data being available.
                int simState = telMgr.getSimState();
                switch (simState) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        mobileIsAvailable = false;
                        break;
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        mobileIsAvailable = false;
                        break;
                    default:
                        mobileIsAvailable = true;
                }
                Log.d("dh", " mobile.isAvailable():" + mobileIsAvailable);
                if (!mobileIsAvailable) {
                    DialogCreater.getInstance().createMessageOkOnlyDialog(getActivity(), new DialogCreater.Listener() {
                        @Override
                        public void PositiveEvent() {
                        }

                        @Override
                        public void NegativeEvent() {

                        }
                    }, "4G not available, please enable it from setup menu!");

                } else {
                    String oldPrefix = getActivity().getString(R.string.ID_PJ_Prefix);
                    String newPrefix = getActivity().getString(R.string.ID_New_PJ_Prefix);
                    WifiInfo wifiInfo = WifiHandler.getInstance().getCurrentWifiInfo();
                    // WifiInfo.getSSID wraps UTF-8 network names in double quotes, so they are
                    // stripped before the prefix test.
                    String ssid = wifiInfo.getSSID().replace("\"", "");
                    Log.d("dh", "ssid:" + ssid);
                    // The new prefix is tested first. If one prefix starts with the other, the
                    // newer firmware still routes to the login page. An SSID matching neither
                    // prefix does nothing.
                    if (ssid.startsWith(newPrefix)) {
                        toFacebookLoginPage();
                    } else if (ssid.startsWith(oldPrefix)) {
                        DialogCreater.getInstance().createMessageOkOnlyDialog(getActivity(), new DialogCreater.Listener() {
                            @Override
                            public void PositiveEvent() {
                            }

                            @Override
                            public void NegativeEvent() {

                            }
                        }, "Please upgrade firmware!");
                    }


                }
            }
        });

        // Dismissing the description records the same preference as the login button, so the block
        // stays hidden on later builds.
        closefbDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = cubeApplication.getPreferences().edit();
                editor.putBoolean("FACEBOOK_FIRST_USE", false);
                editor.commit();
                fbDescriptionBlock.setVisibility(View.GONE);
            }
        });


        // Both calls bind to the views findViews just found, so they must follow it on every
        // rebuild.
        initData();
        setListener();

        // Restores the toggle from the saved field. The new view would otherwise start unchecked
        // with its default color.
        if (facebookStopButton != null) {
            if (facebookStopButtonIsChecked) {
                facebookStopButton.setTextColor(Color.RED);
            } else {
                facebookStopButton.setTextColor(Color.WHITE);
            }
            facebookStopButton.setChecked(facebookStopButtonIsChecked);
        }
    }

    /**
     * Assigns every view field from the freshly inflated layout. A view absent from that layout
     * leaves its field null.
     */
    private void findViews(View subview) {
        liveTimerBlock = (LinearLayout) subview.findViewById(R.id.liveCountLable);
        liveTimerValue = (SmallParagraph) subview.findViewById(R.id.liveCount);
        closefbDescriptionButton = (ImageView) subview.findViewById(R.id.close_fb_description);
        fbDescriptionBlock = (LinearLayout) subview.findViewById(R.id.fb_description);
        facebookLoginBtn = (SmallParagraph) subview.findViewById(R.id.facebook_setting_btn);
        facebookIcon = (ImageView) subview.findViewById(R.id.facebook_icon);
        preview = (ImageView) subview.findViewById(R.id.preview);
        textureView = (TextureView) subview.findViewById(R.id.surfacePreview);

        // Sizes the preview before any stream size is known. For a 1080 px wide screen, 1080 *
        // 0.585 = 631.8, so the height becomes 631 px. changePreview later replaces this with the
        // stream's own aspect ratio.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        lp.height = (int) (metrics.widthPixels * 0.585);
        lp.width = metrics.widthPixels;
        textureView.setLayoutParams(lp);

        viewFinderMenu = (FrameLayout) subview.findViewById(R.id.viewfinder_menu);
        stateBar = (LinearLayout) subview.findViewById(R.id.stateBar);
        slideBlock = (LinearLayout) subview.findViewById(R.id.slideBlock);
        facebookLiveButton = (Button) subview.findViewById(R.id.facebook_live_button);
        facebookStopButton = (ToggleButton) subview.findViewById(R.id.facebook_stop_live_button);
        tvRecordTime = (SmallParagraph) subview.findViewById(R.id.tv_record_time);
        resolutonSwitch = (SmallParagraph) subview.findViewById(R.id.resolution_swtich);
        pixelSwitch = (SmallParagraph) subview.findViewById(R.id.pixel_switch);
        tvFPS = (SmallParagraph) subview.findViewById(R.id.tv_fps);
        ivDelayCapture = (ImageView) subview.findViewById(R.id.ico_delay_capture);
        tvDelayCapture = (SmallParagraph) subview.findViewById(R.id.delay_capture);
        slideDownButton = (ImageButton) subview.findViewById(R.id.slide_down_btn);
        tvTimelapseCount = (SmallParagraph) subview.findViewById(R.id.time_lapse_count);
        timelapseIntervalBtn = (SmallParagraph) subview.findViewById(R.id.timelapse_interval);
        progressBar = (LinearLayout) subview.findViewById(R.id.viewfinder_progressBar);
        cameraName = (SmallParagraph) subview.findViewById(R.id.vf_camera_name);
        delayCaptureCount = (Headline) subview.findViewById(R.id.delayCaptureCount);

    }

    /**
     * Chooses the preview view for the stream type, creates the panels once, mounts or remounts
     * them, and refreshes the option labels from camera settings.
     */
    private void initData() {
        Log.d("dh", "CubeApplication.IS_H264:" + CubeApplication.IS_H264);
        // The H.264 path renders into the TextureView's surface. The bitmap path shows the
        // ImageView and starts RTSP at once, with no surface and with the ImageView as target.
        if (CubeApplication.IS_H264) {
            preview.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
        } else {
            Log.d("dh", "enable imageView");
            preview.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            isPlay = true;
            presenter.initRTSP(null, getActivity(), preview);
            startStreaming();
        }
        Log.d(TAG, "initData, videoPanel:" + videoPanel);

        // Set on every rebuild, because each rebuild creates a new TextureView.
        textureView.setSurfaceTextureListener(this);
        // Panels are created only once, so orientation rebuilds keep the same fragment instances.
        if (viewSlideMenu == null) {
            viewSlideMenu = new ViewSlideMenu(this);
        }
        if (videoPanel == null) {
            videoPanel = new VideoPanel(this);
        }
        if (photoPanel == null) {
            photoPanel = new PhotoPanel(this);
        }
        // Hides any progress overlay left over from before a rebuild.
        progressBar.setVisibility(View.GONE);

        if (slowMotionPanel == null) {
            slowMotionPanel = new SlowMotionPanel(this);
        }

        if (timelapsePanel == null) {
            timelapsePanel = new TimelapsePanel(this);
        }


        FragmentManager fragmentManager = getChildFragmentManager();

        // The first build adds all five fragments into viewfinder_menu and leaves only videoPanel
        // visible. Later builds reattach the fragments that populateViewForOrientation detached,
        // keeping each one's shown or hidden state.
        if (!isCreated) {
            Log.d(TAG, "initData, fragmentManager getFragments null");
            fragmentManager.beginTransaction()
                    .add(R.id.viewfinder_menu, timelapsePanel)
                    .add(R.id.viewfinder_menu, slowMotionPanel)
                    .add(R.id.viewfinder_menu, photoPanel)
                    .add(R.id.viewfinder_menu, videoPanel)
                    .add(R.id.viewfinder_menu, viewSlideMenu)
                    .hide(photoPanel)
                    .hide(slowMotionPanel)
                    .hide(timelapsePanel)
                    .hide(viewSlideMenu).commitAllowingStateLoss();
        } else {
            Log.d(TAG, "initData, fragmentManager getFragments not null");

            fragmentManager.beginTransaction()
                    .attach(timelapsePanel)
                    .attach(slowMotionPanel)
                    .attach(photoPanel)
                    .attach(videoPanel)
                    .attach(viewSlideMenu).commitAllowingStateLoss();
            Log.d(TAG, "initData, fragmentManager fragments:" + fragmentManager.getFragments().size());
        }
        // Shows the connected camera's network name when the application knows it.
        if (cubeApplication != null && cubeApplication.getSsid() != null) {
            cameraName.setText(cubeApplication.getSsid());
        }

        // Each label is set from the stored camera setting, with a default when the setting is
        // null.
        initVideoOption();
        initPhotoSizeOption();
        initTimelapseInterval();
    }

    /**
     * Asks the camera for its total file count. A count of 0 drops the cached last file before the
     * thumbnail step, so an emptied card hides the album button. A missing or empty value skips
     * everything.
     */
    private void refreshLastOneThumbnail() {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(fields, new Response.Listener<Map<String,
                        String>>() {

                    @Override
                    public void onResponse(Map<String, String> response) {
                        String amountString = response.get("Camera.Total.File.Number");
                        Log.d("dh", "viewfinder getLastOneFileInfo amountString:" + amountString);
                        // The value must be a decimal integer string, since Integer.parseInt
                        // throws NumberFormatException on anything else.
                        if (amountString != null && !amountString.equals("")) {
                            int amount = Integer.parseInt(amountString);
                            if (amount == 0) {
                                cubeApplication.clearLastOneFile();
                            }
                            handleLastOneThumbnail();
                        }
                    }
                }, new Response.ErrorListener() {
                    // On a network error, the cached last file is shown as it is.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleLastOneThumbnail();
                    }
                }
        );

    }

    /**
     * Shows the cached last file's thumbnail on all four panels. With no cached file nothing
     * changes. With a file whose URL is null or empty, the album buttons are hidden.
     */
    private void handleLastOneThumbnail() {
        FileInfo fileInfo = cubeApplication.getLastOneFile();
        Log.d("dh", "refreshLastOneThumbnail fileInfo:" + fileInfo);
        if (fileInfo != null) {
            Log.d("dh", "refreshLastOneThumbnail fileInfo.getUrl():" + fileInfo.getUrl() + ", thumbnail:" + fileInfo.getThumbnail());
            if (fileInfo.getUrl() != null && !fileInfo.getUrl().equals("")) {
                // The thumbnail address is the camera's address followed by "/thumb" and the
                // file's URL path, loaded through the image cache.
                CameraAPI.getInstance().getThumbnailByCache(CameraAPI.IP_ADDRESS + "/thumb" + fileInfo.getUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Log.d("dh", "refreshLastOneThumbnail onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Log.d("dh", "refreshLastOneThumbnail ok");
                        // The same bitmap goes to every panel, so switching modes shows it without
                        // another load. It is also stored on the cached FileInfo.
                        videoPanel.setLastOneThumbnail(bitmap);
                        timelapsePanel.setLastOneThumbnail(bitmap);
                        slowMotionPanel.setLastOneThumbnail(bitmap);
                        photoPanel.setLastOneThumbnail(bitmap);
                        cubeApplication.getLastOneFile().setThumbnail(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                videoPanel.setAlbumButtonVisible(false);
                timelapsePanel.setAlbumButtonVisible(false);
                slowMotionPanel.setAlbumButtonVisible(false);
                photoPanel.setAlbumButtonVisible(false);
            }
        }
    }

    /**
     * Fetches fresh status from the camera and renders it. On failure it renders the last cached
     * status, so the panel still matches the last known mode.
     */
    private void initCameraStatus() {
        cubeApplication.updateCameraStatus(new CameraStatusHandler() {
            @Override
            public void onSuccessProcess(CameraStatus cameraStatus) {
                try {
                    Log.d("dh", "initCameraStatus refreshLastOneThumbnail B 3:");
                    // Exceptions thrown while rendering are caught and printed, so they do not
                    // propagate into the status callback.
                    cameraStatusRender(cameraStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorProcess(String msg) {
                Log.d("dh", "initCameraStatus error:" + msg);
                cameraStatusRender(cubeApplication.getCameraStatus());
            }
        });
    }

    /**
     * Shows the panel for the camera's mode and syncs the record button with whether recording is
     * under way. A null status or null mode changes nothing.
     */
    private void cameraStatusRender(CameraStatus cameraStatus) {
        if (cameraStatus != null && cameraStatus.getCameraMode() != null) {
            // A positive record time means recording. It is in milliseconds, so 65000 starts the
            // timer at 65 seconds below.
            boolean isRecording = cameraStatus.getRecordTime() > 0 ? true : false;
            Log.d("dh", "cameraStatusRender getRecordTime:" + cameraStatus.getRecordTime());
            CameraMode cameraMode = cameraStatus.getCameraMode();
            Log.d("dh", "cameraStatusRender getRecordTime:" + cameraStatus.getRecordTime() + ",cameraMode:" + cameraMode);
            // The presenter learns the mode before the panel changes.
            presenter.updateCameraMode(cameraMode);

            switch (cameraMode) {
                case VIDEO:
                    Log.d("dh", "cameraStatusRender isRecording:" + isRecording);
                    if (isRecording) {
                        Log.d("dh", "cameraStatusRender isRecording ->:" + isRecording);
                        videoPanel.setRecordButtonChecked(true);
                    } else {
                        videoPanel.setRecordButtonChecked(false);
                    }
                    showVideoPanel();
                    break;
                case CAMERA:
                    showPhotoPanel();
                    break;
                case TIMELAPSE:
                    if (isRecording) {
                        timelapsePanel.setRecordButtonChecked(true);
                    } else {
                        timelapsePanel.setRecordButtonChecked(false);
                    }
                    showTimelapsePanel();
                    break;
                case SLOW_MOTION:
                    if (isRecording) {
                        slowMotionPanel.setRecordButtonChecked(true);
                    } else {
                        slowMotionPanel.setRecordButtonChecked(false);
                    }
                    showSlowMotionPanel();
                    break;
                // Any mode without its own case falls back to the video panel.
                default:
                    showVideoPanel();
                    break;
            }
            // After the panel, whose switches the recording locks again.
            if (isRecording)
                startRecordTimer(cameraStatus.getRecordTime() / 1000);
            else {
                Log.d("dh", "refreshLastOneThumbnail B:");
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The thumbnail refresh runs 2000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLastOneThumbnail();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Fetches the newest file through the application, caches it as the last file, and shows its
     * thumbnail on all four panels. Errors are only logged.
     */
    @Override
    public void updateLastOneThumbnail() {
        cubeApplication.updateLastOnethumbnail(new LastOneFileHandler() {
            @Override
            public void onSuccessProcess(FileInfo fileInfo) {
                Log.d("dh", "updateLastOnethumbnail ok:");
                cubeApplication.setLastOneFile(fileInfo);
                videoPanel.setLastOneThumbnail(fileInfo.getThumbnail());
                timelapsePanel.setLastOneThumbnail(fileInfo.getThumbnail());
                slowMotionPanel.setLastOneThumbnail(fileInfo.getThumbnail());
                photoPanel.setLastOneThumbnail(fileInfo.getThumbnail());
            }

            @Override
            public void onErrorProcess(String msg) {
                Log.d("dh", "updateLastOnethumbnail fail:" + msg);
            }
        });
    }

    /**
     * Sets the fps and resolution labels from the camera's video resolution. A null setting gets
     * the same 1080/30 labels and next option as the R_1080P30 case.
     */
    @Override
    public void initVideoOption() {
        VideoResolution videoResolution = cubeApplication.getCameraSetting().getVideoResolution();
        if (videoResolution == null) {
            tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
            fpsOption = FpsOption.F_30;
            resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
            nextVideoOption = VideoOption.R1440;
        } else {
            changeVideoResolutionOption(videoResolution);
        }


    }

    /**
     * A null photo setting shows 8MP and sets photoOption to match, which replaces the field's
     * initial 6MP.
     */
    @Override
    public void initPhotoSizeOption() {
        PhotoResolution photoResolution = cubeApplication.getCameraSetting().getPhotoResolution();
        if (photoResolution == null) {
            pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_8MP.getTag() + "</u>"));
            photoOption = PhotoOption.P8MP;
        } else {
            changePhotoResolutionOption(photoResolution);
        }
    }

    /**
     * Reads the interval from settings into the field that the click handler cycles from. A null
     * setting shows the half-second label and stores T_HalfS.
     */
    @Override
    public void initTimelapseInterval() {
        timelapseInterval = cubeApplication.getCameraSetting().getTimelapseInterval();
        if (timelapseInterval == null) {
            timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_Half_Second) + "</u>"));
            timelapseInterval = TimelapseInterval.T_HalfS;
        } else {
            changeTimelapseOption();
        }

    }


    /**
     * Sets the label for the stored interval. Each case re-stores the value it matched. An
     * unmatched value is treated as half a second and stored as T_HalfS.
     */
    private void changeTimelapseOption() {
        switch (timelapseInterval) {
            case T_HalfS:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_Half_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_HalfS;
                break;
            case T_1S:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_1_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_1S;
                break;
            case T_3S:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_3_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_3S;
                break;
            case T_30S:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_30_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_30S;
                break;
            case T_60S:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_60_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_60S;
                break;
            default:
                timelapseIntervalBtn.setText(Html.fromHtml("<u>" + getString(R.string.ID_Half_Second) + "</u>"));
                timelapseInterval = TimelapseInterval.T_HalfS;
        }

    }

    /**
     * Sets the label and photoOption for 3, 6 or 8MP. Other values leave both unchanged, and a
     * null argument throws NullPointerException at the enum switch.
     */
    @Override
    public void changePhotoResolutionOption(PhotoResolution photoResolution) {
        switch (photoResolution) {
            case R_3MP:
                pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_3MP.getTag() + "</u>"));
                photoOption = PhotoOption.P3MP;
                break;
            case R_6MP:
                pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_6MP.getTag() + "</u>"));
                photoOption = PhotoOption.P6MP;
                break;
            case R_8MP:
                pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_8MP.getTag() + "</u>"));
                photoOption = PhotoOption.P8MP;
                break;
        }
    }

    /**
     * Splits a combined resolution-and-rate value into the fps label and the resolution label, and
     * sets the next resolution in the 1080, 1440, 720 cycle. 1440 appears only at 30 fps here.
     */
    @Override
    public void changeVideoResolutionOption(VideoResolution videoResolution) {
        switch (videoResolution) {
            case R_1080P30:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
                fpsOption = FpsOption.F_30;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
                nextVideoOption = VideoOption.R1440;
                break;
            case R_1080P60:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_60.getTag() + "</u>"));
                fpsOption = FpsOption.F_60;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
                nextVideoOption = VideoOption.R1440;
                break;
            case R_1440P30:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
                fpsOption = FpsOption.F_30;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1440.getTag() + "</u>"));
                nextVideoOption = VideoOption.R720;
                break;
            case R_720P30:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
                fpsOption = FpsOption.F_30;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R720.getTag() + "</u>"));
                nextVideoOption = VideoOption.R1080;
                break;
            case R_720P60:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_60.getTag() + "</u>"));
                fpsOption = FpsOption.F_60;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R720.getTag() + "</u>"));
                nextVideoOption = VideoOption.R1080;
                break;
            default:
                tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
                fpsOption = FpsOption.F_30;
                resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
                nextVideoOption = VideoOption.R1440;
                break;
        }
    }

    /**
     * Resizes the TextureView to the stream's aspect ratio: full screen width in portrait, full
     * screen height in landscape. The orientation is taken from the screen metrics at the moment
     * the resize runs.
     */
    @Override
    public void changePreview(final int width, final int height) {
        Log.d("scale", " receive textureView:" + textureView);
        // The stream's thread calls this; the page may have left its activity by then, or before
        // the resize runs.
        final Activity activity = getActivity();
        if (textureView != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Log.d("scale", " receive widthPixels:" + metrics.widthPixels + ",metrics.heightPixels:" + metrics.heightPixels);

                    // For a 1920x1080 stream on a 1080 px wide portrait screen, scale = 1080/1920
                    // = 0.5625 and the height becomes 607 px. A width of 0 makes the float scale
                    // infinite, and the int cast then yields Integer.MAX_VALUE.
                    if (metrics.widthPixels < metrics.heightPixels) {   //portrait
                        float scale = (float) height / width;
                        Log.d("scale", " scale P:" + scale);
                        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                        lp.height = (int) (metrics.widthPixels * scale);
                        lp.width = metrics.widthPixels;
                        textureView.setLayoutParams(lp);
                    } else {    //landscape
                        // For the same stream on a 1080 px tall landscape screen, scale =
                        // 1920/1080 and the width becomes 1920 px.
                        float scale = (float) width / height;
                        Log.d("scale", " scale L:" + scale);
                        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                        lp.height = metrics.heightPixels;
                        lp.width = (int) (metrics.heightPixels * scale);
                        textureView.setLayoutParams(lp);
                    }
                }
            });
        }
    }


    /**
     * Wires the stop toggle and the option labels. Each handler reads and updates the option
     * fields, then sends the chosen value to the presenter.
     */
    private void setListener() {


        // Checking the toggle starts the live stream to RTMP_URL and the live timer, and shows the
        // timer block. Unchecking leaves the live-stream page. The field keeps the state for the
        // next rebuild.
        facebookStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (facebookStopButton.isChecked()) {
                    facebookStopButtonIsChecked = true;
                    facebookStopButton.setTextColor(Color.RED);
                    presenter.startLiveStreaming(CubeApplication.RTMP_URL);
                    if (liveTimerBlock != null) {
                        liveTimerBlock.setVisibility(View.VISIBLE);
                    }
                    presenter.startLiveTimer();
                } else {
                    facebookStopButtonIsChecked = false;
                    leaveLiveStreamPage();
                }
            }
        });
        // The layout listener removes itself on its first call, so it runs once per preview view.
        ViewTreeObserver vto = preview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "addOnGlobalLayoutListener");
                preview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                preview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        });

        // Acts only when settings hold a video resolution, and it derives the request from that
        // setting, not from the labels.
        tvFPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoResolution videoResolution = cubeApplication.getCameraSetting().getVideoResolution();
                if (videoResolution != null) {
                    Log.d("dh", "tvFPS:" + fpsOption.getTag() + "videoResolution:" + videoResolution.getTag());
                    // At 30 fps, 1080p30 becomes 1080p60 and 720p30 becomes 720p60, each with the
                    // progress overlay. 1440p30 has no 60 fps variant here, so the tap is ignored.
                    // For any other resolution the label still flips to 60.
                    if (fpsOption == FpsOption.F_30) {
                        if (videoResolution != VideoResolution.R_1440P30) {
                            if (videoResolution == VideoResolution.R_1080P30) {
                                showProgress();
                                presenter.setVideoResolution(VideoResolution.R_1080P60);
                            }
                            if (videoResolution == VideoResolution.R_720P30) {
                                showProgress();
                                presenter.setVideoResolution(VideoResolution.R_720P60);
                            }
                            fpsOption = FpsOption.F_60;
                            tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_60.getTag() + "</u>"));
                        }
                    } else if (fpsOption == FpsOption.F_60) {
                        // At 60 fps, the matching 30 fps variant is requested, and the label flips
                        // back to 30 in every case.
                        if (videoResolution == VideoResolution.R_1080P60) {
                            showProgress();
                            presenter.setVideoResolution(VideoResolution.R_1080P30);
                        }
                        if (videoResolution == VideoResolution.R_720P60) {
                            showProgress();
                            presenter.setVideoResolution(VideoResolution.R_720P30);
                        }
                        fpsOption = FpsOption.F_30;
                        tvFPS.setText(Html.fromHtml("<u>" + FpsOption.F_30.getTag() + "</u>"));
                    }
                }
            }
        });


        // Requests the resolution in nextVideoOption, then advances it. For example, with the
        // label showing 1080, next is 1440: a tap sends R_1440P30, shows 1440 and sets next to
        // 720.
        resolutonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nextVideoOption == VideoOption.R720) {
                    presenter.setVideoResolution(VideoResolution.R_720P30);
                    resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R720.getTag() + "</u>"));
                    nextVideoOption = VideoOption.R1080;
                    showProgress();
                } else if (nextVideoOption == VideoOption.R1080) {
                    // Only the 1080 step keeps the current frame rate. The 720 and 1440 steps
                    // always request 30 fps.
                    if (fpsOption == FpsOption.F_60) {
                        presenter.setVideoResolution(VideoResolution.R_1080P60);
                        resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
                    } else {
                        presenter.setVideoResolution(VideoResolution.R_1080P30);
                        resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1080.getTag() + "</u>"));
                    }
                    nextVideoOption = VideoOption.R1440;
                    showProgress();
                } else if (nextVideoOption == VideoOption.R1440) {
                    presenter.setVideoResolution(VideoResolution.R_1440P30);
                    resolutonSwitch.setText(Html.fromHtml("<u>" + VideoOption.R1440.getTag() + "</u>"));
                    nextVideoOption = VideoOption.R720;
                    showProgress();
                }
            }
        });
        pixelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 8MP to 3MP, 6MP to 8MP, and 3MP to 6MP. The label and field change before
                // the camera answers.
                if (photoOption == PhotoOption.P8MP) {
                    photoOption = PhotoOption.P3MP;
                    presenter.setPhotoResolution(PhotoResolution.R_3MP);
                    pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_3MP.getTag() + "</u>"));
                    showProgress();
                } else if (photoOption == PhotoOption.P6MP) {
                    photoOption = PhotoOption.P8MP;
                    presenter.setPhotoResolution(PhotoResolution.R_8MP);
                    pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_8MP.getTag() + "</u>"));
                    showProgress();
                } else if (photoOption == PhotoOption.P3MP) {
                    photoOption = PhotoOption.P6MP;
                    presenter.setPhotoResolution(PhotoResolution.R_6MP);
                    pixelSwitch.setText(Html.fromHtml("<u>" + PhotoResolution.R_6MP.getTag() + "</u>"));
                    showProgress();
                }
            }
        });

        tvDelayCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the delay entirely on the phone. Nothing is sent here, since the capture
                // code reads it through getDelayTimeOption.
                if (delayTimeOption == DelayTimeOption.OFF) {
                    delayTimeOption = DelayTimeOption.T3S;
                    tvDelayCapture.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ID_3s_u) + "</u>"));
                } else if (delayTimeOption == DelayTimeOption.T3S) {
                    delayTimeOption = DelayTimeOption.T10S;
                    tvDelayCapture.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ID_10s_u) + "</u>"));
                } else {
                    delayTimeOption = DelayTimeOption.OFF;
                    tvDelayCapture.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ID_off_u) + "</u>"));
                }
            }
        });
        // Asks the outer container to slide down. It is disabled while recording.
        slideDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainContainerHandler.slideDown();
            }
        });

        // Sends the next interval in the cycle half-second, 1s, 3s, 30s, 60s, half-second, and an
        // unknown or null value requests half a second. The field and label are left as they are
        // here. They change only when initTimelapseInterval re-reads the camera setting.
        timelapseIntervalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timelapseInterval == TimelapseInterval.T_HalfS) {
                    presenter.setTimelapseInerval(TimelapseInterval.T_1S);
                } else if (timelapseInterval == TimelapseInterval.T_1S) {
                    presenter.setTimelapseInerval(TimelapseInterval.T_3S);
                } else if (timelapseInterval == TimelapseInterval.T_3S) {
                    presenter.setTimelapseInerval(TimelapseInterval.T_30S);
                } else if (timelapseInterval == TimelapseInterval.T_30S) {
                    presenter.setTimelapseInerval(TimelapseInterval.T_60S);
                } else if (timelapseInterval == TimelapseInterval.T_60S) {
                    presenter.setTimelapseInerval(TimelapseInterval.T_HalfS);
                } else {
                    presenter.setTimelapseInerval(TimelapseInterval.T_HalfS);
                }
            }
        });
    }

    /**
     * Ends live streaming and returns to the home activity. The isLeaveLiveStream flag makes
     * repeat calls, from the toggle and from onResume, do nothing.
     */
    @Override
    public void leaveLiveStreamPage() {
        if (isLeaveLiveStream) {
            Log.d(TAG, "isLeaveLiveStream:" + isLeaveLiveStream);
        } else {

            // Resets the toggle's color, stops the timer and the stream, and clears RTMP_URL so
            // later layouts are normal viewfinder layouts.
            facebookStopButton.setTextColor(Color.WHITE);
            presenter.stopLiveTimer();
            presenter.stopLiveStreaming();
            CubeApplication.RTMP_URL = null;

            Intent intent = new Intent();
            intent.setClass(getActivity(), HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity, and
            // this activity is then finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            isLeaveLiveStream = true;
        }
    }

    /**
     * Opens the login activity and finishes the host activity, so going back does not return to
     * this viewfinder.
     */
    @Override
    public void toFacebookLoginPage() {
        Intent it = new Intent();
        it.setClass(getActivity(), FacebookLoginActivity.class);
        startActivity(it);
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action. Other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the menu's default icon, then hides all four panels and shows the slide menu in one
     * transaction.
     */
    @Override
    public void showSlideMenu(MenuDefault md) {
        viewSlideMenu.setDefaultIcon(md);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .hide(timelapsePanel)
                .hide(slowMotionPanel)
                .hide(photoPanel)
                .hide(videoPanel)
                .show(viewSlideMenu).commitAllowingStateLoss();
    }


    /**
     * Shows the progress overlay and asks the presenter for the mode. The panel is not switched
     * here; a status render or the show methods switch it.
     */
    @Override
    public void setVideoMode() {
        showBlackBgProgress();
        presenter.setCameraMode(CameraMode.VIDEO);

    }

    @Override
    public void setPhotoMode() {
        showBlackBgProgress();
        presenter.setCameraMode(CameraMode.CAMERA);
    }

    @Override
    public void setSlowMotionMode() {
        showBlackBgProgress();
        presenter.setCameraMode(CameraMode.SLOW_MOTION);
    }

    @Override
    public void setTimelapseMode() {
        showBlackBgProgress();
        presenter.setCameraMode(CameraMode.TIMELAPSE);
    }

    /**
     * initVideoOption runs first because the slow-motion panel overwrites tvFPS and
     * resolutonSwitch with fixed white, disabled text. This restores the real labels, re-enables
     * them and recolors them green.
     */
    @Override
    public void showVideoPanel() {
        initVideoOption();
        tvRecordTime.setVisibility(View.VISIBLE);
        resolutonSwitch.setVisibility(View.VISIBLE);
        resolutonSwitch.setEnabled(true);
        pixelSwitch.setVisibility(View.GONE);
        timelapseIntervalBtn.setVisibility(View.GONE);
        tvFPS.setVisibility(View.VISIBLE);
        tvFPS.setEnabled(true);
        tvDelayCapture.setVisibility(View.GONE);
        ivDelayCapture.setVisibility(View.GONE);
        tvTimelapseCount.setVisibility(View.GONE);
        tvFPS.setTextColor(this.getResources().getColor(R.color.green));
        resolutonSwitch.setTextColor(this.getResources().getColor(R.color.green));

        // Shows videoPanel and hides every other child fragment. All the show methods follow this
        // one-visible pattern.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .show(videoPanel)
                .hide(photoPanel)
                .hide(slowMotionPanel)
                .hide(timelapsePanel)
                .hide(viewSlideMenu).commitAllowingStateLoss();

        // Runs a second transaction that hides the slide menu, which the transaction above already
        // hid.
        hideMenu(fragmentManager);
    }

    /**
     * Shows only the photo options: pixel size and the delay timer.
     */
    @Override
    public void showPhotoPanel() {
        tvRecordTime.setVisibility(View.GONE);
        tvFPS.setVisibility(View.GONE);
        pixelSwitch.setVisibility(View.VISIBLE);
        resolutonSwitch.setVisibility(View.GONE);
        timelapseIntervalBtn.setVisibility(View.GONE);
        tvDelayCapture.setVisibility(View.VISIBLE);
        ivDelayCapture.setVisibility(View.VISIBLE);
        tvTimelapseCount.setVisibility(View.GONE);

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .show(photoPanel)
                .hide(videoPanel)
                .hide(slowMotionPanel)
                .hide(timelapsePanel)
                .hide(viewSlideMenu).commitAllowingStateLoss();

        hideMenu(fragmentManager);

    }

    /**
     * Slow motion offers no choice here, so the labels are fixed to 120FPS and 720, shown white
     * and disabled.
     */
    @Override
    public void showSlowMotionPanel() {
        tvRecordTime.setVisibility(View.VISIBLE);
        tvFPS.setText(Html.fromHtml("120FPS"));
        tvFPS.setTextColor(Color.WHITE);
        tvFPS.setVisibility(View.VISIBLE);
        tvFPS.setEnabled(false);
        resolutonSwitch.setVisibility(View.VISIBLE);
        resolutonSwitch.setEnabled(false);
        resolutonSwitch.setText("720");
        resolutonSwitch.setTextColor(Color.WHITE);
        pixelSwitch.setVisibility(View.GONE);
        tvDelayCapture.setVisibility(View.GONE);
        ivDelayCapture.setVisibility(View.GONE);
        timelapseIntervalBtn.setVisibility(View.GONE);
        tvTimelapseCount.setVisibility(View.GONE);

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .hide(videoPanel)
                .hide(photoPanel)
                .hide(timelapsePanel)
                .hide(viewSlideMenu)
                .show(slowMotionPanel).commitAllowingStateLoss();

        hideMenu(fragmentManager);
    }

    /**
     * Shows the interval and count labels, and recolors the fps and resolution labels green after
     * slow motion set them white.
     */
    @Override
    public void showTimelapsePanel() {
        tvTimelapseCount.setVisibility(View.VISIBLE);
        tvRecordTime.setVisibility(View.VISIBLE);
        timelapseIntervalBtn.setVisibility(View.VISIBLE);
        tvFPS.setVisibility(View.GONE);
        pixelSwitch.setVisibility(View.GONE);
        tvDelayCapture.setVisibility(View.GONE);
        ivDelayCapture.setVisibility(View.GONE);
        resolutonSwitch.setVisibility(View.GONE);
        tvFPS.setTextColor(this.getResources().getColor(R.color.green));
        resolutonSwitch.setTextColor(this.getResources().getColor(R.color.green));

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .hide(videoPanel)
                .hide(photoPanel)
                .hide(slowMotionPanel)
                .hide(viewSlideMenu)
                .show(timelapsePanel).commitAllowingStateLoss();
        hideMenu(fragmentManager);
    }

    /**
     * Hides only the photo and video panels and the menu. The slow-motion and time-lapse panels
     * keep whatever state they had.
     */
    @Override
    public void setPanoramicMode() {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .hide(photoPanel)
                .hide(videoPanel).commitAllowingStateLoss();
        hideMenu(fragmentManager);

    }


    /**
     * Hides the slide menu in its own transaction, committed even after state is saved.
     */
    private void hideMenu(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .hide(viewSlideMenu).commitAllowingStateLoss();
    }


    /**
     * The page always reports no rotation.
     */
    @Override
    public int getRotate() {
        return 0;
    }

    /**
     * Shows a decoded frame in the bitmap path. It may be called off the UI thread, so the frame
     * is posted to the UI thread, and frames are dropped while the fragment has no activity.
     */
    @Override
    public void uiSetImageBitmap(final Bitmap bitmapShow, final Matrix matrix) {

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("ModaLog", "uiSetImageBitmap go render bitmap:" + String.valueOf(bitmapShow));
                // preview is read when the runnable runs, so frames go to the ImageView the latest
                // rebuild found.
                preview.setImageBitmap(bitmapShow);
            }
        });

    }

    /**
     * Sets the text without switching threads, so callers must already be on the UI thread.
     */
    @Override
    public void setRecordTime(final String time) {
        tvRecordTime.setText(time);
    }

    /**
     * Makes the live timer block visible on the first tick, then updates the elapsed time each
     * call.
     */
    @Override
    public void setLiveTime(final String time) {
        if (liveTimerBlock.getVisibility() != View.VISIBLE) {
            liveTimerBlock.setVisibility(View.VISIBLE);
        }
        liveTimerValue.setText(time);
    }

    /**
     * Hides the button with GONE, so it also stops taking layout space.
     */
    @Override
    public void setFacebookliveButtonEnable(final boolean isEnable) {
        if (isEnable) {
            facebookLiveButton.setVisibility(View.VISIBLE);
        } else {
            facebookLiveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTimelapseCount(String count) {
        tvTimelapseCount.setText(count);
    }

    /**
     * Opens the album on the cached last file's detail view. It does nothing unless that file has
     * both a name and a URL.
     */
    @Override
    public void openAlbumPage() {
        FileInfo fileInfo = cubeApplication.getLastOneFile();
        if (fileInfo != null && fileInfo.getName() != null && fileInfo.getUrl() != null) {
            // Makes the next onResume refresh the thumbnail, since the album may change the files.
            isFromAlbum = true;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ALBUM_PAGE_TYPE",
                    AlbumPageType.FILE_DETAIL.getTag());
            bundle.putSerializable("ITEM", fileInfo);
            bundle.putString("FOLDER_TYPE", FolderType
                    .ALL_FILE
                    .getTag());
            // The FileInfo travels as a Serializable in the bundle, together with the page type,
            // the folder type, and -1 as the index.
            bundle.putInt("ITEM_INDEX", -1);

            intent.putExtras(bundle);
            intent.setClass(getActivity(), AlbumActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Locks every option label, the live-stream button, outer sliding and slide-down while
     * recording. The presenter's timer then counts from sec.
     */
    @Override
    public void startRecordTimer(final int sec) {
        pixelSwitch.setEnabled(false);
        resolutonSwitch.setEnabled(false);
        tvFPS.setEnabled(false);
        tvDelayCapture.setEnabled(false);
        timelapseIntervalBtn.setEnabled(false);
        facebookLoginBtn.setEnabled(false);
        mainContainerHandler.slideDisable();
        slideDownButton.setEnabled(false);
        presenter.startRecordTimer(sec);
    }

    /**
     * Undoes every lock set by startRecordTimer and stops the presenter's timer.
     */
    @Override
    public void stopRecordTimer() {
        pixelSwitch.setEnabled(true);
        resolutonSwitch.setEnabled(true);
        tvFPS.setEnabled(true);
        tvDelayCapture.setEnabled(true);
        timelapseIntervalBtn.setEnabled(true);
        facebookLoginBtn.setEnabled(true);
        mainContainerHandler.slideEnable();
        slideDownButton.setEnabled(true);
        presenter.stopRecordTimer();
    }

    /**
     * Starts streaming on whatever target initRTSP last set up, so initRTSP must be called first.
     */
    @Override
    public void startStreaming() {
        Log.d("dh", "viewfinder startStreaming");
        presenter.startStreaming();
    }

    /**
     * Clears isPlay so the next visible resume or surface callback starts the stream again.
     */
    @Override
    public void stopStreaming(TearDownHandler tearDownHandler) {
        Log.d("dh", "viewfinder stopStreaming");
        isPlay = false;
        presenter.stopStreaming();
    }

    /**
     * Hides the overlay shown by showProgress or showBlackBgProgress.
     */
    @Override
    public void closeProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The color is in #AARRGGBB form. Alpha 0x80 leaves the overlay about half transparent over
     * the preview.
     */
    @Override
    public void showProgress() {
        progressBar.setBackgroundColor(Color.parseColor("#80222222"));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same half-transparent background and visibility as showProgress.
     */
    @Override
    public void showBlackBgProgress() {
        progressBar.setBackgroundColor(Color.parseColor("#80222222"));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The capture code reads the delay chosen with tvDelayCapture through this.
     */
    @Override
    public DelayTimeOption getDelayTimeOption() {
        return delayTimeOption;
    }

    /**
     * Clears and hides the countdown and unlocks the pixel, delay and live-stream controls locked
     * by setDelayCaptureCount.
     */
    @Override
    public void stopDelayCaptureCount() {
        pixelSwitch.setEnabled(true);
        tvDelayCapture.setEnabled(true);
        facebookLoginBtn.setEnabled(true);
        delayCaptureCount.setText("");
        delayCaptureCount.setVisibility(View.GONE);
    }

    /**
     * Shows the remaining count as text and keeps the pixel, delay and live-stream controls locked
     * while it counts.
     */
    @Override
    public void setDelayCaptureCount(int count) {
        pixelSwitch.setEnabled(false);
        tvDelayCapture.setEnabled(false);
        facebookLoginBtn.setEnabled(false);
        delayCaptureCount.setVisibility(View.VISIBLE);
        delayCaptureCount.setText("" + count);
    }

    /**
     * Runs after the fragment leaves its activity. With the field cleared, getChildFragmentManager
     * builds a new manager on the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // reset the support library's private child FragmentManager via reflection
        try {
            // Depends on the support library's private field name. If the field is missing or
            // access is refused, a RuntimeException is thrown from onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The latest Surface wrapping the TextureView's texture, replaced on size changes.
     */
    private Surface surface;

    /**
     * Wraps the new texture in a Surface, then either hands it to the running stream or starts the
     * stream with it, and only in H.264 mode while the page is visible.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Log.d(TAG, "onSurfaceTexture onSurfaceTextureAvailable:");
        isSurfaceTextureDestroyed = false;

        // The texture and the Surface are stored before the mode check, so they are kept even when
        // no stream starts.
        surfaceTexture = st;
        surface = new Surface(st);

        if (CubeApplication.IS_H264 && getUserVisibleHint()) {
            // After rotation, the stream keeps running and only its output surface changes, which
            // is why isPlay stays as it is.
            if (isOrientationChange) {
                isOrientationChange = false;
                Log.d(TAG, "onSurfaceTexture onSurfaceTextureAvailable:" + textureView.isAvailable());
                presenter.updateSurface(surface);
            } else {
                // Otherwise RTSP starts on this surface, with no activity and no ImageView, unless
                // a stream is already running.
                if (!isPlay) {
                    Log.d("dh", "surfaceChanged initRTSP");

                    isPlay = true;

                    presenter.initRTSP(surface, null, null);
                    startStreaming();
                }
            }
        }
    }

    /**
     * Replaces the stored Surface with a new wrapper but does not pass it to the presenter.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        Log.d(TAG, "onSurfaceTexture onSurfaceTextureSizeChanged:");
        surface = new Surface(st);
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The flag stops
     * onResume from rebuilding the views while the texture is gone.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTexture onSurfaceTextureDestroyed:");
        isSurfaceTextureDestroyed = true;
        return true;
    }

    /**
     * Creates a Surface only when none exists yet. Once the field is set, later frames leave it
     * unchanged.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.surface == null) {
            this.surface = new Surface(surface);
        }
    }
}
