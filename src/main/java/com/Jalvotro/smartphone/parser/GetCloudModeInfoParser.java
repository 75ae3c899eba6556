/*
 * Fills a CloudModeInfo with a list of Site entries and a list of AP entries from SAX callbacks. A
 * USERNAME start opens a Site, and an SSID start opens an AP. The end of ACTIVE closes whichever
 * is open, appends it to its list and updates the matching count on the response. PASSWORD and
 * ACTIVE text applies to both kinds and goes to the Site when both are open.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.AP;
import com.Jalvotro.smartphone.pojo.CloudModeInfo;
import com.Jalvotro.smartphone.pojo.Site;
import com.Jalvotro.smartphone.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCloudModeInfoParser extends BaseParser<CloudModeInfo> {

	
	private CloudModeInfo response = new CloudModeInfo();
	private Site site;
	private AP ap;
	private int totalSite = 0;
	private int totalAP = 0;
	
	private static final String TAG_USERNAME="USERNAME";
	private static final String TAG_SSID = "SSID";
	private static final String TAG_PASSWORD = "PASSWORD";
	private static final String TAG_ACTIVE = "ACTIVE";
	
	private String username;
	private String ssid;
	private String password;
	private String active;
	
	boolean inSiteInfo = false;
	boolean inAPModeInfo = false;
	
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// These ModaLog lines record element names only, never their text.
		Log.i("ModaLog","onElementStart, localName: " + localName);
		
		if (TAG_USERNAME.equals(localName)) {
			site = new Site();
			inSiteInfo=true;
		} 
		
		if(TAG_SSID.equals(localName)) {
			ap = new AP();
			inAPModeInfo=true;
		}
	}

	@Override
	protected CloudModeInfo getResponse() {
		return this.response;
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		Log.i("ModaLog","onCharacters, currentTag: " + currentTag);
		if (TAG_USERNAME.equals(currentTag)) {
			username = getStringValue(ch, start, length);
			
			if(inSiteInfo){
				site.setUsername(username);
			}
			
		} else if (TAG_SSID.equals(currentTag)) {
			// This value is built directly from the chars instead of through getStringValue, so
			// whatever that helper does to other values is not applied to the SSID.
			ssid = new String(ch, start, length);
			
			if(inAPModeInfo){
				ap.setSSID(ssid);	
			}
						
		} else if (TAG_PASSWORD.equals(currentTag)) {
			password = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setPassword(password);
			} else if(inAPModeInfo){
				ap.setPassword(password);
			}
			
		}  else if (TAG_ACTIVE.equals(currentTag)) {
			active = getStringValue(ch, start, length);
			if(inSiteInfo){
				site.setActive(active);
			} else if (inAPModeInfo) {
				ap.setActive(active);
			}
		}
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		
		Log.i("ModaLog","onElementEnd, localName: " + localName);
		if (TAG_ACTIVE.equals(localName)) {
			// Site is checked first. If an SSID opened while a Site was still open, this ACTIVE
			// closes only the Site, and inAPModeInfo stays on until the next ACTIVE.
			if(inSiteInfo){
				response.getSiteList().add(site);
				site = null;
				inSiteInfo = false;
				// The count runs over the whole parse: after three Site closes, setTotalSite has
				// been called with 1, then 2, then 3.
				totalSite++;
				response.setTotalSite(totalSite);
			} else if (inAPModeInfo){
				response.getAPList().add(ap);
				ap = null;
				inAPModeInfo = false;
				totalAP++;
				response.setTotalAP(totalAP);
			}

		}

	}
}
