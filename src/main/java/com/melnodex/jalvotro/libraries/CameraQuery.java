/*
 * Keeps one XMPP session open through the IPWorks Xmpp component and uses it to ask about cameras,
 * answering callers synchronously. The constructor starts a background thread that logs in and
 * turns library callbacks into CameraComm events for a single listener, recording the last code
 * and message first. The query methods send a message, set a volatile "waiting" flag, and poll it
 * until the listener thread's messageReceived clears it or a retry count runs out. Multi-camera
 * queries go to the account service in a hex text encoding with a nibble checksum, and the reply
 * is sliced into ten per-camera results.
 */
package com.melnodex.jalvotro.libraries;

import android.util.Log;

import ipworks.IPWorksException;
import ipworks.Xmpp;
import ipworks.XmppBuddyUpdateEvent;
import ipworks.XmppConnectedEvent;
import ipworks.XmppConnectionStatusEvent;
import ipworks.XmppDisconnectedEvent;
import ipworks.XmppEndTransferEvent;
import ipworks.XmppErrorEvent;
import ipworks.XmppEventListener;
import ipworks.XmppIQEvent;
import ipworks.XmppMessageInEvent;
import ipworks.XmppPITrailEvent;
import ipworks.XmppPresenceEvent;
import ipworks.XmppReadyToSendEvent;
import ipworks.XmppStartTransferEvent;
import ipworks.XmppSubscriptionRequestEvent;
import ipworks.XmppSyncEvent;
import ipworks.XmppTransferEvent;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class CameraQuery {
	
	static String TAG = "Camera Query";
	
	/**
	 * Passed to the Xmpp constructor each time the connection thread runs.
	 */
	private final static String m_IPWKey = "YOUR_IPWORKS_RUNTIME_LICENSE";
	
	/**
	 * Static, so every instance shares it; each connection attempt resets it to 80 and a retry may
	 * change it to 5222.
	 */
	static int ServiceServerPort = 80;	
	private static final String ACCOUNT_SERVICE = "accountservice";

	private Xmpp m_Jabber = null;	
	/**
	 * These volatile flags are set by the querying thread and cleared by the XMPP callback thread;
	 * the polling loops read them to know when a reply has arrived.
	 */
	private volatile boolean m_GettingCameraStatus = false;
	private volatile boolean m_GettingCameraState = false;

	private volatile boolean m_CurrQueryCameraBusy = false;
	private boolean m_SendFailed = false;
	private boolean m_ConnectToXMPP = false;
	private boolean inConnecting = false;

	private String m_ServiceUserId = "";
	private String m_ServicePassword = "";
	private String m_ServiceServer = "";
	private String m_ServiceResource = "";
	
	private String m_CurrQueryCameraID = "";
	private static String m_LastErrorMsg = "";	
	private CameraComm.ErrorCode m_LastError = CameraComm.ErrorCode.ec_NoError;
	private CameraQueryEventListener m_CameraQueryEventListener = null;
	
	/**
	 * Both arrays hold exactly ten slots, matching the fixed markers jid0 to jid9 used in the
	 * request and in the reply.
	 */
	private String[] m_QueryCameras = new String[10];
	private String[] m_ReportStatus = new String[10];
	private String m_CmdGetCamerasStatus = "get cameras status.";
	
	public CameraQuery(String psUserID, String psPassword, String psServer, 
		CameraQueryEventListener psEventListener) {
		Log.d(TAG, "ATC >>>> CameraQuery uid:" + psUserID + ", server:" + psServer);
		
		m_CameraQueryEventListener = psEventListener;
		ConnectToServer(psUserID, psPassword, psServer );		
	}

	public CameraComm.ErrorCode GetErrorCode() {
		return m_LastError;
	}
	
	public static String GetErrorMessage() {
		return m_LastErrorMsg;
	}
	
	/**
	 * Runs the same teardown as finalize; afterwards m_Jabber is null, so later sends are marked
	 * failed.
	 */
	public void ForceRelease() {
		finalize();
	}
	
	@Override
	protected void finalize() {
		try {
			if (m_Jabber != null) {
				m_Jabber.disconnect();
				m_Jabber = null;
			}
		} 
		catch (IPWorksException ex) {
			Log.e(TAG, "IPWorksException when disconnect to server, " + ex.getMessage());
		}
	}
	
	private void ConnectToServer(final String psUserID, final String psPassword, final String psServer) {
		m_ServiceUserId = psUserID;
		m_ServicePassword = psPassword;
		m_ServiceServer = psServer;
		// A fresh random resource each time keeps this session distinct from other logins of the
		// same user.
		m_ServiceResource =  UUID.randomUUID().toString();	

		Log.i(TAG, "ATC CameraQuery >>>> ConnectToServer m_ServiceResource:" + m_ServiceResource +
				" ,m_ServiceServer:" + m_ServiceServer +
				" ,m_ServiceUserId:" + m_ServiceUserId );
		
		// Login runs on its own thread, so m_Jabber may still be null just after construction;
		// SendMessage treats that as a failed send.
		new Thread() {
			public void run() {				
				m_Jabber = new Xmpp(m_IPWKey);
				try {
					m_Jabber.addXmppEventListener(new XmppEventListener() {
						
						@Override
						public void messageIn(XmppMessageInEvent xmppMessageInEvent) {
							Log.i(TAG, "XmppMessageInEvent");					
							messageReceived(xmppMessageInEvent);
						}
	
						@Override
						public void IQ(XmppIQEvent event) {
							Log.i(TAG, "XmppIQEvent");					
						}
	
						@Override
						public void PITrail(XmppPITrailEvent event) {
							Log.i(TAG, "XmppIQEvent");													
						}
						
						@Override
						public void buddyUpdate(XmppBuddyUpdateEvent event) {
							Log.i(TAG, "XmppBuddyUpdateEvent");												
						}
	
						@Override
						public void connected(XmppConnectedEvent event) {
							Log.i(TAG, "XmppConnectedEvent");
						}
	
						@Override
						public void connectionStatus(XmppConnectionStatusEvent event) {
							Log.i(TAG, "XmppConnectionStatusEvent");												
						}
	
						@Override
						public void disconnected(XmppDisconnectedEvent event) {
							Log.i(TAG, "XmppDisconnectedEvent");	
							// Disconnects raised while a connect call is in progress are not
							// reported, so a failed first port does not look like a server drop.
							if (!inConnecting)
								PostEvent(CameraComm.EventType.et_OnServerDisconnect, CameraComm.ErrorCode.ec_NoError, "Pairing server disconnect");
						}
	
						@Override
						public void error(XmppErrorEvent event) {
							PostEvent(CameraComm.EventType.et_OnError, CameraComm.ErrorCode.ec_PairingServiceError, event.description);						
							Log.i(TAG, "XmppErrorEvent:" + event.description);
						}
	
						@Override
						public void presence(XmppPresenceEvent event) {
							Log.e(TAG, "XmppPresenceEvent, user:" + event.user +", resource:" + event.resource);
							
							// Any presence update is what reports the session as initiated to the
							// listener.
							PostEvent(CameraComm.EventType.et_OnInitiated, CameraComm.ErrorCode.ec_NoError, "Connect to pairing server succeed.");
							return;
						}
	
						@Override
						public void subscriptionRequest(
								XmppSubscriptionRequestEvent event) {
							Log.i(TAG, "XmppSubscriptionRequestEvent");								
						}
	
						@Override
						public void sync(XmppSyncEvent event) {
							Log.i(TAG, "XmppSyncEvent");							
						}
	
						@Override
						public void endTransfer(XmppEndTransferEvent event) {
							Log.i(TAG, "XmppEndTransferEvent");							
						}
	
						@Override
						public void readyToSend(XmppReadyToSendEvent event) {
							Log.i(TAG, "XmppReadyToSendEvent");							
						}
	
						@Override
						public void startTransfer(XmppStartTransferEvent event) {
							Log.i(TAG, "XmppStartTransferEvent");							
						}
	
						@Override
						public void transfer(XmppTransferEvent event) {
							Log.i(TAG, "XmppTransferEvent");							
						}
					});
	
					
					//get domain from the user id
					String ServerDomain = m_ServiceUserId.substring(m_ServiceUserId.indexOf('@') + 1);
					
					// If the user ID has no '@', indexOf gives -1 and the whole ID is used as the
					// domain.
					ServiceServerPort = 80;
					
					m_Jabber.setUserDomain(ServerDomain);
					m_Jabber.setServerDomain(ServerDomain);	
	
					m_Jabber.setIMPort(ServiceServerPort);
					m_Jabber.setIMServer(m_ServiceServer);
					m_Jabber.setResource(m_ServiceResource);
					m_Jabber.setAuthMethods("AuthIQ/Plaintext");
					
					boolean login_retry = false; 
					// Tries port 80 first; any failure whose text does not mention protocol error
					// 401 retries once on port 5222, while a 401 or a second failure stops and
					// posts an error event.
					for (boolean do_login=true;do_login;) {
						try {
							Log.i(TAG, "User ID:" + m_ServiceUserId);
							inConnecting = true;
							m_Jabber.connect(m_ServiceUserId, m_ServicePassword);
							do_login = false; //completed
							inConnecting = false;
						}
						catch (IPWorksException ex) {
							Log.e(TAG, "ATC ConnectToPairingServer thread do_login IPWorksException");
							if (!login_retry && !ex.toString().contains("XMPP protocol error (401).") ) {
								Log.d(TAG, "Jabber Connect get exception:" + ex.toString() + ", code:" + ex.getCode() + ", Retry with port 5222");
								ServiceServerPort = 5222;
								m_Jabber.setIMPort(ServiceServerPort);
								login_retry = true;
							}
							else {
								do_login = false;
								PostEvent(CameraComm.EventType.et_OnError, CameraComm.ErrorCode.ec_PairingServiceError,ex.getMessage());
							}
							
							Log.e(TAG, "IPWorksException when re-connect to server, " + ex.getMessage());
						}
					}

				}
				catch (IPWorksException ex) {
					Log.e(TAG, "CameraQuery ConnectToServer >>>> IPWorksException when connect to server, " + ex.getMessage());
				} catch (Exception ex) {
					Log.e(TAG, "CameraQuery ConnectToServer >>>> Exception when connect to server, " + ex.getMessage());
					PostEvent(CameraComm.EventType.et_OnError, CameraComm.ErrorCode.ec_UnexpectedError, ex.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * Stores the message and code before calling the listener, so the listener can read them
	 * through GetErrorCode and GetErrorMessage; non-error events overwrite them too. The message
	 * field is static and shared by all instances.
	 */
	protected void PostEvent(CameraComm.EventType type, CameraComm.ErrorCode errorCode, String eventMessage) {
		Log.d(TAG, "ATC PostEvent type:" + type + ", ec:" + errorCode + ", msg:" + eventMessage);
		
        m_LastErrorMsg = eventMessage;
        m_LastError = errorCode;    	
    	if (m_CameraQueryEventListener != null)
    		m_CameraQueryEventListener.OnCameraQueryEvent(type, this);
    	Log.d(TAG, "ATC PostEvent end");
	}    
	
	private void messageReceived(XmppMessageInEvent xmi) { 
		// Only a sender equal to the account service name, ignoring case, is decoded; a camera's
		// state reply is compared against the queried ID and read as plain text.
		if (xmi.from.compareToIgnoreCase(ACCOUNT_SERVICE) == 0) {
    		String Msg = DecodeMessage(xmi.messageText);
    		
    		if ((m_GettingCameraStatus) && (ProcessCamerasStatus(Msg, m_CmdGetCamerasStatus)))
    			m_GettingCameraStatus =false;
    	}
    	else
    		if ((m_GettingCameraState) && (xmi.from.compareToIgnoreCase(m_CurrQueryCameraID) == 0)) {
	    		m_GettingCameraState = false;
	    		// Any text other than "BUSY", ignoring case, counts as not busy.
	    		m_CurrQueryCameraBusy = (xmi.messageText.equalsIgnoreCase("BUSY")) ? true : false;
	    	}
	    
	}
	
	public interface CameraQueryEventListener {
	    void OnCameraQueryEvent(CameraComm.EventType type, CameraQuery source);
	}

	public void setEventListener(CameraQueryEventListener psEventListener) {
		m_CameraQueryEventListener = psEventListener;
	}
	
	
	/**
	 * Blocks the calling thread: up to 600 polls of 50 ms, about 30 seconds. A failed send or an
	 * interrupt sets the counter to 0 and yields cs_NotResponsed; the interrupt flag is restored.
	 */
	public CameraComm.CameraStatus GetCameraCurrectState(final String CameraID) {
		int RetryCnt = 60 * 10;
		m_CurrQueryCameraID = CameraID;
		m_CurrQueryCameraBusy = false;
		m_GettingCameraState = true;
		SendMessage(CameraID, "System state");
		if (m_SendFailed)
			RetryCnt = 0;
		
		while ((m_GettingCameraState) && (RetryCnt > 0)) { 
			RetryCnt--;
			try {Thread.sleep(50);} catch (InterruptedException e) {Thread.currentThread().interrupt(); RetryCnt = 0;}	
		}
		return (RetryCnt > 0) ? (m_CurrQueryCameraBusy) ? CameraComm.CameraStatus.cs_InUsing : CameraComm.CameraStatus.cs_Online
				: CameraComm.CameraStatus.cs_NotResponsed;
	}
	
	/**
	 * Accepts at most ten IDs and returns false without sending otherwise. It polls up to 20 times
	 * every 500 ms, about 10 seconds, and on a reply copies all ten slots, so status must have
	 * room for ten entries. An interrupt during the wait is rethrown.
	 */
	public boolean GetCamerasStatus(String[] status, String[] CamreraID) throws InterruptedException {
		boolean z=false;
		int RetryCnt = 10 * 2;
	
		if (CamreraID.length <= 10) {
			Arrays.fill(this.m_QueryCameras, null);
			System.arraycopy(CamreraID, 0, this.m_QueryCameras, 0, CamreraID.length);
			
			//generate the query message		
			String s = m_CmdGetCamerasStatus;
			// Unused slots are null and are written as text, e.g. IDs {"a","b"} give "get cameras
			// status. jid0:a jid1:b jid2:null ... jid9:null".
			for (int i = 0 ; i < 10 ; i++)
				s += " jid" + i + ":" + m_QueryCameras[i];
			
			String EncodedMsg = EncodeMessage(s);
					
			m_GettingCameraStatus = true;
	
			SendMessage(ACCOUNT_SERVICE, EncodedMsg);
			if (m_SendFailed)
				RetryCnt = 0;
			
			while ((m_GettingCameraStatus) && (RetryCnt > 0)) { 
				RetryCnt--;
				try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace(); throw e;}	
			}
			
			if (RetryCnt > 0) 
				System.arraycopy(m_ReportStatus, 0, status, 0, m_ReportStatus.length);
			z = (RetryCnt > 0) ? true : false;
		}
		return z;
	}
		
	/**
	 * Each char gets 0x80 added and is then XORed with 0xFF, and is emitted as two uppercase hex
	 * digits. Only bits 0 to 7 reach the output. The nibble values are summed and appended after
	 * "SC" in lowercase hex. Example: 'g' is 0x67, plus 0x80 is 0xE7, XOR 0xFF is 0x18, giving
	 * "18" and adding 1+8=9 to the sum.
	 */
	private String EncodeMessage(String Message) { 
	
		char p;
		String EncodedMsg = "";
		int sum = 0;
		
		for (int i = 0 ; i < Message.length() ; i++) {
			p = Message.charAt(i);
			p += (char)0x80;				
			p ^= (char)0xff;				
	
			EncodedMsg += "0123456789ABCDEF".charAt(p >> 4 & 0xF);
			sum += (p >> 4) & 0xF;
			EncodedMsg += "0123456789ABCDEF".charAt(p & 0xF);
			sum += p & 0xF;
		}
		
		EncodedMsg += "SC" + Integer.toHexString(sum);
		return EncodedMsg;
	}
	
	private String DecodeMessage(String Message) { 	
		// Everything from the first "SC" onward, checksum included, is dropped; text with no "SC"
		// makes substring throw.
		String dataMsg = Message.substring(0, Message.indexOf("SC"));
		char[] hex = dataMsg.toCharArray();
		// An odd digit count leaves the last digit unread.
		int length = hex.length / 2;
		int  value;
		byte[] rawData = new byte[length];

		for (int i = 0; i < length; i++) {
			int high = Character.digit(hex[i * 2], 16);
			int low = Character.digit(hex[i * 2 + 1], 16);
			value = (high << 4) | low;
			value = (value & 0xFF);
			// Reverses EncodeMessage: "18" is 0x18, XOR 0xFF gives 0xE7, minus 0x80 gives 0x67,
			// the byte 'g'.
			value ^= (char)0xff;
			value -= (char)0x80;
			rawData[i] = (byte)value;
		}		
	
		String DecodedMsg = "";
		try {
			DecodedMsg = new String(rawData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return DecodedMsg;
	
	}
	    
	protected void SendMessage(String sendTo, String sendMsg) {
    	// Set before trying, so both a null m_Jabber and a thrown IPWorksException leave the send
    	// marked failed; callers check this right after calling.
    	m_SendFailed = true;
    	try {
			if (m_Jabber != null) {
				Log.i(TAG, "Send message:" + sendMsg + " to" + sendTo + ".");
				m_Jabber.setMessageText(sendMsg);
				m_Jabber.sendMessage(sendTo);
				m_SendFailed = false;
			}
		} catch (IPWorksException e) {
			e.printStackTrace();
		}
		
	}		

	/**
	 * Returns false, leaving the caller still waiting, unless the reply starts with the command
	 * text. Each slot is the text between consecutive markers; the -1 drops the separating space,
	 * and the last slot takes the rest of the reply.
	 */
	private boolean ProcessCamerasStatus(String reply, String Cmd ) {
		boolean z = true;
		if (reply.startsWith(Cmd)) { 
			m_ReportStatus[0] = reply.substring(reply.indexOf("jid0:") + "jid0:".length(), reply.indexOf("jid1:") - 1);
			m_ReportStatus[1] = reply.substring(reply.indexOf("jid1:") + "jid1:".length(), reply.indexOf("jid2:") - 1);
			m_ReportStatus[2] = reply.substring(reply.indexOf("jid2:") + "jid2:".length(), reply.indexOf("jid3:") - 1);
			m_ReportStatus[3] = reply.substring(reply.indexOf("jid3:") + "jid3:".length(), reply.indexOf("jid4:") - 1);
			m_ReportStatus[4] = reply.substring(reply.indexOf("jid4:") + "jid4:".length(), reply.indexOf("jid5:") - 1);
			m_ReportStatus[5] = reply.substring(reply.indexOf("jid5:") + "jid5:".length(), reply.indexOf("jid6:") - 1);
			m_ReportStatus[6] = reply.substring(reply.indexOf("jid6:") + "jid6:".length(), reply.indexOf("jid7:") - 1);
			m_ReportStatus[7] = reply.substring(reply.indexOf("jid7:") + "jid7:".length(), reply.indexOf("jid8:") - 1);
			m_ReportStatus[8] = reply.substring(reply.indexOf("jid8:") + "jid8:".length(), reply.indexOf("jid9:") - 1);
			m_ReportStatus[9] = reply.substring(reply.indexOf("jid9:") + "jid9:".length());
		}
		else
			z = false;
		return z;
	}
}
