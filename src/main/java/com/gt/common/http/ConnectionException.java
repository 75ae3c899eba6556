package com.gt.common.http;

/**
 * A request that reached no answer, or an answer with a failing HTTP status.
 */
public class ConnectionException extends Exception {

	private final int statusCode;

	public ConnectionException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/** The HTTP status, or -1 when no answer came. */
	public int getStatusCode() {
		return statusCode;
	}
}
