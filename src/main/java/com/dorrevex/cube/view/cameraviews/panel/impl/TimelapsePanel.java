/*
 * Shows the timelapse camera controls (menu, album, record and capture buttons) as a fragment, and
 * passes taps to a TimelapsePanelPresenter and to the IViewFinderMenuHandler given at
 * construction. The view is a FrameLayout whose single child is inflated from a portrait or
 * landscape layout. Each inflation runs findViews, initData and setListener in that order, which
 * rebinds the button fields to the new views. The isRecording flag is written only by
 * setRecordButtonChecked and carries the recording arrangement across re-inflation. The
 * ITimelapsePanel methods, reachable by the presenter because it is handed this panel, toggle
 * buttons, set the thumbnail, forward streaming and progress calls to the handler, and raise
 * alerts.
 */
package com.dorrevex.cube.view.cameraviews.panel.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.TimelapseCheckableImageButton;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.ITimelapsePanel;
import com.dorrevex.cube.view.cameraviews.panel.presenter.TimelapsePanelPresenter;

import java.lang.reflect.Field;

/**
 * The timelapse panel.
 */
public class TimelapsePanel extends Fragment implements ITimelapsePanel {

    /** The menu button. */
    private ImageView menuButton;

    /** The album button. */
    private ImageView albumButton;

    /** The record button. */
    private TimelapseCheckableImageButton recordButton;

    /** The capture button. */
    private ImageView captureButton;

    /** The menu handler. */
    private IViewFinderMenuHandler menuHandler;

    /** Whether a recording is running. */
    private boolean isRecording;

    /** The presenter. */
    private TimelapsePanelPresenter presenter;
    /**
     * Root view returned by onCreateView. It lasts for the fragment's whole view life while its
     * one child is replaced on each orientation change.
     */
    private FrameLayout frameLayout;
    /**
     * Application object fetched in initData. showError reads its alert flag, so showError needs
     * the view to have been created first.
     */
    private CubeApplication cubeApplication;
    private String TAG = "TimelapsePanel";

    /**
     * Chains to the one-argument constructor with a null handler, so the presenter is built
     * without one too. Nothing else in this class sets the handler later.
     */
    public TimelapsePanel() {
        this(null);
    }

