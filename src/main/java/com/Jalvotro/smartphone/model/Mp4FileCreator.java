/*
 * A single shared instance takes streaming frames from the frame-data listener and writes them
 * through a CecFFMPEGSaveStream into recorded files. Most public methods hand their arguments
 * straight to that stream. onFrameDataReceive is where the routing happens. It pushes the
 * timestamps, sends the codec extra data once after each initialization and writes audio while
 * saving is on. Video goes one of two ways: decoded JPEG pixels go to the 4in1 path, and H264
 * frames go to a path whose record state follows the stream's receive state. The start and stop
 * methods toggle bIsSaveFrame and bIsSaveMjpegFrame, and these flags decide which frames get
 * written.
 */
package com.Jalvotro.smartphone.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.util.CecFFMPEGSaveStream;
import com.Jalvotro.smartphone.util.Log;

public class Mp4FileCreator implements IMp4FileCreator, IFrameDataListener {
    static String TAG = "Mp4FileCreator Log";
    private boolean                bIsSaveFrame = false;
    private boolean                bIsSaveMjpegFrame = false;
    /**
     * Set once the SPS/PPS and AAC extra data have been passed on, and cleared by initData, so
     * each new initialization sends the extra data again.
     */
    private boolean                bIsFirstgetSPSAndPPSFlag = false;
    /**
     * Wall-clock milliseconds taken in saveFrame4in1Initial; JPEG frame times are measured as
     * offsets from this value.
     */
    private long                   startTime;
    private byte []                merageSpsPps;
    /**
     * Replaced by the AAC config array from the stream the first time the extra data is sent.
     */
    private byte []                aacExtraData = new byte[2];
    /**
     * Created eagerly, and getInstance hands out this same object to every caller.
     */
    private static Mp4FileCreator  instance = new Mp4FileCreator();

    /**
     * Only the ordinals reach the save stream as aState: H264_RECIDLE is 0, H264_REC_INIT is 1,
     * H264_REC_ACTIVE is 2 and H264_REC_CLOSE is 3.
     */
    private enum H264RecordState {
        H264_RECIDLE,
        H264_REC_INIT,
        H264_REC_ACTIVE,
        H264_REC_CLOSE
    }

    /**
     * The ordinal is used as the track index, so VIDEO is 0 and AUDIO is 1.
     */
    private enum TrackType {
        VIDEO,
        AUDIO
    }
    private CecFFMPEGSaveStream mCecFFMPEGSaveStream;

    private Mp4FileCreator() {
        mCecFFMPEGSaveStream = new CecFFMPEGSaveStream();
    }

    public void updateContext(Context context) {
    }

    public static Mp4FileCreator getInstance() {
        return instance;
    }

    private void initData(){
        bIsFirstgetSPSAndPPSFlag = false;
    }

    @Override
    public int setupArchiveDir(String descDirPath) {
        return mCecFFMPEGSaveStream.CFFMPEGSetupArchiveDir(descDirPath);
    }

    @Override
    public int setupArchiveDir4in1(String descDirPath) {
        return mCecFFMPEGSaveStream.CFFMPEGSetupArchiveDir4in1(descDirPath);
    }

    @Override
    public int saveFrameInitial(int width, int height) {
        initData();
       return mCecFFMPEGSaveStream.CFFMPEGSaveFrameInitial(width,height);
    }

    @Override
    public int saveFrame4in1Initial(int width, int height,int numOfFrame,long currentmsecs) {
        initData();
        // The start time recorded here becomes the base for the JPEG frame offsets computed in
        // onFrameDataReceive.
        startTime = System.currentTimeMillis();
       return mCecFFMPEGSaveStream.CFFMPEGSaveFrameInitial4in1(width,height,numOfFrame,startTime);
    }

    @Override
    public int setStreamFps(double aFps) {
        return mCecFFMPEGSaveStream.CFFMPEGSetStreamFps(aFps);
    }

