package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDPRelay 
{
	private final String TAG = "UDPRelay";
	/**
	 * Replaced by the PairingServer argument in the constructor.
	 */
	private String m_NattServer = "203.0.113.10";	// nat server
	private final int m_NattServerPort = 8120;	// Nat server port
	private final String m_NattCommand = "query port.";
	private final String m_PunchingCommand = "punching.";
	private DatagramSocket m_LocalSocket = null;
	private DatagramSocket m_PublicSocket = null;
	private UDPBridge m_LocalSocketThread = null;
	private UDPBridge m_PublicSocketThread = null;

	CameraComm m_Parent = null;
	private String m_Protocol = "";
	private int m_LocalListenPort = 0;
	private int	m_LocalTargetPort = 0;
	private	int m_PublicListenPort = 0;
	private int m_PublicTargetPort = 0;
	private String m_PublicTargetIP = "";
	
	public String m_PublicIP = "";
	public int m_PublicPort = 0;
	
	/**
	 * Forwards every datagram received on m_RecvSocket to the set destination through
	 * m_SendSocket, keeping the payload but rewriting address and port.
	 */
	class UDPBridge extends Thread
	{
		private DatagramSocket m_RecvSocket = null;
		private DatagramSocket m_SendSocket = null;
		private boolean m_Exit = false;
		private InetAddress m_DstainationAddress = null;
		private int m_DstainationPort = 0;
		public UDPBridge(DatagramSocket RecvSocket, DatagramSocket SendSocket)
		{
			Log.d(TAG, "ATC UDPBridge constructor");
			m_RecvSocket = RecvSocket;
			m_SendSocket = SendSocket;
		}
		/**
		 * On an unresolvable address the previous destination stays in effect.
		 */
		public void SetDstaination(String Address, int Port)
		{
			Log.d(TAG, "ATC UDPBridge SetDstaination,port:"+Port);
			try {
				m_DstainationAddress = InetAddress.getByName(Address);
				m_DstainationPort = Port;
			} catch (UnknownHostException e) {
				Log.e(TAG, "ATC UDPBridge SetDstaination UnknownHostException");
				e.printStackTrace();
			}	
		}
		@Override
		public void run()
		{
			Log.d(TAG, "ATC UDPBridge run loop");
			
			// One packet object is reused for every receive.
			byte[] incoming = new byte[32768];
			DatagramPacket packet = new DatagramPacket(incoming, incoming.length);
			while( !m_Exit && !m_RecvSocket.isClosed() )
			{
				// While the other socket is closed the loop skips receiving but still rechecks
				// m_Exit and its own socket.
				if ( m_SendSocket.isClosed() )
					continue;
				
				try {
					m_RecvSocket.receive(packet);
					// Datagrams received before SetDstaination succeeds are discarded.
					if ( m_DstainationAddress != null && m_DstainationPort != 0)
					{
						packet.setAddress(m_DstainationAddress);
						packet.setPort(m_DstainationPort);
						try {
							m_SendSocket.send(packet);
						} catch (IOException e) {
							Log.e(TAG, "ATC UDPBridge send IOException");
							e.printStackTrace();
						}
					}
				} catch (SocketTimeoutException e) {
				} catch (IOException e) {
					Log.e(TAG, "ATC UDPBridge receive IOException");
					e.printStackTrace();
				}
				if ( m_Exit )
				{
					Log.d(TAG, "ATC UDPBridge m_Exit");
					break;
				}
			}
			Log.d(TAG, "ATC UDPBridge end of loop" );
		}
	}
	
	/**
	 * If either bind fails, the bridge threads are not created, and StartRelay or SetTargetPorts
	 * would then hit a null thread.
	 */
	public UDPRelay(CameraComm parent, String PairingServer, int LocalPort, int PubicPort, String PortProtocol)
	{
		Log.d(TAG, "ATC UDPRelay server:"+PairingServer+", lPort:"+LocalPort+", pPort:"+PubicPort+", protocol:"+PortProtocol);
		m_Parent = parent;
		m_LocalListenPort = LocalPort;
		m_PublicListenPort = PubicPort;
		m_NattServer = PairingServer;
		m_Protocol = PortProtocol;
		try {
			m_LocalSocket = new DatagramSocket(LocalPort);
			m_PublicSocket = new DatagramSocket(PubicPort);
			// A 1 ms receive timeout keeps each bridge polling so m_Exit is noticed quickly.
			m_LocalSocket.setSoTimeout(1);
			m_PublicSocket.setSoTimeout(1);
			// Cross-wired: what arrives locally leaves through the public socket, and vice versa.
			m_LocalSocketThread = new UDPBridge(m_LocalSocket, m_PublicSocket);
			m_PublicSocketThread = new UDPBridge(m_PublicSocket, m_LocalSocket);
		} catch (SocketException e) {
			Log.e(TAG, "ATC UDPRelay SocketException");
			e.printStackTrace();
		}
	}
	
	public void StartRelay()
	{
		Log.d(TAG, "ATC StartRelay");
		m_LocalSocketThread.start();
		m_PublicSocketThread.start();
	}
	
	/**
	 * Calls finalize directly, which stops both bridges and closes both sockets.
	 */
	public void Uninit()
	{
		Log.d(TAG, "ATC Uninit");
		finalize();
	}
	
	@Override
	protected void finalize()
	{
		Log.d(TAG, "ATC finalize");
		// Exit flags are set before the sockets close, so a bridge that wakes from receive stops
		// either on m_Exit or on isClosed.
		if ( m_LocalSocketThread != null )
			m_LocalSocketThread.m_Exit = true;
		if ( m_PublicSocketThread != null )
			m_PublicSocketThread.m_Exit = true;
		if ( m_LocalSocket != null )
		{
			m_LocalSocket.close();
			m_LocalSocket = null;
		}
		if ( m_PublicSocket != null )
		{
			m_PublicSocket.close();
			m_PublicSocket = null;
		}
	}
	
	public void SetTargetPorts(int LocalTargetPort, String PublicTargetIP, int PublicTargetPort)
	{
		Log.d(TAG, "ATC SetTargetPorts lPort:"+LocalTargetPort+", pIP:"+PublicTargetIP+", pPort:"+PublicTargetPort);
		m_LocalTargetPort = LocalTargetPort;
		m_PublicTargetIP = PublicTargetIP;
		m_PublicTargetPort = PublicTargetPort; 
		m_LocalSocketThread.SetDstaination( m_PublicTargetIP, m_PublicTargetPort );
		m_PublicSocketThread.SetDstaination( "127.0.0.1", m_LocalTargetPort );
	}
	
	
	/**
	 * Sends "punching." from the public socket to the public target, so the outbound packet leaves
	 * from the same port that later receives relay traffic.
	 */
	public void Punching()
	{
		Log.d(TAG, "ATC Punching m_PublicSocket: "+m_PublicSocket);
		
		try {
			if ( m_PublicSocket != null )
			{
				InetAddress address = InetAddress.getByName(m_PublicTargetIP);
				// String.length() equals the byte count here since the command is ASCII.
				DatagramPacket cmd_packet =  new DatagramPacket(m_PunchingCommand.getBytes(), m_PunchingCommand.length(), address, m_PublicTargetPort);
				try {
					m_PublicSocket.send(cmd_packet);
				} catch (IOException e) {
					Log.e(TAG, "ATC Punching IOException");
					e.printStackTrace();
				}
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, "ATC Punching UnknownHostException");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when the public socket was never created; otherwise it returns the pairing
	 * object's result for this socket, protocol and listen port.
	 */
	public boolean QueryPublicNetwork(AtomicBoolean lock)
	{
		Log.d(TAG, "ATC QueryPublicNetwork m_PublicSocket: "+m_PublicSocket);
		
		if ( m_PublicSocket == null )
			return false;
		
		boolean ok=  m_Parent.m_Pairing.GetPublicPort(m_PublicSocket, m_Protocol, m_PublicListenPort, lock);
		
		return ok;
	}
	
	
}
