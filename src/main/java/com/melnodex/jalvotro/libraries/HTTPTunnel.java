/*
 * Bridges one local TCP client on port 8080 to a linked camera over the parent's text messages, in
 * both directions. Open binds the server socket and starts the Birdge_Internal thread. That thread
 * accepts a client and forwards its bytes through SendHTTPData, which splits them into hex-encoded
 * parts sent with m_parent.SendMessage. Replies come in through ProcessHTTPData, which reassembles
 * parts into m_HTTPData and writes the whole message to the client via SetCommand. The thread's
 * bi_os stream and the m_RemoteSocketDisconnected flag are shared between the two directions.
 */
package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class HTTPTunnel {
	// Debug
	private final String TAG = "HTTPTunnel";
	// ATC Local HTTP LSN Port
	private final int m_LocalHTTPPort = 8080;
	// ATC MAX local HTTP Data Length
	private final int m_MaxHTTPDataLength = 65536;
	// ATC MAX HTTP Data Length per XMPP packet
	private final int m_MaxPacketDataLength = 8192;
	// ATC Max simulated HTTP connections
	private final int m_MaxHTTPConns = 1;
	// ATC Socket control codes
	private final byte SOCKET_CONNECT 		= 0x00;
	private final byte SOCKET_DISCONNECT 	= 0x01;
	private final byte SOCKET_DATA 			= 0x02;
	// ATC Parent object
	private CameraComm m_parent;
	// ATC HTTP Data
	private byte[] m_HTTPData = 			new byte[m_MaxHTTPDataLength];
	// ATC Birdge Internal Server Socket
	private ServerSocket m_bi_serverSocket = null;
	// ATC Birdge_Internal Thread
	private Birdge_Internal m_bi_thread = 	null;
	// ATC Remote socket disconnected flag
	private boolean m_RemoteSocketDisconnected = false;

	/* ATC Construction */
	public HTTPTunnel(CameraComm parent) {
		super();
		m_parent = parent;
	}

	/* ATC Open Connection */
	public  void Open() {
		try {
			// If binding fails, the exception is only logged and no thread starts, so SetCommand
			// later finds no stream and writes nothing.
			m_bi_serverSocket = new ServerSocket(m_LocalHTTPPort);
			// Open a separate thread to process bi data
			m_bi_thread = new Birdge_Internal();
			m_bi_thread.start();
		} catch (IOException e) {
			Log.e(TAG, "ATC Open IOException:" + e);
			e.printStackTrace();
		}
	}

	/* ATC Close Connection */
	public void Close() {
		try {
			if (m_bi_thread != null) {
				// Setting m_Exit ends the read loop within one 500 ms read timeout. Closing the
				// server socket makes a pending accept throw, which ends the thread through its
				// outer catch.
				m_bi_thread.m_Exit = true;
			}
			if (m_bi_serverSocket != null) {
				m_bi_serverSocket.close();
				m_bi_serverSocket = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "ATC Close IOException:" + e);
			e.printStackTrace();
		}
	}
	
	/* ATC Divide and send HTTP command via XMPP packet */
	public void SendHTTPData(short endpoint, byte type, byte[] data, int length) {
		String HEXString = "0123456789ABCDEF";
		short CurrentPart;
		short TotalParts;
		int packet_length;
		String XMPPString;
		
		//ATC	Divide and send HTTP command via XMPP packet
		if (length != 0 && data != null) {
			// Ceiling division into 8192-byte parts. For example, 20000 bytes gives 2 full parts
			// plus a remainder of 3616, so TotalParts is 3.
			TotalParts = (short)(length / m_MaxPacketDataLength + ((length % m_MaxPacketDataLength > 0) ? 1 : 0));
			for (CurrentPart = 1; CurrentPart <= TotalParts; CurrentPart++) {
				// Each part carries a header of endpoint, type, total parts and current part, each
				// field written as two hex-digit pairs with the low byte first, followed by the
				// payload bytes as hex.
				XMPPString = "HTTP Cmd:";
				
				XMPPString += HEXString.charAt((0x00 & 0x0F) >> 4);
				XMPPString += HEXString.charAt((byte)(endpoint & 0x0F));
				
				XMPPString += HEXString.charAt((byte)(endpoint >> 8 & 0x0F) >> 4); 
				XMPPString += HEXString.charAt((byte)(endpoint >> 8 & 0x0F));
				
				XMPPString += HEXString.charAt((type & 0x0F) >> 4); 
				XMPPString += HEXString.charAt(type & 0x0F);
				
				XMPPString += HEXString.charAt((byte)(TotalParts & 0x0F) >> 4); 
				XMPPString += HEXString.charAt((byte)(TotalParts & 0x0F));
				
				XMPPString += HEXString.charAt((byte)(TotalParts >> 8 & 0x0F) >> 4);
				XMPPString += HEXString.charAt((byte)(TotalParts >> 8 & 0x0F));
				
				XMPPString += HEXString.charAt((byte)(CurrentPart & 0x0F) >> 4); 
				XMPPString += HEXString.charAt((byte)(CurrentPart & 0x0F));
				
				XMPPString += HEXString.charAt((byte)(CurrentPart >> 8 & 0x0F) >> 4); 
				XMPPString += HEXString.charAt((byte)(CurrentPart >> 8 & 0x0F));
				// Only the last part can be short. In the 20000-byte example its length is 3616;
				// when the length divides evenly, the last part is a full 8192.
				if (CurrentPart == TotalParts) 
					packet_length = (length % m_MaxPacketDataLength>0)?(length % m_MaxPacketDataLength):m_MaxPacketDataLength;
				else 
					packet_length = m_MaxPacketDataLength;
				// Part n covers data indices (n-1)*8192 up to (n-1)*8192 + packet_length, so part
				// 3 of 20000 bytes spans 16384 to 19999.
				for (int i=(CurrentPart-1)*m_MaxPacketDataLength; i<((CurrentPart-1)*m_MaxPacketDataLength)+packet_length; i++){
					XMPPString += HEXString.charAt((data[i] >> 4) & 0x0F);
					XMPPString += HEXString.charAt(data[i] & 0x0F);
				}
				//ATC Send HTTP command via XMPP packet
				m_parent.SendMessage(m_parent.m_LinkedCameraId, XMPPString);
			}
		}
	}

	/* ATC Derive and process XMPPString to HTTP data */
	public void ProcessHTTPData(String HTTPDataString) {
		// Reads the whole string as one hex number. The first seven bytes are the header and the
		// rest is payload.
		byte[] bData = new BigInteger(HTTPDataString, 16).toByteArray();
		short endpoint;
		byte DataType;
		short TotalParts;
		short CurrentPart;
		int data_start_index;
		int data_length;
		
		// Anything shorter than the seven-byte header is dropped.
		if (bData.length < 7) {
			Log.e(TAG, "ATC ProcessHTTPData invalid packet length:" + bData.length);
			return;
		}

		//ATC Derive and process XMPPString to HTTP data
		endpoint = (short) ((short) bData[1] << 8);
		endpoint += (short) bData[0];
		DataType = bData[2];
		TotalParts = (short) (((short) bData[4]) <<8);
		TotalParts += (short) bData[3];
		CurrentPart = (short) (((short) bData[6]) <<8);
		CurrentPart += (short) bData[5];

		if (DataType == SOCKET_DATA) {
			// Parts are written at fixed 8192-byte offsets, so they may arrive in any order as
			// long as the last one completes the message.
			data_start_index = (CurrentPart-1)*(m_MaxPacketDataLength);
			if (CurrentPart == TotalParts)
				data_length = bData.length - 7 ;
			else
				data_length = m_MaxPacketDataLength;
			// Rejects part numbers outside 1..TotalParts and any write past the 65536-byte buffer,
			// which holds at most 8 full parts.
			if (CurrentPart < 1 || CurrentPart > TotalParts
					|| data_length < 0 || data_length > bData.length - 7
					|| data_start_index + data_length > m_HTTPData.length) {
				Log.e(TAG, "ATC ProcessHTTPData invalid packet part:" + CurrentPart + "/" + TotalParts);
				return;
			}
			System.arraycopy(bData, 7, m_HTTPData, data_start_index, data_length);

			if (CurrentPart == TotalParts) {
				// Rebuilds the full length from the last part's payload. For example, 3616 +
				// 2*8192 = 20000.
				if (TotalParts > 1)
					data_length += ((TotalParts-1)*(m_MaxPacketDataLength));
				SetCommand(m_HTTPData, data_length);
				try {
					// Blocks the caller for 200 ms after each completed message before it returns.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e(TAG, "ATC ProcessHTTPData InterruptedException:" + e);
					e.printStackTrace();
				}
			}
		}
		// Makes the bridge thread leave its read loop and skip sending its own disconnect notice.
		if (DataType == SOCKET_DISCONNECT)
			m_RemoteSocketDisconnected = true;
	}
	
	/* ATC Set HTTP command */
	public boolean SetCommand(byte[] data, int data_length) {
		//ATC Set cmd to camera
		OutputStream os = (m_bi_thread != null) ? m_bi_thread.bi_os : null;
		// With no connected client the data is discarded.
		if (os != null) {
			try {
				os.write(data, 0, data_length);
			} catch (IOException e) {
				Log.e(TAG, "ATC SetCommand IOException:" + e);
				e.printStackTrace();
			}
		}
		// Returns true in every case, including when nothing was written or the write failed.
		return true;
	}

	/* ATC _******************************_Birdge_Internal Thread_****************************** */
	class Birdge_Internal extends
			Thread {
		public boolean m_Exit = false;
		public boolean m_ConnLost = false;

		/**
		 * A single read forwards at most 65536 bytes.
		 */
		private byte[] m_bData = new byte[m_MaxHTTPDataLength];

		public InputStream bi_is = null;
		public OutputStream bi_os = null;
		
		public void run() {
			Log.d(TAG, "ATC HTTPTunnel Birdge_Internal run");

			try {
				// ATC Enter infinite loop to accept connection
				while (true) {
					// Checked before each accept so that a closed server socket ends the loop.
					if(m_bi_serverSocket.isClosed())
						break;
					
					Log.d(TAG, "ATC HTTPTunnel Birdge_Internal Waiting for internal client connection...");

					Socket localSocketClient = m_bi_serverSocket.accept();

					Log.d(TAG, "ATC  HTTPTunnel Birdge_Internal Accepted internal connection from "	+ localSocketClient.getInetAddress().getHostAddress());
					// Announces each new client to the camera before any data is forwarded.
					SendHTTPData((short) 1, SOCKET_CONNECT, new String("new connection").getBytes(), new String("new connection").length());
					
					bi_is = localSocketClient.getInputStream();
					bi_os = localSocketClient.getOutputStream();
					
					// Both flags are reset per connection so that the previous client's disconnect
					// does not end this one.
					m_RemoteSocketDisconnected = false;
					m_ConnLost = false;

					// ATC Set timeout for socket.read
					localSocketClient.setSoTimeout(500);
					// ATC Enter inner loop to process data
					while (localSocketClient.isClosed() == false && m_RemoteSocketDisconnected == false	&& m_ConnLost == false && m_Exit == false) {
						int len = 0;
						try {
							// The 500 ms timeout lets this loop re-check the exit and disconnect
							// flags regularly instead of blocking forever.
							len = bi_is.read(m_bData);
							Log.d(TAG, "ATC HTTPTunnel Data:" +new String(m_bData,"UTF-8"));
							// Each successful read goes out as one SOCKET_DATA message, split into
							// parts if it exceeds 8192 bytes.
							if (len != -1) {
								SendHTTPData((short) 1, SOCKET_DATA, m_bData, len);
							} else {
								// After end-of-stream, a second read that also returns null marks
								// the connection as lost.
								BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(localSocketClient.getInputStream()));
								if (bufferedReader.readLine() == null)
									m_ConnLost = true;
							}
						} catch (SocketTimeoutException se) {
							// A timeout only means no data arrived yet, so the loop continues.
							Log.e(TAG, "ATC HTTPTunnel Birdge_Internal SocketTimeoutException:" + se);
							se.printStackTrace();
						} catch (IOException e) {
							Log.e(TAG, "ATC HTTPTunnel Birdge_Internal IOException:" + e);
							// Any other read error ends this connection but not the accept loop.
							m_ConnLost = true;
							e.printStackTrace();
						}
					}

					Log.d("HTTP CMD OUT", "Close streams");
			        // Clearing bi_os stops SetCommand from writing to the closed client.
			        bi_os.close();
			        bi_os = null;
			        bi_is.close();
			        bi_is = null;
			        localSocketClient.close();
			        
					if (m_RemoteSocketDisconnected == false)
						SendHTTPData((short) 1, SOCKET_DISCONNECT, new String("disconnect").getBytes(), new String("disconnect").length());

					// Only an exit request stops accepting; otherwise the thread waits for the
					// next client.
					if (m_Exit) {
						Log.d(TAG, "ATC HTTPTunnel Birdge_Internal m_Exit");
						break;
					}
				}
			} catch (IOException e) {
				// Reached when accept fails, for example after Close closes the server socket.
				Log.e(TAG, "ATC HTTPTunnel Birdge_Internal IOException:" + e);
				e.printStackTrace();
			}
			Log.d(TAG, "ATC HTTPTunnel Birdge_Internal end");
		}
	}
}
