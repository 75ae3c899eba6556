/*
 * Parses a lullaby list reply into a CameraLullabyInfo. Each List element becomes a Lullaby that
 * collects its Name and is appended to the response list when the element closes. TotalLullaby is
 * written straight onto the response.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraLullabyInfo;
import com.Jalvotro.smartphone.pojo.Lullaby;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetLullabyListParser extends BaseParser<CameraLullabyInfo> {
	
	private static final String TAG_LULLABYLIST = "LullabyList";
	private static final String TAG_LULLABY_INFO = "List";
	private static final String TAG_NAME = "Name";
	private static final String TAG_TOTALLULLABY = "TotalLullaby";
	private static final String TAG = "parser";
	
	private Lullaby lullaby;
	
	private CameraLullabyInfo response = new CameraLullabyInfo();
	
	private int totalLullaby;
	private String name;
	boolean inLullabyInfo = false;
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Each List start replaces the current Lullaby, and inLullabyInfo marks that Name text
		// belongs to it.
		if (TAG_LULLABY_INFO.equals(localName)) {
			lullaby = new Lullaby();
			inLullabyInfo = true;
		}
		
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// The total is taken from the reply text, not counted from List entries, so the two are
		// set independently.
		if (TAG_TOTALLULLABY.equals(currentTag)) {
			totalLullaby = getIntValue(ch, start, length);
			response.setTotalLullaby(totalLullaby);
		}
		else if (TAG_NAME.equals(currentTag)) {
			name = getStringValue(ch, start, length);
			if (inLullabyInfo) {
				lullaby.setName(name);
			}
		}
		
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		if (TAG_LULLABY_INFO.equals(localName)) {
			// The Lullaby is appended at every List end and then cleared. Name text outside a List
			// is read but not stored.
			response.getLullabyList().add(lullaby);
			lullaby = null;
			inLullabyInfo = false;
		}
	}
	
	@Override
	protected CameraLullabyInfo getResponse() {
		return response;
	}
	
}
