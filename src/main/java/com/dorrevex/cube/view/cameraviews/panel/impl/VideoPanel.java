/*
 * Shows the video camera controls (menu, album, record and capture buttons) as a fragment, and
 * passes taps to a VideoPanelPresenter and to the IViewFinderMenuHandler given at construction.
 * onCreateView returns a FrameLayout whose one child is inflated from a portrait or landscape
 * layout. Every inflation runs findViews, initData and setListener in order, so the button fields
 * always point at the current views. The isRecording flag, set only by setRecordButtonChecked,
 * lets a re-inflated layout show the same recording arrangement. The IVideoPanel methods, which
 * the presenter can call because it receives this panel, enable buttons, set the album thumbnail,
 * forward streaming and progress calls, and launch alert screens.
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
import com.dorrevex.cube.model.VideoCheckableImageButton;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.IVideoPanel;
import com.dorrevex.cube.view.cameraviews.panel.presenter.VideoPanelPresenter;

import java.lang.reflect.Field;

/**
 * The video panel.
 */
public class VideoPanel extends Fragment implements IVideoPanel {

    /** The menu button. */
    private ImageView menuButton;

    /** The album button. */
    private ImageView albumButton;

    /** The record button. */
    private VideoCheckableImageButton recordButton;

    /** The capture button. */
    private ImageView captureButton;

    /** The menu handler. */
    private IViewFinderMenuHandler menuHandler;

    /** Whether a recording is running. */
    private boolean isRecording;

    /** The presenter. */
    private VideoPanelPresenter presenter;
    /**
     * Container kept for the fragment's view life; rotation replaces only its child.
     */
    private FrameLayout frameLayout;
    /**
     * Assigned in initData and read by showError, so showError depends on the view having been
     * created.
     */
    private CubeApplication cubeApplication;
    private String TAG = "VideoPanel";

    /**
     * Delegates with a null handler, which the presenter then receives as well; this class never
     * assigns the handler afterwards.
     */
    public VideoPanel() {
        this(null);
    }

    /**
     * Instantiates a new video panel.
     *
     * @param menuHandler
     *             the menu handler
     */
    public VideoPanel(IViewFinderMenuHandler menuHandler) {
        Log.d(TAG, "VideoPanel");
        this.menuHandler = menuHandler;
        // One presenter per fragment instance, shared by every view inflated on rotation.
        this.presenter = new VideoPanelPresenter(this, this.menuHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        frameLayout = new FrameLayout(getActivity());
        // The starting layout follows the orientation at creation time; onConfigurationChanged
        // handles later rotations.
        populateViewForOrientation(inflater, frameLayout, getActivity().getResources().getConfiguration().orientation);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:"+newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Called only when the hosting activity handles configuration changes itself. getView()
        // returns the same frameLayout, so the new child replaces the old one in place.
        frameLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView(), newConfig.orientation);

    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container, int orientation){
        Log.d(TAG, "populateViewForOrientation, orientation:"+orientation);
        // Clearing first guarantees the container holds a single child after each call.
        container.removeAllViews();
        View subview;
        if( orientation==Configuration.ORIENTATION_LANDSCAPE ) {
            // A null parent means the XML root's layout_ attributes are ignored, and addView gives
            // the child the FrameLayout's default parameters.
            subview = inflater.inflate(R.layout.fragment_video_panel_land, null);
        } else {
            subview = inflater.inflate(R.layout.fragment_video_panel, null);
        }
        container.addView(subview);
        // findViews must run before initData and setListener, because both act on the fields it
        // rebinds to the new child.
        findViews(subview);
        initData();
        setListener();
    }

