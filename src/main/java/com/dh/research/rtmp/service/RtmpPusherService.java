/*
 * Runs a bound Android service that takes encoded audio and video packets through a binder
 * interface and pushes them to an RTMP server. Binder calls queue packets. One pusher thread takes
 * them off the queue, writes the init packets first and then the frames, all through a single
 * shared muxer. initRtmp must come before packets are sent: it resets the session flags and opens
 * the muxer on a dedicated executor, and only a successful open starts the pusher and the optional
 * Graph API status loop. Network setup differs by API level: on 21 and above, onCreate requests a
 * cellular network; on older versions, initRtmp routes the stream host over mobile HIPRI. close or
 * onDestroy raises isStop and closes the muxer.
 */
package com.dh.research.rtmp.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import net.butterflytv.rtmp_client.RTMPMuxer;

import org.json.JSONException;
import org.json.JSONObject;

import sample.dh.mobilenetworkbridge.IRtmpInterface;

public class RtmpPusherService extends Service {
    private static final String TAG = "RtmpPusherService";

    String SAVEFILE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "TEST_FLV";
    /**
     * Chooses between the NetworkRequest path used on API 21+ and the legacy HIPRI routing that
     * initRtmp runs on older versions.
     */
    private Boolean isLollipopApi = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    /**
     * Single muxer for the whole service; it is also the lock object that orders open, write and
     * close, and it guards isMuxerClosed.
     */
    private RTMPMuxer rtmpMuxer = new RTMPMuxer();
    /**
     * Each executor has exactly one thread, so tasks submitted to the same one run in order;
     * initRtmp relies on this to run the legacy route task before the open task.
     */
    ExecutorService statusExecutor = Executors.newFixedThreadPool(1);
    ExecutorService executor = Executors.newFixedThreadPool(1);
    ExecutorService openCloseExecutor = Executors.newFixedThreadPool(1);
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Holds the result of setProcessDefaultNetwork from the callback; initRtmp only logs it.
     */
    protected boolean isMobileNetworkConnected = false;

    private byte[] audioConfig;
    private byte[] videoInitData;
    private byte[] audioInitData;
    /**
     * Volatile because binder threads and onDestroy write it while the pusher and status loops
     * read it.
     */
    private volatile boolean isStop;

    /**
     * Per-session stages: ConfigReady flags are set by binder threads once an init packet is
     * queued, Init flags by the pusher once it has stored the init bytes, and InitOk flags once
     * those bytes have been written to the muxer.
     */
    private boolean isVideoConfigReady = false;
    private boolean isAudioConfigReady = false;

    private boolean isVideoInit = false;
    private boolean isAudioInit = false;

    private boolean isVideoInitOk = false;
    private boolean isAudioInitOk = false;

    private boolean isLive = false;

    private AccessToken accessToken;

    private String facebookVideoId;

    /**
     * isSend, isOpen and isClose use -1 for "not yet" and are reset to -1 by initRtmp; isSend
     * keeps the result of the most recent muxer write of either kind.
     */
    private int isSend = -1;

    private int isOpen = -1;
    private int isClose = -1;
    /**
     * Starts true, so writes before the first open return -1 and a close before any open does
     * nothing.
     */
    private boolean isMuxerClosed = true;

