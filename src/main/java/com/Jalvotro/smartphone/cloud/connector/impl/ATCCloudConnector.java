/*
 * Manages one connection to cloud cameras through a CameraComm session: it logs in to a relay
 * server, connects to one camera, and streams from it over P2P, falling back to relay clips. Most
 * public calls queue blocking tasks on a two-thread executor. Those tasks poll the shared volatile
 * status and streamingStatus fields, which CameraComm events and the server query callback change
 * through the update methods that also notify the connection listener. Camera ids are split by
 * prefix into two lists: the list matching currentPrefix is served by CameraComm and the other by
 * a ServerQueryHandler. Background threads poll both servers for camera status every ten seconds
 * and report it to the listener. serverConfig and cameraConfig should run before login, since the
 * tasks read the prefixes, lists and camera fields they set.
 */
package com.Jalvotro.smartphone.cloud.connector.impl;

import android.os.SystemClock;

import com.Jalvotro.smartphone.cloud.connector.ICloudConnect;
import com.Jalvotro.smartphone.cloud.connector.ICloudConnectionListener;
import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;
import com.Jalvotro.smartphone.cloud.connector.IServerQueryListener;
import com.Jalvotro.smartphone.cloud.p2p.IP2PHandler;
import com.Jalvotro.smartphone.cloud.p2p.impl.P2PHandler;
import com.Jalvotro.smartphone.cloud.relay.IRelayRawDataListener;
import com.Jalvotro.smartphone.cloud.relay.IRelayRawFileProcessor;
import com.Jalvotro.smartphone.cloud.relay.impl.RelayRawFileProcessor;
import com.Jalvotro.smartphone.util.Log;
import com.melnodex.jalvotro.libraries.CameraComm;
import com.melnodex.jalvotro.libraries.CameraComm.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ATCCloudConnector implements ICloudConnect,IServerQueryListener,
		CameraComm.CameraCommEventListener, CameraComm.MessageLoggerListener {
	
	/**
	 * The active session. server1LoginTask replaces it on each login attempt and serverLogoutTask
	 * sets it to null; the streaming, query and event code read it.
	 */
	private CameraComm cameraComm;
	
    private IRelayRawFileProcessor relayRawFileProcessor;
    private IP2PHandler p2pHandler;

	private String cameraId;
	private String cameraPairingId;
	private String cameraUserId;
	private String cameraPassword;
	
	/**
	 * Copied from the session on et_OnConnect, so it stays null until the first camera connection.
	 */
	private String sessionKey = null;

	/**
	 * These prefixes split camera ids between the two servers. currentPrefix is the prefix whose
	 * list logs in through CameraComm; serverConfig takes it from the first id it is given.
	 */
	private String aLiPrefix;
	private String azurePrefix;
    private String currentPrefix;

	/**
	 * The first of four consecutive player ports handed to the session, and the port the P2P
	 * handler listens on.
	 */
	private int playPort;
	
	/**
	 * Two workers, so one blocking login or streaming task, which can poll for minutes, does not
	 * stop every other task; further tasks wait in the queue.
	 */
	private Executor executor = Executors.newFixedThreadPool(2);
	/**
	 * Written under this object's lock in the update methods but read without it by the polling
	 * loops, so volatile is what lets those loops see new values.
	 */
	private volatile ConnectionStatus status = ConnectionStatus.OFFLINE;
	private volatile StreamingStatus streamingStatus;
	
	private ICloudConnectionListener listener;
    /**
     * When true, uploaded clip URLs are not forwarded to the relay processor.
     */
    private boolean isStopRelay = false;
	/**
	 * Set by error events so the per-id wait in server1LoginTask ends early and the next camera id
	 * is tried.
	 */
	private boolean isConnectError = false;
    /**
     * Checked by the query threads before each round; setting it ends them after their current
     * round.
     */
    private boolean isStopThread = false;
    /**
     * True while cameraLoginTask tears down a server session to change servers. It hides the
     * resulting OFFLINE from the listener and is cleared on et_OnInitiated.
     */
    private boolean switchServer = false;
    private boolean relaySessionReady = false;

    /**
     * Query threads for the CameraComm list and the ServerQueryHandler list. A null field means no
     * thread is running, which lets taskDispatcher start a new one.
     */
    private Thread cameraQueryChOne;
    private Thread cameraQueryChTwo;
    private Runnable cameraQueryTaskOne;
    private Runnable cameraQueryTaskTwo;

    /**
     * Each timeout counts one-second polls, so 120 is about two minutes and 60 about one.
     */
    public static final int	 CONNECT_SERVER_TIMEOUT = 120;
    private static final int CONNECT_CAMERA_TIMEOUT = 120;
    private static final int P2P_STREAMING_TIMEOUT = 60;

    /**
     * Each list is guarded by synchronizing on the list itself. serverConfig rebuilds them, and
     * the login and query code reads them.
     */
    private List<String> azureCameraList = new ArrayList<>();
    private List<String> aLiCameraList = new ArrayList<>();

    /**
     * Serves the list that does not match currentPrefix. server2LoginTask replaces it, and
     * queryCameraStatusServer2 checks isAlive before each query round.
     */
    private ServerQueryHandler serverQueryHandler;

	/**
	 * Private so that the holder's instance is the only one; it starts offline with streaming
	 * stopped.
	 */
	private ATCCloudConnector() {
		status = ConnectionStatus.OFFLINE;
		streamingStatus = StreamingStatus.P2P_STOP;
        relayRawFileProcessor=RelayRawFileProcessor.getInstance();
        p2pHandler = P2PHandler.getInstance();
	}
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that single construction thread-safe.
	 */
	private static class SingletonHolder {
		private static ATCCloudConnector instance = new ATCCloudConnector();
	}
	/**
	 * Get a singleton object of ATCCloudConnector.
	 * 
	 * @return an instance of ATCCloudConnector
	 */
	public static ATCCloudConnector getInstance() {
        Log.d("ATCCloudConnector","ATCCloudConnector getInstance");
		return ATCCloudConnector.SingletonHolder.instance;
	}
	public void setConnectionListener(ICloudConnectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The listener is registered with the shared relay processor and is not stored here.
	 */
	public void setRelayRawDataListener(IRelayRawDataListener relayRawDataListener)
	{
		this.relayRawFileProcessor.register(relayRawDataListener);
		
	}	
	/**
	 * The listener is registered with the shared P2P handler and is not stored here.
	 */
	public void setRTPDataListener(IRTPDataListener rtpDataListener)
	{
		this.p2pHandler.register(rtpDataListener);
		
	}	
	
	/**
	 * currentPrefix follows the first id in cameraList; when the list is empty or its first id
	 * matches neither prefix, the previous currentPrefix stays. Ids matching neither prefix are
	 * dropped. For example, with prefixes "A" and "Z" and ids ["Z1","A2"], currentPrefix becomes
	 * "Z", aLiCameraList becomes ["A2"] and azureCameraList becomes ["Z1"].
	 */
	public void serverConfig(List<String> cameraList, String aliPrefix,String azurePrefix) {
		Log.d("ATCCloudConnector","ATCCloudConnector serverConfig cameraList:"+cameraList+",aliPrefix:"+aliPrefix+",azurePrefix:"+azurePrefix);
		this.aLiPrefix = aliPrefix;
		this.azurePrefix = azurePrefix;
        if(cameraList.size() != 0 && cameraList.get(0).startsWith(aliPrefix)){
            currentPrefix = aliPrefix;
        } else if (cameraList.size() != 0 && cameraList.get(0).startsWith(azurePrefix)) {
            currentPrefix = azurePrefix;
        }
        Log.d("ATCCloudConnector","ATCCloudConnector serverConfig before synchronized (aLiCameraList):");
        // Each change takes the lock on the same list that server1LoginTask, server2LoginTask and
        // taskDispatcher hold while reading it.
        synchronized (aLiCameraList){
            aLiCameraList.clear();
        }
        synchronized (azureCameraList){
            azureCameraList.clear();
        }
        Log.d("ATCCloudConnector","ATCCloudConnector serverConfig after synchronized (aLiCameraList):");
		for(String cameraId:cameraList){
            Log.d("ATCCloudConnector","ATCCloudConnector serverConfig cameraId:"+cameraId);
			if (cameraId.startsWith(aliPrefix)) {
                synchronized (aLiCameraList){
                    aLiCameraList.add(cameraId);
                }
			} else if (cameraId.startsWith(azurePrefix)) {
                synchronized (azureCameraList){
				    azureCameraList.add(cameraId);
                }
			}
		}

        Log.d("ATCCloudConnector","ATCCloudConnector serverConfig aLiCameraList:"+aLiCameraList+" ,azureCameraList:"+azureCameraList);
	}
	/**
	 * The pairing id gets the "C" prefix that the status queries and the pairing check in
	 * cameraLoginTask also use.
	 */
	public void cameraConfig(String cameraId, String password, int port) {

		Log.d("ATCCloudConnector","ATCCloudConnector cameraConfig:");
		this.cameraId = cameraId;
		this.cameraPairingId = "C" + cameraId;
		this.cameraUserId = "dainty";
		this.cameraPassword = password;
		this.playPort = port;
	}
	/**
	 * Returns at once; loginTask runs on an executor worker.
	 */
	@Override
	public void login() {
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				loginTask();
			}
		});
	}
	/**
	 * Runs on an executor worker and blocks it. It logs in to the server, then waits up to
	 * CONNECT_SERVER_TIMEOUT seconds for ONLINE, which et_OnInitiated or the query callback sets.
	 * It then logs in to the camera and waits up to CONNECT_CAMERA_TIMEOUT seconds for
	 * CAMERA_CONNECTED from et_OnConnect. It does nothing while cameraConfig has not set a camera
	 * id.
	 */
	private void loginTask() {

        Log.d("ATCCloudConnector","ATCCloudConnector ConnectionStatus:"+status.toString());
		int timeOutCount = 0;
		if (cameraId != null) {
			serverLoginTask();
			while (status != ConnectionStatus.ONLINE && timeOutCount < CONNECT_SERVER_TIMEOUT){

				SystemClock.sleep(1000);
                timeOutCount++;
			}
			// A server timeout is reported as OFFLINE only when the query handler is also offline,
			// so a working second server keeps the connector usable.
			if(timeOutCount >= CONNECT_SERVER_TIMEOUT ){
				timeOutCount = 0;
				Log.d("ATCCloudConnector","ATCCloudConnector SERVER_CONNECT_TIMEOUT");
                if(serverQueryHandler == null || serverQueryHandler.getStatus() == ConnectionStatus.OFFLINE){
                    updateConnectionStatus(ConnectionStatus.OFFLINE, ErrorCode.SERVER_CONNECT_TIMEOUT);
                }
			}else{
				timeOutCount = 0;
                Log.d("ATCCloudConnector","ATCCloudConnector ConnectionStatus:"+status.toString());
				cameraLoginTask();
                while (status != ConnectionStatus.CAMERA_CONNECTED && timeOutCount < CONNECT_CAMERA_TIMEOUT){

                    SystemClock.sleep(1000);
                    timeOutCount++;
                }
				// A camera that never connects is reported as occupied while the status stays
				// ONLINE.
				if(timeOutCount >= CONNECT_CAMERA_TIMEOUT ){
					timeOutCount = 0;
					Log.d("ATCCloudConnector","ATCCloudConnector CONNTCT_CAMERA_TIMEOUT");
					updateConnectionStatus(ConnectionStatus.ONLINE, ErrorCode.CAMERA_OCCUPIED);
				}else{
					timeOutCount = 0;
					Log.d("ATCCloudConnector","ATCCloudConnector ConnectionStatus:"+status.toString());
				}
			}
		}
	}
	@Override
	public void logout() {

		executor.execute(new Runnable() {
			@Override
			public void run() {
				logoutTask();
			}
		});

	}
	/**
	 * Listeners are detached first so the disconnect and release below do not feed events back
	 * into OnCameraCommEvent. The whole sequence runs only when a session exists and the status is
	 * not OFFLINE.
	 */
	private void logoutTask() {
		if(cameraComm != null){
			if(status != ConnectionStatus.OFFLINE && status != ConnectionStatus.OFFLINE){
                cameraComm.setEventListener(null);
                cameraComm.setMessageLogListener(null);
				cameraLogoutTask();
				serverLogoutTask();
				updateConnectionStatus(ConnectionStatus.OFFLINE);
			}
		}
	}

	/**
	 * Logs out of the servers synchronously on the caller thread, then queues the login. Without a
	 * camera id, the list for currentPrefix logs in through CameraComm and the other list through
	 * a ServerQueryHandler, as two tasks that may run in parallel on the two workers. When
	 * currentPrefix matches neither prefix, nothing is queued.
	 */
	@Override
	public void serverLogin() {
        serverLogoutTask();
		if(this.cameraId == null) {
            if (aLiPrefix.equals(currentPrefix)) {
                Log.d("ATCCloudConnector","ATCCloudConnector serverLogin currentPrefix == aLiPrefix");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        server1LoginTask("server1.relay.example", aLiCameraList);
                    }
                });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        server2LoginTask("server2.relay.example", azureCameraList);
                    }
                });
            } else if (azurePrefix.equals(currentPrefix)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        server1LoginTask("server2.relay.example", azureCameraList);
                    }
                });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        server2LoginTask("server1.relay.example", aLiCameraList);
                    }
                });
            }
        }else{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					serverLoginTask();
				}
			});
		}
	}
	/**
	 * Chooses the server from the configured camera's own prefix, not from currentPrefix; an id
	 * matching neither prefix logs in nowhere.
	 */
	private void serverLoginTask(){
		if (cameraId.startsWith(aLiPrefix)) {
			Log.d("ATCCloudConnector","ATCCloudConnector cameraCommLoginTask ALi");
			server1LoginTask("server1.relay.example", aLiCameraList);
		} else if (cameraId.startsWith(azurePrefix)) {
			server1LoginTask("server2.relay.example", azureCameraList);
		}
	}
	/**
	 * Tries each id in turn as the login account, releasing the previous session first. For each
	 * id it waits up to CONNECT_SERVER_TIMEOUT one-second polls, until the status is ONLINE or an
	 * error event sets isConnectError, and it stops at the first id that brings the status ONLINE.
	 * The list lock is held for the whole loop, so serverConfig and taskDispatcher wait on that
	 * list meanwhile.
	 */
	private void server1LoginTask(String psServer, List<String> cameraList) {
		Log.i("ATCCloudConnector","ATCCloudConnector cameraCommLoginTask Start psServer:"+psServer);
        String psUserId;
        String psPassword;
        int timeOutCount = 0;
        synchronized (cameraList) {
            Log.i("ATCCloudConnector","ATCCloudConnector cameraCommLoginTask aLiCameraList:"+aLiCameraList);
            for(String cameraId:cameraList){
                // Both the account name and its password are derived from the camera id, so every
                // id in the list is a possible login account.
                psUserId = "V" + cameraId + "@xmpp-server1";
                psPassword = new StringBuilder("V" + cameraId).reverse().toString();
                isConnectError = false;
                if (cameraComm != null) {
                    cameraComm.ForceRelease();
                }
                // The connector registers itself as event and log listener, so et_OnInitiated or
                // et_OnError from this session ends the wait below.
                cameraComm = new CameraComm(psUserId, psPassword, psServer, false,this,this);
                while (status != ConnectionStatus.ONLINE && timeOutCount < CONNECT_SERVER_TIMEOUT && isConnectError == false){
                    SystemClock.sleep(1000);
                    timeOutCount++;
                    Log.i("ATCCloudConnector","ATCCloudConnector cameraCommLoginTask timeOutCount:"+timeOutCount +" ,status:"+status);
                }
                timeOutCount = 0;
                if (status == ConnectionStatus.ONLINE) {
                    break;
                }
            }
        }
        Log.i("ATCCloudConnector","ATCCloudConnector cameraCommLoginTask End psServer:"+psServer);
	}
	/**
	 * An empty list leaves any existing handler untouched. Otherwise the old handler is released
	 * and replaced by one built for this list and server.
	 */
	private void server2LoginTask(String psServer, List<String> cameraList){
        Log.d("ATCCloudConnector","ATCCloudConnector cameraQueryLoginTask psServer:"+psServer);
        if(cameraList.size() != 0){
			Log.d("ATCCloudConnector","ATCCloudConnector cameraQueryLoginTask:");
            synchronized (cameraList){
                if(serverQueryHandler != null){
                    serverQueryHandler.release();
                }
                serverQueryHandler = new ServerQueryHandler(cameraList, psServer);
            }
        }
	}
	@Override
	public void serverLogout() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
            	serverLogoutTask();
            }
        });
	}
	/**
	 * Stops the query threads, releases the query handler while keeping its reference in the
	 * field, then releases the session and sets it to null.
	 */
	private void serverLogoutTask(){
		stopCameraQueryService();
        if(serverQueryHandler != null){
        	serverQueryHandler.release();
		}
		if(cameraComm != null){
			cameraComm.ForceRelease();
			cameraComm = null;
		}
	}
	@Override
	public void cameraLogin() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				cameraLoginTask();
			}
		});

	}
	/**
	 * When the camera's prefix differs from currentPrefix, the current server session is torn down
	 * and the loop spins until an event sets OFFLINE; switchServer hides that OFFLINE from the
	 * listener. A fresh server login follows when the status is offline or no session exists.
	 * currentPrefix is not changed here.
	 */
	private void cameraLoginTask() {
		Log.d("ATCCloudConnector","ATCCloudConnector cameraLoginTask2:"+status.toString());
        Log.d("ATCCloudConnector","ATCCloudConnector cameraId :"+ cameraId+",currentPrefix:"+currentPrefix+",aLiPrefix:"+aLiPrefix+",azurePrefix:"+azurePrefix);
		if(cameraId.startsWith(aLiPrefix) && !currentPrefix.equals(aLiPrefix)){
			Log.d("ATCCloudConnector","ATCCloudConnector waiting server1 logout :"+status.toString());
            switchServer = true;
			serverLogoutTask();
			while(getConnectionStatus() != ConnectionStatus.OFFLINE){

            }
		}
		if(cameraId.startsWith(azurePrefix) && !currentPrefix.equals(azurePrefix)){
			Log.d("ATCCloudConnector","ATCCloudConnector waiting server2 logout :"+status.toString());
            switchServer = true;
            serverLogoutTask();
			while(getConnectionStatus() != ConnectionStatus.OFFLINE){

            }
		}
		if (getConnectionStatus() == ConnectionStatus.OFFLINE || cameraComm == null) {
			serverLoginTask();
		}
		Log.d("ATCCloudConnector","ATCCloudConnector PlayerPorts:"+ playPort);
		// The player ports are four consecutive values starting at playPort; for example, 5000
		// gives 5000 to 5003.
		cameraComm.SetPlayerPorts(playPort, playPort +1, playPort + 2, playPort + 3);

		// Takes the session's pairing user id from its second character up to the first '@',
		// prefixes "C", and compares the result with cameraPairingId, ignoring case. For example,
		// "VX1@host" gives "CX1", which matches a camera configured as "X1", so the connection is
		// marked as paired.
		cameraComm.m_UnpairedConnection = !(("C"+ cameraComm.m_PairingServiceUserId.substring(1,cameraComm.m_PairingServiceUserId.indexOf("@"))).equalsIgnoreCase(cameraPairingId));
		cameraComm.m_LinkedCameraId = cameraPairingId;
		cameraComm.Connect(cameraUserId, cameraPassword);
	}
	@Override
	public void cameraLogout() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				cameraLogoutTask();
			}
		});
	}
	/**
	 * Acts only when connected. It stops the P2P handler, ends whichever stream mode is active,
	 * and waits 500 ms before disconnecting. It then reports ONLINE, because the server session
	 * stays up.
	 */
	private void cameraLogoutTask(){
        Log.d("ATCCloudConnector","ATCCloudConnector cameraLogout:"+status.toString());
		if(status == ConnectionStatus.CAMERA_CONNECTED){
            Log.d("ATCCloudConnector","ATCCloudConnector cameraLogout in if");
            p2pHandler.stopStreaming();
			if (streamingStatus == StreamingStatus.P2P_START) {
				stopP2PStreamTask();
			}else if (streamingStatus == StreamingStatus.RELAY_START) {
				stopRelayStreamTask();
			}
			SystemClock.sleep(500);
			cameraComm.Disconnect();
            Log.d("ATCCloudConnector","ATCCloudConnector cameraLogout Disconnect!");
			updateConnectionStatus(ConnectionStatus.ONLINE);
		}
	}
	@Override
	public void startStreaming() {
		 startP2PStreaming();
	}
	/**
	 * The P2P handler is stopped directly on the caller thread, and the rest of the teardown is
	 * queued according to the stream mode. Nothing more happens when no stream has started.
	 */
	@Override
	public void stopStreaming() {
        Log.d("ATCCloudConnector","ATCCloudConnector stopStreaming");
        p2pHandler.stopStreaming();
        if(streamingStatus == StreamingStatus.P2P_START){
			stopP2PStreaming();
		}else if(streamingStatus == StreamingStatus.RELAY_START){
			stopRelayStreaming();
		}

	}

	private void startRelayStreaming() {
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				startRelayStreamTask();
			}
		});
	}
	/**
	 * Clears isStopRelay before starting so that clip URLs from et_OnClipUploaded reach the relay
	 * processor. The 500 ms pause falls between RELAY_INIT and StartRelay.
	 */
	private void startRelayStreamTask(){
        Log.d("ATCCloudConnector","ATCCloudConnector RELAY_INIT");
		updateStreamingStatus(StreamingStatus.RELAY_INIT);
		isStopRelay = false;
		SystemClock.sleep(500);

		cameraComm.StartRelay();
		updateStreamingStatus(StreamingStatus.RELAY_START);
	}
	
	private void startP2PStreaming() {
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				startP2PStreamTask();
			}
		});
	}
	/**
	 * P2P is tried first. Relay is used when StartPreview returns false, or when et_OnStartPreview
	 * does not move the status off P2P_INIT within P2P_STREAMING_TIMEOUT seconds. An error event
	 * that sets P2P_STOP ends the wait early without the relay fallback, because the count is then
	 * below the timeout.
	 */
	private void startP2PStreamTask(){
        Log.d("ATCCloudConnector","ATCCloudConnector P2P_INIT");
        updateStreamingStatus(StreamingStatus.P2P_INIT);
        p2pHandler.startStreaming(playPort);

        if (!cameraComm.StartPreview(0)) {
            Log.d("ATCCloudConnector","ATCCloudConnector cameraComm.StartPreview(0) == false:");
            startRelayStreaming();
        } else {
            int timeOutCount = 0;
            while (streamingStatus == StreamingStatus.P2P_INIT && timeOutCount < P2P_STREAMING_TIMEOUT){

                SystemClock.sleep(1000);
                timeOutCount++;
            }
            if(timeOutCount >= P2P_STREAMING_TIMEOUT ){
                timeOutCount = 0;
                Log.d("ATCCloudConnector","ATCCloudConnector P2P_STREAMING_TIMEOUT");
                startRelayStreaming();
            }else{
                timeOutCount = 0;
            }
        }
	}

	private void stopRelayStreaming() {
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				stopRelayStreamTask();
			}
		});
	}
	/**
	 * Setting isStopRelay makes later et_OnClipUploaded events ignored.
	 */
	private void stopRelayStreamTask(){
		if(cameraComm != null)
			cameraComm.StopRelay();
		isStopRelay = true;
		updateStreamingStatus(StreamingStatus.RELAY_STOP);
	}

	private void stopP2PStreaming() {
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				stopP2PStreamTask();
			}
		});
	}
	/**
	 * Stops the local handler before the remote preview; the status becomes P2P_STOP even without
	 * a session.
	 */
	private void stopP2PStreamTask(){
		p2pHandler.stopStreaming();
		if(cameraComm != null)
			cameraComm.StopPreview();
		updateStreamingStatus(StreamingStatus.P2P_STOP);
	}


	/**
	 * P2P is paused by sending a text command over the session's raw data channel, while relay is
	 * paused by stopping it entirely. The length passed is the character count, which equals the
	 * byte count for this ASCII text.
	 */
	@Override
	public void pauseStreaming() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
                Log.d("ATCCloudConnector","ATCCloudConnector pauseStreaming");
                if(streamingStatus == StreamingStatus.P2P_START){
                    String rawData = "P2P_PAUSE";
					cameraComm.SendRawData(rawData.getBytes(), rawData.length());
                    updateStreamingStatus(StreamingStatus.P2P_PAUSE);
                }else if(streamingStatus == StreamingStatus.RELAY_START){
                    stopRelayStreamTask();
                    updateStreamingStatus(StreamingStatus.RELAY_STOP);
                }
			}
		});
		
	}

	/**
	 * Resume mirrors pause: P2P gets a resume command, while relay is started again from scratch.
	 * Only P2P_PAUSE and RELAY_STOP are acted on.
	 */
	@Override
	public void resumeStreaming() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
                if(streamingStatus == StreamingStatus.P2P_PAUSE){
                    String rawData = "P2P_RESUME";
					cameraComm.SendRawData(rawData.getBytes(), rawData.length());
                }else if(streamingStatus == StreamingStatus.RELAY_STOP){
                    startRelayStreamTask();
                }
			}
		});
		
	}

    /**
     * The first thread queries the list for currentPrefix through CameraComm, and the second
     * queries the other list through ServerQueryHandler. Nothing starts when currentPrefix matches
     * neither prefix.
     */
    public void startCameraQueryService(){
        Log.d("ATCCloudConnector","ATCCloudConnector startCameraQueryService, currentPrefix:"+currentPrefix);
        isStopThread = false;
        if(aLiPrefix.equals(currentPrefix)) {
            taskDispatcher(aLiCameraList, azureCameraList);
        }else if(azurePrefix.equals(currentPrefix)){
            taskDispatcher(azureCameraList, aLiCameraList);
        }
    }
    /**
     * Setting the flag ends the loops at their next check, and the interrupt cuts a ten-second
     * sleep short. Clearing the fields lets taskDispatcher start fresh threads.
     */
    public void stopCameraQueryService(){
        isStopThread = true;
        if(cameraQueryChOne != null){
            cameraQueryChOne.interrupt();
            cameraQueryChOne = null;
        }
        if(cameraQueryChTwo != null){
            cameraQueryChTwo.interrupt();
            cameraQueryChTwo = null;
        }
    }

    /**
     * Starts a thread for a channel only when none is running for it. Each thread repeats a query
     * round followed by a ten-second sleep while the status is not OFFLINE and isStopThread is
     * false. The lists are captured by reference, so each round sends their current contents.
     */
    private void taskDispatcher(final List<String> serverOneCameraList, final List<String>serverTwoCameraList){

	    synchronized (serverOneCameraList) {
            Log.d("ATCCloudConnector", "ATCCloudConnector serverOneCameraList 1 size:" + serverOneCameraList.size());
            for (String id : serverOneCameraList) {
                Log.d("ATCCloudConnector", "ATCCloudConnector taskDispatcher server 1:" + id);
            }
            if (cameraQueryChOne == null) {
                Log.d("ATCCloudConnector", "ATCCloudConnector server 1 new Thread()");
                cameraQueryTaskOne = new Runnable() {
                    @Override
                    public void run() {
                        while (status != ConnectionStatus.OFFLINE && isStopThread == false) {
                            Log.d("dh","ATCCloudConnector cameraQueryTaskOne");
                            // The loop body runs once either way, since both a completed query and
                            // an interrupt break out. An interrupt during a query is logged, and
                            // the thread still goes on to sleep.
                            for (; ; ) {
                                try {
                                    queryCameraStatusServer1(serverOneCameraList.toArray(new String[serverOneCameraList.size()]));
                                    break;
                                } catch (InterruptedException e) {
                                    Log.e("dh","ATCCloudConnector cameraQueryTaskOne queryCameraStatusServer1 e:"+e);
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                Log.e("dh","ATCCloudConnector cameraQueryTaskOne e:"+e);
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                };
                cameraQueryChOne = new Thread(cameraQueryTaskOne);
                cameraQueryChOne.start();
            }
        }

        synchronized (serverTwoCameraList) {
            for (String id : serverTwoCameraList) {
                Log.d("ATCCloudConnector", "ATCCloudConnector taskDispatcher server 2:" + id);
            }
            if (cameraQueryChTwo == null) {
                cameraQueryTaskTwo = new Runnable() {
                    @Override
                    public void run() {
                        while (status != ConnectionStatus.OFFLINE && isStopThread == false) {
                            Log.d("dh","ATCCloudConnector cameraQueryTaskTwo");
                            for (; ; ) {
                                try {
                                    queryCameraStatusServer2(serverTwoCameraList.toArray(new String[serverTwoCameraList.size()]));
                                    break;
                                } catch (InterruptedException e) {
                                    Log.e("dh","ATCCloudConnector cameraQueryTaskTwo queryCameraStatusServer2 e:"+e);
                                    e.printStackTrace();
                                    break;
                                }
                            }

                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                Log.e("dh","ATCCloudConnector cameraQueryTaskTwo e:"+e);
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                };
                cameraQueryChTwo = new Thread(cameraQueryTaskTwo);
                cameraQueryChTwo.start();
            }
        }

    }

    /**
     * Returns at once when there is no session. Otherwise it sends the ids in batches of ten, each
     * prefixed with "C". With 23 ids, queryTimes is 2 and remainder is 3: the batches cover
     * indexes 0-9 and 10-19, then 20-22 go into a ten-slot array whose last seven slots stay null.
     */
    private void queryCameraStatusServer1(String[] cameraID) throws InterruptedException{
	    if(cameraComm == null) {
            Log.d("dh","ATCCloudConnector cameraComm == null");
            return;
        }
	    int length = cameraID.length;
        int queryTimes = length / 10;
        int remainder = length % 10;
        int startFlag = 0;
        for(String res:cameraID){
            Log.d("dh", "ATCCloudConnector getCameraConnectionList1 cameraID:" + res);
        }
        for(int i = 1;i <= queryTimes;i++){
            int endFlag = i*10;
            String[] cameraIdList = new String[10];
            String[] cameraStatusList = new String[10];
            int count = 0;
            while(startFlag < endFlag) {
                cameraIdList[count] = "C" + cameraID[startFlag];
                Log.d("dh", "ATCCloudConnector getCameraConnectionList1 cameraIdList[count]:" + cameraIdList[count]);
                startFlag++;
                count++;
            }
            // The status array is passed in for the session to fill, and
            // updateCameraConnectionStatus then reads it slot by slot against the ids.
            cameraComm.GetCamerasStatus(cameraStatusList, cameraIdList);
            updateCameraConnectionStatus(cameraStatusList, cameraIdList);
        }
        if(remainder > 0){
            startFlag = queryTimes * 10;
            int endFlag = startFlag+remainder;
            String[] cameraIdList = new String[10];
            String[] cameraStatusList = new String[10];
            int count = 0;
            while(startFlag < endFlag) {
                cameraIdList[count] = "C" + cameraID[startFlag];
                Log.d("dh", "ATCCloudConnector getCameraConnectionList remainder 1 cameraIdList[count]:" + cameraIdList[count]);
                startFlag++;
                count++;
            }
            Log.d("dh", "ATCCloudConnector CameraComm.GetCamerasStatus cameraStatusList size:" + cameraStatusList.length+",cameraIdList size:"+cameraIdList.length);
            cameraComm.GetCamerasStatus(cameraStatusList, cameraIdList);
            updateCameraConnectionStatus(cameraStatusList, cameraIdList);
        }
    }
    /**
     * Recreates the query handler when it is missing or not alive, using the list that does not
     * match currentPrefix, then batches ids exactly as queryCameraStatusServer1 does. It returns
     * without querying when the handler is still missing or not alive, for example when that list
     * is empty and server2LoginTask created none.
     */
    private void queryCameraStatusServer2(String[] cameraID) throws InterruptedException{
        if(serverQueryHandler == null || !serverQueryHandler.isAlive()) {
            if(currentPrefix.equals(aLiPrefix)) {
                server2LoginTask("server2.relay.example", azureCameraList);
            }else if(currentPrefix.equals(azurePrefix)){
                server2LoginTask("server1.relay.example", aLiCameraList);
            }
        }
        if(serverQueryHandler == null) {
            Log.d("dh", "ATCCloudConnector serverQueryHandler == null");
            return;
        }else{
            if(!serverQueryHandler.isAlive()){
                Log.d("dh", "ATCCloudConnector !serverQueryHandler.isAlive()");
                return;
            }
        }
        int length = cameraID.length;
        int queryTimes = length / 10;
        int remainder = length % 10;
        int startFlag = 0;
        for(String res:cameraID){
            Log.d("dh", "ATCCloudConnector getCameraConnectionList2 cameraID:" + res);
        }
        for(int i = 1;i <= queryTimes;i++){
            int endFlag = i*10;
            String[] cameraIdList = new String[10];
            String[] cameraStatusList = new String[10];
            int count = 0;
            while(startFlag < endFlag) {
                cameraIdList[count] = "C" + cameraID[startFlag];
                Log.d("dh", "ATCCloudConnector getCameraConnectionList2 cameraIdList[count]:" + cameraIdList[count]);
                startFlag++;
                count++;
            }
            serverQueryHandler.getCamerasStatus(cameraStatusList, cameraIdList);
            updateCameraConnectionStatus(cameraStatusList, cameraIdList);
        }
        if(remainder > 0){
            startFlag = queryTimes * 10;
            int endFlag = startFlag+remainder;
            String[] cameraIdList = new String[10];
            String[] cameraStatusList = new String[10];
            int count = 0;
            while(startFlag < endFlag) {
                cameraIdList[count] = "C" + cameraID[startFlag];
                Log.d("dh", "ATCCloudConnector getCameraConnectionList remainder 2 cameraIdList[count]:" + cameraIdList[count]);
                startFlag++;
                count++;
            }
            serverQueryHandler.getCamerasStatus(cameraStatusList, cameraIdList);
            updateCameraConnectionStatus(cameraStatusList, cameraIdList);
        }
    }

	/**
	 * Pairs ids with statuses slot by slot and skips slots where either is null, which drops the
	 * unused tail of a short batch. The listener receives the list even when it is empty.
	 */
	private void updateCameraConnectionStatus(String[] cameraStatusList,String[] cameraIdList) {
		ArrayList<CameraConnectionStatus> res = new ArrayList<CameraConnectionStatus>();
		for (int k = 0; k < cameraStatusList.length; k++) {
			if (cameraIdList[k] != null && cameraStatusList[k] != null) {
				CameraConnectionStatus ccs = new CameraConnectionStatus();
				ccs.setCameraId(cameraIdList[k]);
				ccs.setStatus(cameraStatusList[k]);
				Log.d("dh","ATCCloudConnector getCameraConnectionList cameraIdList[k]:" + cameraIdList[k]);
                Log.d("dh","ATCCloudConnector getCameraConnectionList cameraStatusList[k]:" + cameraStatusList[k]);
				res.add(ccs);
			}
		}
        if(listener!=null) {
            listener.cameraConnectionStatusChange(res);
        }
	}

	/**
	 * Needs an existing session and passes the call straight to it.
	 */
	public void sendAudio(String fileURI, String filePath) {
		cameraComm.SendAudio(fileURI, filePath);
	}
	/**
	 * Every branch yields the value of status itself.
	 */
	@Override
	public ConnectionStatus getConnectionStatus() {
		if (status == ConnectionStatus.OFFLINE)
			return ConnectionStatus.OFFLINE;
		else if (status == ConnectionStatus.CAMERA_CONNECTED)
			return ConnectionStatus.CAMERA_CONNECTED;
		else if (status == ConnectionStatus.ONLINE)
			return ConnectionStatus.ONLINE;
		else
			return status;
	}
	public StreamingStatus getStreamingStatus() {
		return streamingStatus;
	}

	@Override
	public void OnMessageLog(String message) {
		
	}
	/**
	 * Handles every session event. For errors, known messages map to error codes with the status
	 * kept ONLINE and the camera disconnected. The 401 protocol error and unknown messages set
	 * isConnectError and report OFFLINE only when the query handler is also offline, and two
	 * messages are ignored. Any error during P2P_INIT sets P2P_STOP.
	 */
	@Override
	public void OnCameraCommEvent(EventType et, CameraComm sender) {
		if (et == EventType.et_OnError) {
			if(cameraComm == null){
                return;
            }
            Log.d("ATCCloudConnector","ATCCloudConnector error msg:" + cameraComm.GetErrorMessage());
			if(cameraComm.GetErrorMessage().equals("Connect camera timeout.")){
                updateConnectionStatus(ConnectionStatus.ONLINE, ErrorCode.CAMERA_CONNECT_TIMEOUT);
                cameraComm.Disconnect();
            }else if (cameraComm.GetErrorMessage().equals("Account or password is wrong.")) {
				updateConnectionStatus(ConnectionStatus.ONLINE, ErrorCode.WRONG_PASSWORD);
                cameraComm.Disconnect();
			}else if(cameraComm.GetErrorMessage().equals("Camera is busy.")){
                updateConnectionStatus(ConnectionStatus.ONLINE,ErrorCode.CAMERA_OCCUPIED);
                cameraComm.Disconnect();
			}else if(cameraComm.GetErrorMessage().equals("BUSY")){
                updateConnectionStatus(ConnectionStatus.ONLINE,ErrorCode.CAMERA_BUSY);
                cameraComm.Disconnect();
			}else if(cameraComm.GetErrorMessage().equals("OCCUPIED")){
                updateConnectionStatus(ConnectionStatus.ONLINE,ErrorCode.CAMERA_OCCUPIED);
                cameraComm.Disconnect();
			}else if(cameraComm.GetErrorMessage().contains("server1.relay.example")){
                updateConnectionStatus(ConnectionStatus.ONLINE, ErrorCode.SERVER_CONNECT_FAIL);
                cameraComm.Disconnect();
			}else if(cameraComm.GetErrorMessage().equals("XMPP protocol error (401).")){
				// A 401 ends the per-id wait in server1LoginTask, so the next id is tried.
				isConnectError = true;
                if(serverQueryHandler == null || serverQueryHandler.getStatus() == ConnectionStatus.OFFLINE){
                    stopCameraQueryService();
                    updateConnectionStatus(ConnectionStatus.OFFLINE, ErrorCode.INVALID_CAMERA_ID);
                }
			}else if(cameraComm.GetErrorMessage().equals("Cannot get outgoing network information.")){

			}else if(cameraComm.GetErrorMessage().equals("Get camera public IP fail.")){

			}else{
                // Unrecognised errors also queue a full logout.
                isConnectError = true;
                logout();
                if(serverQueryHandler == null || serverQueryHandler.getStatus() == ConnectionStatus.OFFLINE){
                    stopCameraQueryService();
                    updateConnectionStatus(ConnectionStatus.OFFLINE, ErrorCode.NETWORK_ERROR);
                }
			}
            if (streamingStatus == StreamingStatus.P2P_INIT) {
                Log.d("ATCCloudConnector","ATCCloudConnector P2P init Fail");
                updateStreamingStatus(StreamingStatus.P2P_STOP);
            }
		}
		if (et == EventType.et_OnInitiated) {
			Log.d("ATCCloudConnector", "ATCCloudConnector et_OnInitiated:");
            // Server login is finished; clearing switchServer lets later OFFLINE notifications
            // reach the listener again.
            switchServer = false;
			updateConnectionStatus(ConnectionStatus.ONLINE);
		}
        if (et == EventType.et_OnRelayServerSessionInitiated) {
            relaySessionReady = true;
        }
		// Streaming starts automatically once the camera connects; startStreaming only queues the
		// P2P task.
		if (et == EventType.et_OnConnect) {
			Log.d("ATCCloudConnector", "ATCCloudConnector et_OnConnect:");
			sessionKey = cameraComm.m_CameraHTTPSessionKey;
			Log.d("ATCCloudConnector","sessionKey received");
			updateConnectionStatus(ConnectionStatus.CAMERA_CONNECTED);
			new Thread(new Runnable() {
				public void run() {
					startStreaming();
				}
			}).start();
			
		}
		if (et == EventType.et_OnDisconnect) {
            Log.d("ATCCloudConnector","ATCCloudConnector et_OnDisconnect:");
			updateConnectionStatus(ConnectionStatus.ONLINE);
		}
        // A dropped server becomes OFFLINE only when the query handler is offline too.
        if (et == EventType.et_OnServerDisconnect) {
            Log.d("ATCCloudConnector","ATCCloudConnector et_OnServerDisconnect:");
            relaySessionReady = false;
            if(serverQueryHandler == null || serverQueryHandler.getStatus() == ConnectionStatus.OFFLINE){
                updateConnectionStatus(ConnectionStatus.OFFLINE);
                stopCameraQueryService();
            }
		}
		// P2P_START ends the wait loop in startP2PStreamTask.
		if (et == EventType.et_OnStartPreview) {
			Log.d("ATCCloudConnector","ATCCloudConnector P2P_START:");
			updateStreamingStatus(StreamingStatus.P2P_START);
		}
		if (et == EventType.et_OnStopPreview) {
			Log.d("ATCCloudConnector","ATCCloudConnector et_OnStopPreview:");
			updateStreamingStatus(StreamingStatus.P2P_STOP);
		}
		// Uploaded clips carry the relay stream. Each clip URL goes to the relay processor unless
		// relay has been stopped.
		if (et == EventType.et_OnClipUploaded) {
			if (isStopRelay == false) {
				relayRawFileProcessor.insert(cameraComm.GetClipURL());
				
			}
		}
	}
	/**
	 * The field is written under this object's lock, and the listener receives the new value
	 * outside the lock.
	 */
	private void updateStreamingStatus(StreamingStatus streamingStatus) {
		synchronized(this)
		{
			this.streamingStatus = streamingStatus;
		}
		if(listener!=null) {
			listener.streamingStatusChange(streamingStatus);
		}
	}
	/**
	 * Notifies with ErrorCode.NORMAL. An OFFLINE set while switchServer is true is recorded but
	 * not reported, because cameraLoginTask is switching servers.
	 */
	private void updateConnectionStatus(ConnectionStatus status) {
		synchronized(this)
		{
			this.status = status;
		}
        if(listener != null){
            if(this.status != ConnectionStatus.OFFLINE || switchServer == false){
                listener.connectionStatusChange(getConnectionStatus(),ErrorCode.NORMAL);
            }
        }
	}
	/**
	 * Always notifies, whatever the value of switchServer.
	 */
	private void updateConnectionStatus(ConnectionStatus status,ErrorCode errorCode) {
		synchronized(this)
		{
			this.status = status;
		}
		if (listener != null) {
			listener.connectionStatusChange(getConnectionStatus(),errorCode);
		}
	}
	/**
	 * Stays null until a camera connects.
	 */
	public String getSessionKey() {
		return sessionKey;
	}
	/**
	 * Returns a new array holding first's elements followed by second's; for example, lengths 2
	 * and 3 give length 5, with second starting at index 2.
	 */
	public static String[] combineStringArray(String[] first, String [] second) {
		int length = first.length + second.length;
		String[] resultArray = new String[length];
		System.arraycopy(first, 0, resultArray, 0, first.length);
		System.arraycopy(second, 0, resultArray, first.length, second.length);
		return resultArray;
	}
    /**
     * Receives the query server's status. OFFLINE from the query server is applied only when the
     * main status is already OFFLINE, and it then stops the query threads. ONLINE from the query
     * server always sets ONLINE, even over CAMERA_CONNECTED.
     */
    @Override
    public void updateServerStatus(ConnectionStatus queryStatus){
        if(queryStatus == ConnectionStatus.OFFLINE && status == ConnectionStatus.OFFLINE){
            updateConnectionStatus(ConnectionStatus.OFFLINE);
            stopCameraQueryService();
        }
        if(queryStatus == ConnectionStatus.ONLINE){
            updateConnectionStatus(ConnectionStatus.ONLINE);
        }
    }


}
