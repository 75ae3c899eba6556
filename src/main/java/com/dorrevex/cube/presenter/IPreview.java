/*
 * Declares the calls a presenter can make on a camera preview screen: the panels to show, the
 * texts to update, the progress dialog to open and close, and the resolution choices to set. It
 * also defines the option enums such a screen offers. Nothing here fixes the order of these calls.
 */
package com.dorrevex.cube.presenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.VideoResolution;

public interface IPreview {
    /**
     * Each option carries its vertical resolution as a digit string, for example R1080 carries
     * "1080".
     */
    enum VideoOption {
        R1440("1440"),
        R1080("1080"),
        R720("720");
        private String tag;

        VideoOption(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    enum PhotoOption {
        P8MP, P6MP, P3MP
    }
    /**
     * Each frame-rate option carries a display tag; F_60 carries "60FPS".
     */
    enum FpsOption{
        F_60("60FPS"),F_30("30FPS");
        private String tag;

        FpsOption(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }}
    enum DelayTimeOption{
        OFF,T3S,T10S
    }
    void changePreview(int width, int height);

    void uiSetImageBitmap(Bitmap bitmap, Matrix matrixX);

    void setRecordTime(String s);

    void showSlowMotionPanel();

    void showPhotoPanel();

    void showTimelapsePanel();

    void setTimelapseCount(String s);

    void showVideoPanel();

    void showProgress();

    void closeProgress();

    void initVideoOption();

    void initPhotoSizeOption();

    void initTimelapseInterval();

    void setLiveTime(String s);

    void toFacebookLoginPage();

    void setFacebookliveButtonEnable(boolean b);

    int getRotate();

    void changeVideoResolutionOption(VideoResolution videoResolution);

    void changePhotoResolutionOption(PhotoResolution photoResolution);

    void leaveLiveStreamPage();
}
