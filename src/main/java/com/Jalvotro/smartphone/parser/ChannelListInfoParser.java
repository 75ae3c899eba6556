/*
 * Builds a ChannelListInfo from XML callbacks: an "id" start tag opens a new Channel, text inside
 * id and title fills its ID and name, and the title end tag adds it to the channel list. The open
 * channel and the inChannelListInfo flag carry state between callbacks, so each entry must give id
 * before title. The response and the count are never reset, so one instance covers one document.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.Channel;
import com.Jalvotro.smartphone.pojo.ChannelListInfo;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChannelListInfoParser extends BaseParser<ChannelListInfo> {

	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "title";
	
	private ChannelListInfo response = new ChannelListInfo();
	
	/**
	 * Count of channels added so far; it is written to the response after each add, so the total
	 * matches the list size.
	 */
	private int totalChannel = 0;
	
	private Channel channel;

	private String id;
	private String name;

	/**
	 * Set from an id start tag until the title end tag; text or a title end tag outside that
	 * window is ignored, so a title with no id before it adds nothing.
	 */
	boolean inChannelListInfo = false;

	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		Log.i("ModaLog", "onElementStart, localName: " + localName);
		// A second id before a title replaces the open Channel, and the first one is never added.
		if (TAG_ID.equals(localName)) {
			channel = new Channel();
			inChannelListInfo = true;
		}
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		Log.i("ModaLog", "onCharacters, currentTag: " + currentTag);
		if (TAG_ID.equals(currentTag)) {
			id = getStringValue(ch, start, length);
			if(inChannelListInfo){
				channel.setID(id);
			}
		} else if (TAG_NAME.equals(currentTag)) {
			name = getStringValue(ch, start, length);
			if(inChannelListInfo){
				channel.setName(name);
			}
		}
	}

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		Log.i("ModaLog", "onElementEnd, localName: " + localName);
		// The title closes a channel entry; add the Channel to the list
		if (TAG_NAME.equals(localName) && inChannelListInfo) {
			response.getChannelList().add(channel);
			channel = null;
			inChannelListInfo = false;
			totalChannel += 1;
			response.setTotalChannel(totalChannel);
		}
	}

	@Override
	protected ChannelListInfo getResponse() {
		return response;
	}
}
