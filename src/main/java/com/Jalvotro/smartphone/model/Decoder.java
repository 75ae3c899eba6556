/*
 * Decodes a camera's live audio and video stream and hands the results to registered listeners,
 * using either Android MediaCodec or the native CecFFMPEG wrapper, as chosen by the flag passed to
 * initialize. Frames arrive through onFrameDataReceive. AAC audio gets an ADTS header for the
 * native path or goes raw to a MediaCodec decoder, PCM goes straight to the AudioTrack, and video
 * goes either to a Surface-rendering decoder or, before ICS, into a heap-sized pool of ARGB
 * bitmaps. Native results come back through onFFMPEGAudio and onFFMPEGVideo, which play audio and
 * schedule drawing, zoom-matrix computation and pending photo saves on the UI thread. One shared
 * instance holds the codecs, the bitmap pool and the last frame copy, partly in static fields.
 * initialize and handleUILayerInfo must run before frames arrive, and nativeSetSurface gives the
 * video codec its output.
 */
package com.Jalvotro.smartphone.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.TextureView;

import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.pojo.CameraInfo;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.util.BoundedSemaphore;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements the decoder interface for callers and receives stream frames as an
 * IFrameDataListener. It is also the CecFFMPEGListener that initialize registers, so native decode
 * results come back to the same object that fed the frames in.
 */
