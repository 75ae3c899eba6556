/*
 * Declares a camera stream decoder. Video frames decode either into a caller-supplied Bitmap or,
 * through the decoderSurface calls, onto output tied to a Surface given to nativeSetSurface. AAC
 * audio decodes through aacDecode, with an audio track that can be set up, reformatted and
 * released. The interface also covers zoom, rotation, photo capture and streaming bitmap arrays,
 * and it sends results to IDecoderListener objects added with registerListener.
 */
package com.Jalvotro.smartphone.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Surface;

import com.Jalvotro.smartphone.pojo.CameraInfo;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;

public interface IDecorder {
	
	int initialize(int width, int height, int dw, int dh);
	
	int initialize(int width, int height, int dw, int dh, boolean keepRatio);

	int decoderBitmap(byte[] inBuffer, int length, Bitmap bitmap);
	
	int decoderSurface(byte[] buffer, int length);
	
	int decoderSurface(byte[] buffer, int length, long timeStamp);

	int aacDecode(byte[] aDataIn, int aDataSize);

	void initialAudioTrack();

	public void nativeSetSurface(Surface surface, int uiMode);
	
	void releaseStreamingBuffer(boolean isMJPEG);
	
	void release();
	
	void onAudioFormatChanged(int nBtSampleFmt, int nBtSRate);
	
	void audioTrackRelease();
	
	void setZoom(float scale, float posX, float posY);

	void onPausetakePhoto(boolean isPausetake);
	
	void setZoomInfo(float scale, float x, float y);

	void setListener(CecFFMPEGListener listener);
	
	void registerListener(IDecoderListener listener);
	
	void removeListener(IDecoderListener listener);

	void takePhoto(boolean isEmergencyMode);
	
	void savePhoto4Thumbnail();
	
	void setRotate(int degree);
	
	void handleUILayerInfo(Activity owner, CameraInfo cameraInfo, int x, int y, int width, int height, String noSDCardWord);
	
	void onDecodeVideo(int size, byte[] data, int width, int height, int state);
	
	Bitmap[] getStreamingBitmapArray();
	
	Bitmap[] handleStreamingBitmapArray(boolean enable, int byteCount, int width);
}
