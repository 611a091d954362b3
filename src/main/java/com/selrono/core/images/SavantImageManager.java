/*
 * Manages the image files for homes, rooms, lighting, scenes, favorites and users. It finds each
 * file on disk by key and type, decides whether a copy is missing or stale against the versions
 * the host reports, and fetches or uploads it. Callers use RequestBuilder.send, which returns
 * whatever file is on disk now and, when needed, hands a FileRequest to the inner
 * FileTransferManager. That manager keeps one RequestPack per key, tracks at most five in-flight
 * requests, and keeps the rest on a stack served newest first. Its TimeoutHandler drops stale
 * queue entries and frees stalled seats, while bus events drive version checks and downloads, and
 * results go out as SavantImageEvent posts. Live media (LMQ) art lives in a separate disk cache
 * keyed by key and size instead of in the settings folders.
 */
package com.selrono.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.selrono.BaseSavantComponent;
import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.dis.DISResultsUpdateEvent;
import com.selrono.control.events.settings.GlobalImageEvent;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.control.events.settings.UserImageEvent;
import com.selrono.control.events.transfer.FileDownloadEvent;
import com.selrono.control.events.transfer.FileUploadEvent;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.utility.SavantDiskCache;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;
import com.selrono.core.settings.SettingsManager;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Callers get images through requestFile and learn about arrivals, deletions and failures from
 * SavantImageEvent posts on the shared bus. registerBus must run so the inner transfer manager
 * also receives download and upload events.
 */
public class SavantImageManager extends BaseSavantComponent {

    private static final String TAG = SavantImageManager.class.getSimpleName();

    /**
     * Optional; every use checks for null, so until setMemoryCache is called, downloads and
     * deletions update disk and settings without invalidating in-memory copies.
     */
    private MemoryCacheBridge mMemCache;
    /**
     * Holds live media art only, addressed by ImageDiskCacheEntry (key plus size); images kept in
     * the settings folders never go here.
     */
    private SavantDiskCache mDiskCache;

    /**
     * Fallback service for LMQ requests that do not name one; setCurrentLMQService never sets it
     * back to null.
     */
    private Service mCurrentLMQService;

    private Context mContext;
    private FileTransferManager mFileTransferManager;

    /**
     * Latest version per key from GlobalImageEvent and UserImageEvent, compared with the local
     * version kept in local settings.
     */
    private Map<String, Integer> mHostImageVersions;
    /**
     * Membership makes onFileDownloadEventReceived treat a download as live media; keys are added
     * by RequestBuilder.send and dropped by resetLMQ.
     */
    private Set<String> mLMQImageKeys; //Images from LMQ source server
    /**
     * Scene names without the scene. prefix from the bundled non-legacy demo sets; synchronized
     * because loadSceneImage adds to it from the scene loader thread.
     */
    private List<String> mDemoSceneImageKeys;
    /**
     * Filled with stock_room.<name> keys by loadStockRoomImages on its loader thread.
     */
    private List<String> mStockRoomImageKeys;
    /**
     * Filled with lighting.<name> keys by loadTrueImageImages on its loader thread.
     */
    private List<String> mDemoLightingImageKeys;
    /**
     * Size per type for automatic and default fetches; filled lazily by getAutoUpdateImageSize and
     * raised by setAutoUpdateImageSize.
     */
    private Map<ImageType, ImageSize> mDefaultRequestSize;

    /**
     * Keys whose images are fetched again automatically when the host reports a newer version;
     * send adds non-demo keys, unregisterImageUpdate removes them.
     */
    private Set<String> mKeysRegisteredForUpdateEvents;

    /**
     * Screen-based size bucket worked out once by getMaxImageSize and then reused.
     */
    private ImageSize mDeviceMaxSize;



    /**
     * The type picks the settings folder for an image (see getImageFolder), the global flag sent
     * to the host and the default request size. LMQ images skip the folders and use the disk
     * cache.
     */
    public enum ImageType {
        HOME,
        ROOM,
        LIGHTING,
        GLOBAL_SCENE,
        USER_SCENE,
        BP_FAV,
        AV_FAV,
        LMQ,
        NOT_SAVANT_IMAGE,
        USER_IMAGE,
        STOCK_ROOM
    }



    /**
     * Each size pairs the name sent to the host with a budget in total pixels. getMaxImageSize
     * compares the screen's pixel count against these budgets, and setAutoUpdateImageSize ranks
     * sizes by them.
     */
    public enum ImageSize {
        SMALL("Small", 64 * 1024), //256 * 256
        MEDIUM("Medium", 256 * 1024), //512 * 512
        LARGE("Large", 1024 * 1024), //1024 * 1024
        X_LARGE("XLarge", 4 * 1024 * 1024), //2048 * 2048
        LMQ_THUMB("thumbnailArtwork", 500 * 500), // 500 * 500
        LMQ_NOWPLAYING("nowPlayingArtwork", 4 * 1024 * 1024),
        LIGHTING_SMALL("LightingSmall", 640*480);

        /**
         * Sent as the size in ImageFileRequest, as the type in MediaImageRequest, and kept as
         * RequestPack.requestSize.
         */
        final String requestName;
        /**
         * Total pixel count, not a side length; SMALL is 64 * 1024 = 65,536, which is 256 by 256.
         */
        final int pixels;

        ImageSize(String name, int pixels) {
            requestName = name;
            this.pixels = pixels;
        }
    }



    /**
     * The transfer manager is created here, so its TimeoutHandler binds to the looper of the
     * thread running this constructor. Live media art goes to a LiveMediaImages folder under the
     * app base directory.
     */
    public SavantImageManager(Context context) {
        mContext = context;
        mFileTransferManager = new FileTransferManager();
        mDiskCache = new SavantDiskCache(new File(Savant.paths.getBaseDir(), "LiveMediaImages"));

        mHostImageVersions = new HashMap<>();
        mLMQImageKeys = new HashSet<>();
        mDemoSceneImageKeys = Collections.synchronizedList(new ArrayList<>());
        mStockRoomImageKeys = new ArrayList<>();
        mDemoLightingImageKeys = new ArrayList<>();
        mDefaultRequestSize = new HashMap<>();

        mKeysRegisteredForUpdateEvents = new HashSet<>();
    }

    /**
     * The transfer manager is a separate bus subscriber, so it must be registered as well or its
     * download and upload handlers never run.
     */
    @Override
    public void registerBus() {
        super.registerBus();
        if (mFileTransferManager != null) {
            SavantBus.shared.register(mFileTransferManager);
        }
    }

    /**
     * Mirrors registerBus so the transfer manager stops receiving events together with this
     * component.
     */
    @Override
    public void unregisterBus() {
        super.unregisterBus();
        if (mFileTransferManager != null) {
            SavantBus.shared.unregister(mFileTransferManager);
        }
    }

    /**
     * Can be called at any time; later invalidations use the new cache.
     */
    public void setMemoryCache(MemoryCacheBridge memCache) {
        mMemCache = memCache;
    }



    /***********************************************************************************************
     * Reset/Clear
     **********************************************************************************************/
    public void reset() {
        // Forgets host versions, demo scene and stock room keys, cached sizes and update
        // registrations, then drops all queued and seated transfers with their timers. resetLMQ
        // also empties the disk cache, so every LMQ image is fetched again afterwards.
        mHostImageVersions.clear();
        mDemoSceneImageKeys.clear();
        mStockRoomImageKeys.clear();
        mDefaultRequestSize.clear();
        mKeysRegisteredForUpdateEvents.clear();

        // Also empties the per-key pack lookup, so later requests for a key start with a new
        // RequestPack.
        mFileTransferManager.clear();

        resetLMQ();
    }



    /***********************************************************************************************
     *  LMQ
     **********************************************************************************************/
    public void setCurrentLMQService(final Service lmqService) {
        // A null service is ignored and the previous one stays as the fallback used by send.
        if (lmqService != null) {
            mCurrentLMQService = lmqService;
        }
    }

    public void resetLMQ() {
        // With the key set empty, later download events for old LMQ keys are not treated as live
        // media until send adds the key again.
        mLMQImageKeys.clear();
        mDiskCache.clear();
    }



    /***********************************************************************************************
     * Disk file Index
     **********************************************************************************************/
    private File getImageFolder(ImageType type) {
        // Favorites and user scenes use the user settings folder, other types tracked by the host
        // use the global folder, and non-host images use the local folder. LMQ gives null; new
        // File(null, key) then acts like new File(key), a path relative to the working directory,
        // so LMQ callers use the disk cache instead.
        switch (type) {
            case AV_FAV:
            case USER_SCENE:
                return Savant.settings.getUserSettings().getImageFolder();

            case HOME:
            case ROOM:
            case LIGHTING:
            case STOCK_ROOM:
            case BP_FAV:
            case USER_IMAGE:
            case GLOBAL_SCENE:
                return Savant.settings.getGlobalSettings().getImageFolder();

            case NOT_SAVANT_IMAGE:
                return Savant.settings.getLocalSettings().getImageFolder();
            case LMQ:
            default:
                return null;
        }
    }

