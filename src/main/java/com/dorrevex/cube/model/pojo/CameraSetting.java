/*
 * Holds one snapshot of camera settings as a mutable bean, where each setting is a private field
 * with a plain getter and setter. The setters do no validation or conversion, and the class sets
 * no defaults, so any setting never set reads back as null. Callers can fill and read the fields
 * in any order. All settings except the buzzer volume use the imported argument types; the buzzer
 * volume stays a raw String that is stored as given.
 */
package com.dorrevex.cube.model.pojo;

import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.TimelapseInterval;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.api.argument.VideoResolution;

public class CameraSetting {
    /**
     * The field and its accessors keep the spelling lightFreqency, so any code that finds them by
     * name, such as bean or JSON mapping, must use that spelling.
     */
    private LightFrequency lightFreqency;
    private VideoClipTime videoClipLength;
    private TimestampEnable timestampEnable;
    private LoopingVideo loopingVideo;
    /**
     * Held as an untyped String, unlike the other settings, so no set of allowed values is
     * enforced here.
     */
    private String buzzerVolume;
    private PhotoResolution photoResolution;
    private VideoResolution videoResolution;
    private TimelapseInterval timelapseInterval;


    public LightFrequency getLightFreqency() {
        return lightFreqency;
    }

    public void setLightFreqency(LightFrequency lightFreqency) {
        this.lightFreqency = lightFreqency;
    }

    public VideoClipTime getVideoClipLength() {
        return videoClipLength;
    }

    public void setVideoClipLength(VideoClipTime videoClipLength) {
        this.videoClipLength = videoClipLength;
    }

    public TimestampEnable getTimestampEnable() {
        return timestampEnable;
    }

    public void setTimestampEnable(TimestampEnable timestampEnable) {
        this.timestampEnable = timestampEnable;
    }

    public LoopingVideo getLoopingVideo() {
        return loopingVideo;
    }

    public void setLoopingVideo(LoopingVideo loopingVideo) {
        this.loopingVideo = loopingVideo;
    }

    public String getBuzzerVolume() {
        return buzzerVolume;
    }

    public void setBuzzerVolume(String buzzerVolume) {
        this.buzzerVolume = buzzerVolume;
    }

    public PhotoResolution getPhotoResolution() {
        return photoResolution;
    }

    public void setPhotoResolution(PhotoResolution photoResolution) {
        this.photoResolution = photoResolution;
    }

    public VideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(VideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public TimelapseInterval getTimelapseInterval() {
        return timelapseInterval;
    }

    public void setTimelapseInterval(TimelapseInterval timelapseInterval) {
        this.timelapseInterval = timelapseInterval;
    }


}
