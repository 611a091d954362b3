/*
 * Holds the asset paths that demo mode loads: one SQLite database name, several JSON files and one
 * video path. Every field is a public, mutable string, and DEFAULT carries the stock demo names.
 */
package com.selrono.core.data.simulation;

public class SavantDemoAssets {

    /**
     * DEFAULT is one shared, mutable instance, so a change to any of its fields is seen by every
     * caller that reads it.
     */
    public static final SavantDemoAssets DEFAULT = new SavantDemoAssets();

    public String config;
    public String serviceData;
    public String states;
    public String tilingStates;
    public String scenes;
    public String lmqData;
    public String channelFavorites;
    public String uiManifest;
    public String keyPadRoomDefinitions;
    public String entryTimelines;
    public String entryVideo;
    public String lmq3Data;
    public String settings;

    static {
        // This block runs after DEFAULT has been constructed, because static initializers execute
        // in textual order. If it ran first, DEFAULT would still be null here.
        DEFAULT.config = "demo-serviceImplementation.sqlite";
        DEFAULT.serviceData = "demo-service-data.json";
        DEFAULT.states = "demo-states.json";
        DEFAULT.tilingStates = "tiling-demo-states.json";
        DEFAULT.scenes = "demo-scenes.json";
        DEFAULT.lmqData = "demo-lmq-data.json";
        DEFAULT.channelFavorites = "demo-favorite-channels-tv.json";
        DEFAULT.uiManifest = "demo-uimanifest.json";
        DEFAULT.keyPadRoomDefinitions = "demo-keyPadRoomDefinitions.json";
        DEFAULT.entryTimelines = "demo-entry-timeline.json";
        DEFAULT.entryVideo = "demo-entryImages/entryCameraFeedDemoVideo.mp4";
        DEFAULT.lmq3Data = "demo-music-data.json";
    }

}
