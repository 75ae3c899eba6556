/*
 * Reads a remote control reply into a RemoteControlResponse, copying the text of the Action and
 * URI tags onto it as each arrives.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.RemoteControlResponse;

import org.xml.sax.SAXException;

public class RemoteControlParser extends BaseParser<RemoteControlResponse> {
	
	private static final String TAG_ = "";
	private static final String TAG_ACTION = "Action";
	private static final String TAG_URI = "URI";
	private static final String TAG = "parser";
	
	private RemoteControlResponse response = new RemoteControlResponse();
	
	private String action;
	private String uri;
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// Matching uses the inherited currentTag. Text inside any other tag is ignored.
		if (TAG_ACTION.equals(currentTag)) {
			action = getStringValue(ch, start, length);
			response.setAction(action);
		}
		else if (TAG_URI.equals(currentTag)) {
			uri = getStringValue(ch, start, length);
			response.setURI(uri);
		}
	}
	
	@Override
	protected RemoteControlResponse getResponse() {
		return response;
	}
	
}
