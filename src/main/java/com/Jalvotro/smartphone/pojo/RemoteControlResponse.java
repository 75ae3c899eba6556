package com.Jalvotro.smartphone.pojo;

/**
 * The camera's answer to a remote action: the action, and the URI of a file it made.
 */
public class RemoteControlResponse extends BaseResponse {
	private String action;
	private String URI;

	public void setAction(String action) {
		this.action = action;
	}

	public void setURI(String URI) {
		this.URI = URI;
	}
}
