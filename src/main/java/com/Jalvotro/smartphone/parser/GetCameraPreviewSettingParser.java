/*
 * Reads the CAMERA_TYPE text of a CameraSetting element into a CameraPreviewSetting:
 * onElementStart creates the object, onCharacters fills it while inGSetting is true, and
 * getResponse returns that same object.
 */
package com.Jalvotro.smartphone.parser;

import com.Jalvotro.smartphone.pojo.CameraPreviewSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCameraPreviewSettingParser extends BaseParser<CameraPreviewSetting> {

	private CameraPreviewSetting response=new CameraPreviewSetting();
	/**
	 * Kept after its element closes because getResponse returns it; null if no CameraSetting
	 * element was seen, and the last such element wins when there are several.
	 */
	private CameraPreviewSetting gSetting;
	private String cameraType;
	
	boolean inGSetting = false;
	
	//General setting tag
	private static final String TAG_CAMERA_SETTING = "CameraSetting";
	private static final String TAG_CAMERA_TYPE = "CAMERA_TYPE";
	
	@Override
	protected void onElementStart(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if(TAG_CAMERA_SETTING.equals(localName)) {
        	gSetting=new CameraPreviewSetting();
			inGSetting = true;
        }
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws SAXException {

	if(TAG_CAMERA_TYPE.equals(currentTag)){
			cameraType = getStringValue(ch,start,length);
			if(inGSetting) {
				gSetting.setCameraType(cameraType);
			}
		}
	
	}

	

	@Override
	protected void onElementEnd(String uri, String localName, String qName)
			throws SAXException {


		if(TAG_CAMERA_SETTING.equals(localName)&&inGSetting){
			inGSetting = false;
        }
	}

	@Override
	protected CameraPreviewSetting getResponse() {
		return gSetting;
	}

}
