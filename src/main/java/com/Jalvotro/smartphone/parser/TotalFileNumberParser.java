/*
 * Reads a file count reply into a CameraFileStatus. Photo and video totals, their sizes and a file
 * changed value are each parsed as integers and set on the response as their tag's text arrives.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.pojo.CameraFileStatus;

import org.xml.sax.SAXException;

public class TotalFileNumberParser extends BaseParser<CameraFileStatus> {
	
	private static final String TAG_TOTALPHOTO = "TotalPhoto";
	private static final String TAG_TOTALPHOTOSIZE = "TotalPhotoSize";
	private static final String TAG_TOTALVIDEO = "TotalVideo";
	private static final String TAG_TOTALVIDEOSIZE = "TotalVideoSize";
	private static final String TAG_FILECHANGED = "FileChanged";
	private static final String TAG = "parser";
	
	private CameraFileStatus response = new CameraFileStatus();
	
	private int totalPhoto;
	private int totalVideo;
	private int totalCarVideo;
	private int totalVideoSize;
	private int totalPhotoSize;
	private int fileChanged;
	
	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {
		// Each branch parses with getIntValue and passes the number on at once; no totals are
		// combined here.
		if (TAG_TOTALVIDEO.equals(currentTag)) {
			totalVideo = getIntValue(ch, start, length);
			response.setTotalVideo(totalVideo);
		}
		else if (TAG_TOTALPHOTO.equals(currentTag)) {
			totalPhoto = getIntValue(ch, start, length);
			response.setTotalPhoto(totalPhoto);
		}
		else if (TAG_FILECHANGED.equals(currentTag)) {
			// The integer is passed through Constants.FileChanged.getByInt, so the response holds
			// what getByInt returns for it, not the raw number.
			fileChanged = getIntValue(ch, start, length);
			response.setFileChanged(Constants.FileChanged
					.getByInt(fileChanged));
		}
		else if (TAG_TOTALVIDEOSIZE.equals(currentTag)) {
			// Sizes are read into int fields, the same way as the counts.
			totalVideoSize = getIntValue(ch, start, length);
			response.setTotalVideoSize(totalVideoSize);
		}
		else if (TAG_TOTALPHOTOSIZE.equals(currentTag)) {
			totalPhotoSize = getIntValue(ch, start, length);
			response.setTotalPhotoSize(totalPhotoSize);
		}
	}
	
	@Override
	protected CameraFileStatus getResponse() {
		return response;
	}
	
}
