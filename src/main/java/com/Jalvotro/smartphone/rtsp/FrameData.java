/*
 * Holds one media frame: its bytes, length, type, two timestamps, and a StreamingConfig that
 * supplies base timestamps and clock rates. setFrameType decides whether isVideo or isAudio
 * reports true. calcTimeDomainTs and getRate use that choice to pick the video or audio side of
 * the config. changeDataEndian and changeDataSign rewrite the byte array in place, walking
 * length/2 two-byte samples.
 */
package com.Jalvotro.smartphone.rtsp;

public class FrameData {

	public static final String VIDEO_I_FRAME = "I";
	public static final String VIDEO_P_FRAME = "P";
	public static final String VIDEO_B_FRAME = "B";
	public static final String AUDIO_FRAME = "A";
	private long length;
	private byte[] data = null;
	private boolean isVideo = false;
	private boolean isAudio = false;
	private long timeDomainTs;//The timestamp calculates from this rtp data, unit: ms
	private long rtpDomainTs;//The original rtp timestamp
	private StreamingConfig streamingConfig;
	
	public enum FrameType {
		PCM, AAC, H264_I_FRAME, H264_P_FRAME, JPEG 
	};
	private FrameType frameType;
	
	/**
	 * length must not exceed data.length. With an odd length the last byte is left alone; for
	 * example, length 5 swaps pairs 0-1 and 2-3 only.
	 */
	public void changeDataEndian(){
		//Swap the two bytes of each 16-bit sample
		for (int i = 0; i < length / 2 ; i++)
		{
			byte bytTemp = data[i * 2];
			data[i * 2] = data[i * 2 + 1];
			data[i * 2 + 1] = bytTemp;
		}
	}
	public void changeDataSign(){
		//Flip the sign bit of the first byte of each 16-bit sample
		for (int i = 0; i < length / 2 ; i++)
		{
			if(data[i * 2 ] >=128)
				data[i * 2] = (byte) (data[i * 2]-128);
			else
				data[i * 2] = (byte) (data[i * 2]+128);
		}
	}
	
	public long getLength() {
		return length;
	}
	public byte[] getData() {
		return data;
	}
	public void setLength(long length) {
		this.length = length;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	public boolean isVideo() {
		return isVideo;
	}
	public boolean isAudio() {
		return isAudio; 
	}
	public FrameType getFrameType() {
		return frameType;
	}
	/**
	 * The flags are only ever set to true, never cleared. Calling this with a video type and then
	 * an audio type leaves both isVideo and isAudio true, while a frame whose type was never set
	 * counts as neither.
	 */
	public void setFrameType(FrameType frameType) {
		this.frameType = frameType;
		if( this.frameType == FrameType.JPEG ){
			isVideo = true;
		}else if( this.frameType == FrameType.H264_I_FRAME || this.frameType == FrameType.H264_P_FRAME ){
			isVideo = true;
		}else if (this.frameType == FrameType.AAC) {
			isAudio = true;
		}else if( this.frameType == FrameType.PCM){
			isAudio = true;
		}
	}
	public long getTimeDomainTs() {
		return timeDomainTs;
	}
	public void setTimeDomainTs(long timeDomainTs) {
		this.timeDomainTs = timeDomainTs;
	}
	public long getRtpDomainTs() {
		return rtpDomainTs;
	}
	public void setRtpDomainTs(long rtpDomainTs) {
		this.rtpDomainTs = rtpDomainTs;
	}
	
	public StreamingConfig getStreamingConfig() {
		return streamingConfig;
	}
	public void setStreamingConfig(StreamingConfig streamingConfig) {
		this.streamingConfig = streamingConfig;
	}
	/**
	 * Converts the RTP timestamp to milliseconds from the stream's base timestamp. With base
	 * 90000, rate 90000 and rtpDomainTs 180000, (180000-90000)*1000/90000 gives 1000. Any frame
	 * that is not video takes the audio branch. A rate of zero makes the long division throw
	 * ArithmeticException, and -1 means no config is attached.
	 */
	public long calcTimeDomainTs(){
		if( streamingConfig == null )return -1;
		if( isVideo ){
			return (rtpDomainTs - this.streamingConfig.getVideoTimestamp())*1000/this.streamingConfig.getVideoRate();
		}else{
			return (rtpDomainTs - this.streamingConfig.getAudioTimestamp())*1000/this.streamingConfig.getAudioRate();
		}
	}
	public long getRate(){
		if( streamingConfig == null )return -1;
		if( isVideo ){
			return this.streamingConfig.getVideoRate(); 
		}else{
			return this.streamingConfig.getAudioRate(); 
		}
	}
}
