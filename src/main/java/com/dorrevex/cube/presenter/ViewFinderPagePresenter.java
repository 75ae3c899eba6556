/*
 * Drives the camera preview page. It builds an RTSP client for the camera's live stream, choosing
 * H.264 or MJPEG from the connected Wi-Fi SSID, and relays that client's frames to a bound RTMP
 * service for live broadcasting. Mode and setting changes go to the camera through CameraAPI
 * callbacks. The rtspClient and surface fields are shared: initRTSP must run before
 * startStreaming, and mode or resolution changes stop, detach or rebuild the client around the
 * camera request. A Handler loop watches the live broadcast, and two Timers count seconds for the
 * record and live clocks, posting formatted times to the IPreview.
 */
package com.dorrevex.cube.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dh.lib.rtsp.RtspClient;
import com.dh.lib.rtsp.stream.frame.FrameData;
import com.dh.lib.rtsp.stream.frame.IFrameListener;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.TimelapseInterval;
import com.dorrevex.cube.model.api.argument.VideoResolution;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import lib.dh.jalvotro.wifihandler.WifiHandler;

import sample.dh.mobilenetworkbridge.IRtmpInterface;

public class ViewFinderPagePresenter implements IPresenter, RtspClient.SdpInfolistener{

	/**
	 * Both timers are null while stopped, and the start methods test for null, so a second start
	 * call while one is running does nothing.
	 */
	private Timer recordTimer, liveTimer;
	private TimerTask recordTimerTask, liveTimerTask;

    private String RTMP_PUSH_URL = "";
	/**
	 * The handler and runnable together form the live-stream detector; stopLiveStreamDetector
	 * nulls both, so the next start builds a fresh runnable.
	 */
	private Runnable rtmpRunnable;
	private Handler rtmpHandler;

    private Activity activity;
	private IPreview preview;

    private CubeApplication cubeApplication;

	private String TAG = "ViewFinderPagePresenter";

	private int streamWidth = 432, streamHeight = 240, rotate = 0;

	private RtspClient rtspClient;

	/**
	 * RTMP module object
	 */

	private IRtmpInterface rtmpService;
	/**
	 * Counts elapsed seconds. recordCount starts from a value the caller passes, while liveCount
	 * resumes from its last value, which stopLiveTimer resets to 0.
	 */
	private int recordCount = 0;
    private int liveCount = 0;

	private CameraMode cameraMode = CameraMode.VIDEO;

	/**
	 * The RTSP URL of each stream type.
	 */
	private static final String RTSP_MJPEG_URL = "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/v2";
	private static final String RTSP_H264_URL = "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/av2";
	private static final String RTSP_H264_ONLY_URL = "rtsp://" + CameraAPI.CAMERA_HOST + "/liveRTSP/v1";
	/**
	 * Static and overwritten by initRTSP, so restartRtsp reconnects to whichever stream type was
	 * chosen last, and every instance shares it.
	 */
	private static String RTSP_URL = RTSP_H264_URL;

	private int screenHeight;
	private int screenWidth;
	private int camViewWidth;
	private int camViewHeight;

	private String root_sd;

	/**
	 * Kept from initRTSP so restartRtsp and setVideoResolution can attach it again to a new or
	 * reconnected client.
	 */
	private Surface surface;

	/**
	 * RTMP liveStream Service ID
	 */
	private String rtmpLiveServiceId = "";
	/**
	 * isRtmpOk becomes true once the service reports that init succeeded; isLive holds the last
	 * isLiveConnected answer.
	 */
	boolean isRtmpOk = false;
	private boolean isLive = false;

	public ViewFinderPagePresenter(IPreview preview, Activity activity) {
		this.preview = preview;
		this.activity = activity;
		cubeApplication = (CubeApplication) activity.getApplication();
		// rtmpService may be null; startLiveStreaming and stopLiveStreaming check for that before
		// using it.
		rtmpService = cubeApplication.getRtmpService();
	}

