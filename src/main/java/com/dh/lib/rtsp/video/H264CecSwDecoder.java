/*
 * Decodes an H.264 stream in software through the CecFFMPEG native wrapper and renders it onto a
 * Surface. onFrameDataReceive queues video frames. setSurface starts a HandlerThread running
 * decodeThread, which configures the decoder, then takes queued buffers one by one and passes them
 * to native decoding. onFFMPEGVideo forwards size changes to the render-size listener. release
 * stops the loop, frees the native decoder under the lock that guards each decode call, then quits
 * the thread.
 */
package com.dh.lib.rtsp.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.CecFFMPEGListener;
import com.dh.lib.rtsp.RtspClient;
import com.dh.lib.rtsp.VideoDecoder;
import com.dh.lib.rtsp.stream.frame.FrameData;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class H264CecSwDecoder implements VideoDecoder, CecFFMPEGListener {
    /**
     * The tag
     */
    private static final String tag = "H264CecSwDecoder";

    /**
     * The surface to render on
     */
    private Surface surface;
    protected RtspClient.SDPInfo mSDPinfo;

    /**
     * Some parameter from SDP
     */
    byte[] header_sps;
    byte[] header_pps;

    // The stream type
    private static final String STREAM_TYPE = "video/avc";

    /**
     * Written by release on the caller's thread and read by the decode loop, so it is volatile for
     * the loop to see the change.
     */
    private volatile boolean isStop;

    private H264Decoder.RenderSizeListener renderSizeListener;
    private int width;
    private int height;

    /**
     * PAUSE releases the decoder and drops each buffer. CONFIG reconfigures and moves to
     * WAIT_I_FRAME, which drops buffers until a sequence parameter set arrives.
     */
    enum RestartStatus {NORMAL, PAUSE, CONFIG, WAIT_I_FRAME}

    private RestartStatus restartStatus = RestartStatus.NORMAL;
    private HandlerThread thread;
    private Handler mHandler;

    /**
     * The construct method
     *
     * @param sdpInfo The SDP info
     */
    @TargetApi(16)
    public H264CecSwDecoder(RtspClient.SDPInfo sdpInfo, H264Decoder.RenderSizeListener renderSizeListener) {
        // Field initializers, including cecFFMPEG declared near the end, run before this body, so
        // the wrapper already exists here.
        cecFFMPEG.setOnFFMPEGListener(this);
        this.renderSizeListener = renderSizeListener;
        mSDPinfo = sdpInfo;
    }

    private boolean configMediaDecoder() {
        // Uses fixed arguments rather than the SDP and binds the surface stored by setSurface, so
        // that surface must be set before the loop runs.
        cecFFMPEG.CFFMPEGInitial(640, 360, 1, 16000);
        cecFFMPEG.nativeSetSurface(surface, 0);
        return true;
    }

    // 储存视屏流的队列
    private LinkedBlockingDeque<byte[]> bufferQueue = new LinkedBlockingDeque<byte[]>();

    /**
     * mHandler is created in setSurface, so calling this earlier throws NullPointerException.
     */
    public void startMediaHardwareDecode() {
        mHandler.post(decodeThread);
    }

    public void stop() {

    }

    public void setSurface(Surface newSurface) {
        this.surface = newSurface;
        thread = new HandlerThread("H264StreamThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        startMediaHardwareDecode();
    }

    public void updateSurface(Surface surface) {

    }

    public void setImageView(Activity context, ImageView imageView) {

    }

    public void release() {
        Log.d(tag, "-------->release; ");
        bufferQueue.clear();
        isStop = true;

        if (cecFFMPEG != null) {
            // release sets isStop before taking this lock and the loop checks isStop under it, so
            // once release holds the lock no further decode call runs.
            synchronized (cecFFMPEG) {
                Log.d(tag, "-------->release 1; ");
                cecFFMPEG.nativeSetSurface(null, 0);
                Log.d(tag, "-------->release 2; ");
                cecFFMPEG.CFFMPEGRelease();
                Log.d(tag, "-------->release 3; ");
            }
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {

        }

        // removeCallbacks only drops a loop not yet started; a running loop is interrupted out of
        // take() and then sees isStop.
        if (mHandler != null) {
            mHandler.removeCallbacks(decodeThread);
            thread.interrupt();

            thread.quit();
        }
    }

    private boolean isFirst = true;

    public void onFrameDataReceive(FrameData data) {
        if (data.getFrameType() == FrameData.FrameType.VIDEO) {
            try {
                // The deque has no capacity bound, so put never waits for space; frames pile up if
                // decoding falls behind.
                bufferQueue.put(data.getData());
            } catch (InterruptedException e) {
                Log.e(tag, "The buffer queue is full , wait for the place..");
            }
        }
    }

    private ByteBuffer[] inputBuffers;

    private Runnable decodeThread = new Runnable() {

        @Override
        public void run() {
            byte[] tmpByte = null;
            int frameType;
            configMediaDecoder();
            Log.e(tag, "decodeThread init isStop:" + isStop);
            // Thread.interrupted clears the flag, so an interrupt arriving before this line is
            // consumed here and not seen by the loop test.
            Log.e(tag, "decodeThread init !Thread.interrupted():" + !Thread.interrupted());
            while (!Thread.interrupted() && !isStop) {
                try {
                    tmpByte = bufferQueue.take();

                    // The low five bits of the byte after a 4-byte start code give the H.264 NAL
                    // unit type; 0x67 & 0x1f is 7, a sequence parameter set. A buffer under five
                    // bytes throws, and the generic catch skips it.
                    frameType = tmpByte[4] & 0x1f;
                    switch (restartStatus) {
                        case NORMAL: {
                            break;
                        }
                        case PAUSE: {
                            Log.d(tag, "DecodeThread-------->PAUSE; ");
                            cecFFMPEG.CFFMPEGRelease();
                            continue;
                        }
                        case CONFIG: {
                            Log.d(tag, "hardwareDecodeThread-------->CONFIG; ");
                            configMediaDecoder();
                            // The buffer that triggered reconfiguration is dropped.
                            restartStatus = RestartStatus.WAIT_I_FRAME;
                            continue;
                        }
                        case WAIT_I_FRAME: {
                            Log.d(tag, "DecodeThread-------->WAIT_I_FRAME; ");
                            // The type 7 buffer that ends the wait is itself decoded.
                            if (frameType == 7) {
                                Log.d(tag, "DecodeThread-------->frameType:" + frameType);
                                restartStatus = RestartStatus.NORMAL;
                            } else {
                                continue;
                            }
                            break;
                        }
                    }
                    synchronized (cecFFMPEG) {
                        if (isStop) {
                            break;
                        }
                        cecFFMPEG.CFFMPEGDecoderSurfaceWithTS(tmpByte, tmpByte.length, 0);
                    }

                } catch (InterruptedException e) {
                    // Catching this clears the interrupt flag, so the loop exits only because
                    // release has already set isStop.
                    Log.e(tag, "Wait the buffer come..");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, "decodeThread Exception isStop:" + isStop);
                }
            }
            Log.e(tag, "decodeThread MeidaCodec.release isStop:" + isStop);
        }
    };

    private CecFFMPEG cecFFMPEG = new CecFFMPEG();

    @Override
    public void onFFMPEGVideo(int id, byte[] buf, int len, int width, int height) {

        // width and height start at 0, so the first decoded picture reports its size; two 1280x720
        // pictures in a row call update once.
        if (this.width != width || this.height != height) {
            Log.e(tag, "onFFMPEGVideo width:" + width + ",height:" + height);
            this.width = width;
            this.height = height;
            renderSizeListener.update(width, height);
        }
    }

    @Override
    public void onFFMPEGAudio(byte[] buf, int len) {

    }

    @Override
    public void onAudioFormatChanged(int sampleRate, int channels) {

    }
}
