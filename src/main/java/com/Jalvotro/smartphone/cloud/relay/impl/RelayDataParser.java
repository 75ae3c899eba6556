/*
 * Turns relay byte buffers into FrameData records and paces them out to the registered
 * IFrameDataListener. Each parse call queues a decode task on a single-thread executor. The task
 * walks records made of a type byte, a 4-byte timestamp and a 4-byte length, undoes the XOR
 * marking, trims leading video bytes and appends each frame to frameRecvList. Under
 * semaphoreFramePlayList, complete timestamp groups move into framePlayList. A player thread
 * started by the first parse call takes one video timestamp's group per pass, sleeps to match the
 * timestamp gap, and hands each frame to the listener.
 */
package com.Jalvotro.smartphone.cloud.relay.impl;

import com.Jalvotro.smartphone.cloud.relay.IRelayDataParser;
import com.Jalvotro.smartphone.cloud.relay.IRelayRawDataListener;
import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.rtsp.BusyRunnable;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.rtsp.FrameDataUtil;
import com.Jalvotro.smartphone.rtsp.StreamingConfig;
import com.Jalvotro.smartphone.util.Base64Coder;
import com.Jalvotro.smartphone.util.BoundedSemaphore;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RelayDataParser implements IRelayDataParser, IRelayRawDataListener {
	
	private static class SingletonHolder {
		private static RelayDataParser instance = new RelayDataParser();
	}
	
	public static RelayDataParser getInstance() {
		Log.d("ATCCloudConnector", "RelayDataParser getInstance");
		return SingletonHolder.instance;
	}
	
	/**
	 * The field initializers further down set these lists and the semaphore to null before this
	 * body runs, so every check here is true and each object is created.
	 */
	public RelayDataParser() {
		if (semaphoreFramePlayList == null) {
			semaphoreFramePlayList = new BoundedSemaphore(1);
		}
		if(frameRecvList ==null) {
			frameRecvList = new ArrayList<FrameData>();
		}
		if (framePlayList == null) {
			framePlayList = new ArrayList<FrameData>();
		}
		if (framePlayingList == null) {
			framePlayingList = new ArrayList<FrameData>();
		}
	}
	
	@Override
	public void onReceiveRelayData(byte[] data, int dataSize) {	
		Log.d("ATCCloudConnector", "ATCCloudConnector RelayDataParser onReceiveRelayData:");
		parse(data, dataSize);
	}

	private long relayByteCount = 0;
	private int videoFrameReceivedCount = 0;
	
	/**
	 * Returns at once and decodes on parseExecutor. Because that executor has one thread, buffers
	 * are decoded one at a time in the order parse was called.
	 */
	@Override
	public void parse(final byte[] bytes, final int size) {
		// frame layout: Type(1), TS(4), Len(4), Data(n) => 1+4+4+n
		parseExecutor.execute(new Runnable() {
			byte[] dataTmp = null;
			byte[] data = null;
			FrameData.FrameType pt = null;
			long timeStamp = 0;
			// frameLen is kept as a field so the loop step can use the length read in the body.
			// Each step skips the 9 header bytes plus the payload.
			int frameLen = 0;
			FrameData frameData = null;
			
			@Override
			public void run() {
				Log.d("ATCCloudConnector", "ATCCloudConnector onReceiveRelayData!");
				
				relayByteCount += size;

				// For example, with size 30 and a first record of length 12, the next record
				// starts at i = 21, and its header ends exactly at 30.
				for(int i=0; i<size; i+=frameLen+1+4+4) {
					if (i + 9 > size || i + 9 > bytes.length) {
						Log.e("RelayLog", "incomplete frame header, i:"+i+", size:"+size+", bytes.length:"+bytes.length);
						return;
					}
					// Only type byte 0x01 marks video; any other value is handled as audio.
					pt = bytes[i]==0x01 ? FrameData.FrameType.H264_I_FRAME : FrameData.FrameType.AAC;
					// Big-endian read: bytes 00 00 01 2C give 300. The mask on the next line keeps
					// only the low 28 bits, so 0x1000012C also becomes 300.
					timeStamp = ((((long) bytes[i + 1]) & 0xFF) << 24) | ((((long) bytes[i + 2]) & 0xFF) << 16)
									| ((((long) bytes[i + 3]) & 0xFF) <<  8) | ((((long) bytes[i + 4]) & 0xFF));
					timeStamp = timeStamp & 0xfffffffL;
					// A first length byte of 0x80 or more makes this negative, which the next
					// check rejects.
					frameLen = ((((int) bytes[i + 5]) & 0xFF) << 24) | ((((int) bytes[i + 6]) & 0xFF) << 16)
									| ((((int) bytes[i + 7]) & 0xFF) <<  8) | ((((int) bytes[i + 8]) & 0xFF));
					Log.i("RelayLog", "parse file, size:"+size+", i:"+i+", pt:"+pt+", frameLen:"+frameLen+", timeStamp:"+timeStamp);
					// A bad length ends the whole task, so any later records in this buffer are
					// dropped.
					if (frameLen < 0 || frameLen > bytes.length - i - 9) {
						Log.e("RelayLog", "i("+i+")+9+frameLen("+frameLen+") > bytes.length("+bytes.length+")");
						return;
					}
					
					try {
						frameData = new FrameData();
						frameData.setFrameType(pt);
						frameData.setRtpDomainTs(timeStamp);

						frameData.setLength(frameLen);
						if (frameData.isVideo()) {
							videoFrameReceivedCount++;
						}
						
						if (frameLen > bytes.length - i - 9) {
							Log.e("RelayLog", "i("+i+")+9+frameLen("+frameLen+") > bytes.length("+bytes.length+")");
							return;
						}
						
						data = new byte[frameLen];
						for (int j=0; j<frameLen; j++) {
							data[j] = bytes[i + 9 + j];
						}

						// decrypt
						if (isByteArrayEndWithTag(bytes, i + 9, frameLen + XOR_TAG.length(), XOR_TAG)) {
							for (int j=0; j<XOR_NUM && j<frameLen; j++) {
								data[j] = (byte) (data[j] ^ XOR_BYTE);
							}
							
							i += XOR_TAG.length();
						}

						// logging
						String strLog = "relay frame, " + (frameData.isVideo()?"video":"audio") + ", len:" + frameLen + ", i:" + i;
						// Logs the byte that follows each 00 00 00 01 start code in the payload.
						for (int k=0; k+4<frameLen; k++) {
							if (data[k]==0x00 && data[k+1]==0x00 && data[k+2]==0x00 && data[k+3]==0x01) {
								strLog += ", byte["+k+"+4]:"+data[k+4];
							}
						}
						Log.d("ModaLog", strLog);

						// cut extra space of data
						int startPos = -1;
						// For video only, finds the first start code whose next byte is not 0x09
						// and drops everything before it. For example, if the data is 00 00 00 01
						// 09 xx followed by 00 00 00 01 67 at offset 6, startPos is 6 and the
						// length shrinks by 6. If no such start code is found, the data is kept
						// whole.
						for (int k=0; k+4<frameLen && frameData.isVideo(); k++) {
							if (data[k]==0x00 && data[k+1]==0x00 && data[k+2]==0x00 && data[k+3]==0x01) {
								if (data[k + 4] != 0x09) {	// 00,00,00,01,09,xx,xx
									startPos = k;
									break;
								}
							}
						}
						if (startPos != -1) {
							dataTmp = new byte[frameLen-startPos];
							System.arraycopy(data, startPos, dataTmp, 0, frameLen-startPos);
							
							frameData.setLength(frameLen-startPos);
							data = null;
							data = dataTmp;
							dataTmp = null; 
						}
						
						frameData.setData(data);
						frameRecvList.add(frameData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						try {
							// The semaphore with one permit works as the lock shared with the
							// player thread for framePlayList.
							semaphoreFramePlayList.take();
							
							// When a second video timestamp different from the first is present,
							// the frames at the head are moved until the head is a video frame
							// carrying that second timestamp. For example, video@100, audio,
							// video@3100 moves the first two frames.
							long firstVideoTS = FrameDataUtil.getFirstVideoTS(frameRecvList);
							long secondVideoTS = FrameDataUtil.getSecondVideoTS(frameRecvList);
							if (secondVideoTS != -1 && secondVideoTS != firstVideoTS) {
								while (true) {
									framePlayList.add(frameRecvList.get(0));
									frameRecvList.remove(0);
									
									if (frameRecvList.get(0).isVideo() && frameRecvList.get(0).getRtpDomainTs()==secondVideoTS) {
										break;
									}
								}
								
								if (frameRecvList.size() > 1) {
									Log.i("Moda_Log", "frameRecvList("+frameRecvList.size()+") to framePlayList("+framePlayList.size()+") ok");
								}
							}
						} finally {
							semaphoreFramePlayList.release();
						}
					} catch (InterruptedException e) {
						Log.d("Moda_Log", "CloudLog, OnCameraCommEvent et_OnClipUploaded InterruptedException 5");
						e.printStackTrace();
					}
				}
				
			}
			
		});
		
		// The player is built on the first parse call, on the caller's thread, and later calls
		// reuse it.
		if (playerRunnable == null) {
			playerRunnable = new BusyRunnable(FIRST_BUFFERING_TIME) {
				@Override
				protected void runLoop() {
					try {
						
						long firstVideoTS = -1;
						long latestVideoTS = -1;
						boolean isEmptyFramePlayList = false;
						// Reads the first and latest video timestamps under the lock, then
						// releases it before any sleep so the decode task is not blocked.
						semaphoreFramePlayList.take();
						try {
							if (framePlayList.size() > 0) {
								firstVideoTS = FrameDataUtil.getFirstVideoTS(framePlayList);
								latestVideoTS = FrameDataUtil.getLatestVideoTS(framePlayList);
							}
							else {
								isEmptyFramePlayList = true;
							}
						} finally {
							semaphoreFramePlayList.release();
						}
						
						// control play speed
						if (isEmptyFramePlayList) {
							Thread.sleep(10);
						}
						else {
							long bufferTS = 0;
							if (latestVideoTS != -1 && firstVideoTS != -1) {
								bufferTS = latestVideoTS - firstVideoTS;
							}

							// Timestamps are treated as 90 kHz ticks, so dividing by 90 gives
							// milliseconds; 45000 ticks is 500 ms of buffered video.
							if (bFirstPlay) {
								if (bufferTS/90 < FIRST_BUFFERING_TIME) {
									Log.i("Moda_Log", "bFirstPlay, latestVideoTS("+latestVideoTS+")-firstVideoTS("+firstVideoTS+") = "+bufferTS);
									Thread.sleep(500);
									
									return;	// continue
								}
								bFirstPlay = false;
							}
		
							// Paces batches by their timestamp gap. For example, diffTS 9000 gives
							// a period of 100 ms; if 40 ms have passed since the last batch, the
							// thread sleeps 60 ms. On the first pass timeLastPlay is 0, so
							// timeDiff is huge and there is no sleep.
							long diffTS = firstVideoTS - lastVideoTS;
							long timeDiff = System.currentTimeMillis() - timeLastPlay;
							long period = diffTS/90;
							Log.i("Moda_Log", "diffTS:"+diffTS+", timeDiff:"+timeDiff+", periodVideo:"+period);
							if (period > 1000) {	// wait at most one second
								period = 1000;
							}
							if (timeDiff < period) {
								Thread.sleep(period-timeDiff);
							}
							
							timeLastPlay = System.currentTimeMillis();
							
							lastVideoTS = firstVideoTS;
							
							// framePlayList to framePlayingList
							semaphoreFramePlayList.take();
							try {
								// Moves the frames of the firstVideoTS group, and any audio queued
								// before the next different video timestamp, into
								// framePlayingList.
								while (framePlayList.size() > 0) {
									if (framePlayList.get(0).isVideo()) {
										if (framePlayList.get(0).getRtpDomainTs() != firstVideoTS) {
											Log.i("Moda_Log", "framePlayList("+framePlayList.size()+") to framePlayingList("+framePlayingList.size()+") ok, firstVideoTS:"+firstVideoTS+", last:"+framePlayList.get(0).getRtpDomainTs());
											break;
										}
									}
									
									framePlayingList.add(framePlayList.get(0));
									framePlayList.remove(0);
								}
								
								if (framePlayingList.size() > 0) {
									while (framePlayingList.size() > 0) {
										Log.i("Moda_Log", "playing, framePlayingList("+framePlayingList.size()+")");

										// The first video and first audio timestamps are each
										// captured once per instance. After both are set, every
										// later frame gets a StreamingConfig.
										if (framePlayingList.get(0).isVideo() && isFirstVideoData) {
											isFirstVideoData = false;
											vts = framePlayingList.get(0).getRtpDomainTs();
											Log.i("ModaLog", "CloudLog, getFrameData vts:" + vts);
										}
										if (framePlayingList.get(0).isAudio() && isFirstAudioData) {
											isFirstAudioData = false;
											// save audio timestamp
											ats = framePlayingList.get(0).getRtpDomainTs();
											Log.i("ModaLog", "CloudLog, getFrameData ats:" + ats);
										}
										// Each of the SPS and PPS is decoded from Base64, given a
										// 00 00 00 01 prefix, and the two are joined. Each half of
										// the four-character AAC string is parsed as one hex byte.
										if (ats != -1 && vts != -1) {
											String spsBase64 = "J01AFZpkDY/YCIAAAfSAAHUwcgABLeAAJbhXeXGQAAlvAAEtwrvLh3CIRQyAAAAA";
											String ppsBase64 = "KO48gA==";
											String aacConfigBase64 = "1190";
											String aacConfigBigEndian = aacConfigBase64.substring(0,2);
											String aacConfiglittleEndian = aacConfigBase64.substring(2,4);
											byte[] h264first4Byte = new byte[]{0,0,0,1};
											byte[] aacExtraData = new byte[]{Byte.parseByte(aacConfigBigEndian,16),(byte)(Integer.parseInt(aacConfiglittleEndian,16)&0xFF)};
									    	Log.i("ModaLog", "Base64 aacExtraData[0]:"+(aacExtraData[0]&0xFF)+" aacExtraData[1]:"+(aacExtraData[1]&0xFF));
									    	Log.i("ModaLog", "Base64 aacExtraData[0]:"+aacExtraData[0]+" aacExtraData[1]:"+aacExtraData[1]);
									    	byte[] sps = Base64Coder.decode(spsBase64);
											byte[] pps = Base64Coder.decode(ppsBase64);
											byte[] spsNew = new byte[sps.length+4];
											byte[] ppsNew = new byte[pps.length+4];
											System.arraycopy(h264first4Byte, 0, spsNew, 0, h264first4Byte.length);
											System.arraycopy(sps, 0, spsNew, 4, sps.length);
											System.arraycopy(h264first4Byte, 0, ppsNew, 0, h264first4Byte.length);
											System.arraycopy(pps, 0, ppsNew, 4, pps.length);
									    	byte[] merageSpsPps = new byte[spsNew.length+ppsNew.length];
									    	System.arraycopy(spsNew, 0, merageSpsPps, 0, spsNew.length);
									    	System.arraycopy(ppsNew, 0, merageSpsPps, spsNew.length, ppsNew.length);
									    	if (aacExtraData != null && merageSpsPps != null) {
									    		StreamingConfig streamingConfig = new StreamingConfig();
					        					streamingConfig.setAacConfig(aacExtraData);
					        					streamingConfig.setAudioTimestamp(ats);
					        					streamingConfig.setVideoTimestamp(vts);
					        					streamingConfig.setSpsPps(merageSpsPps);
					        					framePlayingList.get(0).setStreamingConfig(streamingConfig);
					        				}
										}
										// The listener runs while the lock is held, so a slow
										// listener also stalls the decode task's moves into
										// framePlayList.
										frameDataListener.onFrameDataReceive(framePlayingList.get(0));
										framePlayingList.remove(0);
									}
								}
								else {
									Thread.sleep(10);
								}
							} finally {
								semaphoreFramePlayList.release();
							}
						}
					} catch (InterruptedException e) {
						Log.d("Moda_Log", "CloudLog, playerRunnable InterruptedException");
						e.printStackTrace();
					}
				}
			};
		}
		
		if (playerThread == null) {
			playerRunnable.setBreakThread(false);
			playerThread = new Thread(playerRunnable);
			playerThread.start();
		}
	}
	
	private List<FrameData> frameRecvList = null;
	private List<FrameData> framePlayList = null;
	private List<FrameData> framePlayingList = null;

	private Thread playerThread = null;
	private final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
	private BusyRunnable playerRunnable = null;
	
	private boolean bFirstPlay = true;
	private static final int FIRST_BUFFERING_TIME = 0;

	/**
	 * These are static, so the pacing state is shared by every RelayDataParser instance.
	 */
	private static long timeLastPlay = 0;
	private static long lastVideoTS = 0;
		
	@Override
	public void register(IFrameDataListener frameDataListener) {
		this.frameDataListener = frameDataListener;
	}

	private IFrameDataListener frameDataListener;
	
	private BoundedSemaphore semaphoreFramePlayList = null;
	
	// encrypt
	public static String XOR_TAG = "XOR10";
	public static int XOR_NUM = 10;
	public static byte XOR_BYTE = (byte) 0xA5;

	/**
	 * Returns true when the tag.length() bytes ending at startPos+end match the tag. It returns
	 * false when the array is shorter than startPos+end, or when end is not longer than the tag.
	 * For example, startPos 9, end 105 and a 5-character tag compare bytes 109 to 113.
	 */
	public static boolean isByteArrayEndWithTag(byte[] bytes, int startPos, int end, String tag) {
		boolean ret = true;
		
		if (bytes.length < startPos+end || end<=tag.length()) {
			return false;
		}
		
		int tmpPos = startPos+end-tag.length();
		String strLog = String.format("0x%x 0x%x 0x%x 0x%x 0x%x", bytes[tmpPos+0], bytes[tmpPos+1], bytes[tmpPos+2], bytes[tmpPos+3], bytes[tmpPos+4]);

		for(int i=0; i<tag.length(); i++) {
			// Compares each char with a byte by numeric value, so only ASCII tags can match.
			if (tag.charAt(i) != bytes[startPos+end-tag.length()+i]) {
				ret = false;
			}
		}
		return ret;
	}
	

	private boolean isFirstAudioData = true;
	private boolean isFirstVideoData = true;
	private long ats = -1;
	private long vts = -1;
	
}