	public void initFacebookStateListener(){
		try {
			// Passes the token, push URL and video id held statically in CubeApplication to the
			// service as char arrays; a RemoteException is only printed.
			rtmpService.setFacebookInfo(CubeApplication.TOKEN.toCharArray(), CubeApplication.RTMP_URL.toCharArray(), CubeApplication.VIDEO_ID.toCharArray());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * flickerFlag switches the live button between enabled and disabled on every detector tick,
	 * which makes it blink. flickerCount counts ticks of the start-up phase, and disconnectCount
	 * counts consecutive polls that found no connection.
	 */
	private boolean flickerFlag = true;
	private int flickerCount = 0;
	private int disconnectCount = 0;
	public void startLiveStreamDetector(){
		// Reset so each start repeats the start-up phase; flickerFlag is not reset and keeps its
		// phase from the previous run.
		isRtmpOk = false;
		flickerCount = 0;
		if(rtmpHandler == null){
			// Handler() binds to the calling thread's Looper, so the ticks run on that thread,
			// which must have a Looper.
			rtmpHandler = new Handler();
		}

		if(rtmpRunnable == null){
			rtmpRunnable = new Runnable() {
				@Override
				public void run() {
					// Start-up phase, one tick every 500 ms. While isInitOk has not yet returned
					// true, each tick asks again and sets flickerCount to 20, which becomes 21
					// after the increment. Once init succeeds the count climbs from 21 to 30,
					// giving nine more blinks (about 4.5 s) before connection polling begins.
					if (flickerCount < 30) {
						if(!isRtmpOk) {
							try {
								isRtmpOk = rtmpService.isInitOk();
								Log.e("dh", "startLiveStreamDetector):" + isRtmpOk);
								flickerCount = 20;
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

						if (flickerFlag) {
							preview.setFacebookliveButtonEnable(true);
							flickerFlag = !flickerFlag;
							flickerCount++;
						} else {
							preview.setFacebookliveButtonEnable(false);
							flickerFlag = !flickerFlag;
							flickerCount++;
						}
						rtmpHandler.postDelayed(this, 500);
					} else {
						if (isRtmpOk) {
							try {
								isLive = rtmpService.isLiveConnected();
								Log.e("dh", "startLiveStreamDetector rtmpService.isVideoSteamReady():" + isLive);
							} catch (RemoteException e) {
								e.printStackTrace();
								isLive = false;
							}

							// While connected, the button blinks once a second and any earlier
							// miss count is cleared.
							if (isLive) {
								disconnectCount = 0;
								if (flickerFlag) {
									preview.setFacebookliveButtonEnable(true);
									flickerFlag = !flickerFlag;
								} else {
									preview.setFacebookliveButtonEnable(false);
									flickerFlag = !flickerFlag;
								}
								rtmpHandler.postDelayed(this, 1000);
							} else {
								disconnectCount++;
								Log.e("dh", "startLiveStreamDetector disconnectCount:" + disconnectCount);
								// Six misses in a row, polled 800 ms apart, end the broadcast: the
								// page is left, the frame listener is dropped and the service is
								// closed. The runnable is not posted again, so the detector stops.
								if (disconnectCount > 5) {
									Log.e("dh", "startLiveStreamDetector stop:");
									preview.leaveLiveStreamPage();
									if (rtmpLiveServiceId != null && !rtmpLiveServiceId.equals("")) {
										rtspClient.unregisterFrameDataListener(rtmpLiveServiceId);
									}
									if (rtmpService != null) {
										try {
											rtmpService.close();
											isLive = false;
										} catch (RemoteException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									disconnectCount = 0;
								} else {
									rtmpHandler.postDelayed(this, 800);
								}
							}
						} else {
							Log.e("dh", "startLiveStreamDetector isRtmpOk stop:");
							preview.leaveLiveStreamPage();
						}
					}
				}
			};
		}

		rtmpHandler.postDelayed(rtmpRunnable, 0);
	}

	public void stopLiveStreamDetector(){
		if(rtmpHandler != null && rtmpRunnable != null){
			// Pending posts must be removed before the fields are nulled; otherwise a queued tick
			// would keep posting itself again.
			rtmpHandler.removeCallbacks(rtmpRunnable);
		}
		rtmpHandler = null;
		rtmpRunnable = null;
	}

	@Override
	public void onResume() {
	}

	public void initRTSP(Surface surface, Activity activity, ImageView imageView) {
		String oldPrefix = cubeApplication.getResources().getString(R.string.ID_PJ_Prefix);
		String newPrefix = cubeApplication.getResources().getString(R.string.ID_New_PJ_Prefix);
		WifiInfo wifiInfo = WifiHandler.getInstance().getCurrentWifiInfo();

		// getSSID returns the name wrapped in quotes; they are stripped so startsWith can compare
		// it against the prefixes.
		String ssid = wifiInfo.getSSID().replace("\"", "");
		Log.d("dh", "initRTSP ssid:" + ssid);
		// The new prefix is tested first, so an SSID matching both is treated as H.264. An SSID
		// matching neither leaves rtspClient unchanged, and it may be null.
		if (ssid.startsWith(newPrefix)) {
			Log.d("dh", "initRTSP H264");
			RTSP_URL = RTSP_H264_URL;

			// The constructor with the true flag is used only when no RTMP push URL is set.
			if(CubeApplication.RTMP_URL == null){
				rtspClient = new RtspClient(RTSP_URL, true);
			} else{
				rtspClient = new RtspClient(RTSP_URL);
			}

			// H.264 frames are drawn to the Surface, while the MJPEG branch renders into the
			// ImageView.
			if (surface != null) {
				rtspClient.setSurface(surface);
				this.surface = surface;
			}
			// The SDP listener passes the stream's picture size to receive.
			rtspClient.setSdpInfolistener(this);
		} else if (ssid.startsWith(oldPrefix)) {
			Log.d("dh", "initRTSP MJPEG");
			RTSP_URL = RTSP_MJPEG_URL;
			rtspClient = new RtspClient(RTSP_URL);
			if (imageView != null && activity != null) {
				rtspClient.setImageView(activity, imageView);
			}
			rtspClient.setSdpInfolistener(this);
		}
	}

	public void startStreaming() {
		if (rtspClient != null) {
			rtspClient.start();
		}
	}

    public void startLiveStreaming(String rtmpPushUrl){
		Log.e("dh", "startLiveStreaming RtmpPusherService:" + rtmpService);
		if(rtmpService == null){
			preview.setFacebookliveButtonEnable(false);
		} else {
			Log.e("dh", "RtmpPusherService initFacebookStateListener");
			// The order is fixed: set service info, initRtmp, start the detector, set the audio
			// config from the SDP, then route frames. A failure in initRtmp or setAudioConfig
			// disables the live button and returns before any frame listener is registered.
			initFacebookStateListener();

            try {
				rtmpService.initRtmp(rtmpPushUrl.toCharArray(), false, true);
				Log.e("dh", "RtmpPusherService initRtmp ");
            } catch (RemoteException e) {
				Log.e("dh", "RtmpPusherService initRtmp RemoteException :" + e);
                e.printStackTrace();
				preview.setFacebookliveButtonEnable(false);
				return;
            }

			Log.e("dh", "RtmpPusherService startLiveStreamDetector");
			startLiveStreamDetector();

			try {
				// getSdpInfo is static on RtspClient, so this depends on an SDP already received
				// by a started client.
				rtmpService.setAudioConfig(RtspClient.getSdpInfo().audioConfig);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e("dh", "RtmpPusherService setAudioConfig RemoteException :" + e);
				preview.setFacebookliveButtonEnable(false);
				return;
			}

			Log.e("dh", "RtmpPusherService startLiveStreaming rtspClient:" + rtspClient);
			if (rtspClient != null) {
				// The returned id is kept so stopLiveStreaming and the detector can unregister
				// this listener.
				rtmpLiveServiceId = rtspClient.setFrameDataListener(new IFrameListener() {
					public void onFrameDataReceive(FrameData data) {
						Log.e("dh", "startLiveStreaming onFrameDataReceive:");
						// Video frames are forwarded whole; frames of other types than VIDEO and
						// AUDIO are not sent.
						if (data.getFrameType() == FrameData.FrameType.VIDEO) {
							try {
								rtmpService.sendVideoPacket(data.getData(), 0, data.getData().length, -1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						if (data.getFrameType() == FrameData.FrameType.AUDIO) {
							try {
								Log.e("dh", "==========AAC live stream !! ========= :" + data.getFrameType());
								// Drop the 4-byte header in front of the AAC payload
								byte[] aacData = new byte[data.getData().length - 4];
								System.arraycopy(data.getData(), 4, aacData, 0, aacData.length);
								// Replacing the frame's data makes the following getData calls
								// return the trimmed array; for example, a 132-byte frame sends
								// 128 bytes.
								data.setData(aacData);
								rtmpService.sendAudioPacket(data.getData(), 0, data.getData().length, -1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

        }
    }

    public void stopLiveStreaming(){
		// The detector is stopped first so it cannot later leave the page or close the service a
		// second time.
		stopLiveStreamDetector();
	    if (rtmpLiveServiceId != null && !rtmpLiveServiceId.equals("")) {
		    rtspClient.unregisterFrameDataListener(rtmpLiveServiceId);
	    }
	    if (rtmpService != null) {
		    try {
			    rtmpService.close();
				// The button is disabled and isLive cleared only when close does not throw.
				preview.setFacebookliveButtonEnable(false);
				isLive = false;
		    } catch (RemoteException e) {
			    e.printStackTrace();
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    }
    }

	@Override
	public void onPause() {
		// Pausing shuts the RTSP client down, and onResume restarts nothing, so the caller must
		// start streaming again.
		stopStreaming();
	}

	public void stopStreaming(){
		if (rtspClient != null) {
			rtspClient.shutdown();
		}
	}

	public void updateGallery(String file){
		File f = new File(file);
		Uri contentUri = Uri.fromFile(f);
		// The broadcast asks the media scanner to index the file so it appears in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		activity.sendBroadcast(mediaScanIntent);
	}

	/**
	 * start record Timer
	 * Record time display recording
	 */
	public void startRecordTimer(int recordCountSetting){
		// While a timer runs, repeated calls do nothing and the count passed in is ignored.
		if(recordTimer == null) {
			recordCount = recordCountSetting;
			recordTimerTask = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the Timer's own thread. The work is posted to the UI
					// thread, so the preview is touched there and recordCount changes only there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("dh", "startRecordTimer recordCount:" + recordCount);
							// The first run has no delay, so the first display already shows the
							// start value plus one second.
							recordCount++;

                            Log.e("dh", "TimelapseInterval():"+cubeApplication.getCameraSetting().getTimelapseInterval());
                            if(cubeApplication.getCameraSetting().getTimelapseInterval() != null) {
                                TimelapseInterval time = cubeApplication.getCameraSetting().getTimelapseInterval();
                                // Seconds per time-lapse frame, falling back to 0.5 for intervals
                                // not listed. Frames are seconds divided by the interval,
                                // truncated: 7 s gives 14 at 0.5 s and 2 at T_3S.
                                float captureTime = 0.5f;
                                if(time == TimelapseInterval.T_HalfS){
                                    captureTime = 0.5f;
                                } else if(time == TimelapseInterval.T_1S){
                                    captureTime = 1;
                                } else if(time == TimelapseInterval.T_3S){
                                    captureTime = 3;
                                } else if(time == TimelapseInterval.T_30S){
                                    captureTime = 30;
                                } else if(time == TimelapseInterval.T_60S){
                                    captureTime = 60;
                                }
                                preview.setTimelapseCount(""+(int)(recordCount/captureTime));
                            }

							// Example: 3725 s gives 1 hour, 125 / 60 = 2 minutes and 5 seconds,
							// shown as "01:02:05". Hours are not capped, so they print with more
							// digits past 99.
							long hours = recordCount / 3600;
							long mins = (recordCount % 3600) / 60;
							long secs = recordCount % 60;

							DecimalFormat format = new DecimalFormat("00");
							String videoTime =  format.format(hours)+":"+format.format(mins)+":"+format.format(secs);
							preview.setRecordTime(videoTime);
							// The camera status keeps the elapsed time in milliseconds.
							cubeApplication.getCameraStatus().setRecordTime(recordCount*1000);

						}
					});
				}
			};
			recordTimer = new Timer();
			recordTimer.schedule(recordTimerTask, 0, 1000);
		}
	}

	/**
	 * stop record Timer
	 * Reset record timer and display
	 */
	public void stopRecordTimer(){
		if(recordTimer != null) {
			recordCount = 0;
			recordTimer.cancel();
			preview.setRecordTime("00:00:00");
			preview.setTimelapseCount("0");
			recordTimer = null;
		}

		// The status is reset even when no timer was running.
		cubeApplication.getCameraStatus().setRecordTime(0);
	}

    /**
     * start live Timer
     * Record time display live stream
     */
    public void startLiveTimer(){
        // liveCount is not reset here, so the clock continues from its last value and restarts
        // from 0 only after stopLiveTimer.
        if(liveTimer == null) {
            liveTimerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("dh", "startLiveTimer recordCount:" + liveCount);
                            liveCount++;

                            long hours = liveCount / 3600;
                            long mins = (liveCount % 3600) / 60;
                            long secs = liveCount % 60;

                            DecimalFormat format = new DecimalFormat("00");
                            String videoTime =  format.format(hours)+":"+format.format(mins)+":"+format.format(secs);
                            preview.setLiveTime(videoTime);
                        }
                    });
                }
            };
            liveTimer = new Timer();
            liveTimer.schedule(liveTimerTask, 0, 1000);
        }
    }

    public void stopLiveTimer(){
        if(liveTimer != null) {
            liveCount = 0;
            liveTimer.cancel();
            preview.setLiveTime("00:00:00");
            liveTimer = null;
        }
    }

	public CameraMode getCameraMode() {
		return cameraMode;
	}

	/**
	 * Records the mode without showing a panel or contacting the camera.
	 */
	public void updateCameraMode(CameraMode mode){
		cameraMode = mode;
	}

	private boolean isTearDown = false;
	public void setCameraMode(final CameraMode mode) {
		Log.d(TAG, "setCameraMode ori:" + cameraMode + ", new:" + mode);
		// When the mode is unchanged, no camera request is made; only the panel is shown.
		if (mode == cameraMode) {
			preview.closeProgress();
			showControlPanel(mode);

		} else {
			// In H264 mode the stream is shut down before the camera switches mode. Once the camera
			// answers, whether or not it switched, a new client is built on the same URL and started.
			if(CubeApplication.IS_H264)
				stopStreaming();
			CameraAPI.getInstance().changeCameraMode(mode,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Any response other than exactly "OK" counts as failure, and both the
							// camera status and cameraMode stay unchanged.
							if (!response.equals("OK")) {
								Log.d("dh", "setCameraMode fail:" + mode.getTag() + ",error:" + response);
								if(CubeApplication.IS_H264)
									restartRtsp();
								preview.closeProgress();
							} else {

								if(CubeApplication.IS_H264) {
									Log.d("dh", "setCameraMode : Restart RTSP");
									restartRtsp();
								}

								Log.d("dh", "setCameraMode OK :" + mode.getTag());
								cubeApplication.getCameraStatus().setCameraMode(mode);
								// cameraMode changes only through showControlPanel, so it follows
								// the camera only after the camera confirms the switch.
								showControlPanel(mode);
								preview.closeProgress();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("dh", "setCameraMode fail:" + mode.getTag() + ",error:" + error.getMessage());
							if(CubeApplication.IS_H264)
								restartRtsp();
							preview.closeProgress();
						}
					});
		}
	}

	private void restartRtsp() {
		// Always passes the true flag, unlike the H.264 branch of initRTSP. The SDP listener is
		// attached only when a surface is known, so without one receive is not called for the new
		// client.
		rtspClient = new RtspClient(RTSP_URL, true);
		if (surface != null) {
			rtspClient.setSurface(surface);
			rtspClient.setSdpInfolistener(this);
		}
		rtspClient.start();
	}

	public void setVideoResolution(final VideoResolution videoRes){
		// In H.264 mode the surface is detached while the camera changes resolution, and both
		// callbacks attach it again when it is known. rtspClient must be non-null here in H.264
		// mode.
		if(CubeApplication.IS_H264)
			rtspClient.updateSurface(null);

		CameraAPI.getInstance().setVideoResolution(
				videoRes,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						Log.d("dh", "setVideoResolution :"+response + ", videoRes:"+videoRes.getTag());
						if(CubeApplication.IS_H264) {
							Log.d("dh", "setCameraMode : Restart RTSP");
							if (surface != null && rtspClient != null) {
								rtspClient.updateSurface(surface);
							}
						}

						// The video options are refreshed on every outcome, but only "OK" stores
						// the new resolution, so initVideoOption shows the setting that is
						// actually in force.
						if(response.equals("OK")){
							cubeApplication.getCameraSetting().setVideoResolution(videoRes);
							preview.initVideoOption();
							preview.closeProgress();
						} else {
                            Log.d("dh", "setVideoResolution fail:" + videoRes.getTag());
							preview.initVideoOption();
							preview.closeProgress();
                        }
					}
		},new Response.ErrorListener(){
					public void onErrorResponse(VolleyError error) {
						Log.d("dh", "setVideoResolution fail:" + videoRes.getTag());
						if(CubeApplication.IS_H264) {
							Log.d("dh", "setCameraMode : Restart RTSP");
							if (surface != null && rtspClient != null) {
								rtspClient.updateSurface(surface);
							}
						}
						preview.initVideoOption();
						preview.closeProgress();
					}
		});

	}

    public void setPhotoResolution(final PhotoResolution photoRes){
		CameraAPI.getInstance().setPhotoResolution(
				photoRes,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						Log.d("dh", "setCameraSetting :"+photoRes.getTag());
						if(response.equals("OK")){
							cubeApplication.getCameraSetting().setPhotoResolution(photoRes);
						}
						// Streaming restarts whatever the response, which requires a non-null
						// rtspClient.
						rtspClient.start();
						preview.initPhotoSizeOption();
						preview.closeProgress();
					}
				},new Response.ErrorListener(){
					public void onErrorResponse(VolleyError error) {
						Log.d("dh", "setCameraSetting fail:"+photoRes.getTag()+":"+error.getMessage());
						rtspClient.start();
						preview.initPhotoSizeOption();
						preview.closeProgress();
					}
				});

	}

	public void setTimelapseInerval(final TimelapseInterval timelapseInterval){
		CameraAPI.getInstance().setTimelapseInterval(
				timelapseInterval,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						Log.d("dh", "setCameraSetting :"+timelapseInterval.getTag());
						// The interval is stored only on "OK"; the startRecordTimer ticks read it
						// to compute the time-lapse frame count.
						if(response.equals("OK")){
							cubeApplication.getCameraSetting().setTimelapseInterval(timelapseInterval);
						}
						preview.initTimelapseInterval();
						preview.closeProgress();
					}
				},new Response.ErrorListener(){
					public void onErrorResponse(VolleyError error) {
						Log.d("dh", "setCameraSetting fail:"+timelapseInterval.getTag()+":"+error.getMessage());
						preview.initTimelapseInterval();
						preview.closeProgress();
					}
				});

	}

