package com.dorrevex.cube.view.cameraviews.panel;

import android.graphics.Bitmap;

import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

/**
 * Photo panel behaviors. Unlike the video-style panels, it has no record button check state.
 * Instead it offers capture long-press and burst count hooks. Its album button has an enable state
 * separate from its visibility.
 */
public interface IPhotoPanel {
    /** Calling when finishing the progress */
    void finishProgress();

    /** Calling when stopping streaming */
    void stopStreaming(TearDownHandler handler);

    /** Calling when starting streaming */
    void startStreaming();

    /** Calling when some error happened, notice that error type will change by different record mode */
    void showError(PanelErrorType errorType);

    /** Calling when thumbnail image is loaded, and we need to display lastest thumbnail image */
    void setLastOneThumbnail(Bitmap thumbnail);

    /** Determine whether the capture button is pressed long */
    boolean isCaptureLongPressed();

    /**
     * Set capture button in enable or disabled status
     *
     * @param enable true-enable mode;FALSE-disabled mode
     */
    void setCaptureButtonEnable(boolean enable);

    /**
     * Set album button in enable or disabled status. Album button is like image but it look like button and doesn't work in camera enabling mode.
     *
     * @param enable true-enable mode;FALSE-disabled mode
     */
    void setAlbumButtonEnable(boolean enable);

    /**
     * Set album button in visible or gone status. Album button is like image but it look like button and doesn't work in camera unconnected mode
     *
     * @param visible true-visible mode;FALSE-gone mode
     */
    void setAlbumButtonVisible(boolean visible);

    /**
     * Set menu button in enable or disabled status. Menu button will darken in not enable mode
     *
     * @param enable true-enable mode;FALSE-disabled mode
     */
    void setMenuButtonEnable(boolean enable);

    /** Notify to leave burst mode */
    void leaveBurstMode();

    /** Calculate and set burst text */
    void setBurstCount(int count);
}
