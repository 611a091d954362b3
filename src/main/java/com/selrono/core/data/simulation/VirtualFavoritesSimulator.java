/*
 * Simulates channel favorites with an in-memory map from service type to an ordered list of
 * favorite channels. initDemoFavoritesData must run first, since it creates that map from seed
 * data. routeState then answers reads of a favorites state name, and route sends create, reorder,
 * remove, update and image-key requests to handlers that change the lists in place. Each
 * successful change returns a StateUpdate holding the whole list for that service type, built by
 * getFavoritesListStateUpdate, so callers get a full snapshot rather than a delta.
 */
package com.selrono.core.data.simulation;

import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantFavoriteChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VirtualFavoritesSimulator {
    /**
     * Null until initDemoFavoritesData runs, so any handler that looks up a list before then
     * throws a NullPointerException.
     */
    private Map<String, List<SavantFavoriteChannel.Channel>> mFavoritesMap;

    /**
     * Replaces any earlier favorites with a new map and reads up to six service types from the
     * seed data, each expected to hold a list of channel maps. A type whose key is missing or null
     * gets no entry, so later reads of it produce an empty list.
     */
    public void initDemoFavoritesData(Map<Object, Object> stateData) {
        mFavoritesMap = new HashMap<>();

        // A value that is not a list fails here with a ClassCastException; an element that is not
        // a map fails inside the loop, and a field that is not a string fails at its own cast.
        List<Map<String, Object>> channels = (List<Map<String, Object>>) stateData.get("SVC_AV_TV");
        List<SavantFavoriteChannel.Channel> favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                // The type comes from the seed key; the channel map is not read for it.
                freshChannel.svcType = "SVC_AV_TV";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_TV", favChannels);
        }

        channels = (List<Map<String, Object>>) stateData.get("SVC_AV_SATELLITETV");
        favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                freshChannel.svcType = "SVC_AV_SATELLITETV";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_SATELLITETV", favChannels);
        }

        channels = (List<Map<String, Object>>) stateData.get("SVC_AV_AMRADIO");
        favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                freshChannel.svcType = "SVC_AV_AMRADIO";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_AMRADIO", favChannels);
        }

        channels = (List<Map<String, Object>>) stateData.get("SVC_AV_FMRADIO");
        favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                freshChannel.svcType = "SVC_AV_FMRADIO";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_FMRADIO", favChannels);
        }

        channels = (List<Map<String, Object>>) stateData.get("SVC_AV_SATELLITERADIO");
        favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                freshChannel.svcType = "SVC_AV_SATELLITERADIO";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_SATELLITERADIO", favChannels);
        }

        channels = (List<Map<String, Object>>) stateData.get("SVC_AV_MULTIBANDRADIO");
        favChannels = new ArrayList<>();
        if (channels != null) {
            for (Map<String, Object> channel : channels) {
                SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
                freshChannel.channelNum = (String) channel.get("channelNumber");
                freshChannel.channelDescription = (String) channel.get("channelDescription");
                freshChannel.id = (String) channel.get("id");
                freshChannel.imageRef = (String) channel.get("imageRef");
                freshChannel.hasCustomImage = SavantMessages.getBoolValue(channel.get("hasCustomImage"));
                freshChannel.svcType = "SVC_AV_MULTIBANDRADIO";
                favChannels.add(freshChannel);
            }
            mFavoritesMap.put("SVC_AV_MULTIBANDRADIO", favChannels);
        }
    }

    /**
     * Answers only the six exact favorites state names and returns null for anything else; a known
     * name whose type was never seeded gets an update with an empty list.
     */
    public SavantMessages.StateUpdate routeState(String state) {
        if (state.equals("dis.channelFavorites.favorites.SVC_AV_AMRADIO")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_AMRADIO"), state);
        } else if (state.equals("dis.channelFavorites.favorites.SVC_AV_FMRADIO")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_FMRADIO"), state);
        } else if (state.equals("dis.channelFavorites.favorites.SVC_AV_MULTIBANDRADIO")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_MULTIBANDRADIO"), state);
        } else if (state.equals("dis.channelFavorites.favorites.SVC_AV_SATELLITERADIO")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_SATELLITERADIO"), state);
        } else if (state.equals("dis.channelFavorites.favorites.SVC_AV_SATELLITETV")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_SATELLITETV"), state);
        } else if (state.equals("dis.channelFavorites.favorites.SVC_AV_TV")) {
            return getFavoritesListStateUpdate(mFavoritesMap.get("SVC_AV_TV"), state);
        }

        return null;
    }

    /**
     * Dispatches on the request name, and a null or unrecognised name returns null. Only
     * FetchSystemImages returns DISResults; the other handlers return a StateUpdate or null.
     */
    public SavantMessages.MessageBase route(SavantMessages.DISRequest request) {
        if (request.request != null) {
            if (request.request.equals("CreateFavorite")) {
                return createFavorite(request);
            } else if (request.request.equals("OrderFavorites")) {
                return orderFavorite(request);
            } else if (request.request.equals("RemoveFavorite")) {
                return removeFavorite(request);
            } else if (request.request.equals("UpdateFavorite")) {
                return updateFavorite(request);
            } else if (request.request.equals("FetchSystemImages")) {
                return fetchAllBPImageKeys(request);
            }
        }

        return null;
    }

    /**
     * Turns each channel back into a map that uses the seed key names plus SVC_TYPE, keeping list
     * order; a null list gives an empty value, not a null one.
     */
    private SavantMessages.StateUpdate getFavoritesListStateUpdate(List<SavantFavoriteChannel.Channel> channels, String state) {
        SavantMessages.StateUpdate stateUpdate = new SavantMessages.StateUpdate();
        List<Map<String, Object>> entries = new ArrayList<>();

        stateUpdate.state = state;

        if (channels != null) {
            for (SavantFavoriteChannel.Channel channel : channels) {
                Map<String, Object> channelMap = new HashMap<>();
                channelMap.put("hasCustomImage", channel.hasCustomImage);
                channelMap.put("id", channel.id);
                channelMap.put("imageRef", channel.imageRef);
                channelMap.put("channelNumber", channel.channelNum);
                channelMap.put("channelDescription", channel.channelDescription);
                channelMap.put("SVC_TYPE", channel.svcType);
                entries.add(channelMap);
            }
        }

        stateUpdate.value = entries;

        return stateUpdate;
    }

    /**
     * Appends a new channel with a random UUID as its id and hasCustomImage set to false, and
     * creates the type's list the first time that type is used.
     */
    private SavantMessages.StateUpdate createFavorite(SavantMessages.DISRequest request) {
        List<SavantFavoriteChannel.Channel> favChannels = mFavoritesMap.get(request.requestArguments.get("SVC_TYPE"));
        if (favChannels == null) {
            favChannels = new ArrayList<>();
        }

        SavantFavoriteChannel.Channel freshChannel = new SavantFavoriteChannel.Channel();
        freshChannel.channelDescription = (String) request.requestArguments.get("channelDescription");
        freshChannel.channelNum = (String) request.requestArguments.get("channelNumber");
        freshChannel.id = UUID.randomUUID().toString();
        freshChannel.imageRef = (String) request.requestArguments.get("imageRef");
        freshChannel.hasCustomImage = false;
        freshChannel.svcType = (String) request.requestArguments.get("SVC_TYPE");

        favChannels.add(freshChannel);
        // The put matters when the list was just created; for an existing list it stores the same
        // instance under the same key.
        mFavoritesMap.put((String) request.requestArguments.get("SVC_TYPE"), favChannels);

        return getFavoritesListStateUpdate(favChannels, "dis.channelFavorites.favorites." + freshChannel.svcType);
    }

    /**
     * Searches every type's list for the first channel whose id equals the request's id; if none
     * matches it returns null and changes nothing.
     */
    private SavantMessages.StateUpdate removeFavorite(SavantMessages.DISRequest request) {
        SavantFavoriteChannel.Channel nixedChannel = null;
        List<SavantFavoriteChannel.Channel> favChannels = null;

        for (Map.Entry<String, List<SavantFavoriteChannel.Channel>> entry : mFavoritesMap.entrySet()) {
            List<SavantFavoriteChannel.Channel> entryChannels = mFavoritesMap.get(entry.getKey());
            // The break below leaves only this inner loop; the check on favChannels after it stops
            // the scan across the remaining types.
            for (SavantFavoriteChannel.Channel channel : entryChannels) {
                if (channel.id.equals(request.requestArguments.get("id"))) {
                    favChannels = entryChannels;
                    nixedChannel = channel;
                    break;
                }
            }

            if (favChannels != null) {
                break;
            }
        }

        if (nixedChannel == null) {
            return null;
        }

        String svcType = nixedChannel.svcType;
        favChannels.remove(nixedChannel);
        // The list is stored back under the request's SVC_TYPE argument, while the returned state
        // name uses the removed channel's own svcType.
        mFavoritesMap.put((String) request.requestArguments.get("SVC_TYPE"), favChannels);

        return getFavoritesListStateUpdate(favChannels, "dis.channelFavorites.favorites." + svcType);
    }

    /**
     * Looks only in the list for the request's SVC_TYPE and edits the matching channel in place,
     * keeping its id and position and resetting hasCustomImage to false. Returns null when that
     * type has no list or no channel in it has the id.
     */
    private SavantMessages.StateUpdate updateFavorite(SavantMessages.DISRequest request) {
        List<SavantFavoriteChannel.Channel> favChannels = mFavoritesMap.get(request.requestArguments.get("SVC_TYPE"));

        SavantFavoriteChannel.Channel updatedChannel = null;
        if (favChannels != null) {
            for (SavantFavoriteChannel.Channel favChannel : favChannels) {
                if (favChannel.id.equals(request.requestArguments.get("id"))) {
                    updatedChannel = favChannel;
                    break;
                }
            }

            if (updatedChannel != null) {
                updatedChannel.channelDescription = (String) request.requestArguments.get("channelDescription");
                updatedChannel.channelNum = (String) request.requestArguments.get("channelNumber");
                updatedChannel.imageRef = (String) request.requestArguments.get("imageRef");
                updatedChannel.hasCustomImage = false;

                // The value written here is the same SVC_TYPE argument that selected this
                // channel's list.
                updatedChannel.svcType = (String) request.requestArguments.get("SVC_TYPE");

                mFavoritesMap.put((String) request.requestArguments.get("SVC_TYPE"), favChannels);

                return getFavoritesListStateUpdate(favChannels, "dis.channelFavorites.favorites." + updatedChannel.svcType);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Rebuilds the list in the order of the ids in the order argument: favorites a, b and c with
     * order [c, a] become [c, a]. Channel b is dropped, an id with no match is skipped, and an id
     * listed twice adds that channel twice.
     */
    private SavantMessages.StateUpdate orderFavorite(SavantMessages.DISRequest request) {
        List<SavantFavoriteChannel.Channel> favChannels = mFavoritesMap.get(request.requestArguments.get("SVC_TYPE"));
        List<SavantFavoriteChannel.Channel> orderedFavChannels = new ArrayList<>();

        List<String> orderedKeys = (List<String>) request.requestArguments.get("order");

        // Both the order argument and the type's list must be present; a null for either throws a
        // NullPointerException in these loops.
        for (String orderedKey : orderedKeys) {
            for (SavantFavoriteChannel.Channel favChannel : favChannels) {
                if (favChannel.id.equals(orderedKey)) {
                    orderedFavChannels.add(favChannel);
                    break;
                }
            }
        }

        mFavoritesMap.put((String) request.requestArguments.get("SVC_TYPE"), orderedFavChannels);

        // The state name is built from the request's SVC_TYPE argument.
        return getFavoritesListStateUpdate(orderedFavChannels, "dis.channelFavorites.favorites." + request.requestArguments.get("SVC_TYPE"));
    }
    
    /**
     * Returns the same six image keys whatever the request holds; the request argument is not
     * read.
     */
    public SavantMessages.DISResults fetchAllBPImageKeys(SavantMessages.DISRequest request) {
        SavantMessages.DISResults response = new SavantMessages.DISResults();
        response.request = "FetchSystemImages";

        List<String> imageKeys = new ArrayList<>();
        imageKeys.add("channel_icon_abc");
        imageKeys.add("channel_icon_cbs");
        imageKeys.add("channel_icon_cnn");
        imageKeys.add("channel_icon_espn");
        imageKeys.add("channel_icon_hbo");
        imageKeys.add("channel_icon_nbc");

        response.results = imageKeys;
        response.app = "channelFavorites";

        return response;
    }
}
