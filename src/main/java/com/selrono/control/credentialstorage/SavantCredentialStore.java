/*
 * Stores cloud-user and per-system credentials as two encrypted JSON files in the app's files
 * directory. Connection info and permissions are kept as plain JSON files under the app base
 * directory. System credentials live in one JSON object keyed by each system's hostUID, so every
 * put or delete loads the whole file, changes one entry and rewrites it. loadCredentials,
 * saveCredentials and deleteCredentials pick the user or system file by a flag, and encryption
 * uses the key from CryptUtils. CredentialStorageManager reads from this class and then clears it
 * when moving data into SavantCredentialStoreV2.
 */
package com.selrono.control.credentialstorage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.utility.CryptUtils;
import com.selrono.control.utility.JSONLoader;
import com.selrono.control.utility.JSONToFile;
import com.selrono.control.utility.SavantFileUtils;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
/*package*/ class SavantCredentialStore implements CredentialStorage {

    private final String TAG = SavantCredentialStore.class.getSimpleName();

    private Context mContext;

    public SavantCredentialStore (Context context) {
        mContext = context;
    }

    @Override
    public SavantUser getCloudUser() {
        SavantUser user = null;
        // Reads the user file; a missing or undecryptable file yields null.
        JSONObject json = loadCredentials(true);
        if(json != null) {
            user = new SavantUser(json);
            // A parsed user with neither email nor permissions counts as no user. Otherwise its
            // permissions are replaced by whatever permissions.json holds, which is null when that
            // file is absent.
            if(user.email == null && user.permissions == null) {
                user = null;
            } else {
                user.permissions = getSavantPermissions();
            }
        }
        return user;
    }

    @Override
    public void removeAll(CredentialStorage.AccountRemovalCallback callback) {
        // Deletes both credential files before removing the key store. The callback reports true
        // even if a delete fails, since failures are only logged.
        deleteCredentials(false);
        deleteCredentials(true);
        CryptUtils.removeKeyStore(mContext);

        if(callback != null) callback.onAccountRemoved(true);
    }

    @Override
    public void clearSystemCredentials(CredentialStorage.AccountRemovalCallback callback) {
        deleteCredentials(false);

        if(callback != null) callback.onAccountRemoved(true);
    }

    @Override
    public JSONObject getSystemCredentials(SavantHome system) {
        if(system != null && system.hostUID != null) {
            JSONObject credentialSet;
            JSONObject credentials = loadCredentials(false);

            if(credentials != null) {
                // Returns the entry stored under this hostUID, or null when it is absent or is not
                // a JSON object.
                credentialSet = credentials.optJSONObject(system.hostUID);
            } else {
                credentialSet = null;
            }

            return credentialSet;
        } else if(system == null) {
            Log.w(TAG, "Cannot get system credential due to system being null");
        } else {
            Log.w(TAG, "Cannot get system credential due to " + system.toString() + "'s UID being null");
        }

        return null;
    }

    @Override
    public void putSystemCredentials(SavantHome system, JSONObject credentialSet) {
        if(system != null && system.hostUID != null) {
            JSONObject credentials = loadCredentials(false);
            // When the file is missing or cannot be decrypted or parsed, this starts from an empty
            // object, so the rewritten file holds only this system's entry.
            if(credentials == null) credentials = new JSONObject();

            try {
                credentials.put(system.hostUID, credentialSet);
            } catch (Exception ignored) {

            }

            saveCredentials(credentials, false);
        } else if(system == null) {
            Log.w(TAG, "Cannot put system credential due to system being null");
        } else {
            Log.w(TAG, "Cannot put system credential due to " + system.toString() + "'s UID being null");
        }
    }

    @Override
    public void deleteSystemCredentials(SavantHome system, CredentialStorage.AccountRemovalCallback callback) {
        if(system != null && system.hostUID != null) {
            JSONObject credentials = loadCredentials(false);
            if(credentials != null) {
                // Nothing is written when the file is missing or unreadable, and the callback
                // below still reports true in every branch.
                credentials.remove(system.hostUID);
                saveCredentials(credentials, false);
            }
        } else if(system == null) {
            Log.w(TAG, "Cannot delete system credential due to system being null");
        } else {
            Log.w(TAG, "Cannot delete system credential due to " + system.toString() + "'s UID being null");
        }

        if(callback != null) callback.onAccountRemoved(true);
    }

    @Override
    public void putCloudUser(SavantUser user) {
        saveCredentials(user.toJSON(), true);
    }

    @Override
    public SavantHome getSavantHome() {
        // The file's existence isn't checked here, unlike in getSavantPermissions, so a SavantHome
        // is always built. Callers such as performSavantHomeMigration test hostUID, homeID and
        // name for null to recognise an empty result.
        File connectionInfoFile = new File(Savant.paths.getBaseDir(), "connection-info.json");
        Log.d(TAG, "Reading connection info from: " + connectionInfoFile);
        JSONObject json = JSONLoader.FileToJSONObject(connectionInfoFile);
        return new SavantHome(json);
    }

    @Override
    public void putSavantHome(SavantHome home) {
        JSONObject json = home.toJSON();
        File connectionInfoFile = new File(Savant.paths.getBaseDir(), "connection-info.json");
        Log.d(TAG, "Saving out the connection info to: " + connectionInfoFile);
        JSONToFile.Write(json, connectionInfoFile);
    }

    @Override
    public void removeSavantHome() {
        File connectionInfoFile = new File(Savant.paths.getBaseDir(), "connection-info.json");
        FileUtils.deleteQuietly(connectionInfoFile);
    }

    @Override
    public SavantPermissions getSavantPermissions() {
        File permissionInfoFile = new File(Savant.paths.getBaseDir(), "permissions.json");

        if (permissionInfoFile.exists()) {
            JSONObject json = JSONLoader.FileToJSONObject(permissionInfoFile);
            return new SavantPermissions(json);
        }

        return null;
    }

    @Override
    public void putSavantPermissions(SavantPermissions permissions) {
        File permissionInfoFile = new File(Savant.paths.getBaseDir(), "permissions.json");
        // Permissions go through toMap and mapToJSON before being written, while the user is
        // written through toJSON.
        JSONToFile.Write(JSONLoader.mapToJSON(permissions.toMap()), permissionInfoFile);
    }

    public void removeSavantPermissions() {
        File permissionInfoFile = new File(Savant.paths.getBaseDir(), "permissions.json");
        FileUtils.deleteQuietly(permissionInfoFile);
    }

    /**
     * This overload with no argument lists every stored system, and each key becomes a SavantHome
     * with only hostUID set. Keys that are empty or whose value isn't a JSON object are logged and
     * left out. It returns null when the file is missing or unreadable, or when it holds no keys,
     * because JSONObject.names() is null for an empty object.
     */
    public Map<SavantHome, JSONObject> getSystemCredentials() {
        JSONObject systems = loadCredentials(false);
        if (systems != null) {
            Map<SavantHome, JSONObject> systemDetailsMap = new HashMap<>();
            JSONArray keys = systems.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String hostUID = null;
                    JSONObject systemDetails = null;
                    try {
                        hostUID = keys.getString(i);
                        systemDetails = systems.getJSONObject(hostUID);
                    } catch (JSONException e) {
                        Log.e(TAG, "An error occurred while trying to get the credentials", e);
                    }
                    if(!TextUtils.isEmpty(hostUID) && systemDetails != null && !TextUtils.isEmpty(systemDetails.toString())) {
                        SavantHome savantHome = new SavantHome();
                        savantHome.hostUID = hostUID;
                        systemDetailsMap.put(savantHome, systemDetails);
                    } else {
                        Log.w(TAG, "Cannot obtain credentials for SavantHome hostUID: " + hostUID);
                    }
                }
                return systemDetailsMap;
            }
        }
        return null;
    }

    private void saveCredentials(JSONObject jsonObject, boolean isUser) {

        try {
            // The whole object is serialised and encrypted in one piece. Any exception, including
            // one from key lookup, is logged and not rethrown, so callers can't tell that a save
            // failed.
            byte[] dat = CryptUtils.encrypt(CryptUtils.getKey(mContext), jsonObject.toString());
            File file;
            if (isUser) {
                // The user file and the system file differ only by name. The same pair of names
                // appears in loadCredentials and deleteCredentials, and all three must agree.
                file = new File(mContext.getFilesDir().getPath().concat("/uihqewknscl"));
            } else {
                file = new File(mContext.getFilesDir().getPath().concat("/uihqewkns"));
            }

            SavantFileUtils.writeBytesToFile(file, dat);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred while trying to save the credentials", e);
        }
    }

    private JSONObject loadCredentials(boolean isUser) {
        File file;
        if (isUser) {
            file = new File(mContext.getFilesDir().getPath().concat("/uihqewknscl"));
        } else {
            file = new File(mContext.getFilesDir().getPath().concat("/uihqewkns"));
        }

        // A missing file returns null without logging. Decrypt or parse failures also return null
        // but are logged, with the exception attached only for JSON errors.
        if (!file.exists()) return null;
        JSONObject jsonObject = null;

        try {
            String data = CryptUtils.decrypt(CryptUtils.getKey(mContext), FileUtils.readFileToByteArray(file));
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, "A JSON error occurred while attempting to load the cached credentials", e);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred while attempting to load the cached credentials");
        }

        return jsonObject;
    }

    private void deleteCredentials(boolean isUser) {
        File file;
        if (isUser) {
            file = new File(mContext.getFilesDir().getPath().concat("/uihqewknscl"));
        } else {
            file = new File(mContext.getFilesDir().getPath().concat("/uihqewkns"));
        }

        // A missing file counts as already deleted, and a failed delete is logged but not reported
        // to callers.
        if (!file.exists()) return;

        if (!file.delete()) {
            Log.e(TAG, "An error occurred while attempting to clear the cached credentials");
        }
    }
}