    /**
     * Infers the type from the key prefix, which for scene keys means scanning the scene list; the
     * overload that takes a type avoids that.
     */
    @Deprecated
    public File getImagePath(final String iKey) {
        final ImageType type = getSavantImageType(iKey);
        return getImagePath(iKey, type);
    }

    /**
     * Returns the path whether or not the file exists, and null for a null or empty key. The key
     * is the file name itself, so room.Kitchen becomes the file room.Kitchen in the global image
     * folder.
     */
    public File getImagePath(final String iKey, ImageType type) {
        if (!TextUtils.isEmpty(iKey)) {
            final File imagesFolder = getImageFolder(type);
            final File f = new File(imagesFolder, iKey);
            // Asks for write access for all users, not just the owner; for a file that does not
            // exist yet this returns false, and the result is ignored.
            f.setWritable(true, false);
            return f;
        }
        return null;
    }

    public File getLightingImagePath(final String iKey) {
        // The lighting. prefix matches getSavantImageType, so a lookup by key alone reaches the
        // same file.
        return getImagePath("lighting." + iKey, ImageType.LIGHTING);
    }

    public File getStockRoomImagePath(final String iKey) {
        if (iKey != null) {
            // Builds stock_room.<name> from the enum name, the same prefix getSavantImageType
            // checks.
            return getImagePath(ImageType.STOCK_ROOM.name().toLowerCase() + "." + iKey, ImageType.STOCK_ROOM);
        }
        return null;
    }

    public File getSceneImagePath(final String iKey, boolean isGlobal) {
        final ImageType type = isGlobal ? ImageType.GLOBAL_SCENE : ImageType.USER_SCENE;
        // One scene name maps to two folders: user scenes sit under user settings and global
        // scenes under global settings.
        return getImagePath("scene." + iKey, type);
    }

    public File getHomeImagePath(final SavantHome savantHome){
        // The argument is not read; every home uses the single key home.
        return getImagePath(ImageType.HOME.name().toLowerCase(), ImageType.HOME);
    }

    public File getUserImagePath(final SavantUser savantUser){
        // savantUser must not be null here; the key is user.<id>.
        return getImagePath("user." + savantUser.id, ImageType.USER_IMAGE);
    }



    @Deprecated
    public File getImageFile(final String iKey) {
        // Returns null when the file is absent or is a directory, so null means not usable on
        // disk.
        File f = getImagePath(iKey);
        if (f != null && f.exists() && f.isFile()) {
            return f;
        }
        return null;
    }

    /**
     * Typed variant used inside the class; it skips the scene list scan that key inference needs.
     */
    private File getImageFile(final String iKey, ImageType type) {
        File f = getImagePath(iKey, type);
        if (f != null && f.exists() && f.isFile()) {
            return f;
        }
        return null;
    }

    public File getRoomImageFile(final Room room) {
        if (room != null) {
            // Room keys come from the room name, so a room with a new name gets a new key and its
            // image is looked up under that.
            return getImageFile(ImageType.ROOM.name().toLowerCase() + "." + room.name,ImageType.ROOM);
        }
        return null;
    }

    public File getLightingImageFile(final String iKey) {
        return getImageFile("lighting." + iKey,ImageType.LIGHTING);
    }

    public File getSceneImageFile(final String iKey, boolean isGlobal) {
        final ImageType type = isGlobal?ImageType.GLOBAL_SCENE: ImageType.USER_SCENE;
        return getImageFile("scene." + iKey,type);
    }

    public File getHomeImageFile(final SavantHome savantHome) {
        if (savantHome != null) {
            // A null home gives null; a non-null home always resolves to the home key.
            return getImageFile(ImageType.HOME.name().toLowerCase(),ImageType.HOME);
        }
        return null;
    }

    public File getUserImageFile(final SavantUser savantUser) {
        if (savantUser != null) {
            return getImageFile("user." + savantUser.id, ImageType.USER_IMAGE);
        }
        return null;
    }



    /***********************************************************************************************
     * Image Entry Utility
     **********************************************************************************************/
    @Deprecated
    public static ImageType getSavantImageType(String key) {
        // Prefixes are checked in order, and favorites.bpImage. must come before favorites. or BP
        // favorites would be classed as AV_FAV. home has no trailing dot, so any key starting with
        // home counts as HOME. Unmatched keys are NOT_SAVANT_IMAGE, and a null key throws
        // NullPointerException.
        ImageType iType = ImageType.NOT_SAVANT_IMAGE;
        if (key.startsWith("home")) {
            iType = ImageType.HOME;
        } else if (key.startsWith("room.")) {
            iType = ImageType.ROOM;
        } else if (key.startsWith("lighting.")) {
            iType = ImageType.LIGHTING;
        } else if (key.startsWith("scene.")) {
            // replace removes every occurrence of scene., not only the prefix, before the name is
            // matched against scene image keys.
            final String sceneKey = key.replace("scene.","");
            // Blocks while scanning the current scene list and takes the first scene whose image
            // key matches, or null when none does.
            SavantScene.SceneItem item = Observable.fromIterable(Savant.scenes.getScenesList()).filter(scene -> {
                if(scene.imageKey != null) {
                    return scene.imageKey.equals(sceneKey);
                } else {
                    return false;
                }
            }).blockingFirst(null);
            // GLOBAL_SCENE only for a found scene flagged global; any other case picks USER_SCENE
            // and so the user folder.
            if(item != null && item.isGlobal) {
                iType = ImageType.GLOBAL_SCENE;
            }else {
                iType = ImageType.USER_SCENE; //need to consider the absence of scene when fetching image
            }
        } else if (key.startsWith("favorites.bpImage.")) {
            iType = ImageType.BP_FAV;
        } else if (key.startsWith("favorites.")) {
            iType = ImageType.AV_FAV;
        } else if(key.startsWith("user.")) {
            iType = ImageType.USER_IMAGE;
        } else if(key.startsWith("stock_room.")) {
            iType = ImageType.STOCK_ROOM;
        }
        return iType;
    }

    /**
     * Returns the key without its type prefix, so room.Kitchen gives Kitchen and the key home
     * gives an empty string. replaceFirst reads the prefix as a regular expression, where the dot
     * matches any character, but getSavantImageType has already confirmed the prefix. LMQ and
     * non-host keys give null.
     */
    private static String getImageName(String key) {
        switch (getSavantImageType(key)) {
            case HOME:
                return key.replaceFirst(ImageType.HOME.name().toLowerCase(), "");
            case ROOM:
                return key.replaceFirst(ImageType.ROOM.name().toLowerCase() + ".", "");
            case LIGHTING:
                return key.replaceFirst("lighting.", "");
            case STOCK_ROOM:
                return key.replaceFirst(ImageType.STOCK_ROOM.name().toLowerCase() + ".", "");
            case BP_FAV:
                return key.replaceFirst("favorites.bpImage.", "");
            case AV_FAV:
                return key.replaceFirst("favorites.", "");
            case USER_IMAGE:
                return key.replaceFirst("user.", "");
            case GLOBAL_SCENE:
            case USER_SCENE:
                return key.replaceFirst("scene.", "");
            case LMQ:
                return null;
            default:
                return null;
        }
    }



    /***********************************************************************************************
     *  Savant Images Request / Fetch / Update
     **********************************************************************************************/
    public RequestBuilder requestFile(ImageKeyProvider provider) {
        // Starts a fluent request: chain size, LMQservice or transferTimeOut, then call send.
        RequestBuilder builder = new RequestBuilder();
        return builder.request(provider);
    }

    /**
     * Only registered keys are fetched automatically when a host update shows the local copy is
     * older.
     */
    public void registerImageUpdate(final ImageKeyProvider provider) {
        if (provider != null && !TextUtils.isEmpty(provider.getImageKey())) {
            mKeysRegisteredForUpdateEvents.add(provider.getImageKey());
        }
    }

    public void unregisterImageUpdate(final ImageKeyProvider provider) {
        if (provider != null && !TextUtils.isEmpty(provider.getImageKey())) {
            mKeysRegisteredForUpdateEvents.remove(provider.getImageKey());
            // Also removes a queued request for the key; a transfer that already holds a seat
            // keeps going.
            mFileTransferManager.cancelPendingRequest(provider.getImageKey());
        }
    }

    public void unregisterImageUpdates(List<? extends ImageKeyProvider> providers) {
        if (providers != null && !providers.isEmpty()) {
            for (final ImageKeyProvider provider : providers) {
                unregisterImageUpdate(provider);
            }
        }
    }

