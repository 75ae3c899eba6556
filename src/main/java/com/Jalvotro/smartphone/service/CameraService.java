/*
 * Declares the operations the app calls on a camera. These cover logging in, reading status and
 * settings, listing, fetching and deleting recorded files, sending remote-control and setup
 * commands, posting audio and firmware, switching Wi-Fi modes and managing stream sockets. Callers
 * see only this contract, and results come back as typed response objects, raw bytes, Bitmaps,
 * JSONObjects or an HttpResponse. Most request methods declare ResponseException,
 * ConnectionException and InvalidNetworkException, so each call site must handle all three. The
 * socket-management methods, updateCameraInfo and saveMobileAudio declare no checked exceptions,
 * and getByteByUrl leaves out ResponseException.
 */
package com.Jalvotro.smartphone.service;

import android.graphics.Bitmap;

import com.Jalvotro.smartphone.Constants;
import com.Jalvotro.smartphone.exception.ResponseException;
import com.Jalvotro.smartphone.pojo.APList;
import com.Jalvotro.smartphone.pojo.BaseResponse;
import com.Jalvotro.smartphone.pojo.CameraCloudSetting;
import com.Jalvotro.smartphone.pojo.CameraFileStatus;
import com.Jalvotro.smartphone.pojo.CameraGeneralSetting;
import com.Jalvotro.smartphone.pojo.CameraInfo;
import com.Jalvotro.smartphone.pojo.CameraLullabyInfo;
import com.Jalvotro.smartphone.pojo.CameraPreviewSetting;
import com.Jalvotro.smartphone.pojo.CameraSetting;
import com.Jalvotro.smartphone.pojo.CameraStatus;
import com.Jalvotro.smartphone.pojo.CameraTimeSetting;
import com.Jalvotro.smartphone.pojo.CarCamcorderGeneralSetting;
import com.Jalvotro.smartphone.pojo.ChannelListInfo;
import com.Jalvotro.smartphone.pojo.CxxGeneralSetting;
import com.Jalvotro.smartphone.pojo.FlirGeneralSetting;
import com.Jalvotro.smartphone.pojo.GoCloudInfo;
import com.Jalvotro.smartphone.pojo.LoginResponse;
import com.Jalvotro.smartphone.pojo.PhotoInfo;
import com.Jalvotro.smartphone.pojo.PhotoRList;
import com.Jalvotro.smartphone.pojo.PushServerInfo;
import com.Jalvotro.smartphone.pojo.RemoteControlResponse;
import com.Jalvotro.smartphone.pojo.VideoInfo;
import com.Jalvotro.smartphone.pojo.VideoRList;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public interface CameraService {
    
    /**
     * The three loginCamera overloads all take the CameraInfo to log in with and differ only in
     * the extra strings or PushServerInfo passed alongside it; each yields a LoginResponse.
     */
    public LoginResponse loginCamera(CameraInfo cameraInfo, String switchToSSID) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public LoginResponse loginCamera(CameraInfo cameraInfo, String SSID, String mobile_id) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public LoginResponse loginCamera(CameraInfo cameraInfo, String gcmId, PushServerInfo pushServer, String sssid) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * No camera is passed in, so which camera is queried depends on the implementation's own
     * state; the result reuses the LoginResponse type.
     */
    public LoginResponse getCameraInfo()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Unlike most calls here, this one is addressed by an explicit ip and username and produces a
     * CameraInfo rather than a response wrapper.
     */
    public CameraInfo getCameraMacAndId(String ip, String username) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Returns the raw bytes of the named file, so decoding them is left to the caller.
     */
    public byte[] getCameraAudio(String fileName) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * getCameraStatus has a no-argument form, a form narrowed by a Constants.PAGE value, and a
     * 4in1 form that takes explicit ip and credentials plus a PAGE value named channel.
     */
    public CameraStatus getCameraStatus()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraStatus getCameraStatus(Constants.PAGE page)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraStatus getCameraStatus4in1(String ip, String username, String password, Constants.PAGE channel)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraSetting getCameraSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraSetting getJalvotroCarCameraSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Takes the same Constants.PAGE argument as the second getCameraStatus overload but is
     * declared as a separate method.
     */
    public CameraStatus getPageCameraStatus(Constants.PAGE page)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The settings arrive already serialized as an XML string, so building and escaping that
     * document is the caller's job.
     */
    public BaseResponse setCameraGeneralSetup(String xml)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Sends one Constants.SetupItem with its value as text; bypass is handed through as given.
     */
    public BaseResponse remoteCameraSetup(Constants.SetupItem item, String val, String bypass)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public BaseResponse setPushNotification(PushServerInfo pushServerInfo) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The three total*FileNumber methods take no arguments and all report through
     * CameraFileStatus; they are distinguished only by which set of files they count.
     */
    public CameraFileStatus totalFileNumber()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraFileStatus totalEmergencyFileNumber()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * getWifiID is addressed by ip alone and returns a plain String.
     */
    public String getWifiID(String ip)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraFileStatus totalCarFileNumber()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Icon lookups come in one form keyed by deviceId and three forms keyed by ip and username;
     * all return a decoded Bitmap.
     */
    public Bitmap getCameraIcon(String deviceId)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public Bitmap getCameraIcon1(String ip, String username)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public Bitmap getCameraIcon2(String ip, String username)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public Bitmap getCameraIcon4in1(String ip, String username)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The list methods take start and end indices bounding the page of entries requested; whether
     * end is inclusive is decided by the implementation.
     */
    public VideoInfo getVideoList(int start, int end) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public PhotoInfo getPhotoList(int start, int end) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public VideoInfo getCarVideoList(int start, int end) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public VideoInfo getCarEmergencyVideoList(int start, int end) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Deletion is by file name only.
     */
    public BaseResponse fileDelete(String fileName) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The second overload adds a bypass string; both return a RemoteControlResponse.
     */
    public RemoteControlResponse remoteControl(Constants.RemoteControlAction action) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public RemoteControlResponse remoteControl(Constants.RemoteControlAction action, String bypass) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * These socket methods return nothing and declare no checked exceptions, so failures cannot
     * reach the caller as checked exceptions.
     */
    public void receiveCameraList();
    public void reconnectRTSPSocket();
    public void resetTcpStreamSocket();
    public void resetTcpAudioStreamSocket();
    public void resetTcpAudioPostSocket();
    public void closeDatagramSocket();
    /**
     * Lets a caller test the RTSP socket before choosing between reconnectRTSPSocket and
     * closeRTSPSocket.
     */
    public boolean isRTSPSocketConnected();
    public void closeRTSPSocket();
    /**
     * The revolution lists take no paging arguments, unlike getVideoList and getPhotoList.
     */
    public PhotoRList getPhotoRevolutionList()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public VideoRList getVideoRevolutionList()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Uploads the audio bytes under the given file name; compare saveMobileAudio, which takes the
     * same kind of input but returns a String and declares no checked exceptions.
     */
    public BaseResponse postMobileAudio(byte[] audioBytes, String fileName)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public void updateCameraInfo(CameraInfo ci);
    /**
     * postFirmwareInfo carries the firmware image bytes, while postFirmwareUpdate passes MAC
     * addresses and versions each packed into a single string.
     */
    public BaseResponse postFirmwareInfo(byte[] fwBytes, String fileName)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public BaseResponse postFirmwareUpdate(String macAddressList, String versionList)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Both AP-to-station methods take the mode as a string; the setter names separate AP and
     * station SSIDs.
     */
    public BaseResponse getAptoStationModeStatus(String setMode, String ssid)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public BaseResponse setAptoStationMode(String setMode, String aptSSID, String staSSID)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public APList getScannedAPList()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The general-setting getters each return a device-family-specific settings type and take no
     * arguments.
     */
    public CameraGeneralSetting getCameraGeneralSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraCloudSetting getCameraCloudSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The key is sent as a plain string and the outcome comes back as a BaseResponse.
     */
    public BaseResponse updateCloudServiceKey(String key)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public FlirGeneralSetting getFlirGeneralSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CxxGeneralSetting getCxxGeneralSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public ChannelListInfo getUstreamChannel(String queryKey, String username)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * findCameraId searches by ip and findCameraId2 by id, each with a long time value; neither
     * returns a result directly.
     */
    public void findCameraId(String ip, long time) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public void findCameraId2(String id, long time) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public GoCloudInfo getGoCloudInfo()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Both 4in1 commands carry explicit ip and credentials on every call instead of relying on a
     * logged-in camera.
     */
    public BaseResponse dismissCamera4in1(String ip, String username, String password, Constants.RemoteControlAction action)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public BaseResponse remoteControl4in1(String ip, String username, String password, Constants.RemoteControlAction action)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraLullabyInfo getLullabyList(int start, int end) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The Sensr methods return raw JSONObjects, so field extraction is left to the caller; the
     * update and camera queries take the token string as their first argument.
     */
    public JSONObject SensrGetToken(String email, String passwd) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public JSONObject SensrGetCamera(String token) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public JSONObject SensrUpdateCamera(String token, String deviceId, String duration, String mode) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public JSONObject newSensrAccount(String email, String name, String passwd) 
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The int overload adds a popup argument to the same reset.
     */
    public void resetTcpStream4in1Socket();
    public void resetTcpStream4in1Socket(int popup);
    public String saveMobileAudio(byte[] byteArray, String name);
    /**
     * getQuadViewRescan and getQuadViewScannedAPList both yield an APList.
     */
    public APList getQuadViewRescan()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public APList getQuadViewScannedAPList()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Returns the raw HttpResponse, so the caller must inspect its status itself.
     */
    public HttpResponse checkInternetConnection()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * The setter takes the AP settings as one string, while the getter returns them as a
     * CameraCloudSetting.
     */
    public BaseResponse setAPModeSetting2(String ap_setting)
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraCloudSetting getAPModeSetting2()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraTimeSetting getCameraTimeSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    public CameraPreviewSetting getPreviewModeSetting()
            throws ResponseException, ConnectionException, InvalidNetworkException;
    /**
     * Fetches an arbitrary URL as bytes and, unlike the other request methods, does not declare
     * ResponseException.
     */
    public byte[] getByteByUrl(String urlStr) 
            throws ConnectionException, InvalidNetworkException;
}
