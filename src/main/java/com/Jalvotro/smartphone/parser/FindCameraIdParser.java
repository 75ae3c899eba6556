/*
 * Copies the text of "ID" elements into the CameraInfo's Wi-Fi ID; no tags are tracked, so every
 * ID element is read.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraInfo;

import org.xml.sax.SAXException;

public class FindCameraIdParser extends BaseParser<CameraInfo> {

	private static final String TAG_ID = "ID";
	private static final String TAG = "parser";
	
	/**
	 * Created with the parser and handed back by getResponse, so each document needs a fresh
	 * parser.
	 */
	private CameraInfo response = new CameraInfo();

	private String id;

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_ID.equals(currentTag)) {
			id = getStringValue(ch, start, length);
			response.setWifiID(id);
		}
	}

	@Override
	protected CameraInfo getResponse() {
		return response;
	}
}
