/*
 * Turns a photo list reply into a PhotoInfo. Each List element starts a new Photo. Text in its
 * child tags is copied onto that Photo while inPhotoInfo holds, and the Photo is appended to the
 * response list when List closes. TotalPhoto is parsed from its own tag and set directly on the
 * response.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.Photo;
import com.Jalvotro.smartphone.pojo.PhotoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPhotoListParser extends BaseParser<PhotoInfo> {
	
	private static final String TAG_PHOTO_INFO = "List";
	private static final String TAG_TOTALPHOTO = "TotalPhoto";
	private static final String TAG_NAME = "Name";
	private static final String TAG_SIZE = "Size";
	private static final String TAG_RESOLUTION = "Resolution";
	private static final String TAG_THUMBNAIL = "Thumbnail";
	private static final String TAG_URI = "URI";
	private static final String TAG_TIME = "Time";
	private static final String TAG_TYPE = "Type";
	private static final String TAG = "parser";
	
	/**
	 * Photo being filled. It is created at List start and set to null once it is added, so field
	 * text applies only between those two events.
	 */
	private Photo photo;
	
	private PhotoInfo response = new PhotoInfo();
	
	private int totalPhoto;
	private String name;
	private String size;
	private String type;
	private String resolution;
	private String time;
	private String thumbnail;
	private String uri;
	/**
	 * True only between a List start and its end; it guards every Photo setter below.
	 */
	boolean inPhotoInfo = false;
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (TAG_PHOTO_INFO.equals(localName)) {
			photo = new Photo();
			inPhotoInfo = true;
		}
		
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_TOTALPHOTO.equals(currentTag)) {
			// The count is parsed with getIntValue and stored as reported. It is not compared with
			// the number of List entries collected.
			totalPhoto = getIntValue(ch, start, length);
			response.setTotalPhoto(totalPhoto);
		}
		else if (TAG_NAME.equals(currentTag)) {
			name = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setName(name);
			}
			
		}
		else if (TAG_SIZE.equals(currentTag)) {
			size = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setSize(size);
			}
			
		}
		else if (TAG_RESOLUTION.equals(currentTag)) {
			resolution = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setResolution(resolution);
			}
		}
		else if (TAG_THUMBNAIL.equals(currentTag)) {
			thumbnail = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setThumbnail(thumbnail);
			}
			
		}
		else if (TAG_URI.equals(currentTag)) {
			uri = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setUri(uri);
			}
			
		}
		
		else if (TAG_TIME.equals(currentTag)) {
			time = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setTime(time);
			}
		}
		
		else if (TAG_TYPE.equals(currentTag)) {
			// The Type text is stored through setPhotoType.
			type = getStringValue(ch, start, length);
			if (inPhotoInfo) {
				photo.setPhotoType(type);
			}
		}
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		if (TAG_PHOTO_INFO.equals(localName)) {
			// The Photo is added before the field is cleared; the next List start creates a new
			// one.
			response.getPhotoList().add(photo);
			photo = null;
			inPhotoInfo = false;
		}
	}
	
	@Override
	protected PhotoInfo getResponse() {
		return response;
	}
	
}
