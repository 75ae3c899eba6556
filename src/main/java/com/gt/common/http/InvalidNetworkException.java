package com.gt.common.http;

/**
 * No network is there to send a request over.
 */
public class InvalidNetworkException extends Exception {
}
