/*
 * Sits between frame arrival and the decoder. Each incoming frame is appended to an audio or video
 * queue under a one-permit semaphore, the queue is trimmed when it grows too large, and a job is
 * queued on that stream's single-thread executor. The job moves frames from the queue into a
 * decode list and passes them to decoderInput. Video jobs also pace their output, grouping frames
 * that share the first RTP timestamp and waiting between runs. register must set decoderInput
 * before frames arrive, since both jobs call it directly.
 */
package com.Jalvotro.smartphone.framebuffer.impl;

import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.rtsp.FrameDataUtil;
import com.Jalvotro.smartphone.util.BoundedSemaphore;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DecodeBufferHandler implements IFrameDataListener{

	private static String TAG = "DecodeBufferHandler";
	static long timeLastPlay = 0l;
	static long lastVideoTS = 0;
	IFrameDataListener decoderInput;
    private Executor videoExecutor = Executors.newFixedThreadPool(1);
    private Executor audioExecutor = Executors.newFixedThreadPool(1);

	/**
	 * The delay the next video job waits before touching the queue. It is set by the previous job:
	 * 100 ms while first buffering, 33 ms when the queue was empty, and 0 otherwise.
	 */
	long time2SleepThisLoop = 0;
	boolean bFirstPlay = true;
	/**
	 * Seconds of video to buffer before the first decode, compared against the queued RTP span
	 * converted to milliseconds.
	 */
	private int FIRST_BUFFERING_TIME = 0;
	private List<FrameData> videoFrameList = new ArrayList<FrameData>(), audioFrameList = new ArrayList<FrameData>();
	private BoundedSemaphore 
	 semaphoreVideoFrameList = new BoundedSemaphore(1),semaphoreAudioFrameList = new BoundedSemaphore(1);
	/**
	 * Each decode list is used only by its stream's single executor thread, outside the semaphore,
	 * so the queue lock is not held while the decoder runs.
	 */
	private List<FrameData> videoFrameDecodeList = new ArrayList<FrameData>(), audioFrameDecodeList = new ArrayList<FrameData>();

    private static class SingletonHolder {
        private static DecodeBufferHandler instance = new DecodeBufferHandler();
    }

    public static DecodeBufferHandler getInstance() {
    	Log.d(TAG, "DecodeBufferHandler getInstance");
        return SingletonHolder.instance;
    }

    @Override
	public void onFrameDataReceive(final FrameData frameData) {
		Log.d(TAG, "DecodeBufferHandler onFrameDataReceive:" + frameData.getLength());
		if (frameData.isAudio()) {
			try {
				try {
					semaphoreAudioFrameList.take();
					audioFrameList.add(frameData);
					// improve delay when rtsp frames overflow
					int idx = -1;
					int cntlastIFrames = 0, accIFrames2Keep = 1, accIFrames2Drop = 50;

					// count the buffered frames from the newest one backwards
					for (int i = audioFrameList.size() - 1; i >= 0; i--) {
						// Every audio frame is counted here, and only the first one counted (the
						// newest) sets idx, so idx ends as the last index.
						int keepIdx = (++cntlastIFrames <= accIFrames2Keep ? i : -1);
						if (keepIdx != -1)
							idx = keepIdx;
						if (cntlastIFrames >= accIFrames2Drop) {
							break;
						}
					}
					// With 50 or more frames queued, everything before the newest frame is
					// removed; for 60 frames, idx is 59 and one frame is left.
					if (cntlastIFrames >= accIFrames2Drop) {
						for (int j = 0; j < idx; j++)
							audioFrameList.remove(0);
						Log.i(TAG, "onPlayAudio too many frames, drop " + idx
								+ " ! play(" + audioFrameList.size() + ")");
					}
				} finally {
					semaphoreAudioFrameList.release();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						try {
							semaphoreAudioFrameList.take();
							// After trimming there are more jobs than frames, so the queue may be
							// empty here. get(0) then throws IndexOutOfBoundsException, which the
							// generic catch below absorbs.
							audioFrameDecodeList.add(audioFrameList.get(0));
							audioFrameList.remove(0);
						} finally {
							semaphoreAudioFrameList.release();
						}

						// do decoder audio
						if (audioFrameDecodeList.size() != 1)
							Log.i(TAG,
									"onPlayAudio audioFrameDecodeList size:"
											+ audioFrameDecodeList.size());
						while (audioFrameDecodeList.size() > 0) {
							decoderInput.onFrameDataReceive(audioFrameDecodeList
									.get(0));
							audioFrameDecodeList.remove(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (frameData.isVideo()) {
			try {
				try {
					semaphoreVideoFrameList.take();
					videoFrameList.add(frameData);
					// improve delay when rtsp frames overflow
					int idx = -1, cntlastIFrames = 0, accIFrames2Keep = 1, accIFrames2Drop = 30;
					// count the buffered I-frames from the newest one backwards
					for (int i = videoFrameList.size() - 1; i >= 0; i--) {
						// Only keyframes (H.264 I-frames or JPEG) are counted, and idx becomes the
						// index of the newest one.
						if ((videoFrameList.get(i).getFrameType() == FrameData.FrameType.H264_I_FRAME)
								|| (videoFrameList.get(i).getFrameType() == FrameData.FrameType.JPEG)) {
							int keepIdx = (++cntlastIFrames <= accIFrames2Keep ? i
									: -1);
							if (keepIdx != -1)
								idx = keepIdx;
							if (cntlastIFrames >= accIFrames2Drop)
								break;
						}
					}
					// At 30 counted I-frames, the frames before the newest I-frame are dropped so
					// decoding resumes at a frame that decodes on its own. For example, 40 queued
					// frames with the newest I-frame at index 35 leave 5.
					if (cntlastIFrames >= accIFrames2Drop) {
						for (int j = 0; j < idx; j++)
							videoFrameList.remove(0);
						Log.i(TAG, "onPlayVideo too many frames, drop " + idx
								+ " ! videoFrameList(" + videoFrameList.size() + ")");
					} else {
						Log.i(TAG, "onPlayVideo buffered I-frames:" + cntlastIFrames);
					}
				} finally {
					semaphoreVideoFrameList.release();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			videoExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						long time2SleepBeforeDecode = 0;
						if (time2SleepThisLoop > 0) {
							Thread.sleep(time2SleepThisLoop);
						}

						semaphoreVideoFrameList.take();
						try {
							if (videoFrameList.size() > 0) {
								long tsFirst = FrameDataUtil.getFirstVideoTS(videoFrameList);
								long tsLatest = FrameDataUtil.getLatestVideoTS(videoFrameList);
								time2SleepThisLoop = 0;

								long tsRemaining = 0;
								tsRemaining = (tsLatest != -1 && tsFirst != -1 ? tsLatest - tsFirst : 0);
								// While the queued span is below the buffering target, this run
								// ends and the next one waits 100 ms; the finally block still
								// releases the semaphore. With FIRST_BUFFERING_TIME at 0, the
								// check passes on the first non-empty queue whenever tsRemaining
								// is non-negative.
								if (bFirstPlay) {
									// RTP timestamps run at 90 kHz, so /90 gives ms
									if (tsRemaining / 90 < FIRST_BUFFERING_TIME* 1000) {
										time2SleepThisLoop = 100; // ms
										Log.i(TAG,
												"onPlayVideo bFirstPlay, latestVideoTS(" + tsLatest + ")-firstVideoTS(" + tsFirst + ") = " + tsRemaining);
										return;
									} else
										bFirstPlay = false;
								}

								long diffts = (tsFirst - lastVideoTS) / 90;
								long diffPlayLatest = System.currentTimeMillis()
										- timeLastPlay;
								// If runs come less than 10 ms apart, a 10 ms pause is added
								// before decoding, taken after the semaphore is released.
								if (diffPlayLatest < 10)
									time2SleepBeforeDecode = 10;
								timeLastPlay = System.currentTimeMillis();
								lastVideoTS = tsFirst;

								// build decode list
								while (videoFrameList.size() > 0) {
									if (videoFrameList.get(0).isVideo()
											&& videoFrameList.get(0).getRtpDomainTs() != tsFirst) {
										Log.i(TAG, "onPlayVideo framePlayList("+ videoFrameList.size()
														+ ") to framePlayingList("+ videoFrameDecodeList.size()
														+ ") ok, firstTS:"+ tsFirst + ", lastTS:"+ videoFrameList.get(0).getRtpDomainTs());
										break;
									}
									videoFrameDecodeList.add(videoFrameList.get(0));
									videoFrameList.remove(0);
								}
							} else {
								Log.i(TAG,
										"onPlayVideo isEmptyFramePlayList, play("
												+ videoFrameList.size()
												+ "), playing("
												+ videoFrameDecodeList.size());
								// Nothing is queued, because earlier jobs can take several frames
								// each, so the next job waits 33 ms.
								time2SleepThisLoop = 33;
								return;
							}
						} finally {
							semaphoreVideoFrameList.release();
						}

						if (time2SleepBeforeDecode > 0)
							Thread.sleep(time2SleepBeforeDecode);

						if (videoFrameDecodeList.size() > 0) {
							if (videoFrameDecodeList.size() != 1)
								Log.i(TAG,
										"onPlayVideo videoFrameDecodeList.size():"
												+ videoFrameDecodeList.size());
							while (videoFrameDecodeList.size() > 0) {
								decoderInput.onFrameDataReceive(videoFrameDecodeList
										.get(0));
								videoFrameDecodeList.remove(0);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void register(IFrameDataListener listener) {
		decoderInput=listener;
	}
}
