package com.Jalvotro.smartphone.rtsp;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/**
 * The handler attached to an RTSP connection's SelectionKey: the selector loop hands it each
 * event of that connection.
 */
public interface IEvent {

	void connect(SelectionKey key) throws IOException;

	void read(SelectionKey key) throws IOException;

	void write() throws IOException;

	void error(Exception e);
}
