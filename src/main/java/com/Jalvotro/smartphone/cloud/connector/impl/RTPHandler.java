package com.Jalvotro.smartphone.cloud.connector.impl;

import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;
import com.Jalvotro.smartphone.cloud.connector.IRTPHandler;
import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.model.Decoder;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.rtsp.FrameData.FrameType;
import com.Jalvotro.smartphone.rtsp.JPEGHeader;
import com.Jalvotro.smartphone.rtsp.RTPPacket;
import com.Jalvotro.smartphone.rtsp.StreamingConfig;
import com.Jalvotro.smartphone.rtsp.StreamingConfig.StreamAudioFormat;
import com.Jalvotro.smartphone.rtsp.StreamingConfig.StreamVideoFormat;
import com.Jalvotro.smartphone.util.Base64Coder;
import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * All parsing and frame-assembly state lives in fields shared across calls and changed without
 * synchronization, so datagrams must be handed in one at a time.
 */
public class RTPHandler implements IRTPDataListener, IRTPHandler {

    private static final int VIDEOTYPE_JPEG = 26;
    private static final int VIDEOTYPE = 96;
    private static final int VIDEOTYPE_2 = 99;

    private static final int AUDIOTYPE = 97;
    public static final int AUDIO_FREQUENCY = 48000;
    /**
     * Capacity of totalByte, 1 << 18 = 262144 bytes; appendToFrame rejects any write that would
     * grow a frame past this.
     */
    private static final int BUFFER = 0x1 << 18;
    private static final String TAG = "RTPHandler";

    /**
     * Sole receiver of every FrameData; register replaces it rather than adding another.
     */
    private IFrameDataListener frameDataListener;

    /**
     * Header of the datagram being processed; video packets are kept afterwards in
     * rtpPacketCacheList.
     */
    private RTPPacket rtpPkt;
    /**
     * Payload of the current datagram with the RTP header (plus 4 more bytes for AAC) removed, the
     * XOR undone and the trailing tag cut off.
     */
    private byte[] payloadP2P;
    private byte[] saveaudiopayload;
    /**
     * Number of bytes of the current video frame held in totalByte, which is also where the next
     * append goes; reset to 0 whenever a frame is emitted or discarded.
     */
    private int desPos;

    private int desAudioPos = 0;
    /**
     * seq is the sequence number expected on the next video packet, wrapping from 65535 to 0;
     * bFirstPkt lets the first video packet seed it instead of being checked against it.
     */
    boolean bFirstPkt = true;
    private int seq;

    /**
     * Header of the JPEG frame being assembled, built from the first fragment's quantization
     * table; null means that fragment was lost or invalid, so the frame is dropped.
     */
    private JPEGHeader jpgHdr;
    /**
     * False until the first frame boundary, so the first frame, which may have begun before the
     * first received packet, is discarded rather than emitted.
     */
    private boolean loadImage;
    /**
     * Count of parameter datagrams; the first triggers the pretest notification and any nonzero
     * value enables the stream notification.
     */
    private int testPktCnt = 0;

    /**
     * Number of frame boundaries reached after loadImage was set; while it is 0 every RTP packet
     * retries the SPS/PPS merge and signals stream start again.
     */
    private int JD_count1 = 0;
    private int JD_count2 = 0;

    /**
     * Start code plus SPS followed by start code plus PPS, built by getSPSAndPPSByteArray; null
     * until that merge succeeds, which is only attempted while JD_count1 is 0.
     */
    private byte[] merageSpsPps;
    /**
     * Two AAC config bytes parsed from the first four hex digits of aac_config.
     */
    private byte[] aacExtraData;

    /**
     * Set once merageSpsPps exists so the merge is not rerun on later packets.
     */
    boolean bIsFirstgetSPSAndPPSFlag = false;

    boolean bIsFirstAudioStream = true;

    boolean bWaitingForIFrame = true;

    /**
     * Raw strings from the latest parameter datagram: SPS and PPS in Base64, the AAC config in
     * hex.
     */
    private String spsBase64Data;
    private String ppsBase64Data;
    private String aacConfigData;

    private int nStreamingAudioChannels = 2;
    /**
     * Video packets of the frame being assembled, in arrival order; only the last entry is read,
     * for the previous timestamp and its marker bit.
     */
    private List<RTPPacket> rtpPacketCacheList = new ArrayList<RTPPacket>();

    private boolean ignoreRTPPacket = false;


    /**
     * Trailer marking a datagram whose first XOR_NUM payload bytes were XORed with XOR_BYTE; these
     * fields are public and mutable, so changing them alters how every later packet is decoded.
     */
    public static String XOR_TAG = "XOR10";
    public static int XOR_NUM = 10; // XOR 10 bytes
    public static byte XOR_BYTE = (byte) 0xA5;


    /**
     * Supplies audio and video payload types and formats; it is read on every RTP datagram and
     * attached to every emitted FrameData.
     */
    private StreamingConfig streamingConfig = null;

    public static final int WIDTH_SCALE = 432;
    public static final int HEIGHT_SCALE = 240;


