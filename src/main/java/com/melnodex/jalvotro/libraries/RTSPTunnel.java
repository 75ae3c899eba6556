/*
 * Accepts one local TCP client at a time on the parent's RTSP port and forwards each chunk it
 * reads to the linked camera as a "RTSP Cmd:" message, with every CRLF escaped as the two
 * characters backslash and n. SetCommand writes reply text back to whichever client is connected,
 * and parseIncomeCmd turns escaped reply text back into CRLF form. When m_LocalUDPRelay is set, a
 * SETUP has its client_port pair swapped for the relay's external ports and the player's ports are
 * kept. A later PLAY then aims the parent's video relays at the camera. The
 * m_SetupVideoChannel/m_SetupAudioChannel flags carry the track chosen by a SETUP over to the next
 * reply that parseIncomeCmd rewrites.
 */
package com.melnodex.jalvotro.libraries;

import com.Jalvotro.smartphone.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class RTSPTunnel 
{
	private final String TAG = "RTSPTunnel";
	private ServerSocket m_bi_serverSocket = null;
	private Birdge_Internal m_bi_thread = null;
	/**
	 * Inserted as "destination=" into each SETUP; Open fills it from getLocalIpAddress when there
	 * is no local relay, and Close empties it.
	 */
	public String m_eipLocal = "";
	/**
	 * Camera address, used only as the public target of the video relays on PLAY.
	 */
	public String m_eipServer = "";
	public boolean m_LocalUDPRelay = false;
	
	/**
	 * Set by a SETUP naming track1 or track2 and cleared by the first reply parseIncomeCmd
	 * rewrites, so each SETUP is paired with one reply.
	 */
	public boolean m_SetupVideoChannel = false;
	public boolean m_SetupAudioChannel = false;
	
	
	/**
	 * The "e" pairs replace client_port in outgoing SETUPs; the "i" pairs replace server_port in
	 * replies.
	 */
	private int m_eVideoRTPPort;
	private int m_eVideoRTCPPort;
	private int m_iVideoRTPPort;
	private int m_iVideoRTCPPort;
	private int m_eAudioRTPPort;
	private int m_eAudioRTCPPort;
	private int m_iAudioRTPPort;
	private int m_iAudioRTCPPort;	
	
	/**
	 * Player ports parsed from a SETUP; only the video pair is later handed to the relays on PLAY.
	 */
	private int m_PlayerVideoRTPPort;
	private int m_PlayerVideoRTCPPort;
	private int m_PlayerAudioRTPPort;
	private int m_PlayerAudioRTCPPort;
	
	/**
	 * Camera ports parsed from replies by parseIncomeCmd and only stored here.
	 */
	private int m_ServerVideoRTPPort;
	private int m_ServerVideoRTCPPort;
	private int m_ServerAudioRTPPort;
	private int m_ServerAudioRTCPPort;	
	
	private CameraComm m_parent; 
	
	
	public RTSPTunnel(CameraComm parent)
	{
		m_parent = parent;
	}
	
	/**
	 * Note the order: the camera address comes first and goes to m_eipServer, the local address
	 * second.
	 */
	public void SetLocalRelayInfo(String eipCamera,String eipLocal, int eVideoRTPPort, int eVideoRTCPPort, int iVideoRTPPort, int iVideoRTCPPort, int eAudioRTPPort, int eAudioRTCPPort, int iAudioRTPPort, int iAudioRTCPPort)
	{
		m_eipLocal = eipLocal;
		m_eipServer = eipCamera;
		m_eVideoRTPPort = eVideoRTPPort;
		m_eVideoRTCPPort = eVideoRTCPPort;
		m_iVideoRTPPort = iVideoRTPPort;
		m_iVideoRTCPPort = iVideoRTCPPort;
		m_eAudioRTPPort = eAudioRTPPort;
		m_eAudioRTCPPort = eAudioRTCPPort;
		m_iAudioRTPPort = iAudioRTPPort;
		m_iAudioRTCPPort = iAudioRTCPPort;
	}
	
	 /**
	  * Walks every interface and each of its addresses, returning the first non-loopback IPv4
	  * literal, or null when none exists or enumeration throws.
	  */
	 public String getLocalIpAddress() 
	 { 
		 String ip = null;
		 try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
		        {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr =
		              intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
		            {
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                  ip = inetAddress.getHostAddress();
		                if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip) && !ip.equals(""))
		                {
		                	Log.d(TAG, "ATC getLocalIpAddress ip:"+ip);
		                    return ip;
		                }
		            }
		        }
		    } catch (SocketException ex)
		    {
		    	Log.e(TAG, "ATC getLocalIpAddress SocketException:"+ex);
		    	Log.e(TAG, ex.toString());
		    }
		    return null;  
	  }
	
	/**
	 * Accept loop run by Open; SetCommand reads bi_os from another thread, and m_client is
	 * volatile so Close can see and close the live client.
	 */
	class Birdge_Internal extends Thread
	{
		public boolean m_Exit = false;
		/**
		 * Each read() result is handled as one whole message; no RTSP framing is done across
		 * reads.
		 */
		private byte[] data = new byte[4096];
		public InputStream bi_is = null;
		public OutputStream bi_os = null;
		public volatile Socket m_client = null;
		
		
		@Override
		public void run()
		{
			Log.d(TAG, "ATC RTSPTunnel Birdge_Internal run");  
			try 
			{
				// Close ends this loop by closing the server socket, which makes accept throw into
				// the outer catch.
				while( !m_bi_serverSocket.isClosed() )
				{
					Socket localSocketClient;
					Log.d(TAG, "ATC RTSPTunnel Birdge_Internal Waiting for internal client connection...");
					localSocketClient = m_bi_serverSocket.accept();
					m_client = localSocketClient;
					Log.d(TAG, "ATC RTSPTunnel Birdge_Internal Accepted internal connection from " +localSocketClient.getInetAddress().getHostAddress());
					try
					{
						bi_is = localSocketClient.getInputStream();
						bi_os = localSocketClient.getOutputStream();
					while( !localSocketClient.isClosed() )
					{
						int len = bi_is.read(data);
						if (len == -1)
							break;
						
						String RTSPString = new String(data, 0, len);
						StringBuffer RTSPStringBuf = new StringBuffer(RTSPString);
						  len = RTSPStringBuf.length();
						  // escape CRLF as a literal "\n" for the message channel
						  for (int i=0;i + 1 < len;i++)
						  {
							  if ( RTSPStringBuf.charAt(i) == '\r' && RTSPStringBuf.charAt(i+1) == '\n' )
							  {
								  RTSPStringBuf.setCharAt(i, '\\');
								  RTSPStringBuf.setCharAt(i+1, 'n');
								  i++;
							  }
						  }
						  
						
						  // The prefix is tested on the unescaped text, and indexOf > 0 requires
						  // client_port not to be the first character.
						  if( RTSPString.startsWith("SETUP rtsp:") && RTSPStringBuf.indexOf("client_port=") > 0)
						  {
							  int pos = RTSPStringBuf.indexOf("client_port=");
							  if( pos > 2)
							  {
								  // E.g. ";unicast;client_port=5000-5001" becomes
								  // ";unicast;destination=<m_eipLocal>;client_port=5000-5001".
								  RTSPStringBuf.insert(pos, "destination="+m_eipLocal+";");
							  }
							  
							  if(m_LocalUDPRelay)
							  {
								  // client_port is searched again because the insert above moved
								  // it; pos1 is the first digit, pos2 the next ';' or escaped
								  // newline.
								  int pos1 = RTSPStringBuf.indexOf("client_port=") + "client_port=".length();
								  int pos2 = RTSPStringBuf.indexOf(";", pos1);
								  if( pos2 == -1)
								  {
									  pos2 = RTSPStringBuf.indexOf("\\n", pos1);
								  }
								  
								  // Traced: "client_port=5000-5001\n" gives rtpPort 5000, rtcpPort
								  // 5001, and the span pos1..pos2 is replaced by the external
								  // pair.
								  int pos3 = RTSPStringBuf.indexOf("-", pos1);
								  // The track is picked by "track1"/"track2" appearing anywhere in
								  // the text; video wins when both appear.
								  boolean video_track = RTSPStringBuf.indexOf("track1") > 0 ? true : false;
								  boolean audio_track = RTSPStringBuf.indexOf("track2") > 0 ? true : false;
								  
								  if( pos3 > pos1 && pos2 > pos3 )
								  {
									  try
									  {
										  int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1, pos3));
										  int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos3+1, pos2));
										  if(video_track)
										  {
											  m_SetupVideoChannel = true;
											  m_PlayerVideoRTPPort = rtpPort;
											  m_PlayerVideoRTCPPort = rtcpPort;
											  RTSPStringBuf.delete(pos1, pos2);
											  RTSPStringBuf.insert(pos1, m_eVideoRTPPort+"-"+m_eVideoRTCPPort);
										  }else if(audio_track)
										  {
											  // Clearing the video flag makes parseIncomeCmd bind
											  // the next reply to audio.
											  m_SetupVideoChannel = false;
											  m_SetupAudioChannel = true;
											  m_PlayerAudioRTPPort = rtpPort;
											  m_PlayerAudioRTCPPort = rtcpPort;
											  RTSPStringBuf.delete(pos1, pos2);
											  RTSPStringBuf.insert(pos1, m_eAudioRTPPort+"-"+m_eAudioRTCPPort);
										  }
									  } catch (NumberFormatException e)
									  {
										  Log.e(TAG, "ATC RTSPTunnel Birdge_Internal client_port NumberFormatException:"+e);
									  }
								  }
							  }
						  }
						  
						  // On PLAY only the video relays are aimed: the player's port on the
						  // local side, the camera address with the parent's public ports on the
						  // other, then each sends its punching packet.
						  if( m_LocalUDPRelay && RTSPString.startsWith("PLAY rtsp:"))
						  {
							  m_parent.m_VideoRTPRelay.SetTargetPorts(m_PlayerVideoRTPPort, m_eipServer, m_parent.m_CameraPublicVideoRTPPort);
							  m_parent.m_VideoRTCPRelay.SetTargetPorts(m_PlayerVideoRTCPPort, m_eipServer, m_parent.m_CameraPublicVideoRTCPPort);
							  m_parent.m_VideoRTPRelay.Punching();
							  m_parent.m_VideoRTCPRelay.Punching();
						  }
						  
						  // The log shows the outgoing text passed through parseIncomeCmd, which
						  // restores CRLF for readability.
						  Log.d("RTSP CMD OUT", parseIncomeCmd(RTSPStringBuf.toString()));
						  try 
						  {
							  // A send failure is logged and the read loop goes on with the next
							  // chunk.
							  m_parent.SendMessage(m_parent.m_LinkedCameraId, "RTSP Cmd:"+RTSPStringBuf);
						  } catch (Exception e)
						  {
								  Log.e(TAG, "ATC RTSPTunnel Birdge_Internal SendMessage Exception:"+e);
								  e.printStackTrace();
						   }
					  }
					} catch (IOException e)
					{
						Log.e(TAG, "ATC RTSPTunnel Birdge_Internal client IOException:"+e);
					}
					  // Reached on end of stream or IOException; nulling the streams makes
					  // SetCommand drop output until the next client connects.
					  Log.d("RTSP CMD OUT", "Close streams");
					  if (bi_os != null)
						  bi_os.close();
					  bi_os = null;
					  if (bi_is != null)
						  bi_is.close();
					  bi_is = null;
					  localSocketClient.close();
					  // Without m_Exit the loop returns to accept the next client.
					  if (m_Exit)
					  {
							Log.d(TAG, "ATC RTSPTunnel Birdge_Internal m_Exit");
							break;
					   }
				 } 
			}catch( IOException e  )
			{
				Log.e(TAG, "ATC RTSPTunnel Birdge_Internal IOException:"+e);
				e.printStackTrace();
			}	
			
			Log.d(TAG, "ATC RTSPTunnel Birdge_Internal end");
		}
	}
	
	/**
	 * If binding the port fails, the thread is never started and m_eipLocal stays unchanged.
	 */
	public void Open()
	{
		try
		{
			m_bi_serverSocket = new ServerSocket(m_parent.m_CameraRTSPPort);
			m_bi_thread = new Birdge_Internal();
			m_bi_thread.start();
			if (!m_LocalUDPRelay)
				m_eipLocal = getLocalIpAddress();
		} catch( IOException e  )
		{
			Log.e(TAG, "ATC Open IOException:"+e);
			e.printStackTrace();
		}
	}	
	
	/**
	 * m_Exit is set first so the thread breaks once its client is closed; closing the server
	 * socket unblocks accept, and closing the client unblocks read.
	 */
	public void Close()
	{
		try
		{
			if ( m_bi_thread != null )
				m_bi_thread.m_Exit = true;
			if ( m_bi_serverSocket != null )
			{
				m_bi_serverSocket.close();
				m_bi_serverSocket = null;
			}
			if ( m_bi_thread != null )
			{
				Socket client = m_bi_thread.m_client;
				if ( client != null )
					client.close();
			}
			
			m_eipLocal = "";
		
		} catch( IOException e  )
		{
			Log.e(TAG, "ATC Close IOException:"+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the raw bytes of cmd to the current client; with no thread or no client the text is
	 * dropped. Returns true in every case.
	 */
	public boolean SetCommand(String cmd)
	{
		if (m_bi_thread != null)
		{
			OutputStream os = m_bi_thread.bi_os;
			if( os != null)
			{
				try
				{
					Log.d("RTSP CMD IN", cmd);
					os.write(cmd.getBytes());
				}catch(IOException e)
				{
					Log.e(TAG, "ATC SetCommand IOException:"+e);
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Expects escaped text. E.g. "server_port=6970-6971;source=..." gives pos1 at the keyword,
	 * pos2 at '-', pos3 at ';', and the whole "server_port=6970-6971" is replaced by
	 * "server_port=" plus the internal pair.
	 */
	public String parseIncomeCmd(String cmd)
	{
		StringBuffer RTSPStringBuf = new StringBuffer(cmd);
		int len = RTSPStringBuf.length();
		
		if ( m_LocalUDPRelay && RTSPStringBuf.indexOf("source=") > 0 && RTSPStringBuf.indexOf("server_port=") > 0)
		{
			int pos1 = RTSPStringBuf.indexOf("server_port=");
			int pos2 = RTSPStringBuf.indexOf("-", pos1);
			int pos3 = RTSPStringBuf.indexOf(";", pos1);
			if( pos3 == -1)
				pos3 = RTSPStringBuf.indexOf("\\n", pos1);
		  
			// Requires at least one character between the keyword and the dash, and the terminator
			// after the dash.
			if( pos2 > pos1 + "server_port=".length() && pos3 > pos2 )
			{
				try
				{
					int rtpPort = Integer.valueOf(RTSPStringBuf.substring(pos1 + "server_port=".length(), pos2));
					int rtcpPort = Integer.valueOf(RTSPStringBuf.substring(pos2+1, pos3));
					// Video takes priority; each flag is cleared after one use so later replies
					// are left untouched.
					if(m_SetupVideoChannel)
					{
						m_SetupVideoChannel = false;
						m_ServerVideoRTPPort = rtpPort;
						m_ServerVideoRTCPPort = rtcpPort;
						RTSPStringBuf.delete(pos1, pos3);
						RTSPStringBuf.insert(pos1, "server_port="+m_iVideoRTPPort+"-"+m_iVideoRTCPPort);
					}else
					if(m_SetupAudioChannel)
					{
						m_SetupAudioChannel = false;
						m_ServerAudioRTPPort = rtpPort;
						m_ServerAudioRTCPPort = rtcpPort;
						RTSPStringBuf.delete(pos1, pos3);
						RTSPStringBuf.insert(pos1, "server_port="+m_iAudioRTPPort+"-"+m_iAudioRTCPPort);
					}
				} catch (NumberFormatException e)
				{
					Log.e(TAG, "ATC parseIncomeCmd server_port NumberFormatException:"+e);
				}
			}
		}
		
		  len = RTSPStringBuf.length();
		  // turn literal "\n" back into CRLF
		  for (int i=0;i + 1 < len;i++)
		  {
			  if ( RTSPStringBuf.charAt(i) == '\\' && RTSPStringBuf.charAt(i+1) == 'n' )
			  {
				  RTSPStringBuf.setCharAt(i, '\r');
				  RTSPStringBuf.setCharAt(i+1, '\n');
				  i++;
			  }
		  }
				
		return RTSPStringBuf.toString();
	}	

}
