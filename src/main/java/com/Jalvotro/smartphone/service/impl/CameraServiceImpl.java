/*
 * Talks to networked cameras: it finds them on the local network through UDP broadcast replies and
 * per-address HTTP probes, logs in to get a session key, and then runs status, settings,
 * file-list, remote-control and account requests. Most request methods follow one path: create a
 * cache file, send through SmartphoneHttpClient with the session key held in the shared
 * cameraInfo, parse the saved reply with a matching parser, delete the file and return the parsed
 * object, so updateCameraInfo and a login must come first. Snapshot images, audio and firmware
 * skip that client and write raw HTTP over sockets kept in fields, reading into large byte buffers
 * that every call shares. Discovery results pass through the receiveContent and receiveHexContent
 * fields to a Handler, which parses them on its own thread and adds new entries to newCameras.
 */
package com.Jalvotro.smartphone.service.impl;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Jalvotro.smartphone.ApiConstant;
import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.http.SmartphoneHttpClient;
import com.Jalvotro.smartphone.parser.ChannelListInfoParser;
import com.Jalvotro.smartphone.parser.FileDeleteParser;
import com.Jalvotro.smartphone.parser.FindCameraIdParser;
import com.Jalvotro.smartphone.parser.GetAPModeInfoParser2;
import com.Jalvotro.smartphone.parser.GetApToStationStatusParser;
import com.Jalvotro.smartphone.parser.GetCXXGeneralSettingParser;
import com.Jalvotro.smartphone.parser.GetCameraCloudSettingParser;
import com.Jalvotro.smartphone.parser.GetCameraGeneralSettingParser;
import com.Jalvotro.smartphone.parser.GetCameraPreviewSettingParser;
import com.Jalvotro.smartphone.parser.GetCameraSettingParser;
import com.Jalvotro.smartphone.parser.GetCameraStatusParser;
import com.Jalvotro.smartphone.parser.GetCameraTimeSettingParser;
import com.Jalvotro.smartphone.parser.GetCarCamcorderGeneralSettingParser;
import com.Jalvotro.smartphone.parser.GetFlirGeneralSettingParser;
import com.Jalvotro.smartphone.parser.GetGoCloudStatusParser;
import com.Jalvotro.smartphone.parser.GetLullabyListParser;
import com.Jalvotro.smartphone.parser.GetPhotoListParser;
import com.Jalvotro.smartphone.parser.GetPhotoRevolutionListParser;
import com.Jalvotro.smartphone.parser.GetScannedAPListParser;
import com.Jalvotro.smartphone.parser.GetVideoListParser;
import com.Jalvotro.smartphone.parser.GetVideoRevolutionListParser;
import com.Jalvotro.smartphone.parser.LoginCameraParser;
import com.Jalvotro.smartphone.parser.RemoteControlParser;
import com.Jalvotro.smartphone.parser.TotalFileNumberParser;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.CameraCloudSetting;
import com.Jalvotro.smartphone.pojo.CameraFileStatus;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraInfo;
import com.Jalvotro.smartphone.pojo.CameraLullabyInfo;
import com.Jalvotro.smartphone.pojo.CameraPreviewSetting;
import com.Jalvotro.smartphone.pojo.CameraSetting;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.ChannelListInfo;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.PhotoRList;
import com.Jalvotro.smartphone.pojo.PushServerInfo;
import com.Jalvotro.smartphone.pojo.RemoteControlResponse;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.pojo.VideoRList;
import com.Jalvotro.smartphone.rtsp.RTSPClient;
import com.Jalvotro.smartphone.service.CameraService;
import com.Jalvotro.smartphone.util.CecString;
import com.Jalvotro.smartphone.util.Log;
import com.Jalvotro.smartphone.util.SystemInfo;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.gt.common.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all connection state, so its sockets, buffers and discovery fields are shared
 * by every caller of that instance, while the static counters and the save-audio switch are shared
 * by all instances.
 */
public class CameraServiceImpl implements CameraService
{
	private static final String TAG = "CameraServiceImpl";

	/**
	 * Current camera: it supplies the session key for most requests and receives the key from each
	 * login. It is null until updateCameraInfo runs, and any method that calls getSessionKey or
	 * setSessionKey on it before then throws NullPointerException.
	 */
	private CameraInfo cameraInfo;
	/**
	 * Context used to create, read and delete the cache files that hold each reply, and to send
	 * the CAMERALISTBROADCAST Intent during discovery.
	 */
	private Application application;

	/**
	 * The OS version check runs once here; the mode-taking login methods later read the stored
	 * flag instead of checking again.
	 */
	public CameraServiceImpl(Application application)
	{
		this.application = application;
		this.isICSorHigher = SystemInfo.isOSVerICSorHigher();
	}

	@Override
	public void updateCameraInfo(CameraInfo cameraInfo)
	{
		// Stores the camera, then points ApiConstant's shared URLs at its IP, HTTP port and RTSP
		// port, after copying the app-wide link type into ApiConstant. A null camera is logged and
		// stored, then throws at getIp.
		Log.e(TAG, "CameraServiceImpl setCameraInfo >>>>:" + cameraInfo);
		this.cameraInfo = cameraInfo;
		ApiConstant.lingType = Constants.linkType;
		ApiConstant.initLinkType(cameraInfo.getIp(), cameraInfo.getHttpPort(), cameraInfo.getRtspPort());
	}

	/**
	 * Limited broadcast address; refreshData also treats an entry stored with it, or a reply from
	 * it, as having no known address yet.
	 */
	public static final String DEST_IP = "255.255.255.255";
	public static final int DEST_PORT = ApiConstant.DEST_PORT;
	/**
	 * Size of the UDP receive buffer; only the first 64 bytes of it are turned into hex for
	 * parsing.
	 */
	private static final int DATA_LEN = 4096;
	private static final String URL = "rtsp://192.168.1.1:554/av1";
	/**
	 * Set once in the constructor; when false, both mode-taking login methods use the cloud login
	 * URL even outside CLOUD mode.
	 */
	private boolean isICSorHigher = false;

	/**
	 * Cameras found so far; only refreshData adds to it, and it may fill in the IP of an entry
	 * that was stored with the broadcast address.
	 */
	private List<CameraInfo> newCameras = new ArrayList<CameraInfo>();

	/**
	 * Bound by initDatagramSocket to DEST_PORT; while it is null, receiveCameraList skips the
	 * receive.
	 */
	private DatagramSocket datagramSocket = null;
	/**
	 * Packet filled by the most recent receive in receiveCameraList and read again right after it.
	 */
	private DatagramPacket datagramPacket = null;

	/**
	 * RTSP stream client; the close, reconnect and connected-state methods all treat null as no
	 * stream.
	 */
	private RTSPClient client = null;
	private int searchCount = 0;

	// JPEG Over HTTP
	private Socket sendChannel;
	/**
	 * Streams of the keep-alive snapshot socket sendChannel; getCameraIcon2 opens all three
	 * together, and a new set replaces them after resetTcpStreamSocket nulls the socket.
	 */
	private OutputStream writer;
	private InputStream reader;
	/**
	 * Four independent keep-alive snapshot connections, one per slot index chosen by
	 * getCameraIcon4in1.
	 */
	private Socket[] sendChannel4in1 = new Socket[4];
	private OutputStream[] writer4in1 =  new OutputStream[4];
	private InputStream[] reader4in1 = new InputStream[4];
	/**
	 * Which camera owns each slot: a slot is bound to an ip and port pair the first time that pair
	 * is seen and stays bound; resetting the slot's socket does not clear it, so the same camera
	 * gets the same index again.
	 */
	private String[] ip4in1 = new String[4];
	private String[] port4in1 = new String[4];
	/**
	 * Probe counter shared by findCameraId and findCameraId2 across all instances; it goes back to
	 * 0 after each broadcast.
	 */
	static private int callHttpCount = 0;
	/**
	 * Number of completed probes between two CAMERALISTBROADCAST intents.
	 */
	private static final int HTTPCOUNT = 30;

	// AUDIO
	private Socket getAudioChannel;
	/**
	 * Streams for the audio-fetch socket, which always uses port 80, and for the upload socket to
	 * ApiConstant.SP_IP, which the two firmware methods also use.
	 */
	private OutputStream getAudioWriter;
	private InputStream getAudioReader;
	private Socket postAudioChannel;
	private OutputStream postAudioWriter;
	private InputStream postAudioReader;
	/**
	 * Capacity of each audio buffer; getCameraAudio stops collecting once another read would pass
	 * it.
	 */
	static int AUDIO_SIZE = 65536;

	/**
	 * Receive and body buffers for getCameraMacAndId; the reply must fit in 2000 bytes.
	 */
	byte[] cameraByte = new byte[2000];
	byte[] array3 = new byte[2000];
	/**
	 * Body and receive buffers shared by the three snapshot methods; array is also the reply
	 * buffer for postMobileAudio and the firmware posts, so overlapping calls overwrite each
	 * other's data. A body larger than 200000 bytes makes System.arraycopy throw
	 * IndexOutOfBoundsException, which the IOException handlers do not catch.
	 */
	byte[] bitmapByte = new byte[200000];
	byte[] array = new byte[200000];
	/**
	 * Socket read buffer and body buffer for getCameraAudio; ulawArray holds the serial-number
	 * body first and the audio body after it.
	 */
	byte[] array2 = new byte[AUDIO_SIZE];
	byte[] ulawArray = new byte[AUDIO_SIZE];
	byte[] pcm16Array = new byte[AUDIO_SIZE];

	/**
	 * Latest discovery result as "ip:text". receiveCameraList, findCameraId, findCameraId2 and
	 * getWifiID write it, and refreshData reads it when its message is handled.
	 */
	private String receiveContent;
	/**
	 * Hex form of a reply's first 64 bytes, two uppercase digits per byte; refreshData reads the
	 * type, MAC and id at fixed offsets in it.
	 */
	private String receiveHexContent;
	/**
	 * Last audio serial number seen; a new audio connection sets it back to -1, so the first
	 * number read on it other than -1 counts as new.
	 */
	private int oldSN = -1;
	/**
	 * Counts login calls across all instances; it only appears in log text.
	 */
	private static int login_count = 1;