    @Override
    public int updateFrameResolution(int width, int height) {
        return mCecFFMPEGSaveStream.CFFMPEGUpdateFrameResolution(width,height);
    }

    @Override
    public void setTimestamp(long videoTimestamp, long audioTimestamp) {
       mCecFFMPEGSaveStream.CFFMPEGSetTimestamp(videoTimestamp, audioTimestamp);
    }

    @Override
    public int saveAudio(byte[] aData, int aLen, int aTrack, long aDurMs) {
        return mCecFFMPEGSaveStream.CFFMPEGSaveAudio(aData,aLen,aTrack,aDurMs);
    }

    @Override
    public  int setCodecCtxExtraData(byte[] videoExtraData,int videoExtraDataLen,byte[] audioExtraData,int audioExtraDataLen)
    {
       return mCecFFMPEGSaveStream.CFFMPEGSetCodecCtxExtraData(videoExtraData,videoExtraDataLen,audioExtraData,audioExtraDataLen);
    }

    @Override
    public int saveFrame(byte[] aData, int aLen,
                         int aState, int aTrack, long aDurMs)
    {
        return mCecFFMPEGSaveStream.CFFMPEGSaveFrame(aData,aLen,aState,aTrack,aDurMs);
    }

    @Override
    public int saveFrame(byte[] aData, int aLen,
                         int aState, int aTrack, long aDurMs,int isKeyFrame)
    {
        return mCecFFMPEGSaveStream.CFFMPEGSaveFrameNew(aData,aLen,aState,aTrack,aDurMs,isKeyFrame);
    }

    @Override
    public int saveFrame(byte[] aData, int aLen,
                         int aState, int aTrack) {
        return mCecFFMPEGSaveStream.CFFMPEGSaveFrame(aData,aLen,aState,aTrack);

    }

    @Override
    public void saveFrame2CloseFile() {
        mCecFFMPEGSaveStream.CFFMPEGSaveFrame2CloseFile();
    }

    @Override
    public int getSaveReceiveRtpState() {
        return mCecFFMPEGSaveStream.CFFMPEGSaveReceiveRtpState();
    }

    @Override
    public int saveFrame4in1(byte[] pixelDataFrontCamera,
                             byte[] pixelDataRearCamera,
                             byte[] pixelDataLeftCamera,
                             byte[] pixelDataRightCamera,long currentmsecs)
    {
       return mCecFFMPEGSaveStream.CFFMPEGSaveFrame4in1(pixelDataFrontCamera,pixelDataRearCamera,pixelDataLeftCamera,pixelDataRightCamera,currentmsecs);
    }

    @Override
    public void stopSaveFrame4in1()
    {
        // The flag is cleared before the 500 ms pause so onFrameDataReceive stops passing new JPEG
        // frames to saveFrame4in1. A frame already past the flag check then has that time to
        // finish before the stream's 4in1 stop runs.
        bIsSaveMjpegFrame = false;
        Log.e(TAG, "Mp4FileCreator stopSaveFrame4in1 bIsSaveMjpegFrame:"+bIsSaveMjpegFrame);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCecFFMPEGSaveStream.CFFMPEGStopSaveFrame4in1();
    }

    @Override
    public void startSave4in1Frame()
    {
        bIsSaveMjpegFrame = true;
    }

    @Override
    public void startSaveFrame() {
        bIsSaveFrame = true;
    }

