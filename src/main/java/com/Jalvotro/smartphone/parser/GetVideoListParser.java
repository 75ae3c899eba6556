/*
 * Turns a video list reply into a VideoInfo. Each List element starts a new Video. Text in its
 * child tags is copied onto that Video while inVideoInfo holds, and the Video is appended to the
 * response list when List closes. TotalVideo is parsed as an integer and set directly on the
 * response, apart from the list.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.Video;
import com.Jalvotro.smartphone.pojo.VideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetVideoListParser extends BaseParser<VideoInfo> {
	
	private static final String TAG_NAME = "Name";
	private static final String TAG_VIDEO_INFO = "List";
	private static final String TAG_TOTALVIDEO = "TotalVideo";
	private static final String TAG_LENGTH = "Length";
	private static final String TAG_SIZE = "Size";
	private static final String TAG_RESOLUTION = "Resolution";
	private static final String TAG_THUMBNAIL = "Thumbnail";
	private static final String TAG_URI = "URI";
	private static final String TAG_TIME = "Time";
	private static final String TAG_TYPE = "Type";
	private static final String TAG = "parser";
	
	/**
	 * Video being filled. It is created at List start and set to null after it is added, so field
	 * setters apply only between those events.
	 */
	private Video video;
	
	private VideoInfo response = new VideoInfo();
	
	private int totalVideo;
	private String name;
	private String length;
	private String type;
	private String size;
	private String resolution;
	private String time;
	private String thumbnail;
	private String uri;
	/**
	 * True only between a List start and its end; it guards every Video setter below.
	 */
	boolean inVideoInfo = false;
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (TAG_VIDEO_INFO.equals(localName)) {
			video = new Video();
			inVideoInfo = true;
		}
		
	}
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (TAG_TOTALVIDEO.equals(currentTag)) {
			// The count is stored as reported. It is not checked against the number of List
			// entries added.
			totalVideo = getIntValue(ch, start, length);
			response.setTotalVideo(totalVideo);
		}
		else if (TAG_NAME.equals(currentTag)) {
			name = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setName(name);
			}
			
		}
		else if (TAG_LENGTH.equals(currentTag)) {
			// The parameter length hides the field here, so this.length is needed to store the
			// Length text. The bare length is still the character count passed to getStringValue.
			this.length = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setLength(this.length);
			}
			
		}
		else if (TAG_SIZE.equals(currentTag)) {
			size = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setSize(size);
			}
		}
		else if (TAG_RESOLUTION.equals(currentTag)) {
			resolution = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setResolution(resolution);
			}
		}
		else if (TAG_THUMBNAIL.equals(currentTag)) {
			thumbnail = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setThumbnail(thumbnail);
			}
			
		}
		else if (TAG_URI.equals(currentTag)) {
			uri = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setUri(uri);
			}
			
		}
		else if (TAG_TIME.equals(currentTag)) {
			time = getStringValue(ch, start, length);
			if (inVideoInfo) {
				video.setTime(time);
			}
		}
		
		else if (TAG_TYPE.equals(currentTag)) {
			type = getStringValue(ch, start, length);
			if (inVideoInfo) {
				// The Type text is stored through setVideoType.
				video.setVideoType(type);
			}
		}
	}
	
	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {
		if (TAG_VIDEO_INFO.equals(localName)) {
			// The Video is added before the field is cleared; the next List start creates a new
			// one.
			response.getVideoList().add(video);
			video = null;
			inVideoInfo = false;
		}
	}
	
	@Override
	protected VideoInfo getResponse() {
		return response;
	}
	
}
