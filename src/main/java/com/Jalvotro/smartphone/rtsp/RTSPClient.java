/*
 * Runs an RTSP client on its own thread. Construction binds a UDP socket for RTP and a
 * non-blocking channel on the next port for RTCP, opens a non-blocking TCP control connection
 * registered with a Selector, and starts the thread. run() sends one request for the current state
 * whenever none is outstanding. select() then routes the reply through read() and handle(), which
 * parses it, stores SDP and timing data in the StreamingConfig, moves sysStatus forward, clears
 * isSended and notifies listeners. In the play state the thread blocks in getRTPData, which passes
 * UDP datagrams to the IRTPDataListener until receiving stops. A TEARDOWN whose CSeq comes back
 * ends the run loop.
 */
package com.Jalvotro.smartphone.rtsp;

import android.app.Application;

import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;
import com.Jalvotro.smartphone.cloud.connector.impl.RTPHandler;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.model.IRTSPClient;
import com.Jalvotro.smartphone.model.IRTSPClientListener;
import com.Jalvotro.smartphone.util.Base64Coder;
import com.Jalvotro.smartphone.util.BoundedSemaphore;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Constructing an instance already starts its thread, because config calls init, init calls
 * startup, and startup calls start().
 */
public class RTSPClient extends Thread implements IEvent, IRTSPClient {
    private static final String TAG = "RTSPClient";
    /**
     * This flag is static, so it is shared by every instance. startup waits in 1-second steps
     * while it is set, so only one instance at a time opens its control connection.
     */
    private static boolean isConnecting = false;
    /**
     * The pause between GET_PARAMETER keep-alive requests, in milliseconds: 30 * 1000 is 30
     * seconds.
     */
    private static final int GET_PARAM_TIME = 30 * 1000;
    private Selector selector;
    private SocketChannel socketChannel;
    /**
     * Holds the state of the last reply that was accepted, and picks the request that run sends
     * next. handleSysStatus is the copy passed on to listeners after each handled reply.
     */
    private Status sysStatus;
    private Status handleSysStatus;
    private String address;
    /**
     * bindCount counts bind attempts in init. bindStock ends the retry loop and is set either on a
     * successful bind or on the tenth attempt.
     */
    private int bindCount;
    private boolean bindStock;
    private BusyRunnable playerRunnable;
    private Thread playerThread;
    /**
     * Set by send and cleared by handle. run sends only while it is false, so at most one request
     * is waiting for a reply at any time.
     */
    private boolean isSended;
    private static final String RTSP_OK = "RTSP/1.0 200 OK";
    private static final String VERSION = " RTSP/1.0\r\n";
    /**
     * Collects clock rates, SPS/PPS, AAC config, payload types, formats and start timestamps
     * parsed from the replies, and is pushed to rtpDataListener.
     */
    StreamingConfig mStreamingConfig;
    /**
     * Controls whether startup proceeds and keeps the RTP loop and the keep-alive thread running.
     * Clearing it through setReceiveRTP also closes the data sockets.
     */
    private boolean receiveRTP;
    private OnRTPReceiveDataListener rtpData;
    private IRTPDataListener rtpDataListener;
    // RECEIVE SOCKET
    private DatagramPacket videoDataPacket;
    /**
     * The UDP socket bound to rtpPort receives RTP. The non-blocking channel on rtpPort + 1 is
     * polled for RTCP, matching the client_port pair sent in SETUP.
     */
    private DatagramSocket videoDataSocket;
    private DatagramChannel videoRTCPChannel;
    private int rtpPort;
    /**
     * Both buffers are direct and BUFFER_SIZE bytes long, and each is locked while in use. A reply
     * longer than receiveBuf is read over more than one select round.
     */
    private ByteBuffer sendBuf;// for send
    private ByteBuffer receiveBuf;
    private List<IRTSPClientListener> lstObservers = null;

    /**
     * These start as fixed track names and are replaced by getFirstNameFromSDP after DESCRIBE. A
     * null audio name makes the handshake skip the audio SETUP.
     */
    private String firstVideoName = "track1";
    private String firstAudioName = "track2";
    /**
     * These media-line prefixes with port 0 let parse4StreamType locate the payload type number
     * that follows them.
     */
    private String sdpVideoTrack0StartTag = "m=video 0 RTP/AVP";
    private String sdpAudioTrack0StartTag = "m=audio 0 RTP/AVP";

    /**
     * parse4StreamType searches the whole SDP for these server strings and sets the vendor flags.
     * Only vendorOfAIT changes behaviour here, by starting the keep-alive thread.
     */
    private String AMBA_Streaming = "Ambarella streaming";
    private String AIT_Streaming = "AIT Streamer";
    private String GM_Streaming = "ICL Streaming Media";

    private boolean vendorOfAMBA = false;
    private boolean vendorOfAIT = false;
    private boolean vendorOfGM = false;

    /**
     * sessionid is taken from the video SETUP reply. seq is the CSeq counter and each request
     * takes the next value. tearDownseq keeps the CSeq of the TEARDOWN so that its reply can be
     * recognised.
     */
    private String sessionid = "";
    private int seq = 1;
    private int tearDownseq = 0;

    /**
     * Receive array for UDP datagrams. DatagramSocket cuts off any datagram longer than 25000
     * bytes.
     */
    private static final int BUFFER_SIZE = 25000;
    private byte buffer[] = new byte[BUFFER_SIZE];

    private byte preBuf[] = new byte[1000000];
    private byte preBufTmp[] = new byte[1000000];
    private int curPreBufSize = 0;

    private static final int PRE_BUFFER_SIZE = 1000000;

    private InetSocketAddress remoteAddress;
    private InetSocketAddress localAddress;
    /**
     * bRTPoverRTSP selects TCP interleaved transport and fixed "/img/video.sav" paths. bCloudMode
     * selects parsing RTP headers in this class. bOnlyRTP skips the control connection and starts
     * directly in play.
     */
    private boolean bRTPoverRTSP = false;
    private boolean bCloudMode = false;
    private boolean bOnlyRTP = false;

    /**
     * Ends the run loop once it is true.
     */
    private boolean isTearDown = false;

    /**
     * This counter is static and shared by all instances. getRTPData polls RTCP each time it
     * passes a multiple of 100.
     */
    static long pktCntForRTCP = 0;

    // MediaType
    private static final int AUDIOTYPE = 97;
    /**
     * Cloud-mode parsing keeps only these two RTP payload types, 97 for AAC and 96 for video. Any
     * other type is logged and dropped.
     */
    private static final int VIDEOTYPE = 96;
    private static final int VIDEOTYPE_2 = 99;

    // RTP Header Info
    private long SSRC = 0;
    /**
     * Header fields of the most recent datagram parsed in cloud mode. They are fields, so each
     * packet overwrites them.
     */
    private byte pt = 0;
    private int timeStamp = 0;
    private short seqNo = 0;
    private int unsignedseqNo = 0;
    private byte buf[];

    private RTPPacket rtpPkt;
    private byte[] payload;

    /**
     * Incoming packets are kept in sequence order in rtpPktRecvList. Once a second video timestamp
     * arrives, everything ahead of it moves to rtpPktPlayList while the semaphore with one permit
     * is held.
     */
    private List<RTPPacket> rtpPktRecvList;
    private List<RTPPacket> rtpPktPlayList;
    private List<RTPPacket> rtpPktPlayingList;
    BoundedSemaphore semaphore;

    /**
     * Each AAC payload has this many leading bytes set aside for an ADTS header. getRTPData leaves
     * them zero.
     */
    final int AUDIO_ADTS_HEADER_LEN = 7;
    private Thread keepAliveHandler;
    private Runnable keepAliveRunnable;

    boolean bGetUriFromUrl = false;// get uri by url
    private String uri;