    private void initData(){
        this.cubeApplication = (CubeApplication) getActivity().getApplication();
        // A non-empty file list shows the album button, or makes it GONE if the first entry is
        // null; an empty list leaves the layout's visibility. Example: two files, first non-null,
        // not recording gives album VISIBLE, menu VISIBLE, capture GONE.
        if (cubeApplication.getFileList().size() > 0) {
            this.albumButton.setVisibility(View.VISIBLE);
            FileInfo file = cubeApplication.getFileList().get(0);
            if (file == null) {
                this.albumButton.setVisibility(View.GONE);
            }
        }
        Log.d("dh","initData isRecording->:"+isRecording);
        // isRecording survives re-inflation, so while recording the album becomes INVISIBLE
        // whatever was chosen above.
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

    private void findViews(View root){
        this.menuButton = (ImageView) root.findViewById(R.id.video_panel_menu_button);
        this.albumButton = (ImageView) root.findViewById(R.id.video_to_album_btn);
        Log.d(TAG, "findViews, albumButtom:"+this.albumButton);
        this.recordButton = (VideoCheckableImageButton) root.findViewById(R.id.video_record_button);
        this.captureButton = (ImageView) root.findViewById(R.id.capture_from_video_button);
    }

    private void setListener(){
        // Adding listeners
        this.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the record button is checked, menu taps are ignored, in addition to the
                // menu being hidden during recording.
                if (VideoPanel.this.recordButton.isChecked()) {
                    return;
                }
                Log.d("dh", "menuButton.setOnClickListener");
                VideoPanel.this.menuHandler.showSlideMenu(IViewFinderMenuHandler.MenuDefault.VIDEO);
            }
        });
        this.albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoPanel.this.menuHandler.openAlbumPage();
            }

        });
        this.recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling before the check means isChecked gives the state just entered: a tap on
                // an unchecked button starts recording.
                VideoPanel.this.recordButton.toggle();
                // finishProgress closes this indicator through the same handler.
                VideoPanel.this.menuHandler.showProgress();
                if (VideoPanel.this.recordButton.isChecked()) {
                    Log.d(TAG, "recordButton, start albumButtom:" + VideoPanel.this.albumButton);
                    VideoPanel.this.albumButton.setVisibility(View.INVISIBLE);
                    // Start disables the menu button through setMenuButtonEnable(false). This
                    // listener never enables it again; that is left to setMenuButtonEnable(true).
                    VideoPanel.this.setMenuButtonEnable(false);
                    // Disabling the record button in both branches blocks further taps until
                    // setRecordButtonEnable(true) is called, so a start or stop pending in the
                    // presenter is not repeated.
                    VideoPanel.this.setRecordButtonEnable(false);
                    VideoPanel.this.menuButton.setVisibility(View.GONE);
                    VideoPanel.this.captureButton.setVisibility(View.VISIBLE);
                    VideoPanel.this.presenter.startRecord();
                } else {
                    Log.d(TAG, "recordButton, stop albumButtom:" + VideoPanel.this.albumButton);
                    VideoPanel.this.albumButton.setVisibility(View.VISIBLE);
                    VideoPanel.this.setRecordButtonEnable(false);
                    VideoPanel.this.menuButton.setVisibility(View.VISIBLE);
                    VideoPanel.this.captureButton.setVisibility(View.GONE);
                    VideoPanel.this.presenter.stopRecord();
                }
            }

        });
        this.captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture button shows only in the recording arrangement, so this runs only
                // while recording.
                VideoPanel.this.menuHandler.showProgress();
                VideoPanel.this.presenter.startCapture();
            }

        });      }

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
        // Sets the checked state without toggling and saves it in isRecording for initData. The
        // visibilities follow the click handler's, and button enabled states are left unchanged.
        this.recordButton.setChecked(isChecked);
        Log.d("dh","setRecordButtonChecked  ->:"+isChecked);
        isRecording =isChecked;
        if (isRecording) {
        	VideoPanel.this.albumButton.setVisibility(View.INVISIBLE );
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
        // Ignored until the first onCreateView has bound albumButton.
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
        // INVISIBLE keeps the button's space in the layout, whereas initData uses GONE for a null
        // first file.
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
    @Override
    public void showError(PanelErrorType et) {
        // Nothing happens unless the application's alert flag is set, or when the error is any
        // type other than the two handled below.
        if (this.cubeApplication.isShowAlert()) {

            if (et == PanelErrorType.SESSION_INVALID) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LostConnectionActivity.class);
                // The two flags start the lost-connection screen as a new task with the old task
                // cleared, and the host activity is finished too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else if (et == PanelErrorType.CARD_FULL) {
                // Clearing the flag first suppresses every later alert from this method, a session
                // error included, until the flag is set again.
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
           // Looked up by name on the support Fragment class. Either reflection failure is
           // rethrown unchecked, so a missing or inaccessible field fails the detach.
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