    /**
     * Works out the global flag sent to the host from the type; STOCK_ROOM, AV_FAV and LMQ are not
     * in the switch and stay false. The download is written to the folder that getImagePath picks
     * for the same type.
     */
    private void requestSavantImageFromHost(final ImageType type, final String key, final ImageSize size, int timeoutQueuing, int timeoutTransfer) {
        boolean isGlobal = false;
        switch (type) {
            case GLOBAL_SCENE:
            case HOME:
            case ROOM:
            case LIGHTING:
            case BP_FAV:
            case USER_IMAGE:
                isGlobal = true;
                break;

            case USER_SCENE:
            case NOT_SAVANT_IMAGE:
                isGlobal = false;
                break;
        }

        // size.requestName is the host's size name, for example Medium for MEDIUM.
        ImageFileRequest imageFileRequest = new ImageFileRequest(key, isGlobal, size.requestName);
        mFileTransferManager.sendImageFileRequest(imageFileRequest, getImagePath(key, type), key, type, size.requestName, timeoutQueuing, timeoutTransfer);
    }

    /**
     * Aims the request at the service's component. When the service has no component, the URI
     * stays null and nothing is sent. The destination is null because handleLMQImageDownloaded
     * moves the file into the disk cache.
     */
    private void requestLMQImageFromHost(final ImageType type, final Service lmqService, final String aKey, final String aSize, int timeoutQueuing, int timeoutTransfer) {
        MediaImageRequest mediaImageRequest = new MediaImageRequest();

        mediaImageRequest.setImageKey(aKey);
        mediaImageRequest.setImageType(aSize);
        mediaImageRequest.inherit(lmqService);

        if (!TextUtils.isEmpty(mediaImageRequest.mRequestURI)) {
            mFileTransferManager.sendImageFileRequest(mediaImageRequest, null, aKey, type, aSize, timeoutQueuing, timeoutTransfer);
        }
    }



    /***********************************************************************************************
     *  Savant Background Image Upload
     **********************************************************************************************/
    public void uploadImageToHost(ImageKeyProvider provider, Bitmap.CompressFormat compressFormat, File fSource) {
        // Uses fSource when given, otherwise the current local file for the provider's key and
        // type, which is null when nothing is on disk. In demo mode nothing is uploaded; a
        // SavantImageEvent with code 0 and that file is posted instead.
        final String key = provider.getImageKey();
        boolean isGlobal = provider.isGlobalImage();

        File outputFile = (fSource != null)?fSource:getImageFile(provider.getImageKey(), provider.getImageType());

        if (Savant.control.isDemoMode()) {
            SavantImageEvent imageEvent = new SavantImageEvent(0,
                    provider.getImageType(),
                    key, getImageName(key), outputFile);
            SavantBus.shared.post(imageEvent);

        } else {

            // Stores -2 as the local version, which is lower than any non-negative host version.
            // When the host later reports, say, 3, the handlers see the local copy as outdated and
            // fetch it for registered keys. -2 is not -1, so isImageMarkedDeleted stays false.
            Savant.settings.getLocalSettings().setImageVersion(provider.getImageKey(), -2);
            if (compressFormat != null) {
                // The upload runs in the callback once the compressed file is ready; without a
                // format the original file is uploaded directly.
                ImageCompressUtils.CompressImageFile(outputFile, 1024, compressFormat, compressedFile -> Savant.control.uploadImage(compressedFile, key, isGlobal));
            } else {
                Savant.control.uploadImage(outputFile, key, isGlobal);
            }
        }
    }

    /**
     * Deletes the local copy, found by key-based type inference, then sends a DeleteImage request
     * to the userData app with the key and global flag. The local version entry is left unchanged
     * here.
     */
    public void deleteImageOnHost(final String iKey, boolean isGlobal) {
        FileUtils.deleteQuietly(getImageFile(iKey));
        SavantMessages.DISRequest deleteImageRequest = new SavantMessages.DISRequest();
        deleteImageRequest.request = "DeleteImage";
        deleteImageRequest.requestArguments = new HashMap<>();
        deleteImageRequest.app = "userData";
        deleteImageRequest.requestArguments.put("key", iKey);
        deleteImageRequest.requestArguments.put("global", isGlobal);
        Savant.control.sendMessage(deleteImageRequest);
        Log.w(TAG, "Deleted image file on host, file = " + iKey + ", isGlobal = " + isGlobal);
    }



    /***********************************************************************************************
     *  Image version comparison
     **********************************************************************************************/
    private boolean isLocalImageUpToDate(final String key, ImageType type) {
        // BP favorites skip version tracking and always count as current. A key with no stored
        // local version counts as stale, and a missing host version counts as -1. Local 2 with
        // host 3 gives false; local 3 with host 3, or no host entry, gives true.
        if (type == ImageType.BP_FAV) {
            return true;
        }
        final Integer localVersion = Savant.settings.getLocalSettings().getImageVersion(key);
        if (localVersion == null) {
            return false;
        }
        Integer hostVersion = mHostImageVersions.get(key);
        if (hostVersion == null)
            hostVersion = -1;
        if (hostVersion > localVersion)
            return false;
        return true;
    }

    /**
     * Only a stored local version of exactly -1 means deleted; null, -2 or any other value does
     * not. BP favorites are never treated as deleted.
     */
    private boolean isImageMarkedDeleted(final String key, ImageType type) {
        if (type == ImageType.BP_FAV) {
            return false;
        }
        final Integer localVersion = Savant.settings.getLocalSettings().getImageVersion(key);
        if (localVersion == null) {
            return false;
        }
        if (localVersion == -1) {
            return true;
        }
        return false;
    }

    /**
     * Demo images come from bundled assets, so send neither registers nor fetches them. Room keys
     * are looked up by name in the stock room list and scene keys by name in the demo scene list;
     * all other types return false.
     */
    private boolean isDemoImage(final String key, ImageType type) {
        switch (type) {
            case ROOM:
                return mStockRoomImageKeys.contains(getImageName(key));
            case USER_SCENE:
            case GLOBAL_SCENE:
                return mDemoSceneImageKeys.contains(getImageName(key));
            case AV_FAV:
            case HOME:
            case LIGHTING:
            case STOCK_ROOM:
            case LMQ:
            case NOT_SAVANT_IMAGE:
            case BP_FAV:
            case USER_IMAGE:
            default:
                return false;
        }
    }

    /**
     * Invalidates the memory cache by key and by file before deleting the file, then posts a
     * SavantImageEvent with code 1 and no file. The file is found by key-based type inference.
     */
    private void handleSavantImageDeleted(final String key) {
        final File imageFile = getImageFile(key);
        if (mMemCache != null) {
            mMemCache.invalidateKey(key);
            mMemCache.invalidateFile(imageFile);
        }
        FileUtils.deleteQuietly(imageFile);

        SavantImageEvent imageEvent = new SavantImageEvent(1,
                getSavantImageType(key),
                key, getImageName(key), null);

        SavantBus.shared.post(imageEvent);
    }



    /***********************************************************************************************
     *  Savant Host Events
     **********************************************************************************************/
    @Subscribe
    public void onGlobalImageUpdateReceived(GlobalImageEvent giEvent) {

        // Each entry maps an image key to the host's version. A host -1 deletes the local copy
        // once, and a newer host version fetches only registered keys. A newer local version
        // always fetches, and equal versions fetch only when the file is missing.
        SettingsManager.LocalSettings localSettings = Savant.settings.getLocalSettings();
        for (final Map.Entry<Object, Object> entry : giEvent.settings.entrySet()) {
            final String key = (String) entry.getKey();
            final Integer hostVersion = (Integer) entry.getValue();

            // Entries with a null key or version are skipped; a key that is not a String or a
            // value that is not an Integer throws ClassCastException in the casts above.
            if (key == null || hostVersion == null)
                continue;

            final ImageType type = getSavantImageType(key);
            // BP favorites are not handled here, and their host versions are never stored.
            if (type == ImageType.BP_FAV) {
                continue;
            }

            // Stored before the comparison so the next send's isLocalImageUpToDate sees the latest
            // host version.
            mHostImageVersions.put(key, hostVersion);

            Integer localVersion = localSettings.getImageVersion(key);
            // A missing local version counts as -1, so any host version of 0 or more is newer.
            if (localVersion == null) {
                localVersion = -1;
            }

            if (hostVersion == -1) { //Image has been deleted
                // Keys already marked -1 are skipped, so a repeated report does not delete and
                // post again.
                if (!isImageMarkedDeleted(key, type)) {
                    localSettings.setImageVersion(key, hostVersion);
                    handleSavantImageDeleted(key);
                }
            } else if (localVersion < hostVersion) { // Local image is outdated
                if (mKeysRegisteredForUpdateEvents.contains(key)) {
                    requestSavantImageFromHost(type, key, getAutoUpdateImageSize(type), RequestBuilder.REQUEST_TIMEOUT_QUEUING, RequestBuilder.REQUEST_TIMEOUT_TRANSFER);
                }

            } else if (localVersion > hostVersion) { //Local image is more recent
                // Local 5 with host 3: the host copy is fetched whether or not the key is
                // registered, and its download sets the local version to what the host sends.
                requestSavantImageFromHost(type, key, getAutoUpdateImageSize(type), RequestBuilder.REQUEST_TIMEOUT_QUEUING, RequestBuilder.REQUEST_TIMEOUT_TRANSFER);

            } else {  //Local version is up-to-date, but image file is missing
                // Local 4 with host 4 but no file on disk: the image is requested again at the
                // auto-update size.
                final File f = getImageFile(key, type);
                if (f == null) {
                    requestSavantImageFromHost(type, key, getAutoUpdateImageSize(type), RequestBuilder.REQUEST_TIMEOUT_QUEUING, RequestBuilder.REQUEST_TIMEOUT_TRANSFER);
                    Log.w(TAG, "Image version is up-to-date : " + hostVersion + ", but \"" + key + "\" is not disk.");
                }
            }
        }
    }