    /**
     * Instantiates a new timelapse panel.
     *
     * @param menuHandler
     *             the menu handler
     */
    public TimelapsePanel(IViewFinderMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
        // The presenter is created once per fragment instance, not once per view, so it survives
        // the re-inflation done on rotation.
        this.presenter = new TimelapsePanelPresenter(this, this.menuHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getActivity());
        // The layout is chosen from the orientation current at creation time; later changes come
        // through onConfigurationChanged.
        populateViewForOrientation(inflater, frameLayout, getActivity().getResources().getConfiguration().orientation);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:"+newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Runs only when the hosting activity handles configuration changes itself instead of
        // being recreated. getView() is the frameLayout returned by onCreateView, so the new child
        // goes into the same container.
        frameLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView(), newConfig.orientation);

    }
    
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container, int orientation){
        Log.d(TAG, "populateViewForOrientation, orientation:"+orientation);
        // Clearing first keeps exactly one child in the container, on first inflation and on
        // rotation alike.
        container.removeAllViews();
        View subview;
        if( orientation==Configuration.ORIENTATION_LANDSCAPE ) {
        	// Inflating with a null parent means layout_ attributes on the XML root are not
        	// applied. When the child is added, it gets the FrameLayout's default parameters.
        	subview = inflater.inflate(R.layout.fragment_timelapse_panel_land, null);
        } else {
        	subview = inflater.inflate(R.layout.fragment_timelapse_panel, null);
        }
        container.addView(subview);
        // Order matters here. findViews points the fields at the new child, and only then do
        // initData and setListener act on those views; the old views and their listeners are
        // dropped.
        findViews(subview);
        initData();
        setListener();
    }
    
    private void findViews(View root){
    	 this.menuButton = (ImageView) root.findViewById(R.id.timelapse_panel_menu_button);
         this.albumButton = (ImageView) root.findViewById(R.id.timelapse_to_album_btn);
         this.recordButton = (TimelapseCheckableImageButton) root.findViewById(R.id.timelapse_record_button);
         this.captureButton = (ImageView) root.findViewById(R.id.capture_from_video_button);
    }
    
    private void initData(){
    	 
         this.cubeApplication = (CubeApplication) getActivity().getApplication();
         // With a non-empty file list, the album button is shown unless the first entry is null,
         // in which case it becomes GONE. With an empty list, the layout's own visibility stands.
         // Example: one non-null file and no recording gives album VISIBLE, menu VISIBLE, capture
         // GONE.
         if (cubeApplication.getFileList().size() > 0) {
             this.albumButton.setVisibility(View.VISIBLE);
             FileInfo file = cubeApplication.getFileList().get(0);
             if (file == null) {
                 this.albumButton.setVisibility(View.GONE);
             }
         }
         Log.d("dh","initData isRecording->:"+isRecording);
         // isRecording holds the value last passed to setRecordButtonChecked. After rotation this
         // restores the recording arrangement, and INVISIBLE overrides the album choice made
         // above.
         if (isRecording) {
        	 this.albumButton.setVisibility(View.INVISIBLE);
             this.menuButton.setVisibility(View.GONE);
             this.captureButton.setVisibility(View.VISIBLE);
             Log.d("dh","initData captureButton.setVisibility(View.VISIBLE); ->:");
         } else {
             this.menuButton.setVisibility(View.VISIBLE);
             this.captureButton.setVisibility(View.GONE);
         } 
    }
    
    private void setListener(){
    	// Adding listeners
        this.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimelapsePanel.this.menuHandler.showSlideMenu(IViewFinderMenuHandler.MenuDefault.TIME_LAPSE);
            }
        });
        this.albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimelapsePanel.this.menuHandler.openAlbumPage();
            }

        });
        this.recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling first makes isChecked report the new state, so a tap on an unchecked
                // button takes the start branch.
                TimelapsePanel.this.recordButton.toggle();
                // The progress indicator shown here is closed by finishProgress through the same
                // handler.
                TimelapsePanel.this.menuHandler.showProgress();
                if (TimelapsePanel.this.recordButton.isChecked()) {
                    TimelapsePanel.this.albumButton.setVisibility(View.INVISIBLE);
                    TimelapsePanel.this.captureButton.setVisibility(View.VISIBLE);
                    TimelapsePanel.this.menuButton.setVisibility(View.GONE);
                    // The menu is hidden and disabled for the whole recording, through both the
                    // interface method and the view directly; the stop branch enables it again.
                    TimelapsePanel.this.setMenuButtonEnable(false);
                    TimelapsePanel.this.menuButton.setEnabled(false);
                    // The record button is disabled in both branches and stays disabled until
                    // setRecordButtonEnable(true) is called, so repeated taps cannot reach the
                    // presenter while a start or stop is pending.
                    TimelapsePanel.this.setRecordButtonEnable(false);
                    TimelapsePanel.this.presenter.startRecord();
                } else {
                    TimelapsePanel.this.albumButton.setVisibility(View.VISIBLE);
                    TimelapsePanel.this.captureButton.setVisibility(View.GONE);
                    TimelapsePanel.this.menuButton.setVisibility(View.VISIBLE);
                    TimelapsePanel.this.menuButton.setEnabled(true);
                    TimelapsePanel.this.setRecordButtonEnable(false);
                    TimelapsePanel.this.presenter.stopRecord();
                }
            }

        });
        this.captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The capture button is visible only in the recording arrangement set by this
                // class, so this path runs only while recording.
                TimelapsePanel.this.menuHandler.showProgress();
                TimelapsePanel.this.presenter.startCapture();
            }

        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRecordButtonEnable(boolean isEnable) {
        this.recordButton.setEnabled(isEnable);
    }

    @Override
    public void setRecordButtonChecked(boolean isChecked) {
        // Sets the checked state directly, without toggling, and stores it in isRecording for
        // initData to use after re-inflation. The visibilities match the click handler's, but the
        // menu button's enabled state is not changed here.
        this.recordButton.setChecked(isChecked);
        Log.d("dh","setRecordButtonChecked  ->:"+isChecked);
        isRecording =isChecked;
        if (isRecording) {
       	 this.albumButton.setVisibility(View.INVISIBLE);
            this.menuButton.setVisibility(View.GONE);
            this.captureButton.setVisibility(View.VISIBLE);
            Log.d("dh","initData captureButton.setVisibility(View.VISIBLE); ->:");
        } else {
       	 this.albumButton.setVisibility(View.VISIBLE);
            this.menuButton.setVisibility(View.VISIBLE);
            this.captureButton.setVisibility(View.GONE);
        } 
    }

    @Override
    public void setMenuButtonEnable(boolean isEnable) {
        this.menuButton.setEnabled(isEnable);
    }

    @Override
    public void startStreaming() {
        this.menuHandler.startStreaming();
    }

    @Override
    public void stopStreaming(TearDownHandler tearDownHandler) {
        this.menuHandler.stopStreaming(tearDownHandler);
    }

    @Override
    public void finishProgress() {
        this.menuHandler.closeProgress();
    }

    /**
     * Sets the last one thumbnail.
     *
     * @param bitmap
     *            the new last one thumbnail
     */
    @Override
    @SuppressLint("NewApi")
    public void setLastOneThumbnail(Bitmap bitmap) {
        // albumButton stays null until the first onCreateView, so thumbnails that arrive earlier
        // are ignored.
        if (this.albumButton != null) {
            this.albumButton.setVisibility(View.VISIBLE);
            this.albumButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.albumButton.setImageBitmap(bitmap);
        }
    }

    /**
     * Depending on the boolean, will show or hide the button to get to the
     * album.
     *
     * @param visible
     *            the new album button state
     */
    @Override
    public void setAlbumButtonVisible(boolean visible) {
        // Hides with INVISIBLE so the button keeps its space in the layout, unlike the GONE that
        // initData uses for a null first file.
        if (this.albumButton != null) {
            if (visible) {
                this.albumButton.setVisibility(View.VISIBLE);
            } else {
                this.albumButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Display the error type and launch appropriate alerts.
     *
     * @param et
     *            the panel error type
     */
    //If there is an error with the connection (session invalid), 
    //we open a new page LostConnectionActivity to notify to the user.
    @Override
    public void showError(PanelErrorType et) {
        // Alerts are raised only while the application's alert flag is set; any error type other
        // than the two handled below does nothing.
        if (this.cubeApplication.isShowAlert()) {

            if (et == PanelErrorType.SESSION_INVALID) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LostConnectionActivity.class);
                // CLEAR_TASK combined with NEW_TASK starts the lost-connection screen in a fresh
                // task and clears the existing one; the host activity is then finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else if (et == PanelErrorType.CARD_FULL) {
                // The flag is cleared before launching, so later errors, including a session
                // error, raise no alert until the flag is set again.
                this.cubeApplication.setShowAlert(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SdCardFullActivity.class);
                getActivity().startActivity(intent);
            }
        }
    }
    
    // Resets the support library's private child fragment manager after detaching
    @Override
    public void onDetach() {
        super.onDetach();

        try {
           // The field is looked up by name on the support Fragment class. If it is missing or
           // cannot be written, the checked exception is rethrown as a RuntimeException, which
           // fails the detach.
           Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
           mChildFragmentManager.setAccessible(true);
           mChildFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
           throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
           throw new RuntimeException(e);
        }
    }
}
