/*
 * Holds the parsed fields of one RTP packet: payload type, sequence number, timestamp, SSRC,
 * marker bit, and the payload bytes, which are stored by reference.
 */
package com.Jalvotro.smartphone.rtsp;

public class RTPPacket {
	private byte pt;
	private short seqNumber;
	private long timeStamp;
	private long ssrc;
	private byte[] payload = null;
	private boolean marker;

	public byte getPT() {
		return pt;
	}

	/**
	 * The short is sign-extended when widened to int, so a stored (short)40000 comes back as
	 * -25536; masking with 0xFFFF recovers 40000.
	 */
	public int getSeqNumber() {
		return seqNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getSsrc() {
		return ssrc;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPT(byte pt) {
		this.pt = pt;
	}

	public void setSeqNumber(short seqNumber) {
		this.seqNumber = seqNumber;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setSsrc(long ssrc) {
		this.ssrc = ssrc;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
	
	public boolean hasMarker() {
		return marker;
	}

	public void setMarker(boolean marker) {
		this.marker = marker;
	}


}