	private void showControlPanel(CameraMode mode) {
		// Besides showing the panel, this sets cameraMode; any other mode falls to default and
		// changes neither the panel nor the mode.
		switch (mode) {
			case VIDEO:
				preview.showVideoPanel();
				cameraMode = CameraMode.VIDEO;
				break;

			case CAMERA:
				preview.showPhotoPanel();
				cameraMode = CameraMode.CAMERA;
				break;

			case SLOW_MOTION:
				preview.showSlowMotionPanel();
				cameraMode = CameraMode.SLOW_MOTION;
				break;

			case TIMELAPSE:
				preview.showTimelapsePanel();
				cameraMode = CameraMode.TIMELAPSE;
				break;

			default:
				break;
		}
	}

	public void updateSurface(Surface surface){
		if (rtspClient != null) {
			Log.d("updateSurface", "updateSurface 0");
			// The surface, including null, goes straight to the client; this.surface is not
			// updated, so restartRtsp keeps the surface from initRTSP.
			rtspClient.updateSurface(surface);
		}
	}

	@Override
	public void receive(RtspClient.SDPInfo sdp) {
		Log.d("scale", " receive w:"+sdp.picWidth+",h:"+sdp.picHeight);
		// Called with the stream's SDP; its picture size lets the preview fit the stream's aspect
		// ratio.
		preview.changePreview(sdp.picWidth, sdp.picHeight);
	}

}
