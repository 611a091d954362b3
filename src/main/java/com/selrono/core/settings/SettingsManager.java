/*
 * Keeps four key-value settings stores, each an in-memory JSON object backed by a settings.json
 * file under the app base directory: global per system, user per system and user, local per
 * system, and one app-wide store. A write goes into the JSON object under a lock. A delayed
 * background save then writes it to disk, and, when sync is requested, the change is batched and
 * sent to the host's userData app as a SaveSetting or DeleteSetting request. Bus events drive the
 * reverse path: version maps trigger FetchSetting requests, and the replies are converted back
 * into JSON and stored without being synced again. setSystem and setUser only record the context,
 * so refreshSettings must follow to rebuild the stores on the new paths.
 */
package com.selrono.core.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.dis.DISResultsUpdateEvent;
import com.selrono.control.events.settings.AnySettingsUpdateEvent;
import com.selrono.control.events.settings.GlobalSettingsEvent;
import com.selrono.control.events.settings.InterfaceSettingsUpdateEvent;
import com.selrono.control.events.settings.SettingUpdateEvent;
import com.selrono.control.events.settings.SettingsType;
import com.selrono.control.events.settings.UserSettingsEvent;
import com.selrono.control.events.states.trueimage.ColorFavoritesUpdateEvent;
import com.selrono.control.trueimage.ColorFavorite;
import com.selrono.control.utility.HandlerThreadPool;
import com.selrono.control.utility.JSONLoader;
import com.selrono.control.utility.JSONToFile;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the current store instances and the current system and user they were built for, and
 * subscribes to the bus events that carry setting versions and fetched values.
 */
public class SettingsManager extends BaseSavantComponent {
    private static final String TAG = "SettingsManager";

    private LocalSettings mLocalSettings;
    private AppSettings mAppSettings;
    private UserSettings mUserSettings;
    private GlobalSettings mGlobalSettings;

    private SavantUser mCurrentUser;
    private SavantHome mCurrentSystem;

    /**
     * The first refreshSettings runs with no system or user, so the stores start on the "unknown"
     * system path and the "guest" user path until refreshSettings is called again.
     */
    public SettingsManager(Context context) {
        refreshSettings();
    }

    public LocalSettings getLocalSettings() {
        return mLocalSettings;
    }