    /**
     * Base timestamps from the parameter datagram reduced to their low 28 bits; -1 until one has
     * been parsed.
     */
    private long videoTimestamp = -1;
    private long audioTimestamp = -1;

    /**
     * Rates from the parameter datagram, likewise cut to 28 bits; -1 until parsed.
     */
    private long videoRate = -1;
    private long audioRate = -1;


    /**
     * Handles one datagram whose bytes start at buf[0], using mDatagramPacket only for its length;
     * only the parameter branch reads the whole buffer, by turning it into a String.
     */
    public void getRTPPacket(DatagramPacket mDatagramPacket, byte[] buf) {
        // Parameter packet starting with "sps": carries sps, pps, timestamps, rates and AAC config
        if (buf[0] == 's' && buf[1] == 'p' && buf[2] == 's') {
            // Each field is found as key=value; via indexOf, so a missing key or semicolon makes
            // substring throw; pps, ats and arate are searched only after the end of the sps
            // value.
            String tmp = new String(buf);
            int start = tmp.indexOf("sps=");
            start += ("sps=").length();
            int end = tmp.indexOf(";", start);

            int start2 = tmp.indexOf("pps=", end);
            start2 += ("pps=").length();
            int end2 = tmp.indexOf(";", start2);

            String spsData = tmp.substring(start, end);
            String ppsData = tmp.substring(start2, end2);


            int startVts = tmp.indexOf("vts=");
            startVts += ("vts=").length();
            int endVts = tmp.indexOf(";", startVts);

            int startAts = tmp.indexOf("ats=", end);
            startAts += ("ats=").length();
            int endAts = tmp.indexOf(";", startAts);

            String vtsData = tmp.substring(startVts, endVts);
            String atsData = tmp.substring(startAts, endAts);


            int startVrate = tmp.indexOf("vrate=");
            startVrate += ("vrate=").length();
            int endVrate = tmp.indexOf(";", startVrate);

            int startArate = tmp.indexOf("arate=", end);
            startArate += ("arate=").length();
            int endArate = tmp.indexOf(";", startArate);

            String vrateData = tmp.substring(startVrate, endVrate);
            String arateData = tmp.substring(startArate, endArate);


            Log.i("ModaLog", "CloudLog, getRTPPacket vtsData:" + vtsData + " atsData:" + atsData);
            Log.i("ModaLog", "CloudLog, getRTPPacket vrateData:" + vrateData + " arateData:" + arateData);


            Log.i("ModaLog", "CloudLog, getRTPPacket spsData:" + spsData + " spsStart:" + start + " spsEnd:" + end);
            Log.i("ModaLog", "CloudLog, getRTPPacket ppsData:" + ppsData + " ppsStart:" + start2 + " ppsEnd:" + end2);
            videoTimestamp = Long.parseLong(vtsData);
            // The mask keeps the low 28 bits, the same reduction applied to RTP timestamps below;
            // e.g. 0x1ABCDEF01 becomes 0xBCDEF01.
            videoTimestamp = (videoTimestamp) & 0x0FFFFFFF;

            audioTimestamp = Long.parseLong(atsData);
            audioTimestamp = (audioTimestamp) & 0x0FFFFFFF;


            videoRate = Long.parseLong(vrateData);
            videoRate = (videoRate) & 0x0FFFFFFF;

            audioRate = Long.parseLong(arateData);
            audioRate = (audioRate) & 0x0FFFFFFF;

            // Only the strings are stored; getSPSAndPPSByteArray decodes and merges them when a
            // later RTP packet arrives.
            spsBase64Data = spsData;
            ppsBase64Data = ppsData;


            start = tmp.indexOf("aac_config=");
            start += ("aac_config=").length();
            end = tmp.indexOf(";", start);
            aacConfigData = tmp.substring(start, end);

            Log.i("ModaLog", "CloudLog, getRTPPacket aacConfigData:" + aacConfigData + " aacConfigStart:" + start + " aacConfigEnd:" + end);

            testPktCnt++;

            // Only the first parameter datagram reports the pretest; later ones still overwrite
            // every parsed value but are only logged.
            if (testPktCnt == 1) {
                Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt + ", p2p works!");

                Decoder.getInstance().onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_PRETEST, null, 0, 0, 0);

            } else {

                Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt);
            }

            // Parameter datagrams never reach the RTP parsing below.
            return;
        }

        // RTP fixed header, big-endian: byte 1 holds the marker (top bit) and payload type (low 7
        // bits), bytes 2-3 the sequence number, 4-7 the timestamp, 8-11 the SSRC.
        byte pt = (byte) (buf[1] & 0x7F & 0xFF);
        boolean marker = (buf[1] & 0x80 & 0xFF) == 0x80;
        short seqNo = (short) (buf[2] << 8 | buf[3] & 0xFF);
        long timeStamp = ((buf[4] & 0xFF) << 24) | ((buf[5] & 0xFF) << 16) | ((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF);
        // Cut to 28 bits; e.g. bytes F0 00 00 10 give 0x10, so timestamp comparisons happen in
        // that range.
        timeStamp = timeStamp & 0x0FFFFFFF;
        long SSRC = ((buf[8] & 0xFF) << 24) | ((buf[9] & 0xFF) << 16) | ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);
        rtpPkt = new RTPPacket();
        rtpPkt.setSeqNumber(seqNo);
        // Sequence number as 0 to 65535, used only in logs.
        int unsignedseqNo = (0xFFFF) & (seqNo);

        rtpPkt.setTimeStamp(timeStamp);
        rtpPkt.setSsrc(SSRC);
        rtpPkt.setPT(pt);
        rtpPkt.setMarker(marker);

        // Retried on each packet until the merge succeeds or the first frame is counted, since the
        // parameter datagram may arrive after the first RTP packets.
        if (JD_count1 == 0 && !bIsFirstgetSPSAndPPSFlag) {
            getSPSAndPPSByteArray();
            bIsFirstgetSPSAndPPSFlag = merageSpsPps != null;
        }


        // Tell the decoder that P2P streaming has started
        if (JD_count1 == 0 && testPktCnt > 0) {
            // Repeats for every RTP packet until JD_count1 leaves 0, and only once a parameter
            // datagram has been seen.
            Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:" + testPktCnt + ", p2p RTP works!");
            Decoder.getInstance().onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_STREAM, null, 0, 0, 0);
        }


        // streamingConfig is read here without a null check, so setStreamingConfig must already
        // have supplied one.
        Log.i("RTPLog", "CloudLog, RTPHandler, PT:" + pt + ", MK:" + marker + ", SN:" + seqNo + ", Positive SN:" + unsignedseqNo + ", TS:"
                + timeStamp + ", len:" + mDatagramPacket.getLength() + " ,getAudioPT:" + streamingConfig.getAudioPT() + " ,getVideoPT:" +
                streamingConfig.getVideoPT() + " ,getStreamAudioFormat:" + streamingConfig.getStreamAudioFormat() + " ,getStreamVideoFormat():" + streamingConfig.getStreamVideoFormat());

        // PCM audio: the payload follows the 12-byte RTP header directly.
        if ((pt == streamingConfig.getAudioPT() && (streamingConfig.getStreamAudioFormat() == StreamAudioFormat.PCM))) {
            final int Audio_PayloadOffst = 12;

            // Checks against the datagram length, not buf.length, because the receive buffer can
            // be larger than the datagram.
            boolean byArrayEndWithXorTag = isByteArrayEndWithTag(buf, 0, mDatagramPacket.getLength(), XOR_TAG);

            try {
                if (byArrayEndWithXorTag == true) {
                    // Undoes the XOR on at most XOR_NUM leading payload bytes, fewer if the
                    // payload is shorter; e.g. a 1000-byte tagged datagram yields a 983-byte
                    // payload (1000 - 12 - 5) whose first 10 bytes are restored.
                    for (int i = 0; i < XOR_NUM && i < (mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()); i++)
                        buf[i + Audio_PayloadOffst] = (byte) (buf[i + Audio_PayloadOffst] ^ XOR_BYTE);
                    //The last XOR_TAG should not be add into payloadP2P
                    payloadP2P = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()];
                    saveaudiopayload = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()];
                } else {
                    payloadP2P = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst];
                    saveaudiopayload = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst];
                }

                for (int i = 0; i < payloadP2P.length; i++) {
                    payloadP2P[i] = buf[i + Audio_PayloadOffst];
                    saveaudiopayload[i] = buf[i + Audio_PayloadOffst];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Every audio datagram becomes its own frame, with no reassembly or sequence check.
            FrameData frameData = new FrameData();

            if (streamingConfig != null) {
                frameData.setStreamingConfig(streamingConfig);
            } else if (merageSpsPps != null && aacExtraData != null && audioTimestamp != -1 && videoTimestamp != -1) {
                StreamingConfig streamingConfig = new StreamingConfig();
                streamingConfig.setAacConfig(aacExtraData);
                streamingConfig.setAudioTimestamp(audioTimestamp);
                streamingConfig.setVideoTimestamp(videoTimestamp);
                streamingConfig.setVideoRate(videoRate);
                streamingConfig.setAudioRate(audioRate);
                streamingConfig.setSpsPps(merageSpsPps);
                frameData.setStreamingConfig(streamingConfig);
                Log.d(TAG, "RTPHandler frameData.getStreamingConfig():" + frameData.getStreamingConfig());
            }

            frameData.setFrameType(FrameType.PCM);
            // Carries this packet's 28-bit RTP timestamp.
            frameData.setRtpDomainTs(timeStamp);
            frameData.setLength(payloadP2P.length);
            frameData.setData(payloadP2P);

            frameDataListener.onFrameDataReceive(frameData);

        } else if ((pt == streamingConfig.getAudioPT() && (streamingConfig.getStreamAudioFormat() == StreamAudioFormat.AAC))) {
            // AAC audio: the payload starts 4 bytes past the 12-byte RTP header, so those 4 bytes
            // are not delivered.
            final int Audio_PayloadOffst = 16;

            boolean byArrayEndWithXorTag = isByteArrayEndWithTag(buf, 0, mDatagramPacket.getLength(), XOR_TAG);

            try {
                if (byArrayEndWithXorTag == true) {
                    for (int i = 0; i < XOR_NUM && i < (mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()); i++)
                        buf[i + Audio_PayloadOffst] = (byte) (buf[i + Audio_PayloadOffst] ^ XOR_BYTE);
                    //The last XOR_TAG should not be add into payloadP2P
                    payloadP2P = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()];
                    saveaudiopayload = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst - XOR_TAG.length()];
                } else {
                    payloadP2P = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst];
                    saveaudiopayload = new byte[mDatagramPacket.getLength() - Audio_PayloadOffst];
                }

                for (int i = 0; i < payloadP2P.length; i++) {
                    payloadP2P[i] = buf[i + Audio_PayloadOffst];
                    saveaudiopayload[i] = buf[i + Audio_PayloadOffst];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FrameData frameData = new FrameData();

            if (streamingConfig != null) {
                frameData.setStreamingConfig(streamingConfig);
            } else if (merageSpsPps != null && aacExtraData != null && audioTimestamp != -1 && videoTimestamp != -1) {
                StreamingConfig streamingConfig = new StreamingConfig();
                streamingConfig.setAacConfig(aacExtraData);
                streamingConfig.setAudioTimestamp(audioTimestamp);
                streamingConfig.setVideoTimestamp(videoTimestamp);
                streamingConfig.setVideoRate(videoRate);
                streamingConfig.setAudioRate(audioRate);
                streamingConfig.setSpsPps(merageSpsPps);
                frameData.setStreamingConfig(streamingConfig);
                Log.d(TAG, "RTPHandler frameData.getStreamingConfig():" + frameData.getStreamingConfig());
            }

            frameData.setFrameType(FrameType.AAC);
            frameData.setRtpDomainTs(timeStamp);
            frameData.setLength(payloadP2P.length);
            frameData.setData(payloadP2P);
            frameDataListener.onFrameDataReceive(frameData);

        }


        // Tested separately from the audio branches rather than chained after them, so any packet
        // whose type equals the video PT is handled here.
        if (pt == streamingConfig.getVideoPT() && !ignoreRTPPacket) {
            // H.264 start code 00 00 00 01
            byte[] tag = new byte[4];
            // Written before each H.264 unit so the assembled frame is an Annex B byte stream.
            tag[3] = 1;

            // Video payload follows the 12-byte RTP header with nothing further skipped.
            final int Video_PayloadOffset = 12;


            boolean byArrayEndWithXorTag = isByteArrayEndWithTag(buf, 0, mDatagramPacket.getLength(), XOR_TAG);
            try {

                if (byArrayEndWithXorTag == true) {

                    for (int i = 0; i < XOR_NUM && i < (mDatagramPacket.getLength() - Video_PayloadOffset - XOR_TAG.length()); i++)
                        buf[i + Video_PayloadOffset] = (byte) (buf[i + Video_PayloadOffset] ^ XOR_BYTE);
                    //The last XOR_TAG should not be add into payloadP2P
                    payloadP2P = new byte[mDatagramPacket.getLength() - Video_PayloadOffset - XOR_TAG.length()];
                } else {
                    payloadP2P = new byte[mDatagramPacket.getLength() - Video_PayloadOffset];
                }


                for (int i = 0; i < payloadP2P.length; i++) {
                    payloadP2P[i] = buf[i + Video_PayloadOffset];
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.v(TAG, "RTPHandler PT:" + pt + " ,getVideoPT:" + streamingConfig.getVideoPT() + " ,getStreamVideoFormat():" + streamingConfig.getStreamVideoFormat());


            // Any number other than the expected one counts as a gap, including duplicates and
            // reordering; e.g. expecting 101 and receiving 103 discards the partial frame and
            // resynchronizes to expect 104.
            if (!bFirstPkt && rtpPkt.getSeqNumber() != seq) {
                Log.i("RTPLog", "CloudLog, JD_count PacketDrop PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                        mDatagramPacket.getLength());

                bWaitingForIFrame = true;
                jpgHdr = null;
                seq = rtpPkt.getSeqNumber() + 1;
                // 65535 + 1 wraps to 0.
                if (seq >= 65536) {
                    seq = 0;
                }
                desPos = 0;
            } else {
                // The first video packet only seeds the expected number.
                if (bFirstPkt) {
                    bFirstPkt = false;
                    seq = rtpPkt.getSeqNumber() + 1;
                } else {
                    seq++;
                }

                if (seq >= 65536) {
                    seq = 0;
                }


                if (rtpPacketCacheList.size() > 0) {
                    RTPPacket oldRtpPacket = rtpPacketCacheList.get(rtpPacketCacheList.size() - 1);
                    // A timestamp change means the previous frame is complete; it is closed before
                    // the current packet is appended, so a frame is emitted only when the next one
                    // begins.
                    if (oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp()) {
                        // Skipped on the first boundary, which discards the first partial frame;
                        // loadImage is set at the end of this block.
                        if (loadImage) {
                            byte[] tmpByte = null;
                            try {
                                if (pt == streamingConfig.getVideoPT() && streamingConfig.getStreamVideoFormat() == StreamVideoFormat.JPEG) {
                                    if (jpgHdr != null) {
                                        // Closes the JPEG with its trailer; if that does not fit
                                        // the buffer the header is cleared and the frame is
                                        // dropped below.
                                        byte[] jpgTail = jpgHdr.makeTail();
                                        Log.d("ATCCloudConnector", "RTPHandler, jpgTail len:" + jpgTail.length);
                                        if (!appendToFrame(jpgTail, 0, jpgTail.length)) {
                                            jpgHdr = null;
                                        }
                                    }
                                }

                                // Copies the frame out so the shared buffer can be reused for the
                                // next frame.
                                tmpByte = new byte[desPos];
                                System.arraycopy(totalByte, 0, tmpByte, 0, desPos);
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
                            }

                            // Counted at every boundary once loadImage is set, whether or not the
                            // frame is emitted.
                            JD_count1++;

                            boolean isIFrame = false;

                            // A JPEG frame counts as a key frame only when the first fragment's
                            // header exists and the frame's last packet carried the marker bit;
                            // otherwise it is discarded.
                            if (pt == streamingConfig.getVideoPT() && streamingConfig.getStreamVideoFormat() == StreamVideoFormat.JPEG) {
                                if (jpgHdr == null) {
                                    isIFrame = false;

                                    Log.i("RTPLog", "RTPHandler, PacketDrop jpgHdr is null PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                                            mDatagramPacket.getLength());
                                    bWaitingForIFrame = true;
                                    jpgHdr = null;
                                    desPos = 0;

                                } else {
                                    // oldRtpPacket is the last packet of the finished frame, so
                                    // its marker shows the final fragment arrived.
                                    if (oldRtpPacket.hasMarker()) {
                                        isIFrame = true;
                                    } else {
                                        isIFrame = false;

                                        Log.i("RTPLog", "RTPHandler, PacketDrop has no Marker PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                                                mDatagramPacket.getLength());
                                        bWaitingForIFrame = true;
                                        jpgHdr = null;
                                        desPos = 0;
                                    }
                                }

                            } else if (desPos > tag.length && (((int) tmpByte[tag.length]) & 0xF) == 0x7) {
                                // NAL type 7 (SPS) after the start code marks an I frame
                                isIFrame = true;
                            }


                            // E.g. after a loss P frames are counted but not emitted; the first
                            // frame whose fifth byte has low four bits 7 clears the wait, and it
                            // and the frames after it are emitted.
                            if (bWaitingForIFrame) {
                                Log.i("RTPLog", "CloudLog, waiting for I frame, SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                                        mDatagramPacket.getLength());

                                if (isIFrame) {
                                    bWaitingForIFrame = false;
                                }
                            }

                            if (!bWaitingForIFrame) {
                                Log.d(TAG, "RTPHandler merageSpsPps:" + merageSpsPps + ",aacExtraData:" + aacExtraData + ",audioTimestamp:" + audioTimestamp + ",videoTimestamp:" + videoTimestamp + ",audioRate:" + audioRate + ",videoRate:" + videoRate);


                                // A new FrameData per frame, holding its own copy of the bytes.
                                FrameData frameData = new FrameData();

                                if (streamingConfig != null) {
                                    frameData.setStreamingConfig(streamingConfig);
                                } else if (merageSpsPps != null && aacExtraData != null && audioTimestamp != -1 && videoTimestamp != -1) {

                                    StreamingConfig streamingConfig = new StreamingConfig();
                                    streamingConfig.setAacConfig(aacExtraData);
                                    streamingConfig.setAudioTimestamp(audioTimestamp);
                                    streamingConfig.setVideoTimestamp(videoTimestamp);
                                    streamingConfig.setAudioRate(audioRate);
                                    streamingConfig.setVideoRate(videoRate);
                                    streamingConfig.setSpsPps(merageSpsPps);
                                    frameData.setStreamingConfig(streamingConfig);
                                    Log.d(TAG, "RTPHandler frameData.getStreamingConfig():" + frameData.getStreamingConfig());
                                }

                                if (pt == streamingConfig.getVideoPT() && streamingConfig.getStreamVideoFormat() == StreamVideoFormat.JPEG) {
                                    frameData.setFrameType(FrameType.JPEG);
                                } else {
                                    frameData.setFrameType(isIFrame ? FrameType.H264_I_FRAME : FrameType.H264_P_FRAME);
                                }

                                // Uses the finished frame's timestamp, not the current packet's,
                                // which already belongs to the next frame.
                                frameData.setRtpDomainTs((int) oldRtpPacket.getTimeStamp());
                                frameData.setLength(desPos);
                                frameData.setData(tmpByte);

                                frameDataListener.onFrameDataReceive(frameData);

                            }
                        }
                        // Starts the new frame that the current packet opens; this runs whether or
                        // not anything was emitted.
                        rtpPacketCacheList.clear();
                        desPos = 0;
                        loadImage = true;
                    }
                }
            }

            // False from any branch below means the payload was malformed or overflowed the
            // buffer, and the frame is discarded.
            boolean payloadAppended = true;

            if (pt == streamingConfig.getVideoPT() && streamingConfig.getStreamVideoFormat() == StreamVideoFormat.JPEG) {
                //JPEG
                Log.d("ATCCloudConnector", "RTPHandler, totalByte:" + totalByte + ",desPos:" + desPos);
                byte typeSpecific;
                int offset;
                byte type;
                byte Q;
                int width;
                int height;

                // JPEG payload header: byte 0 type-specific, bytes 1-3 the 24-bit fragment offset,
                // byte 4 type, byte 5 Q, bytes 6-7 width and height in 8-pixel units.
                int jpgPayloadOffset = 8;

                if (payloadP2P.length < jpgPayloadOffset) {
                    payloadAppended = false;
                } else {
                    typeSpecific = payloadP2P[0];
                    offset = ((payloadP2P[1] & 0xff) << 16) | ((payloadP2P[2] & 0xff) << 8) | (payloadP2P[3] & 0xff);
                    type = payloadP2P[4];
                    Q = (payloadP2P[5]);
                    // Shifting by 3 multiplies by 8; e.g. 54 gives width 432 and 30 gives height
                    // 240.
                    width = (payloadP2P[6] & 0xff) << 3;
                    height = (payloadP2P[7] & 0xff) << 3;

                    Log.d("ATCCloudConnector", "RTPHandler, typeS:" + typeSpecific + ", offset:" + offset + ", type:" + type + ", Q:" + Q + ", w:" + width
                            + ", h:" + height);

                    // Offset 0 marks the first fragment, which must carry a table header in bytes
                    // 8-11 with a 16-bit table length at 10-11, followed by the table; a length
                    // reaching past the packet rejects it.
                    if (offset == 0 && (payloadP2P.length < 12
                            || (((payloadP2P[10] & 0xff) << 8) | (payloadP2P[11] & 0xff)) > payloadP2P.length - 12)) {
                        payloadAppended = false;
                    } else if (offset == 0) {

                        byte mbz = payloadP2P[8];
                        byte precision = payloadP2P[9];
                        int length = ((payloadP2P[10] & 0xff) << 8) | (payloadP2P[11] & 0xff);
                        byte[] qTable = new byte[length];

                        System.arraycopy(payloadP2P, 12, qTable, 0, length);

                        Log.d("ATCCloudConnector", "RTPHandler, mbz:" + mbz + ", precision:" + precision + ", length:" + length + ", qTable:" + qTable);

                        //To decode Jpeg Image need type ,width,height ,qTable,dri
                        jpgHdr = new JPEGHeader();
                        jpgHdr.setWidth(width);
                        jpgHdr.setHeight(height);
                        jpgHdr.setType(type);
                        jpgHdr.setDRI(0);
                        jpgHdr.setQuantizationTable(qTable);

                        // Image headers go at the start of the frame, ahead of all scan data.
                        byte[] jpgHeaders = jpgHdr.makeHeaders();

                        Log.d("ATCCloudConnector", "RTPHandler, jpgHeaders len:" + jpgHeaders.length);
                        payloadAppended = appendToFrame(jpgHeaders, 0, jpgHeaders.length);

                        // Scan data starts after the 4-byte table header and the table; e.g. a
                        // 128-byte table gives 8 + 4 + 128 = 140.
                        jpgPayloadOffset += (length + 4);
                    }


                    if (!payloadAppended) {
                        // handled below
                    } else if (jpgHdr == null) {
                        // A later fragment with no header from the first fragment cannot be
                        // decoded, so the partial frame is dropped.
                        Log.i("RTPLog", "RTPHandler, PacketDrop jpgHdr==null PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                                mDatagramPacket.getLength());
                        bWaitingForIFrame = true;
                        jpgHdr = null;
                        desPos = 0;
                    } else {
                        // Fragments are appended in arrival order; the fragment offset is only
                        // logged.
                        payloadAppended = appendToFrame(payloadP2P, jpgPayloadOffset, payloadP2P.length - jpgPayloadOffset);
                    }
                }

            } else if (payloadP2P.length == 0) {
                payloadAppended = false;
            } else if (payloadP2P[0] == 0x78) {
                // First byte 0x78: two units, each behind a 16-bit big-endian length, written as
                // start code plus SPS then start code plus PPS; e.g. 78 00 0A [10 bytes] 00 04 [4
                // bytes] adds 22 bytes to the frame.
                int spsStart = 1;
                // -1 when the length bytes are missing, which appendToFrame then rejects.
                int spsLen = payloadP2P.length > 2 ? ((payloadP2P[spsStart] << 8) | (payloadP2P[2] & 0xff)) : -1;

                payloadAppended = appendToFrame(tag, 0, tag.length) && appendToFrame(payloadP2P, 3, spsLen);

                Log.i("RTPLog", "VIDEOTYPE, sps desPos:" + desPos);

                // The PPS length follows 1 type byte, 2 length bytes and spsLen bytes; in the
                // example ppsStart is 13 and PPS data begins at 15.
                int ppsStart = spsLen + 3;
                int ppsLen = (payloadAppended && payloadP2P.length > ppsStart + 1)
                        ? ((payloadP2P[ppsStart] << 8) | (payloadP2P[ppsStart + 1] & 0xff)) : -1;

                payloadAppended = payloadAppended && appendToFrame(tag, 0, tag.length)
                        && appendToFrame(payloadP2P, ppsStart + 2, ppsLen);

                Log.i("RTPLog", "VIDEOTYPE, pps desPos:" + desPos);
            } else if (payloadP2P[0] == 0x3C || payloadP2P[0] == 0x5C || payloadP2P[0] == 0x7C) {
                if (payloadP2P.length < 2) {
                    payloadAppended = false;
                } else if ((payloadP2P[1] & 0xF0) == 0x80) {
                    // The second byte's top four bits 1000 mark the piece that begins a unit: its
                    // header byte is rebuilt as 0x20 plus the low four bits, e.g. 0x85 becomes
                    // 0x25, and written after a start code.
                    payloadP2P[1] = (byte) ((payloadP2P[1] & 0x0F) + 0x20);
                    payloadAppended = appendToFrame(tag, 0, tag.length)
                            && appendToFrame(payloadP2P, 1, payloadP2P.length - 1);
                } else {
                    // Continuation pieces add data only, skipping both header bytes, so they
                    // extend the unit begun earlier.
                    payloadAppended = appendToFrame(payloadP2P, 2, payloadP2P.length - 2);
                }
            } else {
                Log.d("ATCCloudConnector", "RTPHandler tag:" + tag + ",totalByte:" + totalByte + ",desPos:" + desPos + ", tag.length:" + tag.length);
                // Any other first byte is taken as one whole unit and written after a start code.
                payloadAppended = appendToFrame(tag, 0, tag.length)
                        && appendToFrame(payloadP2P, 0, payloadP2P.length);
            }

            // Drops the partial frame; resetting desPos to 0 also discards whatever part of this
            // packet was already written.
            if (!payloadAppended) {
                Log.i("RTPLog", "RTPHandler, PacketDrop invalid payload PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" +
                        mDatagramPacket.getLength());
                bWaitingForIFrame = true;
                jpgHdr = null;
                desPos = 0;
            }

            // Cached even after a drop, so its timestamp still decides the next frame boundary.
            rtpPacketCacheList.add(rtpPkt);
        }
    }

    /**
     * Copies len bytes from src at srcPos into totalByte at desPos and advances desPos; returns
     * false without writing when len or srcPos is negative, the range overruns src, or the frame
     * would exceed 262144 bytes. The checks subtract rather than add so large values cannot
     * overflow; e.g. desPos 262140 with len 8 fails because 262140 > 262136.
     */
    private boolean appendToFrame(byte[] src, int srcPos, int len) {
        if (len < 0 || srcPos < 0 || srcPos > src.length - len || desPos < 0 || desPos > totalByte.length - len) {
            return false;
        }
        System.arraycopy(src, srcPos, totalByte, desPos, len);
        desPos += len;
        return true;
    }

    /**
     * Builds aacExtraData and merageSpsPps from the stored parameter strings, changing neither
     * when any string is missing so the caller can retry.
     */
    private void getSPSAndPPSByteArray() {
        //To Merge SPS & PPS
        String spsBase64 = this.spsBase64Data;
        String ppsBase64 = this.ppsBase64Data;
        String aacConfigBase64 = this.aacConfigData;
        if (spsBase64 == null || ppsBase64 == null || aacConfigBase64 == null) {
            Log.e("ModaLog", "Base64 return, spsBase64:" + spsBase64 + " ppsBase64:" + ppsBase64 + " aacConfigBase64:" + aacConfigBase64);
            return;
        }

        // aac_config needs at least four hex digits; the first two become byte 0 and the next two
        // byte 1, e.g. "1190" gives 0x11 and 0x90.
        String aacConfigBigEndian = aacConfigBase64.substring(0, 2);
        String aacConfiglittleEndian = aacConfigBase64.substring(2, 4);

        Log.i("ModaLog", "Base64 spsBase64:" + spsBase64 + " spsBase64.length:" + spsBase64.length());
        Log.i("ModaLog", "Base64 ppsBase64:" + ppsBase64 + " ppsBase64.length:" + ppsBase64.length());
        Log.i("ModaLog", "Base64 aacConfigBase64:" + aacConfigBase64 + " aacConfigBase64.length:" + aacConfigBase64.length());
        Log.i("ModaLog", "Base64 aacConfigBigEndian:" + aacConfigBigEndian + " aacConfiglittleEndian:" + aacConfiglittleEndian);


        byte[] h264first4Byte = new byte[4];
        h264first4Byte[0] = (byte) 0x00;
        h264first4Byte[1] = (byte) 0x00;
        h264first4Byte[2] = (byte) 0x00;
        h264first4Byte[3] = (byte) 0x01;

        aacExtraData = new byte[2];
        aacExtraData[0] = (byte) (Integer.parseInt(aacConfigBigEndian, 16) & 0xFF);
        aacExtraData[1] = (byte) (Integer.parseInt(aacConfiglittleEndian, 16) & 0xFF);

        Log.i("ModaLog", "Base64 aacExtraData[0]:" + (aacExtraData[0] & 0xff) + " aacExtraData[1]:" + (aacExtraData[1] & 0xff));
        Log.i("ModaLog", "Base64 aacExtraData[0]:" + aacExtraData[0] + " aacExtraData[1]:" + aacExtraData[1]);


        byte[] sps = Base64Coder.decode(spsBase64);
        byte[] pps = Base64Coder.decode(ppsBase64);

        byte[] spsNew = new byte[sps.length + 4];
        byte[] ppsNew = new byte[pps.length + 4];


        System.arraycopy(h264first4Byte, 0, spsNew, 0, h264first4Byte.length);
        System.arraycopy(sps, 0, spsNew, 4, sps.length);

        System.arraycopy(h264first4Byte, 0, ppsNew, 0, h264first4Byte.length);
        System.arraycopy(pps, 0, ppsNew, 4, pps.length);


        // Layout is start code, SPS, start code, PPS; e.g. a 10-byte SPS and 4-byte PPS give 22
        // bytes.
        merageSpsPps = new byte[spsNew.length + ppsNew.length];
        System.arraycopy(spsNew, 0, merageSpsPps, 0, spsNew.length);
        System.arraycopy(ppsNew, 0, merageSpsPps, spsNew.length, ppsNew.length);

    }

    /**
     * isByteArrayEndWithTag
     *
     * @param array
     * @param pos
     * @param len
     * @param tag
     * @return
     */
    public static boolean isByteArrayEndWithTag(byte[] array, int pos, int len, String tag) {

        // True only when array holds pos + len bytes, the range is longer than the tag, and its
        // last tag.length() bytes equal the tag's characters one by one; e.g. a 100-byte datagram
        // ending in XOR10 compares bytes 95 to 99.
        boolean retValue = true;
        if (array.length >= (pos + len) && len > tag.length()) {

            int offset = (pos + len) - tag.length();

            String s5 = String.format("0x%x 0x%x 0x%x 0x%x 0x%x", array[offset + 0], array[offset + 1], array[offset + 2], array[offset + 3], array[offset + 4]);

            for (int i = 0; i < tag.length(); i++) {
                if (tag.charAt(i) != array[offset + i])
                    retValue = false;
            }
            return retValue;

        } else {
            return false;

        }
    }

    /**
     * Low 28 bits of the base timestamp from the latest parameter datagram, or -1 before one
     * arrives.
     */
    public long getVideoTimestamp() {
        return videoTimestamp;
    }

    public long getAudioTimestamp() {
        return audioTimestamp;
    }


    /**
     * Returns the handler's own array, null until the merge in getRTPPacket has run.
     */
    public byte[] getAacConfigData() {
        return aacExtraData;
    }

    /**
     * Returns the handler's own array: start code, SPS, start code, PPS; null until merged.
     */
    public byte[] getSpsPpsData() {
        return merageSpsPps;
    }


    /**
     * Null packets are ignored; otherwise the packet's backing array is passed, and getRTPPacket
     * reads it from index 0 up to the packet's length.
     */
    public void receiveRTPData(DatagramPacket mDatagramPacket) {
        if (mDatagramPacket != null)
            getRTPPacket(mDatagramPacket, mDatagramPacket.getData());
    }

    /**
     * Returns the one instance created when SingletonHolder is first initialized, on the first
     * call.
     */
    public static RTPHandler getInstance() {
        Log.d(TAG, "RTPHandler getInstance");
        return SingletonHolder.instance;
    }

    /**
     * Replaces any previous listener; it must be set before the first frame is delivered, since
     * the delivery calls have no null check.
     */
    @Override
    public void register(IFrameDataListener frameDataListener) {

        this.frameDataListener = frameDataListener;
    }

    /**
     * Holder class that defers creating the instance until getInstance first touches it.
     */
    private static class SingletonHolder {
        private static RTPHandler instance = new RTPHandler();
    }


    // Buffer where the current video frame is assembled
    private byte[] totalByte = new byte[BUFFER];


    /**
     * A null argument is ignored and the previous config kept; getRTPPacket reads the config on
     * every RTP datagram, so it must be set before the first one.
     */
    @Override
    public void setStreamingConfig(StreamingConfig streamingConfig) {
        if (streamingConfig != null)
            this.streamingConfig = streamingConfig;
    }

}
