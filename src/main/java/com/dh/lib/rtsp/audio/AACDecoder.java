/*
 * Decodes AAC audio from an RTSP session with Android's MediaCodec and plays the PCM through an
 * AudioTrack. The constructor submits a worker to a one-thread executor; that worker configures
 * the codec from the SDP sample rate and channel count, then drains bufferQueue, feeding one frame
 * per pass to AACDecoderAndPlay. onFrameDataReceive, the frame listener entry point, strips a
 * 4-byte AU header and enqueues. The AudioTrack is built when the codec reports its output format
 * and is replaced on each later report. release() only raises isStop; the worker stops and frees
 * the codec and track itself.
 */
package com.dh.lib.rtsp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.dh.lib.rtsp.Decoder;
import com.dh.lib.rtsp.RtspClient;
import com.dh.lib.rtsp.stream.frame.FrameData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AACDecoder implements Decoder{
    private final static String tag = "AACStream";
    /**
     * Used only to pick the two fixed csd-0 entries in configMediaDecoder; other channel and rate
     * pairs take the computed config.
     */
    private final int AUDIO_CHANNEL_MONO = 1;
    private final int AUDIO_CHANNEL_STEREO = 2;
    private final int AUDIO_SAMPLE_RATE_24K = 24000;
    private final int AUDIO_SAMPLE_RATE_48K = 48000;
    /**
     * Number of bytes addADTS2AudioPacket prepends in front of each payload.
     */
    private static final int AUDIO_ADTS_HEADER_LEN = 7;
    /**
     * Poll wait in microseconds, so an idle worker rechecks isStop about every millisecond.
     */
    private static final int TIMEOUT_US = 1000;

    /**
     * Null until the codec reports an output format or initialAudioTrack runs; until then decoded
     * PCM is discarded.
     */
    private AudioTrack audioTrack;
    /**
     * Unbounded, so put never blocks the caller of onFrameDataReceive; the worker thread is the
     * only consumer.
     */
    private LinkedBlockingDeque<FrameData> bufferQueue = new LinkedBlockingDeque<>();
    /**
     * Written by release() on the caller's thread and read by the worker, hence volatile.
     */
    private volatile boolean isStop;

    private RtspClient.SDPInfo sdpInfo;

    private MediaCodec mMeidaCodec;

    /**
     * Both stay 0 until configMediaDecoder parses them from the SDP; initialAudioTrack and the
     * instance addADTS2AudioPacket read them too.
     */
    private int sampleRate = 0;
    private int channel = 0;

    private MediaCodec.BufferInfo audioInfo;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    /**
     * One thread, so codec setup, the decode loop, format updates and teardown all run on the same
     * worker.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private Runnable hardwareDecodeThread = new Runnable() {
        @Override
        public void run() {
            // The result is ignored: if setup fails the loop still runs and each frame is rejected
            // by the null check in AACDecoderAndPlay.
            configMediaDecoder();
            // isStop is checked only between frames. poll waits at most TIMEOUT_US on an empty
            // queue, so after release() the loop ends without another frame arriving.
            while (!Thread.interrupted() && !isStop) {
                try {
                    // An interrupt during poll is caught below, which clears the interrupt flag,
                    // so the loop then ends only through isStop.
                    FrameData frameData = bufferQueue.poll(TIMEOUT_US, TimeUnit.MICROSECONDS);
                    if (frameData == null) {
                        continue;
                    }
                    // The whole array is fed, since removeAUHeader already sized it to the
                    // payload.
                    AACDecoderAndPlay(frameData.getData(), frameData.getData().length);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The codec and the AudioTrack are torn down on the worker thread after the loop exits.
            if (mMeidaCodec != null) {
                try {
                    mMeidaCodec.stop();
                    mMeidaCodec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMeidaCodec = null;
            }
            if(audioTrack != null){
                try {
                    Log.d(tag, "audioTrack log: release while: " + audioTrack);
                    audioTrack.flush();
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts the worker at once, so frames may be queued right after construction; they wait in
     * the queue until the codec is set up. sdpInfo must not be null, as the log line reads it.
     */
    public AACDecoder(RtspClient.SDPInfo sdpInfo) {
        this.sdpInfo = sdpInfo;
        Log.d(tag, "configMediaDecoder------->" + "AACDecoder: " + sdpInfo.samplingRate);
        startMediaHardwareDecode();
    }

    public void startMediaHardwareDecode(){
        executor.execute(hardwareDecodeThread);
    }
    /**
     * Builds and starts an AAC decoder only above API 15; otherwise it returns false and
     * mMeidaCodec stays null. Holds the instance lock, shared with the AudioTrack methods.
     */
    private synchronized boolean configMediaDecoder(){
        boolean configResult = false;
        if(Build.VERSION.SDK_INT > 15) {
            try {
                Log.d(tag, "configMediaDecoder-------> ");
                mMeidaCodec = MediaCodec.createDecoderByType("audio/mp4a-latm");
                Log.d(tag, "configMediaDecoder-------> " + sdpInfo.samplingRate);
                // With no rate in the SDP both values stay 0; if only the channel fails to parse,
                // the parsed rate is kept and channel stays 0.
                if (sdpInfo.samplingRate != null) {
                    try {
                        sampleRate = Integer.parseInt(sdpInfo.samplingRate);
                        channel = Integer.parseInt(sdpInfo.channel);
                        Log.d(tag, "configMediaDecoder-------> " + "sampleRate:" + sampleRate + "," +
                                "channel:" + channel);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                MediaFormat mAudioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channel);

                // AudioSpecificConfig passed as csd-0
                byte[] data = null;
                ByteBuffer bb = null;
                // csd-0 is chosen by an exact match on channel and rate. Any other combination
                // gets a config built from the rate index and channel.
                if (channel == AUDIO_CHANNEL_STEREO && sampleRate == AUDIO_SAMPLE_RATE_48K) {
                    data = new byte[]{(byte) 0x11, (byte) 0x90};
                    bb = ByteBuffer.wrap(data);
                } else if (channel == AUDIO_CHANNEL_MONO && sampleRate == AUDIO_SAMPLE_RATE_24K) {
                    data = new byte[]{0x13, 0x08};
                    bb = ByteBuffer.wrap(data);
                } else {
                    // Example: 44100 Hz stereo gives freqIdx 4, so the bytes are 0x10 | 2 = 0x12
                    // and (0 << 7) | (2 << 3) = 0x10; 16000 Hz mono gives index 8 and bytes 0x14,
                    // 0x08.
                    int freqIdx = getFreqIdx(sampleRate);
                    data = new byte[]{(byte) (0x10 | (freqIdx >> 1)),
                            (byte) (((freqIdx & 1) << 7) | ((channel & 0xF) << 3))};
                    bb = ByteBuffer.wrap(data);
                }
                Log.v(tag, "DecodeVideoInitial nativeSetSurface codec!= null AAC Config bytes:"
                        + data.toString());
                mAudioFormat.setByteBuffer("csd-0", bb);
                mMeidaCodec.configure(mAudioFormat, null, null, 0);
                mMeidaCodec.start();
                Log.d(tag, "<----------configMediaDecoder ");
                isStop = false;
                configResult = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // A codec that was created but failed to configure or start is released, so the
                // loop sees null instead of an unstarted codec.
                e.printStackTrace();
                if (mMeidaCodec != null) {
                    mMeidaCodec.release();
                    mMeidaCodec = null;
                }
            }
        }
        return configResult;
    }

    /**
     * Returns the rate's position in the table, e.g. 22050 gives 7; any rate not listed, including
     * 0, falls back to 4, the slot for 44100.
     */
    private static int getFreqIdx(int rate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == rate) {
                return i;
            }
        }
        return 4;
    }

    /**
     * Builds a track only for 1 or 2 channels, sized to the platform minimum buffer; for any other
     * count audioTrack is left as it was and nothing new plays. A play failure is logged and the
     * track kept.
     */
    public synchronized void initialAudioTrack() {
        Log.d(tag, "audioTrack log initialAudioTracke:" + channel);
        if (channel == 1) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        } else if (channel == 2) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        }
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the track with one matching the codec's reported output: 1 channel gives mono, any
     * other count stereo. If play() fails, the new track is released and initialAudioTrack retries
     * with the SDP values.
     */
    private synchronized void updateAudioFormat(int audioSampleRate, int audioChannel) {

        Log.d(this.tag, "Decoder updateAudioOutFormat audiotrack audioSampleRate:"
                + audioSampleRate + "," + "audioChannel:" + audioChannel);
        if (audioTrack != null) {
            try {
                Log.d(this.tag, "audioTrack log: release: " + audioTrack);
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (audioChannel == 1) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        } else if (audioChannel == 2) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);
        }
        Log.d(this.tag, "audioTrack log audioTrack.play():" + audioTrack);
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioTrack.release();
            audioTrack = null;
            initialAudioTrack();
        }
    }

    /**
     * Queues at most one input and takes at most one output per call, so output can trail input by
     * several calls. Returns -1 when there is no codec and 0 otherwise.
     */
    private int AACDecoderAndPlay(byte[] audioData, int sampleSize) {
        int result = 0;
        final int timeoutUs = 1000;

        if(mMeidaCodec == null){
            Log.e(tag, "Decoder AACDecoderAndPlay mAudioDecoder == null !!");
            return -1;
        }
        inputBuffers = mMeidaCodec.getInputBuffers();
        outputBuffers = mMeidaCodec.getOutputBuffers();
        audioInfo = new MediaCodec.BufferInfo();
        // Timeout 0: if no input buffer is free the frame is dropped, but an output is still
        // collected below.
        int inIndex = mMeidaCodec.dequeueInputBuffer(0);
        if (inIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inIndex];
            buffer.clear();
            buffer.put(audioData, 0, sampleSize);
            if (sampleSize < 0) {
                Log.d(tag, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                mMeidaCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mMeidaCodec.queueInputBuffer(inIndex, 0, sampleSize, 0, 0);
            }
        }

            // Waits up to 1 ms for a single output; outputs still pending are taken on later
            // calls.
            int outIndex = mMeidaCodec.dequeueOutputBuffer(audioInfo, timeoutUs);
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.d(tag, "AACDecoderAndPlay INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = mMeidaCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat format = mMeidaCodec.getOutputFormat();
                    Log.d(tag, "AACDecoderAndPlay New format " + format);
                    // This is where the AudioTrack is first built during decoding, using the
                    // codec's own rate and channel count rather than the SDP values.
                    updateAudioFormat(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.e(tag, "AACDecoderAndPlay dequeueOutputBuffer timed out!");
                    break;
                default:
                    // Copies audioInfo.size bytes of PCM and writes them if a track exists; the
                    // buffer goes back to the codec either way, with render false since there is
                    // no surface.
                    ByteBuffer outBuffer = outputBuffers[outIndex];
                    final byte[] chunk = new byte[audioInfo.size];
                    outBuffer.get(chunk);
                    outBuffer.clear();
                    if (audioTrack != null) {
                        audioTrack.write(chunk, 0, audioInfo.size);
                    }
                    mMeidaCodec.releaseOutputBuffer(outIndex, false);
                    break;
            }
        return result;
    }

    @Override
    public void release() {
        isStop = true;
        executor.shutdown();
        Log.d(tag, "audioTrack log: isStop: " + isStop);
    }
    @Override
    public void onFrameDataReceive(FrameData frameData) {
        // Only AAC frames are handled; packets of 4 bytes or fewer carry no payload after the AU
        // header and are dropped.
        if (frameData.getFrameFormat() == FrameData.FrameFormat.AAC) {
            if (frameData.getData() == null || frameData.getData().length <= 4) {
                Log.w(tag, "onFrameDataReceive drop AAC packet without payload");
                return;
            }
            removeAUHeader(frameData);
            try {
                bufferQueue.put(frameData);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Remove AU Header in audio packets.
     *
     * @param frameData
     */
    public static void removeAUHeader(FrameData frameData) {
        // Drops a fixed 4 bytes in place on the given frame, e.g. 204 bytes become 200; null or
        // shorter data becomes an empty array.
        byte[] src = frameData.getData();
        int srcLen = src == null ? 0 : src.length;
        byte[] tmp = new byte[Math.max(0, srcLen - 4)];
        if (tmp.length > 0) {
            System.arraycopy(src, 4, tmp, 0, tmp.length);
        }

        frameData.setData(tmp);
    }

    /**
     * Adding ADTS header for raw audio data. Sample rate and channel are field
     * values from server.
     *
     * @param frameData
     */
    public void addADTS2AudioPacket(FrameData frameData) {

        if (frameData.getFrameFormat() == FrameData.FrameFormat.AAC) {
            // Payload is copied 7 bytes in, leaving room for the header written at the end.
            byte[] tmp = new byte[frameData.getData().length + AUDIO_ADTS_HEADER_LEN];
            for (int i = 0; i < tmp.length - AUDIO_ADTS_HEADER_LEN; i++) {
                tmp[i + AUDIO_ADTS_HEADER_LEN] = frameData.getData()[i];// 0->7 ; 1 -> 8 ;
            }

            // full frame length includes the length of header and AAC frame
            int fullFrameLen = tmp.length;

            // With channel 2 the divisor is 2047, so a 200-byte frame gives 0; only its low two
            // bits reach byte 6.
            int adtsCount = fullFrameLen / (channel * 1024 - 1);
            Log.e("dh", "addADTS2AudioPacket sampleRate :"+sampleRate+", channel:"+channel);
            // fill in ADTS data
            byte[] ret = new byte[]{
                    (byte) 0xFF,
                    (byte) 0xF1,
                    0,
                    0,
                    0,
                    0,
                    (byte) 0xFC};
            // Rates not listed keep index 4.
            int freqIdx = 4;

            switch (sampleRate) {
                case 8000:
                    freqIdx = 11;
                    break;
                case 11025:
                    freqIdx = 10;
                    break;
                case 12000:
                    freqIdx = 9;
                    break;
                case 16000:
                    freqIdx = 8;
                    break;
                case 22050:
                    freqIdx = 7;
                    break;
                case 24000:
                    freqIdx = 6;
                    break;
                case 32000:
                    freqIdx = 5;
                    break;
                case 44100:
                    freqIdx = 4;
                    break;
                case 48000:
                    freqIdx = 3;
                    break;
                case 64000:
                    freqIdx = 2;
                    break;
                case 88200:
                    freqIdx = 1;
                    break;
                case 96000:
                    freqIdx = 0;
                    break;
            }
            ret[0] = ((byte) 0xFF);
            ret[1] = ((byte) 0xF1);

            // Worked example, 48000 Hz stereo, 193-byte payload: fullFrameLen 200 (0xC8), freqIdx
            // 3, so byte 2 = 0x40 | 0x0C = 0x4C, byte 3 = 0x80, byte 4 = 0xC8 >> 3 = 0x19, byte 5
            // = 0x1F, byte 6 = 0xFC.
            ret[2] = (byte) 0x40;
            ret[2] = (byte) (ret[2] | (freqIdx << 2));
            ret[2] = (byte) (ret[2] | ((channel & 4) >> 2));
            ret[3] = ((byte) ((channel & 3) << 6));
            // Frame length is 13 bits split over bytes 3, 4 and 5: top 2 bits, middle 8, low 3;
            // lengths above 8191 lose their high bits.
            ret[3] = (byte) (ret[3] | ((fullFrameLen & 0x1800) >> 11));
            ret[4] = ((byte) ((fullFrameLen & 0x1FF8) >> 3));
            ret[5] = ((byte) ((fullFrameLen & 0x7) << 5));
            ret[5] = (byte) (ret[5] | 0x1F);
            ret[6] = ((byte) 252);
            ret[6] = (byte) (ret[6] | (adtsCount & 3));
            System.arraycopy(ret, 0, tmp, 0, ret.length);
            frameData.setData(tmp);
        }
    }

    /**
     * Same header as the instance method, but rate and channel come from the arguments, so it
     * needs no decoder instance or parsed SDP.
     */
    public static void addADTS2AudioPacket(FrameData frameData, int sampleRate , int channel) {

        if (frameData.getFrameFormat() == FrameData.FrameFormat.AAC) {
            byte[] tmp = new byte[frameData.getData().length + AUDIO_ADTS_HEADER_LEN];
            for (int i = 0; i < tmp.length - AUDIO_ADTS_HEADER_LEN; i++) {
                tmp[i + AUDIO_ADTS_HEADER_LEN] = frameData.getData()[i];// 0->7 ; 1 -> 8 ;
            }

            // full frame length includes the length of header and AAC frame
            int fullFrameLen = tmp.length;

            int adtsCount = fullFrameLen / (channel * 1024 - 1);
            Log.e("dh", "addADTS2AudioPacket sampleRate :"+sampleRate+", channel:"+channel);
            // fill in ADTS data
            byte[] ret = new byte[]{
                    (byte) 0xFF,
                    (byte) 0xF1,
                    0,
                    0,
                    0,
                    0,
                    (byte) 0xFC};
            int freqIdx = 4;

            switch (sampleRate) {
                case 8000:
                    freqIdx = 11;
                    break;
                case 11025:
                    freqIdx = 10;
                    break;
                case 12000:
                    freqIdx = 9;
                    break;
                case 16000:
                    freqIdx = 8;
                    break;
                case 22050:
                    freqIdx = 7;
                    break;
                case 24000:
                    freqIdx = 6;
                    break;
                case 32000:
                    freqIdx = 5;
                    break;
                case 44100:
                    freqIdx = 4;
                    break;
                case 48000:
                    freqIdx = 3;
                    break;
                case 64000:
                    freqIdx = 2;
                    break;
                case 88200:
                    freqIdx = 1;
                    break;
                case 96000:
                    freqIdx = 0;
                    break;
            }

            ret[0] = (byte) 0xFF;
            ret[1] = (byte) 0xF1;
            ret[2] = (byte) 0x40;
            // Compound |= narrows back to byte implicitly, matching the explicit casts in the
            // instance method.
            ret[2] |= freqIdx << 2;

            ret[2] |= (channel & 4) >> 2;
            ret[3] = (byte) ((channel & 3) << 6);

            ret[3] |= (fullFrameLen & 0x1800) >> 11;
            ret[4] = (byte) ((fullFrameLen & 0x1FF8) >> 3);
            ret[5] = (byte) ((fullFrameLen & 0x7) << 5);

            ret[5] |= 0x1F;
            ret[6] = (byte) 0xFC;
            ret[6] |= adtsCount & 0x3;

            System.arraycopy(ret, 0, tmp, 0, ret.length);

            frameData.setData(tmp);
        }
    }
}