    public AppSettings getAppSettings() {
        return mAppSettings;
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public GlobalSettings getGlobalSettings() {
        return mGlobalSettings;
    }

    /**
     * Only records the system; the existing stores keep their old paths until refreshSettings
     * builds new ones.
     */
    public void setSystem(SavantHome system) {
        mCurrentSystem = system;
    }

    public SavantHome getCurrentSystem() {
        return mCurrentSystem;
    }

    public void setUser(SavantUser user) {
        mCurrentUser = user;
    }

    public SavantUser getUser() {
        return mCurrentUser;
    }

    /**
     * Each new store reads its file inside its constructor, so the system and user must be set
     * before this call. The old store objects are replaced, not reloaded.
     */
    public void refreshSettings() {
        mLocalSettings = new LocalSettings(mCurrentSystem, mCurrentUser);
        mAppSettings = new AppSettings(mCurrentSystem, mCurrentUser);
        mUserSettings = new UserSettings(mCurrentSystem, mCurrentUser);
        mGlobalSettings = new GlobalSettings(mCurrentSystem, mCurrentUser);
    }

    /**
     * Empties the in-memory values and pending sync buffers of the global, user and local stores;
     * the app store is left as it is and no file is touched.
     */
    public void clearCachedSettings() {
        mGlobalSettings.clearCache();
        mUserSettings.clearCache();
        mLocalSettings.clearCache();
    }

    /**
     * Runs after the in-memory clear so the stores no longer hold the values whose files are being
     * removed.
     */
    public void clearSettings() {
        clearCachedSettings();

        mGlobalSettings.getSettingsFile().delete();
        mUserSettings.getSettingsFile().delete();
        mLocalSettings.getSettingsFile().delete();
    }

    /**
     * Global store: one file per system, and every synced change is sent with the global flag set
     * to true.
     */
    public static class GlobalSettings extends BaseSettings {
        private static final String TAG = GlobalSettings.class.getSimpleName();

        GlobalSettings(final SavantHome system, final SavantUser user) {
            super(system, user);
        }

        @Override
        public void notifySettingUpdated(final String key, final Object value) {
            // Posts a bus event tagged GLOBAL so subscribers can tell which store changed.
            SavantBus.shared.post(new SettingUpdateEvent(SettingsType.GLOBAL, key, value));
        }

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        protected File getSettingsFile() {
            File basePath = getBasePath();
            return new File(basePath, "settings.json");
        }

        @Override
        protected void syncSettings(final String key, final Object value) {
            SavantMessages.DISRequest disRequest = new SavantMessages.DISRequest();
            Map<Object, Object> arg = new HashMap<>();
            disRequest.requestArguments = arg;
            disRequest.app = "userData";
            arg.put("key", key);
            arg.put("global", true);

            if(null == value) {
                disRequest.request = "DeleteSetting";
                Savant.control.sendMessage(disRequest);
                return;
            }

            disRequest.request = "SaveSetting";

            //Convert JSONArray to List
            if(key.startsWith("favorites.")){
                List favoritesList = new ArrayList<Map<String, String>>();
                try {
                    JSONArray favoritesArray = new JSONArray(value.toString());
                    for (int i = 0; i < favoritesArray.length(); ++i) {
                        JSONObject favoritesObject = favoritesArray.getJSONObject(i);
                        Map<String, String> favoritesMap = new HashMap<>();

                        favoritesMap.put("channelNum", favoritesObject.getString("channelNum"));
                        favoritesMap.put("imageRef", favoritesObject.optString("imageRef"));
                        favoritesMap.put("channelDescription", favoritesObject.optString("channelDescription"));
                        favoritesMap.put("id", favoritesObject.optString("id"));

                        favoritesList.add(favoritesMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arg.put("value", favoritesList);
            } else {
                arg.put("value", value);
            }

            Savant.control.sendMessage(disRequest);
        }

        public File getImageFolder() {
            File basePath = getBasePath();
            return new File(basePath, "images");
        }

        /**
         * Resolves to <base>/savant-settings/global/<hostUID>, falling back to "unknown" when
         * there is no system or no hostUID.
         */
        private File getBasePath() {
            File appDir = Savant.paths.getBaseDir();
            File settingsDir = new File(appDir, "savant-settings");
            File globalSettingsDir = new File(settingsDir, "global");

            String systemUID = "unknown";
            if (mSystem != null && mSystem.hostUID != null) {
                systemUID =  mSystem.hostUID;
            }
            return new File(globalSettingsDir, systemUID);
        }
    }

    /**
     * Per-user store: one file per system and user, and every synced change is sent with the
     * global flag set to false.
     */
    public static class UserSettings extends BaseSettings {
        private static final String TAG = UserSettings.class.getSimpleName();

        UserSettings(final SavantHome system, final SavantUser user) {
            super(system, user);
        }

        @Override
        public void notifySettingUpdated(final String key, final Object value) {
            SavantBus.shared.post(new SettingUpdateEvent(SettingsType.USER, key, value));
        }

        @Override
        public String getName() {
            return TAG;
        }

        @Override
        protected File getSettingsFile() {
            File basePath = getBasePath();
            return new File(basePath, "settings.json");
        }

        @Override
        protected void syncSettings(final String key, final Object value) {
            SavantMessages.DISRequest disRequest = new SavantMessages.DISRequest();
            Map<Object, Object> arg = new HashMap<>();
            disRequest.requestArguments = arg;
            disRequest.app = "userData";
            arg.put("key", key);
            arg.put("global", false);

            if(null == value) {
                disRequest.request = "DeleteSetting";
                Savant.control.sendMessage(disRequest);
                return;
            }

            disRequest.request = "SaveSetting";

            //Convert JSONArray to List
            if(key.startsWith("favorites.")){
                List favoritesList = new ArrayList<Map<String, String>>();
                try {
                    JSONArray favoritesArray = new JSONArray(value.toString());
                    for (int i = 0; i < favoritesArray.length(); ++i) {
                        JSONObject favoritesObject = favoritesArray.getJSONObject(i);
                        Map<String, String> favoritesMap = new HashMap<>();

                        favoritesMap.put("channelNum", favoritesObject.getString("channelNum"));
                        favoritesMap.put("imageRef", favoritesObject.optString("imageRef"));
                        favoritesMap.put("channelDescription", favoritesObject.optString("channelDescription"));
                        favoritesMap.put("id", favoritesObject.optString("id"));

                        favoritesList.add(favoritesMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arg.put("value", favoritesList);
            } else if (key.startsWith("dynamicObjects")) {
                // Retain both the shownObjects and hiddenObjects list
                Map<String, Object> mapWithDynamicObjects = new HashMap<>();
                // The value must already be a JSONObject. Any other type throws a
                // ClassCastException here, which SyncRunnable's handler logs; the entries still
                // unsent are then neither sent nor cleared.
                JSONObject dynamicObjectsJSONMap = (JSONObject)value;
                // Both lists are put into the map only after both arrays are read. If
                // hiddenObjects is missing, the JSONException skips both puts and an empty map is
                // sent.
                try {
                    JSONArray shownObjects = dynamicObjectsJSONMap.getJSONArray("shownObjects");
                    JSONArray hiddenObjects = dynamicObjectsJSONMap.getJSONArray("hiddenObjects");
                    List<String> shownObjectsList = new ArrayList<>();
                    List<String> hiddenObjectsList = new ArrayList<>();
                    for(int i = 0; i < shownObjects.length(); i++) {
                        shownObjectsList.add(shownObjects.getString(i));
                    }
                    for(int i = 0; i < hiddenObjects.length(); i++) {
                        hiddenObjectsList.add(hiddenObjects.getString(i));
                    }
                    mapWithDynamicObjects.put("shownObjects", shownObjectsList);
                    mapWithDynamicObjects.put("hiddenObjects", hiddenObjectsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arg.put("value", mapWithDynamicObjects);
            } else if (key.startsWith("servicesFirst.serviceOrder")) {
                // Retain the service order
                List<String> listWithServiceOrder = new ArrayList<>();
                try {
                    // Parses the value's text as an array of service names in order; on a parse
                    // error the entries read so far are sent.
                    JSONArray servicesOrder = new JSONArray(value.toString());
                    for (int i = 0; i < servicesOrder.length(); ++i) {
                        listWithServiceOrder.add(servicesOrder.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arg.put("value", listWithServiceOrder);
            } else {
                arg.put("value", value);
            }

            Savant.control.sendMessage(disRequest);
        }

        public File getImageFolder() {
            File basePath = getBasePath();
            return new File(basePath, "images");
        }

        /**
         * Resolves to <base>/savant-settings/user/<hostUID or "unknown">/<user id or "guest">, so
         * each user on a system gets its own file.
         */
        private File getBasePath() {
            File appDir = Savant.paths.getBaseDir();
            File settingsDir = new File(appDir, "savant-settings");
            File userSettingsDir = new File(settingsDir, "user");

            String systemUID = "unknown";
            if (mSystem != null && mSystem.hostUID != null) {
                systemUID =  mSystem.hostUID;
            }

            String userID = "guest";
            if (mUser != null && mUser.id != null) {
                userID = mUser.id;
            }

            File systemSettingsDir = new File(userSettingsDir, systemUID);
            return new File(systemSettingsDir, userID);
        }
    }

    /* Wrapper class to enable dedicated storage for the app */
    public static class AppSettings extends LocalSettings {
        /**
         * Inherits LocalSettings' image-version cache and its empty sync step, so app settings
         * never reach the host.
         */
        AppSettings(final SavantHome system, final SavantUser user) {
            super(system, user);
        }

        @Override
        public void notifySettingUpdated(final String key, final Object value) {
            // Tags events APP so listeners can tell this store apart from the local store it
            // extends.
            SavantBus.shared.post(new SettingUpdateEvent(SettingsType.APP, key, value));
        }

        @Override
        protected File getBasePath() {
            File appDir = Savant.paths.getBaseDir();
            File settingsDir = new File(appDir, "savant-settings");
            return new File(settingsDir, "local-app");
        }

        @Override
        public String getName() {
            return "AppSettings";
        }
    }

    /**
     * Device-only store for one system. Nothing is sent to the host, and it also keeps a
     * filename-to-version map saved under the "ImageVersions" key of its own settings file.
     */
    public static class LocalSettings extends BaseSettings  {
        /**
         * Guarded by mMapLock, separate from the base store's lock, so reading versions does not
         * block on settings writes.
         */
        private Map<String, Integer> mImageVerMap;
        private ReentrantReadWriteLock mMapLock = new ReentrantReadWriteLock();

        LocalSettings(SavantHome system, SavantUser user) {
            super(system, user);
            // Runs after the base constructor has loaded the file, so the saved "ImageVersions"
            // entry is already in memory.
            initializeImageVersionCache();
        }

        @Override
        protected void syncSettings(String key, Object value) {
            // Nothing to do.
        }

        @Override
        public void notifySettingUpdated(final String key, final Object value) {
            SavantBus.shared.post(new SettingUpdateEvent(SettingsType.LOCAL, key, value));
        }

        @Override
        public String getName() {
            return "LocalSettings";
        }

        @Override
        protected File getSettingsFile() {
            File basePath = getBasePath();
            return new File(basePath, "settings.json");
        }

        public File getImageFolder() {
            File basePath = getBasePath();
            return new File(basePath, "images");
        }

        protected File getBasePath() {
            File appDir = Savant.paths.getBaseDir();
            File settingsDir = new File(appDir, "savant-settings");
            File localSettingsDir = new File(settingsDir, "local");
            String systemUID = "unknown";

            if (mSystem != null && mSystem.hostUID != null) {
                systemUID =  mSystem.hostUID;
            }

            return new File(localSettingsDir, systemUID);
        }

        /**
         * Returns null for a filename that has no recorded version.
         */
        public Integer getImageVersion(String filename) {
            Integer version;
            mMapLock.readLock().lock();
            try {
                version = mImageVerMap.get(filename);
            } finally {
                mMapLock.readLock().unlock();
            }
            return version;
        }

        /**
         * The map is updated at once under the write lock, and persisting it is handed to the
         * background handler, so the caller does no JSON or file work.
         */
        public void setImageVersion(String filename, Integer version) {
            mMapLock.writeLock().lock();
            try {
                mImageVerMap.put(filename, version);
            } finally {
                mMapLock.writeLock().unlock();
            }

            // The background save goes through put with sync on, which schedules a file write and
            // posts a change event for "ImageVersions"; the sync step does nothing for this store.
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveImageVersions();
                }
            });
        }

        /**
         * Takes a snapshot of the map under the read lock and only then calls put, which takes the
         * base write lock, so the two locks are never held at the same time.
         */
        private void saveImageVersions() {
            JSONObject imageVersionsJSON = null;
            mMapLock.readLock().lock();
            try {
                imageVersionsJSON = JSONLoader.mapToJSON(mImageVerMap);
            } finally {
                mMapLock.readLock().unlock();
            }

            // Stored outside the map lock
            if(null != imageVersionsJSON) {
                put("ImageVersions", imageVersionsJSON);
            }

        }

        /**
         * Rebuilds the map from the "ImageVersions" object; if that key is absent or its
         * conversion yields null, the map stays empty. Keys are cast to String and values to
         * Integer.
         */
        public void initializeImageVersionCache() {
            mImageVerMap = new HashMap<>();
            Map<Object,Object> imagesMap = null;
            JSONObject imageMapJSON = (JSONObject)get("ImageVersions");
            if(null != imageMapJSON) {
                imagesMap = JSONLoader.JSONObjecToMap(imageMapJSON);
            }

            if(null != imagesMap) {
                mMapLock.writeLock().lock();
                try {
                    for (Map.Entry<Object, Object> entry : imagesMap.entrySet()) {
                        mImageVerMap.put((String) entry.getKey(), (Integer) entry.getValue());
                    }
                } finally {
                    mMapLock.writeLock().unlock();
                }
            }
        }

        /**
         * Writes the file at once on the calling thread instead of waiting for the delayed save.
         */
        public void saveNow() {
            localSaveNow();
        }
    }

    /**
     * Shared engine for the stores: a JSON object guarded by mLock, a delayed file write on a
     * background handler, and a buffer of changes sent to the host in batches on the main thread.
     */
    private static abstract class BaseSettings {
        /**
         * Field initializers run before the constructor body, so getName is called here before
         * subclass fields exist; every getName shown returns a constant.
         */
        protected Handler mAsyncHandler = HandlerThreadPool.getBackgroundHandler(getName()  + "-JSONSavingThread");
        protected Handler mMainHandler = new Handler(Looper.getMainLooper());

        private ReentrantReadWriteLock mLock;
        private JSONObject mSettings;
        /**
         * Pending host changes, key to latest value: writing the same key twice before a sync
         * keeps only the last value, and a null value means delete. Guarded by mLock.
         */
        private HashMap<String, Object> mSyncBuffer;

        /**
         * The delayed save scheduled last, kept so the next save request or a forced save can
         * cancel it.
         */
        private SaveRunnable mCurrentSavingRunnable;

        protected SavantHome mSystem;
        protected SavantUser mUser;

        /**
         * mSystem and mUser are set before loadSettings because the subclasses build the file path
         * from them.
         */
        BaseSettings(final SavantHome system, final SavantUser user) {
            mSyncBuffer = new HashMap<>();
            mLock = new ReentrantReadWriteLock();
            mSystem = system;
            mUser = user;
            loadSettings();
        }

        public abstract void notifySettingUpdated(final String key, final Object value);
        public abstract String getName();
        protected abstract File getSettingsFile();
        protected abstract void syncSettings(final String key, final Object value);

        /**
         * Creates the parent directories, takes the settings text under the lock, then writes the
         * file outside the lock so file I/O does not block readers or writers.
         */
        private class SaveRunnable implements Runnable {
            private File mDestination;

            SaveRunnable(final File destination) {
                mDestination = destination;
            }

            @Override
            public void run() {
                File dir = mDestination.getParentFile();
                if (dir != null) {
                    if (!dir.mkdirs()) {
                        // Although mkdirs() returns false on failure, it also returns
                        // false if the directory already exists.
                        if (!dir.isDirectory()) {
                            Log.w(TAG, "SaveRunnable is unable to make setting directory at path: " + dir);
                        }
                    }
                }

                String settingsJSON = "";
                mLock.writeLock().lock();
                try {
                    settingsJSON = mSettings.toString();
                } finally {
                    mLock.writeLock().unlock();
                }

                JSONToFile.WriteStr(settingsJSON, mDestination);
            }
        }

        /**
         * Sends every buffered change and empties the buffer. One is posted per synced save, so if
         * two puts of key "a" with values 1 then 2 both happen before the first runs, it sends
         * only a=2 and the second finds the buffer empty.
         */
        private class SyncRunnable implements Runnable {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    for (HashMap.Entry<String, Object> entry : mSyncBuffer.entrySet()) {
                        syncSettings(entry.getKey(), entry.getValue());
                    }
                    mSyncBuffer.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred while syncing settings." + e);
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        };

        /**
         * When the service has both a component and a serviceID, the key gets them as a suffix:
         * "volume" with component "Zone" and ID "7" becomes "volume.Zone.7". A null key is
         * ignored.
         */
        public void put(String key, Object value, Service service, final boolean sync) {
            if(null != key && null != mSettings) {
                if(null != service) {
                    if(null != service.component && null != service.serviceID) {
                        key = key + "." + service.component + "." + service.serviceID;
                    }
                }
                mLock.writeLock().lock();
                try {
                    // With org.json, putting a null value removes the key, and the buffered null
                    // then becomes a DeleteSetting request.
                    mSettings.put(key, value);
                    if(sync) {
                        mSyncBuffer.put(key, value);
                    }
                } catch (Exception e) {
                    Log.e("SettingsManager.put()", e.toString());
                } finally {
                    mLock.writeLock().unlock();
                }
                // The save and the notification still run if the put above threw and was logged.
                saveSettings(sync);

                // key was reassigned above, so a final copy is needed for the lambda. Listeners
                // run on the main thread.
                final String fullKey = key;
                mMainHandler.post(() ->notifySettingUpdated(fullKey, value));
            }
        }

        /**
         * Builds the key the same way as put and buffers a null to request deletion on the host.
         * Unlike put, it posts no change notification.
         */
        public void remove(String key, Service service, final boolean sync) {
            if(null != key && null != mSettings) {
                if(null != service) {
                    if(null != service.component && null != service.serviceID) {
                        key = key + "." + service.component + "." + service.serviceID;
                    }
                }
                mLock.writeLock().lock();
                try {
                    mSettings.remove(key);
                    if(sync) {
                        mSyncBuffer.put(key, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "remove() error : " + e.toString());
                } finally {
                    mLock.writeLock().unlock();
                }
                saveSettings(sync);
            }
        }

        public void put(String key, Object value) {
            put(key, value, (Service) null, true);
        }

        /**
         * sync false stores and saves locally without sending to the host, which is how values
         * fetched from the host are applied without being echoed back.
         */
        public void put(String key, Object value, final boolean sync) {
            put(key, value, (Service) null, sync);
        }

        /**
         * The primitive overloads box the value and always sync.
         */
        public void put(String key, long value) {
            put(key, value, (Service) null, true);
        }

        public void put(String key, int value) {
            put(key, value, (Service) null, true);
        }

        public void put(String key, boolean value) {
            put(key, value, (Service) null, true);
        }

        public void remove(String key) {
            remove(key, (Service) null, true);
        }

        public void remove(String key, final boolean sync) {
            remove(key, (Service) null, sync);
        }

        /**
         * mSettings is never null once the constructor has run, because loadSettings always leaves
         * an object in place. A missing key gives null through opt.
         */
        public Object get(String key, Service service) {
            Object val = null;

            if(null != key) {
                if (null != service) {
                    if (null != service.component && null != service.serviceID) {
                        key = key + "." + service.component + "." + service.serviceID;
                    }
                }
                mLock.readLock().lock();
                try {
                    val = mSettings.opt(key);
                } catch (Exception e) {
                    // Nothing to do, val is already null.
                } finally {
                    mLock.readLock().unlock();
                }
            }
            return val;
        }

        public Object get(String key) {
            return get(key, (Service) null);
        }

        /**
         * A value of any other type fails the cast and yields null rather than an exception.
         */
        public String getString(String key) {
            String val = null;
            Object obj = get(key, (Service) null);
            if(null != obj) {
                try {
                    val = (String)obj;
                }
                catch (Exception e) {
                    //Do nothing return null
                }
            }
            return val;
        }

        /**
         * A missing or non-Boolean value yields false.
         */
        public boolean getBoolean(String key) {
            boolean val = false;
            Object obj = get(key);
            if(null != obj) {
                try {
                    val = (Boolean)obj;
                }
                catch (Exception e) {
                    //Do nothing return false
                }
            }
            return val;
        }

        public long getLong(String key) {
            long val = 0;
            Object obj = get(key, (Service)null);
            if(null != obj) {
                try {
                    // Any stored number is returned as a long, including one read back from the
                    // file as an Integer. A missing key or a non-numeric value yields 0.
                    val = ((Number)obj).longValue();
                }
                catch (Exception e) {
                    //Do nothing return 0
                }
            }
            return val;
        }

        /**
         * Only an Integer passes the cast: a Long held in memory, as put(String, long) stores,
         * yields 0 here, while getLong accepts any Number.
         */
        public int getInt(String key) {
            int val = 0;
            Object obj = get(key, (Service)null);
            if(null != obj) {
                try {
                    val = (Integer)obj;
                }
                catch (Exception e) {
                    //Do nothing return 0
                }
            }
            return val;
        }

        /**
         * A missing file gives an empty store. If parsing throws or returns null when no object
         * was loaded before, the file is deleted and an empty object is used; on a later reload
         * the previous object is kept if parsing throws.
         */
        public void loadSettings() {
            File file = getSettingsFile();
            mLock.writeLock().lock();
            try {
                if(null == file || !file.exists()) {
                    mSettings = new JSONObject();
                    Log.w(TAG, "System or user was invalid. Unable to load settings");
                } else {
                    mSettings = JSONLoader.FileToJSONObject(file);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while loading settings. Error: " + e);
            } finally {
                if(null == mSettings) {
                    if (file != null) {
                        file.delete();
                        Log.d(TAG, "Settings file corrupted. Removing it.");
                    }
                    mSettings = new JSONObject();
                }
                mLock.writeLock().unlock();
            }
        }

        /**
         * Only the memory and the pending sync buffer are reset; the file and any scheduled save
         * are left alone.
         */
        public void clearCache() {
            mLock.writeLock().lock();
            try {
                mSettings = new JSONObject();
                mSyncBuffer.clear();
            } catch (Exception e) {
                // Nothing to do.
            } finally {
                mLock.writeLock().unlock();
            }
        }

        /**
         * Cancels the pending delayed save so it cannot write again after this synchronous write.
         */
        protected void localSaveNow() {
            File file = getSettingsFile();
            if(null != file) {
                if (mCurrentSavingRunnable != null) {
                    mAsyncHandler.removeCallbacks(mCurrentSavingRunnable);
                    mCurrentSavingRunnable = null;
                }

                SaveRunnable sr = new SaveRunnable(file);
                sr.run();
            }
        }

        /**
         * Each call cancels the previous delayed write and schedules a new one 200 ms later, so
         * puts at 0, 100 and 150 ms give a single write at about 350 ms. A sync is posted for each
         * call.
         */
        protected void saveSettings(boolean sync) {
            File file = getSettingsFile();
            if(null != file) {

                if (mCurrentSavingRunnable != null) {
                    mAsyncHandler.removeCallbacks(mCurrentSavingRunnable);
                }

                mCurrentSavingRunnable = new SaveRunnable(file);
                mAsyncHandler.postDelayed(mCurrentSavingRunnable, 200);

                if(sync) {
                    mMainHandler.post(new SyncRunnable());
                }
            }
        }

        /**
         * Drops a still-queued save so the handler does not run a write for a store that is being
         * collected.
         */
        @Override
        protected void finalize() throws  Throwable {
            if (mAsyncHandler != null && mCurrentSavingRunnable != null) {
                mAsyncHandler.removeCallbacks(mCurrentSavingRunnable);
                mCurrentSavingRunnable = null;
            }
            super.finalize();
        }
    }

    /**
     * Asks the host for the current value of one setting; the reply arrives through
     * onDISResultsUpdateEvent.
     */
    public void fetchSetting(String name, boolean global) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.request = "FetchSetting";

        Map<Object, Object> mapArgs = new HashMap<>();
        mapArgs.put("key", name);
        mapArgs.put("global", global);
        request.requestArguments = mapArgs;

        request.app = "userData";
        Savant.control.sendMessage(request);
    }

    /**
     * Each entry maps a setting name to the host's version. Version -1 means the setting was
     * deleted, so it is removed locally without syncing and its recorded version is dropped. A
     * higher version than the local one triggers a fetch: local 3 and incoming 5 fetches, incoming
     * 3 does nothing.
     */
    @Subscribe
    public void onGlobalSettingUpdateEvent(GlobalSettingsEvent event) {
        Map<Object, Object> settings = event.settings;
        for(Map.Entry<Object, Object> entry : settings.entrySet()) {
            String settingName = (String)entry.getKey();
            Integer settingVersion = (Integer)entry.getValue();
            if(null != settingName && null != settingVersion) {
                int currentVersion = Savant.states.getGlobalSettingValues().getGlobalSetting(settingName);
                // If the setting key was deleted we need to remove ourselves
                if (settingVersion == -1 ) {
                    mGlobalSettings.remove(settingName, false);
                    Savant.states.getGlobalSettingValues().removeGlobalSetting(settingName);
                } else if(currentVersion < settingVersion) {
                    fetchSetting(settingName, true);
                } else {
                    // Nothing to do. We are up to date.
                }
            }
        }
    }

    /**
     * Same rules as the global handler, applied to the user store and user version records, and
     * fetches with the global flag set to false.
     */
    @Subscribe
    public void onUserSettingEvent(UserSettingsEvent event) {
        Map<Object, Object> settings = event.settings;
        for(Map.Entry<Object, Object> entry : settings.entrySet()) {
            String settingName = (String)entry.getKey();
            Integer settingVersion = (Integer)entry.getValue();
            if(null != settingName && null != settingVersion) {
                int currentVersion = Savant.states.getUserSettingValues().getUserSetting(settingName);
                // If the setting key was deleted we need to remove ourselves
                if (settingVersion == -1 ) {
                    mUserSettings.remove(settingName, false);
                    Savant.states.getUserSettingValues().removeUserSetting(settingName);
                } else if(currentVersion < settingVersion) {
                    fetchSetting(settingName, false);
                } else {
                    // Nothing to do. We are up to date.
                }
            }
        }
    }


    /**
     * Copies the bundled demo-settings.json byte for byte over the current user store's file,
     * creating its directories if needed, then reloads that store from the file.
     */
    public void loadDemoSettings() {
        InputStream inputSteam = null;
        OutputStream outputStream = null;

        try {
            inputSteam =  Savant.context.getApplicationContext().getAssets().open("demo-settings.json");
            File settingsFile = getUserSettings().getSettingsFile();
            if(!settingsFile.canWrite()) {
                settingsFile.setWritable(true);
            }

            if(!settingsFile.exists()) {
                File parentFile = settingsFile.getParentFile();
                if(null != parentFile) {
                    if (!parentFile.mkdirs()) {
                        // Although mkdirs() returns false on failure, it also returns
                        // false if the directory already exists.
                        if (!parentFile.isDirectory()) {
                            Log.w(TAG, "Unable to make setting directory at path: " + parentFile);
                        }
                    }
                }
                settingsFile.createNewFile();
            }
            outputStream = new FileOutputStream(settingsFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputSteam.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }

            // Runs after the copy loop has written all bytes, so the reload reads the demo
            // content. An IOException anywhere before this point skips the reload.
            getUserSettings().loadSettings();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputSteam != null) {
                try {
                    inputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles replies for the userData app only. It records the returned version first, then
     * converts the value back into the type the store holds, chosen by key prefix. Values are
     * stored with sync off so they are not sent back.
     */
    @Subscribe
    public void onDISResultsUpdateEvent(DISResultsUpdateEvent event) {
        if ("userData".equals(event.results.app)) {

            Map<Object, Object> mapArgs = event.results.getResultsMap();
            String key = SavantMessages.getStringValue(mapArgs.get("key"));
            int version = SavantMessages.getIntValue(mapArgs.get("version"));
            boolean global = SavantMessages.getBoolValue(mapArgs.get("global"));

            Object value = mapArgs.get("value");

            // A failed reply, a missing key or a null value stores nothing, but
            // AnySettingsUpdateEvent is still posted below.
            if(event.results.errorCode == 0 && null != key && null != value) {
                if(global) {
                    Savant.states.getGlobalSettingValues().addGlobalSetting(key, version);
                } else {
                    Savant.states.getUserSettingValues().addUserSetting(key, version);
                }

                //Convert Lists to JSONArray
                if(key.startsWith("favorites")) { //If it's our favorites, convert the return to a JSONArray
                    List objectList = (List)value;
                    if(global) {
                        mGlobalSettings.put(key, JSONLoader.toJSONArray(objectList), false);
                    } else {
                        mUserSettings.put(key, JSONLoader.toJSONArray(objectList), false);
                    }
                } else if (key.startsWith("dynamicObjects")) { //If it's our dynamic objects, convert the return to a JSONObject
                    Map objectMap = (Map)value;
                    if(global) {
                        mGlobalSettings.put(key, JSONLoader.mapToJSON(objectMap), false);
                    } else {
                        mUserSettings.put(key, JSONLoader.mapToJSON(objectMap), false);
                    }
                } else if (key.startsWith("servicesFirst.serviceOrder")) { //if it's the service order, convert the return to a JSONArray
                    List objectList = (List)value;
                    if(global) {
                        mGlobalSettings.put(key, JSONLoader.toJSONArray(objectList), false);
                    } else {
                        mUserSettings.put(key, JSONLoader.toJSONArray(objectList), false);
                    }
                } else if(key.startsWith("SAVLightingColorFavorites")) {
                    List<ColorFavorite> colorFavorites = new ArrayList<>();

                    try {
                        colorFavorites = ColorFavorite.parseColorFavorites((ArrayList<Object>) value);
                    } catch (Exception e) {
                        Log.w(TAG, "Malformed Color Favorites data");
                    }

                    mUserSettings.put(key, colorFavorites, false);
                    Savant.states.getTrueImageValues().setColorFavorites(colorFavorites);
                    SavantBus.shared.post(new ColorFavoritesUpdateEvent(Savant.states.getTrueImageValues()));
                } else if(key.startsWith("interface")) {
                    // Interface values are stored as received, in the user store only, and a
                    // dedicated event names the key.
                    mUserSettings.put(key, value, false);
                    SavantBus.shared.post(new InterfaceSettingsUpdateEvent(key));
                }
            }

            SavantBus.shared.post(new AnySettingsUpdateEvent());
        }
    }
}