    @Override
    public void stopSaveFrame() {
        bIsSaveFrame = false;
        // The flag is cleared before closing, so H264 frames arriving afterwards are no longer
        // written.
        saveFrame2CloseFile();
    }
    @Override
    public void onFrameDataReceive(FrameData frameData) {

        // A null frame, or a frame without a streaming config, is only logged and nothing is
        // saved.
        if(frameData != null && frameData.getStreamingConfig() != null) {
            setTimestamp(frameData.getStreamingConfig().getVideoTimestamp(), frameData.getStreamingConfig().getAudioTimestamp());
            // Extra data is sent only from the first frame carrying both SPS/PPS and an AAC config
            // after initData; configs that arrive later are ignored until the next initialization.
            if(frameData.getStreamingConfig().getAacConfig() != null && frameData.getStreamingConfig().getSpsPps() != null && !bIsFirstgetSPSAndPPSFlag ) {
                merageSpsPps = new byte[frameData.getStreamingConfig().getSpsPps().length];
                merageSpsPps = frameData.getStreamingConfig().getSpsPps();
                aacExtraData = frameData.getStreamingConfig().getAacConfig();
                Log.d(TAG,"Mp4FileCreator onFrameDataReceive merageSpsPps:"+merageSpsPps+", aacExtraData:"+aacExtraData);
                setCodecCtxExtraData(merageSpsPps, merageSpsPps.length,aacExtraData,aacExtraData.length);
                bIsFirstgetSPSAndPPSFlag = true;
            }
            // Audio is written only while bIsSaveFrame is set, and the frame's RTP-domain
            // timestamp is passed as the duration argument.
            if(frameData.isAudio() && bIsSaveFrame){
                Log.d(TAG,"Mp4FileCreator onFrameDataReceive bIsSaveFrame:"+bIsSaveFrame+",getSaveReceiveRtpState:"+getSaveReceiveRtpState()+",frameData.getRtpDomainTs():"+frameData.getRtpDomainTs());
                saveAudio(frameData.getData(),(int)frameData.getLength(),TrackType.AUDIO.ordinal(),frameData.getRtpDomainTs());
            }
            Log.d(TAG,"Mp4FileCreator onFrameDataReceive frameData.getFrameType():"+frameData.getFrameType()+",getSaveReceiveRtpState:"+getSaveReceiveRtpState()+",frameData.getRtpDomainTs():"+frameData.getRtpDomainTs()+",bIsSaveFrame:"+bIsSaveFrame+" ,bIsSaveMjpegFrame:"+bIsSaveMjpegFrame+",frameData.getLength():"+frameData.getLength());
            if (frameData.isVideo()) {
                // JPEG frames take the decode path only while 4in1 saving is on; every other video
                // frame, including JPEG frames while 4in1 saving is off, goes to the H264 branch.
                if(bIsSaveMjpegFrame && frameData.getFrameType() == FrameData.FrameType.JPEG){
                    // For example, with startTime at 10000 and the clock at 10040, the frame is
                    // saved at offset 40 ms.
                    long currentTime = System.currentTimeMillis() - startTime;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(frameData.getData(),0,(int)frameData.getLength());
                    // A JPEG that BitmapFactory cannot decode returns null, and that frame is
                    // dropped without being saved.
                    if (bitmap != null) {
                        byte[] rgbtemp = bmp2RGB888Array(bitmap);
                        // Only the first pixel slot is filled, and the other three camera slots
                        // are passed as null.
                        saveFrame4in1(rgbtemp, null, null, null, currentTime);
                    }
                }else{
                    // Only H264 I-frames are marked as key frames (1); every other frame type
                    // passes 0.
                    int keyFrame = (frameData.getFrameType() == FrameData.FrameType.H264_I_FRAME  ) ? 1 : 0;
                    Log.i(TAG,"Mp4FileCreator onFrameDataReceive Video bIsSaveFrame:"+bIsSaveFrame+" ,getSaveReceiveRtpState():"+getSaveReceiveRtpState());
                    // A receive state of 0 sends the frame as H264_REC_INIT (1), and a state of 1
                    // or 2 sends it as H264_REC_ACTIVE (2). With saving off and the state at 2,
                    // the file is closed instead. Any other combination writes nothing, and each
                    // condition queries the state afresh.
                    if (bIsSaveFrame && getSaveReceiveRtpState() == 0)
                    {
                        saveFrame(frameData.getData(), (int) frameData.getLength(), H264RecordState.H264_REC_INIT.ordinal(), TrackType.VIDEO.ordinal(), frameData.getRtpDomainTs(), keyFrame);
                    }
                    else if(bIsSaveFrame && getSaveReceiveRtpState() == 1)
                    {
                        saveFrame(frameData.getData(), (int) frameData.getLength(), H264RecordState.H264_REC_ACTIVE.ordinal(), TrackType.VIDEO.ordinal(), frameData.getRtpDomainTs(), keyFrame);
                    }
                    else if(bIsSaveFrame  && getSaveReceiveRtpState() == 2)
                    {
                        saveFrame(frameData.getData(), (int) frameData.getLength(), H264RecordState.H264_REC_ACTIVE.ordinal(), TrackType.VIDEO.ordinal(), frameData.getRtpDomainTs(), keyFrame);
                    }
                    else if(bIsSaveFrame == false && getSaveReceiveRtpState() == 2)
                    {
                        saveFrame2CloseFile();
                    }
                }
            }
        }else{
            Log.e(TAG,"Mp4FileCreator onFrameDataReceive frameData:"+frameData+", frameData.getStreamingConfig():"+(frameData != null ? frameData.getStreamingConfig() : null));
        }
    }