	/**
	 * One-shot switch: when set, the next postMobileAudio also writes its WAV to external storage
	 * and clears the switch.
	 */
	static boolean bSaveAudio = false;
	/**
	 * WAV header shared by postMobileAudio and saveMobileAudio; both patch the RIFF size at
	 * offsets 4 to 7 and the data size at 40 to 43 in place before copying it out.
	 */
	byte[] wavhead = { 'R', 'I', 'F', 'F', // ckid
			0x00, 0x00, 0x00, 0x00, // cksize
			'W', 'A', 'V', 'E', // WAVEID
			'f', 'm', 't', ' ', // ckid
			0x10, 0x00, 0x00, 0x00, // cksize 16
			0x01, 0x00, 0x01, 0x00, // wFormatTag 1, nChannel 1
			(byte) 0xe0, 0x2e, 0x00, 0x00, // nSamplesPersec 12000
			(byte) 0xc0, 0x5d, 0x00, 0x00, // nAvgBytesPerSec 24000
			0x02, 0x00, 0x10, 0x00, // wBlockAlign 2, wBitsPerSample 16
			'd', 'a', 't', 'a', // ckid
			0x00, 0x00, 0x00, 0x00, // cksize audio
	};

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds this
	 * object; that thread must have one, and refreshData runs there. Senders post message 1 after
	 * storing receiveContent, and refreshData reads the fields when the message is handled, so a
	 * newer result stored in between is the one parsed.
	 */
	Handler refreshDataHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Only message 1 is handled; any other code is ignored.
			case 1:
				refreshData();
				break;

			}
		}

		private void refreshData()
		{
			int c1;
			int c2;
			// Copies of the shared fields are taken once, so the parse works on one text and hex
			// pair even if a sender replaces the fields partway through.
			String content = receiveContent;
			String hexcontent = receiveHexContent;
			// receiveContent is "ip:rest", so temp[0] is the sender's address for both the
			// two-part and the three-part case below.
			String[] temp = content.split(":");
			// Hex digit 15 is the low digit of reply byte 7; only replies where it is 2 are
			// parsed, the same byte receiveCameraList logs when it equals 0x02.
			if (temp != null && hexcontent.substring(15, 16).equals("2"))
			{
				String ip = null;
				String name = null;

				// Any other part count leaves ip null, and a new entry is then stored without an
				// address.
				if (temp.length == 2)
				{
					ip = temp[0].trim();
				}
				else if (temp.length == 3)
				{
					ip = temp[0].trim();
				}

				// camera id is a zero-terminated hex string starting after the MAC address
				for (int mm = 28;; mm += 2)
				{
					// Scans two hex digits, one byte, at a time from digit 28, which is reply byte
					// 14, until a 00 byte. Because receiveHexContent covers only 64 bytes, the id
					// and its zero terminator must lie within bytes 14 to 63.
					c1 = hexcontent.charAt(mm);
					c2 = hexcontent.charAt(mm + 1);
					if (c1 == '0' && c2 == '0')
					{
						// Digits 28 up to the terminator are the id; for id bytes 41 42 00 this is
						// "4142", which hex2string turns into "AB".
						String str = hexcontent.substring(28, mm);
						String token = hex2string(str);
						if(token == null)
							break;
						// Digits 16 to 27 are bytes 8 to 13, the six-byte MAC, kept as twelve hex
						// digits.
						String macAddr = hexcontent.substring(16, 28);

						Log.i(TAG, "refreshData, token: " + token);
						Log.i(TAG, "refreshData, macAddr: " + macAddr);
						String wifiID = token;
						name = token;
						
						// An empty id adds nothing.
						if (wifiID.length() > 0)
						{
							boolean isNewCamera = true;
							// Position of other in newCameras, counted by hand because the
							// for-each loop gives none.
							int index = 0;
							// Dedup pass: an entry with the same IP, a reply that only has the
							// broadcast address, or an entry with the same id means the camera is
							// already known.
							for (CameraInfo other : newCameras)
							{
								if (other != null)
								{
									if (other.getIp().equals(ip) || "255.255.255.255".equals(ip))
									{
										isNewCamera = false;
										break;
									}
									else if ("255.255.255.255".equals(other.getIp()))
									{
										// An entry stored with the broadcast address takes this
										// reply's IP; the scan then goes on, so the same reply can
										// still match that entry by id just below.
										CameraInfo another = newCameras.get(index);
										another.setIp(ip);
										newCameras.set(index, another);
									}
								
									if (wifiID.equals(other.getWifiID()))
									{
										isNewCamera = false;
										break;
									}
								}
								index++;
							}
							if (isNewCamera)
							{
								// New camera: the id serves as both its name and its wifiID, with
								// the sender IP and MAC from this reply.
								CameraInfo newCam = new CameraInfo();
								newCam.setName(name);
								newCam.setIp(ip);
								newCam.setWifiID(wifiID);
								newCam.setMac(macAddr);
								newCameras.add(newCam);
							}
						}
						// Stops the scan at the first terminator whether or not a camera was
						// added.
						break;
					}
				}
			}

		}

	};

	@Override
	public void receiveCameraList()
	{
		try
		{
			// Blocks until a UDP packet reaches the socket bound by initDatagramSocket;
			// closeDatagramSocket on another thread makes the receive throw SocketException, which
			// the IOException handler catches.
			if (datagramSocket != null)
			{
				InetAddress serverAddr = InetAddress.getByName(DEST_IP);// Convert the server's hostname to IP address:
				byte[] receive = new byte[DATA_LEN];
				// The address and port given here do not filter anything; receive replaces them
				// with the sender's.
				datagramPacket = new DatagramPacket(receive, receive.length, serverAddr, DEST_PORT);
				Log.e("socket", "?\ufffd\ufffd??\ufffd\u6536?\ufffd\u636e>>");
				datagramSocket.receive(datagramPacket);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Log.i("socket", "datagramPacket>>" + datagramPacket);
		if (null != datagramPacket)
		{
			// getData returns the whole 4096-byte buffer, so receiveContent carries every byte of
			// the buffer after the reply as well.
			byte[] b = datagramPacket.getData();
			// Only the first 64 bytes become hex, which bounds where refreshData can find the id.
			receiveHexContent = bytes2hex(b, 64);
			String content = new String(b);
			receiveContent = datagramPacket.getAddress().getHostAddress().toString() + ":" + content;

			// Byte 7 is the type byte that refreshData checks through hex digit 15.
			if (b[7] == (byte) 0x02) {
				Log.i(TAG, "Reply from ip: " + datagramPacket.getAddress().getHostAddress().toString() + ", receiveMacAddr[7]==0x02 ?\ufffd\u5bb9-> " + receiveHexContent.substring(0, 64));
			}
			// The hex dump covers the first 60 characters of "ip:reply" and is logged only when
			// the trimmed text is longer than 35 characters.
			if (receiveContent.trim().length() > 3 + 32)
			{
				Log.i("socket", "?\ufffd\u6536?\ufffd\ufffd??\ufffd\u5bb9\u4e3a\u662f-> " + string2hex(receiveContent.substring(0, 60)));
			}
			// Parsing happens later on the handler's thread; this call returns without waiting for
			// it.
			refreshDataHandler.sendEmptyMessage(1);
		}
		Log.w("socket", "The end");
	}

	// Hex
	public String byte2hex(byte[] b)
	{
		// Despite the name, joins each byte's signed decimal value with ", "; {1, -1} gives "1,
		// -1" and an empty array gives "".
		String hs = "";
		for (int n = 0; n < b.length; n++)
		{
			if ("".equals(hs))
			{
				hs = hs + b[n];
			}
			else
			{
				hs = hs + ", " + b[n];
			}
		}
		return hs;
	}

	/**
	 * Writes two uppercase hex digits for each of the first min(len, b.length) bytes; a negative
	 * byte prints as its unsigned value, so {0x0A, -1} with len 64 gives "0AFF".
	 */
	public String bytes2hex(byte[] b, int len)
	{
		int length;
		if (b.length > len)
			length = len;
		else
			length = b.length;
		String hs = "";
		for (int n = 0; n < length; n++)
		{
			String tmp = String.format("%02X", b[n]);
			hs = hs + tmp;
		}
		return hs;
	}

	/**
	 * Hex-encodes the string's bytes in the platform default charset, two uppercase digits per
	 * byte; findCameraId2 uses it to build the id part of a broadcast-style hex reply.
	 */
	public String string2hex(String str)
	{
		String hs = "";
		byte[] b = str.getBytes();
		for (int n = 0; n < b.length; n++)
		{
			String tmp = String.format("%02X", b[n]);
			hs = hs + tmp;
		}
		return hs;
	}

	/**
	 * Reads the hex digits as one number through BigInteger and maps each byte of its
	 * two's-complement form to the char with that code, 0 to 255, so "4142" gives "AB".
	 */
	public String hex2string(String hs)
	{
		String str = "";
		BigInteger temp = new BigInteger(hs, 16);
		byte[] b = temp.toByteArray();
		for (int n = 0; n < b.length; n++)
		{
			String tmp = String.format("%c", b[n] & 0xFF);
			str = str + tmp;
		}
		return str;
	}

	@Override
	public LoginResponse loginCamera(CameraInfo camera, String password) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		Log.e(TAG, "loginCamera login_count=" + login_count);
		login_count++;
		// The reply goes to a cache file with the same fixed name in all three login methods, and
		// it is deleted after parsing.
		String filePath = FileUtil.createCacheFile("loginCamera.xml", application);
		if(camera != null)
		{
			 // Retargets ApiConstant's shared URLs at this camera before the login URL is read;
			 // with a null camera the URLs keep their previous target.
			 ApiConstant.initLinkType(camera.getIp(), camera.getHttpPort(), camera.getRtspPort());
		}
		String url = ApiConstant.LOGIN_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addParam("password", password);
		// postForLogin writes the body to filePath and returns the session key, which is stored on
		// the shared cameraInfo so later requests send it; updateCameraInfo must have run first.
		String sessionKey = httpClient.postForLogin(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		cameraInfo.setSessionKey(sessionKey);
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		// The parser reads only the saved body, so the session key is copied onto the response by
		// hand before returning.
		response.setSession(sessionKey);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public LoginResponse loginCamera(CameraInfo camera, String password, PushServerInfo pushServerInfo, String mode) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		Log.e(TAG, "loginCamera login_count:" + login_count + " ,isH264:true ,CurrentMode:" + mode + " ,camera:" + camera);
		login_count++;
		String filePath = FileUtil.createCacheFile("loginCamera.xml", application);
		if(camera != null)
		{
			ApiConstant.initLinkType(camera.getIp(), camera.getHttpPort(), camera.getRtspPort());
		}
		
		String url = "";
		// CLOUD mode, and any system that fails the ICS check, uses the cloud login URL; otherwise
		// the plain H264 login URL. mode must not be null.
		if(mode.equals("CLOUD"))
		{
			url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
		}
		else
		{
			if(!isICSorHigher)
			{
				url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
			}
			else
			{
				url = ApiConstant.LOGIN_CAMERA_H264;
			}
		}
		Log.d(TAG, "CameraServiceImpl loginCamera url:" + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addParam("password", password);
		// Push notification
		if (pushServerInfo != null) {
			// Push ids are optional: each non-empty one is sent as its own form field, deviceID or
			// userID. Both push-id getters must return non-null strings, or equals throws.
			String gcmID = pushServerInfo.getGcmDeviceId();
			String userId = pushServerInfo.getBaiduUserId();
			if(!gcmID.equals(""))
				httpClient.addParam("deviceID", gcmID);
			if(!userId.equals(""))
				httpClient.addParam("userID", userId);
			Log.d(TAG, "userId:" + userId);
		}
		String sessionKey = httpClient.postForLogin(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		cameraInfo.setSessionKey(sessionKey);
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		response.setSession(sessionKey);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public LoginResponse loginCamera(CameraInfo camera, String password, String mode) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		Log.e(TAG, "loginCamera login_count:" + login_count + " ,isH264:true ,CurrentMode:" + mode + " ,camera:" + camera);
		login_count++;
		String filePath = FileUtil.createCacheFile("loginCamera.xml", application);
		if(camera != null)
		{
			ApiConstant.initLinkType(camera.getIp(), camera.getHttpPort(), camera.getRtspPort());
		}
		String url = "";
		// Same URL choice as the push-aware login, except that the local case uses the HD login
		// URL and no push ids are sent.
		if(mode.equals("CLOUD"))
		{
			url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
		}
		else
		{
			if(!isICSorHigher)
			{
				url = ApiConstant.LOGIN_CAMERA_H264_CLOUD;
			}
			else
			{
				url = ApiConstant.LOGIN_CAMERA_H264_HD;
			}
		}
		Log.d(TAG, "CameraServiceImpl loginCamera url:" + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addParam("password", password);
		String sessionKey = httpClient.postForLogin(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		cameraInfo.setSessionKey(sessionKey);
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		response.setSession(sessionKey);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse setPushNotification(PushServerInfo pushServerInfo) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		Log.e(TAG, "Debuglog: setPushNotification");
		String strXML = "<PushNotification>";
		String gcmID = pushServerInfo.getGcmDeviceId();
		String userId = pushServerInfo.getBaiduUserId();
		
		// Nothing is sent when both ids are empty.
		if(gcmID.equals("") && userId.equals(""))
			return null;
		
		// Builds a PushNotification element holding a DeviceID element, a UserID element or both,
		// one for each non-empty id.
		if(!gcmID.equals(""))
			strXML += CecString.makeXmlElement("DeviceID", gcmID);
		if(!userId.equals(""))
			strXML += CecString.makeXmlElement("UserID", userId);
		strXML += "</PushNotification>";
		Log.d(TAG, "setPushNotification, deviceId:" + gcmID + ", userId:" + userId);

		String filePath = FileUtil.createCacheFile("setPushNotification.xml", application);
		String url = ApiConstant.SET_PUSH_NOTIFICATION;
		// Sent with the stored session key, so a login must already have stored one.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "setPushNotification result >>>  " + FileUtil.readFile(filePath));
		FileUtil.deleteFile(filePath);
		// Returns null on every path; the camera's reply is only logged before its file is
		// deleted.
		return null;
	}
	
	@Override
	public LoginResponse getCameraInfo() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		Log.e(TAG, "Debuglog: getCameraInfo");
		String filePath = FileUtil.createCacheFile("getCameraInfo.xml", application);
		String url = ApiConstant.GET_CAMERA_INFO;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// getWithRootTag saves the body, and LoginCameraParser reads it as it would a login reply;
		// no session is set on the result.
		httpClient.getWithRootTag(filePath);
		Log.i(TAG, "getCameraInfo result >>>  " + FileUtil.readFile(filePath));
		LoginCameraParser parser = new LoginCameraParser();
		LoginResponse response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public Bitmap getCameraIcon(String ip) throws ResponseException, ConnectionException, InvalidNetworkException
	{        
		// The "###" placeholder in the URL template is replaced with ip, and the bytes come
		// through getByteByUrl with the stored session key. If BitmapFactory cannot decode the
		// bytes, the result is null.
		String url = ApiConstant.GET_CAMERA_ICON2.replace("###", ip); 
		byte[] buffer = getByteByUrl(url);
		Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		return bitmap;
	}

	@Override
	public void resetTcpAudioStreamSocket() {
		try
		{
			// Closing the socket also closes its streams; nulling the field makes the next
			// getCameraAudio open a new connection and reset oldSN.
			if (getAudioChannel != null)
				getAudioChannel.close();
			getAudioChannel = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void resetTcpAudioPostSocket()
	{
		try
		{
			// Once this is null, the next postMobileAudio or firmware post opens a new upload
			// connection.
			if (postAudioChannel != null)
				postAudioChannel.close();
			postAudioChannel = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void resetTcpStreamSocket()
	{
		try
		{
			// Once this is null, the next getCameraIcon2 opens a new connection.
			if (sendChannel != null)
				sendChannel.close();
			sendChannel = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void resetTcpStream4in1Socket()
	{
		// Resets all four slots; the ip and port each slot is bound to stay as they were.
		for (int i = 0; i < 4; i++) {
			resetTcpStream4in1Socket(i);
		}
	}

	@Override
	public void resetTcpStream4in1Socket(int i)
	{
		try
		{
			// i must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
			if (sendChannel4in1[i] != null)
				sendChannel4in1[i].close();
			sendChannel4in1[i] = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Bitmap getCameraIcon1(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		// A minimal HTTP/1.1 request with only a Host header; the reply is parsed by hand from raw
		// socket reads.
		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		
		int size = 0, ret = 0;
		String strArray, strCS;
		int pos = 0, cs = 0, cs2 = 0, imgSize = 0; 
		long t0 = System.currentTimeMillis();
		try
		{
			// Unlike getCameraIcon2, this opens a fresh socket for each call and closes it once a
			// full body is read.
			Socket sendChannel = new Socket(ip, Integer.parseInt(port));
			OutputStream writer = sendChannel.getOutputStream();
			InputStream reader = sendChannel.getInputStream();
			writer.write(httpData.getBytes());
			writer.flush();
			Log.i(TAG, "write time: " +  Long.toString(System.currentTimeMillis() - t0));
			// The first read must hold the whole header, since the header end and Content-Length
			// are looked for only in it.
			ret = reader.read(array);
			Log.i(TAG, "read 1 time: " +  Long.toString(System.currentTimeMillis() - t0));
			if (ret > 0)
			{
				strArray = new String(array);
				pos = strArray.indexOf("\r\n\r\n");
				strCS = "Content-Length: ";
				cs = strArray.indexOf(strCS);
				cs += strCS.length();
				cs2 = strArray.indexOf("\r\n", cs);
				imgSize = Integer.parseInt(strArray.substring(cs, cs2));
				if (imgSize >= 1000) // Image size must be at least 1000 bytes
				{
					// Copies everything after the blank line, including stale bytes past ret left
					// from earlier reads; only size counts as body, and each later read overwrites
					// from offset size. With the header ending at pos 120 and ret 1500, size
					// starts at 1500 - 120 - 4 = 1376, and reads go on until size reaches
					// Content-Length.
					System.arraycopy(array, pos + 4, bitmapByte, 0, array.length - pos - 4);
					size = ret - pos - 4;
					while (size < imgSize)
					{
						ret = reader.read(array);
						Log.i(TAG, "read 2 time: " +  Long.toString(System.currentTimeMillis() - t0));
						System.arraycopy(array, 0, bitmapByte, size, ret);
						size += ret;
					}
				}
				else
				{
					Log.i(TAG, "imgSize: " + imgSize);
					resetTcpStreamSocket();
					return null;
				}
				sendChannel.close();
				Log.i(TAG, "read & copy time: " +  Long.toString(System.currentTimeMillis() - t0));
			}
			else
			{
				Log.i(TAG, "ret: " + ret);
				resetTcpStreamSocket();
				return null;
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Log.i(TAG, "decode: " + size);
		// When nothing was read, size is 0 and decodeByteArray returns null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		Log.i(TAG, "decode time: " +  Long.toString(System.currentTimeMillis() - t0));
		return bitmap;
	}
	
	@Override
	public Bitmap getCameraIcon2(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String TAG2 = "ModaLog_getCameraIcon2";
		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		
		int size = 0, ret = 0;
		String strArray, strCS;
		int pos = 0, cs = 0, cs2 = 0, imgSize = 0;
		try
		{
			// Keeps one connection open across calls and sends each request on it; every failure
			// path resets the socket so that the next call reconnects.
			if (sendChannel == null) {
				sendChannel = new Socket(ip, Integer.parseInt(port));
				writer = sendChannel.getOutputStream();
				reader = sendChannel.getInputStream();
			}
			
			writer.write(httpData.getBytes());
			writer.flush();
			ret = reader.read(array);
			// A read of 0 or -1 means the camera closed the connection or sent nothing.
			if (ret <= 0)
			{
				Log.e(TAG2, "ret: " + ret);
				resetTcpStreamSocket();
				return null;
			}
			
			strArray = new String(array);
			// A missing header end, Content-Length header or line end after it each drop the
			// connection and return null instead of reading on.
			pos = strArray.indexOf("\r\n\r\n");
			if (pos == -1)
			{
				Log.e(TAG2, "pos: " + pos);
				resetTcpStreamSocket();
				return null;
			}
			
			strCS = "Content-Length: ";
			cs = strArray.indexOf(strCS);
			if (cs == -1)
			{
				Log.e(TAG2, "cs: " + cs);
				resetTcpStreamSocket();
				return null;
			}
			
			cs += strCS.length();
			cs2 = strArray.indexOf("\r\n", cs);
			if (cs2 == -1)
			{
				Log.e(TAG2, "cs2: " + cs2);
				resetTcpStreamSocket();
				return null;
			}
			
			String strL = strArray.substring(cs, cs2);
			// A non-numeric length throws NumberFormatException, which none of the catch blocks
			// here handle, so it reaches the caller.
			imgSize = Integer.parseInt(strL);
			if (imgSize >= 1000)
			{
				System.arraycopy(array, pos + 4, bitmapByte, 0, array.length - pos - 4);
				size = ret - pos - 4;
				while (size < imgSize)
				{
					ret = reader.read(array);
					// If the camera closes partway through the body, the partial image is thrown
					// away.
					if (ret <= 0) 
					{
						Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
						resetTcpStreamSocket();
						return null;
					}
					
					System.arraycopy(array, 0, bitmapByte, size, ret);
					size += ret;
				}
			}
			else
			{
				Log.e(TAG2, "imgSize: " + imgSize);
				resetTcpStreamSocket();
				return null;
			}
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "UnknownHostException, e: " +  e);
			resetTcpStreamSocket();
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "IOException, e: " +  e);
			resetTcpStreamSocket();
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = null;
		try {
			// An OutOfMemoryError while decoding gives null after asking for garbage collection.
			bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		} catch (OutOfMemoryError ex) {
			System.gc();
			Log.e("ModaLog_Video", "Debuglog: getCameraIcon2 ## OutOfMemoryError bitmap = null ");
		}
		return bitmap;
	}
	
	@Override
	public Bitmap getCameraIcon4in1(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String TAG2 = "ModaLog_getCameraIcon4in1";
		int idx = 0;
		boolean bFound = false;

		// A null ip returns null before any slot is taken.
		if(ip == null) return null;
		
		Log.i(TAG2, "ip4in1: " + ip4in1[0] + ", " + ip4in1[1] + ", " + ip4in1[2] + ", " + ip4in1[3]);
		Log.i(TAG2, "port4in1: " + port4in1[0] + ", " + port4in1[1] + ", " + port4in1[2] + ", " + port4in1[3]);
		// First pass: reuse the slot already bound to this ip and port.
		for (int i = 0; i < 4; i++) {
			if (ip4in1[i] != null && ip4in1[i].equals(ip) && port4in1[i].equals(port)) {
				idx = i;
				ip4in1[i] = ip;
				port4in1[i] = port;
				bFound = true;
				break;
			}
		}
		
		if (!bFound) {
			// Second pass: bind the first free slot. With four cameras bound, a fifth pair finds
			// no slot and gets null, because nothing here unbinds a slot.
			for (int i = 0; i < 4; i++) {
				if (ip4in1[i] == null) {
					idx = i;
					ip4in1[i] = ip;
					port4in1[i] = port;
					bFound = true;
					break;
				}
			}
		}
		if (!bFound) return null;
		
		// From here the steps mirror getCameraIcon2, with the socket, streams and resets taken
		// from slot idx.
		String httpData = "GET " + ApiConstant.GET_CAMERA_ICON_URI2 + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		
		int size = 0, ret = 0;
		String strArray, strCS;
		int pos = 0, cs = 0, cs2 = 0, imgSize = 0;
		Log.i(TAG2, "idx: " + idx + ", ip: " + ip + ", port: " + port);
		try
		{
			if (sendChannel4in1[idx] == null) {
				sendChannel4in1[idx] = new Socket(ip, Integer.parseInt(port));
				writer4in1[idx] = sendChannel4in1[idx].getOutputStream();
				reader4in1[idx] = sendChannel4in1[idx].getInputStream();
			}
			
			writer4in1[idx].write(httpData.getBytes());
			writer4in1[idx].flush();
			
			// All four slots read through the same array and bitmapByte, so calls for different
			// slots must not run at the same time.
			ret = reader4in1[idx].read(array);
			if (ret <= 0)
			{
				Log.i(TAG2, "ret: " + ret);
				resetTcpStream4in1Socket(idx);
				return null;
			}
			
			strArray = new String(array);
			pos = strArray.indexOf("\r\n\r\n");
			if (pos == -1)
			{
				Log.e(TAG2, "4in1 pos: " + pos);
				resetTcpStream4in1Socket(idx);
				return null;
			}
			
			strCS = "Content-Length: ";
			cs = strArray.indexOf(strCS);
			if (cs == -1)
			{
				Log.e(TAG2, "4in1 cs: " + cs);
				resetTcpStream4in1Socket(idx);
				return null;
			}
			
			cs += strCS.length();
			cs2 = strArray.indexOf("\r\n", cs);
			if (cs2 == -1)
			{
				Log.e(TAG2, "4in1 cs2: " + cs2);
				resetTcpStream4in1Socket(idx);
				return null;
			}
			
			imgSize = Integer.parseInt(strArray.substring(cs, cs2));
			if (imgSize >= 1000) // Image size must be at least 1000 bytes
			{
				System.arraycopy(array, pos + 4, bitmapByte, 0, array.length - pos - 4);
				size = ret - pos - 4;
				while (size < imgSize)
				{
					ret = reader4in1[idx].read(array);
					if (ret <= 0) {
						Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", imgSize: " + imgSize);
						resetTcpStream4in1Socket(idx);
						return null;
					}
					
					System.arraycopy(array, 0, bitmapByte, size, ret);
					size += ret;
				}
			}
			else
			{
				Log.e(TAG2, "4in1 imgSize: " + imgSize);
				resetTcpStream4in1Socket(idx);
				return null;
			}
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "UnknownHostException(" + idx +"), e: " +  e);
			resetTcpStream4in1Socket(idx);
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "IOException(" + idx +"), e: " +  e);
			resetTcpStream4in1Socket(idx);
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, size);
		} catch (OutOfMemoryError ex) {
			System.gc();
			Log.e("ModaLog_Video", "Debuglog: getCameraIcon4in1 ## OutOfMemoryError bitmap = null ");
		}
		return bitmap;
	}
	
	@Override
	public byte[] getCameraAudio(String ip) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String TAG2 = "ModaLog_getCameraAudio";
		// Two requests on one connection: the serial-number URI is polled until the number
		// changes, then the audio URI fetches one chunk.
		String snRequest = "GET " + ApiConstant.GET_CAMERA_AUDIO_SN_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		String httpData = "GET " + ApiConstant.GET_CAMERA_AUDIO_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";
		
		int size = 0, ret = 0;
		String strArray, strCS;
		int pos = 0, cs = 0, cs2 = 0, thisSN = 0;
		try
		{
			if (getAudioChannel == null) {
				// Always port 80, whatever ApiConstant.HTTP_PORT holds.
				getAudioChannel = new Socket(ip, 80);
				getAudioWriter = getAudioChannel.getOutputStream();
				getAudioReader = getAudioChannel.getInputStream();
				// A new connection forgets the last serial number, so the first number read on it
				// other than -1 counts as new.
				oldSN = -1;
			}
			
			// poll the serial number until a new audio chunk is available
			boolean bSNUpdated = false;
			do {
				getAudioWriter.write(snRequest.getBytes());
				getAudioWriter.flush();

				// A read of 0 or -1 here only repeats the poll, with no reset of the connection.
				ret = getAudioReader.read(array2);
				if (ret > 0) {
					strArray = new String(array2);
					pos = strArray.indexOf("\r\n\r\n");
					if (pos == -1)
					{
						Log.e(TAG2, "bSNUpdated, pos: " + pos);
						resetTcpAudioStreamSocket();
						return null;
					}
					
					strCS = "Content-Length: ";
					cs = strArray.indexOf(strCS);
					if (cs == -1)
					{
						Log.e(TAG2, "bSNUpdated, cs: " + cs);
						resetTcpAudioStreamSocket();
						return null;
					}
					
					cs += strCS.length();
					cs2 = strArray.indexOf("\r\n", cs);
					if (cs2 == -1)
					{
						Log.e(TAG2, "bSNUpdated, cs2: " + cs2);
						resetTcpAudioStreamSocket();
						return null;
					}
					
					int snLen = Integer.parseInt(strArray.substring(cs, cs2));
					// The serial-number body is collected in ulawArray, which the audio body later
					// overwrites.
					System.arraycopy(array2, pos + 4, ulawArray, 0, array2.length - pos - 4);
					size = ret - pos - 4;
					while (size < snLen)
					{
						ret = getAudioReader.read(array2);
						if (ret <= 0) {
							Log.e(TAG2, "bSNUpdated, ret in loop: " + ret + ", curSize: " + size + ", snLen: " + snLen);
							resetTcpAudioStreamSocket();
							return null;
						}
						
						System.arraycopy(array2, 0, ulawArray, size, ret);
						size += ret;
					}
					byte[] content = new byte[snLen];
					System.arraycopy(ulawArray, 0, content, 0, snLen);
					String strContent = new String(content);
					// Bodies of 1 to 5 characters are parsed as the number; others skip to the
					// next poll, since continue in a do-while jumps to the loop test. A
					// 5-character body that is not a number throws NumberFormatException out of
					// the method.
					if (strContent.length() > 0 && strContent.length() <= "65535".length()) {
						thisSN = Integer.parseInt(strContent);
					} else {
						Log.e(TAG2, "bSNUpdated, strContent.length() error, strContent: " + strContent);
						continue;
					}
					Log.i(TAG2, "bSNUpdated, strContent:" + strContent + ", thisSN:" + thisSN);
					// The same number as last time means no new chunk yet, so the poll repeats;
					// for example 41 then 41 polls again, while 41 then 42 moves on to the fetch.
					if (oldSN != thisSN) {
						bSNUpdated = true;
						oldSN = thisSN;
					}
				}
			} while (!bSNUpdated);
			
			getAudioWriter.write(httpData.getBytes());
			getAudioWriter.flush();

			ret = getAudioReader.read(array2);
			if (ret <= 0)
			{
				Log.e(TAG2, "ret: " + ret);
				resetTcpAudioStreamSocket();
				return null;
			}
			
			strArray = new String(array2);
			pos = strArray.indexOf("\r\n\r\n");
			if (pos == -1)
			{
				Log.e(TAG2, "pos: " + pos);
				resetTcpAudioStreamSocket();
				return null;
			}
			
			strCS = "Content-Length: ";
			cs = strArray.indexOf(strCS);
			if (cs == -1)
			{
				Log.e(TAG2, "cs: " + cs);
				resetTcpAudioStreamSocket();
				return null;
			}
			
			cs += strCS.length();
			cs2 = strArray.indexOf("\r\n", cs);
			if (cs2 == -1)
			{
				Log.e(TAG2, "cs2: " + cs2);
				resetTcpAudioStreamSocket();
				return null;
			}
			
			int ulawSize = Integer.parseInt(strArray.substring(cs, cs2));
			if (ulawSize >= 1000) // Audio data must be at least 1000 bytes
			{
				Log.i(TAG2, "ulawSize: " + ulawSize);
				System.arraycopy(array2, pos + 4, ulawArray, 0, array2.length - pos - 4);
				size = ret - pos - 4;
				while (size < ulawSize) {
					ret = getAudioReader.read(array2);
					if (ret > 0) {
						// Stops collecting when the next read would pass AUDIO_SIZE (65536 bytes),
						// and the chunk is then returned shorter than its Content-Length.
						if ((size + ret) <= AUDIO_SIZE) {
							System.arraycopy(array2, 0, ulawArray, size, ret);
							size += ret;
						} else {
							break;
						}
					} else {
						Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + size + ", ulawSize: " + ulawSize);
						resetTcpAudioStreamSocket();
						return null;
					}
				}
			}
			else
			{
				Log.e(TAG2, "ulawSize: " + ulawSize);
				resetTcpAudioStreamSocket();
				return null;
			}
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "UnknownHostException, e: " +  e);
			resetTcpAudioStreamSocket();
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "IOException, e: " +  e);
			resetTcpAudioStreamSocket();
			e.printStackTrace();
			return null;
		}
		// Returns a copy of exactly size bytes, so the caller's array does not change when
		// ulawArray is reused.
		return Arrays.copyOf(ulawArray, size);
	}
	
	@Override
	public BaseResponse postMobileAudio(byte[] buf, String sessionKey) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String TAG2 = "ModaLog_postMobileAudio";
		// Content-Length counts the 44-byte WAV header plus the samples, since the header is sent
		// as part of the body.
		String httpData = "POST " + ApiConstant.POST_MOBILE_AUDIO + " HTTP/1.1\r\n"
				+ "Host: " + ApiConstant.SP_IP + "\r\n"
				+ "Cookie: Session=" + sessionKey + "\r\n"
				+ "Content-Length: " + (buf.length + 44) + "\r\n\r\n";
		// fill in the little-endian RIFF and data chunk sizes
		for (int i = 0; i < 4; i++) {
			// The shift 24 - (3 - i) * 8 is 0, 8, 16 and 24 for i = 0 to 3, so the lowest byte
			// goes first. For 24000 sample bytes the RIFF size 24036 is 0x5DE4, stored E4 5D 00
			// 00, and the data size 0x5DC0 is stored C0 5D 00 00.
			wavhead[4 + i] = (byte)((36 + buf.length) >> (24 - (3 - i) * 8));
			wavhead[40 + i] = (byte)(buf.length >> (24 - (3 - i) * 8));
		}
		// The request line, headers, WAV header and samples go in one buffer and one write; its
		// size uses httpData.length(), which equals the byte count when the header text is ASCII.
		byte[] wavbuf = new byte[httpData.length() + 44 + buf.length];
		System.arraycopy(httpData.getBytes(), 0, wavbuf, 0, httpData.length());
		System.arraycopy(wavhead, 0, wavbuf, httpData.length(), wavhead.length);
		System.arraycopy(buf, 0, wavbuf, httpData.length() + wavhead.length, buf.length);

		// Debug dump: after bSaveAudio is set, the next post also writes mobile_audio.wav to
		// external storage, replacing any file of that name, and a write failure is only logged.
		if (bSaveAudio) {
			bSaveAudio = false;
			byte[] wavfilebuf = new byte[buf.length + 44];
			System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
			System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);
			File photo = new File(Environment.getExternalStorageDirectory(),  "mobile_audio.wav");
			if (photo.exists()) {
				photo.delete();
			}

			try {
				FileOutputStream fos = new FileOutputStream(photo.getPath());
				fos.write(wavfilebuf);
				fos.close();
			} catch (java.io.IOException e) {
				Log.e("PictureDemo", "Exception in photoCallback", e);
			}
		}

		BaseResponse response = new BaseResponse();
		long t0 = System.currentTimeMillis();
		try
		{
			// Reuses the upload connection across posts and firmware calls; it is opened to
			// ApiConstant.SP_IP on ApiConstant.HTTP_PORT on first use.
			if (postAudioChannel == null) {
				postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
				postAudioWriter = postAudioChannel.getOutputStream();
				postAudioReader = postAudioChannel.getInputStream();
			}
			
			postAudioWriter.write(wavbuf);
			postAudioWriter.flush();
			// One read is taken as the whole reply, and a -1 read counts as empty text. The status
			// is OK only if that text contains the Audio OK element, and FAIL otherwise.
			int len = postAudioReader.read(array);
			String str = new String(array, 0, Math.max(len, 0));
			if (str.indexOf("<Audio>OK</Audio>") > -1) {
				response.setResultStatus("OK");
			} else {
				response.setResultStatus("FAIL");
			}
			
			Log.i(TAG2, "postMobileAudio, time: " + Long.toString(System.currentTimeMillis() - t0));
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "UnknownHostException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			// An I/O failure returns null, which callers can tell apart from a FAIL status, and
			// drops the socket so the next post reconnects.
			response = null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "IOException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}
		return response;
	}
	
	@Override
	public String saveMobileAudio(byte[] buf, String filename)
	{
		// Patches the shared header with this buffer's sizes, the same way postMobileAudio does.
		for (int i = 0; i < 4; i++) {
			wavhead[4 + i] = (byte)((36 + buf.length) >> (24 - (3 - i) * 8));
			wavhead[40 + i] = (byte)(buf.length >> (24 - (3 - i) * 8));
		}
		byte[] wavfilebuf = new byte[buf.length + 44];
		System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
		System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);
		// Writes to external storage under filename, deleting any existing file first; it returns
		// the path, or null if writing fails.
		File photo = new File(Environment.getExternalStorageDirectory(),  filename);
		if (photo.exists()) {
			photo.delete();
		}

		String filePath = photo.getPath();
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(wavfilebuf);
			fos.close();
		} catch (java.io.IOException e) {
			Log.e("PictureDemo", "Exception in photoCallback", e);
			filePath = null;
		}
		return filePath;
	}
	
	@Override
	public CameraStatus getCameraStatus() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		// The no-argument form asks for the setup-page status.
		return getCameraStatus(Constants.PAGE.SETUP);
	}
	
	@Override
	public CameraStatus getPageCameraStatus(Constants.PAGE page) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = null;
		String url = "";
		// Each page has its own URL and cache file; any page other than VIEW, SETUP or ALBUM falls
		// back to the view-page request.
		if (page == Constants.PAGE.VIEW)
		{
			filePath = FileUtil.createCacheFile("getPageViewCameraStatus.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_VIEWPAGE;
		}
		else if (page == Constants.PAGE.SETUP)
		{
			filePath = FileUtil.createCacheFile("getPageSetupCameraStatus.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_SETUPPAGE;
		}
		else if (page == Constants.PAGE.ALBUM)
		{
			filePath = FileUtil.createCacheFile("getPageAlbumCameraStatus.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_ALBUMPAGE;
		}
		else
		{
			filePath = FileUtil.createCacheFile("getPageViewCameraStatus.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_VIEWPAGE;
		}
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		
		httpClient.get(filePath);
		Log.e(TAG, "getPageCameraStatus camera status: " + FileUtil.readFile(filePath));

		GetCameraStatusParser parser = new GetCameraStatusParser();
		CameraStatus response = parser.parse(filePath);
		Log.e(TAG, "getPageCameraStatus camera status: " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}

    @Override
    public CameraStatus getCameraStatus(Constants.PAGE page) throws ResponseException, ConnectionException, InvalidNetworkException
    {
        String filePath = null;
        String url = "";
        // VIEW asks for the full status and CLOUD_VIEW has its own URL; any page other than those
        // and SETUP uses the general status URL.
        if (page == Constants.PAGE.VIEW)
        {
            filePath = FileUtil.createCacheFile("getCameraStatus_All.xml", application);
            url = ApiConstant.GET_CAMERA_STATUS_ALL;
        }
        else if (page == Constants.PAGE.SETUP)
        {
            filePath = FileUtil.createCacheFile("getCameraStatus_Setup.xml", application);
            url = ApiConstant.GET_CAMERA_STATUS_SETUP;
        }
        else if (page == Constants.PAGE.CLOUD_VIEW)
        {
            filePath = FileUtil.createCacheFile("getCameraStatus_Cloud_View.xml", application);
            url = ApiConstant.GET_CAMERA_STATUS_CLOUD_VIEW;
        }
        else
        {
            filePath = FileUtil.createCacheFile("getCameraStatus.xml", application);
            url = ApiConstant.GET_CAMERA_STATUS;
        }

        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
        httpClient.get(filePath);
        Log.e(TAG, "camera status: " + FileUtil.readFile(filePath));

        GetCameraStatusParser parser = new GetCameraStatusParser();
        CameraStatus response = parser.parse(filePath);
        Log.e(TAG, "camera status: " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }

	@Override
	public CameraStatus getCameraStatus4in1(String ip, String port, String session, Constants.PAGE page) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = null;
		String url = "";

		if (page == Constants.PAGE.VIEW)
		{
			filePath = FileUtil.createCacheFile("getCameraStatus4in1_All.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_ALL_URL;
		}
		else if (page == Constants.PAGE.SETUP)
		{
			filePath = FileUtil.createCacheFile("getCameraStatus4in1_Setup.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_SETUP_URL;
		}
		else
		{
			filePath = FileUtil.createCacheFile("getCameraStatus4in1.xml", application);
			url = ApiConstant.GET_CAMERA_STATUS_4IN1_URL;
		}

		// The camera is addressed through the "###" placeholder, filled with ip and port joined as
		// "ip:port"; no stored session is used, and the given one goes in a Cookie header.
		url = url.replace("###", ip + ":" + port);
		// 3000 is passed in the same argument slot that remoteControl logs as a timeout.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, true, 3000);
		httpClient.addHeader("Cookie", "Session=" + session);
		httpClient.get(filePath);

		GetCameraStatusParser parser = new GetCameraStatusParser();
		CameraStatus res = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return res;
	}

	@Override
	public BaseResponse dismissCamera4in1(String ip, String port, String session, Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("dismissCamera4in1.xml", application);
		String url = ApiConstant.REMOTE_CONTROL_DISMISS;
		// Targets a given camera by ip and port with its own session, independent of cameraInfo;
		// the body is a RemoteControl element that holds only the Action element.
		url = url.replace("###", ip + ":" + port);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		String strXML = "<RemoteControl>" + CecString.makeXmlElement("Action", action.toString()) + "</RemoteControl>";
		httpClient.addHeader("Cookie", "Session=" + session);
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String parameter) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("remoteControl.xml", application);
		String url = ApiConstant.REMOTE_CONTROL;
		SmartphoneHttpClient httpClient;
		// LOGOUT gets 10000 in the timeout slot; every other action leaves it null.
		if(action.equals(Constants.RemoteControlAction.LOGOUT))
		{
			Log.i(TAG, "remoteControl LOGOUT, timeout 10000");
			httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, 10000);
		}
		else
		{
			httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		}
		// parameter is appended raw after the Action element, so it must already be XML; the
		// one-argument overload passes "".
		String strXML = "<RemoteControl>" + CecString.makeXmlElement("Action", action.toString()) + parameter + "</RemoteControl>";
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		RemoteControlResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public RemoteControlResponse remoteControl(Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		return remoteControl(action, "");
	}
	
	/**
	 * Same request and reply handling as dismissCamera4in1, posted to the REMOTE_CONTROL_4IN1 URL
	 * instead.
	 */
	@Override
	public BaseResponse remoteControl4in1(String ip, String port, String session, Constants.RemoteControlAction action) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("dismissCamera4in1.xml", application);
		String url = ApiConstant.REMOTE_CONTROL_4IN1;
		url = url.replace("###", ip + ":" + port);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		String strXML = "<RemoteControl>" + CecString.makeXmlElement("Action", action.toString()) + "</RemoteControl>";
		httpClient.addHeader("Cookie", "Session=" + session);
		httpClient.postXML2(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraFileStatus totalFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("totalFileNumber.xml", application);
		// The three file counters all use TotalFileNumberParser and the stored session key; they
		// differ only in URL and cache file name.
		String url = ApiConstant.TOTAL_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileStatus response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraFileStatus totalCarFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("totalCarFileNumber.xml", application);
		String url = ApiConstant.TOTAL_CAR_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileStatus response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraFileStatus totalEmergencyFileNumber() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("totalEmergencyFileNumber.xml", application);
		String url = ApiConstant.TOTAL_EMERGENCY_FILE_NUMBER;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		httpClient.get(filePath);
		TotalFileNumberParser parser = new TotalFileNumberParser();
		CameraFileStatus response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraLullabyInfo getLullabyList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getLullabyList.xml", application);
		String url = ApiConstant.GET_LULLABY_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// start and end are sent as request parameters to select a range of entries, and the
		// parser turns the saved reply into the list.
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetLullabyListParser parser = new GetLullabyListParser();
		CameraLullabyInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public VideoInfo getVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getVideoList.xml", application);
		String url = ApiConstant.GET_VIDEO_LIST;
		// The video, car emergency and car video lists all use GetVideoListParser and the start
		// and end parameters; only the URL and cache file differ.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public VideoInfo getCarEmergencyVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getCarEmergencyVideoList.xml", application);
		String url = ApiConstant.GET_CAR_EMERGENCY_VIDEO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public VideoInfo getCarVideoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getCarVideoList.xml", application);
		String url = ApiConstant.GET_CAR_VIDEO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetVideoListParser parser = new GetVideoListParser();
		VideoInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public PhotoInfo getPhotoList(int start, int end) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getPhotoList.xml", application);
		String url = ApiConstant.GET_PHOTO_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.addParam("start", start);
		httpClient.addParam("end", end);
		httpClient.get(filePath);
		GetPhotoListParser parser = new GetPhotoListParser();
		PhotoInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public VideoRList getVideoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getVideoRevolutionList.xml", application);
		String url = ApiConstant.GET_VIDEOREVOLUTION_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		httpClient.get(filePath);
		GetVideoRevolutionListParser parser = new GetVideoRevolutionListParser();
		VideoRList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public PhotoRList getPhotoRevolutionList() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getPhotoRevolutionList.xml", application);
		String url = ApiConstant.GET_PHOTORREVOLUTIN_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), true, null);
		httpClient.get(filePath);
		GetPhotoRevolutionListParser parser = new GetPhotoRevolutionListParser();
		PhotoRList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public BaseResponse fileDelete(String uri) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		// Example: "/DCIM/100MEDIA/IMG0001.JPG" gives mediaName "/IMG0001.JPG" and, once every
		// "/DCIM/" is removed, s "100MEDIA/IMG0001.JPG", so param is "100MEDIA/IMG0001.JPG". The
		// URI must contain a "/" after that removal, or substring throws.
		String mediaName = uri.substring(uri.lastIndexOf("/"));
		String s = uri.replaceAll("/DCIM/", "");
		String param = s.substring(0, s.indexOf("/")) + mediaName;
		String filePath = FileUtil.createCacheFile("fileDelete.xml", application);
		String url = ApiConstant.FILE_DELETE;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// Sent as the CHK0 field next to an empty delete field, and the reply is read by
		// FileDeleteParser.
		httpClient.addParam("CHK0", param);
		httpClient.addParam("delete", "");
		httpClient.post(filePath);
		FileDeleteParser parser = new FileDeleteParser();
		BaseResponse response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse remoteCameraSetup(Constants.SetupItem setupItem, String value1, String value2) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("remoteCameraSetup.xml", application);
		String url = ApiConstant.REMOTECAMERASETUP;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// Only these five items add fields, and value2 is used only for the Wi-Fi id and password;
		// any other item is posted with no parameters.
		if (setupItem.equals(Constants.SetupItem.VIDEO_RESOLUTION))
		{
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("resolution", value1);
		}
		else if (setupItem.equals(Constants.SetupItem.PHOTO_RESOLUTION))
		{
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("resolution", value1);
		}
		else if (setupItem.equals(Constants.SetupItem.WIFIID_PASSWORD))
		{
			httpClient.addParam("parameter", setupItem.toString());
			httpClient.addParam("id", value1);
			httpClient.addParam("password", value2);
		}
		else if (setupItem.equals(Constants.SetupItem.DEFAULT_SETTING))
		{
			httpClient.addParam("parameter", setupItem.toString());
		}
		else if (setupItem.equals(Constants.SetupItem.FORMAT_SD))
		{
			httpClient.addParam("parameter", setupItem.toString());
		}
		httpClient.post(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public void findCameraId(String webIp, long runTime) throws ResponseException, ConnectionException, InvalidNetworkException
    {
	    boolean hasException = false;
	    Exception mException = null;
	    String wifiID = null;
        CameraInfo response = null;
        String filePath = FileUtil.createCacheFile("findCameraId.xml", application);
        String url = ApiConstant.FINDCAMERAID;
        url = url.replace("###", webIp);
        // Probes one address with 150 in the timeout slot, so a scan can move through many
        // addresses quickly; runTime is the scan's start time, used only in the elapsed-time log.
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, 150);
        // Every exception is caught here and logged by type in finally, so no Exception reaches
        // the caller despite the throws clause.
        try {
            httpClient.get(filePath);
        } catch (Exception e) {
            mException = e;
            hasException = true;
        } finally {
            com.gt.common.util.Log.e(TAG, "LOG: find " + url + ", time" + (System.currentTimeMillis() - runTime));
            
            if (!hasException) {
            	 com.gt.common.util.Log.e(TAG, "url>>" + url + ", xml >>>  " + FileUtil.readFile(filePath));
                 FindCameraIdParser parser = new FindCameraIdParser();
                 response = parser.parse(filePath);
                 if (response != null) {
                     wifiID = response.getWifiID();
                 }
                 Log.i("120", "LOG?\ufffd\u7d22:" + url);
                 // A non-blank id becomes "ip:id" in receiveContent and is handed to refreshData
                 // through message 1.
                 if (wifiID != null && wifiID.trim().length() > 0)
                 {
                     receiveContent = webIp + ":" + wifiID;
                     Log.i("120", "LOG, url:" + url + ", recv:" + receiveContent);
                     refreshDataHandler.sendEmptyMessage(1);
                 } else {
                     Log.i("120", "LOG?\ufffd\u7d22\u5931\u8d25\ufffd?receiveContent>url>>" );
                 }
            } else {
            	if (mException instanceof ConnectionException) {
            		ConnectionException ce = (ConnectionException)mException;
            		com.gt.common.util.Log.e(TAG, "LOG:<Catch ConnectionException>url>>" + url + "??" + ce.getStatusCode());
                } else if (mException instanceof InvalidNetworkException) {
                	com.gt.common.util.Log.e(TAG, "LOG:<Catch InvalidNetworkException>url>>" + url);
                }  else {
                	com.gt.common.util.Log.e(TAG, "LOG: other exception url>>" + url);
                }
            }
            // Counted whether the probe succeeded or failed. Every 30th probe, across both find
            // methods, broadcasts CAMERALISTBROADCAST and resets the count, so probing 60
            // addresses from a count of 0 sends two broadcasts.
            callHttpCount++;
            Log.i("120", "callHttpCount:" + callHttpCount);
            if (callHttpCount == HTTPCOUNT)
            {
                callHttpCount = 0;
                Intent intent = new Intent("CAMERALISTBROADCAST");
                application.sendBroadcast(intent);
            }
        }
    }
	
	@Override
	public void findCameraId2(String webIp, long runTime) throws ResponseException, ConnectionException, InvalidNetworkException
    {
	    boolean hasException = false;
	    Exception mException = null;
	    String wifiID = null;
        String macAddr = null;
        CameraInfo response = null;
        try {
            // Uses the raw MAC-and-id request on port 80 instead of the XML probe; that request
            // can wait up to 60 seconds for a reply.
            response = getCameraMacAndId(webIp, "80");

        } catch (Exception e) {
            mException = e;
            hasException = true;
        } finally {
        	com.gt.common.util.Log.e(TAG, "LOG: find2 " + webIp + ", time:" + (System.currentTimeMillis() - runTime));
            if (!hasException) {
            	com.gt.common.util.Log.e(TAG, "webIp>>" + webIp + ", response>>" + response);
                FindCameraIdParser parser = new FindCameraIdParser();
                if (response != null) {
                    macAddr = response.getMac();
                    wifiID = response.getName();
                }
                // Needs both a MAC and a non-blank name; the name serves as the id.
                if (macAddr != null && wifiID != null && wifiID.trim().length() > 0) {
                    // Both fields are set before the message is sent: the "2" at hex digit 15 of
                    // the fixed prefix passes refreshData's type check, the twelve-character MAC
                    // fills digits 16 to 27, and the trailing 00 ends the id.
                    receiveContent = webIp + ":" + wifiID;
                    // build the same hex layout as a broadcast reply so refreshData can parse it
                    receiveHexContent = "0043454300000002" + macAddr + string2hex(wifiID) + "00";
                    Log.i("120", "LOG, webIp>>" + webIp + ", recv:" + receiveContent);
                    refreshDataHandler.sendEmptyMessage(1);
                }
            } else {
            	if (mException instanceof ConnectionException) {
            		ConnectionException ce = (ConnectionException)mException;
            		com.gt.common.util.Log.e(TAG, "LOG: <Catch ConnectionException>webIp>>" + webIp + "??" + ce.getStatusCode());
                } else if (mException instanceof InvalidNetworkException) {
                	com.gt.common.util.Log.e(TAG, "LOG: <Catch InvalidNetworkException>webIp>>" + webIp);
                }  else {
                	com.gt.common.util.Log.e(TAG, "LOG: other exception webIp>>" + webIp);
                }
            }
            callHttpCount++;
            Log.i("120", "callHttpCount:" + callHttpCount);
            if (callHttpCount == HTTPCOUNT)
            {
                callHttpCount = 0;
                Intent intent = new Intent("CAMERALISTBROADCAST");
                application.sendBroadcast(intent);
            }
        }
    }
	
	@Override
    public String getWifiID(String webIp) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		boolean hasException = false;
        String wifiID = null;
        String name = null;
        String filePath = FileUtil.createCacheFile("getWifiID.xml", application);
        String url = ApiConstant.FINDCAMERAID;
        url = url.replace("###", webIp);
        // Same probe as findCameraId, but with 5000 in the timeout slot and no broadcast counting;
        // it returns the id instead of handing it to refreshData.
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, 5000);
        try {
            httpClient.get(filePath);
        } catch (Exception e) {
            // Any exception gives a null result.
            hasException = true;
        } finally {
            if (!hasException) {
            	FindCameraIdParser parser = new FindCameraIdParser();
            	CameraInfo response = parser.parse(filePath);
            	if (response != null) {
            		wifiID = response.getWifiID();
            	}
            	Log.i(TAG, "getWifiID, wifiId: " + wifiID);
                // Overwrites the shared receiveContent as a side effect without posting to the
                // handler; the returned name is the trimmed text after the first colon.
                receiveContent = webIp + ":" + wifiID;
            	String[] temp = receiveContent.split(":");
                if (temp != null && temp.length >= 2) {
                    String token = temp[1].trim();
                    wifiID = token;
                    name = token;
                }
            }
        }
        return name;
	}
	
	@Override
	public CameraInfo getCameraMacAndId(String ip, String port) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		// Opens a fresh socket for each call; the reply is read by hand like the snapshot replies,
		// into the 2000-byte array3 and cameraByte buffers.
		String httpData = "GET " + ApiConstant.GET_CAMERA_MAC_ID_URI + " HTTP/1.1\r\n" + "Host: " + ip + "\r\n\r\n";

		int size = 0, ret = 0;
		String strArray, strCS;
		int pos = 0, cs = 0, cs2 = 0, imgSize = 0;
		long t0 = System.currentTimeMillis();
		CameraInfo cam = null;
		try
		{
			Socket sendChannel = new Socket(ip, Integer.parseInt(port));
			OutputStream writer = sendChannel.getOutputStream();
			InputStream reader = sendChannel.getInputStream();
			writer.write(httpData.getBytes());
			writer.flush();
			Log.i(TAG, "getCameraMacAndId, write time: " + Long.toString(System.currentTimeMillis() - t0));
			// wait up to 60 seconds for the reply
			for (int cnt = 0; cnt < 60; cnt ++) {
				Log.i(TAG, "getCameraMacAndId, read " + (cnt + 1) + ", available:" + reader.available());
				// Polls available() once a second, so the single read runs only once data is
				// waiting; after 60 empty polls ret stays 0, the socket is closed and null is
				// returned.
				if (reader.available() > 0) {
					ret = reader.read(array3);
					break;
				} else {
					try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e1) {
	                    e1.printStackTrace();
	                }
				}
			}
			Log.i(TAG, "getCameraMacAndId, read 1 time: " + Long.toString(System.currentTimeMillis() - t0));
			if (ret > 0)
			{
				strArray = new String(array3);
				pos = strArray.indexOf("\r\n\r\n");
				strCS = "Content-Length: ";
				cs = strArray.indexOf(strCS);
				cs += strCS.length();
				cs2 = strArray.indexOf("\r\n", cs);
				imgSize = Integer.parseInt(strArray.substring(cs, cs2));
				// As in the snapshot methods, the rest of array3 is copied, and size counts only
				// the bytes after the header that this read returned.
				System.arraycopy(array3, pos + 4, cameraByte, 0, array3.length - pos - 4);
				size = ret - pos - 4;
				while (size < imgSize)
				{
					ret = reader.read(array3);
					Log.i(TAG, "getCameraMacAndId, read 2 time: " + Long.toString(System.currentTimeMillis() - t0));
					System.arraycopy(array3, 0, cameraByte, size, ret);
					size += ret;
				}
				sendChannel.close();
				Log.i(TAG, "getCameraMacAndId, read & copy time: " + Long.toString(System.currentTimeMillis() - t0));
			}
			else
			{
				Log.i(TAG, "getCameraMacAndId, ret: " + ret);
				sendChannel.close();
				return cam;
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// body is 12 MAC characters followed by the camera name
		if (size < 16) {
			Log.e(TAG, "getCameraMacAndId, cameraByte(" + size + "): " + cameraByte);
		} else {
			Log.i(TAG, "getCameraMacAndId, cameraByte(" + size + "): " + cameraByte);
			// Example: a 16-byte body of twelve MAC characters followed by "Cam1" gives that MAC
			// and the name "Cam1". Bodies under 16 bytes, including size 0 after a failed
			// connection, give null.
			String str = new String(cameraByte);
			cam = new CameraInfo();
			cam.setMac(str.substring(0, 12));
			cam.setName(str.substring(12, size));
			cam.setIp(ip);
		}
		return cam;
	}
	
	@Override
	public CameraCloudSetting getAPModeSetting2() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getAPModeSetting2.xml", application);
		String url = ApiConstant.GET_CLOUD_MODE_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get3(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetAPModeInfoParser2 parser = new GetAPModeInfoParser2();
		CameraCloudSetting response1 = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response1;
	}

	@Override
	public CameraCloudSetting getCameraCloudSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getAPModeSetting2.xml", application);
		String url = ApiConstant.GET_CLOUD_MODE_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get3(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		// Same request and cache file name as getAPModeSetting2, read with
		// GetCameraCloudSettingParser instead.
		GetCameraCloudSettingParser parser = new GetCameraCloudSettingParser();
		CameraCloudSetting response1 = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response1;
	}
	
	@Override
	public BaseResponse setAPModeSetting2(String strXML) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("setAPModeSetting2.xml", application);
		// The caller supplies the whole XML body, and the reply's status is read with
		// RemoteControlParser.
		String url = ApiConstant.SET_AP_MODE_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// Send strXML
		httpClient.postXML(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public ChannelListInfo getUstreamChannel(String access_token, String mac_key) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getUstreamChannel.xml", application);

		// Get uri and host
		String urlstr = ApiConstant.USTREAM_GET_CHANNEL;
		String uri = "";
		String host = "";
		try
		{
			// The path and host feed the signature; a malformed URL leaves both empty, and the
			// request is still sent.
			URL url = new URL(urlstr);
			uri = url.getPath();
			host = url.getHost();

		}
		catch (MalformedURLException e)
		{
		}

		// Generate nonce
		Random rand = new Random();
		// The nonce is the fixed prefix followed by a random 64-bit value in hex.
		String nonce = "1234:" + Long.toHexString(rand.nextLong());

		// Generate Pre-sig
		String preSig = nonce + "\n" + "GET\n" + uri + "\n" + host + "\n" + "443\n" + "\n\n";

		// Encrypt pre-sig by hmac-sha1
		SecretKeySpec keySpec = new SecretKeySpec(mac_key.getBytes(), "HmacSHA1");
		Mac mac;
		String resultMac = "";
		try
		{
			// Signs the newline-separated nonce, method, path, host, port 443 and two empty fields
			// with HMAC-SHA1 keyed by mac_key's bytes, then encodes the result in Base64 without
			// line breaks; on any failure resultMac stays empty.
			mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			resultMac = Base64.encodeToString(mac.doFinal(preSig.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e1)
		{
		}

		// Fill header fields for the HTTPS request
		String headerValue = "Mac id=\"" + access_token + "\", nonce=\"" + nonce + "\", mac=\"" + resultMac + "\"";
		// The Authorization header carries the id, nonce and mac, and get2 saves the reply for
		// ChannelListInfoParser.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(urlstr, application, cameraInfo.getSessionKey(), false, null);
		httpClient.addHeader("Authorization", headerValue);
		httpClient.get2(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		ChannelListInfoParser parser = new ChannelListInfoParser();
		ChannelListInfo response1 = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response1;
	}
	
	@Override
	public JSONObject newSensrAccount(String username, String email, String password) throws ResponseException, ConnectionException, InvalidNetworkException
	{	
		String filePath = FileUtil.createCacheFile("newSensrAccount.xml", application);
		String url = ApiConstant.NEW_SENSR_ACCOUNT;
		// Form post of the new user's name, email and password with fixed tenant and plan values;
		// post2 saves the JSON reply to the cache file.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addParam("email", email);
		httpClient.addParam("password", password);
		httpClient.addParam("tenant_id", "YOUR_TENANT_ID");
		httpClient.addParam("name", username);
		httpClient.addParam("plan", "free");
		httpClient.post2(filePath);
		Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		// A reply that is not a JSON object is logged and gives null.
		try{
			// Get whole JSONObject
			jArray = new JSONObject(FileUtil.readFile(filePath));
		
		}catch(JSONException e){
			Log.e(TAG, "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);
		return jArray;		
	}

	@Override
	public JSONObject SensrGetToken(String email, String password) throws ResponseException, ConnectionException, InvalidNetworkException
	{	
		String filePath = FileUtil.createCacheFile("SensrGetToken.xml", application);
		String url = ApiConstant.SENSR_GET_TOKEN;
		// Password-grant token request: the user's email and password go with the client fields
		// and scope as form fields.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addParam("grant_type", "password");
		httpClient.addParam("client_id", "YOUR_CLIENT_ID");
		httpClient.addParam("client_secret", "YOUR_CLIENT_SECRET");
		httpClient.addParam("scope", "user read write");		
		httpClient.addParam("username", email);
		httpClient.addParam("password", password);
		httpClient.post2(filePath);
		Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try{
			// Get whole JSONObject
			jArray = new JSONObject(FileUtil.readFile(filePath));
		
		}catch(JSONException e){
			Log.e(TAG, "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);
		return jArray;		
	}
	
	@Override
	public JSONObject SensrGetCamera(String access_token) throws ResponseException, ConnectionException, InvalidNetworkException{
		String filePath = FileUtil.createCacheFile("SensrGetCamera.xml", application);
		String url = ApiConstant.SENSR_GET_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		// The token goes as the oauth_token parameter through get4.
		httpClient.addParam("oauth_token", access_token);
		httpClient.get4(filePath);
		Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try{
			// Get whole JSONObject
			jArray = new JSONObject(FileUtil.readFile(filePath));
					
		}catch(JSONException e){
			Log.e(TAG, "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);
		return jArray;
	}
	
	@Override
	public JSONObject SensrUpdateCamera(String access_token, String camera_id, String accessibility, String time_zone) throws ResponseException, ConnectionException, InvalidNetworkException{
		String filePath = FileUtil.createCacheFile("SensrUpdateCamera.xml", application);
		String url = ApiConstant.SENSR_UPDATE_CAMERA;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		// Here the token goes in an "OAuth" Authorization header instead, with the camera fields
		// posted through post3.
		String strOAuth = "OAuth " + access_token;
		httpClient.addHeader("Authorization", strOAuth);
		httpClient.addParam("id", camera_id);
		httpClient.addParam("accessibility", accessibility);
		httpClient.addParam("time_zone", time_zone);
		httpClient.post3(filePath);
		Log.i(TAG, "SensrUpdateCamera json >>>  " + FileUtil.readFile(filePath));
		JSONObject jArray = null;
		try{
			// Get whole JSONObject
			jArray = new JSONObject(FileUtil.readFile(filePath));
					
		}catch(JSONException e){
			Log.e(TAG, "Error parsing data " + e.toString());
		}
		Log.i(TAG, "response >>>  " + jArray);
		FileUtil.deleteFile(filePath);
		return jArray;
	}
	
	@Override
	public HttpResponse checkInternetConnection() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("checkInternetConnection.xml", application);
		String url = ApiConstant.CHECK_INTERNET_CONNECTION;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		// Returns the raw HttpResponse so the caller can check the outcome; the saved body is
		// discarded.
		HttpResponse response = httpClient.get2(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraGeneralSetting getCameraGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getGeneralSetting.xml", application);
		String url = ApiConstant.GET_GENERAL_SETTING;
		Log.i(TAG, "camera setting url: " + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.getNoTimeTag(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetCameraGeneralSettingParser parser = new GetCameraGeneralSettingParser();
		CameraGeneralSetting response = parser.parse(filePath);
		Log.e(TAG, "camera setting: " + response);
		Log.i(TAG, "camera setting response: " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CameraSetting getCameraSetting() throws ResponseException, ConnectionException, InvalidNetworkException
    {
        String filePath = FileUtil.createCacheFile("getCameraSetting.xml", application);
        String url = ApiConstant.GET_GENERAL_SETTING;
        Log.i(TAG, "camera setting url: " + url);
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
        httpClient.getNoTimeTag(filePath);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
        // Same URL as getCameraGeneralSetting; only the parser, and so the returned type, differ.
        GetCameraSettingParser parser = new GetCameraSettingParser();
        CameraSetting response = parser.parse(filePath);
        Log.e(TAG, "camera setting: " + response);
        Log.i(TAG, "camera setting response: " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
	public CameraSetting getJalvotroCarCameraSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getJalvotroCarCameraSetting.xml", application);
		// A different URL read with the same parser as getCameraSetting.
		String url = ApiConstant.GET_UNIEYECAR_GENERAL_SETTING;
		Log.i(TAG, "JalvotroCarCameraSetting url: " + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.getNoTimeTag(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetCameraSettingParser parser = new GetCameraSettingParser();
		CameraSetting response = parser.parse(filePath);
		Log.e(TAG, "JalvotroCarCameraSetting: " + response);
		Log.i(TAG, "JalvotroCarCameraSetting response: " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public CameraPreviewSetting getPreviewModeSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getCameraPreModeSetting.xml", application);
		String url = ApiConstant.GET_CAMERA_PREVIEW_MODE_SETTING;
		Log.i(TAG, "PreviewModeSetting url: " + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.getNoTimeTag(filePath);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetCameraPreviewSettingParser parser = new GetCameraPreviewSettingParser();
		CameraPreviewSetting response = parser.parse(filePath);
		Log.e(TAG, "PreviewModeSetting setting: " + response);
		Log.i(TAG, "PreviewModeSetting response: " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}

	@Override
	public CameraTimeSetting getCameraTimeSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getTimeSetting.xml", application);
		String url = ApiConstant.GET_TIME_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.getNoTimeTag(filePath);
		GetCameraTimeSettingParser parser = new GetCameraTimeSettingParser();
		CameraTimeSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse setCameraGeneralSetup(String strXML) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("setCameraGeneralSetup.xml", application);
		String url = ApiConstant.SET_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// Send strXML
		httpClient.postRawData(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		// The caller's string is posted as-is through postRawData, and RemoteControlParser reads
		// the result status.
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse updateCloudServiceKey(String strXML) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("updateCloudServiceKey.xml", application);
		String url = ApiConstant.UPDATE_KEY;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		// Send strXML
		httpClient.postRawData(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		// Same raw post and reply parsing as setCameraGeneralSetup, sent to the UPDATE_KEY URL.
		RemoteControlParser parser = new RemoteControlParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse getAptoStationModeStatus(String ip, String session) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getApToStationStatus.xml", application);
		// Addresses a camera by ip with a session cookie from the caller, so it does not need
		// cameraInfo; this call and setAptoStationMode both read replies with
		// GetApToStationStatusParser.
		String url = ApiConstant.GET_AP_TO_STATION_STATUS.replace("###", ip);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		httpClient.addHeader("Cookie", "Session=" + session);
		Log.i(TAG, "Debuglog: getAptoStationModeStatus url=" + url + " ip=" +ip);
		httpClient.get2(filePath);
		GetApToStationStatusParser parser = new GetApToStationStatusParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "Debuglog: getAptoStationModeStatus response=" + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public BaseResponse setAptoStationMode(String ip, String session, String strXML) throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("setApToStationStatus.xml", application);
		String url = ApiConstant.SET_AP_TO_STATION.replace("###", ip);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, null, false, null);
		// Send strXML
		Log.i(TAG, "Debuglog: callAP2Station setAptoStationMode url=" + url + " strXML=" +strXML);
		httpClient.addHeader("Cookie", "Session=" + session);
		// The cookie header is added before the post, and the XML body is sent raw.
		httpClient.postRawData(filePath, strXML);
		Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));
		GetApToStationStatusParser parser = new GetApToStationStatusParser();
		BaseResponse response = parser.parse(filePath);
		Log.i(TAG, "response >>>  " + response);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public APList getQuadViewRescan() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getQuadViewReScan.xml", application);
		String url = ApiConstant.GET_QUADVIEW_RESCAN;
		Log.i(TAG, "Debuglog: getQuadViewRescan url=" + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		// The rescan, the scanned list and getScannedAPList all read replies with
		// GetScannedAPListParser; only the URL and cache file differ.
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public APList getQuadViewScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getQuadViewScannedAPList.xml", application);
		String url = ApiConstant.GET_QUADVIEW_SCANNED_AP_LIST;
		Log.i(TAG, "Debuglog: getQuadViewScannedAPList url=" + url);
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public APList getScannedAPList() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getScannedAPList.xml", application);
		String url = ApiConstant.GET_SCANNED_AP_LIST;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetScannedAPListParser parser = new GetScannedAPListParser();
		APList response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public GoCloudInfo getGoCloudInfo() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getGoCloudStatus.xml", application);
		String url = ApiConstant.GET_GOCLOUDSTATUS;
		// These status and settings reads all go through get2 with the stored session key, each
		// with its own parser and cache file.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetGoCloudStatusParser parser = new GetGoCloudStatusParser();
		GoCloudInfo response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getCarCamGeneralSetting.xml", application);
		String url = ApiConstant.GET_CAR_CAMCORDER_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetCarCamcorderGeneralSettingParser parser = new GetCarCamcorderGeneralSettingParser();
		CarCamcorderGeneralSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public CxxGeneralSetting getCxxGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getCxxGeneralSetting.xml", application);
		String url = ApiConstant.GET_CXX_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetCXXGeneralSettingParser parser = new GetCXXGeneralSettingParser();
		CxxGeneralSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	@Override
	public FlirGeneralSetting getFlirGeneralSetting() throws ResponseException, ConnectionException, InvalidNetworkException
	{
		String filePath = FileUtil.createCacheFile("getFlirGeneralSetting.xml", application);
		String url = ApiConstant.GET_FLIR_GENERAL_SETTING;
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, application, cameraInfo.getSessionKey(), false, null);
		httpClient.get2(filePath);
		GetFlirGeneralSettingParser parser = new GetFlirGeneralSettingParser();
		FlirGeneralSetting response = parser.parse(filePath);
		FileUtil.deleteFile(filePath);
		return response;
	}
	
	private void initDatagramSocket()
	{
		try
		{
			if (datagramSocket == null)
			{
				Log.i("socket", "new DatagramSocket  ");
				// Binds locally to DEST_PORT, the same port that replies are sent to, and only
				// once; a bind failure leaves the field null, so receives and sends are then
				// skipped.
				datagramSocket = new DatagramSocket(DEST_PORT);
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
	}

	private void sendDatagramPacket(byte[] msgb, String BroadCastIp)
	{
		try
		{
			Log.i("socket", "sendDatagramPacket  ");
			// Sends to the given address on DEST_PORT; with a null socket the packet is built but
			// not sent, and a lookup or send failure is only logged.
			DatagramPacket p = new DatagramPacket(msgb, msgb.length, InetAddress.getByName(BroadCastIp), DEST_PORT);
			if (datagramSocket != null)
			{
				datagramSocket.send(p);
			}
		}
		catch (IOException e)
		{
			Log.e("111", "sendDatagramPacket exception:" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void closeDatagramSocket()
	{
		if (datagramSocket != null)
		{
			// Closing also ends a receive blocked in receiveCameraList by making it throw; the
			// null lets initDatagramSocket bind again.
			datagramSocket.close();
			datagramSocket = null;
		}
	}

	@Override
	public void closeRTSPSocket()
	{
		if (client != null)
		{
			Log.i(TAG, "RTSPClient closeRTSPSocket client.isReceiveRTP()=" + client.isReceiveRTP() + " client.isConnected()=" + client.isConnected());
			// Shuts down only a connected client; a null or disconnected one is left as it is.
			if (client.isConnected())
			{
				client.shutdown();
			}
		}

	}

	@Override
	public void reconnectRTSPSocket()
	{
		// Reconnects only a stream that had been receiving RTP and has since lost its connection.
		if (client != null && client.isReceiveRTP() && !client.isConnected())
		{
			client.reconnect();
		}
	}

	@Override
	public boolean isRTSPSocketConnected()
	{
		return client != null && client.isConnected();
	}

	@Override
	public byte[] getByteByUrl(String link) throws ConnectionException, InvalidNetworkException
	{
		// Fetches with the stored session key; getByte3 returns the body as bytes.
		SmartphoneHttpClient httpClient = new SmartphoneHttpClient(link, application, cameraInfo.getSessionKey(), true, null);
		return httpClient.getByte3();
	}

	@Override
	public BaseResponse postFirmwareInfo(byte[] buf, String session) throws ResponseException, ConnectionException, InvalidNetworkException
	{	
		String TAG2 = "ModaLog_postFirmwareInfo";		
		// The header and body go on the upload socket shared with postMobileAudio; the body length
		// is buf.length, with no WAV header added.
		String httpData = "POST " + ApiConstant.POST_FIRMWARE_INFO + " HTTP/1.1\r\n"
				+ "Host: " + ApiConstant.SP_IP + "\r\n"
				+ "Cookie: Session=" + session + "\r\n"
				+ "Content-Length: " + buf.length + "\r\n\r\n";
		BaseResponse response = new BaseResponse();
		long t0 = System.currentTimeMillis();
		try
		{
			if (postAudioChannel == null) {
				postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
				postAudioWriter = postAudioChannel.getOutputStream();
				postAudioReader = postAudioChannel.getInputStream();
			}
			postAudioWriter.write(httpData.getBytes());
			postAudioWriter.write(buf);
			postAudioWriter.flush();
			
			// Waits one second after sending, then takes a single read as the reply.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			postAudioReader.read(array);
			String str = new String(array);
			// OK is set whenever no IOException occurs; the reply text is read but not examined.
			response.setResultStatus("OK");
			Log.i(TAG2, "postFirmwareInfo, time: " + Long.toString(System.currentTimeMillis() - t0));
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "UnknownHostException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "IOException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}

		return response;
	}
	
	@Override
	public BaseResponse postFirmwareUpdate(String file, String session) throws ResponseException, ConnectionException, InvalidNetworkException
	{	
		String TAG2 = "ModaLog_postFirmwareUpdate";		
		Log.i(TAG2,  "startFirmwareUpdate postFirmwareUpdate file: " + file);

		File fwFile = new File(file);
		// Content-Length is the file's length cast to int, and it is written before the file is
		// opened.
		int size2 = (int) fwFile.length();
		String httpData = "POST " + ApiConstant.POST_FIRMWARE_UPDATE + " HTTP/1.1\r\n"
				+ "Host: " + ApiConstant.SP_IP + "\r\n"
				+ "Cookie: Session=" + session + "\r\n"
				+ "Content-Length: " + size2 + "\r\n\r\n";
		
		BaseResponse response = new BaseResponse();
		long t0 = System.currentTimeMillis();
		byte[] bytes2 = new byte[1000000];
		int offset = 0;
		try
		{
			if (postAudioChannel == null) {
				postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
				postAudioWriter = postAudioChannel.getOutputStream();
				postAudioReader = postAudioChannel.getInputStream();
			}
			postAudioWriter.write(httpData.getBytes());

			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fwFile));
			Log.i(TAG,  "startFirmwareUpdate postAudioChannel: " + postAudioChannel +
					" ,httpData.getBytes():" + httpData.getBytes() +
					",buf:" + buf +
					" ,postAudioWriter:" + postAudioWriter);
			
			// send the firmware in chunks of at most 1000000 bytes
			while (offset < size2) {
				// Sends chunks of 1000000 bytes, shrinking the buffer to the remainder for the
				// last one; a 2500000-byte file goes as 1000000, 1000000 and 500000 bytes.
				if ((size2 - offset) < 1000000) {
					bytes2 = new byte[size2 - offset];
				}
				int bytes_read = buf.read(bytes2, 0, bytes2.length);
				offset += bytes_read;
				Log.i(TAG,  "startFirmwareUpdate read fw, bytes_read:" + bytes_read + ", offset:" + offset);
				postAudioWriter.write(bytes2);
				Log.i(TAG,  "startFirmwareUpdate postFirmwareUpdate time: " + Long.toString(System.currentTimeMillis() - t0));
			}
			buf.close();
			postAudioWriter.flush();
			
			// The result comes from one read: OK only if the reply contains the FirmwareUpdate OK
			// element, FAIL otherwise.
			int len = postAudioReader.read(array);
			String str = new String(array, 0, Math.max(len, 0));
			if (str.indexOf("<FirmwareUpdate>OK</FirmwareUpdate>") > -1) {
				response.setResultStatus("OK");
			} else {
				response.setResultStatus("FAIL");
			}
			
			Log.i(TAG2, "startFirmwareUpdate postFirmwareUpdate, time: " + Long.toString(System.currentTimeMillis() - t0));
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
			response = null;
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG2, "startFirmwareUpdate UnknownHostException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}
		catch (IOException e)
		{
			Log.e(TAG2, "startFirmwareUpdate IOException, e: " +  e);
			resetTcpAudioPostSocket();
			e.printStackTrace();
			response = null;
		}

		return response;
	}
}
