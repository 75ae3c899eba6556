/*
 * Declares a writer that stores received video frames and audio into MP4 files under an archive
 * directory, with a separate 4-in-1 path that takes top, left, right and photo frames together.
 * Other calls set codec extra data, timestamps, frame rate, resolution and audio format, and
 * start, stop or close saving.
 */
package com.Jalvotro.smartphone.model;

public interface IMp4FileCreator {
	
	int saveAudio(byte[] mFrameData, int nFrameSize, int nNTP, long session_id);

	int saveFrame(byte[] mFrameData, int nFrameSize, int nNTP, int type);
	
	int saveFrame(byte[] mFrameData, int nFrameSize, int nNTP, int type, long session_id);
	
	int setCodecCtxExtraData(byte[] codecCtx, int ctxSize, byte[] moofStream, int moofSize);

	void setTimestamp(long mNTPStartTime, long base);
	
	void startSaveFrame();

	void stopSaveFrame();
	
	void startSave4in1Frame();
	
	void stopSaveFrame4in1();
	
	int setupArchiveDir(String dir);
	
	int setupArchiveDir4in1(String dir);

	int setStreamFps(double v);
	
	void saveFrame2CloseFile();
	
	int getSaveReceiveRtpState();
	
	int saveFrameInitial(int sspssize,int ppssize);
	
	int saveFrame4in1Initial(int top, int left, int right, long mNTPStartTime);
	
	int updateFrameResolution(int height, int width);
	
	int saveFrame(byte[] mFrameData, int nFrameSize, int nNTP, int type, long session_id, int biViewMode);
	
	int saveFrame4in1(byte[] mFrameDataTop, byte[] mFrameDataLeft,byte[] mFrameDataRight,byte[] mFrameDataPhoto, long mNTPStartTime);
	
	void updateSaveStreamAudioInfo(int sampleRateIndex, int channelCount) ;
}
