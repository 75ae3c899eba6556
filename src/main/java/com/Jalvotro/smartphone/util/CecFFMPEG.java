/*
 * Java side of a JNI bridge to native FFmpeg-based decoding. It loads the native libraries once
 * per class load and declares native entry points for video, audio and MediaCodec work. It relays
 * video frames, audio data and audio format changes to a single listener held in a static field,
 * so every instance shares the last listener set.
 */
package com.Jalvotro.smartphone.util;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.view.Surface;

public class CecFFMPEG implements CecFFMPEGListener{

	
    /**
     * Runs once when the class is loaded, in the order listed with the decoder library last; a
     * missing library throws UnsatisfiedLinkError before any native method can be called.
     */
    static
    {
    	System.loadLibrary("avutil-52");
    	System.loadLibrary("avcodec-55");
    	System.loadLibrary("avformat-55");
    	System.loadLibrary("swscale-2");
    	System.loadLibrary("swresample-0");
    	System.loadLibrary("avfilter-3");
    	System.loadLibrary("h264aacdecoder");
    }
	/**
	 * Static, so setOnFFMPEGListener on any instance replaces the listener for all instances; it
	 * stays null until set.
	 */
	private static CecFFMPEGListener Callback = null;
	public static int ID_RGB_BUFFER = 0;
	public static int ID_COUNT_RECV_FRAME = 100;
	public static int ID_COUNT_USED_FRAME = 101;
	public static int ID_DECODE_OK = 200;
	public static int ID_RECV_P2P_PRETEST = 500;
	public static int ID_RECV_P2P_STREAM = 501;
	public static int ID_CHANGE_RESOLUTION = 1000;
  
  public void setOnFFMPEGListener(CecFFMPEGListener listener ){
	  Callback = listener;
  }
  
  /**
   * Each forwarding method dereferences Callback without a check, so it throws
   * NullPointerException if no listener has been set.
   */
  public void onFFMPEGVideo(int id, byte[] Data, int DataLen, int width, int height) { 	
	  Callback.onFFMPEGVideo(id, Data, DataLen, width, height);
  }
  public void onFFMPEGAudio(byte[] Data, int DataLen) {
	  Callback.onFFMPEGAudio(Data, DataLen);
  }
  public void onAudioFormatChanged(int sampleRate, int channel) {
	  Callback.onAudioFormatChanged(sampleRate, channel);
  }

   public native int AACDecode(byte[] data, int DataLen);
   public native int CFFMPEGDecodeState();
   public native int CFFMPEGInitial(int videoType, int videoHeight, int timeBase, int bitrate);
   public native int CFFMPEGDecoder(byte[] data, int DataLen);
   public native int CFFMPEGDecoderSurface(byte[] data, int DataLen);
   public native int CFFMPEGDecoderSurfaceWithTS(byte[] data, int DataLen, long sysTS);
   public native int CFFMPEGDecoderBitmap(byte[] data, int DataLen, Bitmap bm);
   public native void CFFMPEGSleep(int Time);
   public native int CFFMPEGRelease();   
   public native void CFFMPEGSetZoom(float scale, float X, float Y);
   public native int CFFMPEGUpdateAudioInfo(int samplerate, int pictureChannelLayout);
   
   public native void nativeSetSurface(Surface surface, int type);
   public native int MediaCodecJniInitJNIFields();
   public native int MediaCodecJniInit(int videoType, int videoHeight, int timeBase, int bitrate, AudioTrack audioTrack);
   public native int MediaCodecJniH264DecodeFrame(byte[] data, int DataLen, long TimeStamp);
   public native int MediaCodecJniNativeSetSurface(Surface surface, int textLen);
   public native int MediaCodecJniAacDecoderAndPlay(byte[] audioData, int DataLen);
   public native void MediaCodecJniRelease();
   

}
