package com.Jalvotro.smartphone.exception;

/**
 * A camera reply that could not be read.
 */
public class ResponseException extends Exception {

	public ResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