public class Decoder implements IDecorder, IFrameDataListener,
		CecFFMPEGListener {
	static String TAG = "Decoder Log";
	/**
	 * Copy of the most recent frame given to DrawOnUiThread_Surface. The array is reused while
	 * lengths match and reallocated otherwise. savePhoto4Thumbnail sets it to null once it has
	 * decoded it, so each copy produces at most one thumbnail.
	 */
	private static byte[] streamDataBackup;
	// audio parameter
	private static int SAMPLE_RATE_CAM = 48000;
	/**
	 * Pool slot chosen by the last UI-thread draw; it is passed to handleZoomFactor and, when a
	 * photo is pending, saved as the photo.
	 */
	private static Bitmap bitmapShow = null;

	private static final String VIDEO_MIME_TYPE = "video/avc"; // H.264 Advanced
																// Video
	private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm"; // AAC
																		// Audio
																		// (mp4a
																		// Latm)
	private static final int TIMEOUT_US = 1000;
	/**
	 * Usable pool slot count and the wrap-around bound for BmpDecIndex; the default is replaced by
	 * handleStreamingBitmapArray, which leaves it between 0 and 5.
	 */
	private static int BMP_MAXNUM = 5;
	/**
	 * After a pool build both arrays point at the same bitmaps: decoders write into bmpArray and
	 * the UI-thread draw reads bmpShow.
	 */
	private static Bitmap[] bmpShow = null;
	private static Bitmap[] bmpArray;
	static int BmpPutIndex = 0;
	static int BmpPlayIndex = 0;
	/**
	 * Created when the class loads, before any caller can reach getInstance.
	 */
	private static Decoder instance = new Decoder();
	private MediaFormat mAudioFormat;

	/**
	 * The codecs are static and shared by nativeSetSurface, initialMediaCodec,
	 * updateMediaCodecAacConfig and the decode methods; a null codec makes the matching decode
	 * method return -1.
	 */
	private static MediaCodec mVideoDecoder = null;
	private ByteBuffer[] videoInputBuffers;
	private ByteBuffer[] videoOutputBuffers;
	private static MediaCodec mAudioDecoder = null;
	private ByteBuffer[] audioInputBuffers;
	private ByteBuffer[] audioOutputBuffers;
	
	private byte[] payload;
	private AudioTrack g_track;
	private int nStreamingAudioChannels = 2;
	private boolean isFlushAudioTrackFlag = false;
	
	private List<IDecoderListener> lstObservers;
    private boolean setSavePhoto2Filepathflag = false;
    private boolean saveJpeg_onPauseFlag = false;
	private Bitmap photobitmap = null;
	private long heapSize;
	/**
	 * Per-bitmap byte estimate; together with divisionFactor it turns the heap limit into a bitmap
	 * count, budgeting one third of maxMemory for the pool.
	 */
	private final long bitmapARGBByteArraySize = 3686454L;
	private final int divisionFactor = 3;
	private float BMP_TempMAXNUM;
	private int BmpDecIndex = 0;
	private int BmpDrawIndex = 0;
	private int lastBmpDrawIndex = -1;
	/**
	 * Frames posted to the UI thread but not yet handled. onFFMPEGVideo increments it and the draw
	 * runnable decrements it, both under the instance lock.
	 */
	private int curBmpQueueLength = 0;
	/**
	 * Slot used by onFrameDataReceive for the next decoderBitmap call, wrapping at
	 * bmpArray.length. It advances independently of BmpDecIndex, which the native decode callback
	 * moves.
	 */
	private int bmpDecIndex = 0;
	/**
	 * Stream size used for pool bitmaps and for the MediaCodec video format; the defaults hold
	 * until initialize or an ID_CHANGE_RESOLUTION callback replaces them.
	 */
	private int streamWidth = 848;
	private int streamHeight = 480;
	private Activity activity;
	private CameraInfo mCamera;
	private int camViewWidth;
	private int camViewHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Values 1 and 3 select the 90 and 270 degree branches of handleZoomFactor; every other value
	 * is drawn unrotated.
	 */
	private int rotate;
	private Matrix matrix;

	// ---------------------------------------------
	private float zFactor = 1.0f;
	/**
	 * Zoom factor and zoom centre. The centre is given as fractions of bitmap width and height,
	 * with 0.5 as the middle; setZoomInfo writes these and handleZoomFactor reads them.
	 */
	private float mCenterX = 0.5F;
	private float mCenterY = 0.5F;

	private boolean bStreamChangeFlag = false;
	/**
	 * Length of the header that addADTS2AudioPacket places in front of each AAC frame.
	 */
	private final int AUDIO_ADTS_HEADER_LEN = 7;
	final int payloadHeaderSize = 16;
	private Bitmap photobitmap4Thumbnail = null;
	private String SAVEFILE_AllPATH;
	private String SAVEFILE_PATH;
	// -------------------------------------------

	private boolean mBooleanMediaCodecUse = false;
	/**
	 * Output surface for the MediaCodec video decoder. initialMediaCodec builds the video decoder
	 * only when this is already set, and nativeSetSurface(null) stops both codecs.
	 */
	private Surface mSurface = null;

	/**
	 * Count of inputs queued to the video codec; it is only ever incremented.
	 */
	private int mCount = 0;
	private MediaFormat mVideoFormat;
	private ByteBuffer outputBuffer;
	/**
	 * Decoded size reported by the video codec on a format change; it is only logged.
	 */
	private int decodeWidth = 0;
	private int decodeHeight = 0;

	private MediaCodec.BufferInfo audioInfo;
	private int outputBufferIndex;
	private MediaCodec.BufferInfo videoInfo;
	private int inputBufferIndex;
	//-----------------------------------------
	private Executor videoExecutor = Executors.newFixedThreadPool(1);
	private Executor audioExecutor = Executors.newFixedThreadPool(1);
	/**
	 * One-permit semaphore taken only by nativeSetSurface, so two surface changes cannot stop and
	 * rebuild the static codecs at the same time.
	 */
	private BoundedSemaphore semaphoreInitMediaCodec = null;
	private final int AUDIO_CHANNEL_MONO = 1; 
	private final int AUDIO_CHANNEL_STEREO = 2;
	private final int AUDIO_SAMPLE_RATE_24K = 24000;
	private final int AUDIO_SAMPLE_RATE_48K = 48000;
	/**
	 * Audio layout passed to initialize. It is zero until then, and while it is zero
	 * initialAudioTrack builds no AudioTrack.
	 */
	private int initAudioChannels;
	private int initAudioSampleRate;
	private byte[] payloadAddADTS;
//=====Fit Sync=============================================
	boolean first = false;
	long decodeStart = 0;
	/**
	 * Pacing state for h264DecodeFrame: first marks whether an output frame has been seen, the
	 * FrameTS pair holds presentation times in milliseconds, and the RenderTS pair holds
	 * wall-clock times of the previous and current render.
	 */
	long lastFrameTS = 0;
	long curFrameTS = 0;
	long lastRenderTS = 0;
	long curRenderTS = 0;
//============================================
	private CecFFMPEG mCecFFMPEG;
	// ---------------------------------------------

	public void updateContext(Context context) {
	}

	/**
	 * Returns the instance built at class load, so every caller shares one set of codecs, one
	 * bitmap pool and one listener list.
	 */
	public synchronized static Decoder getInstance() {
		return instance;
	}

	private Decoder() {
		mCecFFMPEG = new CecFFMPEG();
		initData();
	}

	/**
	 * Builds the zoom matrix reused by handleZoomFactor, the listener list that every notify
	 * method locks on, and the codec semaphore.
	 */
	private void initData() {
		Log.d(TAG, "Decoder initData()");
		matrix = new Matrix();
		lstObservers = new ArrayList<IDecoderListener>();
		if (semaphoreInitMediaCodec == null) {
			semaphoreInitMediaCodec = new BoundedSemaphore(1);
		}
	}

    /**
     * The heap limit is read before the pool is built because handleStreamingBitmapArray derives
     * its slot count from heapSize; afterwards bmpShow and bmpArray share the new pool.
     */
    private void initialBitmapArray() {
    	Log.d(TAG, "Decoder initialBitmapArray streamWidth:"+streamWidth+",streamHeight:"+streamHeight);
    	getMaxHeapSizePerApp4Device();
		handleStreamingBitmapArray(true,streamWidth,streamHeight);
    	bmpShow = bmpArray;
    	setStreamingBitmapArray(bmpShow);
    }
	private void setStreamingBitmapArray(Bitmap[] bmp) {
		bmpArray = bmp;
	}

	/**
	 * Broadcasts a media-scanner request so the saved file becomes visible to gallery apps; it
	 * needs activity, which handleUILayerInfo sets.
	 */
	public void updateGallery(String mFilefullPath) {
		File newPath = new File(mFilefullPath);
		Uri contentUri = Uri.fromFile(newPath);
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		activity.sendBroadcast(mediaScanIntent);
	}

    /**
     * Writes photobitmap as a JPEG at quality 90. With save4HomeThumnail true it overwrites the
     * camera's <name>.jpg and notifies no one. With false it writes a new timestamped file and
     * calls onSavePhoto on each listener. Both cases then ask the media scanner to index the file.
     */
    private void setSavePhoto2Filepath(boolean save4HomeThumnail) {
		File photofile;
		if (save4HomeThumnail) {
			Log.d(TAG, "Decoder setSavePhoto2Filepath mCamera:"+mCamera+",save4HomeThumnail:"+save4HomeThumnail);
	        // The directory is created only when external storage is mounted; otherwise
	        // SAVEFILE_AllPATH keeps whatever it held before, and a failed write below is caught
	        // and logged.
	        if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SAVEFILE_AllPATH = SAVEFILE_PATH;
				Log.i(TAG, "Decoder setSavePhoto2Filepath path:"+SAVEFILE_AllPATH);
				File dirFile = new File(SAVEFILE_AllPATH);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			String photoThumbNailFname = mCamera.getName() + ".jpg";
			photofile = new File(SAVEFILE_AllPATH, photoThumbNailFname);
			Log.d(TAG, "Decoder setSavePhoto2Filepath photoThumbNailFname:"+photoThumbNailFname);
			try {
				FileOutputStream out = new FileOutputStream(photofile);
				photobitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// photobitmap is dropped right after compressing, so the pool bitmap or decoded
				// frame it pointed to is no longer held here.
				photobitmap = null;
				out.flush();
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "Decoder Photo e=" + e);
				e.printStackTrace();
			}
		} else {
			// The name has one-second resolution, so two photos taken in the same second get the
			// same file name and the second replaces the first.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			Log.i(TAG, "Decoder Photo str=" + str);
			Log.i(TAG, "Decoder Photo mCamera=" + mCamera);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				SAVEFILE_AllPATH = SAVEFILE_PATH;
				Log.i(TAG, "Decoder Photo path=" + SAVEFILE_AllPATH);
				File dirFile = new File(SAVEFILE_AllPATH);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			String photofname = str  + ".jpg";
			String photoThumbNailFname =  mCamera.getName() +".jpg";
			
			photofile = new File(SAVEFILE_AllPATH, photofname);

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(photofile);

				photobitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				photobitmap = null;
				out.flush();
				out.close();

			} catch (Exception e) {
				Log.e(TAG, "Decoder Photo e=" + e);
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Only timestamped photos trigger onSavePhoto; thumbnail writes stay silent.
			notifySavePhotoListener();
		}
		updateGallery(photofile.getAbsolutePath());
	}

    private void getMaxHeapSizePerApp4Device() {
    	heapSize = Runtime.getRuntime().maxMemory();
		Log.d(TAG, "Decoder handleStreamingBitmapArray: determining Max Heap Size per App for a device :"+ heapSize);
    }
	/**
	 * Drops the old pool, then builds a new pool of ARGB_8888 bitmaps at the given size. Returns
	 * the new array, or null when not even one bitmap could be allocated.
	 */
	@Override
	public Bitmap [] handleStreamingBitmapArray(boolean bclearCameraView,int width, int height) {
		Log.d(TAG, "Decoder handleStreamingBitmapArray bclearCameraView:"+bclearCameraView+",width:"+width+",height:"+height);
		releaseStreamingBuffer(bclearCameraView);
    	// Number of bitmaps the heap budget allows: heapSize/3 in whole bytes, divided by the
    	// per-bitmap estimate. For a 256 MiB heap, 268435456/3 = 89478485, and 89478485/3686454 is
    	// about 24.3, which is clamped to 6. For a 16 MiB heap the result is about 1.5, giving 1.
    	BMP_TempMAXNUM = heapSize/divisionFactor/(float)(bitmapARGBByteArraySize);
    	if(((int)BMP_TempMAXNUM) >= 6){
    		BMP_MAXNUM = 6;
    	}else if (((int)BMP_TempMAXNUM) < 1){
    		BMP_MAXNUM = 1;
		}else{
    		BMP_MAXNUM = (int)BMP_TempMAXNUM;
    	}
    	Log.i(TAG, "Decoder handleStreamingBitmapArray, BMP_TempMAXNUM:"+BMP_TempMAXNUM + " ,(int)BMP_TempMAXNUM:"+(int)BMP_TempMAXNUM + ",BMP_MAXNUM:"+BMP_MAXNUM);
		int W = width;
		int H = height;
		Bitmap[] tmp = null;
		int numOK = 0;
		try {
			tmp = new Bitmap[BMP_MAXNUM];
			// Allocation stops at the first OutOfMemoryError, leaving numOK as the count of
			// bitmaps actually created.
			for(numOK = 0; numOK < BMP_MAXNUM; numOK++) {
				tmp[numOK] = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			}
		} catch (OutOfMemoryError e) {
			Log.i(TAG, "Decoder handleStreamingBitmapArray OOM, BMP_MAXNUM:"+BMP_MAXNUM+", numOK:"+numOK);
		}
		// Trimming works as follows. If none were allocated, the pool stays null and BMP_MAXNUM
		// becomes 0. If one was allocated, it is kept. If two or more were allocated, numOK-1 are
		// kept and the last is dropped, so six allocated bitmaps yield a pool of five.
		if (numOK == 0) {
			BMP_MAXNUM = 0;
		} else if (numOK > 0) {
			if (numOK == 1) {
				BMP_MAXNUM = 1;
			} else if (numOK > 1) {
				BMP_MAXNUM = numOK-1;
			}
			if (BMP_MAXNUM < tmp.length) {
				tmp[BMP_MAXNUM] = null;
			}
			
			Bitmap[] tmp2 = new Bitmap[BMP_MAXNUM];
			for (int i = 0; i < BMP_MAXNUM; i++) {
				tmp2[i] = tmp[i];
				tmp[i] = null;
			}
			// Requests collection of the dropped bitmap and the temporary array before the new
			// pool is published.
			System.gc();
			bmpArray = tmp2;
		}
		Log.i(TAG, "Decoder handleStreamingBitmapArray END, BMP_MAXNUM:"+BMP_MAXNUM+",bmpArray:"+bmpArray);
		return bmpArray;
	}

	/**
	 * Posts the draw of pool slot drawIdx to the UI thread, and each posted run decrements
	 * curBmpQueueLength. When the queue had already reached BMP_MAXNUM, the frame is skipped
	 * without drawing, so frames are dropped while the UI thread is behind.
	 */
	private void DrawOnUiThread_Bitmap(final int drawIdx) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int decIdx = BmpDecIndex;
				if (curBmpQueueLength >= BMP_MAXNUM) {
					Log.i(TAG, "Decoder onFFMPEGVideo 200 UI curQLen>=MAX " + curBmpQueueLength
							+ ", decIdx:" + decIdx + ", drawIdx:" + drawIdx
							+ ", lastDrawIdx:" + lastBmpDrawIndex);
					synchronized (Decoder.this) { curBmpQueueLength--; }
				} else {
					Log.i(TAG, "Decoder onFFMPEGVideo 200 UI curQLen:" + curBmpQueueLength
							+ ", decIdx:" + decIdx + ", drawIdx:" + drawIdx
							+ ", lastDrawIdx:" + lastBmpDrawIndex);
					synchronized (Decoder.this) { curBmpQueueLength--; }
					lastBmpDrawIndex = drawIdx;
					if(bmpShow !=null){
						bitmapShow = bmpShow[drawIdx];
						if(bitmapShow!=null){
				            // A pending takePhoto request is served from the bitmap about to be
				            // shown. saveJpeg_onPauseFlag chooses between the camera thumbnail and
				            // a timestamped photo, and the request is cleared after one save.
				            if(setSavePhoto2Filepathflag){
				            	if(bitmapShow !=null){
				            		photobitmap = bitmapShow;
						            if (saveJpeg_onPauseFlag) {
						                setSavePhoto2Filepath(true);
						            } else {
						            	setSavePhoto2Filepath(false);
						            }
				                    setSavePhoto2Filepathflag = false;
				            	}
				            } 
							// Computes the crop-and-scale matrix and hands it, with the bitmap, to
							// listeners.
							handleZoomFactor(bitmapShow);
						}
					}
				}
			}
		});
	}

	
	/**
	 * Handles a native decode on the Surface path. It keeps a copy of the frame for
	 * savePhoto4Thumbnail, serves a pending photo request by decoding the frame bytes into an
	 * RGB_565 bitmap, and then posts onSurfaceReceive to listeners on the UI thread. An
	 * OutOfMemoryError while copying or decoding is logged, and the notification still goes out.
	 */
	private void DrawOnUiThread_Surface(final byte[] streamData) {
		try {
			if(streamDataBackup!=null){
				if(streamDataBackup.length != streamData.length){
					streamDataBackup =null;
				}
			}
			if(streamDataBackup==null){
				streamDataBackup = new byte[streamData.length];
			}
			System.arraycopy(streamData, 0, streamDataBackup, 0, streamData.length);
			if(setSavePhoto2Filepathflag){
				// Width and height are read as little-endian 32-bit values at byte offsets 18 and
				// 22, and the height is negated; both are used only in the log lines below.
				int streamWidth = streamData[18]|streamData[19]<<8|streamData[20]<<16|streamData[21]<<24;
				int streamHeight = streamData[22]|streamData[23]<<8|streamData[24]<<16|streamData[25]<<24;
				streamHeight *= -1;
				Log.d(TAG, "Decoder setSavePhoto2Filepath streamData[22]:"+streamData[22]+",streamData[23]:"+streamData[23]+",streamData[24]:"+streamData[24]+",streamData[25]:"+streamData[25]);
				Log.i(TAG, "Decoder setSavePhoto2Filepath DrawOnUiThread2 streamData length:"+streamData.length+",streamWidth:"+streamWidth+",streamHeight:"+streamHeight);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeByteArray(streamData, 0, streamData.length, opt);
				photobitmap = bitmap;
	            // With the on-pause flag set, nothing is written here and the decoded bitmap stays
	            // in photobitmap, yet the request is still cleared.
	            if (saveJpeg_onPauseFlag) {
	                
	            } else {
	            	setSavePhoto2Filepath(false);
	            }
                setSavePhoto2Filepathflag = false;
                
            } else {
            	// Nothing when you don't require photo
            }
		}catch (OutOfMemoryError e) {
			System.gc();
			Log.e(TAG, "Decoder DrawOnUiThread_Surface e:"+e);
		}
	    
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyListener();
			}
		});
	}
	
	/**
	 * Builds matrix so listeners draw a zoomed crop of the bitmap. The crop is a window of size
	 * bitmap/zFactor around (mCenterX, mCenterY), kept inside the bitmap, scaled to the view and
	 * shifted so its corner lands at the view origin. Rotations of 90 and 270 degrees use the
	 * screen size and one uniform scale; other values use the camera view size with separate X and
	 * Y scales.
	 */
	private void handleZoomFactor(Bitmap bitmapShow) {
		int bmpW = bitmapShow.getWidth();
		int bmpH = bitmapShow.getHeight();
		Log.d(TAG, "Decoder handleZoomFactor bitmapShow:"+bitmapShow+",bmpW:"+bmpW+",bmpH:"+bmpH);
		matrix.reset();
		float rW = (int) (bmpW / zFactor);// Cut bitmap width
		float rH = (int) (bmpH / zFactor);// Cut bitmap height
		// bitmap from frameData
		if (rotate == 1 || rotate == 3) { // for rotated 90 degree or 270 degree
			// Ratios of the screen to the bitmap, with axes swapped for the rotation; the smaller
			// one, minS, is the uniform scale applied at zoom 1.
			float a = (float) screenHeight / bmpW;
			float b = (float) screenWidth / bmpH;
			float minS = a < b ? a : b;
			float maxS = a < b ? b : a;
			if (rotate == 1) {
				// Each rotation pivots on a point on the diagonal: half the bitmap height for 90
				// degrees and half the width for 270.
				matrix.postRotate(90, bmpH / 2, bmpH / 2);
			} else if (rotate == 3) {
				matrix.postRotate(270, bmpW / 2, bmpW / 2);
			}
			float centerX = this.mCenterX;
			float centerY = this.mCenterY;
			float zoomF = this.zFactor;
			// Crop window in the rotated frame: the X offset is measured along the bitmap height
			// and the Y offset along its width, with w and h as the window size.
			int w = (int) (bmpW / zoomF);
			int h = (int) (bmpH / zoomF);
			int bw = bmpW;
			int bh = bmpH;
			int cuX = (int) (bh * centerX - h / 2);
			int cuY = (int) (bw * centerY - w / 2);
			int cuX2 = (int) (bh * centerX + h / 2);
			int cuY2 = (int) (bw * centerY + w / 2);
			// Clamping keeps the window inside the bitmap. A negative start is moved to 0, and an
			// end past the edge moves the start back by the window size.
			if (cuX < 0) {
				cuX = 0;
				cuX2 = h;
			}
			if (cuY < 0) {
				cuY = 0;
				cuY2 = w;
			}
			if (cuX2 > bh) {
				cuX = bh - h;
			}
			if (cuY2 > bw) {
				cuY = bw - w;
			}
			// bigLow is half the difference of the two ratios, times the bitmap height, and it is
			// subtracted from the scaled offsets below. Example: a 1080x1920 screen, an 848x480
			// bitmap and zoom 1 give a of about 2.264, b = 2.25 and bigLow of about 3.4. Since a >
			// b, the else branch runs and cuY becomes (int)(0 - 3.4) = -3.
			float scalAB = (maxS - minS) / 2;
			float bigLow = bh * scalAB;
			// Once zoomF*minS reaches maxS, both offsets subtract 2*bigLow and are clamped at 0.
			// Below that, only one axis subtracts bigLow: the Y offset when a > b and the X offset
			// otherwise.
			if ((zoomF * minS) >= maxS) {
				cuX = (int) (cuX * zoomF * minS - 2 * bigLow);
				cuY = (int) (cuY * zoomF * minS - 2 * bigLow);
				if (cuX > (bh - h) * zoomF * minS) {
					cuX = (int) ((bh - h) * zoomF * minS - 2 * bigLow);
				}
				if (cuX < 0) {
					cuX = 0;
				}
				if (cuY > (bw - w) * zoomF * minS) {
					cuY = (int) ((bw - w) * zoomF * minS - 2 * bigLow);
				}
				if (cuY < 0) {
					cuY = 0;
				}
			} else {
				if (a > b) {
					cuX = (int) (cuX * zoomF * minS);
					cuY = (int) (cuY * zoomF * minS - bigLow);
					if (cuX > (bh - h) * zoomF * minS) {
						// to: right
						cuX = (int) ((bh - h) * zoomF * minS);
					}
					if (cuY > (bw - w) * zoomF * minS) {
						// to: left
						cuY = (int) ((bw - w) * zoomF * minS - bigLow);
					}
				} else {
					cuX = (int) (cuX * zoomF * minS - bigLow);
					cuY = (int) (cuY * zoomF * minS);
					if (cuX > (bh - h) * zoomF * minS) {
						// to: right
						cuX = (int) ((bh - h) * zoomF * minS - bigLow);
					}
					if (cuY > (bw - w) * zoomF * minS) {
						// to: left
						cuY = (int) ((bw - w) * zoomF * minS);
					}
				}
			}

			// Applies the uniform scale zoomF*minS, then shifts by the scaled crop offsets.
			matrix.postScale(zoomF * minS, zoomF * minS);
			matrix.postTranslate(-cuX, -cuY);
			notifyListener(bitmapShow, matrix);
		}else{ //for others
			// Unrotated case: a and b here are the view-to-bitmap ratios, the same values as A and
			// B below.
			float a = (float) camViewWidth / bmpW;
			float b = (float) camViewHeight / bmpH;
			float zoomF = zFactor;
			float centerX = mCenterX;
			float centerY = mCenterY;
			Log.i(TAG, "Decoder handleZoomFactor centerX:"+centerX+",centerY:"+centerY+",zf:"+zoomF + ", camViewWidth:" + camViewWidth+", camViewHeight:" + camViewHeight+",rotate:"+rotate);
			int w = (int) (bmpW / zoomF);
			int h = (int) (bmpH / zoomF);

			int bw = bmpW;
			int bh = bmpH;
			// compute A and B's scaling level
			float A = (float) camViewWidth / bw;
			float B = (float) camViewHeight / bh;
			// compute axis X and Y
			int cuX = (int)(bw * centerX - w / 2) ;
			int cuY = (int)(bh * centerY - h / 2);
			int cuX2 = (int)(bw * centerX + w / 2) ;
			int cuY2 = (int)(bh * centerY + h / 2);
			// Same clamping as the rotated branch. With centre X 0.1, the example above starts at
			// 84.8 - 212 < 0, so X moves to 0 and the window covers columns 0 to 424.
			if (cuX < 0) {
				cuX = 0;
				cuX2 = w;
			}
			if (cuY < 0) {
				cuY = 0;
				cuY2 = h;
			}
			if (cuX2 > bw) {
				cuX = bw - w;
			}
			if (cuY2 > bh) {
				cuY = bh - h;
			}
			// Process rate parameters
			int processCuX = (int) (cuX * zoomF * A);
			int processCuY = (int) (cuY * zoomF * B);
			// Offsets are limited to the largest shift that still puts the scaled window's far
			// edge on the view edge.
			if (processCuX > (bw - w) * zoomF * A) {
				processCuX = (int) ((bw - w) * zoomF * A);
			}
			if (processCuY > (bh - h) * zoomF * B) {
				processCuY =(int)( (bh - h) * zoomF * B);
			}
			// Execute zoom and move
			matrix.postScale(zoomF * A, zoomF * B);
			matrix.postTranslate(-processCuX, -processCuY);
		}
		notifyListener(bitmapShow, matrix);
	}

	/**
	 * Calls onBitmapReceive on each listener while holding the list lock, so registerListener and
	 * removeListener on other threads wait until delivery ends.
	 */
	private void notifyListener(Bitmap bitmapShow, Matrix matrix) {
		synchronized (lstObservers) {
			Log.d(TAG, "Decoder notifyListener Bitmap lstObservers.size():"+lstObservers.size());
			for (int i = 0; i < lstObservers.size(); i++) {
			
				lstObservers.get(i).onBitmapReceive(bitmapShow, matrix);
				Log.d(TAG, "Decoder notifyListener lstObservers.get(i):"+lstObservers.get(i));
			}
		}
	}
	/**
	 * Surface-path counterpart: tells each listener that a new frame has been rendered to the
	 * surface.
	 */
	private void notifyListener() {
		synchronized (lstObservers) {
			for (int i = 0; i < lstObservers.size(); i++) {
				lstObservers.get(i).onSurfaceReceive();
				Log.d(TAG, "Decoder notifyListener lstObservers.get(i):"+lstObservers.get(i));
			}
		}
	}
	/**
	 * Tells each listener that a timestamped photo has been written.
	 */
	private void notifySavePhotoListener() {
		synchronized (lstObservers) {
			for (int i = 0; i < lstObservers.size(); i++) {
				lstObservers.get(i).onSavePhoto();
				Log.d(TAG, "Decoder notifySavePhotoListener lstObservers.get(i):"+lstObservers.get(i));
			}
		}
	}

	/**
	 * Returns a new array holding a 7-byte ADTS header followed by the frame's AAC data, or null
	 * for non-audio frames; the result also stays in the payload field. The header's sample-rate
	 * index and channel count come from SAMPLE_RATE_CAM and nStreamingAudioChannels, so these must
	 * match the stream before frames are framed.
	 */
	private byte[] addADTS2AudioPacket(FrameData frameData){
		if (frameData.isAudio() ) {
			payload = new byte[(int) (frameData.getLength() + AUDIO_ADTS_HEADER_LEN)];
			// Data is copied to offset 7, leaving room for the header, which is written last.
			for (int i = 0; i < (payload.length - AUDIO_ADTS_HEADER_LEN); i++) {
				payload[i + AUDIO_ADTS_HEADER_LEN] = frameData.getData()[i];
			}
			int finalArraySize = payload.length;
			
			byte ADTS_HEADER[] = new byte[AUDIO_ADTS_HEADER_LEN];
			ADTS_HEADER[0] = (byte) 0xff;
			ADTS_HEADER[1] = (byte) 0xf1;
			ADTS_HEADER[6] = (byte) 0xfc;

			int audioSamprate = SAMPLE_RATE_CAM;
			int channels = nStreamingAudioChannels;
			int frame_length = finalArraySize;
			// For a 300-byte frame, finalArraySize is 307, and with two channels 307/2047 = 0, so
			// the low two bits of the last header byte stay 0.
			int num_data_block = finalArraySize / (channels * 1024 - 1);
			int rate_idx;
			// Maps the sample rate to its ADTS frequency index; unlisted rates fall back to index
			// 4, the 44100 entry.
			switch (audioSamprate) {
			case 8000:			rate_idx = 11; break;
			case 16000:			rate_idx = 8; break;
			case 24000:			rate_idx = 6; break;
			case 32000:			rate_idx = 5; break;
			case 44100:			rate_idx = 4; break;
			case 48000:			rate_idx = 3; break;
			case 64000:			rate_idx = 2; break;
			case 88200:			rate_idx = 1; break;
			case 96000:			rate_idx = 0; break;
			default:
								rate_idx = 4; break;
			}

			ADTS_HEADER[0] = (byte) 0xff; //syncword
			ADTS_HEADER[1] = (byte) 0xf1; //sync
			
			// Byte 2 packs the value 1 into its top two bits, the frequency index into bits 2 to
			// 5, and bit 2 of the channel count into bit 0. Byte 3 takes the low two channel bits
			// at its top. For 48000 stereo, byte 2 is 0x40|0x0C|0 = 0x4C and byte 3 starts as
			// 0x80.
			ADTS_HEADER[2] =  (byte) ( 1 << 6 );
			ADTS_HEADER[2] |= ( rate_idx << 2 );
			ADTS_HEADER[2] |= ( channels&0x4 ) >> 2;
			
			ADTS_HEADER[3] = (byte) ((channels&0x3)<<6);
			// The 13-bit frame length, header included, is split across bytes 3 to 5 as bits
			// 11-12, bits 3-10 and bits 0-2. For 307 bytes this gives 0, then 38 (0x26), then 3<<5
			// = 0x60, which together with the fullness bits makes byte 5 0x7F.
			ADTS_HEADER[3] |= (frame_length & 0x1800) >> 11; //frame size
			
			ADTS_HEADER[4] = (byte) ((frame_length & 0x1ff8) >> 3); // frame size
			
			ADTS_HEADER[5] = (byte) ((frame_length & 0x7) << 5); //frame size
			ADTS_HEADER[5] |= 0x1f; // adts_buffer_fullness
			
			ADTS_HEADER[6] = (byte) 0xfC;
			ADTS_HEADER[6] |= num_data_block & 0x3;	
			
			System.arraycopy(ADTS_HEADER, 0, payload, 0, ADTS_HEADER.length);
			
			return payload;
		}
		return null;
	}
	
	@Override
	public Bitmap[] getStreamingBitmapArray() {
		return bmpArray;
	}
    /**
     * Writes the camera's <name>.jpg from the last frame copied by DrawOnUiThread_Surface, then
     * asks the media scanner to index it. It does nothing when no copy exists or the bytes do not
     * decode to a bitmap. Once a decoded copy has been handled it is dropped, so a second call
     * without a new frame does nothing.
     */
    @Override
	public void savePhoto4Thumbnail() {
        if(streamDataBackup!=null){
            // As in DrawOnUiThread_Surface, these header values are only logged.
            int streamWidth = streamDataBackup[18]|streamDataBackup[19]<<8|streamDataBackup[20]<<16|streamDataBackup[21]<<24;
            int streamHeight = streamDataBackup[22]|streamDataBackup[23]<<8|streamDataBackup[24]<<16|streamDataBackup[25]<<24;
            streamHeight *= -1;
            Log.d(TAG, "Decoder setSavePhoto4Thumbnail streamData[22]:"+streamDataBackup[22]+",streamData[23]:"+streamDataBackup[23]+",streamData[24]:"+streamDataBackup[24]+",streamData[25]:"+streamDataBackup[25]);
            Log.i(TAG, "Decoder setSavePhoto4Thumbnail DrawOnUiThread2 streamData length:"+streamDataBackup.length+",streamWidth:"+streamWidth+",streamHeight:"+streamHeight);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(streamDataBackup, 0, streamDataBackup.length, opt);
            photobitmap4Thumbnail = bitmap;
            
            String name = mCamera.getName();
            Log.d(TAG, "Decoder setSavePhoto4Thumbnail mCamera:"+mCamera+",photobitmap4Thumbnail:"+photobitmap4Thumbnail);
            if(photobitmap4Thumbnail !=null){
    			File photofile;
    			
		    	if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					SAVEFILE_AllPATH = SAVEFILE_PATH;
					Log.i("ModaLog", "Decoder setSavePhoto2Filepath path:"+SAVEFILE_AllPATH);
					File dirFile = new File(SAVEFILE_AllPATH);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
				}
				String photoThumbNailFname = mCamera.getName() +".jpg";
				photofile = new File(SAVEFILE_AllPATH, photoThumbNailFname);
				Log.d(TAG, "Decoder setSavePhoto2Filepath photoThumbNailFname:"+photoThumbNailFname);
				try {
					FileOutputStream out = new FileOutputStream(photofile);
					photobitmap4Thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
					photobitmap4Thumbnail = null;
					out.flush();
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "PreviewCloudActivity Photo e=" + e);
					e.printStackTrace();
				}
    			
    			
    			streamDataBackup = null;
                updateGallery(photofile.getAbsolutePath());
            }
        }
    }
	/**
	 * Drops the references to every pool bitmap and to the pool itself. The loop bound relies on
	 * BMP_MAXNUM matching the pool length, which handleStreamingBitmapArray maintains.
	 */
	@Override
    public void releaseStreamingBuffer(boolean clearCameraView){  
    	bmpShow = null;
		for (int i = 0; i < BMP_MAXNUM; i++) {
			if (bmpArray != null) {
				bmpArray[i] = null;
			}
		}
		bmpArray = null;
	}
	
	/**
	 * Records the stream size and audio layout, builds MediaCodec decoders when asked, makes this
	 * instance the native callback listener, creates the AudioTrack and returns the native
	 * library's init result. initialMediaCodec builds the video codec only when a surface is
	 * already set; otherwise a later nativeSetSurface builds it.
	 */
	@Override
	public int initialize(int width, int Height, int audioChannels, 
			int audioSampleRate,boolean bMediaCodecUse) {
		streamWidth = width;
		streamHeight = Height;
		initAudioChannels = audioChannels;
		initAudioSampleRate = audioSampleRate;
		mBooleanMediaCodecUse = bMediaCodecUse;
		Log.i(TAG, "Decoder initialize << 5 arguments >> streamWidth:"+streamWidth+" ,streamHeight:"+streamHeight+
				" ,initAudioChannels:"+initAudioChannels+" ,initAudioSampleRate:"+initAudioSampleRate+
				" ,mBooleanMediaCodecUse:"+mBooleanMediaCodecUse);
		if(mBooleanMediaCodecUse){
			initialMediaCodec(width,streamHeight,audioChannels,audioSampleRate);
		}
		setListener(Decoder.getInstance());
		initialAudioTrack();
		return mCecFFMPEG.CFFMPEGInitial(width, Height, audioChannels, audioSampleRate);
	}
	/**
	 * Keeps whichever decoding mode was last chosen; MediaCodec stays off until the five-argument
	 * form turns it on.
	 */
	@Override
	public int initialize(int width, int Height, int audioChannels, 
			int audioSampleRate) {
		return initialize(width,Height,audioChannels,audioSampleRate,mBooleanMediaCodecUse);
	}
	/**
	 * Replaces the audio codec with one configured from the stream's own AAC config bytes; ignored
	 * unless MediaCodec decoding is active.
	 */
	public void updateAacConfig(byte[] config){
		if(mBooleanMediaCodecUse){
			updateMediaCodecAacConfig(config);
		}
	}
	
	@Override
	public void setListener(CecFFMPEGListener listener) {
		Log.d(TAG, "Decoder setListener listener:"+listener);
		mCecFFMPEG.setOnFFMPEGListener(listener);

	}

	/**
	 * Requests a photo from the next frame drawn by the onFFMPEGVideo paths, which clear the flag
	 * once it is served.
	 */
	@Override
	public void takePhoto(boolean setSavePhoto2Filepathflag) {
		this.setSavePhoto2Filepathflag = setSavePhoto2Filepathflag;

	}

	/**
	 * Chooses how the next photo is stored. True saves the camera thumbnail on the bitmap path and
	 * skips writing on the Surface path; false writes a timestamped photo.
	 */
	@Override
	public void onPausetakePhoto(boolean saveJpeg_onPauseFlag) {
		this.saveJpeg_onPauseFlag = saveJpeg_onPauseFlag;
	}

	@Override
	public void release() {
		mCecFFMPEG.CFFMPEGRelease();
	}

	/**
	 * Stores the activity, camera, view and screen sizes and save directory, then builds the
	 * bitmap pool at the current stream size. Drawing, saving and MediaCodec notifications all go
	 * through activity, so this must run before frames are decoded. Running it after initialize
	 * sizes the pool to the stream rather than to the defaults.
	 */
	@Override
	public void handleUILayerInfo(Activity activity,CameraInfo mCamera, int camViewWidth, int camViewHeight
			, int screenWidth, int screenHeight, String SAVEFILE_PATH) {

		this.activity = activity;
		this.mCamera = mCamera;
		this.camViewWidth = camViewWidth;
		this.camViewHeight = camViewHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.SAVEFILE_PATH = SAVEFILE_PATH;
		initialBitmapArray();
		Log.d(TAG, "Decoder handleUILayerInfo camViewWidth:"+camViewWidth+", camViewHeight:"+camViewHeight+", screenWidth:"+screenWidth+", screenHeight:"+screenHeight + ",SAVEFILE_PATH:"+SAVEFILE_PATH);
	}

	/**
	 * With MediaCodec decoding, a non-null surface recreates both codecs under the semaphore, and
	 * a null surface stops and releases both without taking it. Otherwise the surface and rotation
	 * go to the native library.
	 */
	@Override
	public void nativeSetSurface(final Surface surface,int rotate) {
		mSurface = surface;
		if(mBooleanMediaCodecUse){
			Log.d(TAG, "DecodeVideoInitial nativeSetSurface surface:"+surface+",mVideoDecoder:"+mVideoDecoder+",mAudioDecoder:"+mAudioDecoder);
			try {
				if(mSurface !=null){
				    try{
						Log.v(TAG, "DecodeVideoInitial nativeSetSurface Before semaphoreInitMediaCodec take! mVideoDecoder:"+mVideoDecoder+",mAudioDecoder:"+mAudioDecoder);
					    semaphoreInitMediaCodec.take();
					    Log.i(TAG, "DecodeVideoInitial nativeSetSurface After semaphoreInitMediaCodec take! mVideoDecoder:"+mVideoDecoder+",mAudioDecoder:"+mAudioDecoder);
					    try {
				    	// This is the first build when neither codec exists. Otherwise both are
				    	// stopped, released and rebuilt so the video codec renders to the new
				    	// surface.
				    	if((mVideoDecoder == null) && (mAudioDecoder == null)){
				    		mVideoDecoder = MediaCodec.createDecoderByType(VIDEO_MIME_TYPE);
							mVideoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,streamWidth,streamHeight);
							Log.d(TAG,"DecodeVideoInitial << nativeSetSurface firsttime >> mSurface:"+mSurface+",streamWidth:"+streamWidth+",streamHeight:"+streamHeight);
							mVideoDecoder.configure(mVideoFormat, mSurface, null, 0 );
							if(mVideoDecoder == null){
								Log.e(TAG, "DecodeVideoInitial nativeSetSurface Can't find video info!");
								return;
							}
							mVideoDecoder.start();
							// The audio codec gets a csd-0 chosen from the layout. Stereo 48 kHz
							// and mono 24 kHz have their own two bytes, and every other layout
							// gets the stereo 48 kHz bytes.
							mAudioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, initAudioSampleRate, initAudioChannels);
							byte[] bytes;
							ByteBuffer bb;
							//NOTE: 48000/2ch's AAC Cofig is b00010001 10010000 (2byte)
							if(initAudioChannels== AUDIO_CHANNEL_STEREO && initAudioSampleRate==AUDIO_SAMPLE_RATE_48K){
								bytes = new byte[]{(byte)0x11, (byte)0x90};//b00010001 10010000
								bb = ByteBuffer.wrap(bytes);
							}else if((initAudioChannels==AUDIO_CHANNEL_MONO) && (initAudioSampleRate==AUDIO_SAMPLE_RATE_24K)){
								bytes = new byte[]{(byte)0x13, (byte)0x08};//b00010011 00001000
								bb = ByteBuffer.wrap(bytes);
							}else{
								bytes = new byte[]{(byte)0x11, (byte)0x90};
								bb = ByteBuffer.wrap(bytes);
							}
							Log.v(TAG, "DecodeVideoInitial nativeSetSurface AAC Config bytes:"+bytes.toString());
							mAudioFormat.setByteBuffer("csd-0", bb);
							mAudioDecoder = MediaCodec.createDecoderByType(AUDIO_MIME_TYPE);
							mAudioDecoder.configure(mAudioFormat, null, null, 0);
							mAudioDecoder.start();
				    	}else{
							if (mVideoDecoder != null) {
								mVideoDecoder.stop();
								mVideoDecoder.release();
								mVideoDecoder = null;
							}
							if (mAudioDecoder != null) {
								mAudioDecoder.stop();
								mAudioDecoder.release();
								mAudioDecoder = null;
							}
				    		mVideoDecoder = MediaCodec.createDecoderByType(VIDEO_MIME_TYPE);
							mVideoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,streamWidth,streamHeight);
							Log.d(TAG,"DecodeVideoInitial << stop Old and Renew nativeSetSurface >> mSurface:"+mSurface+",streamWidth:"+streamWidth+",streamHeight:"+streamHeight);
							mVideoDecoder.configure(mVideoFormat, mSurface, null, 0 );
							if(mVideoDecoder == null){
								Log.e(TAG, "DecodeVideoInitial nativeSetSurface Can't find video info!");
								return;
							}
							mVideoDecoder.start();
							mAudioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, initAudioSampleRate, initAudioChannels);
							byte[] bytes;
							ByteBuffer bb;
							//NOTE: 48000/2ch's AAC Cofig is b00010001 10010000 (2byte)
							if(initAudioChannels== AUDIO_CHANNEL_STEREO && initAudioSampleRate==AUDIO_SAMPLE_RATE_48K){
								bytes = new byte[]{(byte)0x11, (byte)0x90};//b00010001 10010000
								bb = ByteBuffer.wrap(bytes);
							}else if((initAudioChannels==AUDIO_CHANNEL_MONO) && (initAudioSampleRate==AUDIO_SAMPLE_RATE_24K)){
								bytes = new byte[]{(byte)0x13, (byte)0x08};//b00010011 00001000
								bb = ByteBuffer.wrap(bytes);
							}else{
								bytes = new byte[]{(byte)0x11, (byte)0x90};
								bb = ByteBuffer.wrap(bytes);
							}
							Log.v(TAG, "DecodeVideoInitial nativeSetSurface codec!= null AAC Config bytes:"+bytes.toString());
							mAudioFormat.setByteBuffer("csd-0", bb);
							mAudioDecoder = MediaCodec.createDecoderByType(AUDIO_MIME_TYPE);
							mAudioDecoder.configure(mAudioFormat, null, null, 0);
							mAudioDecoder.start();
				    	}
					    } finally {
					    // The permit is returned even when codec creation throws, so later surface
					    // changes are not blocked.
					    semaphoreInitMediaCodec.release();
					    }
					    Log.d(TAG, "DecodeVideoInitial nativeSetSurface After semaphoreInitMediaCodec Release! semaphoreInitMediaCodec:"+semaphoreInitMediaCodec);
					} catch (InterruptedException e1) {
						Log.e(TAG, "DecodeVideoInitial nativeSetSurface InterruptedException e1:"+e1);
						e1.printStackTrace();
						return;
					}
				}else{
					Log.e(TAG, "DecodeVideoInitial mSurface is null then stop mediacodec!! mVideoDecoder:"+mVideoDecoder+",mAudioDecoder:"+mAudioDecoder);
					if(mVideoDecoder!=null){
						mVideoDecoder.stop();
						mVideoDecoder.release();
						mVideoDecoder = null;
					}
					if(mAudioDecoder!=null){
						mAudioDecoder.stop();
						mAudioDecoder.release();
						mAudioDecoder = null;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "DecodeVideoInitial failed configuration e:"+e+",mSurface:"+mSurface);
				return;
			} catch (IOException e) {
				// The IOException from createDecoderByType is rethrown unchanged as an undeclared
				// exception.
				throw sneakyThrow(e);
			}
		}else{
			Log.v(TAG,"Decoder mCecFFMPEG.nativeSetSurface surface:"+surface+" ,rotate:"+rotate);
			mCecFFMPEG.nativeSetSurface(surface,rotate);
		}
	}

	/**
	 * Only the native renderer receives this zoom; the bitmap path uses the values from
	 * setZoomInfo.
	 */
	@Override
	public void setZoom(float zFactor, float centerX, float centerY) {
		mCecFFMPEG.CFFMPEGSetZoom(zFactor, centerX, centerY);

	}

	@Override
	public void onDecodeVideo(int id, byte[] data, int dataLen, int width, int height) {
		mCecFFMPEG.onFFMPEGVideo(id, data, dataLen, width, height);
	}

	/**
	 * MediaCodec mode expects raw AAC and native mode expects ADTS-framed AAC, which is what
	 * onFrameDataReceive supplies to each.
	 */
	@Override
	public int aacDecode(byte[] data, int size) {
		if(mBooleanMediaCodecUse){
			return AACDecoderAndPlay(data,size);
		}else{
			return mCecFFMPEG.AACDecode(data, size);
		}
	}

	/**
	 * Native decode into a caller-supplied bitmap; returns 0 without decoding when data or bitmap
	 * is null.
	 */
	@Override
	public int decoderBitmap(byte[] data, int size, Bitmap bitmap) {
		if(data!=null && bitmap!=null){
			return mCecFFMPEG.CFFMPEGDecoderBitmap(data, size, bitmap);
		}else{
			Log.e(TAG, "Decoder decoderBitmap abyte0:"+data+",bitmap:"+bitmap);
			return 0;
		}
	}

	@Override
	public int decoderSurface(final byte[] data, final int size) {
		return decoderSurface(data, size, 0);
	}
	
	/**
	 * In MediaCodec mode the frame is queued on the single video thread, so frames decode in
	 * arrival order off the caller's thread and 0 is returned before decoding. Otherwise the
	 * native decoder's result is returned.
	 */
	@Override
	public int decoderSurface(final byte[] data, final int size, final long ts) {
		if(mBooleanMediaCodecUse){
			videoExecutor.execute(new Runnable() {
				@Override
				public void run() {
					h264DecodeFrame(data, size, ts);
				}
			});
			return 0;
		}else{
			return mCecFFMPEG.CFFMPEGDecoderSurfaceWithTS(data, size, ts);
		}
	}

	/**
	 * Routes one received frame by type. Null frames are ignored, and a frame flagged as both
	 * audio and video goes through both branches.
	 */
	@Override
	public void onFrameDataReceive(FrameData frameData) {
				
		if (frameData != null) {
			Log.d(TAG, "Decoder onFrameDataReceive, rate:" + frameData.getRate()
					+", tts:" + frameData.calcTimeDomainTs()
					+", ts:" + frameData.getRtpDomainTs()
					+", type:" + frameData.getFrameType()
					+", len:" + frameData.getLength() 
					+" ,frameData.isVideo():"+frameData.isVideo()
					+" ,frameData.isAudio():"+frameData.isAudio()
					);
			if (frameData.isAudio()) {
				Log.d(TAG, "Decoder onFrameDataReceive audio start getFrameType():"+frameData.getFrameType());
				// The ADTS copy is built for every AAC frame, but only native decoding uses it;
				// MediaCodec was configured with csd-0 and takes the raw frame.
				if (frameData.getFrameType() == FrameData.FrameType.AAC) {
							payloadAddADTS = addADTS2AudioPacket(frameData);
							if(mBooleanMediaCodecUse){
								aacDecode(frameData.getData(), (int)frameData.getLength());
							}else{
								aacDecode(payloadAddADTS, payloadAddADTS.length);
							}
				} else if (frameData.getFrameType() == FrameData.FrameType.PCM) {
					// PCM is converted in place by FrameData and written straight to the
					// AudioTrack; nothing is written when no track exists.
					frameData.changeDataEndian();
					frameData.changeDataSign();
					if(g_track != null) {
						g_track.write(frameData.getData(), 0, (int)frameData.getLength());
					}
				}
				Log.d(TAG, "Decoder onFrameDataReceive audio fin");
			}
			
			if (frameData.isVideo()) {
				Log.d(TAG, "Decoder onFrameDataReceive video start, ts:" + frameData.getRtpDomainTs() 
                        +", tts:"+frameData.calcTimeDomainTs()
						+", len:" + frameData.getLength() );
				// JPEG frames are decoded here and sent with the matrix as last computed, without
				// recomputing the zoom.
				if (frameData.getFrameType() == FrameData.FrameType.JPEG) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(frameData.getData(), 0, (int) frameData.getLength());
					notifyListener(bitmap,matrix);
				} else{
					// ICS and later render through a Surface; older systems decode into the pool,
					// one slot after another.
					if (SystemInfo.isOSVerICSorHigher()) {
						decoderSurface(frameData.getData(), (int)frameData.getLength());
					}else{
						if(bmpArray!=null){
							decoderBitmap(frameData.getData(),(int) frameData.getLength(), bmpArray[bmpDecIndex]);
							bmpDecIndex++;
							if(bmpDecIndex>=bmpArray.length){
								bmpDecIndex =0;
							}
						}
					}
				}
				Log.d(TAG, "Decoder onFrameDataReceive video fin");
			}
			
		}
	}
	
	/**
	 * Builds and starts a 16-bit streaming AudioTrack for the layout given to initialize, and
	 * copies that layout into the fields used for ADTS framing. It also clears the flush flag so
	 * onFFMPEGAudio writes again. While the rate or channel count is still zero, nothing is built.
	 */
	@Override
	public void initialAudioTrack() {
		isFlushAudioTrackFlag = false;
		Log.i(TAG,"Decoder initialAudioTrack initAudioSampleRate:"+initAudioSampleRate+",initAudioChannels:"+initAudioChannels);
		if((initAudioSampleRate != 0) && (initAudioChannels!= 0)){
			SAMPLE_RATE_CAM = initAudioSampleRate;
			nStreamingAudioChannels = initAudioChannels;
			Log.v(TAG,"Decoder initialAudioTrack Update SAMPLE_RATE_CAM:"+SAMPLE_RATE_CAM+" ,nStreamingAudioChannels:"+nStreamingAudioChannels);
			// The buffer is the platform minimum for the rate and channel mask.
			if(nStreamingAudioChannels == 1) {
				g_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
			} else if(nStreamingAudioChannels == 2) {
				g_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);	
			}
			Log.d(TAG,"Decoder initialAudioTrack final g_track:"+g_track+" ,SAMPLE_RATE_CAM:"+SAMPLE_RATE_CAM+" ,nStreamingAudioChannels:"+nStreamingAudioChannels);
			g_track.play();
		} else{
			Log.e(TAG,"Decoder initialAudioTrack but unknown so return initAudioSampleRate:"+initAudioSampleRate+",initAudioChannels:"+initAudioChannels);
		}
	}

	/**
	 * Leaves the flush flag set after releasing, so onFFMPEGAudio drops audio until
	 * initialAudioTrack or a format change builds a new track.
	 */
	@Override
	public void audioTrackRelease() {
		if (g_track != null) {
			try {
				isFlushAudioTrackFlag = true;
				g_track.flush();
				g_track.stop();
				g_track.release();
				g_track = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//================================================
	@Override
	public void onFFMPEGAudio(byte[] buf, int len) {
		Log.d(TAG, "Decoder onFFMPEGAudio: decode AAC frame form FFMPEG library buf=" + buf + " len=" + len+",isFlushAudioTrackFlag:"+isFlushAudioTrackFlag+",g_track:"+g_track);
		// Writes are skipped while a track is being torn down and after audioTrackRelease.
		if(g_track != null && !isFlushAudioTrackFlag) {
			g_track.write(buf, 0, len);
		}
	}

	/**
	 * Native video callback. Counter IDs are ignored. A resolution change updates the stream size,
	 * informs Mp4FileCreator and rebuilds the pool at the new size. A decoded frame is drawn from
	 * the pool before ICS, or through the Surface path from ICS on.
	 */
	@Override
	public void onFFMPEGVideo(int id, byte[] buf, int len, int videoWidth,int videoHeight) {
		Log.e(TAG, "Decoder onFFMPEGVideo id=" + id + ", len="+len+", W:"+videoWidth+", H:"+videoHeight);
		if (id == CecFFMPEG.ID_COUNT_RECV_FRAME || id == CecFFMPEG.ID_COUNT_USED_FRAME) {

		} else if (id == CecFFMPEG.ID_CHANGE_RESOLUTION) {
			streamWidth = videoWidth;
			streamHeight = videoHeight;
			// pass the streaming resolution on for Mp4 file creation
			Mp4FileCreator.getInstance().updateFrameResolution(streamWidth, streamHeight);

			bStreamChangeFlag = true;
			Log.i(TAG, "onFFMPEGVideo id:" + id + ", bStreamChangeFlag:"+bStreamChangeFlag);
			handleStreamingBitmapArray(false,streamWidth,streamHeight);
			bmpShow = bmpArray;
			setStreamingBitmapArray(bmpShow);
		} else if (id == CecFFMPEG.ID_DECODE_OK) {
			Log.e(TAG, "<FastStream> onFFMPEGVideo id=" + id + ", len="+len);
			if (bStreamChangeFlag) {
				Log.i(TAG, "onFFMPEGVideo 200 bStreamChangeFlag:"+bStreamChangeFlag);
			}
			if (!SystemInfo.isOSVerICSorHigher()) {
				// OS < ICS Using Decoder Bitmap API
				synchronized (this) { ++curBmpQueueLength; }
				Log.i(TAG, "onFFMPEGVideo 200 BmpDecIndex:"+BmpDecIndex+", curBmpQueueLength:"+curBmpQueueLength);
				// The decode index advances modulo BMP_MAXNUM, and the slot just behind it is
				// drawn. With five slots and BmpDecIndex 4, the index wraps to 0 and slot 4 is
				// drawn.
				BmpDecIndex ++;
				if(BmpDecIndex >= BMP_MAXNUM) BmpDecIndex = 0;
				BmpDrawIndex = BmpDecIndex==0 ? BMP_MAXNUM-1 : BmpDecIndex-1;
				DrawOnUiThread_Bitmap(BmpDrawIndex);
			}else{
				// OS>=ICS  using Decode Suface API
				DrawOnUiThread_Surface(buf);
			}
		}
	}

    /**
     * Adds the observer unless an equal one is already registered.
     */
    @Override
    public void registerListener(IDecoderListener pObserver) {
		synchronized (lstObservers) {
			boolean bExist = false;
			for (int i = 0; i < lstObservers.size(); i++) {
				if (lstObservers.get(i).equals(pObserver))
					bExist = true;
			}
			if (!bExist) {
				lstObservers.add(pObserver);
			}
		}
	}

	/**
	 * Removes the first equal observer, if there is one.
	 */
	@Override
	public void removeListener(IDecoderListener pObserver) {
		synchronized (lstObservers) {
			int i = lstObservers.indexOf(pObserver);
			if (i >= 0) {
				lstObservers.remove(i);
			}
		}
	}

	@Override
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	/**
	 * Stores the zoom used by the next handleZoomFactor call; the native zoom is set separately
	 * through setZoom.
	 */
	@Override
	public void setZoomInfo(float zFactor, float mCenterX, float mCenterY) {
		this.zFactor = zFactor;
		this.mCenterX = mCenterX;
		this.mCenterY = mCenterY;
		Log.i(TAG, "Decoder handleZoomFactor setZoomInfo >>>> zFactor:"+zFactor+",mCenterX:"+this.mCenterX+ ", mCenterY:"+this.mCenterY );
	}
	//=================================================
	// called when the stream's audio sample rate or channel count changes
	@Override
	public void onAudioFormatChanged(int audioSampleRate, int audioChannel){
		Log.d(TAG, "Decoder updateAudioFormat audioSampleRate:"+audioSampleRate + ",audioChannel:"+audioChannel);
		// Acts only when the rate or channel count changes. It stops the old track with the flush
		// flag set, passes the new layout to the native decoder and Mp4FileCreator, then builds
		// and starts a track for it.
		if((nStreamingAudioChannels != audioChannel) || (SAMPLE_RATE_CAM != audioSampleRate )){		
			if (g_track != null) {
				try {
					isFlushAudioTrackFlag = true;
					g_track.flush();
					g_track.stop();
					g_track.release();
					g_track = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mCecFFMPEG.CFFMPEGUpdateAudioInfo(audioChannel, audioSampleRate);
			Mp4FileCreator.getInstance().updateSaveStreamAudioInfo(audioChannel, audioSampleRate);
			nStreamingAudioChannels = audioChannel;
			SAMPLE_RATE_CAM = audioSampleRate;
			isFlushAudioTrackFlag = false;
			if (nStreamingAudioChannels == 1) {
				g_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_CAM,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, AudioTrack
								.getMinBufferSize(SAMPLE_RATE_CAM,
										AudioFormat.CHANNEL_OUT_MONO,
										AudioFormat.ENCODING_PCM_16BIT),
						AudioTrack.MODE_STREAM);

			} else if (nStreamingAudioChannels == 2) {
				g_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_CAM,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, AudioTrack
								.getMinBufferSize(SAMPLE_RATE_CAM,
										AudioFormat.CHANNEL_OUT_STEREO,
										AudioFormat.ENCODING_PCM_16BIT),
						AudioTrack.MODE_STREAM);
			}
			g_track.play();
		}
	}
	//================================================
	private void updateAudioOutFormat(int audioSampleRate, int audioChannel) {
		// Rebuilds the AudioTrack for the layout MediaCodec reports on an output format change.
		// Unlike onAudioFormatChanged, it leaves SAMPLE_RATE_CAM and nStreamingAudioChannels
		// unchanged.
		Log.d(TAG,"Decoder updateAudioOutFormat audiotrack audioSampleRate:"+audioSampleRate+",audioChannel:"+audioChannel);
		if (g_track != null) {
			try {
				isFlushAudioTrackFlag = true;
				g_track.flush();
				g_track.stop();
				g_track.release();
				g_track = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isFlushAudioTrackFlag = false;
		if(audioChannel == 1) {
			g_track = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(audioSampleRate,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
		} else if(audioChannel == 2) {
			g_track = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(audioSampleRate,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT),AudioTrack.MODE_STREAM);
		}
		g_track.play();
		
	}
	//================================================
	private boolean initialMediaCodec(int mWidth,int mHeight,int audioChannels,int audioSampleRate) {
		// The video codec is replaced only when a surface exists, while the audio codec is always
		// replaced. Returns false on an IllegalStateException from configure or start.
		initAudioChannels = audioChannels;
		initAudioSampleRate = audioSampleRate;
		Log.d(TAG, "initialMediaCodec mWidth:"+mWidth+" ,mHeight:"+mHeight+" ,audioChannels:"+audioChannels+" ,audioSampleRate:"+audioSampleRate+",mSurface:"+mSurface);
		try {
			if (mSurface != null) {
				if (mVideoDecoder != null) {
					mVideoDecoder.stop();
					mVideoDecoder.release();
					mVideoDecoder = null;
				}
				mVideoDecoder = MediaCodec.createDecoderByType(VIDEO_MIME_TYPE);
				mVideoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,mWidth,mHeight);
				mVideoDecoder.configure(mVideoFormat, mSurface, null, 0 );
				if(mVideoDecoder == null){
					Log.e(TAG, "initialMediaCodec Can't find video info!");
					return false;
				}
				mVideoDecoder.start();
			}
			if (mAudioDecoder != null) {
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			mAudioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, audioSampleRate, audioChannels);
			byte[] bytes;
			ByteBuffer bb;
			//NOTE: 48000/2ch's AAC Cofig is b00010001 10010000 (2byte)
			if(audioChannels== AUDIO_CHANNEL_STEREO && audioSampleRate==AUDIO_SAMPLE_RATE_48K){
				bytes = new byte[]{(byte)0x11, (byte)0x90};//b00010001 10010000
				bb = ByteBuffer.wrap(bytes);
			}else if((audioChannels==AUDIO_CHANNEL_MONO) && (audioSampleRate==AUDIO_SAMPLE_RATE_24K)){
				bytes = new byte[]{(byte)0x13, (byte)0x08};//b00010011 00001000
				bb = ByteBuffer.wrap(bytes);
			}else{
				//使用Default 立體聲48000 的AAC Config
				bytes = new byte[]{(byte)0x11, (byte)0x90};
				bb = ByteBuffer.wrap(bytes);
			}
			Log.v(TAG, "initialMediaCodec AAC Config bytes:"+bytes.toString());
			mAudioFormat.setByteBuffer("csd-0", bb);
			mAudioDecoder = MediaCodec.createDecoderByType(AUDIO_MIME_TYPE);
			mAudioDecoder.configure(mAudioFormat, null, null, 0);
			mAudioDecoder.start();
			
			return true;  
		} catch (IllegalStateException e) {
			Log.e(TAG, "initialMediaCodec failed configuration e:"+e);
			return false;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	//================================================
	private boolean updateMediaCodecAacConfig(byte[] config) {
		// Logs config[0] and config[1], so config needs at least two bytes. The codec is rebuilt
		// with the current initAudio layout and these bytes as csd-0.
		Log.e(TAG, "updateMediaCodecAacConfig ch:"+initAudioChannels+", freq:"+initAudioSampleRate+", config:"+config[0]+" "+config[1]);

		try {
			if (mAudioDecoder != null) {
				mAudioDecoder.stop();
				mAudioDecoder.release();
				mAudioDecoder = null;
			}
			Log.d(TAG, "updateMediaCodecAacConfig, update AudioDecoder, ch:"+initAudioChannels+", freq:"+initAudioSampleRate);
			
			mAudioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, initAudioSampleRate, initAudioChannels);
			ByteBuffer bb;
			
			bb = ByteBuffer.wrap(config);
	
			mAudioFormat.setByteBuffer("csd-0", bb);
			mAudioDecoder = MediaCodec.createDecoderByType(AUDIO_MIME_TYPE);
			mAudioDecoder.configure(mAudioFormat, null, null, 0);
			mAudioDecoder.start();
			
			return true;  
		} catch (IllegalStateException e) {
			Log.e(TAG, "updateMediaCodecAacConfig failed configuration e:"+e);
			return false;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

   /**
    * Feeds one AAC frame to the audio codec and plays at most one output buffer. Returns -1 when
    * there is no codec, otherwise 0.
    */
   private int AACDecoderAndPlay(byte[] audioData,int sampleSize) { 
	   int result = 0;
		if(mAudioDecoder == null){
			Log.e(TAG, "Decoder AACDecoderAndPlay mAudioDecoder == null !!");
			return -1;
		}
		audioInputBuffers = mAudioDecoder.getInputBuffers();
		audioOutputBuffers = mAudioDecoder.getOutputBuffers();
		audioInfo = new MediaCodec.BufferInfo();
		byte[] chunk;
		// The input dequeue does not wait: with no free input buffer, the frame is dropped and
		// nothing is drained.
		int inIndex = mAudioDecoder.dequeueInputBuffer(0);
		if (inIndex >= 0) {
			ByteBuffer buffer = audioInputBuffers[inIndex];
			buffer.clear();
			buffer.put(audioData, 0, sampleSize);
			Log.i(TAG, "AACDecoderAndPlay audioData.length:"+audioData.length+",sampleSize:"+sampleSize);
			if (sampleSize < 0) {
				Log.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
				mAudioDecoder.queueInputBuffer(inIndex, 0, 0, 0,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			} else {
				mAudioDecoder.queueInputBuffer(inIndex, 0, sampleSize, 0, 0);
			}
			// Waits up to TIMEOUT_US, 1 ms, for output; audio decoded from this frame may only
			// come out on a later call.
			int outIndex = mAudioDecoder.dequeueOutputBuffer(audioInfo,TIMEOUT_US);
			Log.i(TAG, "AACDecoderAndPlay outIndex:"+outIndex+",audioInfo.size:"+audioInfo.size);
			switch (outIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				Log.d(TAG, "AACDecoderAndPlay INFO_OUTPUT_BUFFERS_CHANGED");
				audioOutputBuffers = mAudioDecoder.getOutputBuffers();
				break;
			// A new output format rebuilds the AudioTrack with the codec's reported rate and
			// channel count.
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				MediaFormat format = mAudioDecoder.getOutputFormat();
				Log.d(TAG, "AACDecoderAndPlay New format " + format);
				updateAudioOutFormat(format.getInteger("sample-rate"), format.getInteger("channel-count"));
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				Log.e(TAG, "AACDecoderAndPlay dequeueOutputBuffer timed out!");
				break;
			default:
				ByteBuffer outBuffer = audioOutputBuffers[outIndex];
				Log.v(TAG, "AACDecoderAndPlay finally audioInfo.size:"+audioInfo.size+",audioInfo.offset:"+audioInfo.offset+",OutputFormat():"+mAudioDecoder.getOutputFormat());
				chunk = new byte[audioInfo.size];
				outBuffer.get(chunk); // Read the buffer all at once
				outBuffer.clear(); // ** MUST DO!!! OTHERWISE THE NEXT TIME YOU GET THIS SAME BUFFER BAD THINGS WILL HAPPEN
				if (g_track != null) {
					g_track.write(chunk, audioInfo.offset,audioInfo.offset + audioInfo.size); // AudioTrack write data
				}
				// Returns the buffer to the codec without rendering, since the audio goes to the
				// AudioTrack.
				mAudioDecoder.releaseOutputBuffer(outIndex, false);
				break;
			}
		}
		return result;
	}

   
	/**
	 * Queues one H.264 access unit and drains at most one output buffer, rendering it to the
	 * surface at a pace set by presentation times. ts is in milliseconds. Returns -1 when there is
	 * no codec or on any exception, else 0.
	 */
	private int h264DecodeFrame(byte[] buf,int length,long ts){
		if (mVideoDecoder == null) {
			Log.e(TAG, "Decoder h264DecodeFrame mVideoDecoder == null !!");
		        return -1;
		}
		
		Log.i(TAG, "Decoder onFrameDataReceive h264DecodeFrame buf:"+buf+" ,length:"+length+", ts:"+ts+" ,mVideoDecoder:"+mVideoDecoder);
		try {
			videoInputBuffers = mVideoDecoder.getInputBuffers();
			videoOutputBuffers = mVideoDecoder.getOutputBuffers();
			// A timeout of -1 blocks this video thread until an input buffer is free, so input is
			// never dropped here.
			inputBufferIndex = mVideoDecoder.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = videoInputBuffers[inputBufferIndex];
				inputBuffer.clear();
				inputBuffer.put(buf, 0, length);
				// ts is multiplied by 1000 to give microseconds.
				mVideoDecoder.queueInputBuffer(inputBufferIndex, 0, length, ts*1000, 0);
				mCount++;
			}
			
			videoInfo = new MediaCodec.BufferInfo();
			outputBufferIndex = mVideoDecoder.dequeueOutputBuffer(videoInfo,0);
			Log.d(TAG, "Decoder onFrameDataReceive  h264DecodeFrame decodeWidth:"+decodeWidth+" ,decodeHeight:"+decodeHeight+",outputBufferIndex:"+outputBufferIndex+",videoInfo.size:"+videoInfo.size+",videoInfo.ts:"+videoInfo.presentationTimeUs);
			switch (outputBufferIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				Log.d(TAG, "h264DecodeFrame INFO_OUTPUT_BUFFERS_CHANGED");
				videoOutputBuffers = mVideoDecoder.getOutputBuffers();
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				Log.d(TAG,"h264DecodeFrame INFO_OUTPUT_FORMAT_CHANGED format : "+mVideoDecoder.getOutputFormat());
				decodeWidth = mVideoDecoder.getOutputFormat().getInteger("width");
				decodeHeight = mVideoDecoder.getOutputFormat().getInteger("height");
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				Log.v(TAG, "h264DecodeFrame INFO_TRY_AGAIN_LATER");
				break;
			default:
				Log.d(TAG, "h264DecodeFrame outIndex:"+outputBufferIndex+", ts:"+videoInfo.presentationTimeUs +", size:"+videoInfo.size+", fmt:"+mVideoDecoder.getOutputFormat());
				// On the first output frame both stamp pairs are made equal, so that frame gets no
				// sleep and is rendered only when ts is 0.
				if (!first) {
					curRenderTS = lastRenderTS = System.currentTimeMillis();
					curFrameTS = lastFrameTS = (videoInfo.presentationTimeUs / 1000);
					Log.i(TAG,"playbackFile Decode startWhen: " + System.currentTimeMillis());
					first = true;
				}
				//Check rendering rate and sleep to wait render time.
				try {
					curRenderTS = System.currentTimeMillis();
					curFrameTS = (videoInfo.presentationTimeUs / 1000);
			
					// The sleep is the frame interval minus the wall time since the last render,
					// less 2 ms. Frames 33 ms apart with 10 ms elapsed sleep for 21 ms; when the
					// difference is above 67 ms or below 3 ms, there is no sleep.
					long sleepTime = (curFrameTS - lastFrameTS) - (curRenderTS - lastRenderTS);
					long adjustTime = 2;
					if ((sleepTime > adjustTime) && (sleepTime <= 67)) {
						Thread.sleep(sleepTime - adjustTime);
					}
					
					Log.d(TAG,"h264DecodeFrame frameTS(" + curFrameTS + "-" + lastFrameTS + ") = "
							+ (curFrameTS - lastFrameTS) + ", renderTS("
							+ curRenderTS + "-" + lastRenderTS + ")="
							+ (curRenderTS - lastRenderTS) + ", sleepTime : "
							+ sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				outputBuffer = videoOutputBuffers[outputBufferIndex];
				Log.d(TAG, "h264DecodeFrame outputBuffer:"+outputBuffer+",outputBufferIndex:"+outputBufferIndex);
				// A frame whose presentation time has not advanced is released unrendered, unless
				// the caller passed ts 0.
				if (((curFrameTS-lastFrameTS) <= 0) && (ts != 0)) {
					mVideoDecoder.releaseOutputBuffer(outputBufferIndex, false);
				} else {
					mVideoDecoder.releaseOutputBuffer(outputBufferIndex, true);
				}
				lastRenderTS = System.currentTimeMillis();
				lastFrameTS = curFrameTS;
				// notify listeners after the output buffer is released
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyListener();
					}
				});
				break;
			}
			
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "h264DecodeFrame IllegalStateException e:"+e);
		        return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "h264DecodeFrame e:"+e);
		        return -1;
		}
		
		return 0;
	}
	
	

	/**
	 * Saves the TextureView's current frame as a JPEG at quality 90 under the given directory and
	 * name, then asks the media scanner to index it. The directory is created only when external
	 * storage is mounted.
	 */
	public void saveTextureView4Thumbnail(TextureView mCamerTextureView,String mSaveFilePath,String FileName) {

        Bitmap photobitmap4Thumbnail = mCamerTextureView.getBitmap();

			File photofile;
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.i(TAG, "saveTextureView4Thumbnail path:"+mSaveFilePath);
				File dirFile = new File(mSaveFilePath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			photofile = new File(mSaveFilePath, FileName);
			Log.d(TAG, "saveTextureView4Thumbnail FileName:"+FileName);
			try {
				FileOutputStream out = new FileOutputStream(photofile);
				photobitmap4Thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// getBitmap returns a new bitmap owned here, so it is recycled after compressing.
				photobitmap4Thumbnail.recycle();
				Log.i(TAG, "saveTextureView4Thumbnail photobitmap4Thumbnail.recycle!");
				out.flush();
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "saveTextureView4Thumbnail Photo e:"+e);
				e.printStackTrace();
			}
		updateGallery(photofile.getAbsolutePath());	
    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked after erasure, so the original exception object is thrown as
		// is; the return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