    /**
     * All setup happens in config. When this returns, the ports are bound and the client thread is
     * running.
     */
    public RTSPClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress, String address, int port, boolean isRTPoverRTSP,
                      boolean OnlyRTP) {
        config(remoteAddress, localAddress, address, port, isRTPoverRTSP, OnlyRTP);
    }

    public RTSPClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress, String address, int port, boolean isRTPoverRTSP,
                      boolean OnlyRTP, boolean withuri) {
        // This must be set before config runs, because config reads it to decide whether to split
        // the URL.
        bGetUriFromUrl = withuri;
        config(remoteAddress, localAddress, address, port, isRTPoverRTSP, OnlyRTP);
    }

    private void config(InetSocketAddress remoteAddress, InetSocketAddress localAddress, String address, int port, boolean isRTPoverRTSP,
                        boolean OnlyRTP) {

        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
        if (bGetUriFromUrl) {
            URI url = null;
            try {
                url = new URI(address);
                this.address = url.getScheme() + "://" + url.getHost();
                this.uri = url.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Log.d(TAG, "RTSPClient constructor URISyntaxException!!! " + e);
                this.address = address;
                this.uri = null;
            }
        } else {
            this.address = address;
        }
        bRTPoverRTSP = isRTPoverRTSP;
        bOnlyRTP = OnlyRTP;
        // The buffers, the packet lists and the semaphore are created before init, because init
        // starts the thread that uses them.
        sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
        rtpPort = port;
        bindCount = 0;
        bindStock = false;
        receiveRTP = true;
        curPreBufSize = 0;

        rtpPktRecvList = new ArrayList<RTPPacket>();
        rtpPktPlayList = new ArrayList<RTPPacket>();
        rtpPktPlayingList = new ArrayList<RTPPacket>();
        semaphore = new BoundedSemaphore(1);

        mStreamingConfig = new StreamingConfig();
        // The RTPHandler singleton is the default receiver of RTP data. register can replace it
        // later.
        setOnRTPReceiverDataListener(RTPHandler.getInstance());
        init();
        // This runs after init has already started the thread, so the observer list is only
        // created once the client is running.
        if (lstObservers != null) {
            lstObservers.clear();
        } else {
            lstObservers = new ArrayList<IRTSPClientListener>();
        }
    }

    /**
     * Binds RTP to rtpPort and RTCP to rtpPort + 1. After a failure it waits one second and tries
     * a random port from DataUtil. At most 10 attempts are made: the tenth sets bindStock before
     * it tries, so the loop ends even if that bind fails. Then it opens the selector once, sets
     * the first state and calls startup.
     */
    public void init() {
        Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!!");
        while (!bindStock) {
            try {
                // Closes whatever an earlier attempt left bound, such as an RTP socket whose RTCP
                // bind then failed, so the retry starts clean.
                if (null != videoDataSocket) {
                    videoDataSocket.close();
                }
                if (null != videoRTCPChannel) {
                    videoRTCPChannel.close();
                }
                bindCount++;
                if (bindCount >= 10) {
                    bindStock = true;
                }
                Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!! rtpPort:" + rtpPort);
                videoDataSocket = new DatagramSocket(rtpPort);
                videoRTCPChannel = DatagramChannel.open();
                videoRTCPChannel.configureBlocking(false);
                videoRTCPChannel.socket().bind(new InetSocketAddress(rtpPort + 1));
                bindStock = true;
            } catch (Exception e) {
                Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!! exception:" + e);
                // The new random port is used for both sockets, and SETUP later advertises
                // rtpPort, so the server sends to the port that was actually bound.
                rtpPort = DataUtil.randomPort();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The loop exits only with bindStock true, so this branch runs both after a successful
        // bind and after the tenth failed attempt.
        if (bindStock) {
            if (null == selector) {
                try {
                    selector = Selector.open();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // engine start
            // 1. OPTIONS ==> 2. OK ==> 3. DESCRIBE ==> ...
            if (bOnlyRTP) {
                // With no control connection there is no handshake, so the state starts at play
                // and run goes straight to getRTPData.
                sysStatus = Status.play;
            } else {
                sysStatus = Status.init;
            }
            isSended = false;
            startup();
        }
    }

    /**
     * Does the same work as init(). The Application argument is never read.
     */
    public void init(Application app) {
        Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!!");
        while (!bindStock) {
            try {
                if (null != videoDataSocket) {
                    videoDataSocket.close();
                }
                if (null != videoRTCPChannel) {
                    videoRTCPChannel.close();
                }
                bindCount++;
                if (bindCount >= 10) {
                    bindStock = true;
                }
                Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!! rtpPort:" + rtpPort);
                videoDataSocket = new DatagramSocket(rtpPort);
                videoRTCPChannel = DatagramChannel.open();
                videoRTCPChannel.configureBlocking(false);
                videoRTCPChannel.socket().bind(new InetSocketAddress(rtpPort + 1));
                bindStock = true;
            } catch (Exception e) {
                Log.d(TAG, "RTSPClient <FastStream> RTSPClient init()!!! exception:" + e);
                rtpPort = DataUtil.randomPort();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (bindStock) {
            if (null == selector) {
                try {
                    selector = Selector.open();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // engine start
            // 1. OPTIONS ==> 2. OK ==> 3. DESCRIBE ==> ...
            if (bOnlyRTP) {
                sysStatus = Status.play;
            } else {
                sysStatus = Status.init;
            }
            isSended = false;
            startup();
        }
    }

    /**
     * Non-blocking read of at most 128 bytes from the RTCP channel. If no datagram is waiting it
     * returns with nothing read. Whatever arrives is only logged as ASCII.
     */
    private void recvRTCP() {
        Log.d(TAG, "RTSPClient RTSPClient recvRTCP");
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.clear();
        try {
            videoRTCPChannel.receive(buffer);
            Log.d(TAG, "RTSPClient RTSPClient recvRTCP: " + new String(buffer.array(), "ASCII"));
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void sendRTCP() {
        String newData = "New String to write to file..." + System.currentTimeMillis();
        ByteBuffer buffer = ByteBuffer.allocate(48);
        buffer.clear();
        buffer.put(newData.getBytes());
        buffer.flip();
        try {
            videoRTCPChannel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Waits until no other instance is connecting. Unless bOnlyRTP is set, it opens a non-blocking
     * TCP channel, binds it to localAddress, starts connecting to remoteAddress and registers it
     * with the selector. Then it starts this thread. If any step throws, the thread is not
     * started, and isConnecting is cleared in every case.
     */
    public void startup() {
        Log.d(TAG, "<FastStream> RTSPClient startup()!!! isConnecting:" + isConnecting);
        while (isConnecting) {
            try {
                Thread.sleep(1000);
                Log.i("TAG", "isConnecting sleep 1 second");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (isReceiveRTP()) {
            try {
                Log.d(TAG, "startup, localAddress:" + localAddress + ", remoteAddress:" + remoteAddress);
                isConnecting = true;
                if (!bOnlyRTP) {
                    socketChannel = SocketChannel.open();
                    socketChannel.socket().setSoTimeout(15000);
                    socketChannel.configureBlocking(false);
                    socketChannel.socket().bind(localAddress);
                    // In non-blocking mode connect can return before the connection is made. It is
                    // completed in connect(SelectionKey) once OP_CONNECT is reported.
                    socketChannel.connect(remoteAddress);
                    // Attaching this object lets select() send the key's events back to this
                    // instance's connect and read. OP_WRITE is in the interest set, but select()
                    // only acts on connectable and readable keys.
                    socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE, this);
                    Log.i("TAG", "connect success");
                }

                Log.i("TAG", "receiveRTP: " + isReceiveRTP());
                if (isReceiveRTP()) {
                    start();
                }
            } catch (Exception e) {
                Log.i("TAG", "connect exception");
                e.printStackTrace();
            } finally {
                isConnecting = false;
            }
        }
    }

    /**
     * Replaces the control channel with a new one set up like startup's, then calls finishConnect
     * every 300 ms until it is connected, blocking the caller until then. sysStatus, seq and
     * sessionid are kept, so the handshake carries on from its current state.
     */
    public void reconnect() {
        Log.i(TAG, "RTSPClient reconnect");
        if (isReceiveRTP()) {
            try {
                if (socketChannel != null) {
                    socketChannel.socket().close();
                    socketChannel.close();
                }
                isConnecting = true;
                socketChannel = SocketChannel.open();
                socketChannel.socket().setSoTimeout(15000);
                socketChannel.configureBlocking(false);
                socketChannel.socket().bind(localAddress);
                socketChannel.connect(remoteAddress);
                socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE, this);

                socketChannel.finishConnect();
                while (!socketChannel.isConnected()) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    socketChannel.finishConnect();
                }
                Log.i("TAG", "reconnect success");
            } catch (Exception e) {
                Log.i("TAG", "reconnect exception");
                e.printStackTrace();
            } finally {
                isConnecting = false;
            }
        }


    }

    /**
     * Null or empty input does nothing. Otherwise the bytes go into sendBuf under its lock, flip()
     * limits the write to what was put, and write() sends them. isSended becomes true even when
     * write() skipped sending because there was no connection.
     */
    public void send(byte[] out) {
        if (out != null && out.length >= 1) {
            try {
                synchronized (sendBuf) {
                    sendBuf.clear();
                    sendBuf.put(out);
                    // buf.flip() --- 为将从数据接口读取到的数据通过调用接口的write方法通过套接字发送出去做准备
                    sendBuf.flip();
                    write();
                }
                Log.i("RTSPDebug", "send :" + new String(out));
                isSended = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When connected, makes one write call with sendBuf's remaining bytes. An IOException is
     * printed here and not passed to the caller.
     */
    @Override
    public void write() throws IOException {
        if (isConnected()) {
            try {
                socketChannel.write(sendBuf);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads until read returns 0 or -1, that is when nothing more is waiting, the buffer is full,
     * or the peer has closed. It returns a copy of the bytes read, or null when none were read or
     * when a read threw, because the exception skips the copy.
     */
    public byte[] recieve() {
        byte[] in = null;
        SocketChannel socketChanel = null;
        if (isConnected()) {
            socketChanel = socketChannel;
            int readBytes = 0;
            try {
                synchronized (receiveBuf) {
                    // buf.clear() --- 为从套接字读取数据到数据结构中做准备,即清除缓冲区内容,写入接收的数据
                    receiveBuf.clear();
                    try {
                        int ret;
                        while ((ret = socketChanel.read(receiveBuf)) > 0) {
                            readBytes += ret;
                        }
                    } finally {
                        // The flip happens in finally so the buffer is always left ready to be
                        // read, even after a failed read.
                        receiveBuf.flip();
                    }

                    if (readBytes > 0) {
                        in = new byte[readBytes];
                        receiveBuf.get(in);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return in;
    }

    /**
     * Always true in RTP-only mode, so run and the request senders continue without TCP. Otherwise
     * the channel must exist and be connected.
     */
    public boolean isConnected() {
        return bOnlyRTP ? true : ((null == socketChannel) ? false : (socketChannel.isConnected()));
    }

    /**
     * Waits up to one second and then dispatches each ready key to its attached IEvent. Keys are
     * removed from the selected set here because the selector does not clear it. If a handler
     * throws, the key is cancelled, and the control channel is no longer watched after that.
     */
    private void select() {
        int n = 0;
        try {
            if (selector == null)
                return;
            n = selector.select(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果select返回大于0，就可以得到这个SelectionKey，并对他进行相应的处理：
        if (n > 0) {
            Iterator<SelectionKey> i = selector.selectedKeys().iterator();
            while (i.hasNext()) {
                SelectionKey sk = i.next();
                i.remove();
                if (sk.isValid()) {
                    IEvent handler = (IEvent) sk.attachment();
                    try {
                        // A key that is both connectable and readable is only connected in this
                        // round. Its data is read in a later round.
                        if (sk.isConnectable()) {
                            handler.connect(sk);
                        } else if (sk.isReadable()) {
                            handler.read(sk);
                        }
                    } catch (Exception e) {
                        handler.error(e);
                        sk.cancel();
                    }
                }
            }
        }
    }

    /**
     * Closes the control channel only when it is connected and TCP is in use, then sets it to null
     * so that isConnected reports false afterwards.
     */
    public void shutdown() {
        Log.i(TAG, "RTSPClient shutdown");
        if (isConnected() && !bOnlyRTP) {
            try {
                socketChannel.socket().close();
                socketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socketChannel = null;
            }
        }
    }

    /**
     * Loops about every 100 ms until isTearDown is set. For example, in init it sends OPTIONS and
     * sets isSended. A later select reads "RTSP/1.0 200 OK", handle moves to options and clears
     * isSended, and the next pass sends DESCRIBE. If an exception occurs, the pass restarts at
     * once without the sleep.
     */
    @Override
    public void run() {
        Log.i(TAG, "run");
        while (!isTearDown) {
            try {
                if (isConnected() && !isSended) {
                    Log.d(TAG, "<FastStream> RTSPClient run(): sysStatus:" + sysStatus + ", isSended:" + isSended + ", isConnected():" + isConnected());
                    switch (sysStatus) {
                        case init:
                            doOption();
                            break;
                        case options:
                            doDescribe();
                            break;
                        case describe:
                            doVideoSetup();
                            break;
                        case setupVideo:
                            // firstAudioName is null when the SDP has no audio control line, and
                            // then PLAY follows the video SETUP directly.
                            if (firstAudioName != null) {
                                doAudioSetup();
                            } else {
                                doPlay();
                            }
                            break;
                        case setupAudio:
                            doPlay();
                            break;
                        case play:
                            // When the server announced the AIT streamer, a keep-alive thread is
                            // started before the thread blocks in getRTPData.
                            if (vendorOfAIT) {
                                startParameterProcess();
                            }
                            // Blocks until receiving stops. Only then does select() run again and
                            // pick up the TEARDOWN reply.
                            getRTPData();
                            break;
                        default:
                            break;
                    }
                }
                select();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when OP_CONNECT is reported. It retries finishConnect every 300 ms and blocks the
     * client thread until the channel is connected. If finishConnect throws, for example on a
     * refused connection, select() passes the exception to error and cancels the key.
     */
    public void connect(SelectionKey key) throws IOException {
        if (!isConnected()) {
            socketChannel.finishConnect();
            while (!socketChannel.isConnected()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                socketChannel.finishConnect();
            }
        }
    }

    public void error(Exception e) {
        e.printStackTrace();
    }

    /**
     * recieve returns null when nothing could be read, for example after the server closed the
     * connection. The key is then cancelled, so no further replies are handled.
     */
    public void read(SelectionKey key) throws IOException {
        byte[] msg = recieve();
        if (msg != null) {
            handle(msg);
        } else {
            key.cancel();
        }
    }

    /**
     * Accepts a message only if it starts with the 200 OK status line or the state is play. Any
     * other reply leaves isSended true, so run sends nothing more. The whole reply must arrive in
     * one read, since a later fragment does not start with the status line. Each case handles the
     * reply to the request sent from that state: options handles the DESCRIBE reply, describe the
     * video SETUP reply, and so on.
     */
    private void handle(byte[] msg) {
        String tmp = new String(msg);
        Log.i("RTSPDebug", "RTSP handle: tmp=" + tmp);
        Log.d(TAG, "RTSPClient <FastStream> RTSPClient handle: sysStatus:" + sysStatus + " tmp:" + tmp);
        if (tmp.startsWith(RTSP_OK) || sysStatus == Status.play) {
            switch (sysStatus) {
                case init:
                    sysStatus = Status.options;
                    break;
                case options:
                    //sprop-parameter-sets=
                    String aacConfigData;
                    String spsData;
                    String ppsData;

                    // rates are fixed instead of being read from a=rtpmap
                    long videoRate = 90000;
                    long audioRate = 48000;
                    Log.i(TAG, "RTSP hard-coded videoRate:" + videoRate + ", audioRate:" + audioRate);
                    mStreamingConfig.setVideoRate(videoRate);
                    mStreamingConfig.setAudioRate(audioRate);

                    String sps_ppsTag = "sprop-parameter-sets=";
                    // For "sprop-parameter-sets=S,P;x\r\n" this gives spsData "S" and ppsData "P".
                    // The PPS ends at the first ';' after the tag when that comes before the line
                    // end. A comma between the two sets is required.
                    int sps_ppsStart = tmp.indexOf(sps_ppsTag);
                    int sps_ppsEnd = -1;
                    int spsEnd = -1;
                    int spsStart = -1;
                    int ppsStart = -1;
                    if (sps_ppsStart == -1) {
                        spsData = "";
                        ppsData = "";
                    } else {
                        spsStart = sps_ppsStart + sps_ppsTag.length();
                        sps_ppsEnd = tmp.indexOf("\r\n", sps_ppsStart);
                        spsEnd = tmp.indexOf(";", sps_ppsStart);
                        if (spsEnd < sps_ppsEnd && spsEnd != -1) {
                            sps_ppsEnd = spsEnd;
                        }
                        ppsStart = tmp.indexOf(",", sps_ppsStart);
                        spsData = tmp.substring(spsStart, ppsStart);
                        ppsData = tmp.substring(ppsStart + 1, sps_ppsEnd);// 1 = ","
                        Log.i(TAG, "RTSP spsData:" + spsData + " spsStart:" + spsStart);
                        Log.i(TAG, "RTSP ppsData:" + ppsData + " ppsStart:" + ppsStart + " sps_ppsEnd:" + sps_ppsEnd);
                    }
                    // 4-byte+sps4-byte+pps
                    mStreamingConfig.setSpsPps(getSPSAndPPSByteArray(spsData, ppsData));

                    // Get AAC information
                    String aacConfigTag = "config=";
                    // The AAC config value runs from "config=" to the line end, or to an earlier
                    // ';'. Without the attribute, a fixed default string is used instead.
                    int aacConfigStart = tmp.indexOf(aacConfigTag);
                    int aacConfigEnd = tmp.indexOf("\r\n", aacConfigStart);
                    int aacConfigEndtmp = tmp.indexOf(";", aacConfigStart);
                    if (aacConfigEndtmp < aacConfigEnd && aacConfigEndtmp > 0 && aacConfigEnd > 0)
                        aacConfigEnd = aacConfigEndtmp;
                    if (-1 == aacConfigStart) {
                        aacConfigData = "1190";
                    } else {
                        aacConfigData = tmp.substring(aacConfigStart + "config=".length(), aacConfigEnd);
                    }
                    mStreamingConfig.setAacConfig(getAacByteArray(aacConfigData));
                    Log.i(TAG, "RTSP aacConfigData:" + aacConfigData + " aacConfigStart:" + aacConfigStart + " aacConfigEnd:" + aacConfigEnd);


                    firstVideoName = getFirstNameFromSDP(tmp, true);
                    firstAudioName = getFirstNameFromSDP(tmp, false);
                    Log.i(TAG, "RTSP firstVideoName:" + firstVideoName + ", firstAudioName:" + firstAudioName);
                    // get 4 streaming type
                    parse4StreamType(tmp);
                    // If neither track has a control name, this returns before the state, the
                    // listeners and isSended are updated, so no further request is sent.
                    if (firstVideoName == null && firstAudioName == null) {
                        return;
                    }
                    sysStatus = Status.describe;
                    break;
                case describe:
                    String sessionTag = "Session: ";
                    // For "Session: 12345678;timeout=60\r\n" the id is "12345678": it ends at
                    // whichever of ';' or the line end comes first. If the id is empty, the state
                    // stays in describe.
                    int sessionStart = tmp.indexOf(sessionTag);
                    if (sessionStart == -1) {
                        Log.e(TAG, "RTSP cannot get Session !!!");
                        break;
                    }
                    sessionStart += sessionTag.length();
                    int s0 = tmp.indexOf("\r\n", sessionStart);
                    int s1 = tmp.indexOf(";", sessionStart);
                    int sessionEnd = 0;
                    if (s1 != -1 && (s0 == -1 || s1 < s0))
                        sessionEnd = s1;
                    else if (s0 != -1)
                        sessionEnd = s0;
                    sessionid = tmp.substring(sessionStart, sessionEnd);
                    if (sessionid != null && sessionid.length() > 0) {
                        sysStatus = Status.setupVideo;
                    }
                    break;
                case setupVideo:
                    if (firstAudioName != null) {
                        sysStatus = Status.setupAudio;
                        break;
                    }
                    // no audio track: continue as after the audio setup
                case setupAudio:
                    sysStatus = Status.play;
                    if (tmp.startsWith("RTSP/1.0 200 OK") && tmp.indexOf("RTP-Info: ") != -1) {
                        String rtpInfoTag = "RTP-Info: ";
                        int rtpInfoStartIndex = tmp.indexOf(rtpInfoTag) + rtpInfoTag.length();
                        int rtpInfoEndIndex = tmp.indexOf("\r\n", rtpInfoStartIndex);
                        String rtpInfo = tmp.substring(rtpInfoStartIndex, rtpInfoEndIndex);
                        Log.d(TAG, "RTSPClient rtpInfo:" + rtpInfo);
                        // For "url=a/track1;seq=1;rtptime=1000,url=a/track2;seq=1;rtptime=2000"
                        // this gives 1000 for video and 2000 for audio. Each entry must end with
                        // its rtptime parameter, because the value runs to the end of the entry.
                        // Without audio, the audio time stays "0".
                        String[] allTrack = rtpInfo.split(",");
                        if (allTrack.length < 2) {
                            Log.e(TAG, "ERROR RTSPClient allTrack.length<2");
                        }
                        String rtpTimeTag = "rtptime=";
                        int trackOneStartIdx = allTrack[0].indexOf(rtpTimeTag) + rtpTimeTag.length();
                        int trackOneEndIndex = allTrack[0].length();
                        String trackOneRtpTime = allTrack[0].substring(trackOneStartIdx, trackOneEndIndex);
                        int trackTwoStartIdx = -1;
                        int trackTwoEndIndex = -1;
                        String trackTwoRtpTime = "0";// for without audio
                        if (allTrack.length >= 2 && firstAudioName != null) {
                            trackTwoStartIdx = allTrack[1].indexOf(rtpTimeTag) + rtpTimeTag.length();
                            trackTwoEndIndex = allTrack[1].length();
                            trackTwoRtpTime = allTrack[1].substring(trackTwoStartIdx, trackTwoEndIndex);
                        }
                        // The mask 0xFFFFFFFL keeps the low 28 bits, so for example 0x1FFFFFFF is
                        // stored as 0xFFFFFFF.
                        mStreamingConfig.setVideoTimestamp(Long.parseLong(trackOneRtpTime) & 0xFFFFFFFL);
                        mStreamingConfig.setAudioTimestamp(Long.parseLong(trackTwoRtpTime) & 0xFFFFFFFL);
                        Log.d(TAG, "RTSPClient Timestamp trackOneRtpTime:" + trackOneRtpTime);
                        Log.d(TAG, "RTSPClient Timestamp trackTwoRtpTime:" + trackTwoRtpTime);
                    }
                    break;
                case play:
                    Log.d("RTSPDebug", "play -> isTearDown");
                    // In play, every message is matched on its CSeq, GET_PARAMETER replies
                    // included. tearDownseq is 0 until a TEARDOWN is sent, and no request uses
                    // CSeq 0, so only the TEARDOWN reply sets isTearDown and ends run.
                    String seqTag = "CSeq: ";
                    String seqString = null;
                    int seqStartIndex = tmp.indexOf(seqTag);
                    seqStartIndex += seqTag.length();
                    int seqEndIndex = tmp.indexOf("\r\n", seqStartIndex);
                    seqString = tmp.substring(seqStartIndex, seqEndIndex);
                    Log.d("RTSPDebug", "seqString ->" + seqString);
                    int nowSeq;
                    if (seqString != null) {
                        nowSeq = Integer.parseInt(seqString);
                        Log.d("RTSPDebug", "nowSeq ->" + nowSeq + ",tearDownseq:" + tearDownseq);
                        if (nowSeq == tearDownseq) {
                            Log.d("RTSPDebug", "tearDown ok!");
                            isTearDown = true;
                        }
                    }

                    break;
                default:
                    Log.i(TAG, "RTSP handle default: tmp=" + tmp);
                    break;
            }
            // After every accepted reply, listeners get the new state and isSended is cleared so
            // that run sends the next request.
            setHandleStatus(sysStatus);
            isSended = false;
            Log.i(TAG, "RTSP handle: status=" + sysStatus + ", msg len:" + msg.length + ", [0~3]:" + msg[0] + " "
                    + msg[1] + " " + msg[2] + " " + msg[3]);
        }
    }

    /**
     * In RTP-only mode this does nothing. Otherwise, when connected, it sends TEARDOWN with the
     * session id and stores its CSeq in tearDownseq before seq moves on. When not connected, it
     * only closes the channel.
     */
    public void doTeardown() {
        Log.i(TAG, "RTSPClient RTSP doTeardown, is" + ((isConnected()) ? " " : " NOT ") + "connected" + ", bOnlyRTP:" + bOnlyRTP);// for debug.

        if (!bOnlyRTP) {
            if (isConnected()) {
                Log.i(TAG, "doTeardown");
                StringBuilder sb = new StringBuilder();
                sb.append("TEARDOWN ").append(address);
                if (bGetUriFromUrl) {
                    if (!bRTPoverRTSP) {
                        sb.append(uri);
                    } else {
                        sb.append("/img/video.sav");
                    }
                } else {
                    if (!bRTPoverRTSP) {
                        sb.append("/live");
                    } else {
                        sb.append("/img/video.sav");
                    }
                }
                sb.append(VERSION);
                sb.append("CSeq: ").append(tearDownseq = seq++).append("\r\n");
                sb.append("Session: ").append(sessionid).append("\r\n");
                sb.append("\r\n");
                System.out.println(sb.toString());
                send(sb.toString().getBytes());
            } else {
                try {
                    if (socketChannel != null) {
                        socketChannel.socket().close();
                        socketChannel.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The request path follows one rule in every request builder. In TCP interleaved mode it is
     * always "/img/video.sav". Otherwise it is the parsed uri when bGetUriFromUrl is set, or
     * "/live". PLAY adds a trailing "/" after the uri.
     */
    private void doPlay() {
        Log.i(TAG, "RTSPClient RTSP doPlay");
        StringBuilder sb = new StringBuilder();
        sb.append("PLAY ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri + "/");
            } else {
                sb.append("/img/video.sav");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live");
            } else {
                sb.append("/img/video.sav");
            }
        }
        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");
        sb.append("Session: ").append(sessionid).append("\r\n");
        sb.append("Range: npt=0.000-").append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    private void doVideoSetup() {
        Log.i(TAG, "RTSPClient RTSP doVideoSetup");
        StringBuilder sb = new StringBuilder();
        sb.append("SETUP ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri + "/" + firstVideoName);
            } else {
                sb.append("/img/video.sav/track1");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live/" + firstVideoName);
            } else {
                sb.append("/img/video.sav/track1");
            }
        }
        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");

        // With UDP, the client_port pair is the RTP port and the next one, for example 5000-5001.
        // With TCP, video uses interleaved channels 0-1 and audio uses 2-3.
        if (!bRTPoverRTSP) {//for UDP socket
            sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));
        } else {
            sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=0-1");
        }
        sb.append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    /**
     * Built like the video SETUP but with the audio control name and interleaved channels 2-3. It
     * adds the Session header from the video SETUP reply so that both tracks join one session.
     */
    private void doAudioSetup() {
        Log.i(TAG, "RTSPClient RTSP doAudioSetup");
        StringBuilder sb = new StringBuilder();
        sb.append("SETUP ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri + "/" + firstAudioName);
            } else {
                sb.append("/img/video.sav/track2");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live/" + firstAudioName);
            } else {
                sb.append("/img/video.sav/track2");
            }
        }
        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");

        if (!bRTPoverRTSP) {
            sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));
        } else {
            sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=2-3");
        }
        sb.append("\r\n");
        if (sessionid != "") {
            sb.append("Session: ").append(sessionid).append("\r\n");
        }
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }

    /**
     * Sends the first handshake request and takes the next CSeq. Its OK reply moves the state from
     * init to options.
     */
    private void doOption() {
        Log.i(TAG, "RTSPClient RTSP doOption");
        StringBuilder sb = new StringBuilder("");
        sb.append("OPTIONS ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri);
            } else {
                sb.append("/img/video.sav");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live");
            } else {
                sb.append("/img/video.sav");
            }
        }

        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");
        sb.append("User-Agent: Vexo RTSP Tester").append("\r\n");
        sb.append("\r\n");
        StringBuffer ssb = new StringBuffer();
        for (byte c : sb.toString().getBytes()) {
            ssb.append(c + ",");
        }
        send(sb.toString().getBytes());
    }

    /**
     * Its OK reply carries the SDP, which handle parses in the options case.
     */
    private void doDescribe() {
        Log.i(TAG, "RTSPClient RTSP doDescribe");
        StringBuilder sb = new StringBuilder();
        sb.append("DESCRIBE ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri);
            } else {
                sb.append("/img/video.sav");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live");
            } else {
                sb.append("/img/video.sav");
            }
        }

        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");
        sb.append("User-Agent: Vexo RTSP Tester").append("\r\n");
        sb.append("\r\n");
        System.out.println(sb.toString());
        send(sb.toString().getBytes());
    }


    /**
     * Sends PAUSE on the current session and takes the next CSeq. sysStatus does not change.
     */
    public void doPause() {
        Log.i(TAG, "RTSPClient RTSP doPause");
        StringBuilder sb = new StringBuilder();
        sb.append("PAUSE ").append(address);
        if (bGetUriFromUrl) {
            if (!bRTPoverRTSP) {
                sb.append(uri);
            } else {
                sb.append("/img/video.sav");
            }
        } else {
            if (!bRTPoverRTSP) {
                sb.append("/live");
            } else {
                sb.append("/img/video.sav");
            }
        }

        sb.append(VERSION);
        sb.append("CSeq: ").append(seq++).append("\r\n");
        sb.append("Session: ").append(sessionid).append("\r\n");
        sb.append("\r\n");
        send(sb.toString().getBytes());
        System.out.println(sb.toString());
    }

    /**
     * Returns the timestamp of the first video packet in the list, or -1 if there is none.
     */
    private long getFirstVideoTS(List<RTPPacket> pktList) {
        for (int i = 0; i < pktList.size(); i++) {
            if (pktList.get(i).getPT() == VIDEOTYPE) {
                return pktList.get(i).getTimeStamp();
            }
        }
        return -1;
    }

    /**
     * Returns the first video timestamp that differs from the first video timestamp in the list,
     * or -1 while all video packets share one timestamp.
     */
    private long getSecondVideoTS(List<RTPPacket> pktList) {
        long firstTS = -1;
        for (int i = 0; i < pktList.size(); i++) {
            if (pktList.get(i).getPT() == VIDEOTYPE) {
                if (firstTS == -1) {
                    firstTS = pktList.get(i).getTimeStamp();
                }
                if (firstTS != pktList.get(i).getTimeStamp()) {
                    return pktList.get(i).getTimeStamp();
                }
            }
        }
        return -1;
    }

    private long getLastVideoTS(List<RTPPacket> pktList) {
        for (int i = pktList.size(); i > 0; i--) {
            if (pktList.get(i - 1).getPT() == VIDEOTYPE) {
                return pktList.get(i - 1).getTimeStamp();
            }
        }
        return -1;
    }

    private int getLastVideoSNwithTS(List<RTPPacket> pktList, long ts) {
        for (int i = pktList.size(); i > 0; i--) {
            if (pktList.get(i - 1).getPT() == VIDEOTYPE && pktList.get(i - 1).getTimeStamp() == ts) {
                return pktList.get(i - 1).getSeqNumber();
            }
        }
        return -1;
    }

    /**
     * Puts the packet before the first one of the same payload type with a higher sequence number,
     * or at the end if there is none. With video 5 and 7 already listed, packet 6 goes between
     * them. Order is kept per payload type, so audio and video interleave.
     */
    private void addInOrder(List<RTPPacket> pktList, RTPPacket pkt) {
        int pos = -1;
        for (int i = 0; i < pktList.size(); i++) {
            if (pktList.get(i).getPT() == pkt.getPT() && pktList.get(i).getSeqNumber() > pkt.getSeqNumber()) {
                pos = i;
                pktList.add(pos, pkt);
                return;
            }
        }
        if (pos == -1) {
            pktList.add(pkt);
        }
    }

    /**
     * Loops until receiving stops. In UDP mode each datagram either goes to the listener or, in
     * cloud mode, is parsed and ordered here. In TCP interleaved mode it only runs select(). Any
     * exception, including the one a closed socket raises in a blocked receive, clears receiveRTP
     * and ends the loop.
     */
    private void getRTPData() {
        boolean bFirstPacket = true;
        while (isReceiveRTP()) {
            try {
                {
                    if (!bRTPoverRTSP) {
                        // Every new packet wraps the same buffer array, so data passed to the
                        // listener is overwritten by the next receive unless the listener copies
                        // it.
                        videoDataPacket = new DatagramPacket(buffer, buffer.length);
                        if (videoDataSocket != null) {
                            // The count starts at 0, so RTCP is polled before the first datagram
                            // and then once every 100 datagrams.
                            if (pktCntForRTCP % 100 == 0) {
                                recvRTCP();
                                pktCntForRTCP = 0;
                            }
                            pktCntForRTCP++;
                            if (bFirstPacket) {
                                Log.i(TAG, "RTSPClient, go first videoDataSocket.receive");
                            }
                            videoDataSocket.receive(videoDataPacket);
                            Log.i(TAG, "RTSPClient, videoDataPacket port:" + videoDataPacket.getPort());
                            Log.i(TAG, "RTSPClient, videoDataSocket port:" + videoDataSocket.getPort());
                            Log.i(TAG, "RTSPClient, videoDataPacket:" + videoDataPacket.toString());
                            if (bFirstPacket) {
                                Log.i(TAG, "RTSPClient, recv first videoDataSocket: " + videoDataPacket.getLength());
                                bFirstPacket = false;
                            }
                            if (videoDataPacket.getLength() > 0) {
                                if (rtpDataListener != null) {
                                    if (!bCloudMode) {
                                        rtpDataListener.receiveRTPData(videoDataPacket);
                                        if (mStreamingConfig != null) {
                                            rtpDataListener.setStreamingConfig(mStreamingConfig);
                                        }
                                    } else {
                                        buf = videoDataPacket.getData();
                                        if (videoDataPacket.getLength() < 12) {// 12: fixed rtp header size
                                            Log.e(TAG, "short RTP packet, length:" + videoDataPacket.getLength());
                                            continue;
                                        }
                                        // Byte 1 without its top bit is the payload type, so 0xE0
                                        // gives 0x60, which is 96, video. Bytes 2-3 hold the
                                        // sequence number, bytes 4-7 the timestamp and bytes 8-11
                                        // the SSRC, all big-endian.
                                        pt = (byte) (buf[1] & 0xFF & 0x7F);
                                        seqNo = (short) (buf[2] << 8 | (buf[3] & 0xFF));
                                        unsignedseqNo = seqNo & 0xFFFF;
                                        timeStamp = (buf[4] & 0xFF) << 24 | (buf[5] & 0xFF) << 16 | (buf[6] & 0xFF) << 8 | (buf[7] & 0xFF);
                                        SSRC = (buf[8] & 0xFF) << 24 | (buf[9] & 0xFF) << 16 | (buf[10] & 0xFF) << 8 | (buf[11] & 0xFF);
                                        rtpPkt = new RTPPacket();

                                        rtpPkt.setSeqNumber(seqNo);
                                        rtpPkt.setTimeStamp(timeStamp);
                                        rtpPkt.setSsrc(SSRC);
                                        rtpPkt.setPT(pt);
                                        if (pt == AUDIOTYPE) {// AAC audio
                                            // A 116-byte datagram gives a 107-byte payload. The
                                            // first 16 bytes are skipped, buf[16..115] go to
                                            // payload[7..106], and payload[0..6] are kept for the
                                            // ADTS header.
                                            payload = new byte[videoDataPacket.getLength() - 16 + AUDIO_ADTS_HEADER_LEN];// 16:rtp
                                            // header
                                            // size
                                            // 0~6 for adts header
                                            for (int i = 0; i < (payload.length - AUDIO_ADTS_HEADER_LEN); i++) {
                                                payload[i + AUDIO_ADTS_HEADER_LEN] = buf[i + 16];
                                            }
                                        } else if (pt == VIDEOTYPE) { // AVC Video
                                            payload = new byte[videoDataPacket.getLength() - 12];
                                            for (int i = 0; i < payload.length; i++) {
                                                payload[i] = buf[i + 12];
                                            }
                                        } else {
                                            Log.e(TAG, "unknown PT:" + pt);
                                            continue;
                                        }
                                        rtpPkt.setPayload(payload);
                                        addInOrder(rtpPktRecvList, rtpPkt);
                                        long firstVideoTS = getFirstVideoTS(rtpPktRecvList);
                                        long secondVideoTS = getSecondVideoTS(rtpPktRecvList);

                                        // A video packet with a new timestamp completes the frame
                                        // before it. With [v100, a, v100, v200] queued, the first
                                        // three move to the play list and v200 stays as the new
                                        // head.
                                        if (pt == VIDEOTYPE) {
                                            if (secondVideoTS != -1 && secondVideoTS != firstVideoTS) {// got 2nd
                                                // VideoTS
                                                semaphore.take();
                                                try {
                                                    do {
                                                        rtpPktPlayList.add(rtpPktRecvList.get(0));// from first
                                                        rtpPktRecvList.remove(0);
                                                    } while (rtpPktRecvList.get(0).getPT() != VIDEOTYPE || rtpPktRecvList.get(0).getTimeStamp() != secondVideoTS);
                                                    if (rtpPktRecvList.size() > 1) {
                                                        Log.i("Vexo_Log", "rtpPktBufferList(" + rtpPktRecvList.size() + ") to rtpPktPlayList(" + rtpPktPlayList.size() + ") ok");
                                                    }
                                                } finally {
                                                    semaphore.release();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        select();
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "Exception");
                setReceiveRTP(false);
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the OnRTPReceiveDataListener in rtpData. The packet path uses only rtpDataListener.
     */
    public void setOnRTPReceiverDataListener(OnRTPReceiveDataListener mRTPDataReceive) {
        this.rtpData = mRTPDataReceive;
    }

    /**
     * Same effect as register: it replaces the listener that receives datagrams and the
     * StreamingConfig.
     */
    public void setOnRTPReceiverDataListener(IRTPDataListener rtpDataListener) {
        this.rtpDataListener = rtpDataListener;
    }


    public boolean isReceiveRTP() {
        return receiveRTP;
    }

    /**
     * Clearing the flag closes the RTP socket, which makes a blocked receive in getRTPData throw
     * and end that loop. It also closes the RTCP channel and, in cloud mode, tells the player
     * runnable to stop.
     */
    public void setReceiveRTP(boolean isReceive) {
        this.receiveRTP = isReceive;
        if (!isReceive) {
            if (null != videoDataSocket) {
                videoDataSocket.close();
                videoDataSocket = null;
            }
            if (null != videoRTCPChannel) {
                try {
                    videoRTCPChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bCloudMode) {
                if (null != playerRunnable) {
                    playerRunnable.setBreakThread(true);
                }
            }
        }
    }

    /**
     * @param handleSysStatusTmp
     */
    public void setHandleStatus(Status handleSysStatusTmp) {
        Log.d(TAG, "RTSPClient setHandleStatus handleSysStatusTmp:" + handleSysStatusTmp);
        handleSysStatus = handleSysStatusTmp;
        notifyListener(handleSysStatus);
    }

    public Status getHandleStatus() {
        return handleSysStatus;
    }

    /**
     * True only after the reply that moves the state to play. In RTP-only mode no reply is ever
     * handled, so this stays false.
     */
    public boolean checkRtspStreamingStatus() {
        Log.d(TAG, "RTSPClient checkRtspStreamingStatus, handleSysStatus:" + handleSysStatus);
        return handleSysStatus != null && getHandleStatus() == Status.play;
    }

    /**
     * Finds the first m=video or m=audio line, then the first "a=control:" after it, and returns
     * the text up to the line end. "m=video 0 RTP/AVP 96\r\na=control:track1\r\n" gives "track1".
     * If the media line, the control line or its line end is missing, it returns null.
     */
    private String getFirstNameFromSDP(String sdp, boolean bVideo) {
        String mediaTag = bVideo ? "m=video" : "m=audio";
        String controlTag = "a=control:";
        int startControlIndex = -1;
        int mediaIndex = sdp.indexOf(mediaTag);
        String firstName = null;
        if (mediaIndex != -1) {
            startControlIndex = sdp.indexOf(controlTag, mediaIndex + mediaTag.length());
            if (startControlIndex != -1) {
                int endControlIndex = sdp.indexOf("\r\n", startControlIndex + controlTag.length());
                if (endControlIndex != -1) {
                    Log.d(TAG, "getFirstNameFromSDP controlStart:" + startControlIndex + ", controlEnd:" + endControlIndex);
                    firstName = sdp.substring(startControlIndex + controlTag.length(), endControlIndex);
                }
            }
        }
        return firstName;
    }

    /**
     * Replaces the listener that receives datagrams and the StreamingConfig.
     */
    @Override
    public void register(IRTPDataListener rtpDataListener) {
        Log.d(TAG, "RTSPClient register:" + rtpDataListener);
        this.rtpDataListener = rtpDataListener;
    }

    /**
     * Adds the observer only if no registered one is equal to it, so registering twice does not
     * lead to duplicate notifications.
     */
    @Override
    public void registerListener(IRTSPClientListener pObserver) {
        synchronized (lstObservers) {
            boolean isNew = true;
            for (int idx = 0; idx < lstObservers.size(); idx++) {
                if (lstObservers.get(idx).equals(pObserver)) {
                    isNew = false;
                }
            }

            if (isNew == true) {
                lstObservers.add(pObserver);
            }

        }
    }

    /**
     * Removes the first observer equal to the argument. An unknown observer is ignored.
     */
    @Override
    public void removeListener(IRTSPClientListener pObserver) {
        synchronized (lstObservers) {
            int pos = lstObservers.indexOf(pObserver);
            if (pos >= 0) {
                lstObservers.remove(pObserver);
            }
        }
    }

    /**
     * The list lock is held while every callback runs on the client thread, so registerListener
     * and removeListener on other threads wait until notification ends.
     */
    private void notifyListener(Status status) {
        synchronized (lstObservers) {
            Log.d(TAG, "Decoder notifyListener Bitmap lstObservers.size():" + lstObservers.size());
            for (int i = 0; i < lstObservers.size(); i++) {
                lstObservers.get(i).onRtspStatusChanged(status);
                Log.d(TAG, "Decoder notifyListener lstObservers.get(i):" + String.valueOf(lstObservers.get(i)));
            }
        }
    }

    /**
     * Order matters here. Stopping reception closes the RTP socket and lets getRTPData return.
     * isTearDown is reset so the run loop keeps going. TEARDOWN is sent last, and its reply, read
     * by run's select(), ends the thread.
     */
    @Override
    public void stopStreaming() throws ResponseException, ConnectionException, InvalidNetworkException {
        Log.i(TAG, "RTSPClient stopStreaming !");
        stopParameterProcess();
        setReceiveRTP(false);
        isTearDown = false;
        doTeardown();
    }

    /**
     * Closes the control connection only while it is connected.
     */
    @Override
    public void closeRTSPSocket() {
        Log.i(TAG, "RTSPClient closeRTSPSocket isReceiveRTP():" + isReceiveRTP() + "isConnected():" + isConnected());
        if (isConnected())
            shutdown();
    }

    public StreamingConfig getStreamingConfig() {
        return mStreamingConfig;
    }

    /**
     * Each call starts a new thread that sends GET_PARAMETER with the session id every 30 seconds
     * while receiving is on. After receiving stops, the thread may still sleep up to 30 seconds
     * before it exits. The path is uri when it is set, or the fixed path when bGetUriFromUrl is
     * off.
     */
    private void startParameterProcess() {
        keepAliveRunnable = new Runnable() {
            public void run() {
                while (isReceiveRTP()) {
                    Log.i("RTSPDebug", "startGetParameter 1");
                    StringBuilder sb = new StringBuilder();
                    sb.append("GET_PARAMETER ").append(address);
                    if (uri != null) {
                        sb.append(uri);
                    } else if (!bGetUriFromUrl) {
                        sb.append(bRTPoverRTSP ? "/img/video.sav" : "/live");
                    }
                    sb.append(VERSION);
                    sb.append("CSeq: ").append(seq++).append("\r\n");
                    sb.append("Session: ").append(sessionid).append("\r\n");
                    sb.append("\r\n");
                    if (isReceiveRTP()) {
                        send(sb.toString().getBytes());
                    }
                    try {
                        Thread.sleep(GET_PARAM_TIME);// 30 seconds
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        keepAliveHandler = new Thread(keepAliveRunnable);
        keepAliveHandler.start();
    }

    private void stopParameterProcess() {
    }

    /**
     * Needs a video media line of exactly the form "m=video 0 RTP/AVP <pt>". "m=video 0 RTP/AVP
     * 96\r\n" gives video payload type 96. The audio section, from its m= line to "a=control", is
     * AAC for MPEG4-GENERIC and PCM for L16; both or neither fall back to AAC. The result is
     * pushed to rtpDataListener.
     */
    private void parse4StreamType(String sdpContent) {
        // Audio Type: MEPG4-GENERIC or L16
        // Video Type: H.264 or MJPEG
        boolean videoTypeIsH264 = false;
        boolean videoTypeIsMJPEG = false;
        boolean audioTypeIsAAC = false;
        boolean audioTypeIsPCM = false;
        int videoTypeStart = sdpContent.indexOf(sdpVideoTrack0StartTag);
        int videoTypeEnd = sdpContent.indexOf("\r\n", videoTypeStart);
        int audioTypeStart = sdpContent.indexOf(sdpAudioTrack0StartTag);

        // Audio Part
        if (audioTypeStart != -1) {
            int audioPTEnd = sdpContent.indexOf("\r\n", audioTypeStart);
            int audioTypeEnd = sdpContent.indexOf("a=control", audioTypeStart);
            String audioPTContent = sdpContent.substring(audioTypeStart + sdpAudioTrack0StartTag.length(), audioPTEnd);
            int valueOfAudioPT = Integer.valueOf(audioPTContent.trim());
            Log.d(TAG, "RTSP MediaType audioPTContent:" + audioPTContent.trim() + " ,valueOfAudioPT:" + valueOfAudioPT);
            String audioTypeContent = sdpContent.substring(audioTypeStart, audioTypeEnd);
            audioTypeIsAAC = audioTypeContent.contains("MPEG4-GENERIC");
            audioTypeIsPCM = audioTypeContent.contains("L16");
            if (audioTypeIsAAC && !audioTypeIsPCM) {
                mStreamingConfig.setStreamAudioFormat(StreamingConfig.StreamAudioFormat.AAC);
            } else if (!audioTypeIsAAC && audioTypeIsPCM) {
                mStreamingConfig.setStreamAudioFormat(StreamingConfig.StreamAudioFormat.PCM);
            } else {
                mStreamingConfig.setStreamAudioFormat(StreamingConfig.StreamAudioFormat.AAC);
            }
            mStreamingConfig.setAudioPT(valueOfAudioPT);
            Log.v(TAG, "RTSP MediaType audioType audioTypeIsAAC:" + audioTypeIsAAC + " ,audioTypeIsPCM:" + audioTypeIsPCM);
        } else { // without Audio
            mStreamingConfig.setStreamAudioFormat(StreamingConfig.StreamAudioFormat.NONE);
            mStreamingConfig.setAudioPT(-1);
            Log.e(TAG, "RTSP MediaType No audio !! audioTypeIsAAC:" + audioTypeIsAAC + " ,audioTypeIsPCM:" + audioTypeIsPCM + " ,getAudioPT():" + mStreamingConfig.getAudioPT());
        }

        // Video Part
        String videoPTContent = sdpContent.substring(videoTypeStart + sdpVideoTrack0StartTag.length(), videoTypeEnd);
        int valueOfVideoPT = Integer.valueOf(videoPTContent.trim());

        Log.i(TAG, "RTSP MediaType videoTypeStart:" + videoTypeStart + ",videoTypeEnd:" + videoTypeEnd);
        Log.d(TAG, "RTSP MediaType videoPTContent:" + videoPTContent.trim() + " ,valueOfVideoPT:" + valueOfVideoPT);
        String videoTypeContent;
        // Without audio, the video section runs to the first "a=control:track". Otherwise it runs
        // to the audio m= line. "H264" alone selects H.264, payload 26 alone selects JPEG, and any
        // other mix falls back to H.264.
        if (audioTypeStart == -1)
            videoTypeContent = sdpContent.substring(videoTypeStart, sdpContent.indexOf("a=control:track"));
        else
            videoTypeContent = sdpContent.substring(videoTypeStart, audioTypeStart);
        videoTypeIsH264 = videoTypeContent.contains("H264");
        videoTypeIsMJPEG = videoTypeContent.contains("RTP/AVP 26");
        vendorOfAMBA = sdpContent.contains(AMBA_Streaming);
        vendorOfAIT = sdpContent.contains(AIT_Streaming);
        vendorOfGM = sdpContent.contains(GM_Streaming);

        if (videoTypeIsH264 && !videoTypeIsMJPEG) {
            mStreamingConfig.setStreamVideoFormat(StreamingConfig.StreamVideoFormat.H264);
        } else if (!videoTypeIsH264 && videoTypeIsMJPEG) {
            mStreamingConfig.setStreamVideoFormat(StreamingConfig.StreamVideoFormat.JPEG);
        } else {
            mStreamingConfig.setStreamVideoFormat(StreamingConfig.StreamVideoFormat.H264);
        }
        mStreamingConfig.setVideoPT(valueOfVideoPT);
        if (mStreamingConfig != null) {
            rtpDataListener.setStreamingConfig(mStreamingConfig);
        }

        Log.v(TAG, "RTSP MediaType videoType videoTypeIsH264:" + videoTypeIsH264 + " ,videoTypeIsMJPEG:" + videoTypeIsMJPEG);
        Log.v(TAG, "RTSP MediaType vendorOfAMBA:" + vendorOfAMBA + " ,vendorOfAIT:" + vendorOfAIT + " ,vendorOfGM:" + vendorOfGM);
    }


    /**
     * @param aacConfigBase64
     * @return
     */
    byte[] getAacByteArray(String aacConfigBase64) {
        String aacConfigBigEndian = aacConfigBase64.substring(0, 2);// 11
        String aacConfiglittleEndian = aacConfigBase64.substring(2, 4);// 90
        Log.i("VexoLog", "Base64 aacConfigBase64:" + aacConfigBase64 + " aacConfigBase64.length:" + aacConfigBase64.length());
        Log.i("VexoLog", "Base64 aacConfigBigEndian:" + aacConfigBigEndian + " aacConfiglittleEndian:" + aacConfiglittleEndian);
        // aacConfigBigEndian/aacConfiglittleEndian store as hex val
        byte[] aacExtraData = new byte[2];
        aacExtraData[0] = Byte.parseByte(aacConfigBigEndian, 16);
        aacExtraData[1] = (byte) (Integer.parseInt(aacConfiglittleEndian, 16) & 0xFF);
        Log.i("VexoLog", "Base64 aacExtraData[0]:" + (aacExtraData[0] & 0xFF) + " aacExtraData[1]:" + (aacExtraData[1] & 0xFF));
        Log.i("VexoLog", "Base64 aacExtraData[0]:" + aacExtraData[0] + " aacExtraData[1]:" + aacExtraData[1]);
        return aacExtraData;
    }

    /**
     * @param spsBase64
     * @param ppsBase64
     * @return
     */
    byte[] getSPSAndPPSByteArray(String spsBase64, String ppsBase64) {
        Log.i("VexoLog", "Base64 spsBase64:" + spsBase64 + " spsBase64.length:" + spsBase64.length());
        Log.i("VexoLog", "Base64 ppsBase64:" + ppsBase64 + " ppsBase64.length:" + ppsBase64.length());
        byte h264first4Byte[] = new byte[4];
        h264first4Byte[3] = 0x1;
        byte sps[] = Base64Coder.decode(spsBase64);
        byte pps[] = Base64Coder.decode(ppsBase64);
        byte spsNew[] = new byte[sps.length + 4];
        byte ppsNew[] = new byte[pps.length + 4];
        System.arraycopy(h264first4Byte, 0, spsNew, 0, h264first4Byte.length);
        System.arraycopy(sps, 0, spsNew, 4, sps.length);
        System.arraycopy(h264first4Byte, 0, ppsNew, 0, h264first4Byte.length);
        System.arraycopy(pps, 0, ppsNew, 4, pps.length);
        byte merageSpsPps[] = new byte[spsNew.length + ppsNew.length];
        System.arraycopy(spsNew, 0, merageSpsPps, 0, spsNew.length);
        System.arraycopy(ppsNew, 0, merageSpsPps, spsNew.length, ppsNew.length);
        return merageSpsPps;
    }

    public boolean isTearDown() {
        return isTearDown;
    }

    /**
     * Setting this to true makes the run loop end at its next check.
     */
    public void setTearDown(boolean isTearDown) {
        this.isTearDown = isTearDown;
    }

    /**
     * @description RTP data receive listener
     */
    public interface OnRTPReceiveDataListener {
        /**
         * receive RTP data from RTSP client.
         */
        public void onRTPReceiveData(DatagramPacket packet);

    }

    /**
     * The order of the handshake. Each value names the last request whose OK reply was accepted,
     * and run sends the request that follows it.
     */
    public enum Status {
        init(), options(), describe(), setupVideo(), setupAudio(), play();
    }

}
