// Stand-in for the PJSIP pjsua2 Java binding (CallSetting), written from the app's calls: how many
// audio and video streams a call uses.
package org.pjsip.pjsua2;

public class CallSetting {
    private long audioCount = 1;
    private long videoCount = 1;

    public long getAudioCount() { return audioCount; }
    public void setAudioCount(long count) { audioCount = count; }

    public long getVideoCount() { return videoCount; }
    public void setVideoCount(long count) { videoCount = count; }
}
