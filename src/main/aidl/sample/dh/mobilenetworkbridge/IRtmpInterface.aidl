// RtmpPusherService's binder: the live view's frames, pushed to an RTMP server.
package sample.dh.mobilenetworkbridge;

interface IRtmpInterface {
    boolean isInitOk();
    boolean isLiveConnected();
    void initRtmp(in char[] rtmpUrl, boolean isHaveAudio, boolean isHaveVideo);
    void setAudioConfig(in byte[] audioConfig);
    void sendVideoPacket(in byte[] packet, int offset, int size, int timeMs);
    void sendAudioPacket(in byte[] packet, int offset, int size, int timeMs);
    void close();
    void setFacebookInfo(in char[] token, in char[] facebookUrl, in char[] videoId);
}
