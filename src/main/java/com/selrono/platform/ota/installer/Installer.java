/*
 * Installs a downloaded update package off the main thread. An AsyncTask makes an "unpacked"
 * folder beside the file, untars the package into it, runs update.sh from there, deletes the
 * package and the folder, and maps the exit code to a message. The result is posted on the bus as
 * an InstallEvent: COMPLETE for 0, FAIL otherwise. Failures also go to the host log. The
 * mInstalling flag makes calls do nothing while an earlier install task is running.
 */
package com.selrono.platform.ota.installer;

import android.os.AsyncTask;
import android.util.Log;

import com.selrono.logs.Slog;
import com.selrono.platform.ota.events.InstallEvent;
import com.selrono.platform.utils.ShellProxy;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Installer {
    private static final String TAG = "Installer";

    public Bus mBus;
    /**
     * Set in onPreExecute and cleared in onPostExecute or onCancelled.
     */
    private boolean mInstalling = false;

    public Installer(Bus bus) {
        mBus = bus;
    }

    /**
     * Method to install the update
     *
     * @param file the file downloaded
     */
    public void installUpdate(final File file) {
        // A call made while an install is running returns silently and posts no event.
        if (!mInstalling) {
            // The size is read up front because the background step deletes the file, and the
            // failure log needs it afterwards.
            final long otaFileSize = file.length();
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    mInstalling = true;
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    // Get the downloaded file name.
                    String fileName = file.getName();
                    // Get the path of that file.
                    File filePath = file.getParentFile();
                    // Before untarring the contents creating a new path to uncompress it.
                    File newFilePath = new File(filePath, "unpacked");

                    Log.d(TAG, "Update file size: " + otaFileSize);

                    // Create the folder to untar into if it doesn't exist.
                    try {
                        // forceMkdir does nothing when the directory already exists, so a leftover
                        // folder is unpacked over.
                        FileUtils.forceMkdir(newFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Failed to create unpack folder", e);
                        return -1;
                    }

                    // Untar the package.
                    ShellProxy.Builder unTar = ShellProxy.buildCommands("tar", "-C",
                            "./unpacked", "-xvf", "./" + fileName);
                    // The relative paths ./unpacked and ./fileName only resolve because the
                    // command runs in the package's parent folder.
                    unTar.workingDirectory(filePath);
                    unTar.logs(true, true, 5);
                    int unTarResult = unTar.execute();
                    // When untar fails, the package is kept and only the partial folder is
                    // removed.
                    if (unTarResult != 0) {
                        Log.e(TAG, "Unpacking update failed with exit code " + unTarResult);
                        FileUtils.deleteQuietly(newFilePath);
                        return -1;
                    }

                    // Call the update script in the folder, which untarred it.
                    ShellProxy.Builder otaUpdate = ShellProxy.buildCommands("./update.sh");
                    // update.sh is resolved inside the unpacked folder, so it must sit at the top
                    // level of the package.
                    otaUpdate.workingDirectory(newFilePath);
                    otaUpdate.logs(true, true, 5);
                    // This exit code becomes the task result whatever it is, and the cleanup below
                    // runs in every case.
                    int result = otaUpdate.execute();

                    Log.e(TAG, "Update images flashed.");

                    // After everything is done delete the downloaded OTA file.
                    if (!FileUtils.deleteQuietly(file)) {
                        Log.w(TAG, "Failed to delete OTA file");
                    }

                    // Remove the unpacked directory as well
                    if (!FileUtils.deleteQuietly(newFilePath)) {
                        Log.w(TAG, "Failed to delete untar folder");
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    mInstalling = false;
                    String errorMessage = "Unrecognized Error Code";

                    // Codes 1 to 7 name update.sh outcomes, -1 also covers the folder and untar
                    // failures above, and any other code keeps the default text.
                    switch (result) {
                        case 0:
                            errorMessage = "OTA Update files are installed.";
                            break;
                        case 1:
                            errorMessage = "Missing Checksum file";
                            break;
                        case 2:
                            errorMessage = "boot image is missing";
                            break;
                        case 3:
                            errorMessage = "system image is missing";
                            break;
                        case 4:
                            errorMessage = "Checksum failed";
                            break;
                        case 5:
                            errorMessage = "Cannot fetch current boot partition";
                            break;
                        case 6:
                            errorMessage = "Failed to write boot image";
                            break;
                        case 7:
                            errorMessage = "Failed to write system image";
                            break;
                        case -1:
                            errorMessage = "update.sh execution failed";
                            break;
                    }

                    Log.e(TAG, "OTA Result Code : " + result + ", Message : " + errorMessage);

                    // Any nonzero code, including an unrecognized one, is reported as FAIL.
                    mBus.post(new InstallEvent(result == 0 ? InstallEvent.Type.COMPLETE : InstallEvent.Type.FAIL, result, errorMessage));

                    if (result != 0) {
                        Slog.host.e("OTA-Installer", "Failed to install update. Error: " + errorMessage + " Update Size: " + otaFileSize);
                    }
                }

                @Override
                protected void onCancelled() {
                    // Clears the guard so that a cancelled task does not block later installs.
                    mInstalling = false;
                }
            }.execute();
        }
    }
}