    @Override
    public void updateSaveStreamAudioInfo(int audioSampleRate, int audioChannel) {
        Log.d(TAG,"Mp4FileCreator updateSaveStreamAudioInfo audioSampleRate:"+audioSampleRate+ " ,audioChannel:"+audioChannel);
        // The stream receives the channel count first and the sample rate second, the reverse of
        // this method's parameter order.
        mCecFFMPEGSaveStream.CFFMPEGSaveStreamUpdateAudioInfo(audioChannel,audioSampleRate);
    }

    private byte[] bmp2RGB888Array(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Log.i(TAG,"Mp4FileCreator bmp2RGB888Array Bmp2RGB888 w:"+w+" h:"+h+" bitmap:"+bitmap);
        // Holds one packed ARGB int per pixel, using a row stride of w.
        int []pixels = new int[w*h];
        bitmap.getPixels(pixels,0,w,0,0,w,h);
        byte[] rgb = addBMP_RGB_888(pixels, w,h);
        Log.i(TAG,"Mp4FileCreator bmp2RGB888Array Bmp2RGB888 rgb:"+rgb);
        return rgb;
    }

    // Packs ARGB pixels into RGB888 bytes, walking the rows from the bottom up.
    private byte[] addBMP_RGB_888(int[] b, int w, int h) {
        int len = b.length;
        Log.i(TAG,"Mp4FileCreator addBMP_RGB_888 Bmp2RGB888 addBMP_RGB_888 b.length="+b.length);
        byte buffer[] = new byte[w * h * 3] ;
        int  bufferIndex = 0;
        // i is the last index of each row, starting from the bottom row. For w=2 and h=2 (len 4),
        // i=3 covers indices 2 and 3, i=1 covers indices 0 and 1, and i=-1 ends the loop. Rows
        // therefore come out bottom-up, each read left to right.
        for (int i = len - 1; i >= w - 1; i -= w) {
            int end = i, start = i - w + 1;
            for (int j = start; j <= end; j++) {
                // Bytes are written in R, G, B order and the alpha byte is dropped by the casts;
                // for example, 0xFF112233 becomes 0x11, 0x22, 0x33.
                buffer[bufferIndex + 2] = (byte) (b[j] >> 0);
                buffer[bufferIndex + 1] = (byte) (b[j] >> 8);
                buffer[bufferIndex] = (byte) (b[j] >> 16);
                bufferIndex += 3;
            }
        }
        Log.i(TAG,"Mp4FileCreator addBMP_RGB_888 Bmp2RGB888 addBMP_RGB_888 buffer:"+buffer);
        return buffer;
    }
}
