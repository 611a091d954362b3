/*
 * Models a CD changer's disk, track and elapsed time as plain ints, seeded by the constructor or
 * by setDefaultStates and read back as decimal strings. Only track and disk change afterwards,
 * each stepping by one and wrapping within 1 to 13; nothing here advances the elapsed time.
 */
package com.selrono.core.data.simulation;

import java.util.Map;

public class VirtualCDPlayer {

    private static final int TRACK_MIN = 1;
    private static final int TRACK_MAX = 13;
    private static final int DISK_MIN = 1;
    private static final int DISK_MAX = 13;
    // Track and disk are kept as ints,
    // but handed out as strings.
    int currentDiskNumber;
    int currentTrackNumber;
    int currentElapsedHour;
    int currentElapsedMinute;
    int currentElapsedSecond;

    public VirtualCDPlayer() {
        currentDiskNumber = 1;
        currentTrackNumber= 1;
        currentElapsedHour = 0;
        currentElapsedMinute = 2;
        currentElapsedSecond = 28;
    }

    public void setDefaultStates(Map<Object, Object> map) {
        // Each of the five keys must be present with a decimal string value: a missing key gives
        // null and parseInt throws, and a non-String value fails the cast. Values are not checked
        // against the 1 to 13 range.
        String diskNumberString = (String)map.get("CD.CD_player.CurrentDiskNumber");
        String hourString = (String)map.get("CD.CD_player.CurrentElapsedHour");
        String minuteString = (String)map.get("CD.CD_player.CurrentElapsedMinute");
        String secondString = (String)map.get("CD.CD_player.CurrentElapsedSecond");
        String trackString = (String)map.get("CD.CD_player.CurrentTrack");

        currentDiskNumber = Integer.parseInt(diskNumberString);
        currentElapsedHour = Integer.parseInt(hourString);
        currentElapsedMinute = Integer.parseInt(minuteString);
        currentElapsedSecond = Integer.parseInt(secondString);
        currentTrackNumber = Integer.parseInt(trackString);
    }

    public String getCurrentTrackNumber() {
        return Integer.toString(currentTrackNumber);
    }

    public String getCurrentDiskNumber() {
        return Integer.toString(currentDiskNumber);
    }

    public String getCurrentElapsedHour() {
        return Integer.toString(currentElapsedHour);
    }

    public String getCurrentElapsedMinute() {
        return Integer.toString(currentElapsedMinute);
    }

    public String getCurrentElapsedSecond() {
        return Integer.toString(currentElapsedSecond);
    }

    public void skipUp() {
        // Wraps 13 to 1; because the test is >= rather than ==, a value above 13 loaded from
        // defaults also jumps to 1 on the next skip.
        currentTrackNumber = (currentTrackNumber >= TRACK_MAX) ? TRACK_MIN : (currentTrackNumber + 1);
    }

    public void skipDown() {
        // Wraps 1 to 13, and any value below 1 also goes to 13.
        currentTrackNumber = (currentTrackNumber <= TRACK_MIN) ? TRACK_MAX : (currentTrackNumber - 1);
    }

    public void diskUp() {
        currentDiskNumber = (currentDiskNumber >= DISK_MAX) ? DISK_MIN : (currentDiskNumber + 1);
    }

    public void diskDown() {
        currentDiskNumber = (currentDiskNumber <= DISK_MIN) ? DISK_MAX : (currentDiskNumber - 1);
    }

}
