/*
 * Fragment that draws the photo mode's control panel and acts as the view for PhotoPanelPresenter.
 * Capture and burst presses go to the presenter, while menu, album, progress and streaming go to
 * the view-finder menu handler. The presenter calls back through the IPhotoPanel methods to update
 * buttons, the burst count, the thumbnail and errors. The view is a FrameLayout whose content is
 * re-inflated for portrait or landscape, and each rebuild re-finds the views, reloads album state
 * and rebinds listeners. A long press enters burst mode and the next finger-up leaves it. A tap
 * captures at once or after a 3 or 10 second countdown, run by a Timer whose ticks are posted to
 * the UI thread.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.presenter.IPreview;
import com.dorrevex.cube.view.alert.SdCardFullActivity;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.IPhotoPanel;
import com.dorrevex.cube.view.cameraviews.panel.presenter.PhotoPanelPresenter;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoPanel extends Fragment implements IPhotoPanel {

    private String TAG = "PhotoPanel";
    private ImageView menuButton;
    private ImageView albumButton;
    private ImageView captrueButton;
    private SmallParagraph burstCount;
    private IViewFinderMenuHandler menuHandler;
    private PhotoPanelPresenter present;
    private  CubeApplication cubeApplication;

    /**
     * Set by the long-press listener and cleared on the next ACTION_UP; the presenter can read it
     * through isCaptureLongPressed.
     */
    private boolean isBtnLongPressed;           //长按标志位

    public PhotoPanel() {
        this(null);
    }

    /**
     * The presenter is built here, before any view exists, with the same handler reference; the
     * no-argument constructor passes null to both.
     */
    public PhotoPanel(IViewFinderMenuHandler menuHandler) {
        super();
        this.menuHandler = menuHandler;
        present = new PhotoPanelPresenter(this, menuHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The FrameLayout stays as the fragment's root for its whole life, so an orientation
        // change only swaps its child instead of replacing the fragment's view.
        frameLayout = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, frameLayout, getActivity().getResources().getConfiguration().orientation);
        return frameLayout;
    }

    //加框架布局
    private FrameLayout frameLayout;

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
        // Clearing first keeps exactly one inflated layout in the frame; otherwise a second call
        // would stack the portrait and landscape layouts.
        container.removeAllViews();

        View subview;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // the child is then added to the frame with default ones.
            subview = inflater.inflate(R.layout.fragment_photo_panel_land, null);
        } else {
            subview = inflater.inflate(R.layout.fragment_photo_panel, null);
        }

        container.addView(subview);

        // Views must be looked up again after each inflation because the old references point at
        // the removed layout; album state and listeners are then rebound to the new views.
        findViews(subview);
        initData();
        setListener();
    }

    private void findViews(View root) {
        menuButton = (ImageView) root.findViewById(R.id.photo_panel_menu_button);
        albumButton = (ImageView) root.findViewById(R.id.photo_to_album_btn);
        captrueButton = (ImageView) root.findViewById(R.id.capture_button);
        burstCount = (SmallParagraph) root.findViewById(R.id.burst_count);
    }

    private void initData() {
        // Also caches the application object that showError reads, so showError relies on the view
        // having been built at least once.
        cubeApplication = (CubeApplication)(getActivity().getApplication());
        Log.d(TAG, "initData btn:" + albumButton + ", cubeApplication.getFileList().size():"+cubeApplication.getFileList().size());
        // Shows the album button only when the shared file list is non-empty and its first entry
        // is not null. A list holding [null] turns it VISIBLE then GONE, and an empty list leaves
        // the layout's own visibility.
        if(cubeApplication.getFileList().size() > 0 )
        {
            albumButton.setVisibility(View.VISIBLE);
            FileInfo fileInfo = cubeApplication.getFileList().get(0);
            Log.d(TAG, "initData btn:" + albumButton + ", fileInfo:"+fileInfo);
            if(null == fileInfo)
            {
                albumButton.setVisibility(View.GONE);
            }
        }

    }

    private void setListener() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button first hides the burst counter so a count left from the last burst
                // does not stay on screen.
                leaveBurstMode();
                menuHandler.showSlideMenu(IViewFinderMenuHandler.MenuDefault.PHOTO);
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveBurstMode();
                menuHandler.openAlbumPage();
            }
        });
        captrueButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // The delay option is read from the handler at tap
                                                 // time. OFF and any unlisted value capture at once
                                                 // behind a progress indicator, while the 3 and 10
                                                 // second options start the countdown, whose last
                                                 // tick shows the progress.
                                                 IPreview.DelayTimeOption delayTimeOption = menuHandler.getDelayTimeOption();
                                                 leaveBurstMode();
                                                 switch (delayTimeOption) {
                                                     case OFF:
                                                         menuHandler.showProgress();
                                                         present.startCapture();
                                                         break;
                                                     case T3S:
                                                         startCaptureTimer(3);
                                                         break;
                                                     case T10S:
                                                         startCaptureTimer(10);
                                                         break;
                                                     default:
                                                         menuHandler.showProgress();
                                                         present.startCapture();
                                                         break;
                                                 }
                                             }
                                         }

        );

        // 设置拍照长按事件
        captrueButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("dh", "Burst Press!");
                // Returning true below consumes the long press, so the button's click listener
                // does not also fire a single capture when the finger lifts.
                menuHandler.showProgress();
                isBtnLongPressed = true;
                present.setBurstMode();

                // 设置相册按钮显示
                albumButton.setVisibility(View.VISIBLE);

                return true;
            }
        });

        // 设置action_up事件
        captrueButton.setOnTouchListener(new View.OnTouchListener() {
            // Returns false so the button's own touch handling, which produces the click and
            // long-click callbacks, still runs. Only an ACTION_UP that follows a long press ends
            // burst mode, both in the panel's counter and in the presenter, and then clears the
            // flag; ordinary taps pass through untouched.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isBtnLongPressed) {
                    PhotoPanel.this.leaveBurstMode();
                    present.leaveBurstMode();
                    isBtnLongPressed = false;
                }
                return false;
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
    public void setCaptureButtonEnable(boolean isEnable) {
        captrueButton.setEnabled(isEnable);
    }

    @Override
    public void setBurstCount(int count) {
        burstCount.setVisibility(View.VISIBLE);
        burstCount.setText(count + "");
    }

    @Override
    public void leaveBurstMode() {
        burstCount.setVisibility(View.GONE);
    }

    @Override
    public boolean isCaptureLongPressed() {
        return isBtnLongPressed;
    }

    @Override
    public void setMenuButtonEnable(boolean isEnable) {
        menuButton.setEnabled(isEnable);
    }

    @Override
    public void finishProgress() {
        menuHandler.closeProgress();
    }

    @Override
    @SuppressLint("NewApi")
    public void setLastOneThumbnail(Bitmap bitmap) {
        // The null check covers calls made before the views exist; CENTER_CROP fills the button
        // with the thumbnail and crops whatever overflows.
        Log.d(TAG, "setLastOneThumbnail btn:" + albumButton + ", bitmap:"+bitmap);
        if(null != albumButton) {
            albumButton.setVisibility(View.VISIBLE);
            albumButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            albumButton.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setAlbumButtonVisible(boolean visible) {
        // Hiding uses INVISIBLE, which keeps the button's space in the layout, unlike the GONE
        // used by initData.
        Log.d(TAG, "setAlbumButtonVisible btn:" + albumButton + ", visible:"+visible);
        if (albumButton != null) {
            if (visible) {
                albumButton.setVisibility(View.VISIBLE);
            } else {
                albumButton.setVisibility(View.INVISIBLE);
            }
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

    //delay定时器
    private Timer captureTimer;
    /**
     * Seconds left in the countdown. It is set in startCaptureTimer and otherwise read and
     * decremented only inside the runnable posted to the UI thread, so the timer thread itself
     * never touches it.
     */
    private int count = 0;
    private TimerTask captureTimerTask;

    /**
     * 定时拍摄
     * @param delay
     */
    public void startCaptureTimer(int delay) {
        // Disables the capture, menu and album buttons for the countdown; turning them back on is
        // left to later setter calls. Any earlier timer is cancelled first so two countdowns never
        // tick together. With delay 3, the first tick runs at once and shows 3, then 2 and 1, and
        // about three seconds in it shows 0, starts the capture and stops the timer.
        setCaptureButtonEnable(false);
        setMenuButtonEnable(false);
        setAlbumButtonEnable(false);
        if (captureTimer != null) {
            captureTimer.cancel();
        }
        count = delay;
        captureTimerTask = new TimerTask() {

            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may already be detached when a tick fires; the task then cancels
                // itself instead of posting to a missing activity.
                if (activity == null) {
                    cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        Log.e("dh", "captureTimerTask count:"+ count);
                        menuHandler.setDelayCaptureCount(count);
                        // The handler still receives the 0 before capture starts. Cancelling the
                        // timer ends the schedule, so count drops to -1 but no later tick reads
                        // it.
                        if (count <= 0) {
                            menuHandler.showProgress();
                            present.startCapture();
                            menuHandler.stopDelayCaptureCount();
                            captureTimer.cancel();
                        }
                        count--;
                    }
                });
            }
        };
        captureTimer = new Timer();
        // With delay 0 and a 1000 ms period, the first tick runs immediately and then once per
        // second.
        captureTimer.schedule(captureTimerTask, 0, 1000);
    }

    @Override
    public void setAlbumButtonEnable(boolean isEnable) {
        albumButton.setEnabled(isEnable);
    }


    @Override
    public void showError(PanelErrorType et)
    {
        // Nothing happens while the application's alert flag is off. A lost session opens the
        // lost-connection screen as the only task, using CLEAR_TASK with NEW_TASK, and finishes
        // the host. A full card turns the flag off before opening its alert, so further card-full
        // reports stay silent until the flag is set again.
        if(cubeApplication.isShowAlert()) {
            if(et == PanelErrorType.SESSION_INVALID)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LostConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
            else if(et == PanelErrorType.CARD_FULL) {
                cubeApplication.setShowAlert(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SdCardFullActivity.class);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onDetach() {
        // The countdown timer is stopped so no tick outlives the attachment. The support
        // Fragment's private child-manager field is then cleared by reflection; if that field name
        // is absent, the detach throws a RuntimeException.
        super.onDetach();
        if (captureTimer != null) {
            captureTimer.cancel();
        }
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
