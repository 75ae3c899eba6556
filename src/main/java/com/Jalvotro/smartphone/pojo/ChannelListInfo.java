/*
 * Pairs a channel count with the channel list; the two are set separately, so nothing here keeps
 * them equal.
 */
package com.Jalvotro.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming channels of an account.
 */
public class ChannelListInfo extends BaseResponse {
	private int totalChannel;
	private List<Channel> channelList = new ArrayList<Channel>();

	public void setTotalChannel(int totalChannel) {
		this.totalChannel = totalChannel;
	}

	/**
	 * Returns the list itself, not a copy, so callers fill it by adding channels.
	 */
	public List<Channel> getChannelList() {
		return channelList;
	}
}
