/*
 * Copies every data field of a State into a separate object that Session posts on the bus after
 * each transition.
 */
package com.selrono.platform.ota.Session;

/**
 * Snapshot of a {@link State}, posted on the bus on each state transition.
 */
public class OTAStateEvent extends State {

    public OTAStateEvent(State otaState) {
        current = otaState.current;
        previous =  otaState.previous;
        downloadVersionCode =  otaState.downloadVersionCode;
        downloadVersionName =  otaState.downloadVersionName;
        hasDownload =  otaState.hasDownload;
        downloadComplete =  otaState.downloadComplete;
        installComplete =  otaState.installComplete;
        fileID =  otaState.fileID;
        updateFile =  otaState.updateFile;
    }

    @Override
    protected void saveState(boolean saveNow) {

    }

    /**
     * Both persistence hooks are empty, so the loadState call in the State constructor reads
     * nothing, and the copy made afterwards holds the values.
     */
    @Override
    protected void loadState() {

    }
}
