/*
 * Stores per-stream setup: codec config bytes for AAC and SPS/PPS, base RTP timestamps, clock
 * rates, payload types, and the chosen audio and video formats. FrameData.calcTimeDomainTs
 * subtracts the matching base timestamp and divides by the matching rate, and FrameData.getRate
 * returns that rate. These values therefore have to be filled before frames are timed. Numbers
 * default to 0 and references to null until set.
 */
package com.Jalvotro.smartphone.rtsp;

public class StreamingConfig {
	
	public enum StreamAudioFormat {
		PCM, AAC, NONE 
	};
	public enum StreamVideoFormat {
		JPEG, H264, NONE
	};
	private byte[] aacConfig;
	private byte[] spsPps;
	private long videoTimestamp;
	private long audioTimestamp;
	private StreamAudioFormat mAudioFormat;
	private StreamVideoFormat mVideoFormat;
	/**
	 * Clock ticks per second, since calcTimeDomainTs multiplies the tick difference by 1000 and
	 * divides by this to get milliseconds. Leaving it 0 makes that division throw.
	 */
	private long videoRate;
	private long audioRate;
	private int audioPT;
	private int videoPT;
	
	public byte[] getAacConfig() {
		return aacConfig;
	}
	/**
	 * The array is kept by reference, so later writes to it by the caller show through
	 * getAacConfig.
	 */
	public void setAacConfig(byte[] config) {
		this.aacConfig = config;
	}
	public byte[] getSpsPps() {
		return spsPps;
	}
	public void setSpsPps(byte[] spsPps) {
		this.spsPps = spsPps;
	}
	public long getVideoTimestamp() {
		return videoTimestamp;
	}
	public void setVideoTimestamp(long videoTimestamp) {
		this.videoTimestamp = videoTimestamp;
	}
	public long getAudioTimestamp() {
		return audioTimestamp;
	}
	public void setAudioTimestamp(long timestamp) {
		this.audioTimestamp = timestamp;
	}
	public long getVideoRate() {
		return videoRate;
	}
	public void setVideoRate(long videoRate) {
		this.videoRate = videoRate;
	}
	public long getAudioRate() {
		return audioRate;
	}
	public void setAudioRate(long audioRate) {
		this.audioRate = audioRate;
	}
	public int getAudioPT() {
		return audioPT;
	}
	public void setAudioPT(int audioPT) {
		this.audioPT = audioPT;
	}
	public int getVideoPT() {
		return videoPT;
	}
	public void setVideoPT(int videoPT) {
		this.videoPT = videoPT;
	}
	public StreamAudioFormat getStreamAudioFormat() {
		return mAudioFormat;
	}
	public void setStreamAudioFormat(StreamAudioFormat mAudioFormat) {
		this.mAudioFormat = mAudioFormat;
	}
	public StreamVideoFormat getStreamVideoFormat() {
		return mVideoFormat;
	}
	public void setStreamVideoFormat(StreamVideoFormat mVideoFormat) {
		this.mVideoFormat = mVideoFormat;
	}
	
}
