/*
 * Simulates a satellite radio tuner for demo mode, keeping station details keyed by channel number
 * and a table that maps preset slots to channels, both filled once by initDemoServiceData. The
 * current channel is the shared state. Direct setting, stepping up or down, preset recall and
 * keypad digit entry all end by writing currentChannelNumber, and the getCurrent methods read the
 * station details for it. Looking up a channel with no stored station returns fixed demo text
 * rather than null.
 */
package com.selrono.core.data.simulation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VirtualSatelliteRadio {
    /**
     * Written to currentChannelNumber when a recalled preset slot has no channel; no station is
     * stored under this number, so the getters then return their demo text.
     */
    private static final int NULL_VAL = -1;

    private int minChannelNumber = 1;
    /**
     * Starts below minChannelNumber and is only ever raised, ending at the highest channel number
     * seen while loading stations.
     */
    private int maxChannelNumber = 0;
    private int minPresetNumber = 1;
    private int maxPresetNumber = 6;

    private int currentChannelNumber = 2;
    private int currentPresetNumber = 1;

    /**
     * Digits typed on the keypad build up here in base ten until pressNumberEnter tunes to them or
     * channelDirect clears them.
     */
    private int channelNumberBuffer = 0;

    private HashMap<Integer, HashMap<String, Object>> channelMap = new HashMap<>();
    private HashMap<Integer, Integer> presetMap = new HashMap<>();

    private HashMap<String, Object> channelInfo;

    public void setDefaultStates(Map<Object, Object> demoStates){

    }

    public void initDemoServiceData(Map<Object, Object> demoServiceData){
        // Initialize the Radio Station List
        Map<String, Object> demo = (Map<String, Object>) demoServiceData.get("SatelliteRadio");
        // Without a SatelliteRadio entry nothing is loaded, so channelMap stays empty and every
        // channel lookup falls back to demo text.
        if(demo == null){
            channelInfo = new HashMap<>();
            return;
        }
        Map<String, Object> radioStationListMap = (Map<String, Object>) demo.get("RadioStationList");
        Map<String, Object> presetStationListMap = (Map<String, Object>) demo.get("Presets");

        for (Map.Entry<String, Object> station : radioStationListMap.entrySet()) {
            // A fresh map is needed for each station because channelMap keeps a reference to it;
            // reusing one map would leave every channel showing the last station.
            channelInfo = new HashMap<>();
            Map<String, Object> stationMap = (Map<String, Object>) station.getValue();
            // Channel numbers arrive as strings and are stored as Integer, so the map key and the
            // stored "ChannelNumber" value match the ints that setChannel works with.
            int channel = Integer.parseInt((String) stationMap.get("ChannelNumber"));
            if(maxChannelNumber < channel) {
                maxChannelNumber = channel;
            }
            channelInfo.put("ArtistName", stationMap.get("ArtistName"));
            channelInfo.put("CategoryName", stationMap.get("CategoryName"));
            channelInfo.put("ChannelName", stationMap.get("ChannelName"));
            channelInfo.put("ChannelNumber", channel);
            channelInfo.put("SongTitle", stationMap.get("SongTitle"));
            channelMap.put(channel, channelInfo);
        }

        for (Map.Entry<String, Object> preset : presetStationListMap.entrySet()) {
            // Both the slot number and its channel arrive as strings, so an entry "3" -> "105"
            // stores preset 3 as channel 105.
            presetMap.put(Integer.parseInt(preset.getKey()), Integer.parseInt((String) preset.getValue()));
        }
    }

    /**
     * Returns the stored artist, or fixed demo text when the channel has no station; a station
     * loaded without an artist still gives null.
     */
    public String getArtistName(int ChannelID){
        String name;
        if(channelMap.get(ChannelID) != null) name = (String) channelMap.get(ChannelID).get("ArtistName");
        else name = "Demo - Artist Name";
        return name;
    }

    public String getCategoryName(int ChannelID){
        String name;
        if(channelMap.get(ChannelID) != null) name = (String) channelMap.get(ChannelID).get("CategoryName");
        else name = "Demo - Category Name";
        return name;
    }

    public String getChannelName(int ChannelID){
        String name;
        if(channelMap.get(ChannelID) != null) name = (String) channelMap.get(ChannelID).get("ChannelName");
        else name = "Demo - Channel Name";
        return name;
    }

    public String getSongTitle(int ChannelID){
        String name;
        if(channelMap.get(ChannelID) != null) name = (String) channelMap.get(ChannelID).get("SongTitle");
        else name = "Demo - Song Title";
        return name;
    }


    public String getCurrentChannelNumber() {
        return Integer.toString(currentChannelNumber);
    }

    public String getCurrentArtistName() {
        return getArtistName(currentChannelNumber);
    }

    public String getCurrentCategoryName() {
        return getCategoryName(currentChannelNumber);
    }

    public String getCurrentChannelName() {
        return getChannelName(currentChannelNumber);
    }

    public String getCurrentSongTitle() {
        return getSongTitle(currentChannelNumber);
    }


    public void setChannel(int controlValue) {
        // Out-of-range values are clamped to the nearest end rather than rejected: with channels
        // 1..150, setChannel(0) gives 1 and setChannel(200) gives 150.
        if(controlValue < minChannelNumber || controlValue > maxChannelNumber ) {
            if(controlValue < minChannelNumber) {
                currentChannelNumber = minChannelNumber;
            }
            else {
                currentChannelNumber = maxChannelNumber;
            }
        }
        else {
            currentChannelNumber = controlValue;
        }
    }

    public void channelUp() {
        // Stepping past either end wraps around; any other step goes through setChannel, which
        // also pulls a value outside the range back in, so stepping up from NULL_VAL gives 0,
        // which becomes minChannelNumber.
        if(currentChannelNumber == maxChannelNumber) setChannel(minChannelNumber);
        else {
            currentChannelNumber++;
            setChannel(currentChannelNumber);
        }
    }

    public void channelDown() {
        if(currentChannelNumber == minChannelNumber) setChannel(maxChannelNumber);
        else {
            currentChannelNumber--;
            setChannel(currentChannelNumber);
        }
    }

    public void setPreset(int controlValue) {
        // Slots outside 1..maxPresetNumber are ignored and leave both the preset and the channel
        // unchanged; a slot in range but absent from presetMap tunes to NULL_VAL.
        if(controlValue > 0 && controlValue <= maxPresetNumber) {
            currentPresetNumber = controlValue;
            if(presetMap.get(currentPresetNumber) != null) currentChannelNumber = presetMap.get(currentPresetNumber);
            else currentChannelNumber = NULL_VAL;
        }
    }

    public void presetUp() {
        // Wraps from the last slot to the first, as presetDown wraps the other way; each step also
        // recalls that slot's channel.
        if(currentPresetNumber == maxPresetNumber) setPreset(minPresetNumber);
        else {
            currentPresetNumber++;
            setPreset(currentPresetNumber);
        }
    }

    public void presetDown() {
        if(currentPresetNumber == minPresetNumber) setPreset(maxPresetNumber);
        else {
            currentPresetNumber--;
            setPreset(currentPresetNumber);
        }
    }

    public void pressNumberButton(int buttonValue) {
        // The check runs before a digit is added, so entry stops at five digits: pressing
        // 1,2,3,4,5 gives 12345, and any later digit is ignored because the buffer is already
        // above 9999.
        if(channelNumberBuffer < 9999) {
            channelNumberBuffer *= 10;
            channelNumberBuffer += buttonValue;
        }
    }

    public void pressNumberEnter() {
       // setChannel clamps the typed number into the loaded range, and the buffer is then reset so
       // the next entry starts from zero.
       setChannel(channelNumberBuffer);
       channelNumberBuffer = 0;
    }

    public void channelDirect() {
       channelNumberBuffer = 0;
    }
}
