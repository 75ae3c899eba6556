/*
 * Declares what a camera detail page offers its callers: progress start and stop, a settings
 * refresh, and option setters taking the camera argument types or a buzzer int. It also declares
 * thumbnail controls.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.pojo.FileInfo;

public interface ICameraDetailPage {
    void startProgress();
    void stopProgress();
    void updateCameraSetting();
    void changeTimestamp(TimestampEnable option);
    void changeLightFreqOption(LightFrequency option);
    void changeClipVideoOption(VideoClipTime option);
    void changeCycleRecording(LoopingVideo option);
    void changeBuzzerVolume(int buzzerValue);
    /**
     * Four numbered thumbnail setters, each taking a FileInfo, plus one flag for the whole
     * thumbnail block's visibility.
     */
    void setThumbnailImage1(FileInfo fileInfo);
    void setThumbnailImage2(FileInfo fileInfo);
    void setThumbnailImage3(FileInfo fileInfo);
    void setThumbnailImage4(FileInfo fileInfo);
    void setThumbnailBlockVisibility(boolean visible);
}
