/*
 * Receives RTP datagrams over UDP for P2P streaming and hands each non-empty one to the registered
 * IRTPDataListener. One shared instance is returned by getInstance. startStreaming creates a
 * receiver thread, binds its socket, and starts it. stopStreaming clears the thread's receive
 * flag, interrupts it and closes its socket. Register the listener before data arrives, because
 * packets received while no listener is set are dropped.
 */
package com.Jalvotro.smartphone.cloud.p2p.impl;

import android.os.SystemClock;

import com.Jalvotro.smartphone.cloud.connector.IRTPDataListener;
import com.Jalvotro.smartphone.cloud.p2p.IP2PHandler;
import com.Jalvotro.smartphone.util.DataUtil;
import com.Jalvotro.smartphone.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class P2PHandler implements IP2PHandler 
{
	private P2PReceiver receiver = null;
	private IRTPDataListener rtpDataListener;
	private boolean bindSocket=false;
	private int bindCount;
	
	/**
	 * Holder idiom: the instance is built the first time getInstance touches this class.
	 */
	private static class SingletonHolder {
        private static P2PHandler instance = new P2PHandler();
    }

    private P2PHandler() {
    }

    public static P2PHandler getInstance() {
    	Log.d("ATCCloudConnector","P2PHandler getInstance");
        return SingletonHolder.instance;
    }	
	
	@Override
	public void register(IRTPDataListener listener) 
	{
		rtpDataListener = listener;
	}

	@Override
	public void startStreaming(int rtpPort) 
	{
		Log.i("ATCCloudConnector","startStreaming, rtpPort:"+rtpPort);
		int port = rtpPort;
		// A port of 0 leaves the choice to DataUtil.randomPort.
		if( port == 0 )
			port = DataUtil.randomPort();
		
		receiver = new P2PReceiver();
		receiver.setPort(port); 
		// retry with a random port until the socket binds
		do{
			try 
			{
				receiver.init();
				bindSocket=true;
			} 
			catch (SocketException e) 
			{				
				e.printStackTrace();
				bindSocket=false;
				// Waits one second, then moves to a new random port before the next bind attempt.
				SystemClock.sleep(1000);
				port = DataUtil.randomPort();				
				receiver.setPort(port); 
			}
		}while(bindSocket==false);	
		
		receiver.start();
	}

	@Override
	public void stopStreaming() 
	{
		if (receiver != null)
		{			
			Log.d("ATCCloudConnector", "P2PHandler release p2pClient");
			receiver.setReceiveRTP(false);
		}
		// Dropping the reference makes the next startStreaming build a fresh receiver thread.
		receiver = null;		
	}
	private class P2PReceiver extends Thread
	{
		private static final String TAG = "P2PReceiver";

		private static final int BUFFER_SIZE = 25000;

	    private int	     rtpPort;

	    private DatagramPacket     videoDataPacket;

	    private DatagramSocket     videoDataSocket;
		
		private byte[] buf;
		private boolean receiveRTP ;
		/**
		 * Every packet is read into this same buffer, so a listener must copy any data it keeps
		 * after receiveRTPData returns.
		 */
		private byte[] buffer = new byte[BUFFER_SIZE];
		public P2PReceiver()
		{
			receiveRTP = true;
		}

		public void setPort(int port)
		{			
			Log.d("ATCCloudConnector","ATCCloudConnector P2PClient setPort:"+port);
			this.rtpPort = port;
		}
		
		public void init() throws SocketException
		{
			Log.d("P2PClient", "ATCCloudConnector P2PClient rtpPort:"+rtpPort);
			videoDataSocket = new DatagramSocket(rtpPort);
		}

		@Override
		public void run()
		{
			Log.d("P2PClient", "ATCCloudConnector P2PClient run() -> isReceiveRTP():"+isReceiveRTP());
			// getRTPData returns only once receiving has stopped, so this loop then sees the false
			// flag and ends.
			while(isReceiveRTP())
			{
				getRTPData();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void getRTPData()
		{
			while(isReceiveRTP())
			{
				try {
					videoDataPacket = new DatagramPacket(buffer, buffer.length);
					if(videoDataSocket!=null){
						videoDataSocket.receive(videoDataPacket);
						Log.d("ATCCloudConnector", "ATCCloudConnector P2PClient receive:"+videoDataPacket.getLength());
						if (videoDataPacket.getLength() > 0)
		    			{
		    				if (rtpDataListener != null)
		    				{
		    					rtpDataListener.receiveRTPData(videoDataPacket);
		    				}
		    			}	    			
					}
				} 
				catch (Exception e) {
					Log.i("RTPLog","Exception");
					// Any receive failure stops the thread. This includes the SocketException
					// thrown when stopStreaming closes the socket during a blocking receive.
					setReceiveRTP(false);
					e.printStackTrace();
				}
			}
		}	
		public boolean isReceiveRTP() {
			return receiveRTP;
		}

		public void setReceiveRTP(boolean receiveRTP) {
			this.receiveRTP = receiveRTP;
			if (!receiveRTP)
			{
				// Interrupting does not end a blocking DatagramSocket.receive. Closing the socket
				// below is what makes it throw and lets the thread exit.
				interrupt();
				if (videoDataSocket != null)
				{
					videoDataSocket.close();
					videoDataSocket = null;
				}
			}
		}
	}
}
