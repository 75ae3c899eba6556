package com.dorrevex.cube.view.cameraviews.panel;

import android.graphics.Bitmap;

import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

/**
 * Timelapse behaviors
 */
public interface ITimelapsePanel {

    /** Calling when finishing the progress */
    void finishProgress();

    /** Calling when stopping streaming */
    void stopStreaming(TearDownHandler handler);

    /**
     * Set button check on or off when re-push button, and check or un-check are given by TimelapseViewStatus
     *
     * @param isChecked Record button check status
     */
    void setRecordButtonChecked(boolean isChecked);

    /** Calling when starting streaming */
    void startStreaming();

    /** Calling when some error happened, notice that error type will change by different record mode */
    void showError(PanelErrorType errorType);

    /**
     * Set record button enable state
     *
     * @param enable True in enable mode, false in disabled mode
     */
    void setRecordButtonEnable(boolean enable);

    /**
     * Set menu button enable state
     *
     * @param enable True in enable mode, false in disabled mode
     */
    void setMenuButtonEnable(boolean enable);

    /**
     * Set album button visibility
     *
     * @param visibility True in visible mode, false in hidden mode
     */
    void setAlbumButtonVisible(boolean visibility);

    /** Calling when last thumbnail image is got, and we need to display lastest thumbnail image */
    void setLastOneThumbnail(Bitmap thumbnail);
}
