/*
 * Negotiates a connection through a pairing server by two channels: text commands sent with
 * CameraComm.SendMessage, and UDP datagrams that let the server see this device's public address
 * and ports. The volatile m_CurrentCommand acts as a one-slot state machine. A method sets it to
 * the pending request, sends, then polls until ProcessReply sees a matching reply and returns it
 * to PS_IDLE, or until the retries run out. Only one request can be pending at a time. The
 * constructor starts the sequence: clear the old connection, then query the public network
 * information on a background thread.
 */
package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pairing
{
	private final String TAG = "Pairing";

	/**
	 * Account that every SendMessage command in this class is addressed to.
	 */
	public static String m_PairingServiceAccount = "pairingservice";

	/**
	 * Command prefixes, used both to build requests and to match replies. A reply starts with the
	 * same text, followed by " success." or " paired." when the request worked.
	 */
	public static String m_CmdClearConnection = "clear previous connect.";
	public static String m_CmdRequestPairing = "request pairing.";
	public static String m_CmdClientStatus = "client status.";
	public static String m_CmdQueryPort = "query port.";

	public static String m_CmdGetRelayServerName = "request relay server.";

	/**
	 * Replaced by the constructor argument before it is ever resolved.
	 */
	private String m_PairingServer = "203.0.113.10";
	protected String m_RelayServer = "";
	private InetAddress m_PairingServerAddress = null;

	/**
	 * Used both as the local bind port and as the destination port in
	 * QueryPublicNetworkInformation, and reported to the server as iport.
	 */
	private final int m_PairingServerPort = 8120;
	private String m_JID = "";

	private boolean m_IsPublicNetwork = false;
	/**
	 * 3 for an unpaired connection; otherwise 0 until a paired status reply supplies the number
	 * after "mode:method".
	 */
	public int m_StreamingMethod = 0;
	private String m_SessionKey = "";

	private CameraComm m_CameraComm = null;
	public String m_PublicIP = "";
	public String m_LocalIP = "";
	private int m_PublicPort = 0;

	public boolean m_ServerFault = false;

	/**
	 * Each non-idle value names the one request now waiting for an answer. ProcessReply only
	 * accepts replies that match it.
	 */
	enum PairingCommand
	{
		PS_IDLE,
		PS_CLEAR_CONNECTION,
		PS_GET_RELAY_SERVER_NAME,
		PS_GET_PUBLIC_NETWORK_INFO,
		PS_GET_PAIRING_STATUS,
		PS_GET_PUBLIC_VIDEO_RTP_PORT,
		PS_GET_PUBLIC_VIDEO_RTCP_PORT,
		PS_GET_PUBLIC_AUDIO_RTP_PORT,
		PS_GET_PUBLIC_AUDIO_RTCP_PORT,
	}
	/**
	 * Volatile because ProcessReply writes it on one thread while the wait loops poll it on
	 * others.
	 */
	public volatile PairingCommand m_CurrentCommand = PairingCommand.PS_IDLE;
	
	public Pairing(CameraComm refCameraComm, String PairingServer, String jid, String iip)
	{
		Log.d(TAG, "ATC Pairing server:" + PairingServer + ", jid:" + jid + ", iip:" + iip);
		m_JID = jid;
		m_LocalIP = iip;
		m_PairingServer = PairingServer;
		m_CameraComm = refCameraComm;
		
		try
		{
			// A lookup failure is only logged, and m_PairingServerAddress then stays null.
			m_PairingServerAddress = InetAddress.getByName(m_PairingServer);
		}
		catch (UnknownHostException e1)
		{
			Log.e(TAG, "ATC Pairing UnknownHostException");
			e1.printStackTrace();
		}
		
		// The state is set before sending so that a fast reply reaching ProcessReply already finds
		// PS_CLEAR_CONNECTION.
		m_CurrentCommand = PairingCommand.PS_CLEAR_CONNECTION;
		m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdClearConnection);
		
		
		Thread AuthThread = new Thread()
		{
			public void run()
			{
				Log.d(TAG, "ATC Pairing thread run");
				// 20 checks 500 ms apart give the clear-connection reply about 10 seconds.
				int RetryCnt = 20;
				// Wait until ProcessReply has handled the clear-connection reply
				while(m_CurrentCommand == PairingCommand.PS_CLEAR_CONNECTION &&
					  RetryCnt > 0)
				{
					Log.d(TAG, "ATC Pairing thread RetryCnt:" + RetryCnt);
					RetryCnt--;
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						Log.e(TAG, "ATC Pairing thread InterruptedException");
						e.printStackTrace();
					}
				}

				// A count above zero means the state left PS_CLEAR_CONNECTION before the last
				// check. The query still runs if ProcessReply flagged m_ServerFault for a
				// non-success reply.
				if(RetryCnt > 0)
				{
					if(!QueryPublicNetworkInformation())
					{
						m_CameraComm.PostEvent(CameraComm.EventType.et_OnError, CameraComm.ErrorCode.ec_PairingServiceError, "Cannot get outgoing network information.");
					}
				}
				else
				{
					m_ServerFault = true;
				}
				Log.d(TAG, "ATC Pairing thread end");
			}
		};
		AuthThread.start();
	}
	
	
	public void Uninit()
	{
		Log.d(TAG, "ATC Uninit");
		// finalize here only logs, so Uninit releases nothing.
		finalize();
	}
	
	@Override
	protected void finalize()
	{
		Log.d(TAG, "ATC finalize");
	}
	
	/**
	 * Sends the request-pairing datagram once a second, up to 10 times, until ProcessReply parses
	 * a reply. Returns true only when both a public IP and a nonzero public port were filled in.
	 */
	public boolean QueryPublicNetworkInformation()
	{
		boolean Result = false;
		String cmd = m_CmdRequestPairing + 
					 " jid:" + m_JID +
					 " character:user" +
					 " iip:" + m_LocalIP +
					 " iport:" + m_PairingServerPort +
					 " netmask:255.255.255.0"
					 ;
		Log.d(TAG, "ATC QueryPublicNetworkInformation, cmd:" + cmd);

		int RetryCnt = 10;
		m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_NETWORK_INFO;
		// Reset first so that values from an earlier call cannot make this call report success.
		m_IsPublicNetwork = false;
		m_PublicIP = "";
		m_PublicPort = 0;
		try
		{
			// Binding to the fixed port fails with a SocketException if the port is in use. That
			// is only logged, and the method returns false because the fields were cleared.
			DatagramSocket Socket = new DatagramSocket(m_PairingServerPort);
			try
			{
			while(m_CurrentCommand == PairingCommand.PS_GET_PUBLIC_NETWORK_INFO &&
				  RetryCnt > 0)
			{
				RetryCnt--;
				try
				{
					DatagramPacket send_packet = new DatagramPacket(cmd.getBytes(), cmd.length(), m_PairingServerAddress, m_PairingServerPort);
					try
					{
						Socket.send(send_packet);
					}
					catch (IOException e)
					{
						Log.e(TAG, "ATC QueryPublicNetworkInformation IOException");
						e.printStackTrace();
					}
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Log.e(TAG, "ATC QueryPublicNetworkInformation InterruptedException");
					e.printStackTrace();
				}
			}
			}
			finally
			{
				// Closes the socket on every path out of the retry loop.
				Socket.close();
			}
		}
		catch (SocketException e1)
		{
			Log.e(TAG, "ATC QueryPublicNetworkInformation SocketException");
			e1.printStackTrace();
		}

		Log.d(TAG, "ATC QueryPublicNetworkInformation end" + " pIP:" + m_PublicIP + ", pPort:" + m_PublicPort);
		if(m_PublicIP.length() > 0 &&
		   m_PublicPort != 0)
		{
			Result = true;
		}

		return Result;
	}
	
	/**
	 * The caller's socket is used so that the server sees the public mapping of that socket's own
	 * port. The protocol picks the state and zeroes the matching CameraComm port field. The query
	 * is resent every 250 ms, up to 20 times (about 5 s). A true value in lock aborts with false.
	 * The result is whether retries were left when the loop stopped.
	 */
	public boolean GetPublicPort(DatagramSocket udpSocket, String portProtocol, int port, AtomicBoolean lock)
	{
		int RetryCnt = 20;

		String sCmd = m_CmdQueryPort + 
		" jid:" + m_CameraComm.m_PairingServiceUserId +
		" protocol:" + portProtocol +
		" iport:" + port;
		Log.d(TAG, "ATC GetPublicPort sCmd:" + sCmd);

		// Matching ignores case. An unrecognised protocol returns false before anything is sent.
		if(portProtocol.compareToIgnoreCase("vrtp") == 0)
		{
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_VIDEO_RTP_PORT;
			m_CameraComm.m_ViewerPublicVideoRTPPort = 0;
		}
		else if(portProtocol.compareToIgnoreCase("vrtcp") == 0)
		{
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_VIDEO_RTCP_PORT;
			m_CameraComm.m_ViewerPublicVideoRTCPPort = 0;
		}
		else if(portProtocol.compareToIgnoreCase("artp") == 0)
		{
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_AUDIO_RTP_PORT;
			m_CameraComm.m_ViewerPublicAudioRTPPort = 0;
		}
		else if(portProtocol.compareToIgnoreCase("artcp") == 0)
		{
			m_CurrentCommand = PairingCommand.PS_GET_PUBLIC_AUDIO_RTCP_PORT;
			m_CameraComm.m_ViewerPublicAudioRTCPPort = 0;
		}
		else
		{
			Log.d(TAG, "ATC GetPublicPort unknown portProtocol:" + portProtocol);
			return false;
		}
		
		Log.d("DaintyLog","sCmd:"+sCmd);
		// Snapshot of this request's state, so the loop stops as soon as ProcessReply moves the
		// state elsewhere.
		PairingCommand CurrPairingCommand = m_CurrentCommand;
		try
		{
			InetAddress address = InetAddress.getByName(m_PairingServer);
			while(m_CurrentCommand == CurrPairingCommand &&
				  RetryCnt > 0)
			{
				if(lock.get()) {
					Log.d("dh","Connect/GetPublicPort lock="+lock);
					Log.e(TAG, "ATC GetPublicPort lock get false");
					return false;
				}
				RetryCnt--;
				
				// Same port number as m_PairingServerPort.
				DatagramPacket cmd_packet = new DatagramPacket(sCmd.getBytes(), sCmd.length(), address, 8120);
				
				try
				{
					try
					{
						udpSocket.send(cmd_packet);
					}
					catch (IOException e)
					{
						Log.e(TAG, "ATC GetPublicPort IOException");
						e.printStackTrace();
					}
					Thread.sleep(250);
				}
				catch (InterruptedException e)
				{
					Log.e(TAG, "ATC GetPublicPort InterruptedException");
					e.printStackTrace();
				}
			}
		}
		catch (UnknownHostException e)
		{
			Log.e(TAG, "ATC GetPublicPort UnknownHostException");
			e.printStackTrace();
		}
		
		Log.d(TAG, "ATC GetPublicPort end RetryCnt:" + RetryCnt);
		return (RetryCnt > 0);
	}


	/**
	 * Fire-and-forget: it clears m_RelayServer and returns at once. ProcessReply fills in the name
	 * later, so callers must check m_RelayServer afterwards.
	 */
	public void GetRelayServerName()
	{
		Log.d(TAG, "ATC GetRelayServerName");
		
		m_RelayServer = "";
		m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdGetRelayServerName);
	}
	
	/**
	 * An unpaired connection sets method 3 and returns true without asking the server. Otherwise
	 * it asks for client status and waits up to 60 × 500 ms (30 s). It succeeds only if a paired
	 * reply left a non-empty session key.
	 */
	public boolean GetPairedConnection()
	{
		Log.d(TAG, "ATC GetPairedConnection");
		boolean success = true;
		int RetryCnt = 60;
		if(m_CameraComm.m_UnpairedConnection)
		{
			m_StreamingMethod = 3;
			Log.d(TAG, "ATC GetPairedConnection unpaired");
		}
		else
		{
			m_SessionKey = "";
			m_StreamingMethod = 0;
			m_CurrentCommand = PairingCommand.PS_GET_PAIRING_STATUS;
			
			// The state is already PS_GET_PAIRING_STATUS before the send thread starts, so a reply
			// cannot arrive unmatched.
			Thread authThread = new Thread()
			{
				public void run()
				{
					Log.d(TAG, "ATC GetPairedConnection ask server about pairing status");
					m_CameraComm.SendMessage(m_PairingServiceAccount, m_CmdClientStatus);
				}
			};
			authThread.start();
			
			Log.d(TAG, "ATC GetPairedConnection loop to wait pairing status");
			while(m_CurrentCommand == PairingCommand.PS_GET_PAIRING_STATUS &&
				  RetryCnt > 0)
			{
				RetryCnt--;
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					Log.e(TAG, "ATC GetPairedConnection InterruptedException");
					e.printStackTrace();
				}
			}
			Log.d(TAG, "ATC GetPairedConnection end m_SessionKey:" + m_SessionKey);
			if(m_SessionKey.compareTo("") == 0)
			{
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Relay-server replies are handled in any state; all other replies are dispatched on
	 * m_CurrentCommand. Each value is cut from just after its tag up to one character before the
	 * next tag, which drops the separating space.
	 */
	public void ProcessReply(String reply)
	{
		if(reply.length() > 0 && 
		   reply.startsWith(m_CmdGetRelayServerName))
		{
			Log.d(TAG, "ATC ProcessReply from relay server reply:" + reply);
			if(reply.startsWith(m_CmdGetRelayServerName + " success."))
			{
				// For example, "request relay server. success. server:r1 conn:x" gives "r1".
				m_RelayServer = reply.substring(reply.indexOf("server:") + "server:".length(), reply.indexOf("conn:") - 1);
			}
			Log.d(TAG, "ATC ProcessReply from relay server fin");
		}
		else
		{
			Log.d(TAG, "ATC ProcessReply start m_CurrentCommand:" + m_CurrentCommand);
			switch (m_CurrentCommand)
			{
				case PS_IDLE:
				{
					break;
				}
				
				case PS_CLEAR_CONNECTION:
				{
					if(reply.length() > 0 &&
					   reply.startsWith(m_CmdClearConnection))
					{
						// Any clear-connection reply ends the constructor thread's wait.
						// m_ServerFault is set only when the reply is not a success.
						m_ServerFault = !reply.startsWith(m_CmdClearConnection + " success.");
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}
					break;
				}
				
				case PS_GET_PUBLIC_NETWORK_INFO:
				{
					if(reply.length() > 0 &&
					   reply.startsWith(m_CmdRequestPairing))
					{
						if(reply.startsWith(m_CmdRequestPairing + " success."))
						{
							m_IsPublicNetwork = reply.substring(reply.indexOf("network:") + "network:".length(), reply.indexOf("eip:") - 1).equalsIgnoreCase("public");
							
							m_PublicIP = reply.substring(reply.indexOf("eip:") + "eip:".length(), reply.indexOf("eport:") - 1);							
							// The port runs to the end of the reply, so that tail must be digits
							// only for Integer.valueOf to parse it.
							m_PublicPort = Integer.valueOf(reply.substring(reply.indexOf("eport:") + "eport:".length(), reply.length()));
						}
						// A failure reply also returns to idle. The wait loop then ends with empty
						// fields, and QueryPublicNetworkInformation returns false.
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}					
					break;
				}
				
				case PS_GET_PAIRING_STATUS:
				{
					if(reply.length() > 0 &&
					   reply.startsWith(m_CmdClientStatus))
					{
						if(reply.startsWith(m_CmdClientStatus + " paired."))
						{
							// For example, "client status. paired. session:k1 mode:method2" gives
							// session "k1" and method 2.
							m_SessionKey = reply.substring(reply.indexOf("session:") + "session:".length(), reply.indexOf("mode:") - 1);
							m_StreamingMethod = m_CameraComm.m_UnpairedConnection ? 3 : Integer.valueOf(reply.substring(reply.indexOf("mode:method") + "mode:method".length(), reply.length()));
						}
						// Any client-status reply ends the wait, but only a paired reply sets the
						// session key.
						m_CurrentCommand = PairingCommand.PS_IDLE;
					}
					break;
				}

				case PS_GET_PUBLIC_VIDEO_RTP_PORT:
				{
					// Unlike the other cases, the port cases return to idle only on success. A
					// failure reply leaves GetPublicPort resending until its retries are used up.
					if(reply.length() > 0 &&
					   reply.startsWith(m_CmdQueryPort) &&
					   reply.indexOf("vrtp") > 0)
					{
						if(reply.startsWith(m_CmdQueryPort + " success."))
						{
							m_CameraComm.m_ViewerPublicVideoRTPPort = Integer.valueOf(reply.substring(reply.indexOf("eport:") + "eport:".length(), reply.length()));
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				}

				case PS_GET_PUBLIC_VIDEO_RTCP_PORT:
				{
					if(reply.length() > 0 &&
							reply.startsWith(m_CmdQueryPort) &&
							reply.indexOf("vrtcp") > 0)
					{
						if(reply.startsWith(m_CmdQueryPort + " success."))
						{
							m_CameraComm.m_ViewerPublicVideoRTCPPort = Integer.valueOf(reply.substring(reply.indexOf("eport:") + "eport:".length(), reply.length()));
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				}

				case PS_GET_PUBLIC_AUDIO_RTP_PORT:
				{
					if(reply.length() > 0 &&
							reply.startsWith(m_CmdQueryPort) &&
							reply.indexOf("artp") > 0)
					{
						if(reply.startsWith(m_CmdQueryPort + " success."))
						{
							m_CameraComm.m_ViewerPublicAudioRTPPort = Integer.valueOf(reply.substring(reply.indexOf("eport:") + "eport:".length(), reply.length()));
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}
					break;
				}

				case PS_GET_PUBLIC_AUDIO_RTCP_PORT:
				{
					if(reply.length() > 0 &&
							reply.startsWith(m_CmdQueryPort) &&
							reply.indexOf("artcp") > 0)
					{
						if(reply.startsWith(m_CmdQueryPort + " success."))
						{
							m_CameraComm.m_ViewerPublicAudioRTCPPort = Integer.valueOf(reply.substring(reply.indexOf("eport:") + "eport:".length(), reply.length()));
							m_CurrentCommand = PairingCommand.PS_IDLE;
						}
					}

					break;
				}

				default:
				{
					Log.d(TAG, "ATC ProcessReply unknown pairing command:" + m_CurrentCommand);
				}
			}
			Log.d(TAG, "ATC ProcessReply end m_CurrentCommand:" + m_CurrentCommand);
		}
	}
}
