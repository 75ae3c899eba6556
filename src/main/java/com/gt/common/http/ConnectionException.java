package com.gt.common.http;

/**
 * A request that reached no answer, or an answer with a failing HTTP status.
 */
public class ConnectionException extends Exception {
}