    @Subscribe
    public void onUserImageUpdateReceived(UserImageEvent uiEvent) {
        // Same checks as the global handler with two differences: BP favorites are not skipped,
        // and a newer local version is left as it is.
        SettingsManager.LocalSettings localSettings = Savant.settings.getLocalSettings();
        for (final Map.Entry<Object, Object> entry : uiEvent.settings.entrySet()) {
            final String key = (String) entry.getKey();
            final Integer hostVersion = (Integer) entry.getValue();

            if (key == null || hostVersion == null)
                continue;

            final ImageType type = getSavantImageType(key);
            mHostImageVersions.put(key, hostVersion);

            Integer localVersion = localSettings.getImageVersion(key);
            if (localVersion == null) {
                localVersion = -1;
            }

            if (hostVersion == -1) { //Image has been deleted
                if (!isImageMarkedDeleted(key, type)) {
                    localSettings.setImageVersion(key, hostVersion);
                    handleSavantImageDeleted(key);
                }
            } else if (localVersion < hostVersion) { // Local image is outdated
                if (mKeysRegisteredForUpdateEvents.contains(key)) {
                    requestSavantImageFromHost(type, key, getAutoUpdateImageSize(type), RequestBuilder.REQUEST_TIMEOUT_QUEUING, RequestBuilder.REQUEST_TIMEOUT_TRANSFER);
                }

            } else if (localVersion > hostVersion) { //Local image is more recent

            } else {  //Local version is up-to-date, but image file is missing
                // Uses key-based lookup, which for scene keys scans the scene list to choose the
                // folder.
                final File f = getImageFile(key);
                if (f == null) {
                    requestSavantImageFromHost(type, key, getAutoUpdateImageSize(type), RequestBuilder.REQUEST_TIMEOUT_QUEUING, RequestBuilder.REQUEST_TIMEOUT_TRANSFER);
                    Log.w(TAG, "Image version is up-to-date : " + hostVersion + ", but \" " + key + "\" is not disk.");
                }
            }
        }
    }