    /**
     * Unbounded, so offer from binder threads never blocks; the pusher thread is the only
     * consumer.
     */
    private LinkedBlockingDeque<RtmpPacket> packetQueue = new LinkedBlockingDeque<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK must be initialised before the status loop issues any GraphRequest.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("dh", "RtmpPusherService onCreate");
        // Requesting the cellular network here means it can already be the process default by the
        // time initRtmp opens the muxer.
        if (isLollipopApi) forceNetwork();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("dh", "RtmpPusherService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("dh", "RtmpPusherService onDestroy");
        // isStop is raised before the executors are interrupted, so each loop sees it and exits
        // once it wakes. For example, the pusher blocked in take() gets InterruptedException,
        // swallows it, re-checks the flag and leaves.
        isStop = true;
        // Closing here and again at the end of the pusher loop does no harm, because closeMuxer
        // acts only while isMuxerClosed is false.
        closeMuxer();
        executor.shutdownNow();
        statusExecutor.shutdownNow();
        openCloseExecutor.shutdownNow();
        // Unregistering releases the request made by the no-argument forceNetwork, whose callback
        // is the only one stored in this field.
        if (isLollipopApi && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    @TargetApi(21)
    private void forceNetwork(String rtmpUrl) {
        Log.d("dh", "onCreate");

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d("dh", "getTypeName:" + connectivityManager.getNetworkInfo(network).getTypeName());
                Log.d("dh", "getTypeName" + " hashCode:" + connectivityManager.getNetworkInfo(network).hashCode());
                Log.d("dh", "getTypeName" + " getState:" + connectivityManager.getNetworkInfo(network).getState().toString());

                Log.d("dh", "network:" + network.toString());

                // Binding the process to this network makes sockets opened later, including the
                // muxer's connection, go over it.
                isMobileNetworkConnected = connectivityManager.setProcessDefaultNetwork(network);
                Log.d("dh", "isMobileNetworkConnected:" + isMobileNetworkConnected);

                if (isMobileNetworkConnected) {
                }

            }
        };

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        NetworkRequest networkRequest = builder.build();
        connectivityManager.requestNetwork(networkRequest, networkCallback);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        Log.i("dh", " connectivityManager.registerNetworkCallback ");
    }

