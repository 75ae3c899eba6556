/*
 * Callback contract for decoded video buffers with frame size, audio data, and audio format
 * changes.
 */
package com.Jalvotro.smartphone.util;

public abstract interface CecFFMPEGListener {

	public abstract void onFFMPEGVideo(int id, byte[] Data, int DataLen, int width, int height);
	public abstract void onFFMPEGAudio(byte[] Data, int DataLen);
	public abstract void onAudioFormatChanged(int sampleRate, int channel);

}
