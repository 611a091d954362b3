/*
 * Supplies what the now-playing UI shows for a service: artwork loaded with Picasso from an
 * image-manager file or a drawable fallback, text lines built from NowPlayingValues state, and the
 * row of transport buttons, and it sends seek and power-off requests. The text chosen depends on
 * prefixes and substrings of the service id. The transport row is built in a fixed left-to-right
 * order: thumb-down or repeat, back, play/pause, forward, thumb-up or shuffle. Two cases replace
 * that row: Savant Music devices at feature level 9 or above, and AirPlay sessions with no
 * control. Nothing is cached here; every call reads the global Savant state afresh.
 */
package com.selrono.controlapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.dev.music.utils.MusicViewUtils;
import com.selrono.controlapp.nowplaying.NowPlayingTransportItem;
import com.selrono.controlapp.rooms.NowPlayingItem;
import com.selrono.controlapp.services.requests.AVRequests;
import com.selrono.controlapp.services.requests.Request;
import com.selrono.controlapp.services.requests.RequestOption;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceType;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;
import com.selrono.core.images.SavantImageManager.ImageSize;
import com.selrono.core.images.SavantImageManager.ImageType;
import com.selrono.core.state.NowPlayingValues;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NowPlayingUtils {

    private NowPlayingUtils() {
        // no-op
    }

    public static void setArtworkImage(ImageKeyProvider imageKeyProvider, ImageView imageView, ImageSize imageSize) {
        setArtworkImage(imageKeyProvider, imageView, imageSize, null);
    }

    /**
     * Picks the fallback drawable by size: LMQ_NOWPLAYING gets the large default art, and every
     * other size gets the small one. A null size also gets the small one, because equals(null) is
     * false.
     */
    public static void setArtworkImage(ImageKeyProvider imageKeyProvider, ImageView imageView, ImageSize imageSize, Service service) {
        int fallbackImage = (ImageSize.LMQ_NOWPLAYING.equals(imageSize)) ? R.drawable.default_album_art : R.drawable.default_album_art_small;
        setArtworkImageWithFallback(imageKeyProvider, imageView, imageSize, fallbackImage, service);
    }

    public static void setArtworkImageWithFallback(ImageKeyProvider imageKeyProvider, ImageView imageView, ImageSize imageSize, @DrawableRes int fallbackImage) {
        setArtworkImageWithFallback(imageKeyProvider, imageView, imageSize, fallbackImage, null);
    }

    /**
     * The fallback drawable is always the placeholder and error image. It is also loaded directly
     * when no artwork file is found. An artwork file, or an LMQ_NOWPLAYING fallback, is fitted and
     * center-cropped to the view. Other fallbacks are decoded at a fixed square size instead.
     */
    public static void setArtworkImageWithFallback(ImageKeyProvider imageKeyProvider, ImageView imageView, ImageSize imageSize, @DrawableRes int fallbackImage, Service service) {
        boolean isLmqNowPlaying = ImageSize.LMQ_NOWPLAYING.equals(imageSize);

        File artImage = null;
        // A null or empty image key skips the image manager entirely, so the view shows only the
        // fallback.
        if (!TextUtils.isEmpty(imageKeyProvider.getImageKey())) {
            artImage = getArtworkFile(imageKeyProvider, imageSize, service);
        }

        RequestCreator req;
        // A null file from getArtworkFile is treated as missing art, not as an error.
        if (artImage != null) {
            req = Picasso.get().load(artImage);
            req.fit();
            req.centerCrop();
        } else {
            req = Picasso.get().load(fallbackImage);

            if (isLmqNowPlaying) {
                req.fit();
                req.centerCrop();
            } else {
                // fit() and resizeDimen() are alternatives in Picasso, so each branch uses only
                // one. Here both width and height come from the row08 dimension.
                req.resizeDimen(R.dimen.row08, R.dimen.row08);
            }
        }

        // The placeholder shows while the file decodes, and the error image shows if loading
        // fails, so the view never stays blank.
        req.placeholder(fallbackImage);
        req.error(fallbackImage);
        req.into(imageView);
    }

    public static File getArtworkFile(ImageKeyProvider imageKeyProvider, ImageSize imageSize) {
        return getArtworkFile(imageKeyProvider, imageSize, null);
    }

    /**
     * The transfer timeout is 2500 for LMQ_THUMB and 6000 for every other size. The service is
     * passed to the builder only when it is non-null and the key's image type is LMQ; otherwise
     * the request carries just the key and size.
     */
    public static File getArtworkFile(ImageKeyProvider imageKeyProvider, ImageSize imageSize, Service service) {
        SavantImageManager.RequestBuilder builder = Savant.images.requestFile(imageKeyProvider);
        builder.transferTimeOut(ImageSize.LMQ_THUMB == imageSize ? 2500 : 6000);
        builder.size(imageSize);

        if (service != null && ImageType.LMQ == imageKeyProvider.getImageType()) {
            builder.LMQservice(service);
        }

        return builder.send();
    }

    /**
     * Returns true when at least one of the song name and artist name is non-empty. It returns
     * false only when both are null or empty.
     */
    public static boolean containsSongOrArtist(Service service) {
        String song = NowPlayingValues.getCurrentSongName(service);
        String artist = NowPlayingValues.getCurrentArtistName(service);

        return !TextUtils.isEmpty(song) || !TextUtils.isEmpty(artist);
    }

    /**
     * Builds one status line by service kind: satellite radio joins song, artist and channel; disc
     * players join track, chapter and disc; music sources use the song name. If that is empty but
     * a station is set, the station number is shown, with its favorite label when one exists. The
     * service id must be non-null, since it is tested with startsWith and contains.
     */
    public static String getNowPlayingStringForService(Context context, ServiceType service) {
        String nowPlaying = "";
        String stationLabel = "";
        String serviceId = service.getServiceId();

        // Get the current station
        String currentStation = NowPlayingValues.getCurrentStation(service);

        // Try and find a matching label
        if (!TextUtils.isEmpty(currentStation)) {

            // Grab the favorites for this service
            List<SavantFavoriteChannel.Channel> favoriteChannels = Savant.states.getFavoriteChannelValues()
                    .getFavoriteChannels(SavantDevice.getGenericServiceIdForServiceId(serviceId));

            // Services with no favorites give null here, which leaves the station label empty.
            if (favoriteChannels != null) {

                // Look for a favorite whose channel matches the current station
                for (SavantFavoriteChannel.Channel channel : favoriteChannels) {
                    // The first favorite whose channel number equals the station wins; later
                    // duplicates are ignored.
                    if (TextUtils.equals(currentStation, channel.channelNum)) {
                        stationLabel = channel.channelDescription;
                        break;
                    }
                }
            }
        }

        // Example for satellite radio: song "A", artist "B" and channel "C" give "A", then the
        // R.string.by text, then "B - C". The by text is added only when a song precedes the
        // artist.
        if (serviceId.startsWith("SVC_AV_SATELLITERADIO")) {
            nowPlaying = NowPlayingValues.getCurrentSongName(service);

            String artistName = NowPlayingValues.getCurrentArtistName(service);
            if (!TextUtils.isEmpty(artistName)) {
                if (!TextUtils.isEmpty(nowPlaying)) {
                    nowPlaying += context.getString(R.string.by);
                }
                nowPlaying += artistName;
            }

            String channelName = NowPlayingValues.getSatelliteChannelName(service);
            if (!TextUtils.isEmpty(channelName)) {
                if (!TextUtils.isEmpty(nowPlaying)) {
                    nowPlaying += " - ";
                }
                nowPlaying += channelName;
            }

            // fail safe against empty satellite radio fields
            if (TextUtils.isEmpty(nowPlaying) && !TextUtils.isEmpty(currentStation)) {
                // append channel title with station number
                if (!TextUtils.isEmpty(stationLabel)) {
                    nowPlaying = stationLabel + " - " + currentStation;
                } else {
                    nowPlaying = currentStation;
                }
            }

        } else if (serviceId.startsWith("SVC_AV_DVD") || serviceId.startsWith("SVC_AV_ENHANCEDDVD") || serviceId.startsWith("SVC_AV_CD")) {
            // Parts are added in the order track, chapter, disc, with " - " only between present
            // parts. For example, track 3 and disc 1 with no chapter give the track text, " - ",
            // then the disc text.
            String statusText = "";

            String track = NowPlayingValues.getCurrentTrack(service);
            String chapter = NowPlayingValues.getCurrentChapter(service);
            String disk = NowPlayingValues.getCurrentDiskNumber(service);

            if (!TextUtils.isEmpty(track)) {
                statusText += context.getResources().getString(R.string.current_track, track);
            }

            if (!TextUtils.isEmpty(chapter)) {
                if (!TextUtils.isEmpty(statusText)) {
                    statusText += " - ";
                }
                statusText += context.getResources().getString(R.string.current_chapter, chapter);
            }

            if (!TextUtils.isEmpty(disk)) {
                if (!TextUtils.isEmpty(statusText)) {
                    statusText += " - ";
                }
                statusText += context.getResources().getString(R.string.current_disk, disk);
            }

            nowPlaying = statusText;
        } else if (serviceId.contains("LIVEMEDIAQUERY") || serviceId.contains("SONOS") || serviceId.contains("APPLEREMOTEMEDIASERVER") || serviceId.contains("DIGITALAUDIO") || serviceId.contains("SAVANTMUSIC")) {
            nowPlaying = NowPlayingValues.getCurrentSongName(service);
        }

        // Fail safe
        if (!TextUtils.isEmpty(currentStation) && TextUtils.isEmpty(nowPlaying)) {

            // Try to determining the station type string and prepend it to the station number
            String stationType = null;

            // Only satellite TV and TV ids get the localized channel word; other services show the
            // bare station number.
            if (serviceId.startsWith("SVC_AV_SATELLITETV") || serviceId.startsWith("SVC_AV_TV")) {
                stationType = context.getResources().getString(R.string.channel);
            }

            if (stationType != null) {
                currentStation = stationType + " " + currentStation;
            }

            // Set the now playing
            if (!TextUtils.isEmpty(stationLabel) && !TextUtils.isEmpty(currentStation)) {
                nowPlaying = stationLabel + " - " + currentStation;
            } else {
                nowPlaying = currentStation;
            }
        }
        return nowPlaying;
    }

    /**
     * Returns the song name only for the listed music-style ids, including satellite radio by
     * prefix; every other service gets "".
     */
    public static String getLMQNowPlayingStringForService(ServiceType service) {
        String nowPlaying = "";
        String serviceId = service.getServiceId();

        if (serviceId.contains("LIVEMEDIAQUERY") ||
                serviceId.contains("SONOS") ||
                serviceId.contains("APPLEREMOTEMEDIASERVER") ||
                serviceId.contains("DIGITALAUDIO") ||
                serviceId.startsWith("SVC_AV_SATELLITERADIO") ||
                serviceId.contains("SAVANTMUSIC")) {
            nowPlaying = NowPlayingValues.getCurrentSongName(service);
        }

        return nowPlaying;
    }

    public static String getSubtitleMessage(ServiceType service) {
        return NowPlayingValues.getCurrentArtistName(service);
    }

    /**
     * Converts the provided timestamp to a measure of seconds to be used to set the
     * progress bar
     *
     * @param timestamp A timestamp in the following format: hh:mm:ss
     * @return The total time in seconds of the provided timestamp
     */
    public static long getProgressInSeconds(String timestamp) {
        // Validate the providing timestamp
        if (timestamp == null || timestamp.trim().isEmpty()) {
            // -1 marks a missing value, kept distinct from a real zero-second timestamp.
            return -1;
        }

        // Split the timestamp into its parts. The known part length is 3
        String[] timestampParts = timestamp.split(":");

        // Initialize the numeric values of the timestamp
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // If a part fails to parse, parts parsed before it keep their values and the rest stay 0.
        // For example, "1:xx:03" gives 3600.
        try {

            // Match the parts to the corresponding values
            if (timestampParts.length == 3) {
                hours = Integer.valueOf(timestampParts[0]);
                minutes = Integer.valueOf(timestampParts[1]);
                seconds = Integer.valueOf(timestampParts[2]);
            } else if (timestampParts.length == 2) {
                minutes = Integer.valueOf(timestampParts[0]);
                seconds = Integer.valueOf(timestampParts[1]);
            }
        } catch (NumberFormatException ex) {
            // TODO: Log the exception
        }

        // Convert the timestamp to a measure of seconds
        return (hours * 3600) + (minutes * 60) + seconds;
    }

    /**
     * Only for music services. When the play type is 1 it offers a single thumb-down button.
     * Otherwise it offers a repeat toggle, but only if the service reports repeat support. It
     * returns null when the service isn't a music service, repeat is unsupported, or a needed
     * request can't be built for the service.
     */
    private static NowPlayingTransportItem getTransportThumbRepeatItem(Service service) {
        if (isMusicService(service)) {
            Request request;
            boolean isServiceIsPlaying = NowPlayingValues.getCurrentPlayType(service) == 1;

            if (isServiceIsPlaying) {
                request = AVRequests.THUMB_DOWN.getRequest(service);
                if (request != null) {
                    return new NowPlayingTransportItem(request);
                }
                return null;
            } else {
                if (NowPlayingValues.isRepeatSupported(service)) {
                    Request repeatOffRequest = AVRequests.REPEAT_OFF.getRequest(service);
                    Request repeatOnRequest = AVRequests.REPEAT_ON.getRequest(service);

                    if (repeatOffRequest != null && repeatOnRequest != null) {
                        // The toggle holds both repeat requests, two color resources and the
                        // "CurrentRepeatStatus" state key. Its status is seeded from the current
                        // repeat status before it is returned.
                        NowPlayingTransportItem repeatTransportItem = new NowPlayingTransportItem(repeatOffRequest, repeatOnRequest, R.color.color04shade01, R.color.color03shade02, "CurrentRepeatStatus");
                        repeatTransportItem.status = NowPlayingValues.getCurrentRepeatStatus(service);
                        return repeatTransportItem;
                    } else {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Tries the back-style commands in priority order: skip down, rewind, fast play reverse, scan
     * down. Only the first command in validCommands is used. If its request can't be built, null
     * is returned without trying the later ones.
     */
    private static NowPlayingTransportItem getTransportBackItem(Service service, Set<String> validCommands) {
        if (validCommands.contains(AVRequests.SKIP_DOWN.request)) {
            Request req = AVRequests.SKIP_DOWN.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        } else if (validCommands.contains(AVRequests.REWIND.request)) {
            Request req = AVRequests.REWIND.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        } else if (validCommands.contains(AVRequests.FAST_PLAY_REVERSE.request)) {
            Request req = AVRequests.FAST_PLAY_REVERSE.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        } else if (validCommands.contains(AVRequests.SCAN_DOWN.request)) {
            Request req = AVRequests.SCAN_DOWN.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        }

        return null;
    }

    /**
     * Returns zero, one or two items. Apple IR services need PLAY to be valid and then get one
     * item pairing PLAY_PAUSE with OSD_STOP_REPEAT. Music services get one pause toggle when both
     * play and pause are valid and buildable, seeded from the current pause status. All other
     * services get separate pause and play buttons, with pause first.
     */
    private static List<NowPlayingTransportItem> getTransportPlayPauseItems(Service service, Set<String> validCommands) {
        List<NowPlayingTransportItem> transport = new ArrayList<>();

        if (ServiceTypes.isAppleIR(service)) {
            if (validCommands.contains(AVRequests.PLAY.request)) {
                Request playPauseReq = AVRequests.PLAY_PAUSE.getRequest(service);
                Request osdStopRepeatReq = AVRequests.OSD_STOP_REPEAT.getRequest(service);

                if (playPauseReq != null && osdStopRepeatReq != null) {
                    transport.add(new NowPlayingTransportItem(playPauseReq, osdStopRepeatReq));
                }
            }
        } else {
            Request playReq = AVRequests.PLAY.getRequest(service);
            Request pauseReq = AVRequests.PAUSE.getRequest(service);

            if (isMusicService(service)) {
                if (playReq != null && pauseReq != null && validCommands.contains(AVRequests.PLAY.request) && validCommands.contains(AVRequests.PAUSE.request)) {
                    NowPlayingTransportItem pauseToggle = new NowPlayingTransportItem(playReq, pauseReq, "CurrentPauseStatus");
                    pauseToggle.status = NowPlayingValues.getCurrentPauseStatus(service);
                    transport.add(pauseToggle);
                }
            } else {
                if (pauseReq != null && validCommands.contains(pauseReq.request)) {
                    transport.add(new NowPlayingTransportItem(pauseReq));
                }

                if (playReq != null && validCommands.contains(playReq.request)) {
                    transport.add(new NowPlayingTransportItem(playReq));
                }
            }
        }

        return transport;
    }

    /**
     * The button is labelled and iconed as Stop, but it is built from the PAUSE command, so
     * pressing it sends a pause request.
     */
    private static NowPlayingTransportItem getAirplayNoControlItem(Service service) {
        Request stopReq = new RequestOption.Builder(AVRequests.PAUSE.request)
                .label(R.string.stop)
                .icon(R.drawable.ic_av_transport_stop_48)
                .build()
                .getRequest(service);

        if (stopReq != null) {
            return new NowPlayingTransportItem(stopReq);
        }
        return null;
    }

    /**
     * Mirrors getTransportBackItem with forward commands in the order skip up, fast forward, fast
     * play forward, scan up. The same rule holds: only the first valid command is tried.
     */
    private static NowPlayingTransportItem getTransportForwardItem(Service service, Set<String> validCommands) {
        if (validCommands.contains(AVRequests.SKIP_UP.request)) {
            Request req = AVRequests.SKIP_UP.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }

        } else if (validCommands.contains(AVRequests.FAST_FORWARD.request)) {
            Request req = AVRequests.FAST_FORWARD.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        } else if (validCommands.contains(AVRequests.FAST_PLAY_FORWARD.request)) {
            Request req = AVRequests.FAST_PLAY_FORWARD.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        } else if (validCommands.contains(AVRequests.SCAN_UP.request)) {
            Request req = AVRequests.SCAN_UP.getRequest(service);
            if (req != null) {
                return new NowPlayingTransportItem(req);
            }
        }

        return null;
    }

    /**
     * Counterpart of the thumb/repeat slot on the right end. Play type 1 gives a thumb-up item
     * that uses the same request for both states, with its status taken from isSongLiked. Other
     * play types give a shuffle toggle when shuffle is supported.
     */
    private static NowPlayingTransportItem getTransportThumbShuffleItem(Service service) {
        if (isMusicService(service)) {
            Request request;
            boolean isServiceIsPlaying = NowPlayingValues.getCurrentPlayType(service) == 1;

            if (isServiceIsPlaying) {
                request = AVRequests.THUMB_UP.getRequest(service);
                if (request != null) {
                    NowPlayingTransportItem thumbTransportItem = new NowPlayingTransportItem(request, request, R.color.color04shade01, R.color.color01shade01, "SongLiked");
                    thumbTransportItem.status = NowPlayingValues.isSongLiked(service);
                    return thumbTransportItem;
                }
                return null;
            } else {
                if (NowPlayingValues.isShuffleSupported(service)) {
                    Request shuffleOffRequest = AVRequests.SHUFFLE_OFF.getRequest(service);
                    Request shuffleOnRequest = AVRequests.SHUFFLE_ON.getRequest(service);

                    if (shuffleOffRequest != null && shuffleOnRequest != null) {
                        NowPlayingTransportItem shuffleTransportItem = new NowPlayingTransportItem(shuffleOffRequest, shuffleOnRequest, R.color.color04shade01, R.color.color03shade02, "CurrentShuffleStatus");
                        shuffleTransportItem.status = NowPlayingValues.getCurrentShuffleStatus(service);
                        return shuffleTransportItem;
                    } else {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A music service here is any one of media query, digital audio, Savant Music or Sonos. This
     * decides the thumb, shuffle, repeat and pause-toggle paths.
     */
    private static boolean isMusicService(Service service) {
        return ServiceTypes.isMediaQuery(service) ||
                ServiceTypes.isDigitalAudio(service) ||
                ServiceTypes.isSavantMusic(service) ||
                ServiceTypes.isSONOS(service);
    }

    /**
     * Play type 3 on a music service is the case that replaces the whole transport row with a
     * single stop button.
     */
    private static boolean isAirplayNoControl(Service service) {
        return isMusicService(service) && NowPlayingValues.getCurrentPlayType(service) == 3;
    }

    /**
     * The first service of the device drives every request; it must be non-null on the Savant
     * Music path, where its state scope is read. That path returns an empty list while
     * CurrentTransportActions is null. Otherwise it hands the actions string to MusicViewUtils.
     * Every other device gets a list built here, in left-to-right button order.
     */
    public static List<NowPlayingTransportItem> getTransportItems(@NonNull SavantDevice device) {
        Service service = device.getFirstService();

        if (Savant.control.getFeatureLevel() >= 9 && ServiceTypes.isSavantMusic(device)) {
            String currentTransportActions = SavantMessages.getStringValue(
                    Savant.states.getContentStateValue(service.getStateScope() + ".CurrentTransportActions"));
            if (currentTransportActions == null) {
                return new ArrayList<>();
            }

            return MusicViewUtils.buildMultiNowPlayingTransportItems(service, currentTransportActions);

        } else {
            List<NowPlayingTransportItem> transport = new ArrayList<>();

            // Test for Airplay with No Control
            if (isAirplayNoControl(service)) {
                NowPlayingTransportItem stopItem = getAirplayNoControlItem(service);

                if (stopItem != null) {
                    transport.add(stopItem);
                }

                // Returns early so no other transport buttons appear beside the stop button, and
                // the list is empty if no stop request can be built.
                return transport;
            }

            // The valid commands are copied into a HashSet once, and the back, play/pause and
            // forward helpers all test membership against it.
            Set<String> validCommands = new HashSet<>(device.getWildCardedService().getValidCommandString());

            // Determine THUMB DOWN/REPEAT
            NowPlayingTransportItem thumbRepeatItem = getTransportThumbRepeatItem(service);
            if (thumbRepeatItem != null) {
                transport.add(thumbRepeatItem);
            }

            // Back
            NowPlayingTransportItem backItem = getTransportBackItem(service, validCommands);
            if (backItem != null) {
                transport.add(backItem);
            }

            // Play/Pause
            transport.addAll(getTransportPlayPauseItems(service, validCommands));

            // Forward
            NowPlayingTransportItem forwardItem = getTransportForwardItem(service, validCommands);
            if (forwardItem != null) {
                transport.add(forwardItem);
            }

            // THUMB UP/SHUFFLE ICON
            NowPlayingTransportItem thumbShuffleItem = getTransportThumbShuffleItem(service);
            if (thumbShuffleItem != null) {
                transport.add(thumbShuffleItem);
            }

            return transport;
        }
    }

    /**
     * Rebuilds the tagged list from scratch from the complete device's services, keeping those
     * with volume commands. With no complete device the list is left empty. This must run before
     * supportVolume, which only reads the list.
     */
    public static void tagSupportVolumeFlag(NowPlayingItem nowPlayingItem) {
        nowPlayingItem.supportVolumeControlServices.clear();
        if (nowPlayingItem.completeDevice != null) {
            for (Service service : nowPlayingItem.completeDevice.services) {
                if (ServicesUtils.hasVolumeCommands(service))
                    nowPlayingItem.supportVolumeControlServices.add(service);
            }
        }
    }

    /**
     * Checks the item's device services, not the complete device's, against the tagged list using
     * contains. It returns false when nothing matches or the list is empty.
     */
    public static boolean supportVolume(NowPlayingItem nowPlayingItem) {
        for (Service service : nowPlayingItem.device.services) {
            // support volume is determined by whether the service was tagged as having volume commands
            if (nowPlayingItem.supportVolumeControlServices.contains(service))
                return true;

        }

        return false;
    }

    public static void sendSeekRequest(Service service, int progress) {
        // Progress is treated as a 0–100 value, so 150 is sent as 100 and -5 as 0.
        progress = MathUtils.clamp(progress, 0, 100);

        SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest();
        request.request = "Seek";

        Map<Object, Object> requestArgs = new HashMap<>();
        requestArgs.put("ProgressValue", progress);
        request.requestArguments = requestArgs;

        // The request inherits from the service before it is sent, so callers pass only the
        // service and progress.
        request.inherit(service);
        Savant.control.sendMessage(request);
    }

    /**
     * The passed service is used only to check its zone's sleep timer. The power-off targets the
     * context's current device, not that service. If a sleep timer is active, SleepTimerUtils
     * handles it and nothing is powered off here. A null service, null activity or no current
     * device does nothing.
     */
    public static void closePlayerService(Service service, Activity activity) {
        if (service == null || activity == null) return;

        SavantDevice lastDevice = Savant.context.getSavantDevice();
        if (lastDevice != null) {
            if (SleepTimerUtils.isTimerActive(service.zone)) {
                SleepTimerUtils.handleSleepTimerLogic(lastDevice, activity);
            } else {
                // One POWER_OFF message is sent for each service of the device, each addressed to
                // the current room's name when a room is set.
                for (Service turnOffLastDeviceService : lastDevice.services) {
                    SavantMessages.ServiceRequest request = new SavantMessages.ServiceRequest(turnOffLastDeviceService);
                    request.request = AVRequests.POWER_OFF.request;

                    Room currentRoom = Savant.context.getRoom();
                    if (currentRoom != null) {
                        // for the off command, we set the zone as the room name
                        request.zone = currentRoom.name;
                    }

                    // Force the power off group on Sonos units when turning off
                    if (ServiceTypes.isSONOS(lastDevice)) {
                        // Each request gets its own argument map, so PowerOffGroup is set on every
                        // message sent to a Sonos device.
                        request.requestArguments = new HashMap<>();
                        request.requestArguments.put("PowerOffGroup", true);
                    }

                    Savant.control.sendMessage(request);
                }
            }
        }
    }
}
