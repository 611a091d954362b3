/*
 * Backs State with the app settings store. saveState writes the download version, the three
 * progress flags, the file ID and the update-file path under fixed keys. loadState, which the
 * State constructor calls, reads them back. The current and previous state numbers are not stored,
 * so a reloaded State starts at START and Session decides where to resume from the flags alone.
 */
package com.selrono.platform.ota.Session;

import com.selrono.Savant;

import java.io.File;

public class PersistentState extends State {

    @Override
    protected void saveState(boolean saveNow) {
        Savant.settings.getAppSettings().put("versionCode", downloadVersionCode);
        Savant.settings.getAppSettings().put("versionName", downloadVersionName);
        Savant.settings.getAppSettings().put("hasDownload", hasDownload);
        Savant.settings.getAppSettings().put("downloadComplete", downloadComplete);
        Savant.settings.getAppSettings().put("installComplete", installComplete);
        Savant.settings.getAppSettings().put("fileID", fileID);
        // A null file removes the stored path, so once onRestart clears the file, no path is kept
        // in settings.
        if (updateFile != null) {
            Savant.settings.getAppSettings().put("updateFile", updateFile.getPath());
        } else {
            Savant.settings.getAppSettings().remove("updateFile");
        }
        // Without the flag the values are only put, and no immediate save is requested.
        if (saveNow) Savant.settings.getAppSettings().saveNow();
    }

    @Override
    protected void loadState() {
        downloadVersionCode = Savant.settings.getAppSettings().getLong("versionCode");
        downloadVersionName = Savant.settings.getAppSettings().getString("versionName");
        hasDownload = Savant.settings.getAppSettings().getBoolean("hasDownload");
        downloadComplete = Savant.settings.getAppSettings().getBoolean("downloadComplete");
        installComplete = Savant.settings.getAppSettings().getBoolean("installComplete");
        fileID = Savant.settings.getAppSettings().getString("fileID");
        String file = Savant.settings.getAppSettings().getString("updateFile");
        // When no path is stored, updateFile keeps its current value.
        if (file != null) updateFile = new File(file);
    }
}
