/*
 * Fragment that draws the slow-motion mode's control panel and serves as the view for
 * SlowMotionPanelPresenter. The record button starts or stops recording through the presenter, a
 * still-capture button appears only while recording, and the menu and album buttons go to the
 * view-finder menu handler. The presenter reports back through ISlowMotionPanel, and its
 * setRecordButtonChecked call is what stores the recording state in isRecording. The content is
 * inflated into a persistent FrameLayout for portrait or landscape, and each rebuild reads
 * isRecording to restore the recording or idle button layout.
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
import com.dorrevex.cube.model.SlowMotionCheckableImageButton;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.ISlowMotionPanel;
import com.dorrevex.cube.view.cameraviews.panel.presenter.SlowMotionPanelPresenter;

import java.lang.reflect.Field;

public class SlowMotionPanel extends Fragment implements ISlowMotionPanel {

    private String TAG = "SlowMotionPanel";
    private ImageView menuButton;
    private ImageView albumButton;
    private SlowMotionCheckableImageButton recordButton;
    private IViewFinderMenuHandler menuHandler;
    private SlowMotionPanelPresenter presenter;
    private ImageView captureButton;

    //加框架布局
    private FrameLayout frameLayout;

    /**
     * Written only by setRecordButtonChecked and read by initData, so a layout rebuilt after
     * rotation shows the same recording controls as before.
     */
    private boolean isRecording;

    public SlowMotionPanel() {
        this(null);
    }

    /**
     * The presenter receives this panel and the same handler reference before any view exists; the
     * no-argument constructor passes null.
     */
    public SlowMotionPanel(IViewFinderMenuHandler menuHandler) {
        super();
        this.menuHandler = menuHandler;
        presenter = new SlowMotionPanelPresenter(this, menuHandler);
    }

    private  CubeApplication cubeApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The FrameLayout persists as the root, so a rotation only replaces its child layout.
        frameLayout = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, frameLayout, getActivity().getResources().getConfiguration().orientation);
        return frameLayout;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        frameLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup)this.getView(), newConfig.orientation);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container, int orientation) {
        Log.d(TAG, "populateViewForOrientation, orientation:" + orientation);
        // Clearing first keeps a single inflated layout in the frame.
        container.removeAllViews();

        View subview;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subview = inflater.inflate(R.layout.fragment_slow_motion_panel_land, null);
        } else {
            subview = inflater.inflate(R.layout.fragment_slow_motion_panel, null);
        }

        container.addView(subview);

        // Fresh view references, album and recording state, and listeners are needed after every
        // inflation because the previous views were removed.
        findViews(subview);
        initData();
        setListener();
    }

    private void findViews(View root) {
        menuButton = (ImageView) root.findViewById(R.id.slow_motion_panel_menu_button);
        albumButton = (ImageView) root.findViewById(R.id.slowmotion_to_album_btn);
        recordButton = (SlowMotionCheckableImageButton) root.findViewById(R.id.slow_motion_record_button);
        captureButton = (ImageView) root.findViewById(R.id.capture_from_video_button);
    }


    private void initData() {
        // Caches the application object that showError uses, so showError needs the view to have
        // been built once.
        cubeApplication = (CubeApplication)(getActivity().getApplication());
        // A recording hides the album button again in the recording-state branch below.
        if(cubeApplication.getFileList().size() > 0 )
        {
            albumButton.setVisibility(View.VISIBLE);
            FileInfo fileInfo = cubeApplication.getFileList().get(0);
            if(null == fileInfo)
            {
                albumButton.setVisibility(View.GONE);
            }
        }

        // 动态切换相册，捕获按钮，功能按钮
        Log.d("dh", "initData isRecording->:" + isRecording);
        // In the idle branch, the album button keeps whatever the file-list check above gave it,
        // so an empty list leaves the layout's own visibility.
        if (isRecording) {
            albumButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            Log.d("dh", "initData captureButton.setVisibility(View.VISIBLE); ->:");
        } else {
            menuButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.showSlideMenu(IViewFinderMenuHandler.MenuDefault.SLOW_MOTION);
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.openAlbumPage();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle comes first, so isChecked below is the new state: unchecked to
                // checked starts recording, and checked to unchecked stops it. Starting disables
                // both the menu and record buttons, stopping only the record button; turning them
                // back on is left to later setter calls. isRecording is not changed here.
                recordButton.toggle();
                menuHandler.showProgress();
                if (recordButton.isChecked()) {
                    albumButton.setVisibility(View.INVISIBLE);
                    menuButton.setVisibility(View.GONE);
                    captureButton.setVisibility(View.VISIBLE);

                    setMenuButtonEnable(false);
                    setRecordButtonEnable(false);
                    presenter.startRecord();
                } else {
                    albumButton.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.VISIBLE);
                    captureButton.setVisibility(View.GONE);

                    setRecordButtonEnable(false);
                    presenter.stopRecord();
                }
            }
        });

        // 功能捕获录像中图片按钮
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes a still during the running recording; this button is visible only in the
                // recording layout.
                menuHandler.showProgress();
                presenter.startCapture();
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
        recordButton.setEnabled(isEnable);
    }

    @Override
    public void setMenuButtonEnable(boolean isEnable) {
        menuButton.setEnabled(isEnable);
    }

    @Override
    public void setRecordButtonChecked(boolean isChecked) {
        // Applies the same visibility sets as the record click. Unlike initData's idle branch, the
        // idle case here always shows the album button, even when the file list is empty.
        recordButton.setChecked(isChecked);

        Log.d("dh", "setRecordButtonChecked  ->:" + isChecked);
        isRecording = isChecked;
        if (isRecording) {
            albumButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            Log.d("dh", "initData captureButton.setVisibility(View.VISIBLE); ->:");
        } else {
            albumButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void startStreaming() {
        menuHandler.startStreaming();
    }

    @Override
    public void stopStreaming(TearDownHandler tearDownHandler) {
        menuHandler.stopStreaming(tearDownHandler);
    }

    @Override
    public void finishProgress() {
        menuHandler.closeProgress();
    }

    @Override
    @SuppressLint("NewApi")
    public void setLastOneThumbnail(Bitmap bitmap) {
        // The null check covers calls made before the views are built; showing the thumbnail also
        // makes the button visible.
        if(null != albumButton) {
            albumButton.setVisibility(View.VISIBLE);
            albumButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            albumButton.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setAlbumButtonVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the button keeps its space in the layout.
        if (albumButton != null) {
            if (visible) {
                albumButton.setVisibility(View.VISIBLE);
            } else {
                albumButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void showError(PanelErrorType et)
    {
        // Acts only while the application's alert flag is on. A lost session replaces the whole
        // task with the lost-connection screen and finishes the host. A full card turns the flag
        // off before showing its alert, so repeats stay silent until the flag is set again.
        if(cubeApplication.isShowAlert())
        {
            if(et == PanelErrorType.SESSION_INVALID)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LostConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
            else if(et == PanelErrorType.CARD_FULL)
            {
                cubeApplication.setShowAlert(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SdCardFullActivity.class);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onDetach() {
        // Clears the support Fragment's private child-manager field by reflection; if the field is
        // missing, the detach throws a RuntimeException.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