    @Subscribe
    public void onDISResultsUpdateEvent(DISResultsUpdateEvent event) {
        // Only userData results matter. A nonzero error code for a present key becomes a
        // FileDownloadEvent with code 4, the failure code, passed to the transfer manager.
        if ("userData".equals(event.results.app)) {
            String key = SavantMessages.getStringValue(event.results.getResultsMap().get("key"));
            if (event.results.errorCode != 0 && key != null) {
                mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(4, key, 0L, 0L, null, 0, 0f, null));
            }
        }
    }



    /***********************************************************************************************
     *  Savant Image Auto Update
     **********************************************************************************************/
    private ImageSize getMaxImageSize() {
        // Worked out once from the default display size and kept. 720 x 1280 = 921,600 pixels fits
        // LARGE (1,048,576), while 1080 x 1920 = 2,073,600 exceeds it and gives X_LARGE.
        if (mDeviceMaxSize == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            int screenPixels = screenWidth * screenHeight;

            if (screenPixels <= ImageSize.SMALL.pixels) {
                mDeviceMaxSize = ImageSize.SMALL;
            } else if (screenPixels <= ImageSize.MEDIUM.pixels) {
                mDeviceMaxSize = ImageSize.MEDIUM;
            } else if (screenPixels <= ImageSize.LARGE.pixels) {
                mDeviceMaxSize = ImageSize.LARGE;
            } else
                mDeviceMaxSize = ImageSize.X_LARGE;
        }
        return mDeviceMaxSize;
    }

    /**
     * Returns the stored size for the type, or picks one and stores it. Favorites and user images
     * get MEDIUM; home, room, lighting and scene images get the screen-based maximum; anything
     * else gets MEDIUM. After that the value changes only through setAutoUpdateImageSize or reset.
     */
    public ImageSize getAutoUpdateImageSize(ImageType aType) {
        ImageSize targetSize = mDefaultRequestSize.get(aType);
        if (targetSize == null) {
            switch (aType) {
                case AV_FAV:
                case USER_IMAGE:
                case BP_FAV:
                    targetSize = ImageSize.MEDIUM;
                    break;

                case HOME:
                case ROOM:
                case LIGHTING:
                case GLOBAL_SCENE:
                case USER_SCENE:
                    targetSize = getMaxImageSize();
                    break;
                default:
                    targetSize = ImageSize.MEDIUM;
                    break;
            }
            mDefaultRequestSize.put(aType, targetSize);
        }
        return targetSize;
    }

    /**
     * Unless forced, the stored size never shrinks. With LARGE stored, asking for SMALL keeps
     * LARGE, while asking for X_LARGE replaces it; an equal pixel count takes the new size.
     */
    public void setAutoUpdateImageSize(ImageType aType, ImageSize aSize, boolean forceUpdate) {
        if (!forceUpdate) {
            ImageSize targetSize = mDefaultRequestSize.get(aType);
            if (targetSize != null && targetSize.pixels > aSize.pixels) {
                aSize = targetSize;
            }
        }
        mDefaultRequestSize.put(aType, aSize);
    }



    /***********************************************************************************************
     *  Start - Images Demo data
     **********************************************************************************************/
    public void loadDemoRoomImages() {
        // Runs on its own thread. Each room's asset is named after the room with spaces and
        // apostrophes removed, so Kid's Room becomes KidsRoom.jpg, and is copied to the room key's
        // path. A room without an asset throws on open and is skipped without a log.
        Runnable imagesLoader = new Runnable() {
            @Override
            public void run() {
                for (Room room : Savant.control.getData().getAllRooms()) {
                    InputStream in = null;
                    try {
                        in = mContext.getAssets().open("demo-roomImages/" + room.name.replace(" ", "").replace("'", "") + ".jpg");
                        final File outputFile = getImagePath("room." + room.name, ImageType.ROOM);
                        FileUtils.copyInputStreamToFile(in, outputFile);
                        // Passes a FileDownloadEvent with code 3 and the copied file for the key
                        // to the transfer manager, as a finished download would.
                        mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, "room." + room.name, 0L, 0L, null, 0, 1f, outputFile));
                    } catch (Exception e) {
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        };
        Thread t = new Thread(imagesLoader, "Demo_Room_Images_Loader");
        t.start();
    }

    public void loadDemoUserImages(){
        // Copies each demo cloud user's asset, named by user id, to the path for that user's key
        // and type.
        Runnable imagesLoader = () -> {
            for(SavantUser user : Savant.context.getDemoCloudUsers()){
                InputStream in = null;
                try {
                    in = mContext.getAssets().open("demo-cloudUsers/" + user.id  + ".jpg");
                    final File outputFile = getImagePath(user.getImageKey(), user.getImageType());
                    FileUtils.copyInputStreamToFile(in, outputFile);
                    mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, user.getImageKey(), 0L, 0L, null, 0, 1f, outputFile));
                } catch (Exception e) {
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }

        };
        Thread t = new Thread(imagesLoader, "Demo_User_Images_Loader");
        t.start();
    }

    public void loadDemoHomeImages() {
        // Does nothing without a current home; otherwise the one bundled image becomes the file
        // for the home key.
        final SavantHome demoHome = Savant.control.getCurrentHome();
        if (demoHome != null) {
            Runnable imagesLoader = new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    try {
                        in = mContext.getAssets().open("demo-homeImages/Home.jpg");
                        final File outputFile = getHomeImagePath(demoHome);
                        FileUtils.copyInputStreamToFile(in, outputFile);
                        mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, "home", 0L, 0L, null, 0, 1f, outputFile));
                    } catch (Exception e) {
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
            };
            Thread t = new Thread(imagesLoader, "Demo_Room_Images_Loader");
            t.start();
        }
    }

    public void loadDemoAVTVImages() {
        Runnable imagesLoader = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each asset name up to its first dot becomes the favorite name, so abc.png
                    // gives favorites.abc. The untyped getImagePath infers AV_FAV from that
                    // prefix, so the file lands in the user folder.
                    String[] list = mContext.getAssets().list("demo-avTVFavoriteIcons");
                    if (list == null || list.length <= 0)
                        return;

                    for (String s : list) {
                        InputStream in = null;
                        try {
                            in = mContext.getAssets().open("demo-avTVFavoriteIcons/" + s);

                            String[] names = s.split("\\.");
                            if (names.length > 0) {
                                final String name = names[0];
                                final File outputFile = getImagePath("favorites." + name);
                                FileUtils.copyInputStreamToFile(in, outputFile);
                                mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, "favorites." + name, 0L, 0L, null, 0, 1f, outputFile));
                            }
                        } catch (IOException e) {

                        } finally {
                            IOUtils.closeQuietly(in);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(imagesLoader, "Demo_AV_TV_Images_Loader");
        t.start();
    }

    public void loadStockRoomImages() {
        Runnable imagesLoader = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the same demo-roomImages assets as loadDemoRoomImages but stores each
                    // as stock_room.<name> in the global folder and records that key in
                    // mStockRoomImageKeys.
                    String[] list = mContext.getAssets().list("demo-roomImages");
                    if (list == null || list.length <= 0)
                        return;

                    for (String s : list) {
                        InputStream in = null;
                        try {
                            in = mContext.getAssets().open("demo-roomImages/" + s);

                            String[] names = s.split("\\.");
                            if (names.length > 0) {
                                final String name = names[0];
                                final File outputFile = getStockRoomImagePath(name);
                                FileUtils.copyInputStreamToFile(in, outputFile);
                                mStockRoomImageKeys.add(ImageType.STOCK_ROOM.name().toLowerCase() + "." + name);
                                mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, ImageType.STOCK_ROOM.name().toLowerCase() + "." + name, 0L, 0L, null, 0, 1f, outputFile));
                            }
                        } catch (Exception e) {

                        } finally {
                            IOUtils.closeQuietly(in);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(imagesLoader, "Stock_Rooms_Images_Loader");
        t.start();
    }

    public void loadTrueImageImages() {
        Runnable imagesLoader = new Runnable() {
            @Override
            public void run() {
                try {
                    // Bundled lighting images become lighting.<name> files, and their keys go into
                    // mDemoLightingImageKeys.
                    String[] list = mContext.getAssets().list("demo-trueImageImages");
                    if (list == null || list.length <= 0)
                        return;

                    for (String s : list) {
                        InputStream in = null;
                        try {
                            in = mContext.getAssets().open("demo-trueImageImages/" + s);

                            String[] names = s.split("\\.");
                            if (names.length > 0) {
                                final String name = names[0];
                                final File outputFile = getLightingImagePath(name);
                                FileUtils.copyInputStreamToFile(in, outputFile);
                                mDemoLightingImageKeys.add("lighting." + name);
                                mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, "lighting." + name, 0L, 0L, null, 0, 1f, outputFile));
                            }
                        } catch (Exception e) {

                        } finally {
                            IOUtils.closeQuietly(in);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(imagesLoader, "Stock_TrueImage_Images_Loader");
        t.start();
    }

    public void loadScenesImages() {
        // Loads the new, standard and legacy scene sets in that order, so a later set overwrites
        // files of the same name from an earlier one. Only the legacy set stays out of
        // mDemoSceneImageKeys.
        Runnable imagesLoader = () -> {
            Boolean isLegacyImages = false;
            try {
                String[] list = mContext.getAssets().list("demo-sceneimages");
                String[] listNew = mContext.getAssets().list("demo-newsceneimages");
                String[] listLegacy =  mContext.getAssets().list("demo-legacysceneimages");

                if(listNew != null && listNew.length > 0){
                    loadSceneImage(listNew, "demo-newsceneimages/",isLegacyImages);
                }

                if (list != null && list.length > 0){
                    loadSceneImage(list,"demo-sceneimages/", isLegacyImages);
                }

                if(listLegacy != null && listLegacy.length > 0){
                    loadSceneImage(listLegacy,"demo-legacysceneimages/",true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        Thread t = new Thread(imagesLoader,"Demo_Scenes_Images_Loader");
        t.start();
    }

    /**
     * Writes each image twice, once in the user scene folder and once in the global one, because
     * the folder depends on whether a scene is global. Each copy opens its own stream since the
     * first one is consumed. Failures are only logged, and the finished event is sent for the name
     * either way.
     */
    private void loadSceneImage(String[] list, String filePath, Boolean isLegacy) {
        for (String s : list) {
            String[] names = s.split("\\.");
            if (names.length > 0) {
                final String name = names[0];
                if(!isLegacy)
                    mDemoSceneImageKeys.add(name);
                File outputFile = null;
                try(InputStream in = mContext.getAssets().open(filePath + s)) {
                    outputFile = getSceneImagePath(name, false);
                    FileUtils.copyInputStreamToFile(in, outputFile);
                } catch (Exception e) {
                    Log.e(TAG, "Error loading stock user scene image : " + s + " : " + e.getMessage());
                }

                try (InputStream in = mContext.getAssets().open(filePath + s)){
                    outputFile = getSceneImagePath(name, true);
                    FileUtils.copyInputStreamToFile(in, outputFile);
                } catch (Exception e) {
                    Log.e(TAG, "Error loading stock global scene image : " + s + " : " + e.getMessage());
                }

                mFileTransferManager.onFileDownloadEventReceived(new FileDownloadEvent(3, "scene." + name, 0L, 0L, null, 0, 1f, outputFile));
            }
        }
    }

    /**
     * Returns the field itself, so additions from the loader thread show through.
     */
    public List<String> getDemoSceneImageKeys() {
        return mDemoSceneImageKeys;
    }

    /**
     * Returns the field itself; its entries are stock_room.<name> keys.
     */
    public List<String> getStockRoomImageKeys() {
        return mStockRoomImageKeys;
    }

    public void loadDemoLMQAlbumArts() {
        // Each artwork asset is copied to a temp file and moved into the disk cache twice, as
        // LMQ_THUMB and as LMQ_NOWPLAYING, so both sizes are found without a host request. The
        // asset name serves as the LMQ key.
        Runnable imagesLoader = () -> {
            try {
                String[] list = mContext.getAssets().list("artwork");
                if(list != null && list.length > 0) {
                    for(String s : list) {
                        InputStream in = null;
                        try {
                            File temp = File.createTempFile(s, "");
                            in = mContext.getAssets().open("artwork/" + s);
                            FileUtils.copyInputStreamToFile(in, temp);
                            ImageDiskCacheEntry entry = ImageDiskCacheEntry.build();
                            entry.key(s);
                            entry.size(ImageSize.LMQ_THUMB);
                            mDiskCache.move(temp, entry);
                        } catch (IOException ioe) {
                        } finally {
                            IOUtils.closeQuietly(in);
                        }

                        try {
                            File temp = File.createTempFile(s, "");
                            in = mContext.getAssets().open("artwork/" + s);
                            FileUtils.copyInputStreamToFile(in, temp);
                            ImageDiskCacheEntry entry = ImageDiskCacheEntry.build();
                            entry.key(s);
                            entry.size(ImageSize.LMQ_NOWPLAYING);
                            mDiskCache.move(temp, entry);
                        } catch (IOException ioe) {
                        } finally {
                            IOUtils.closeQuietly(in);
                        }

                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        Thread t = new Thread(imagesLoader, "Demo_LMQ_AlbumArts_Loader");
        t.start();
    }
    /*********************************************************************************************
     *  End - Images Demo data
     **********************************************************************************************/




    /***********************************************************************************************
     *  Inner Class - File Transfer Manager
     **********************************************************************************************/
    private class FileTransferManager {

        /**
         * dispatchQueuedRequest sends from the queue only while fewer than five requests hold
         * seats.
         */
        private int mNumParallelDownloadsAllowed;
        /**
         * Posts per-pack QUEUING and TRANSFER messages. Handler removals match the message object
         * by identity, which is why the same RequestPack is reused for a key.
         */
        private TimeoutHandler mTimeoutHandler;
        /**
         * One RequestPack per key until clear; later requests for that key update the pack in
         * place.
         */
        private Map<String, RequestPack> mRequestPackQuickLookup;

        /**
         * A stack, so the most recently queued request is dispatched first.
         */
        private Stack<RequestPack> mRequestQueue;
        /**
         * Packs that were sent and are waiting for start, progress or finish; freed on finish,
         * failure or transfer timeout.
         */
        private Set<RequestPack> mWaitingSeats;

        public FileTransferManager() {
            mNumParallelDownloadsAllowed = 5;
            // Looper.myLooper() is the constructing thread's looper, and timeout callbacks run on
            // it.
            mTimeoutHandler = new TimeoutHandler(Looper.myLooper(), this);
            mRequestPackQuickLookup = new HashMap<>();

            mRequestQueue = new Stack<>();
            mWaitingSeats = new HashSet<>();
        }

        public void clear() {
            clearPendingRequests();
            clearWaitingRequests();

            mRequestPackQuickLookup.clear();
        }

        /**
         * Reuses the key's existing pack, updating its request, destination, type, size and
         * timeouts, so queue entries and timers keep pointing at the same object. It is sent at
         * once only when nothing is queued or seated; otherwise enqueueRequest pushes it to the
         * top unless it already holds a seat.
         */
        public void sendImageFileRequest(SavantMessages.FileRequest request, File outputFile, String key, ImageType type, String size, int timeoutQueuing, int timeoutTransfer) {
            RequestPack requestPack = new RequestPack(request, outputFile, key, type, size, timeoutQueuing, timeoutTransfer);

            if (!mRequestPackQuickLookup.containsKey(key)) {
                mRequestPackQuickLookup.put(key, requestPack);

            } else {
                requestPack = mRequestPackQuickLookup.get(key);
                requestPack.fileRequest = request;
                requestPack.destination = outputFile;

                requestPack.imageType = type;
                requestPack.requestSize = size;
                requestPack.timeoutQueuing = timeoutQueuing;
                requestPack.timeoutTransfer = timeoutTransfer;
            }

            if (!tryDispatchRequestImmediately(requestPack)) {
                enqueueRequest(requestPack);
            }
        }

        /**
         * The version comes from the download options and defaults to 0, and without a destination
         * on the pack the path is derived from the key. A FileExistsException is handled by
         * deleting the old file and moving again. Other errors are logged, and the version is
         * still stored and the event still posted.
         */
        private void handleSavantImageDownloaded(FileDownloadEvent fileDownload, RequestPack requestPack) {
            Integer version = null;
            if (fileDownload.options != null) {
                version = (Integer) fileDownload.options.get("version");
            }
            if (version == null) {
                version = 0;
            }

            File destination = requestPack.destination != null ? requestPack.destination : getImagePath(fileDownload.id);
            try {
                try{
                    if (!destination.getParentFile().exists()) {
                        destination.getParentFile().mkdirs();
                    }
                    FileUtils.moveFile(fileDownload.file, destination);
                } catch (FileExistsException ome) {
                    FileUtils.deleteQuietly(destination);
                    FileUtils.moveFile(fileDownload.file, destination);
                }
            } catch (Exception e) {
                Log.w(TAG, "handleSavantImageDownloaded() " + e.getMessage());
            }
            // Stored under the pack's key, where isLocalImageUpToDate compares it with the host
            // version on later requests.
            Savant.settings.getLocalSettings().setImageVersion(requestPack.imageKey, version);

            if (mMemCache != null) {
                mMemCache.invalidateKey(fileDownload.id);
                mMemCache.invalidateFile(destination);
            }

            SavantImageEvent imageEvent = new SavantImageEvent(
                    0,
                    getSavantImageType(fileDownload.id),
                    fileDownload.id, getImageName(fileDownload.id),
                    destination);
            SavantBus.shared.post(imageEvent);
        }

        /**
         * The host error code comes from the options' error entry and is 0 when absent. Only code
         * 1 changes state: it invalidates memory copies and posts a SavantImageEvent with code 2
         * and no file. Every other code is only logged.
         */
        private void handleSavantImageDownloadFailed(FileDownloadEvent fileDownload) {
            final String key = fileDownload.id;

            int errorCode = getErrorCode(fileDownload.options);
            String reason = fileDownload.error;

            String message;
            switch (errorCode) {
                case 1:
                    message = "Image does not exist";

                    if (mMemCache != null) {
                        mMemCache.invalidateKey(key);
                        mMemCache.invalidateFile(fileDownload.file);
                    }

                    SavantImageEvent imageEvent = new SavantImageEvent(
                            2,
                            getSavantImageType(key),
                            key, getImageName(key),
                            null);
                    SavantBus.shared.post(imageEvent);
                    break;
                case 2:
                    message = "Unavailable image size";
                    break;
                case 3:
                    message = "Corrupt original image";
                    break;
                case 4:
                    message = "Image size is original";
                    break;
                case 5:
                    message = "Unknown downscale image size";
                    break;
                default:
                    message = "Unknown error code";
                    break;
            }

            Log.w(TAG, "File download error : " + key + ", Error Code : " + errorCode + ", Reason : " + reason + ", Host Error Message : " + message);
        }

        /**
         * Moves the downloaded file into the disk cache under the key and requested size; if the
         * move fails, nothing is invalidated or posted. The memory cache is invalidated by the
         * entry UID rather than the plain key.
         */
        private void handleLMQImageDownloaded(FileDownloadEvent fileDownload, RequestPack requestPack) {
            ImageDiskCacheEntry entry = ImageDiskCacheEntry.build();
            entry.key(fileDownload.id);
            entry.size(requestPack.requestSize);

            if(!mDiskCache.move(fileDownload.file, entry)){
                return;
            }

            File cachedFile = mDiskCache.getFile(entry);
            if(mMemCache != null) {
                mMemCache.invalidateKey(entry.getEntryUID());
                mMemCache.invalidateFile(cachedFile);
            }

            SavantImageEvent imageEvent = new SavantImageEvent(
                    0,
                    ImageType.LMQ,
                    fileDownload.id,
                    fileDownload.id,
                    cachedFile);
            SavantBus.shared.post(imageEvent);
        }

        @Subscribe
        public void onFileDownloadEventReceived(FileDownloadEvent fileDownload) {
            ImageType imageType = ImageType.NOT_SAVANT_IMAGE;
            String key = fileDownload.id;

            if (mLMQImageKeys.contains(fileDownload.id)) {
                imageType = ImageType.LMQ;
            } else if (fileDownload.options != null) {
                String fileRequest = (String)fileDownload.options.get("request");

                if (TextUtils.equals(fileRequest, "FetchImage")) {
                    imageType = getSavantImageType(fileDownload.id);
                }

                // When the event has no id, the key from the options is used for the pack lookup.
                if (key == null) {
                    key = (String) fileDownload.options.get("key");
                }
            }

            if (imageType != ImageType.NOT_SAVANT_IMAGE){  // Only Savant and LMQ images are tracked

                RequestPack requestPack = mRequestPackQuickLookup.get(key);

                if (requestPack != null) {
                    switch (fileDownload.type) {
                        case 1: // started
                            Log.d(TAG, "Start to download " + fileDownload.id + ", file size : " + String.format("%.2f", (fileDownload.fileSize / 1024f)) + " KB");
                            // The transfer timer starts, and one queued request is sent if a seat
                            // is free.
                            mTimeoutHandler.scheduleTransferTimeout(requestPack, requestPack.timeoutTransfer);
                            dispatchQueuedRequest();
                            break;

                        case 2: // progress
                            // Each progress event restarts the transfer timer, so a timeout needs
                            // a gap of timeoutTransfer (5 s by default) between events.
                            mTimeoutHandler.scheduleTransferTimeout(requestPack, requestPack.timeoutTransfer);
                            break;

                        case 3: // finished
                            Log.d(TAG, "Finished downloading " + fileDownload.id + ", file size : " + String.format("%.2f", (fileDownload.fileSize / 1024f)) + " KB");
                            mTimeoutHandler.cancelTransferTimeout(requestPack);
                            // The seat is freed before the handlers run, so dispatchQueuedRequest
                            // below can send the next queued request.
                            mWaitingSeats.remove(requestPack);

                            if (imageType != ImageType.LMQ) {
                                handleSavantImageDownloaded(fileDownload, requestPack);
                            } else {
                                handleLMQImageDownloaded(fileDownload, requestPack);
                            }
                            dispatchQueuedRequest();
                            break;

                        case 4: // failed
                            mTimeoutHandler.cancelTransferTimeout(requestPack);
                            // An LMQ failure only frees the seat; a folder image failure is also
                            // logged and may post a not-found event.
                            mWaitingSeats.remove(requestPack);

                            if (imageType != ImageType.LMQ) {
                                handleSavantImageDownloadFailed(fileDownload);
                            }
                            dispatchQueuedRequest();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        @Subscribe
        public void onFileUploadEventReceived(FileUploadEvent fileUpload) {
            // Only logs; the upload result does not change versions or post events here.
            if (fileUpload.success) {
                Log.d(TAG, "Successfully uploaded " + fileUpload.file.getName() + ", file size : " + String.format("%.2f", (fileUpload.file.length() / 1024f)) + " KB");
            } else {
                Log.w(TAG, "Failed to upload " + fileUpload.file.getName() + ", file size : " + String.format("%.2f", (fileUpload.file.length() / 1024f)) + " KB");
            }
        }

        /**
         * A missing map or error entry gives 0, which handleSavantImageDownloadFailed reports as
         * an unknown code.
         */
        private int getErrorCode(Map aMap) {
            if (aMap == null || aMap.get("error") == null) {
                return 0;
            } else {
                return (int)aMap.get("error");
            }
        }

        /**
         * A key that was never requested finds no pack, and nothing happens.
         */
        public void cancelPendingRequest(String key) {
            if (key != null) {
                cancelPendingRequest(mRequestPackQuickLookup.get(key));
            }
        }

        /**
         * Removes a queued pack and its queuing timer; a seated transfer is not touched.
         */
        public void cancelPendingRequest(RequestPack requestPack) {
            if (requestPack != null) {
                mTimeoutHandler.cancelQueuingTimeout(requestPack);
                mRequestQueue.remove(requestPack);
            }
        }

        public void clearPendingRequests() {
            mTimeoutHandler.cancelAllQueueingTimeouts();
            mRequestQueue.clear();
        }

        /**
         * A pack that holds a seat is skipped. Otherwise any earlier queue entry is removed, the
         * pack is pushed on top and its queuing timer restarts, so a repeated request moves to the
         * front. Callers ignore the result.
         */
        private boolean enqueueRequest(RequestPack requestPack) {
            if (!mWaitingSeats.contains(requestPack)) {

                if (mRequestQueue.contains(requestPack)) {
                    mRequestQueue.remove(requestPack);
                }
                mRequestQueue.push(requestPack);
                mTimeoutHandler.scheduleQueuingTimeout(requestPack, requestPack.timeoutQueuing);

                return true;
            }
            return false;
        }

        /**
         * Pops the newest request when one is queued and a seat is free, and cancels its queuing
         * timer. A seat and a transfer timer are taken only when sendMessage reports success.
         */
        private void dispatchQueuedRequest() {
            if (!mRequestQueue.isEmpty()) {
                if (mWaitingSeats.size() < mNumParallelDownloadsAllowed) {
                    RequestPack poppedRequest = mRequestQueue.pop();
                    mTimeoutHandler.cancelQueuingTimeout(poppedRequest);

                    if (Savant.control.sendMessage(poppedRequest.fileRequest)) {
                        mTimeoutHandler.scheduleTransferTimeout(poppedRequest, poppedRequest.timeoutTransfer);
                        mWaitingSeats.add(poppedRequest);
                    }
                }
            }
        }

        /**
         * Applies only when the queue and seats are both empty, so the first request after an idle
         * spell bypasses the stack. Returning true tells the caller not to queue it.
         */
        private boolean tryDispatchRequestImmediately(RequestPack requestPack) {

            if (mRequestQueue.isEmpty() && mWaitingSeats.isEmpty()) {
                if (Savant.control.sendMessage(requestPack.fileRequest)) {
                    mTimeoutHandler.scheduleTransferTimeout(requestPack, requestPack.timeoutTransfer);
                    mWaitingSeats.add(requestPack);
                }
                return true;
            }

            return false;
        }

        /**
         * Called on transfer timeout: stops the timer and frees the seat; nothing is sent to the
         * host.
         */
        public void cancelWaitingRequest(RequestPack requestPack) {
            mTimeoutHandler.cancelTransferTimeout(requestPack);
            mWaitingSeats.remove(requestPack);
        }

        /**
         * Removes every transfer timer and empties the seats.
         */
        public void clearWaitingRequests() {
            mTimeoutHandler.cancelAllTransferTimeouts();
            mWaitingSeats.clear();
        }
    }
    /***********************************************************************************************
     *  Inner Class - File Transfer Manager end
     **********************************************************************************************/


    /***********************************************************************************************
     * Inner Class - Download request queue timeout handler
     **********************************************************************************************/
    private static class TimeoutHandler extends Handler {

        /**
         * Weak, so pending delayed messages do not keep the transfer manager alive; handleMessage
         * returns early once it is gone.
         */
        private WeakReference<FileTransferManager> mTransferManagerRef;

        public TimeoutHandler(Looper looper, FileTransferManager aTransferManager) {
            super(looper);
            mTransferManagerRef = new WeakReference<>(aTransferManager);
        }

        /**
         * Message what codes; the message obj carries the RequestPack.
         */
        private static final int QUEUING = 0;
        private static final int TRANSFER = 1;

        /**
         * Any pending QUEUING message for the same pack object is replaced, so only the newest
         * deadline, in milliseconds, counts.
         */
        public void scheduleQueuingTimeout(RequestPack requestPack, int timeout) {
            if (requestPack != null) {
                removeMessages(QUEUING, requestPack);
                sendMessageDelayed(obtainMessage(QUEUING, requestPack), timeout);
            }
        }

        /**
         * Same replace-then-post pattern for the transfer deadline; each start or progress event
         * pushes it back.
         */
        public void scheduleTransferTimeout(RequestPack requestPack, int timeout) {
            if (requestPack != null) {
                removeMessages(TRANSFER, requestPack);
                sendMessageDelayed(obtainMessage(TRANSFER, requestPack), timeout);
            }
        }

        public void cancelQueuingTimeout(RequestPack requestPack) {
            if (requestPack != null) {
                removeMessages(QUEUING, requestPack);
            }
        }

        public void cancelTransferTimeout(RequestPack requestPack) {
            if (requestPack != null) {
                removeMessages(TRANSFER, requestPack);
            }
        }

        public void cancelAllQueueingTimeouts() {
            removeMessages(QUEUING);
        }

        public void cancelAllTransferTimeouts() {
            removeMessages(TRANSFER);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTransferManagerRef.get() == null)
                return;

            FileTransferManager transferManager = mTransferManagerRef.get();
            RequestPack requestPack = (RequestPack) msg.obj;

            // A queuing timeout takes the pack out of the queue; a transfer timeout frees its seat
            // and lets the next queued request go.
            switch (msg.what) {
                case QUEUING:
                    transferManager.cancelPendingRequest(requestPack);
                    break;

                case TRANSFER:
                    transferManager.cancelWaitingRequest(requestPack);
                    transferManager.dispatchQueuedRequest();
                    break;

                default:
                    break;
            }
        }
    }
    /***********************************************************************************************
     *  Inner Class - Download request queue timeout handler
     **********************************************************************************************/


    /***********************************************************************************************
     *  Start - Inner classes - For download queue
     **********************************************************************************************/
    private static class RequestPack {
        /**
         * Public and mutable so sendImageFileRequest can update a key's pack in place.
         */
        public SavantMessages.FileRequest fileRequest;
        public File destination;
        public String imageKey;
        public ImageType imageType;
        public String requestSize;
        public int timeoutQueuing;
        public int timeoutTransfer;

        private RequestPack(SavantMessages.FileRequest fileRequest, File destination, String imageKey, ImageType imageType, String requestSize, int timeoutQueuing, int timeoutTransfer) {
            this.fileRequest = fileRequest;
            this.destination = destination;

            this.imageKey = imageKey;
            this.imageType = imageType;
            this.requestSize = requestSize;
            this.timeoutQueuing = timeoutQueuing;
            this.timeoutTransfer = timeoutTransfer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof RequestPack)) {
                return false;
            }
            // Decided by the hash of key and type alone, so packs for one key and type compare
            // equal whatever their request or size. Queue removal and seat lookup rely on that.
            return hashCode() == obj.hashCode();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(imageKey).append(imageType).toHashCode();
        }

        @Override
        public String toString(){
            StringBuilder buffer = new StringBuilder();
            buffer.append("[key : ").append(imageKey).append(", type : ").append(imageType).append(", size : ").append(requestSize).append("]");
            return buffer.toString();
        }
    }
    /***********************************************************************************************
     *  Inner classes - For download queue end
     **********************************************************************************************/


    /* ********** File Transfer Requests ********** */

    private static class MediaImageRequest extends SavantMessages.FileRequest {

        /**
         * Field initializers run after super(null) returns, so this is set before the constructor
         * body reads it.
         */
        private String mDefaultImageType = ImageSize.LMQ_THUMB.requestName;

        private String mRequestURI;
        public String mImageKey;
        public String mImageType;

        public MediaImageRequest() {
            super(null);

            // Defaults the type to the thumbnail size name; setImageType replaces it later.
            if (mImageType == null) {
                mImageType = mDefaultImageType;
            }
        }

        public void setImageKey(final String aKey) {
            mImageKey = aKey;
        }

        public void setImageType(final String aSize) {
            mImageType = aSize;
        }

        public void inherit(final Service lmqService) {
            if (lmqService.component != null) {
                // The URI is avc/<component>/<logicalComponent>; without a component it stays null
                // and requestLMQImageFromHost sends nothing.
                mRequestURI = "avc/" + lmqService.component + "/" + lmqService.logicalComponent;
            }
        }

        @Override
        protected void init(Map<Object, Object> payload) {
            // Reads the same type, key and URI entries that toMap writes, though here all three
            // come from one map.
            mImageType = (String) payload.get("type");
            mImageKey = (String) payload.get("key");
            mRequestURI = (String) payload.get("URI");
        }

        @Override
        public Map<Object, Object> toMap() {
            // Wire form: the URI at top level, with key and type inside payload, each left out
            // when null.
            Map<Object, Object> messageMap = new HashMap<>();

            messageMap.put("URI", mRequestURI);

            Map<Object, Object> payload = new HashMap<>();
            if (mImageKey != null) {
                payload.put("key", mImageKey);
            }
            if (mImageType != null) {
                payload.put("type", mImageType);
            }
            messageMap.put("payload", payload);

            return messageMap;
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Live Media Image Download Request : ").append("{\n").append("\tURI = ");
            buffer.append(mRequestURI).append("\n").append(" payload: key = ");
            buffer.append(mImageKey).append(", type = ").append(mImageType).append("\n}");
            return buffer.toString();
        }
    }


    /**
     * Host request for a folder image, sent to dis/userData/request with request FetchImage.
     * onFileDownloadEventReceived checks for that same value in the download options to recognise
     * these downloads.
     */
    public static class ImageFileRequest extends SavantMessages.FileRequest implements Comparable<ImageFileRequest> {

        public String mRequestURI;
        public String mImageKey;
        public Boolean mIsGlobal;
        public String mSize;
        public String mRequest;

        public ImageFileRequest() {
            super(null);
        }

        public ImageFileRequest(String key, boolean isGlobal, String size) {
            this();
            mRequest = "FetchImage";
            mImageKey = key;
            mIsGlobal = isGlobal;
            mSize = size;
            mRequestURI = "dis/userData/request";
        }

        @Override
        protected void init(Map<Object, Object> payload) {
            // Request and URI are fixed values and are not read from the payload.
            mImageKey = (String) payload.get("key");
            mIsGlobal = (Boolean) payload.get("global");
            mSize = (String) payload.get("size");
            mRequest = "FetchImage";
            mRequestURI = "dis/userData/request";
        }

        @Override
        public Map<Object, Object> toMap() {
            // Payload entries that are null are left out; the URI sits beside the payload, not
            // inside it.
            Map<Object, Object> messageMap = new HashMap<>();

            messageMap.put("URI", mRequestURI);

            Map<Object, Object> payload = new HashMap<>();

            if (mIsGlobal != null) {
                payload.put("global", mIsGlobal);
            }
            if (mRequest != null) {
                payload.put("request", mRequest);
            }
            if (mSize != null) {
                payload.put("size", mSize);
            }
            if (mImageKey != null) {
                payload.put("key", mImageKey);
            }
            messageMap.put("payload", payload);

            return messageMap;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ImageFileRequest)) {
                return false;
            }
            return compareTo((ImageFileRequest) obj) == 0;
        }

        @Override
        public int compareTo(ImageFileRequest aObj) {
            if (aObj == null) {
                return -1;
            }

            int result = mImageKey.compareTo(aObj.mImageKey);


            if (result == 0 && mSize != null && aObj.mSize != null) {
                result = mSize.compareTo(aObj.mSize);
            }

            if (result == 0 && mIsGlobal != null && aObj.mIsGlobal != null) {
                result = mIsGlobal == aObj.mIsGlobal? 0: -1;
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Hashes key and global only, so requests that differ just in size share a hash while
            // equals tells them apart.
            return new HashCodeBuilder().append(mImageKey).append(mIsGlobal).toHashCode();
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Savant Image Download Request : ").append("{\n").append("\tURI = ");
            buffer.append(mRequestURI).append("\n").append(" payload: key = ");
            buffer.append(mImageKey).append(", global = ").append(mIsGlobal).append(", size = ").append(mSize).append("\n}");
            return buffer.toString();
        }
    }


    /**
     * Collects key, type, size, service and transfer timeout. send returns the current file at
     * once and may start a fetch whose result arrives later as a SavantImageEvent on the bus.
     */
    public class RequestBuilder {

        /**
         * Milliseconds: 60 s a request may wait in the queue, and 5 s allowed between transfer
         * events.
         */
        public static final int REQUEST_TIMEOUT_QUEUING = 60 * 1000;
        public static final int REQUEST_TIMEOUT_TRANSFER = 5 * 1000;

        private ImageKeyProvider provider;
        private String key;
        private ImageType type;
        private ImageSize size;
        private Service lmqService;

        /**
         * Null until send fills in the defaults; no setter exists for timeoutQueuing.
         */
        private Integer timeoutQueuing;
        private Integer timeoutTransfer;

        public RequestBuilder() {
        }

        public RequestBuilder request(ImageKeyProvider provider) {
            // Copies the key and type at call time, so later changes to the provider are not seen
            // by this builder.
            this.provider = provider;
            if (provider != null) {
                this.key = provider.getImageKey();
                this.type = provider.getImageType();
            }
            return this;
        }

        public RequestBuilder LMQservice(Service lmqService) {
            // Allowed before request or for an LMQ provider; after request with any other type it
            // throws IllegalArgumentException.
            if (type == null || type == ImageType.LMQ) {
                this.lmqService = lmqService;
            } else {
                throw new IllegalArgumentException("Cannot apply service to non-LMQ image request");
            }
            return this;
        }

        /**
         * For folder images, a size also raises the stored size for the type unless the stored one
         * is larger.
         */
        public RequestBuilder size(ImageSize size) {
            this.size = size;
            return this;
        }

        public RequestBuilder transferTimeOut(int millisec){
            this.timeoutTransfer = millisec;
            return this;
        }

        public File send() {
            // No provider, an empty key or no type returns null and sends nothing.
            if (provider == null || TextUtils.isEmpty(key) || type == null) {
                return null;
            }

            if (timeoutQueuing == null) {
                timeoutQueuing = REQUEST_TIMEOUT_QUEUING;
            }

            if (timeoutTransfer == null) {
                timeoutTransfer = REQUEST_TIMEOUT_TRANSFER;
            }


            File imageFile;
            if (type != ImageType.LMQ) { // Regular Savant images
                if (size != null) {
                    // The stored size may be raised, but the requested size is sent as given;
                    // without one, the stored default is used.
                    setAutoUpdateImageSize(type, size, false);
                } else {
                    size = getAutoUpdateImageSize(type);
                }

                boolean isDemoImage = isDemoImage(key, type);

                if (!isDemoImage) {
                    registerImageUpdate(provider);
                }

                // Returns what is on disk now, possibly stale or null; a fetch started below
                // replaces the file later.
                imageFile = getImageFile(key, type);
                if (!isDemoImage) {
                    // Fetches when nothing is on disk unless the key is marked deleted, or when a
                    // file exists but the host has a newer version. A present file with local
                    // version 2 and host 3 is fetched; a missing file with local -1 is not.
                    if (imageFile == null && !isImageMarkedDeleted(key, type)) {
                        requestSavantImageFromHost(type, key, size, timeoutQueuing, timeoutTransfer);

                    } else if (imageFile != null &&
                            (!isImageMarkedDeleted(key, type) && !isLocalImageUpToDate(key, type))) {
                        requestSavantImageFromHost(type, key, size, timeoutQueuing, timeoutTransfer);
                    }
                }

            } else { // ImageType.LMQ, live media images kept in the disk cache
                // Recording the key makes later download events for it take the LMQ path.
                mLMQImageKeys.add(key);
                if (size == null) {
                    size = ImageSize.LMQ_THUMB;
                }

                if (lmqService == null) {
                    lmqService = mCurrentLMQService;
                }

                ImageDiskCacheEntry entry = ImageDiskCacheEntry.build();
                entry.key(key);
                entry.size(size);
                // Looks up the cache by key and size, so a cached thumbnail does not satisfy a
                // now-playing request.
                imageFile = mDiskCache.getFile(entry);

                if (imageFile == null) {
                    // With neither an explicit nor a current service, nothing is sent and null is
                    // returned.
                    if (lmqService != null) {
                        requestLMQImageFromHost(ImageType.LMQ, lmqService, key, size.requestName, timeoutQueuing, timeoutTransfer);
                    }
                }
            }
            return imageFile;
        }
    }
}
