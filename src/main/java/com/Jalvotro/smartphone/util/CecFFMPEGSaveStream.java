package com.Jalvotro.smartphone.util;

/**
 * Java face of the native recorder that writes the stream to a file. Its natives live in the same
 * libraries that CecFFMPEG loads, so it is used only after CecFFMPEG has loaded them.
 */
public class CecFFMPEGSaveStream {

	public native int CFFMPEGSetupArchiveDir(String descDirPath);
	public native int CFFMPEGSetupArchiveDir4in1(String descDirPath);
	public native int CFFMPEGSaveFrameInitial(int width, int height);
	public native int CFFMPEGSaveFrameInitial4in1(int width, int height, int numOfFrame, long startTime);
	public native int CFFMPEGSetStreamFps(double fps);
	public native int CFFMPEGUpdateFrameResolution(int width, int height);
	public native void CFFMPEGSetTimestamp(long videoTimestamp, long audioTimestamp);
	public native int CFFMPEGSaveAudio(byte[] data, int len, int track, long durMs);
	public native int CFFMPEGSetCodecCtxExtraData(byte[] videoExtraData, int videoExtraDataLen, byte[] audioExtraData, int audioExtraDataLen);
	public native int CFFMPEGSaveFrame(byte[] data, int len, int state, int track, long durMs);
	public native int CFFMPEGSaveFrameNew(byte[] data, int len, int state, int track, long durMs, int isKeyFrame);
	public native int CFFMPEGSaveFrame(byte[] data, int len, int state, int track);
	public native void CFFMPEGSaveFrame2CloseFile();
	/** 0 while idle, 1 or 2 while a recording is active. */
	public native int CFFMPEGSaveReceiveRtpState();
	public native int CFFMPEGSaveFrame4in1(byte[] front, byte[] rear, byte[] left, byte[] right, long currentmsecs);
	public native void CFFMPEGStopSaveFrame4in1();
	public native void CFFMPEGSaveStreamUpdateAudioInfo(int audioChannel, int audioSampleRate);
}