    @TargetApi(21)
    private void forceNetwork() {
        Log.d("dh", "onCreate");

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d("dh", "getTypeName:" + connectivityManager.getNetworkInfo(network).getTypeName());
                Log.d("dh", "getTypeName" + " hashCode:" + connectivityManager.getNetworkInfo(network).hashCode());
                Log.d("dh", "getTypeName" + " getState:" + connectivityManager.getNetworkInfo(network).getState().toString());

                Log.d("dh", "network:" + network.toString());

                isMobileNetworkConnected = connectivityManager.setProcessDefaultNetwork(network);
                Log.d("dh", "isMobileNetworkConnected:" + isMobileNetworkConnected);

                if (isMobileNetworkConnected) {
                }

            }
        };

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        NetworkRequest networkRequest = builder.build();
        connectivityManager.requestNetwork(networkRequest, networkCallback);
        Log.i("dh", " connectivityManager.registerNetworkCallback ");
    }

    /**
     * Legacy routing: enables HIPRI, reduces the URL to a host, resolves it and adds a host route
     * over TYPE_MOBILE_HIPRI. Returns false if the manager is null, enabling fails, the lookup
     * gives -1 or the route is refused. An interrupt is rethrown to the caller.
     */
    private boolean forceMobileConnectionForAddress(Context context, String address)
            throws InterruptedException {
        boolean resultBool = false;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.d("forceMobileConnection", "ConnectivityManager is null, cannot try to force a mobile connection");
        } else {
            try {
                if (!enableMobileHIPRI(context)) {
                    Log.d("forceMobileConnection", "Failed to enableMobileHIPRI, cannot try to force a mobile connection");
                    return resultBool;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("forceMobileConnection", "after enable InterruptedException");
                throw e;
            }

            String hostName = extractAddressFromUrl(address);

            Log.d("forceMobileConnection", "Source address: " + address);
            Log.d("forceMobileConnection", "Destination host address to route: " + hostName);

            if (TextUtils.isEmpty(hostName)) {
                hostName = address;
            }

            int hostAddress;
            hostAddress = lookupHost(hostName);
            if (-1 == hostAddress) {
                Log.e("forceMobileConnection", "Wrong host address transformation, result was -1");
            } else {
                Log.d("forceMobileConnection", "requestRouteToHost hostAddress: " + hostAddress);
                // The int passed here is the packed form built by lookupHost.
                resultBool = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
                Log.d("forceMobileConnection", "requestRouteToHost result: " + resultBool);
                if (!resultBool) {
                    Log.e("forceMobileConnection", "Wrong requestRouteToHost result: expected true, but was false");
                }
            }
        }
        return resultBool;
    }

    public String extractAddressFromUrl(String url) {
        String urlToProcess = null;
        int protocolEndIndex = url.indexOf("://");
        // The test is > 0 rather than >= 0, so a string that starts with "://" keeps the separator
        // and then comes out empty after the ':' cut.
        if (protocolEndIndex > 0) {
            urlToProcess = url.substring(protocolEndIndex + 3);
        } else {
            urlToProcess = url;
        }

        int pos;
        pos = urlToProcess.indexOf(':');
        if (pos >= 0) {
            urlToProcess = urlToProcess.substring(0, pos);
        }
        pos = urlToProcess.indexOf('/');
        if (pos >= 0) {
            urlToProcess = urlToProcess.substring(0, pos);
        }

        pos = urlToProcess.indexOf('?');
        if (pos >= 0) {
            urlToProcess = urlToProcess.substring(0, pos);
        }
        return urlToProcess;

    }


    /**
     * Returns true at once if HIPRI is already connected or connecting, or if
     * startUsingNetworkFeature returns 0. For any other result except -1, it polls and then
     * returns true whether or not CONNECTED was seen. It returns false for a null manager, null
     * network info or a -1 result.
     */
    private boolean enableMobileHIPRI(Context context) throws InterruptedException {
        boolean enabled = false;
        if (connectivityManager == null) {
            Log.d("enableMobileHIPRI", "ConnectivityManager is null, cannot try to force a mobile connection");
        } else {
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            if (info == null) {
                Log.d("enableMobileHIPRI", "getNetworkInfo is null, cannot try to force a mobile connection");
            } else {
                NetworkInfo.State state = info.getState();
                Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network state: " + state);
                if (state.compareTo(NetworkInfo.State.CONNECTED) == 0 || state.compareTo(NetworkInfo.State.CONNECTING) == 0) {
                    enabled = true;
                    return enabled;
                } else {
                    int resultInt = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                            "enableHIPRI");
                    Log.d("enableMobileHIPRI", "startUsingNetworkFeature for enableHIPRI result: " + resultInt);

                    if (-1 == resultInt) {
                        Log.e("enableMobileHIPRI", "Wrong result of startUsingNetworkFeature, maybe problems");
                    } else {
                        if (resultInt == 0) {
                            Log.d("enableMobileHIPRI", "No need to perform additional network settings");
                            enabled = true;
                        } else {
                            // Poll up to 30 seconds for the HIPRI network to come up
                            try {
                                // Up to 30 checks with a one-second sleep after each miss, so the
                                // wait lasts about 30 seconds at most; an interrupt during a sleep
                                // is rethrown.
                                for (int i = 0; i < 30; i++) {
                                    state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
                                    if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                                        Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network i:" + i + ", checkState: " + state);
                                        break;
                                    }
                                    Log.d("enableMobileHIPRI", "TYPE_MOBILE_HIPRI network i:" + i + ", checkState: " + state + ", sleep...");
                                    Thread.sleep(1000);
                                }
                                enabled = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Log.d("forceMobileConnection", "during enable InterruptedException");
                                throw e;
                            }
                        }
                    }
                }
            }
        }

        return enabled;
    }

    // Packs the IPv4 address with the first octet in the lowest byte, as requestRouteToHost expects
    private int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        // Masking with 0xff stops sign extension: a byte of -64 would otherwise fill the upper
        // bits with ones. Byte i goes to bits 8*i, and only indexes 0 to 3 are read.
        addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
        return addr;
    }

    /**
     * The INIT kinds carry codec configuration, queued once per session; the other two carry
     * frames.
     */
    public static enum PacketType {
        VIDEO, VIDEO_INIT, AUDIO, AUDIO_INIT;
    }

    /**
     * Queue entry built by the binder methods, which set only payload and type; the pusher stamps
     * its own time when it dequeues.
     */
    class RtmpPacket {
        private int offset;
        private byte[] payload;
        private PacketType type;
        private int timestamp;

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public byte[] getPayload() {
            return payload;
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        public PacketType getType() {
            return type;
        }

        public void setType(PacketType type) {
            this.type = type;
        }
    }

    /**
     * Until isStop is raised, fires an asynchronous GET on the video id every two seconds without
     * waiting for replies, so responses can overlap. A status of "LIVE" sets isLive true, any
     * other status or an error sets it false, and a JSON failure leaves it unchanged.
     */
    private Runnable facebookStatusRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("facebookStatusRunnable", "facebookStatusRunnable : run");
            while(!isStop) {
                new GraphRequest(accessToken, "/" + facebookVideoId, null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("dh", "RtmpPusherService GraphResponse:" + response);
                        if (response.getError() != null) {
                            isLive = false;
                            Log.e("dh", "fb live posting error message");
                            Log.e("dh", response.getError().getErrorMessage());
                        } else {
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                String status = (String) jsonObject.get("status");
                                if(status != null && status.equals("LIVE")) {
                                    isLive = true;
                                } else {
                                    isLive = false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).executeAsync();
                // The interrupt is ignored; only isStop ends the loop, and shutdownNow just cuts
                // the current sleep short.
                try { Thread.sleep(2000); } catch (InterruptedException e) { }
            }
        }
    };

    /**
     * Pusher loop that drains the queue on the executor thread. It stores init payloads as they
     * arrive and writes them once both are present, then writes frames only after both inits have
     * been written. On exit it closes the muxer and clears the queue.
     */
    private Runnable rtmpRunnable = new Runnable() {
        @Override
        public void run() {
            log("isOpen :" + isOpen);
            while(!isStop) {
                try {
                    RtmpPacket rtmpPacket = packetQueue.take();
                    PacketType pt = rtmpPacket.getType();
                    // Casting to int keeps only the low 32 bits of the wall clock, so the value
                    // can be negative. Every write uses this dequeue time, never a time supplied
                    // by the binder caller.
                    int myTimestamp = (int) System.currentTimeMillis();
                    switch (pt) {
                        case VIDEO_INIT:
                            videoInitData = rtmpPacket.getPayload();
                            isVideoInit = true;
                            break;
                        case VIDEO:
                            // Frames that arrive before both init packets have been written are
                            // dropped, not kept for later.
                            if(isVideoInitOk && isAudioInitOk) {
                                isSend = writeToMuxer(true, rtmpPacket.getPayload(), myTimestamp);
                                log("isSend :" + isSend + ",pt :" + pt + ",myTimestamp :" + myTimestamp);
                            }
                            break;
                        case AUDIO_INIT:
                            audioInitData = rtmpPacket.getPayload();
                            isAudioInit = true;
                            break;
                        case AUDIO:
                            if(isVideoInitOk && isAudioInitOk) {
                                isSend = writeToMuxer(false, rtmpPacket.getPayload(), myTimestamp);
                                log("isSend :" + isSend + ",pt :" + pt + ",myTimestamp :" + myTimestamp);
                            }
                            break;
                        default:
                            break;
                    }

                    // Both init packets must be written before any regular audio/video packet
                    if(isVideoInit && isAudioInit) {
                        // Both inits are written in the pass that brings in the second of them,
                        // video first, with the same timestamp. For example, if AUDIO_INIT is
                        // taken first and VIDEO_INIT next, nothing is written until the VIDEO_INIT
                        // pass, which writes video and then audio.
                        if(!isVideoInitOk) {
                            isSend = writeToMuxer(true, videoInitData, myTimestamp);
                            log("isSend :" + isSend + ",videoInitData :," + "myTimestamp :" + myTimestamp);
                            for(byte myData : videoInitData) {
                                log("isSend :" + isSend + ",myData :" + myData);
                            }
                            // Marked done whatever the write returned, so a failed init write is
                            // not retried in this session.
                            isVideoInitOk = true;
                        }

                        if(!isAudioInitOk) {
                            isSend = writeToMuxer(false, audioInitData, myTimestamp);
                            log("isSend :" + isSend + ",audioInitData :," + "myTimestamp :" + myTimestamp);
                            isAudioInitOk = true;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    log("==============================================>Check Exception");
                    e.printStackTrace();
                }
            }

            closeMuxer();
            // Clearing here stops leftover packets from reaching the next session, but it happens
            // only after the loop has woken up and exited.
            packetQueue.clear();
        }
    };

    private void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Checks the closed flag under the muxer lock, so a write that races with close returns -1 and
     * does not touch a closed muxer.
     */
    private int writeToMuxer(boolean video, byte[] data, int timestamp) {
        synchronized (rtmpMuxer) {
            if (isMuxerClosed) {
                return -1;
            }
            return video ? rtmpMuxer.writeVideo(data, 0, data.length, timestamp)
                    : rtmpMuxer.writeAudio(data, 0, data.length, timestamp);
        }
    }

    /**
     * Idempotent: only the first call after an open reaches rtmpMuxer.close, whichever thread
     * calls it.
     */
    private void closeMuxer() {
        synchronized (rtmpMuxer) {
            if (!isMuxerClosed) {
                isMuxerClosed = true;
                rtmpMuxer.close();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder implementation; its methods run on binder threads, not on the executors.
     */
    protected final IRtmpInterface.Stub mBinder = new IRtmpInterface.Stub() {

        @Override
        public boolean isInitOk() throws RemoteException {
            // Also true when open returned 0, although initRtmp starts the pusher only for results
            // above 0.
            return isOpen >=0;
        }

        public boolean iscloseOk() throws RemoteException {
            return isClose >= 0;
        }

        // This and isAudioStreamReady both read the same isSend, so either reports the last write
        // of either kind.
        public boolean isVideoSteamReady() throws RemoteException {
            return isSend >= 0;
        }

        public boolean isAudioStreamReady() throws RemoteException {
            return isSend >= 0;
        }

        @Override
        public void setAudioConfig(byte[] audioConfig) throws RemoteException {
            RtmpPusherService.this.audioConfig = audioConfig;
        }

        @Override
        public void sendAudioPacket(byte[] atAudioPacket, int atAudioOffset, int atAudioSize, int atAudioTimeMs) throws RemoteException {
            // The first audio packet of each session queues the config as AUDIO_INIT ahead of
            // itself. A config that is null or not exactly two bytes is replaced with a fixed
            // two-byte default.
            if(!isAudioConfigReady) {
                Log.d("dh", "RtmpPusherService: audioConfig:" + audioConfig);
                if (audioConfig == null || audioConfig.length != 2) {
                    audioConfig = new byte[] {0x14, 0x10};
                }
                Log.d("dh", "RtmpPusherService: audioConfig:" + audioConfig[0]+","+audioConfig[1]);

                RtmpPacket rtmpPacket = new RtmpPacket();
                rtmpPacket.setPayload(audioConfig);
                rtmpPacket.setType(PacketType.AUDIO_INIT);
                isAudioConfigReady = true;
                packetQueue.offer(rtmpPacket);
            }

            RtmpPacket rtmpPacket = new RtmpPacket();
            rtmpPacket.setPayload(atAudioPacket);
            rtmpPacket.setType(PacketType.AUDIO);
            // Queued after the init packet on the same thread, so the pusher always sees the init
            // first.
            packetQueue.offer(rtmpPacket);
        }

        @Override
        public void sendVideoPacket(byte[] atVideoPacket, int atVideoOffset, int atVideoSize, int atVideoTimeMs) throws RemoteException {
            // The checks below read indexes 4 and 5, so shorter arrays are dropped.
            if (atVideoPacket == null || atVideoPacket.length < 6) {
                log("sendVideoPacket: packet too short, dropped");
                return;
            }
            // Byte 4 is read as the NAL header that follows a four-byte prefix; its low five bits
            // give the NAL unit type.
            int nalType = atVideoPacket[4] & 0x1F;
            int nalRefIdc = atVideoPacket[4] & 0xC0;
            int secondNalType = atVideoPacket[5] & 0x1F;

            byte header0 = atVideoPacket[0];
            byte header1 = atVideoPacket[1];
            byte header2 = atVideoPacket[2];
            byte header3 = atVideoPacket[3];
            // NAL type 7 (SPS) is queued once as the video init packet
            if (nalType == 7) {
                if(!isVideoConfigReady) {
                    RtmpPacket rtmpPacket = new RtmpPacket();
                    rtmpPacket.setPayload(atVideoPacket);
                    rtmpPacket.setType(PacketType.VIDEO_INIT);
                    packetQueue.offer(rtmpPacket);
                    isVideoConfigReady = true;
                }
            } else {
                // Packets that arrive before the first type-7 packet are dropped. A later type-7
                // packet takes the first branch and is queued neither as init nor as video.
                if (isVideoConfigReady) {
                    RtmpPacket rtmpPacket = new RtmpPacket();
                    rtmpPacket.setPayload(atVideoPacket);
                    rtmpPacket.setType(PacketType.VIDEO);
                    packetQueue.offer(rtmpPacket);
                }
            }
        }

        @Override
        public void initRtmp(char[] rtmpUrl, boolean isHaveAudio, boolean isHaveVideo) throws RemoteException {
            isAudioConfigReady = false;
            isVideoConfigReady = false;
            isVideoInit = false;
            isAudioInit = false;
            isVideoInitOk = false;
            isAudioInitOk = false;
            isStop = false;
            isOpen = -1;
            isSend = -1;
            isClose = -1;

            if (!isLollipopApi) {

                openCloseExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            forceMobileConnectionForAddress(RtmpPusherService.this, new String(rtmpUrl));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            try {
                openCloseExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        log("initRtmp Open!");
                        synchronized (rtmpMuxer) {
                            // Opening under the lock keeps writes and closes from interleaving
                            // with the open and the flag change.
                            isOpen = rtmpMuxer.open(new String(rtmpUrl), 640, 368);
                            isMuxerClosed = false;
                        }
                        Log.d("RtmpPusherService", "RtmpPusherService initRtmp isOpen:" + isOpen + ", isMobileNetworkConnected:" + isMobileNetworkConnected + " , Url:" + new String(rtmpUrl));
                        if (isOpen > 0) {
                            executor.execute(rtmpRunnable);

                            // The status loop starts only if setFacebookInfo has been called
                            // before this task runs.
                            if (accessToken != null && facebookVideoId != null) {
                                statusExecutor.execute(facebookStatusRunnable);
                            }
                            // isLive is set true on a successful open; the status loop may later
                            // overwrite it.
                            isLive = true;
                        } else {
                            isLive = false;
                        }
                    }
                });

            } catch (Exception e) {
                // Catches only failures to submit the task, such as a rejection after shutdown,
                // not errors thrown inside run.
                rtmpMuxer.close();
                packetQueue.clear();
                isLive = false;
                log("==============================================>Check Exception openCloseExecutor");
                e.printStackTrace();
            }


        }

        @Override
        public void close() throws RemoteException {
            // Raising the flag ends the pusher loop, which clears the queue when it next wakes. It
            // waits for a packet that may never come, so the muxer is closed here directly.
            isStop = true;
            closeMuxer();
            // Makes iscloseOk true until the next initRtmp resets it to -1.
            isClose = 0;
        }

        @Override
        public void setFacebookInfo(char[] token, char[] facebookUrl, char[] videoId) {
            try {
                // The video id is set only after the token parses, so a bad token leaves both
                // previous values in place.
                String videoIdString = new String(videoId);
                String facebookUrlString = new String(facebookUrl);
                String tokenString = new String(token);
                log("facebookUrl:" + facebookUrlString + ", facebookVideoId:" + videoIdString);
                Gson gson = new Gson();
                // The token must be in the JSON form Gson gives for an AccessToken; any parse
                // failure is caught and logged below.
                accessToken = gson.fromJson(tokenString, AccessToken.class);
                facebookVideoId = videoIdString;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isLiveConnected() {
            return isLive;
        }
    };
}
