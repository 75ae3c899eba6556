package com.dorrevex.cube.view.cameraviews.panel;

import android.graphics.Bitmap;

import com.dorrevex.cube.view.cameraviews.TearDownHandler;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

/**
 * Slow motion panel behaviors. It has the same calls as the timelapse and video panels: record
 * button check and enable state, menu enable, album visibility and the last thumbnail. It has no
 * album enable or burst handling like the photo panel.
 */
public interface ISlowMotionPanel {
    /** Calling when finishing the progress */
    void finishProgress();

    /** Calling when stopping streaming */
    void stopStreaming(TearDownHandler handler);

    /**
     * Set button check on or off when re-push button, and check or un-check are given by SlowMoViewStatus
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
     * Set menu button enable state, button will darken in not enable mode
     *
     * @param enable True in enable mode, false in disabled mode
     */
    void setMenuButtonEnable(boolean enable);

    /**
     * Set album button visibility. Album looks like a image thumbnail, it cannot work when record
     * mode is in recording or camera is disconnected.
     *
     * @param visibility True in visible mode, false in hidden mode
     */
    void setAlbumButtonVisible(boolean visibility);

    /** Calling when thumbnail image is loaded, and we need to display lastest thumbnail image */
    void setLastOneThumbnail(Bitmap thumbnail);
}
