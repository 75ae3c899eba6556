/*
 * Builds an APList from an access-point scan reply, one AP3 per entry. An SSID start opens a new
 * AP3 and resets the name buffer. RSSI, CIPHER and MODE text fill that AP3, and a MODE end adds it
 * to the response and raises the running count. Every callback also logs through Log.i under
 * "ModaLog".
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.AP3;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetScannedAPListParser extends BaseParser<APList> {
	
	private static final String TAG_SSID = "SSID";
	private static final String TAG_RSSI = "RSSI";
	private static final String TAG_CIPHER = "CIPHER";
	private static final String TAG_MODE = "MODE";
	
	private AP3 ap;
	
	private APList response = new APList();
	
	private String rssi;
	private String cipher;
	private String mode;
	private String ssid;
	/**
	 * Counted locally, not read from the reply. For example, three MODE ends inside open entries
	 * lead to setTotalAP(3).
	 */
	private int totalAP = 0;
	boolean inAPList = false;
	
	public GetScannedAPListParser() {
		super();
		ssid = "";
	}
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		Log.i("ModaLog", "onElementStart, localName: " + localName);
		// An SSID start begins an entry. Clearing ssid here keeps its text from being appended to
		// the previous entry's name.
		if (TAG_SSID.equals(localName)) {
			ap = new AP3();
			inAPList = true;
			ssid = "";
		}
		
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		Log.i("ModaLog", "onCharacters, currentTag: " + currentTag);
		
		if (TAG_SSID.equals(currentTag)) {
			// the SSID text may arrive in several chunks, so it is accumulated
			ssid += new String(ch, start, length);
			if (inAPList) {
				ap.setSSID(ssid);
			}
		}
		else if (TAG_RSSI.equals(currentTag)) {
			rssi = getStringValue(ch, start, length);
			if (inAPList) {
				ap.setRSSI(rssi);
			}
		}
		
		else if (TAG_CIPHER.equals(currentTag)) {
			cipher = getStringValue(ch, start, length);
			if (inAPList) {
				ap.setCipher(cipher);
			}
		}
		else if (TAG_MODE.equals(currentTag)) {
			mode = getStringValue(ch, start, length);
			if (inAPList) {
				ap.setMode(mode);
			}
		}
		
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		Log.i("ModaLog", "onElementEnd, localName: " + localName);
		
		// MODE is the last field of an access point entry
		if (TAG_MODE.equals(localName)) {
			// Because of this check, a MODE end with no entry open adds nothing and leaves the
			// count unchanged.
			if (inAPList) {
				response.getAPList().add(ap);
				ap = null;
				inAPList = false;
				totalAP++;
				response.setTotalAP(totalAP);
				// Cleared again so the next entry's chunks start from an empty name.
				ssid = "";
			}
		}
	}
	
	@Override
	protected APList getResponse() {
		return response;
	}
	
}
