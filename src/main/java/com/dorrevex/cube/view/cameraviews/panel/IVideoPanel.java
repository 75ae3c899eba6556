package com.dorrevex.cube.view.cameraviews.panel;

import android.graphics.Bitmap;

import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

/**
 * Video panel behaviors
 */
public interface IVideoPanel {

    /** Calling when finishing the progress */
    void finishProgress();

    /** Calling when stopping streaming */
    void stopStreaming(TearDownHandler handler);

    /**
     * Set button check on or off when re-push button, and check or un-check are given by VideoViewStatus
     *
     * @param isChecked Record button check status
     */
    void setRecordButtonChecked(boolean isChecked);

    /** Calling when starting streaming */
    void startStreaming();

    /** Calling when some error happened, notice that error type will change by different record mode */
    void showError(PanelErrorType errorType);

    /**
     * Set record button enable or disabled mode
     *
     * @param enable true in enable mode, false in disabled mode
     */
    void setRecordButtonEnable(boolean enable);

    /**
     * Set menu button enable or disabled mode. Menu button will darken in not enable mode
     *
     * @param enable true in enable mode, false in disabled mode
     */
    void setMenuButtonEnable(boolean enable);

    /**
     * Set album button visible or gone mode. Album seems a image thumbnail, it doesn't work when
     * record mode is recording or camera disconnected.
     *
     * @param visible true in visible mode, false in gone mode
     */
    void setAlbumButtonVisible(boolean visible);

    /** Calling when getting last thumbnail image and we need to display lastest thumbnail image */
    void setLastOneThumbnail(Bitmap thumbnail);
}
