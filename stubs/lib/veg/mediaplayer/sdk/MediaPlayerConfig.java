// Stand-in for the VXG media player SDK (veg.mediaplayer.sdk.MediaPlayerConfig), written from the
// app's calls: the connection and playback settings of one stream. The stand-in player uses the URL
// and the timeouts.
package veg.mediaplayer.sdk;

public class MediaPlayerConfig {
    private String connectionUrl = "";
    private int connectionNetworkProtocol = -1;
    private int connectionDetectionTime = 5000;
    private int connectionBufferingType;
    private int connectionBufferingTime = 1000;
    private int connectionBufferingSize;
    private int connectionTimeout = 60000;
    private int dataReceiveTimeout = 60000;
    private int contentProviderLibrary;
    private int decodingType = 1;
    private int decoderLatency;
    private int numberOfCPUCores;
    private int rendererType = 1;
    private int enableAudio = 1;
    private int enableABR;
    private int synchroEnable = 1;
    private int synchroNeedDropVideoFrames;
    private int dropOnFastPlayback;
    private int skipUntilKeyFrame;
    private int fastDetect;
    private int enableAspectRatio = 1;
    private int mode;
    private int extraDataFilter;
    private int sendKeepAlive;
    private String licenseFileName = "";

    public String getConnectionUrl() { return connectionUrl; }
    public void setConnectionUrl(String url) { connectionUrl = url; }
    public int getConnectionNetworkProtocol() { return connectionNetworkProtocol; }
    public void setConnectionNetworkProtocol(int protocol) { connectionNetworkProtocol = protocol; }
    public void setConnectionDetectionTime(int ms) { connectionDetectionTime = ms; }
    public void setConnectionBufferingType(int type) { connectionBufferingType = type; }
    public void setConnectionBufferingTime(int ms) { connectionBufferingTime = ms; }
    public void setConnectionBufferingSize(int bytes) { connectionBufferingSize = bytes; }
    public int getConnectionTimeout() { return connectionTimeout; }
    public void setConnectionTimeout(int ms) { connectionTimeout = ms; }
    public int getDataReceiveTimeout() { return dataReceiveTimeout; }
    public void setDataReceiveTimeout(int ms) { dataReceiveTimeout = ms; }
    public void setContentProviderLibrary(int library) { contentProviderLibrary = library; }
    public void setDecodingType(int type) { decodingType = type; }
    public void setDecoderLatency(int latency) { decoderLatency = latency; }
    public void setNumberOfCPUCores(int cores) { numberOfCPUCores = cores; }
    public int getRendererType() { return rendererType; }
    public void setRendererType(int type) { rendererType = type; }
    public int getEnableAudio() { return enableAudio; }
    public void setEnableAudio(int enable) { enableAudio = enable; }
    public void setEnableABR(int enable) { enableABR = enable; }
    public void setSynchroEnable(int enable) { synchroEnable = enable; }
    public void setSynchroNeedDropVideoFrames(int drop) { synchroNeedDropVideoFrames = drop; }
    public int getDropOnFastPlayback() { return dropOnFastPlayback; }
    public void setDropOnFastPlayback(int drop) { dropOnFastPlayback = drop; }
    public int getSkipUntilKeyFrame() { return skipUntilKeyFrame; }
    public void setSkipUntilKeyFrame(int skip) { skipUntilKeyFrame = skip; }
    public int getFastDetect() { return fastDetect; }
    public void setFastDetect(int fast) { fastDetect = fast; }
    public void setEnableAspectRatio(int mode) { enableAspectRatio = mode; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public void setExtraDataFilter(int enable) { extraDataFilter = enable; }
    public void setSendKeepAlive(int enable) { sendKeepAlive = enable; }
    public void setLicenseFileName(String name) { licenseFileName = name; }
}
