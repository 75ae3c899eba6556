/*
 * Plays 16-bit PCM audio through an Android AudioTrack that is sized from the SDP sampling rate
 * and channel count. The constructor builds and starts the track, then starts a thread that drains
 * bufferQueue into it. onFrameDataReceive writes AUDIO frames straight to the track. release stops
 * the thread and tears the track down, and any write after that is skipped because the track is
 * null.
 */
package com.dh.lib.rtsp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dh.lib.rtsp.Decoder;
import com.dh.lib.rtsp.RtspClient;
import com.dh.lib.rtsp.stream.frame.FrameData;

import java.util.concurrent.LinkedBlockingDeque;

public class PCMDecoder implements Decoder {
    private static String tag = "PCMDecoder";

    /**
     * volatile so that the play thread sees the flag that release sets from another thread.
     */
    private volatile boolean isStop = false;
    private LinkedBlockingDeque<byte[]> bufferQueue = new LinkedBlockingDeque<>();
    private AudioTrack audioTrack;
    private RtspClient.SDPInfo sdpInfo;

    private Thread playThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                // The loop leaves once isStop is set.
                if (isStop) {
                    break;
                }
                try {
                    // Blocks until a buffer arrives; the interrupt from release ends the wait with
                    // InterruptedException, and the loop then checks isStop and exits.
                    byte[] data = bufferQueue.take();

                    if (audioTrack != null) {
                        audioTrack.write(data, 0, data.length);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    public PCMDecoder(RtspClient.SDPInfo sdpInfo) {
        this.sdpInfo = sdpInfo;
        // Throws NumberFormatException if samplingRate is not a decimal integer.
        int SAMPLE_RATE = Integer.parseInt(sdpInfo.samplingRate);
        Log.d(tag, "PCMDecoder SAMPLE_RATE:" + SAMPLE_RATE + ", sdpInfo.channel:"+sdpInfo.channel);
        // Only the channel values "1" and "2" get a track, with a minimum-size stream buffer; any
        // other value leaves audioTrack null.
        if(sdpInfo.channel.equals("1")){
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        }else if(sdpInfo.channel.equals("2")){
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        }

        if (audioTrack != null) {
            audioTrack.play();
        }
        playThread.start();
    }

    @Override
    public void release() {
        // The flag is set before the interrupt, so the woken thread sees it and leaves instead of
        // waiting again.
        isStop = true;
        playThread.interrupt();
        if(audioTrack != null){
            try {
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFrameDataReceive(FrameData frameData) {
        if(frameData.getFrameType() == FrameData.FrameType.AUDIO) {
            if(audioTrack != null){
                audioTrack.write(frameData.getData(), 0, frameData.getData().length);
            }
        }
    }
}
