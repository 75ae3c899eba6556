/*
 * Scans a list of frames for RTP timestamps: the first or last audio or video entry, or the second
 * distinct video timestamp. Each method returns -1 when no frame matches, including on an empty
 * list.
 */
package com.Jalvotro.smartphone.rtsp;

import com.Jalvotro.smartphone.util.Log;

import java.util.List;

public class FrameDataUtil {
	
	public static long getFirstAudioTS(List<FrameData> data){
		for (int i = 0; i < data.size(); i++) {
			if( data.get(i).isAudio() ){
				return data.get(i).getRtpDomainTs();
			}
		}
		return -1;
	}
	
	public static long getLatestAudioTS(List<FrameData> data){
		// Counting i down from size and reading index i-1 visits the list from its last element to
		// its first without reaching index -1.
		for (int i = data.size(); i > 0; i--) {
			if( data.get(i-1).isAudio() ){
				return data.get(i-1).getRtpDomainTs();
			}
		}
		return -1;
	}
	public static long getFirstVideoTS(List<FrameData> data){
		for (int i = 0; i < data.size(); i++) {
			if( data.get(i).isVideo() ){
				return data.get(i).getRtpDomainTs();
			}
		}
		return -1;
	}
	
	public static long getLatestVideoTS(List<FrameData> data){
		for (int i = data.size(); i > 0; i--) {
			if( data.get(i-1).isVideo() ){
				return data.get(i-1).getRtpDomainTs();
			}
		}
		return -1;
	}
	
	/**
	 * Skips every video frame whose timestamp equals the first video timestamp and returns the
	 * next different one; for video timestamps 100, 100, 103 it returns 103.
	 */
	public static long getSecondVideoTS(List<FrameData> data){
		long firstVideoTS =-1;
		Log.i("ModaLog","FrameDataUtil getSecondVideoTS:");
		for (int i = 0; i < data.size(); i++) {
			if( !data.get(i).isVideo() ){
				continue;
			}
			if (firstVideoTS == -1){
				firstVideoTS = data.get(i).getRtpDomainTs();
			}
			if( firstVideoTS != data.get(i).getRtpDomainTs() ){
				return data.get(i).getRtpDomainTs();
			}
		}
		return -1;
	}

}
