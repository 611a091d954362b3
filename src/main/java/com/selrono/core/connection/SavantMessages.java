/*
 * Turns host protocol traffic into typed message objects and back into plain maps. Every message
 * class extends MessageBase. Its constructor hands a non-null incoming map to the subclass's init
 * and otherwise leaves fields at their Java defaults, and toMap then builds the outgoing map from
 * those fields. MessageWrapper pairs a slash-separated URI with a list of raw message maps:
 * addMessage stores toMap results for sending, while getMessageList splits the URI with URIParts
 * and uses its segments to pick the class that parses each received map. The static URI builders
 * produce the same segment layout the parser reads, and the static get...Value helpers coerce
 * loosely typed values to fixed types with defaults.
 */
package com.selrono.core.connection;

import android.text.TextUtils;
import android.util.Log;

import com.selrono.control.media.MediaItem;
import com.selrono.control.utility.Version;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * This class of SavantMessages contains all of the message types for the Savant socket protocol.
 * Each message is encapsulated within its own object that extends MessageBase.
 *
 * One additional object is the MessageWrapper which bundles all of the messages into a single list.
 */
public class SavantMessages {
    /**
     * The generic MessageBase.  Every message type extends this class.  Every constructor from this
     * class can send ```null``` into it to simply create an object that will have the toMap method
     * used.
     */
    public static abstract class MessageBase {
        /**
         * Static fields are not overridden, so MessageBase and every subclass here read this one
         * empty value; none of the classes below declares its own COMMAND.
         */
        public static String COMMAND = "";
        /**
         * VersionRequest, CrashMessage and LogMessage use this key to nest their payload under
         * "arguments"; StatusMessage and TimeUpdate write the same key as a literal string
         * instead.
         */
        protected static final String ARGUMENT_KEY = "arguments";
        /**
         * Only VersionRequest uses this constant; StatusMessage writes "command" directly as a
         * literal.
         */
        protected static final String COMMAND_KEY = "command";

        /**
         * Runs from inside the MessageBase constructor, before the subclass's own field
         * initializers and constructor body. A subclass field given an initializer would therefore
         * overwrite whatever init just read. That is why defaults are applied in constructors
         * after super(bag), as ConfigRequest does with its path.
         */
        protected abstract void init(Map<Object, Object> bag);

        /**
         * A null bag skips init entirely, so objects made with the no-argument constructors start
         * with null references, zero numbers and false flags until the caller fills them.
         */
        public MessageBase(Map<Object, Object> bag) {
            if (bag != null)
                init(bag);
        }

        /**
         * Produces the map that MessageWrapper.addMessage stores. Several receive-side classes
         * return an empty map here, and UsersResponse returns null.
         */
        public abstract Map<Object, Object> toMap();
    }

    /**
     * MessageWrapper is used in every transmission to the host and every receipt from the host.
     * It contains the base URI and a list of messages that is required to be sent along with it.
     */
    public static class MessageWrapper {
        /**
         * Holds plain maps rather than MessageBase objects. Outgoing messages are converted by
         * toMap as they are added, and incoming ones stay as received until getMessageList parses
         * them.
         */
        private ArrayList<Object> mMessageList;
        /**
         * Decides which parser branch getMessageList takes and is written under "URI" by toMap. It
         * is public, so callers assign it directly after building an outgoing wrapper.
         */
        public String URIString;

        /**
         * Starting point for an outgoing wrapper; URIString stays null until the caller assigns
         * it, and toMap then leaves the "URI" key out.
         */
        public MessageWrapper() {
            mMessageList = new ArrayList<>();
        }

        /**
         * Reads back the layout that toMap writes. The "messages" value must be an ArrayList or
         * absent, because the cast runs first and throws ClassCastException for any other list
         * type.
         */
        public MessageWrapper(Map<Object, Object> bag) {
            // A toMap() coming in will have all of the data already in a single array.
            mMessageList = (ArrayList<Object>) bag.get("messages");
            if (mMessageList == null || !(mMessageList instanceof ArrayList))
                mMessageList = new ArrayList<>();

            // A missing URI leaves URIString null, and getMessageList then returns an empty list
            // without looking at the messages at all.
            URIString = (String) bag.get("URI");
        }

        /**
         * Adds a single message to the list.
         * @param message
         */
        public void addMessage(MessageBase message) {
            // The message is flattened with toMap at this point, so changing the object's fields
            // afterwards does not change what the wrapper sends.
            if (message != null)
                mMessageList.add(message.toMap());
        }

        /**
         * Adds several messages to the list.
         * @param messages
         */
        public void addMessages(MessageBase[] messages) {
            // A null array is ignored and an empty one adds nothing. A null element inside a
            // non-null array reaches message.toMap() and throws NullPointerException.
            if (messages != null)
                for (MessageBase message : messages)
                    mMessageList.add(message.toMap());
        }

        /**
         * Building a new list.  This does not clear the list, but recreates it fresh.
         * IF AN ERROR OCCURS, RETURN THE EMPTY LIST ANYWAYS, DO NOT SEND BACK NULL.
         * @return
         */
        public ArrayList<MessageBase> getMessageList() {
            // Built anew on every call, so two calls return separate lists with separately parsed
            // objects from the same raw maps. An unmatched URI type or sub-part adds nothing and
            // leaves the list empty.
            ArrayList<MessageBase> newList = new ArrayList<>();
            if (mMessageList != null) {
                ArrayList<Object> list = mMessageList;
                if (URIString != null) {
                    String uriString = URIString;
                    // Splitting "session/Den/deviceRecognized" gives ["session", "Den",
                    // "deviceRecognized"]; the first part picks the branch below and most branches
                    // read the last part as the action. String.split drops trailing empty strings,
                    // so "/" yields an empty array, which is why the length is checked before
                    // reading the first part.
                    String[] uriParts = URIParts(uriString);
                    String uriType = "";
                    if (uriParts.length > 0)
                        uriType = uriParts[0];

                    String subPart = null;

                    // A bare "session" URI has one part, so subPart stays null and nothing is
                    // produced. With two or more parts the last one is used, whatever sits in
                    // between.
                    if (uriType.equals("session")) {
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        // Using the sub part of the URIString to parse the data into the correct object.
                        if (subPart != null) {
                            // Each recognised sub-part parses every entry of the list with one
                            // class. "fileDownload" entries become ConfigRequest objects, and any
                            // other sub-part produces nothing.
                            if (subPart.equals("devicePresent"))
                                for (Object message : list)
                                    newList.add(new DevicePresent((Map<Object, Object>) message));
                            else if (subPart.equals("deviceRecognized"))
                                for (Object message : list)
                                    newList.add(new DeviceResponse((Map<Object, Object>) message));
                            else if (subPart.equals("authenticationRequest"))
                                for (Object message : list)
                                    newList.add(new AuthRequest((Map<Object, Object>) message));
                            else if (subPart.equals("authenticationResponse"))
                                for (Object message : list)
                                    newList.add(new AuthResponse((Map<Object, Object>) message));
                            else if (subPart.equals("fileDownload"))
                                for (Object message : list)
                                    newList.add(new ConfigRequest((Map<Object, Object>) message));
                        }
                    }
                    else if (uriType.equals("featureLock")) {
                        // Every entry must be a map, and the nested status map is taken from it
                        // under its unlock key. If that key is missing, the status object is built
                        // from null, skips init, and keeps a null lock state and a zero unlocked
                        // count.
                        for (Map message : (ArrayList<Map>) (ArrayList) list) {
                            Map truImgMap = (Map) message.get("TrueImageUnlock");
                            newList.add(new TrueImageUnlockDeviceStatus(truImgMap));
                        }
                    }
                    else if (uriType.equals("rtcSignaling")) {
                        // Here each entry carries its own "URI" instead of relying on the
                        // wrapper's. Only entries whose command segment is "StartRtcConnection"
                        // are kept, and their "response" sub-map becomes the RTCSignalingRequest.
                        // Null entries are skipped, as are entries with any other command.
                        for (Map messageMap : (ArrayList<Map>) (ArrayList) list) {
                            if (messageMap != null) {
                                // For an entry URI of "rtcSignaling/StartRtcConnection" the parts
                                // are ["rtcSignaling", "StartRtcConnection"], so index 1 holds the
                                // command name compared below.
                                final String[] URIParts = SavantMessages.URIParts(String.valueOf(messageMap.get("URI")));
                                final String command = URIParts[1];
                                if ("StartRtcConnection".equals(command)) {
                                    final Map<Object, Object> responseMap = (Map<Object, Object>) messageMap.get("response");
                                    final RTCSignalingRequest request = new RTCSignalingRequest(responseMap);
                                    newList.add(request);
                                }
                            }
                        }
                    }
                    else if (uriType.equals("dcm")) {
                        // Entries are cast to HashMap, not Map, so they must be HashMap instances
                        // or the cast throws ClassCastException. No URI segment beyond "dcm" is
                        // consulted.
                        for (Object message : list)
                            newList.add(new DynamicColorManagerRequest((HashMap<Object,Object>)message));
                    }
                    else if (uriType.equals("mci")) {
                        // Same HashMap requirement as the "dcm" branch. Every entry becomes one
                        // MCIResponse, regardless of any further URI segments.
                        for (Object message : list) {
                            newList.add(new MCIResponse((HashMap<Object, Object>) message));
                        }
                    }
                    else if (uriType.equals("service")) {
                        // Only a last segment of "request", for example in
                        // "service/Kitchen/request", yields ServiceResult objects. A bare
                        // "service", or any other last segment, yields nothing.
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        if (subPart != null) {
                            if (subPart.equals("request"))
                                for (Object o : list) {
                                    newList.add(new ServiceResult((Map<Object, Object>) o));
                                }
                        }
                    }
                    else if (uriType.equals("dis")) {
                        // The second segment is kept as the app name that DISResults and
                        // StateUpdate store. For "dis/lighting/update" the component is "lighting"
                        // and the action is "update". For a two-part "dis/request" both read index
                        // 1, so the component is also "request".
                        String component = null;
                        if (uriParts.length > 1) {
                            subPart = uriParts[uriParts.length - 1];
                            component = uriParts[1];
                        }

                        // Five actions are recognised. Only request results and state updates keep
                        // the component; register, unregister and set messages are parsed without
                        // it.
                        if (subPart != null) {
                            if (subPart.equals("request"))
                                for (Object o : list)
                                    newList.add(new DISResults((Map<Object, Object>) o, component));
                            else if (subPart.equals("register"))
                                for (Object o : list)
                                    newList.add(new StateRegister((Map<Object, Object>) o));
                            else if (subPart.equals("unregister"))
                                for (Object o : list)
                                    newList.add(new StateUnregister((Map<Object, Object>) o));
                            else if (subPart.equals("set"))
                                for (Object o : list)
                                    newList.add(new StateSet((Map<Object, Object>) o));
                            else if (subPart.equals("update"))
                                for (Object o : list)
                                    newList.add(new StateUpdate((Map<Object, Object>) o, component));
                        }
                    }
                    else if (uriType.equals("state")) {
                        // Same action table as the "dis" branch minus "request". Updates here
                        // carry no app name, so StateUpdate.disApp stays null for them.
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        if (subPart != null) {
                            if (subPart.equals("register"))
                                for (Object o : list)
                                    newList.add(new StateRegister((Map<Object, Object>) o));
                            else if (subPart.equals("unregister"))
                                for (Object o : list)
                                    newList.add(new StateUnregister((Map<Object, Object>) o));
                            else if (subPart.equals("set"))
                                for (Object o : list)
                                    newList.add(new StateSet((Map<Object, Object>) o));
                            else if (subPart.equals("update"))
                                for (Object o : list)
                                    newList.add(new StateUpdate((Map<Object, Object>) o));
                        }
                    }
                    else if (uriType.equals("status")) {
                        // Only URIs whose last part is "status" produce StatusMessage objects, one
                        // per entry.
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        if (subPart != null) {
                            if (subPart.equals("status"))
                                for (Object o : list)
                                    newList.add(new StatusMessage((Map<Object, Object>) o));
                        }
                    }
                    else if (uriType.equals("logs")) {
                        if (uriParts.length > 1 )
                            subPart = uriParts[uriParts.length - 1];

                        if (subPart != null) {
                            // A "fetch" with entries parses each one. An empty list still produces
                            // one default LogFetch, so the caller sees a fetch request even when
                            // no level or tag was sent.
                            if (subPart.equals("fetch")) {
                                if (list != null && list.size() > 0) {
                                    for (Object o : list)
                                        newList.add(new LogFetch((Map<Object, Object>) o));
                                }
                                // If empty list, need a blank one.
                                else
                                    newList.add(new LogFetch());
                            }
                        }
                    }
                    else if (uriType.equals("osd")) {
                        // Only a last segment of "control" produces OSDCommand objects. The room
                        // segment in between is not copied onto them, so their room field stays
                        // null.
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        if (subPart != null) {
                            if (subPart.equals("control"))
                                for (Object o : list)
                                    newList.add(new OSDCommand((Map<Object, Object>) o));
                        }
                    }
                    else if (uriType.equals("cameras")) {
                        // At least three parts are required, as in "cameras/Porch-Cam1/fetch".
                        // With only "cameras/Porch", subPart stays null and nothing is parsed. The
                        // second part is the hyphen-joined room and name that cameraURI builds.
                        String room = null;
                        if (uriParts.length > 2) {
                            subPart = uriParts[uriParts.length - 1];
                            room = uriParts[1];
                        }

                        if (subPart != null) {
                            // Turns our request into a stop active stream.
                            final boolean shouldStop = subPart.equals("stopFetch");

                            for (Object o : list) {
                                // CameraStreamRequest.init unboxes frequency, large and remote.
                                // Each entry must therefore carry all three, or a
                                // NullPointerException leaves this method.
                                final CameraStreamRequest message = new CameraStreamRequest((Map<Object, Object>) o);
                                // These two values come from the URI rather than the entry map.
                                // They are set after construction and do not collide with anything
                                // init read.
                                message.component = room;
                                message.shouldStop = shouldStop;
                                newList.add(message);
                            }
                        }
                    }
                    else if (uriType.equals("device")) {
                        // Unlike the other branches, the sub-part here is the second segment and
                        // the action is the last one. "device/version/X" gives command "X", while
                        // "device/version" leaves the command as the empty string.
                        String action = "";

                        if (uriParts.length > 1)
                            subPart = uriParts[1];

                        if (subPart != null) {
                            if (TextUtils.equals(subPart, "version")) {
                                if (uriParts.length >= 3)
                                    action = uriParts[uriParts.length - 1];

                                for (Object o : list) {
                                    // A VersionResponse is built but held as its VersionRequest
                                    // base type. Only the command field from that base is filled
                                    // from the URI.
                                    final SavantMessages.VersionRequest message = new VersionResponse((Map<Object, Object>) o);
                                    message.command = action;
                                    newList.add(message);
                                }
                            }
                        }
                    }
                    else if (uriType.equals("users")) {
                        // Each entry must contain a "users" list, which UsersResponse.init
                        // iterates. No URI segment past "users" is consulted.
                        for (Object o : list) {
                            newList.add(new UsersResponse((Map<Object, Object>) o));
                        }
                    }
                    else if (uriType.equals("time")) {
                        // Time entries go through getLongValue and getStringValue in
                        // TimeUpdate.init, so a numeric string is accepted for the host time.
                        for (Object o: list) {
                            newList.add(new TimeUpdate((Map<Object, Object>) o));
                        }
                    }
                    else if (uriType.equals("media")) {
                        // The list is walked twice. The first pass turns it into StateUpdate
                        // objects named by the last URI segment, and the second turns it into
                        // MediaResult objects, so one media message yields entries of both kinds
                        // in that order.
                        if (uriParts.length > 1)
                            subPart = uriParts[uriParts.length - 1];

                        // Media messages are also delivered as state updates named by the last URI part.
                        if(subPart != null && !list.isEmpty()) {
                            Object object = list.get(0);
                            if(object instanceof ArrayList) {
                                for(Object o : list) {
                                    HashMap<Object, Object> internalMap = new HashMap<>();
                                    internalMap.put("state" , subPart);
                                    internalMap.put("value", o);
                                    newList.add(new StateUpdate(internalMap));
                                }
                            }
                            else if(object instanceof Map) {
                                HashMap<Object, Object> internalMap = new HashMap<>();
                                internalMap.put("state", subPart);
                                internalMap.put("value", list);
                                newList.add(new StateUpdate(internalMap));
                            }
                        }

                        // The second pass again looks only at the first element to choose between
                        // a list of lists and a list of maps. Any other element type adds nothing.
                        if (!list.isEmpty()) {
                            Object object = list.get(0);

                            if (object instanceof ArrayList) {
                                // Each inner list is judged by its first element alone. If that
                                // element is a map with a "query" key, every map in the list is
                                // treated as a query-and-results pair.
                                for (List<Map> mapList  : (ArrayList<List<Map>>) (ArrayList) list) {
                                    boolean isCorrectMessage = false;
                                    if (mapList != null && !mapList.isEmpty()) {
                                        Object query = mapList.get(0);
                                        // Have to test the object prior to doing a `.containsKey()` call.
                                        if (query instanceof Map && ((Map) query).containsKey("query"))
                                            isCorrectMessage = true;
                                        else
                                            isCorrectMessage = false;
                                    }

                                    // Entries without a query are collected into a single result.
                                    if (!isCorrectMessage) {
                                        // An empty inner list, or one whose first map has no
                                        // "query" key, becomes one MediaResult holding one
                                        // MediaItem per map. An empty inner list gives a
                                        // MediaResult with no items.
                                        final MediaResult result = new MediaResult();
                                        for (Map messages : mapList)
                                            result.add(messages);

                                        newList.add(result);
                                        // Skips the query handling below so the same inner list is
                                        // not parsed a second time.
                                        continue;
                                    }

                                    for (Map messages : mapList) {
                                        // A later map without "query" passes null here, which
                                        // builds a MediaRequest with empty fields instead of
                                        // failing. A missing "results" list gives a MediaResult
                                        // with no items.
                                        final MediaRequest mediaRequest = new MediaRequest((Map) messages.get("query"));
                                        List resultList = (List) messages.get("results");
                                        newList.add(new MediaResult(mediaRequest, resultList));
                                    }
                                }
                            }
                            else if (object instanceof Map)
                                for (Map messageMap : (ArrayList<Map>) (ArrayList) list)
                                    newList.add(new MediaResult(messageMap));
                        }
                    }
                    else if (uriType.equals("music")) {
                        // Entries that are not maps are dropped without error, so the result can
                        // be shorter than the list.
                        for (Object o : list) {
                            if (o instanceof Map) {
                                newList.add(new MusicResponse((Map<Object, Object>) o));
                            }
                        }
                    }
                    else if (uriType.equals("component")) {
                        // Each entry becomes one ComponentResult, regardless of the rest of the
                        // URI.
                        for (Object o : list) {
                            newList.add(new ComponentResult((Map<Object, Object>) o));
                        }
                    }
                }
            }
            // Reached on every path, including a null message list or URI, so callers can iterate
            // the result without checking for null.
            return newList;
        }

        /**
         * The URI key is omitted when unset, but "messages" is always present, possibly empty. The
         * map holds the wrapper's own list object, so messages added after this call also appear
         * in the returned map.
         */
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();
            if (URIString != null)
                bag.put("URI", URIString);
            bag.put("messages", mMessageList);
            return bag;
        }
    }

    /**
     * Splits a URI into its path parts.
     * @param uri String
     * @return String[]
     */
    public static String[] URIParts(String uri) {
        // Returns null only for a null input. getMessageList calls it with a non-null URIString,
        // and the rtcSignaling branch passes String.valueOf output, which is never null.
        if (uri != null)
            return uri.split("/");

        return null;
    }

    /**
     * sessionURI("Den") gives "session/Den", and a null zone gives a plain "session". The parser
     * then needs a further action segment, which this builder does not add.
     */
    public static String sessionURI(String zone) {
        if (zone != null)
            return "session" + "/" + zone ;

        return "session";
    }

    // base of URI for music
    public static String musicURI(String zone, String clientType, String query, String followup) {
        return "music" + "/" + zone + "/" + clientType + "/" + query + "/" + followup;
    }

    /**
     * versionURI("tablet") gives "device/version/tablet". With null only "device" is returned, and
     * the parser's device branch leaves that unparsed because there is no second part.
     */
    public static String versionURI(String device) {
        if (device != null)
            return "device" + "/" + "version" + "/" + device;

        return "device";
    }

    /**
     * Takes no arguments; the parser turns every entry of a "users" reply into a UsersResponse,
     * whatever follows in the URI.
     */
    public static String userURI() {
        return "users";
    }

    /**
     * A zone adds one segment, as in "service/Kitchen". The parser's "service" branch acts only
     * when the last segment is "request".
     */
    public static String serviceURI(String zone) {
        if (zone != null)
            return "service" + "/" + zone;

        return "service";
    }

    /**
     * For a non-null zone this returns the same text as componentURI(zone, null); for a null zone
     * it returns plain "component".
     */
    @Deprecated
    public static String componentURI(String zone) {
        if (zone != null)
            return "component" + "/" + zone;

        return "component";
    }

    /**
     * Only the category is optional; the zone is always appended, so componentURI(null, "lights")
     * gives "component/null/lights".
     */
    public static String componentURI(String zone, String category) {
        if (category != null)
            return "component" + "/" + zone + "/" + category;

        return "component" + "/" + zone;
    }

    /**
     * stateURI("Den") gives "state/Den". The parser's "state" branch then needs an action such as
     * "update" as the last segment.
     */
    public static String stateURI(String zone) {
        if (zone != null)
            return "state" + "/" + zone;

        return "state";
    }

    /**
     * Each part is added only when present, so positions shift. disURI("app", null) gives
     * "dis/app", while disURI(null, "key") gives "dis/key", and the parser then reads "key" as the
     * component.
     */
    public static String disURI(String app, String key) {
        String uri = "dis";
        if (app != null)
            uri += "/" + app;
        if (key != null)
            uri += "/" + key;
        return uri;
    }

    /**
     * Same optional-segment rule as disURI: mciURI("Den", "7") gives "mci/Den/7" and mciURI(null,
     * "7") gives "mci/7".
     */
    public static String mciURI(String zone, String componentID) {
        String uri = "mci";
        if (zone != null)
            uri += "/" + zone;
        if (componentID != null)
            uri += "/" + componentID;
        return uri;
    }

    /**
     * mediaURI("Den", "nowPlaying") gives "media/Den/nowPlaying". The parser names its StateUpdate
     * objects after that last segment.
     */
    public static String mediaURI(String zone, String optional) {
        String uri = "media";
        if (zone != null)
            uri += "/" + zone;
        if (optional != null)
            uri += "/" + optional;
        return uri;
    }

    /**
     * statusURI("Den") gives "status/Den"; the parser's status branch acts only when the last part
     * is "status".
     */
    public static String statusURI(String zone) {
        if (zone != null)
            return "status" + "/" + zone;

        return "status";
    }

    /**
     * Room and brand are independent optional segments, so osdURI(null, "b") gives "osd/b" and
     * osdURI("Den", "b") gives "osd/Den/b".
     */
    public static String osdURI(String room, String byBrand) {
        String uri = "osd";
        if (room != null)
            uri += "/" + room;
        if (byBrand != null)
            uri += "/" + byBrand;
        return uri;
    }

    /**
     * Room and name share one segment joined by a hyphen, so cameraURI("Porch", "Cam1", "fetch")
     * gives "cameras/Porch-Cam1/fetch". A name without a room is dropped, giving "cameras/fetch".
     */
    public static String cameraURI(String room, String name, String posting) {
        String uri = "cameras";
        if (room != null && name != null)
            uri += "/" + room + "-" + name;
        else if (room != null)
            uri += "/" + room;

        if (posting != null)
            uri += "/" + posting;

        return uri;
    }

    /**
     * getMessageList has no branch for "analytics", so a wrapper carrying this URI parses to an
     * empty list.
     */
    public static String analyticURI(String zone) {
        if (zone != null)
            return "analytics" + "/" + zone;

        return "analytics";
    }

    /**
     * As with analytics, a "diagnostics" URI has no parser branch and yields an empty list.
     */
    public static String diagURI(String zone) {
        if (zone != null)
            return "diagnostics" + "/" + zone;

        return "diagnostics";
    }

    /**
     * The argument is appended unchanged. webRTCURI("StartRtcConnection") gives the
     * "rtcSignaling/StartRtcConnection" form that the parser reads from each entry's own URI.
     */
    public static String webRTCURI(String uri) {
        if (uri != null)
            return "rtcSignaling" + "/" + uri;

        return "rtcSignaling";
    }

    /**
     * Null and any unhandled type, such as a map or list, give false. Numbers are true when
     * non-zero, including negatives, so an Integer -1 is true.
     */
    public static Boolean getBoolValue(Object value) {
        Boolean result = Boolean.FALSE;
        if (value == null)
            return result;

        try {
            if (value instanceof String) {
                Float floatValue = null;
                try {
                    // A failed parse leaves floatValue null, and the word checks below still
                    // decide the result.
                    floatValue = Float.parseFloat((String) value);
                } catch (Exception e) {
                    // Not a number.
                }
                String string = (String) value;
                // "On", "SwitchOn" and "Enabled" ignore case, while "1" and "1.0" must match
                // exactly. Any string that parses to a positive float, such as "0.5", is true; the
                // string "-1" is false; and Boolean.parseBoolean adds "true" in any case.
                result = string.equals("1.0") || string.equalsIgnoreCase("On") || string.equals("1")
                        || string.equalsIgnoreCase("SwitchOn") || string.equalsIgnoreCase("Enabled")
                        || (floatValue != null && floatValue > 0.0F) || Boolean.parseBoolean(string);
            }
            else if (value instanceof Integer)
                result = (Integer) value != 0;
            else if (value instanceof Long)
                result = (Long) value != 0L;
            else if (value instanceof Float)
                result = (Float) value != 0.0F;
            else if (value instanceof Double)
                result = (Double) value != 0.0;
            else if (value instanceof Boolean)
                result = (Boolean) value;
        } catch (Exception e) {
            // Any exception leaves the result at false and is only logged.
            Log.e("SavantMessages", "getBoolValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Unlike the other converters, null input and unhandled types such as maps or lists return
     * null rather than a default. Numbers use their Java text form, so a Double 3 becomes "3.0"
     * and an Integer 3 becomes "3".
     */
    public static String getStringValue(Object value) {
        String result = null;
        if (value == null)
            return null;

        try {
            if (value instanceof Boolean)
                result = String.valueOf(value);
            else if (value instanceof Integer)
                result = Integer.toString((Integer) value);
            else if (value instanceof Long)
                result = Long.toString((Long) value);
            else if (value instanceof Float)
                result = Float.toString((Float) value);
            else if (value instanceof Double)
                result = Double.toString((Double) value);
            else if (value instanceof String)
                result = (String) value;
        } catch (Exception e) {
            Log.e("SavantMessages", "getStringValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Missing and unconvertible values give 0. Floats and doubles round to the nearest value with
     * Math.round, so 2.5 gives 3 and -2.5 gives -2. Doubles are narrowed to float first, so large
     * values lose precision.
     */
    public static Integer getIntValue(Object value) {
        Integer result = 0;
        if (value == null)
            return result;

        try {
            if (value instanceof Boolean)
                result = (Boolean) value ? 1 : 0;
            else if (value instanceof Float)
                result = Math.round((Float) value);
            else if (value instanceof Double)
                result = Math.round(((Double) value).floatValue());
            else if (value instanceof String) {
                String string = (String) value;
                // Strings with a dot are parsed as double and truncated toward zero, so "2.9"
                // gives 2, unlike the Double 2.9, which rounds to 3. Text such as "abc" throws
                // NumberFormatException, which is caught and logged, leaving 0.
                result = string.contains(".") ? (int) Double.parseDouble(string) : Integer.parseInt(string);
            }
            else if (value instanceof Integer)
                result = (Integer) value;
            else if (value instanceof Long) {
                // Clamp to the int range.
                long longValue = (Long) value;
                // Out-of-range longs saturate, so 3000000000L gives Integer.MAX_VALUE instead of
                // wrapping to a negative number.
                if (longValue >= Integer.MAX_VALUE)
                    result = Integer.MAX_VALUE;
                else if (longValue <= Integer.MIN_VALUE)
                    result = Integer.MIN_VALUE;
                else
                    result = (int) longValue;
            }
        } catch (Exception e) {
            Log.e("SavantMessages", "getIntValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Doubles round straight to a long. Floats round through Math.round(float) to an int and then
     * widen, so a float beyond the int range stops at Integer.MAX_VALUE.
     */
    public static long getLongValue(Object value) {
        long result = 0L;
        if (value == null)
            return 0L;

        try {
            if (value instanceof Boolean) {
                if ((Boolean) value)
                    result = 1L;
            }
            else if (value instanceof Float)
                result = Math.round((Float) value);
            else if (value instanceof Double)
                result = Math.round((Double) value);
            else if (value instanceof String) {
                String string = (String) value;
                // Same dot rule as getIntValue: "7.9" gives 7, "12" gives 12, and unparseable text
                // is logged and gives 0.
                result = string.contains(".") ? (long) Double.parseDouble(string) : Long.parseLong(string);
            }
            else if (value instanceof Integer)
                result = ((Integer) value).longValue();
            else if (value instanceof Long)
                result = (Long) value;
        } catch (Exception e) {
            Log.e("SavantMessages", "getLongValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Null and unparseable strings give 0.0F, while a String such as "1.5" parses to 1.5F.
     */
    public static Float getFloatValue(Object value) {
        Float result = 0.0F;
        if (value == null)
            return result;

        try {
            if (value instanceof Boolean)
                result = (Boolean) value ? 1.0F : 0.0F;
            else if (value instanceof Integer)
                result = ((Integer) value).floatValue();
            else if (value instanceof Double)
                result = ((Double) value).floatValue();
            else if (value instanceof String)
                result = Float.parseFloat((String) value);
            else if (value instanceof Float)
                result = (Float) value;
        } catch (Exception e) {
            Log.e("SavantMessages", "getFloatValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Every boxed numeric type handled here is widened to double and strings are parsed, so "2.25"
     * gives 2.25. Failures are logged and give 0.0.
     */
    public static Double getDoubleValue(Object value) {
        Double result = 0.0;
        if (value == null)
            return result;

        try {
            if (value instanceof Boolean)
                result = (Boolean) value ? 1.0 : 0.0;
            else if (value instanceof Integer)
                result = ((Integer) value).doubleValue();
            else if (value instanceof Long)
                result = ((Long) value).doubleValue();
            else if (value instanceof String)
                result = Double.parseDouble((String) value);
            else if (value instanceof Float)
                result = ((Float) value).doubleValue();
            else if (value instanceof Double)
                result = (Double) value;
        } catch (Exception e) {
            Log.e("SavantMessages", "getDoubleValue:\n" + e.getMessage());
        }
        return result;
    }

    /**
     * Everything before the last dot of a state name, or null if there is no dot.
     */
    public static String getStateScope(String state) {
        // "Den.Lights.Level" splits into three parts and the first two are rejoined, giving
        // "Den.Lights"; "Den.Level" gives "Den"; a name with no dot gives null. split drops
        // trailing empty parts, so "Den." counts as one part and also gives null.
        if (state != null) {
            String[] parts = state.split("\\.");
            if (parts.length == 2)
                return parts[0];
            if (parts.length > 2)
                return TextUtils.join(".", Arrays.copyOfRange(parts, 0, parts.length - 1));
        }
        return null;
    }

    /**
     * Everything after the last dot of a state name.
     */
    public static String getStateName(String state) {
        // "Den.Lights.Level" gives "Level", and a name with no dot is returned whole.
        if (TextUtils.isEmpty(state))
            return null;

        String[] parts = state.split("\\.");
        return parts[parts.length - 1];
    }

    /**
     * All of the inbound messages.
     */
    public static class AuthRequest extends MessageBase {
        /**
         * init fills user, password and pinCode from the map. hostToken is not read by init and
         * reaches the map only when a caller sets it.
         */
        public String user;
        public String password;
        public String pinCode;
        public String hostToken;

        public AuthRequest() {
            super(null);
        }

        public AuthRequest(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            user = (String) bag.get("user");
            password = (String) bag.get("password");
            pinCode = (String) bag.get("pinCode");
        }

        @Override
        public Map<Object, Object> toMap() {
            // Unset fields are left out entirely, so a request built without credentials produces
            // an empty map.
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (user != null)
                bag.put("user", user);
            if (password != null)
                bag.put("password", password);
            if (pinCode != null)
                bag.put("pinCode", pinCode);
            if (hostToken != null)
                bag.put("hostToken", hostToken);
            return bag;
        }
    }

    /**
     * Parses the host's authentication reply into flat fields, and lifts the four remote host
     * values out of the nested remote access map.
     */
    public static class AuthResponse extends MessageBase {
        /**
         * Boxed so toMap can leave it out when it is unset; after init it is never null.
         */
        public Boolean authorized;
        public String configurationUID;
        /**
         * The raw nested map is kept so toMap can write the four host fields back into it.
         */
        public Map<Object, Object> remoteAccessInfo;


        // Derived from the remote access info map.
        public String primaryHostName;
        public String primaryHostPort;
        public String failoverHostName;
        public String failoverHostPort;

        /**
         * Stays 0 when the reply has no integer error code.
         */
        public int errorCode;
        public String errorReason;
        public String hostToken;
        public String startRoom;
        public String hostSecretKey;
        public SavantPermissions permissions;

        public AuthResponse() {
            super(null);
        }

        public AuthResponse(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // A missing value becomes false. A value of another type, such as a string, throws
            // ClassCastException out of the constructor.
            authorized = (Boolean) bag.get("authorized");
            if (authorized == null)
                authorized = false;

            configurationUID = (String) bag.get("configurationUID");

            Object loadedRemoteAccessObject = bag.get("remoteAccessInfo");
            // Anything other than a map counts as absent, and the four host fields then stay null.
            if (loadedRemoteAccessObject instanceof Map)
                remoteAccessInfo = (Map<Object, Object>) loadedRemoteAccessObject;
            else
                remoteAccessInfo = null;

            if (remoteAccessInfo != null) {
                primaryHostName = (String) remoteAccessInfo.get("remoteAccessHostName");
                primaryHostPort = (String) remoteAccessInfo.get("remoteAccessHostPort");

                failoverHostName = (String) remoteAccessInfo.get("remoteAccessFailoverHostName");
                failoverHostPort = (String) remoteAccessInfo.get("remoteAccessFailoverHostPort");
            }

            // Casting a missing key gives a null Integer whose unboxing throws
            // NullPointerException. The catch turns that, and a value of another type, into 0.
            try {
                errorCode = (Integer) bag.get("errorCode");
            } catch (Exception e) {
                errorCode = 0;
            }

            errorReason = (String) bag.get("errorReason");
            hostToken = (String) bag.get("hostToken");
            // The wire keys differ from the field names here: "secretKey" fills hostSecretKey, and
            // just below "startZone" fills startRoom.
            hostSecretKey = (String) bag.get("secretKey");
            startRoom = (String) bag.get("startZone");

            try {
                // A permissions map that the permissions constructor rejects with an exception
                // leaves permissions null, the same as having no map.
                Map permissionsMap = (Map) bag.get("permissions");
                if (permissionsMap != null)
                    permissions = new SavantPermissions(permissionsMap);
                else
                    permissions = null;
            } catch (Exception e) {
                permissions = null;
                // No Permissions.
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (authorized != null)
                bag.put("authorized", authorized);
            if (configurationUID != null) {
                bag.put("configurationUID", configurationUID);
            }

            // The host fields are written back into the same map object that init stored, so the
            // received map itself is changed, and it is sent only when non-empty. A response built
            // with the no-argument constructor has no such map, so host fields set on it are not
            // sent.
            if(remoteAccessInfo != null) {
                if(primaryHostName != null) {
                    remoteAccessInfo.put("remoteAccessHostName", primaryHostName);
                }
                if(primaryHostPort != null) {
                    remoteAccessInfo.put("remoteAccessHostPort", primaryHostPort);
                }
                if(failoverHostName != null) {
                    remoteAccessInfo.put("remoteAccessFailoverHostName", failoverHostName);
                }
                if(failoverHostPort != null) {
                    remoteAccessInfo.put("remoteAccessFailoverHostPort", failoverHostPort);
                }

                if(!remoteAccessInfo.isEmpty()) {
                    bag.put("remoteAccessInfo", remoteAccessInfo);
                }
            }

            if(startRoom != null) {
                bag.put("startZone", startRoom);
            }

            // These four are written even when unset, so the map always carries errorCode, 0 when
            // there is none, and may carry null for the other three.
            bag.put("errorCode", errorCode);
            bag.put("errorReason", errorReason);
            bag.put("hostToken", hostToken);
            bag.put("secretKey", hostSecretKey);

            return bag;
        }

        public String toString() {
            return "Authentication Response Message: {" +
                    "\n\tAuthorized: " + authorized +
                    "\n\tconfigurationUID: " + configurationUID +
                    "\n\terrorCode: " + errorCode +
                    "\n\terrorReason: "+ errorReason +
                    "\n\thostToken: "+ hostToken +
                    "\n\thostSecretKey: "+ hostSecretKey +
                    "\n\tRemoteAccessHostPort: "+ primaryHostPort +
                    "\n\tRemoteAccessFailoverHostName: "+ failoverHostName +
                    "\n\tRemoteAccessFailoverHostPort: "+ failoverHostPort;
        }
    }

    /**
     * Parses the host's device reply: top-level flags and counters, plus values from the nested
     * home, user, room and SIP maps.
     */
    public static class DeviceResponse extends MessageBase {
        public String postalCode;
        /**
         * Stays 0 when the reply has no protocolVersion.
         */
        public int protocolVersion;
        public boolean authorized;
        public boolean authentication;
        public boolean update;
        public int buildNumber;
        public Version buildVersion;
        public int configurationStatus;

        public String cloudEnvironment;

        public int featureLevel;
        public String hostUID;
        public String homeID;
        public String hostName;
        public long hostTime;
        public String hostTimeZone;
        public List<SavantUser> users;

        public Room room;
        public String componentID;
        public String hostSecret;

        public String sipNumber;
        public String sipPassword;
        public String sipProxyHost;
        public int sipProxyPort;

        public DeviceResponse(Map<Object, Object> bag) {
            super(bag);
        }

        public DeviceResponse() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // These casts throw ClassCastException when a value has another type. Missing values
            // give null and are replaced with defaults below.
            final Boolean authorizedTemp = (Boolean) bag.get("authorized");
            final Boolean authenticationTemp = (Boolean) bag.get("authentication");
            final Boolean updateTemp = (Boolean) bag.get("update");
            final Integer protocolVersionTemp = (Integer) bag.get("protocolVersion");
            // getIntValue accepts numbers or numeric strings, so "1234" gives 1234, and a missing
            // value gives 0.
            final Integer buildNumberTemp = SavantMessages.getIntValue(bag.get("buildNumber"));
            final Integer configurationStatusTemp = SavantMessages.getIntValue(bag.get("configurationStatus"));

            // The postal code is the only value read from the nested homeInfo map; without that
            // map it stays null.
            final Map homeInfoMap = (Map) bag.get("homeInfo");

            if(homeInfoMap != null) {
                postalCode = (String) homeInfoMap.get("postalCode");
            }

            // Updating the protocolVersion
            if (protocolVersionTemp != null)
                protocolVersion = protocolVersionTemp;

            // Missing flags become false, so these primitive fields always hold a definite value.
            if (authorizedTemp != null)
                authorized = authorizedTemp;
            else
                authorized = false;

            if (authenticationTemp != null)
                authentication = authenticationTemp;
            else
                authentication = false;

            if (updateTemp != null)
                update = updateTemp;
            else
                update = false;

            if (buildNumberTemp != null)
                buildNumber = buildNumberTemp;

            if (configurationStatusTemp != null)
                configurationStatus = configurationStatusTemp;

            // The version object is built only when Version.isVersionStringValid accepts the text.
            // Otherwise buildVersion stays null and toMap leaves it out.
            final String buildVersionString = (String) bag.get("buildVersion");

            if (Version.isVersionStringValid(buildVersionString))
                buildVersion = new Version(buildVersionString);

            cloudEnvironment = (String) bag.get("cloudEnvironment");
            // Missing or unparseable levels become 0 through getIntValue.
            featureLevel = SavantMessages.getIntValue(bag.get("featureLevel"));
            hostUID = (String) bag.get("hostUID");

            // The wire key is "homeId" with a lower-case d, the same key toMap and DevicePresent
            // use.
            homeID = (String) bag.get("homeId");
            hostName =  (String) bag.get("hostName");
            String hostTimeString = null;
            // The time arrives as a string of digits, so "12345" gives 12345. A missing value,
            // non-numeric text or a non-string value all end at 0.
            try {
                hostTimeString = (String) bag.get("hostTime");
                if (hostTimeString != null)
                    hostTime = Long.parseLong(hostTimeString);
                else
                    hostTime = 0;
            } catch (Exception e) {
                hostTime = 0;
            }

            hostTimeZone = (String) bag.get("hostTimeZone");

            final String hostSecretTemp = (String) bag.get("hostSecret");

            // Always updating hostSecret so if we have one in here, that's what we should be using.
            if (hostSecretTemp != null) {
                hostSecret = hostSecretTemp;
            }

            // users is filled only when the reply contains a list, and each element must be a map.
            // Otherwise users stays null and toMap leaves the key out.
            final List usersList = (List) bag.get("users");
            if (usersList != null) {
                users = new ArrayList<SavantUser>();
                for (Object user : usersList) {
                    SavantUser savantUser = new SavantUser((Map<String, Object>) user);
                    users.add(savantUser);
                }
            }

            final Map roomMap = (Map) bag.get("room");
            room = Room.parseRoom(roomMap);

            componentID = (String) bag.get("componentIdentifier");

            // SIP settings are read only from the nested "CloudSIPConfiguration" map. A missing
            // port leaves 0, and a non-Integer port throws ClassCastException.
            final Map sipMap = (Map) bag.get("CloudSIPConfiguration");
            if (sipMap != null) {
                sipNumber = (String) sipMap.get("sipNumber");
                sipPassword = (String) sipMap.get("sipPassword");
                sipProxyHost = (String) sipMap.get("sipProxyHost");

                final Integer sipProxyTemp = (Integer) sipMap.get("sipProxyPort");
                if (sipProxyTemp != null)
                    sipProxyPort = sipProxyTemp;
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            // Writes back only part of what init reads. The three flags, protocol version, build
            // number, configuration status and cloudEnvironment are always written, and the host,
            // home, build version, component and user values are written when set. The postal
            // code, feature level, host time, time zone, room, secret and SIP values are not
            // written.
            Map<Object, Object> bag = new HashMap<Object, Object>();
            bag.put("authorized", authorized);
            bag.put("authentication", authentication);
            bag.put("update", update);

            bag.put("protocolVersion", protocolVersion);
            bag.put("buildNumber", buildNumber);
            bag.put("configurationStatus", configurationStatus);
            bag.put("cloudEnvironment", cloudEnvironment);

            if (hostUID != null)
                bag.put("hostUID", hostUID);

            if (homeID != null)
                bag.put("homeId", homeID);

            if (hostName != null)
                bag.put("hostName", hostName);

            if(buildVersion != null) {
                bag.put("buildVersion", buildVersion.get());
            }

            if (componentID != null)
                bag.put("componentIdentifier", componentID);

            // Each user is turned back into a map with its own toMap, giving a list shaped like
            // the one init reads.
            if (users != null) {
                List usersList = new ArrayList();

                for (SavantUser savantUser : users) {
                    Map<String, Object> userMap = savantUser.toMap();
                    usersList.add(userMap);
                }

                bag.put("users", usersList);
            }

            return bag;
        }

        public String toString() {
            return "Device Response Message: {" +
                    "\n\tAuthorized: " + authorized +
                    "\n\tAuthentication: " + authentication +
                    "\n\tUpdate: " + update +
                    "\n\tHost hostUID: " + hostUID +
                    "\n\tHome ID: " + homeID +
                    "\n\tHost Name: " + hostName +
                    "\n\tHost Time: " + hostTime +
                    "\n\tHost Time Zone: " + hostTimeZone +
                    "\n\tUsers: " + users +
                    "\n\tprotocol version: " + protocolVersion +
                    "\n\tBuild Version: " + ((buildVersion != null) ? buildVersion.get() : null) +
                    "\n\tBuild Number: " + buildNumber +
                    "\n\tComponent ID: " + componentID +
                    "\n\tConfiguration Status: " + configurationStatus +
                    "\n\tCloud Environment: " + cloudEnvironment +
                    "\n}";
        }
    }

    /**
     * Holds a raw message map and returns it unchanged from toMap.
     */
    public static class FileRequest extends MessageBase {
        /**
         * Holds the very map passed in rather than a copy, and toMap returns it as is, so a
         * FileRequest built without a map returns null from toMap.
         */
        public Map<Object, Object> message;

        public FileRequest(Map<Object, Object> bag) {
            super(bag);
        }

        public FileRequest() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            message = bag;
        }

        @Override
        public Map<Object, Object> toMap() {
            return message;
        }
    }

    // Defaults to the UI configuration archive, uiconfig.tar.gz.
    public static class ConfigRequest extends FileRequest {
        /**
         * ConfigRequest overrides init, so the inherited message field is never filled; only path
         * travels, under "filePath".
         */
        public String path;

        public ConfigRequest(Map<Object, Object> bag) {
            // init has already run inside super(bag), so path holds the "filePath" value here if
            // there was one, and the default fills only a missing value.
            super(bag);

            if (path == null)
                path = "uiconfig.tar.gz";
        }

        /**
         * Both constructors apply the same default, so a request made for sending asks for
         * "uiconfig.tar.gz" unless path is changed afterwards.
         */
        public ConfigRequest() {
            super(null);

            if (path == null)
                path = "uiconfig.tar.gz";
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            path = (String) bag.get("filePath");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (path != null)
                bag.put("filePath", path);
            return bag;
        }

        public String toString() {
            return "Config Download Request: {" +
                    "\n\tFile Path: " + path +
                    "\n}";
        }
    }

    /**
     * Has only the no-argument constructor, so init never runs and callers set fileID.
     */
    public static class FileTransferHaltRequest extends MessageBase {
        public String fileID;

        public FileTransferHaltRequest() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            fileID = (String) bag.get("identifier");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (fileID != null)
                bag.put("identifier", fileID);

            // The constant type 1 is always sent. toString also shows a "stopDownload" command
            // that toMap does not write.
            bag.put("type", 1);
            return bag;
        }

        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE )
                    .append("command", "stopDownload")
                    .append("identifier", fileID)
                    .append("type", 1)
                    .build();
        }
    }

    /**
     * Describes the device to the host. Identity values travel in a nested "device" map, and
     * protocol and account values sit at the top level.
     */
    public static class DevicePresent extends MessageBase {
        public String version;
        public int messageFormat;

        public String UID;
        public String homeID;
        public String OS;
        public String app;
        public String model;
        public String versionName;
        public String modelNum;
        public String serialNum;
        public String partNum;
        public String type;
        public String name;
        public String configurationID;
        public String cloudToken;
        public String hostUID;
        public String make;
        public String clazz;

        public DevicePresent() {
            super(null);
        }

        public DevicePresent(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            Map device = (Map) bag.get("device");

            version = (String) bag.get("protocolVersion");
            // Unboxing a missing messageFormat throws NullPointerException, so an incoming map
            // must carry it.
            messageFormat = (Integer) bag.get("messageFormat");

            if (device instanceof Map) {
                UID = (String) bag.get("UID");
                homeID = (String) bag.get("homeId");
                OS = (String) bag.get("OS");
                app = (String) bag.get("app");
                versionName = (String) bag.get("versionName");
                model = (String) bag.get("model");
                modelNum = (String) bag.get("modelNumber");
                serialNum = (String) bag.get("serialNumber");
                partNum = (String) bag.get("partNumber");
                configurationID = (String) bag.get("configurationID");
                type = (String) bag.get("type");
                name = (String) bag.get("name");
                make = (String) bag.get("make");
                clazz = (String) bag.get("class");
                cloudToken = (String) bag.get("cloudToken");
                hostUID = (String) bag.get("hostUID");
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            // The nested map is attached before it is filled. This works because bag holds a
            // reference to the same map, so the puts below appear in it.
            Map<Object, Object> bag = new HashMap<Object, Object>();
            Map device = new HashMap<Object, Object>();
            bag.put("device", device);

            // messageFormat is always written, 0 when never set.
            bag.put("messageFormat", messageFormat);

            // An unset version is sent as "2.0".
            if (version != null)
                bag.put("protocolVersion", version);
            else
                bag.put("protocolVersion", "2.0");

            if (configurationID != null)
                bag.put("configurationID", configurationID);

            if (cloudToken != null)
                bag.put("cloudToken", cloudToken);

            if (hostUID != null)
                bag.put("hostUID", hostUID);

            if (homeID != null)
                bag.put("homeId", homeID);

            if (UID != null)
                device.put("UID", UID);
            if (OS != null)
                device.put("OS", OS);
            if (app != null)
                device.put("app", app);
            if (versionName != null)
                device.put("versionName", versionName);
            if (model != null)
                device.put("model", model);
            if (modelNum != null)
                device.put("modelNumber", modelNum);
            if (serialNum != null)
                device.put("serialNumber", serialNum);
            if (partNum != null)
                device.put("partNumber", partNum);
            if (type != null)
                device.put("type", type);
            if(name != null)
                device.put("name", name);
            if (make != null)
                device.put("make", make);
            if (clazz != null)
                device.put("class", clazz);

            return bag;
        }

        @Override
        public String toString() {
            return "Device Present Message: {" +
                    "\n\tProtocol Version: 2.0" +
                    "\n\thostUID: " + UID +
                    "\n\tHome ID: " + homeID +
                    "\n\tOS: " + OS +
                    "\n\tapp: " + app +
                    "\n\tmodel: " + model +
                    "\n\tmake: " + make +
                    "\n\tType: " + type +
                    "\n\tname: " + name +
                    "\n\tclass: " + clazz +
                    "\n\tCloud Token: " + cloudToken +
                    "\n}\n}";
        }
    }

    /**
     * Has only the no-argument constructor, so init does not run through a constructor, and
     * callers fill the fields before sending.
     */
    public static class DeviceStatus extends MessageBase {
        public String room;
        public int batteryLevel;
        public String wifiSSID;

        public int wifiStrength;
        public int wifiLevel;
        public boolean isAwake;

        public DeviceStatus() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // Missing numbers become 0 and a missing isAwake becomes false; values of other types
            // throw ClassCastException.
            room = (String) bag.get("room");
            Integer i = (Integer) bag.get("batteryLevel");
            batteryLevel = i != null ? i : 0;
            wifiSSID = (String) bag.get("wifiSSID");
            i = (Integer) bag.get("wifiStrength");
            wifiStrength = i != null ? i : 0;
            i = (Integer) bag.get("wifiLevel");
            wifiLevel = i != null ? i : 0;
            Boolean b = (Boolean) bag.get("isAwake");
            isAwake = b != null ? b : false;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (room != null)
                bag.put("room", room);
            // The numeric and boolean fields are always sent, while room and SSID are left out
            // when null.
            bag.put("batteryLevel", batteryLevel);
            if (wifiSSID != null)
                bag.put("wifiSSID", wifiSSID);
            bag.put("wifiStrength", wifiStrength);
            bag.put("wifiLevel", wifiLevel);
            bag.put("isAwake", isAwake);
            return bag;
        }
    }

    /**
     * StatusMessage : For showing if a Device is connected or not.
     *
     * Message Key: "command" : "status"
     * Pieces: { "connected" : bool }
     */
    public static class StatusMessage extends MessageBase {
        public boolean connected;

        public StatusMessage(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // A missing flag counts as not connected; a non-Boolean value throws
            // ClassCastException.
            Boolean b = (Boolean) bag.get("connected");
            if (b != null)
                connected = b;
            else
                connected = false;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            Map arguments = new HashMap<Object, Object>();

            // The outgoing form wraps the flag in a command/arguments envelope, with "status" as
            // the command.
            bag.put("command", "status");
            bag.put("arguments", arguments);
            arguments.put("connected", connected);

            return bag;
        }
    }

    /**
     * DISResults
     * The results of a DIS request, matched to it by the requestId.
     */
    public static class DISResults extends MessageBase {
        public String app;
        public String requestId;
        public String request;
        /**
         * Kept untyped; getResultsMap and getResultsList expose it in the shape a caller expects.
         */
        public Object results;
        public int errorCode;

        public DISResults() {
            super(null);
        }

        /**
         * Package-private, and used by getMessageList with the app segment of the URI. app is
         * assigned after super returns, so init cannot override it.
         */
        DISResults(Map<Object, Object> bag, String appName) {
            super(bag);
            app = appName;
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // results is stored whatever its type. request, requestId and errorCode are kept only
            // when they have the expected type; otherwise they stay null or 0.
            results = bag.get("results");

            if (bag.get("request") instanceof String)
                request = (String) bag.get("request");

            if (bag.get("requestId") instanceof String)
                requestId = (String) bag.get("requestId");

            Object code = bag.get("errorCode");
            if (code instanceof Integer)
                errorCode = (Integer) code;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (results != null)
                bag.put("results", results);
            if (request != null)
                bag.put("request", request);
            if (requestId != null)
                bag.put("requestId", requestId);

            // errorCode is always sent, 0 when unset.
            bag.put("errorCode", errorCode);
            return bag;
        }

        /**
         * A fresh empty map is returned when results is not a map, so callers never get null.
         * Entries put into that empty map are not kept.
         */
        public Map<Object, Object> getResultsMap() {
            if (results instanceof Map)
                return (Map<Object, Object>) results;

            return new HashMap<>();
        }

        /**
         * Same rule for lists: a non-list result gives a new empty list that is not stored.
         */
        public List<Object> getResultsList() {
            if (results instanceof List)
                return (List<Object>) results;

            return new ArrayList<>();
        }
    }

    /**
     * DISRequest
     *
     * A request to a DIS app.
     */
    public static class DISRequest extends MessageBase {
        public String app;
        public String request;
        public String requestId;
        public Map<Object, Object> requestArguments;

        public DISRequest() {
            super(null);
            // Every request gets a random identifier at creation, so a reply can be matched
            // through DISResults.requestId.
            requestId = UUID.randomUUID().toString();
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            request = (String) bag.get("request");

            if (bag.get("requestId") instanceof String)
                requestId = (String) bag.get("requestId");

            if (bag.get("requestArgs") instanceof Map)
                requestArguments = (Map<Object, Object>) bag.get("requestArgs");
        }

        /**
         * app is not written here; only the request name, identifier and arguments go into the
         * map.
         */
        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (request != null)
                bag.put("request", request);
            if (requestId != null)
                bag.put("requestId", requestId);
            if (requestArguments != null)
                bag.put("requestArgs", requestArguments);
            return bag;
        }

        public String toString() {
            return "DIS Request: " + ((request != null) ? request : "") + "\n" +
                    "Arguments: " + requestArguments;
        }
    }

    /**
     * LogFetch
     *
     * Asks for logs of a given level and tag.
     */
    public static class LogFetch extends MessageBase {
        public String level;
        public String tag;

        public LogFetch(Map<Object, Object> bag) {
            super(bag);
        }

        public LogFetch() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // Both values must be strings or absent; anything else throws ClassCastException.
            level = (String) bag.get("level");
            tag = (String) bag.get("tag");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (level != null)
                bag.put("level", level);
            if (tag != null)
                bag.put("tag", tag);
            return bag;
        }

        public String toString() {
            // "V" and "*" are only display defaults; toMap leaves level and tag out when they are
            // null.
            return "Fetching logs of level: " + ((level != null) ? level : "V") + "\n" +
                    "With Tag: " + ((tag != null) ? tag : "*");
        }
    }

    /**
     * OSDCommand : Generic message for handling OSD button requests.
     *
     * Parameters : "buttonID": "EnterButton", "buttonState": True
     */
    public static class OSDCommand extends MessageBase {
        /**
         * room is neither read nor written by the maps and is left to callers.
         */
        public String room;
        public String buttonID;
        public boolean buttonState;

        public OSDCommand() {
            super(null);
        }

        public OSDCommand(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            buttonID = (String) bag.get("buttonID");
            // Unboxing means a missing buttonState throws NullPointerException, so incoming
            // entries must carry it.
            buttonState = (Boolean) bag.get("buttonState");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (buttonID != null)
                bag.put("buttonID", buttonID);
            // buttonState is always sent, false when unset, while a null buttonID is left out.
            bag.put("buttonState", buttonState);
            return bag;
        }

        public String toString() {
             return "OSD Button: " + ((buttonID != null) ? buttonID : "") +
                     "\nState: " + ((buttonState) ? "True" : "False");
        }
    }

    /**
     * StateRegister
     * Registers for updates of a state.
     */
    public static class StateRegister extends MessageBase {
        public String state;

        public StateRegister(Map<Object, Object> bag) {
            super(bag);
        }

        public StateRegister() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            state = (String) bag.get("state");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // An unset state gives an empty map.
            if (state != null)
                bag.put("state", state);
            return bag;
        }

        public String toString() {
            return "State Register: " + ((state != null) ? state : "");
        }
    }

    /**
     * StateUnregister
     * Unregisters from updates of a state.
     */
    public static class StateUnregister extends MessageBase {
        public String state;

        public StateUnregister(Map<Object, Object> bag) {
            super(bag);
        }

        public StateUnregister() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            state = (String) bag.get("state");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // An unset state gives an empty map, as in StateRegister.
            if (state != null)
                bag.put("state", state);
            return bag;
        }

        public String toString() {
            return "State Unregister: " + ((state != null) ? state : "");
        }
    }

    /**
     * StateSet : Sets a state to a value.
     */
    public static class StateSet extends MessageBase {
        public String state;
        /**
         * Held as Object, so numbers, strings, booleans or collections pass through unchanged.
         */
        public Object value;

        public StateSet(Map<Object, Object> bag) {
            super(bag);
        }

        public StateSet() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            state = (String) bag.get("state");
            value = bag.get("value");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (state != null)
                bag.put("state", state);
            // A null value is left out of the map, so a set cannot send an explicit null.
            if (value != null)
                bag.put("value", value);
            return bag;
        }

        public String toString() {
            return "Setting State: " + ((state != null) ? state : "") +
                    "\n" + "Value: " + value;
        }
    }

    /**
     * StateUpdate : A new value of a state, with the DIS app it came from if any.
     *
     * Example:
     * {"command":"update", "arguments":{"state":"Font_IndicatorBarSize", "value":"Regular"}}
     */
    public static class StateUpdate extends MessageBase {
        public String state;
        public Object value;
        /**
         * Filled only by the two-argument constructor after super returns, so init cannot change
         * it. Updates from the "state" and "media" URI branches leave it null.
         */
        public String disApp;

        public StateUpdate(Map<Object, Object> bag) {
            super(bag);
        }

        public StateUpdate(Map<Object, Object> bag, String disApp) {
            super(bag);
            this.disApp = disApp;
        }

        public StateUpdate() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            state = (String) bag.get("state");
            // value keeps whatever type arrived. The typed getters below convert it on each call
            // with the static helpers and their defaults.
            value = bag.get("value");
        }

        public Boolean getBoolValue() {
            return SavantMessages.getBoolValue(value);
        }

        public String getStringValue() {
            return SavantMessages.getStringValue(value);
        }

        public Integer getIntValue() {
            return SavantMessages.getIntValue(value);
        }

        public long getLongValue() {
            return SavantMessages.getLongValue(value);
        }

        /**
         * Splits the string form on commas, so for "10,20,30" index 1 gives "20" and index 3 gives
         * "". Empty items in the middle are kept ("1,,3" gives "" at index 1), but trailing ones
         * are dropped ("1,2," has two items). The value must convert to a string, because a null
         * from getStringValue would throw on split.
         */
        public String getCSV(int index) {
            String[] splits = SavantMessages.getStringValue(value).split(",");
            if (index > -1 && index < splits.length)
                return splits[index];
            else
                return "";
        }

        public Float getFloatValue() {
            return SavantMessages.getFloatValue(value);
        }

        /**
         * Uses the static helper, so "Den.Lights.Level" gives "Den.Lights" and a state without a
         * dot gives null.
         */
        public String getStateScope() {
            return SavantMessages.getStateScope(state);
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (state != null)
                bag.put("state", state);
            if (value != null)
                bag.put("value", value);
            return bag;
        }

        public String toString() {
             return "Updated State: " + ((state != null) ? state : "") +
                     "\n" + "Value: "  + value;
        }

        /**
         * Formats the update on a single line for the voice remote.
         * @return
         */
        public String voiceRemoteUpdateToString() {
            return "Updated State: " + ((state != null) ? state : "") +
                    ", Value: "  + value;
        }
    }

    /**
     * SleepStatus - Tells the host that the device enters or leaves sleep.  Entering sleep also
     * sends the state throttle interval and the states still wanted.
     */
    public static class SleepStatus extends MessageBase {
        /**
         * Sent only when entering sleep; see toMap.
         */
        public int throttleInterval;
        public List<String> stateWhiteList;
        public String command;

        /**
         * Protected, so instances come only from subclasses or from classes in this package, and
         * init never runs.
         */
        protected SleepStatus() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // Only "enterSleep" adds the interval and whitelist. Any other command, or none, gives
            // an empty map, and the command itself is never written.
            if ("enterSleep".equals(command)) {
                bag.put("stateThrottleInterval", throttleInterval);
                bag.put("stateWhitelist", stateWhiteList);
            }
            return bag;
        }

        public String toString() {
            return "SleepStatus{" +
                    "throttleInterval=" + throttleInterval +
                    ", stateWhiteList=" + stateWhiteList +
                    ", command='" + command + '\'' +
                    '}';
        }
    }

    /**
     * VersionRequest is bidirectional depending on the use; the command is taken from the URI.
     */
    public static class VersionRequest extends MessageBase {
        /**
         * Filled from the URI's last segment by getMessageList rather than from the map, and sent
         * under the "command" key.
         */
        public String command;

        public String versionName;
        public Long versionCode;
        public String updateState;
        public Integer updateProgress;
        public Long startOffset;
        public int sessionID;

        /**
         * Basic create object, no parameters.  Used for checking
         * versions
         */
        public VersionRequest() {
            super(null);
        }

        public VersionRequest(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            versionName = (String) bag.get("versionName");
            // versionCode and startOffset must arrive as Long and updateStateProgress as Integer;
            // a value of another numeric type throws ClassCastException.
            versionCode = (Long) bag.get("versionCode");
            updateState = (String) bag.get("updateState");
            updateProgress = (Integer) bag.get("updateStateProgress");
            startOffset = (Long) bag.get("startOffset");
            // sessionID is read only when the key exists, and it goes through getIntValue, so a
            // numeric string is accepted; otherwise it stays 0.
            if (bag.containsKey("sessionID"))
                sessionID = SavantMessages.getIntValue(bag.get("sessionID"));
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            Map<Object, Object> arguments = new HashMap<Object, Object>();

            // Wraps the values in a command/arguments envelope. A null command is still written
            // under its key.
            bag.put(COMMAND_KEY, command);
            bag.put(ARGUMENT_KEY, arguments);

            if (versionName != null)
                arguments.put("versionName", versionName);
            if (versionCode != null)
                arguments.put("versionCode", versionCode);
            if (updateState != null)
                arguments.put("updateState", updateState);
            if (updateProgress != null)
                arguments.put("updateStateProgress", updateProgress);
            if (startOffset != null)
                arguments.put("startOffset", startOffset);
            // sessionID is always sent, 0 when unset, while the other arguments are left out when
            // null.
            arguments.put("sessionID", sessionID);

            return bag;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE )
                    .append("command", command)
                    .append("versionName", versionName)
                    .append("versionCode", versionCode)
                    .append("updateState", updateState)
                    .append("updateStateProgress", updateProgress)
                    .append("startOffset", startOffset)
                    .append("sessionID", sessionID)
                    .build();
        }
    }

    /**
     * Replaces both init and toMap of VersionRequest, so startOffset and sessionID are not read
     * and the map is flat, with no command or arguments envelope.
     */
    public static class VersionResponse extends VersionRequest {
        public String latestVersionName;
        public Long latestVersionCode;
        public Boolean latestUpdateCached;
        public String latestVersionPath;
        public Boolean updateNow;

        public VersionResponse() {
            // super(null) selects the map constructor of VersionRequest, which skips init because
            // the bag is null.
            super(null);
        }

        public VersionResponse(Map<Object, Object> versionResponseData) {
            super(versionResponseData);
        }

        @Override
        protected void init(Map<Object, Object> internal) {
            versionName = (String) internal.get("versionName");
            versionCode = (Long) internal.get("versionCode");
            updateState = (String) internal.get("updateState");
            updateProgress = (Integer) internal.get("updateStateProgress");
            latestVersionName = (String) internal.get("latestVersionName");
            latestVersionCode = (Long) internal.get("latestVersionCode");
            // The wire key is "latestVersionCached", while the field is named latestUpdateCached.
            latestUpdateCached = (Boolean) internal.get("latestVersionCached");
            latestVersionPath = (String) internal.get("latestVersionPath");
            updateNow = (Boolean) internal.get("updateNow");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> internal = new HashMap<Object, Object>();

            if (versionName != null)
                internal.put("versionName", versionName);
            if (versionCode != null)
                internal.put("versionCode", versionCode);
            if (updateState != null)
                internal.put("updateState", updateState);
            if (updateProgress != null)
                internal.put("updateStateProgress", updateProgress);
            if (latestVersionName != null)
                internal.put("latestVersionName", latestVersionName);
            if (latestVersionCode != null)
                internal.put("latestVersionCode", latestVersionCode);
            if (latestUpdateCached != null)
                internal.put("latestVersionCached", latestUpdateCached);
            if (latestVersionPath != null)
                internal.put("latestVersionPath", latestVersionPath);
            if (updateNow != null)
                internal.put("updateNow", updateNow);

            return internal;
        }

        /**
         * A missing flag means no immediate update.
         */
        public boolean shouldUpdateNow() {
            if(updateNow != null) {
                return updateNow;
            }
            return false;
        }

        /**
         * Returns only the last path component via File.getName, so "/updates/app.apk" gives
         * "app.apk"; with no path it returns "".
         */
        public String getFileID() {
            if (latestVersionPath != null) {
                final File file = new File(latestVersionPath);
                return file.getName();
            }
            return "";
        }
    }

    /**
     * CameraStreamRequest
     *
     * Starts or stops fetching a camera stream.
     */
    public static class CameraStreamRequest extends MessageBase {
        /**
         * Set by getMessageList from the URI's second segment, not from the entry map.
         */
        public String component;
        public String logicalComponent;
        /**
         * Never read from a map; callers set it, and it decides whether streamName and remote are
         * sent.
         */
        public boolean isHighStream;
        public int frequency;
        public boolean large;
        public boolean shouldStop;
        public String streamName;
        public boolean remote;

        public CameraStreamRequest() {
            super(null);
        }

        public CameraStreamRequest(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            streamName = (String) bag.get("streamName");
            frequency = (Integer) bag.get("frequency");
            large = (Boolean) bag.get("large");
            remote = (Boolean) bag.get("remote");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // Frequency is sent as at least 1, so 0 or a negative value becomes 1 while 5 stays 5.
            if (frequency > 0)
                bag.put("frequency", frequency);
            else
                bag.put("frequency", 1);
            bag.put("large", large);
            if (isHighStream) {
                bag.put("streamName", streamName);
                bag.put("remote", remote);
            }

            return bag;
        }

        public String toString() {
            return "Camera Stream Request: {" +
                    "\n\t" +
                    "\n\tCamera: " + component + "-" + logicalComponent +
                    "\n\tFrequency: " + frequency + "\n\tLarge: " + large +
                    "\n\tCamera Stream: " + streamName +
                    "\n\tRemote Viewer: " + remote +
                    "\n\tStart / Stop: " + ((shouldStop) ? "Stop" : "Start") +
                    "\n}";
        }
    }

    /**
     * Users Response will return a User object back.
     */
    public static class UsersResponse extends MessageBase {
        public List<SavantUser> users;

        public UsersResponse(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            users = new ArrayList<>();
            // "users" must be present, because a missing list makes the loop throw
            // NullPointerException. Each element is passed to the user constructor as a map.
            final List<Map> userList = (ArrayList<Map>) bag.get("users");
            for (Map user : userList) {
                final SavantUser savantUser = new SavantUser(user);
                users.add(savantUser);
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            return null;
        }

    }

    /**
     * Requests the list of users.
     */
    public static class UserRequest extends MessageBase {
        public UserRequest() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {

        }

        @Override
        public Map<Object, Object> toMap() {
            // Sends an empty map, so the wrapper's URI alone carries the request.
            return new HashMap<>();
        }

        @Override
        public String toString() {
            return "User list request";
        }
    }

    /**
     * TimeUpdate : The time and time zone of the host.
     */
    public static class TimeUpdate extends MessageBase {
        public long time;
        public String timeZone;

        public TimeUpdate() {
            super(null);
        }

        public TimeUpdate(Map<Object, Object> bag) {
            super(bag);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // Accepts a number or a numeric string, so "12345" gives 12345, and anything else
            // gives 0. The time zone stays null unless its value converts to a string.
            time = SavantMessages.getLongValue(bag.get("hostTime"));
            timeZone = SavantMessages.getStringValue(bag.get("hostTimeZone"));
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            Map<Object, Object> internalMap = new HashMap<Object, Object>();

            // The values are nested under "arguments" with no "command" key.
            bag.put("arguments", internalMap);

            // The time is always sent, 0 when unset, while a null time zone is left out.
            internalMap.put("hostTime", time);
            if (timeZone != null)
                internalMap.put("hostTimeZone", timeZone);

            return bag;
        }

        public String toString() {
            return "Host time update";
        }
    }

    public static class MCIRequest extends MessageBase {
        public String request;
        public String requestId;
        public Map<Object, Object> requestArgs;
        public String zone;
        public String component;
        public String logicalComponent;
        public String variantID;
        public String serviceID;
        public String app;

        public MCIRequest() {
            super(null);
            // Each request gets a random identifier at creation, and the service-based constructor
            // below does the same.
            requestId = UUID.randomUUID().toString();
        }

        public MCIRequest(Service s, String app) {
            super(null);
            requestId = UUID.randomUUID().toString();
            // app is stored for callers, but toMap does not send it.
            this.app = app;
            inherit(s);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            request = (String) bag.get("request");
            requestArgs = (Map<Object, Object>) bag.get("requestArgs");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (zone != null)
                bag.put("zone", zone);
            if (component != null)
                bag.put("component", component);
            if (logicalComponent != null)
                bag.put("logicalComponent", logicalComponent);
            if (variantID != null)
                bag.put("variantID", variantID);
            // serviceID is sent under the "serviceType" key.
            if (serviceID != null)
                bag.put("serviceType", serviceID);
            if (request != null)
                bag.put("request", request);
            if (requestId != null)
                bag.put("requestId", requestId);
            if (requestArgs != null)
                bag.put("requestArgs", requestArgs);
            return bag;
        }

        /**
         * Fills only fields that are still null, so values set before the call win, and a null
         * service changes nothing.
         */
        public void inherit(Service s) {
            if (s == null)
                return;

            if (zone == null)
                zone = s.zone;

            if (component == null)
                component = s.component;

            if (logicalComponent == null)
                logicalComponent = s.logicalComponent;

            if (variantID == null)
                variantID = s.variantID;

            if (serviceID == null)
                serviceID = s.serviceID;
        }
    }

    /**
     * MCIResponse
     * A response to an MCI request.  Missing values read back as empty defaults.
     */
    public static class MCIResponse extends MessageBase {
        /**
         * Each field is kept only when its value has the expected type. The getters below replace
         * missing values with "", false or a new empty list.
         */
        private String actionID;
        private Boolean response;
        private String macAddress;

        private List<Object> speakers;
        private String reason;

        public MCIResponse(Map<Object, Object> messageBag) {
            super(messageBag);
        }

        protected void init(Map<Object, Object> bag) {
            if (bag.get("actionID") instanceof String)
                actionID = (String) bag.get("actionID");

            if (bag.get("response") instanceof Boolean)
                response = (Boolean) bag.get("response");

            if (bag.containsKey("MAC") && bag.get("MAC") instanceof String)
                macAddress = (String) bag.get("MAC");

            if (bag.containsKey("speakers") && bag.get("speakers") instanceof List)
                speakers = (List<Object>) bag.get("speakers");

            if (bag.containsKey("reason") && bag.get("reason") instanceof String)
                reason = (String) bag.get("reason");
        }

        /**
         * Receive-side only: the outgoing form is always an empty map.
         */
        public Map<Object, Object> toMap() {
            return new HashMap<Object, Object>();
        }

        public String getActionID() {
            return (actionID == null) ? "" : actionID;
        }

        public Boolean getResponse() {
            return (response == null) ? Boolean.FALSE : response;
        }

        public String getReason() {
            return (reason == null) ? "" : reason;
        }

        public String getMacAddress() {
            return (macAddress == null) ? "" : macAddress;
        }

        /**
         * The empty list is created on each call and not stored, so adding to it changes nothing
         * here.
         */
        public List<Object> getSpeakers() {
            return (speakers == null) ? new ArrayList<Object>() : speakers;
        }
    }

    public static class DynamicColorManagerRequest extends MessageBase {
        public String request;
        public Map<Object, Object> requestArgs;

        public DynamicColorManagerRequest(Map<Object, Object> messageBag) {
            super(messageBag);
        }

        protected void init(Map<Object, Object> bag) {
            request = (String) bag.get("request");
            // requestArgs must be a map or absent, otherwise the cast throws ClassCastException.
            requestArgs = (Map<Object, Object>) bag.get("requestArgs");
        }

        public DynamicColorManagerRequest() {
            super(null);
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();
            if (request != null)
                bag.put("request", request);

            // The map sent is the value found under "requestArgs" inside requestArgs, not
            // requestArgs itself. With requestArgs {"requestArgs": {"a": 1}} the sent map holds
            // {"a": 1}; without that inner entry the key is left out.
            if (requestArgs != null && requestArgs.get("requestArgs") != null)
                bag.put("requestArgs", requestArgs.get("requestArgs"));

            return bag;
        }
    }

    /**
     * MediaResult
     *
     * The media items returned for a media request.
     */
    public static class MediaResult extends MessageBase {
        private List<MediaItem> mResultList;
        private MediaRequest mRequest;

        public MediaResult() {
            super(null);
            // The no-argument form starts empty so getMessageList can add maps one by one.
            mResultList = new ArrayList<>();
        }

        public MediaResult(Map<Object, Object> bag) {
            super(bag);
        }

        /**
         * A null results list gives an empty result; each element must be a map.
         */
        public MediaResult(MediaRequest request, List<Map<Object, Object>> results) {
            super(null);
            mRequest = request;
            mResultList = new ArrayList<>();
            if (results != null)
                for (Map<Object, Object> result : results)
                    add(result);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // The list must be created here rather than by a field initializer. init runs inside
            // super(bag), and an initializer would run afterwards and discard the item just added.
            mResultList = new ArrayList<>();
            add(bag);
        }

        public MediaRequest getMediaRequest() {
            return mRequest;
        }

        public List<MediaItem> getResults() {
            return mResultList;
        }

        /**
         * Null maps are skipped; each other map becomes one MediaItem appended in order.
         */
        public void add(Map<Object, Object> bag) {
            if (bag != null) {
                MediaItem item = new MediaItem(bag);
                mResultList.add(item);
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            // Receive-side only: toMap always sends an empty map.
            return new HashMap<>();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("Media Result : {");
            if (mRequest != null) {
                sb.append("\n");
                sb.append(mRequest.toString());
                sb.append("\n--------------------\n");
            }

            if (mResultList.size() > 0) {
                sb.append("\nResults : \n");
                // Items are numbered from 0 in the output.
                for (int i = 0; i < mResultList.size(); i++) {
                    sb.append("\t");
                    sb.append(i);
                    sb.append(". ");
                    sb.append(mResultList.get(i));
                    sb.append("\n");
                }

                sb.append("\n");
            }

            sb.append("}");

            return sb.toString();
        }
    }

    /**
     * MediaRequest
     *
     * A query to the media service of a component.
     */
    public static class MediaRequest extends MessageBase {
        /**
         * The wire keys contain spaces and capitals, such as "Component Identifier" and "Query
         * arguments", and must match exactly. The public KEY_ constants name entries inside the
         * query-arguments map.
         */
        private static final String COMPONENT_NAME = "Component Identifier";
        private static final String CUSTOM_KEY = "custom";
        private static final String KEY_GUID = "GUID";
        private static final String KEY_IS_IOS = "isIOS";
        public static final String KEY_IS_NOW_PLAYING = "isNowPlaying";
        public static final String KEY_IS_SCENE = "isScene";
        public static final String KEY_LIMIT = "limit";
        public static final String KEY_OFFSET = "offset";
        public static final String KEY_QUEUE_NAME = "QueueName";
        private static final String LOGICAL_COMPONENT = "Logical Component";
        private static final String OVERVIEW_KEY = "overview";
        private static final String QUERY_ARGUMENTS_KEY = "Query arguments";
        private static final String QUERY_KEY = "Query";
        /**
         * toMap puts this prefix in front of queueUUID, so the GUID entry is the prefix followed
         * directly by the UUID.
         */
        public static final String QUEUE_ID_PREFIX = "savantqueue";
        private static final String REQUESTING_UID = "RequestingUID";
        private static final String SERVICE_ID_KEY = "requestingService";
        public static final int VERSION_DEFAULT = 1;
        public static final int VERSION_DEVICE_NO_FEEDBACK = 5;
        private static final String VERSION_NUMBER_KEY = "version";
        public static final int VERSION_PANEL_NO_CONFIG = 3;

        public String command;
        public String componentName;
        public String logicalComponent;
        public String requestingUID;
        public Integer versionNumber;
        public Boolean overview;
        public Boolean custom;
        public String query;
        public boolean isScenesContext;
        public boolean isInQueueContext;
        public String queueUUID;
        public String queueName;
        public Map<Object, Object> queryArguments;
        public String serviceID;

        public MediaRequest() {
            super(null);
        }

        public MediaRequest(Map<Object, Object> bag) {
            super(bag);
        }

        /**
         * Copies field references, so the copy shares queryArguments with the original, and
         * because toMap writes into that map, serializing either request changes both. serviceID
         * is read from the requestingService entry of the shared map rather than copied from the
         * field.
         */
        public MediaRequest(MediaRequest request) {
            super(null);
            command = request.command;
            componentName = request.componentName;
            logicalComponent = request.logicalComponent;
            requestingUID = request.requestingUID;
            versionNumber = request.versionNumber;
            overview = request.overview;
            custom = request.custom;
            query = request.query;
            isScenesContext = request.isScenesContext;
            isInQueueContext = request.isInQueueContext;
            queueUUID = request.queueUUID;
            queueName = request.queueName;
            queryArguments = request.queryArguments;
            if (queryArguments != null)
                serviceID = (String) queryArguments.get(SERVICE_ID_KEY);
        }

        /**
         * inherit has no null check, so the service passed here must not be null.
         */
        public MediaRequest(Service s) {
            super(null);
            inherit(s);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            componentName = (String) bag.get(COMPONENT_NAME);
            logicalComponent = (String) bag.get(LOGICAL_COMPONENT);
            requestingUID = (String) bag.get(REQUESTING_UID);
            // getIntValue turns a missing version into 0 rather than null, so a parsed request
            // later sends version "0".
            versionNumber = SavantMessages.getIntValue(bag.get(VERSION_NUMBER_KEY));
            overview = (Boolean) bag.get(OVERVIEW_KEY);
            custom = (Boolean) bag.get(CUSTOM_KEY);
            query = (String) bag.get(QUERY_KEY);
            // queryArguments must be a map or absent; serviceID is then taken from its
            // requestingService entry.
            queryArguments = (Map<Object, Object>) bag.get(QUERY_ARGUMENTS_KEY);
            if (queryArguments != null)
                serviceID = (String) queryArguments.get(SERVICE_ID_KEY);
        }

        /**
         * Fills only what is still null. overview and custom default to TRUE here instead of
         * coming from the service.
         */
        public void inherit(Service s) {
            if (componentName == null)
                componentName = s.component;

            if (logicalComponent == null)
                logicalComponent = s.logicalComponent;

            if (overview == null)
                overview = Boolean.TRUE;

            if (custom == null)
                custom = Boolean.TRUE;

            if (serviceID == null)
                serviceID = s.serviceID;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (versionNumber != null)
                bag.put(VERSION_NUMBER_KEY, versionNumber.toString());
            if (requestingUID != null)
                bag.put(REQUESTING_UID, requestingUID);
            if (componentName != null)
                bag.put(COMPONENT_NAME, componentName);
            if (logicalComponent != null)
                bag.put(LOGICAL_COMPONENT, logicalComponent);
            if (overview != null)
                bag.put(OVERVIEW_KEY, overview);
            if (custom != null)
                bag.put(CUSTOM_KEY, custom);
            if (query != null)
                bag.put(QUERY_KEY, query);

            // The created map is stored in the field, so later calls add to the same map. Flags
            // written as TRUE stay in it even if the fields are cleared afterwards.
            if (queryArguments == null)
                queryArguments = new HashMap<>();

            if (serviceID != null)
                queryArguments.put(SERVICE_ID_KEY, serviceID);
            if (isScenesContext)
                queryArguments.put(KEY_IS_SCENE, Boolean.TRUE);
            if (isInQueueContext)
                queryArguments.put(KEY_IS_NOW_PLAYING, Boolean.TRUE);
            if (queueUUID != null)
                queryArguments.put(KEY_GUID, QUEUE_ID_PREFIX + queueUUID);
            if (queueName != null)
                queryArguments.put(KEY_QUEUE_NAME, QUEUE_ID_PREFIX + queueUUID);
            // isIOS is set to TRUE in every outgoing request.
            queryArguments.put(KEY_IS_IOS, Boolean.TRUE);

            bag.put(QUERY_ARGUMENTS_KEY, queryArguments);
            return bag;
        }

        @Override
        public String toString() {
            // Values are appended without field names, so the output lists them by position only.
            return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                    .append(query)
                    .append(versionNumber)
                    .append(overview)
                    .append(componentName)
                    .append(logicalComponent)
                    .append(queryArguments)
                    .append(isScenesContext)
                    .toString();
        }
    }

    public static class MusicResponse extends MessageBase {
        private String requestId;
        private Map<Object, Object> screenArguments;
        private List<Object> nodes;

        public MusicResponse(Map<Object, Object> messageBag) {
            super(messageBag);
        }

        /**
         * Each field is kept only when its value has the expected type. The getters default to "",
         * a new empty map or a new empty list.
         */
        protected void init(Map<Object, Object> bag) {
            if (bag.get("requestId") instanceof String)
                requestId = (String) bag.get("requestId");

            if (bag.get("screenArguments") instanceof Map)
                screenArguments = (Map<Object, Object>) bag.get("screenArguments");

            if (bag.get("nodes") instanceof List)
                nodes = (List<Object>) bag.get("nodes");
        }

        public String getRequestId() {
            return (requestId == null) ? "" : requestId;
        }

        public Map<Object, Object> getScreenArguments() {
            return (screenArguments == null) ? new HashMap<Object, Object>() : screenArguments;
        }

        public List<Object> getNodes() {
            return (nodes == null) ? new ArrayList<Object>() : nodes;
        }

        @Override
        public Map<Object, Object> toMap() {
            // Receive-side only: the outgoing form is always an empty map.
            return new HashMap<Object, Object>();
        }

        @Override
        public String toString() {
            return "MusicResponse{" +
                    "requestId='" + requestId + '\'' +
                    ", screenArguments=" + screenArguments +
                    ", nodes=" + nodes +
                    '}';
        }
    }

    public static class MusicRequest extends MessageBase {
        public String requestId;
        public Integer version;
        public String component;
        public String logicalComponent;
        public String serviceId;
        public String query;
        public Map<String, Object> node;
        public Map<String, Object> arguments;
        public int offset;
        public int limit;
        String clientType;

        /**
         * The service must not be null, since its fields are read directly. offset starts at 0,
         * limit at 50, and a random requestId is assigned.
         */
        public MusicRequest(Service s, String clientType, String query, Map<String, Object> node, Map<String, Object> arguments) {
            super(null);
            offset = 0;
            limit = 50;
            requestId = UUID.randomUUID().toString();

            // component, logicalComponent, serviceId and query are kept for callers and toString;
            // toMap does not write them.
            component = s.component;
            logicalComponent = s.logicalComponent;
            serviceId = s.serviceID;
            this.query = query;
            this.clientType = clientType;
            this.node = node;
            this.arguments = arguments;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // A cleared requestId is replaced by a new random one on each call, so two calls then
            // send different identifiers. version defaults to 1.
            bag.put("requestId", (requestId != null) ? requestId : UUID.randomUUID().toString());
            bag.put("clientType", clientType);
            bag.put("version", (version != null) ? version : 1);
            bag.put("offset", offset);
            bag.put("limit", limit);
            // node and arguments are written even when null.
            bag.put("node", node);
            bag.put("arguments", arguments);

            return bag;
        }

        @Override
        public String toString() {
            return "MusicRequest{" +
                    "requestId='" + requestId + '\'' +
                    ", version=" + version +
                    ", component='" + component + '\'' +
                    ", logicalComponent='" + logicalComponent + '\'' +
                    ", serviceId='" + serviceId + '\'' +
                    ", query='" + query + '\'' +
                    ", node=" + node +
                    ", arguments=" + arguments +
                    ", offset=" + offset +
                    ", limit=" + limit +
                    '}';
        }

        @Override
        protected void init(Map<Object, Object> bag) {
        }
    }

    public static class ServiceRequest extends MessageBase {
        public String requestId;
        public String zone;
        public String component;
        public String logicalComponent;
        public String variantID;
        public String serviceID;
        public String alias;
        public String request;
        public Map<Object, Object> requestArguments;

        public ServiceRequest(Service s) {
            super(null);
            // A random identifier is assigned before inherit copies the service's routing fields.
            requestId = UUID.randomUUID().toString();
            inherit(s);
        }

        public ServiceRequest() {
            super(null);
            requestId = UUID.randomUUID().toString();
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            zone = (String) bag.get("zone");
            component = (String) bag.get("component");
            logicalComponent = (String) bag.get("logicalComponent");
            variantID = (String) bag.get("variantID");
            serviceID = (String) bag.get("serviceType");
            request = (String) bag.get("request");
            // Replaces the constructor's random requestId with the map's value, which may be null.
            requestId = (String) bag.get("requestId");
            requestArguments = (Map<Object, Object>) bag.get("requestArgs");
        }

        /**
         * Same fill-only-null rule as MCIRequest.inherit, and a null service changes nothing.
         */
        public void inherit(Service s) {
            if (s == null)
                return;

            if (zone == null)
                zone = s.zone;

            if (component == null)
                component = s.component;

            if (logicalComponent == null)
                logicalComponent = s.logicalComponent;

            if (variantID == null)
                variantID = s.variantID;

            if (serviceID == null)
                serviceID = s.serviceID;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (zone != null)
                bag.put("zone", zone);
            if (component != null)
                bag.put("component", component);
            if (logicalComponent != null)
                bag.put("logicalComponent", logicalComponent);
            if (variantID != null)
                bag.put("variantID", variantID);
            // serviceID is sent under "serviceType", the same key init reads.
            if (serviceID != null)
                bag.put("serviceType", serviceID);
            if (request != null)
                bag.put("request", request);
            if (requestId != null)
                bag.put("requestId", requestId);
            if (requestArguments != null)
                bag.put("requestArgs", requestArguments);
            return bag;
        }

        @Override
        public String toString() {
            // Nulls become "", so the dash-separated summary always has six slots; zone "Den" with
            // everything else null prints "Den-----".
            final String zone = (this.zone != null) ? this.zone : "";
            final String component = (this.component != null) ? this.component : "";
            final String logicalComponent = (this.logicalComponent != null) ? this.logicalComponent : "";
            final String variantID = (this.variantID != null) ? this.variantID : "";
            final String serviceID = (this.serviceID != null) ? this.serviceID : "";
            final String request = (this.request != null) ? this.request : "";

            return "Service Request: " + zone + "-" + component + "-"
                    + logicalComponent + "-" + variantID + "-"
                    + serviceID + "-" + request + "\nArguments: "
                    + requestArguments;
        }
    }

    public static class ServiceResult extends MessageBase {
        private String requestId;
        private Map<Object, Object> response;
        private Map<Object, Object> error;

        public ServiceResult(Map<Object, Object> messageBag) {
            super(messageBag);
        }

        protected void init(Map<Object, Object> bag) {
            requestId = (String) bag.get("requestId");
            // response and error must be maps or absent; a value of another type throws
            // ClassCastException.
            response = (Map<Object, Object>) bag.get("response");
            error = (Map<Object, Object>) bag.get("error");
        }

        /**
         * Re-sends only the parts that were present in the reply.
         */
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (requestId != null)
                bag.put("requestId", requestId);

            if (response != null)
                bag.put("response", response);

            if (error != null)
                bag.put("error", error);
            return bag;
        }

        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("Service Result : {");
            if (requestId != null) {
                sb.append("\n");
                sb.append("Request ID : ");
                sb.append(requestId);
                sb.append("\n");
            }

            // Empty maps print nothing, so a result with only an identifier shows just that line.
            if (response != null && response.size() > 0) {
                sb.append("Response : \n");
                for (Map.Entry<Object, Object> set : response.entrySet()) {
                    sb.append("\t");
                    sb.append(set.getKey());
                    sb.append(": ");
                    sb.append(set.getValue());
                    sb.append("\n");
                }

                sb.append("\n");
            }

            if (error != null && error.size() > 0) {
                sb.append("Error : \n");
                for (Map.Entry<Object, Object> set : error.entrySet()) {
                    sb.append("\t");
                    sb.append(set.getKey());
                    sb.append(": ");
                    sb.append(set.getValue());
                    sb.append("\n");
                }
            }

            sb.append("}");

            return sb.toString();

        }
    }

    public static class ComponentRequest extends MessageBase {
        public String request;
        public String requestId;
        public Map<Object, Object> requestArgs;
        public String componentId;

        public ComponentRequest() {
            super(null);
            // requestArgs starts as an empty map, so callers and toComponentRequest can put
            // entries without creating it; a random identifier is assigned too.
            requestArgs = new HashMap<>();
            requestId = UUID.randomUUID().toString();
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            componentId = (String) bag.get("component");
            request = (String) bag.get("request");
            requestId = (String) bag.get("requestId");
            // Can set requestArgs to null when the map has none, so later puts would then need a
            // new map.
            requestArgs = (Map<Object, Object>) bag.get("requestArgs");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            // componentId is not written; toMap sends only the request name, identifier and
            // arguments.
            if (request != null)
                bag.put("request", request);
            if (requestId != null)
                bag.put("requestId", requestId);
            if (requestArgs != null)
                bag.put("requestArgs", requestArgs);
            return bag;
        }

        @Override
        public String toString() {
            final String args = (requestArgs != null) ? requestArgs.toString() : "";
            return "Component Request: "+ componentId + "-" + request + "\nArguments: " + args;
        }
    }

    public static class ComponentResult extends MessageBase {
        private String requestId;
        private Map<Object, Object> response;
        private Map<Object, Object> error;

        public ComponentResult(Map<Object, Object> messageBag) {
            super(messageBag);
        }

        protected void init(Map<Object, Object> bag) {
            requestId = (String) bag.get("requestId");
            // Same map-or-absent rule as ServiceResult; another type throws ClassCastException.
            response = (Map<Object, Object>) bag.get("response");
            error = (Map<Object, Object>) bag.get("error");
        }

        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (requestId != null)
                bag.put("requestId", requestId);

            if (response != null)
                bag.put("response", response);

            if (error != null)
                bag.put("error", error);

            return bag;
        }

        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("Component Result : {");
            if (requestId != null) {
                sb.append("\n");
                sb.append("Request ID : ");
                sb.append(requestId);
                sb.append("\n");

            }

            if (response != null && response.size() > 0) {
                sb.append("\nResponse : \n");
                for (Map.Entry<Object, Object> set : response.entrySet()) {
                    sb.append("\t");
                    sb.append(set.getKey());
                    sb.append(": ");
                    sb.append(set.getValue());
                    sb.append("\n");
                }

                sb.append("\n");
            }

            if (error != null && error.size() > 0) {
                sb.append("\nError : \n");
                for (Map.Entry<Object, Object> set : error.entrySet()) {
                    sb.append("\t");
                    sb.append(set.getKey());
                    sb.append(": ");
                    sb.append(set.getValue());
                    sb.append("\n");
                }
            }

            sb.append("}");

            return sb.toString();

        }
    }

    /**
     * ComponentCommandRequest
     * Older component command message; toComponentRequest converts it to a ComponentRequest.
     */
    @Deprecated
    public static class ComponentCommandRequest extends MessageBase {
        public String component;
        public String logicalComponent;
        public String componentId;
        public String action;
        public int type;
        public String resource;
        public Map<Object, Object> requestArguments;

        public ComponentCommandRequest() { super(null); }

        @Override
        protected void init(Map<Object, Object> bag) {
            action = (String) bag.get("action");
            component = (String) bag.get("component");
            logicalComponent = (String) bag.get("logicalComponent");
            componentId = (String) bag.get("componentId");
            Integer i = (Integer) bag.get("type");
            // A missing type becomes -1. A request built without a map keeps 0, and toMap always
            // sends type.
            type = (i != null) ? i : -1;
            resource = (String) bag.get("resource");
            requestArguments = (Map<Object, Object>) bag.get("args");
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<Object, Object>();
            if (action != null)
                bag.put("action", action);
            if (component != null)
                bag.put("component", component);
            if (logicalComponent != null)
                bag.put("logicalComponent", logicalComponent);
            if (componentId != null)
                bag.put("componentId", componentId);
            bag.put("type", type);
            if (resource != null)
                bag.put("resource", resource);
            if (requestArguments != null)
                bag.put("args", requestArguments);
            return bag;
        }

        /**
         * Carries over componentId and puts action, type and resource into the arguments under
         * request "action"; component, logicalComponent and requestArguments are not copied. For
         * action "play", type 2 and no resource, the arguments become action "play", type 2 and
         * resource null.
         */
        public ComponentRequest toComponentRequest() {
            ComponentRequest componentRequest = new ComponentRequest();
            componentRequest.componentId = componentId;
            componentRequest.request = "action";
            componentRequest.requestArgs.put("action", action);
            componentRequest.requestArgs.put("type", type);
            componentRequest.requestArgs.put("resource", resource);
            return componentRequest;
        }

        public String toString() {
             return "Component Command Request: " +
                     component + "-" +
                     logicalComponent +
                     "-" + action +
                     "-" + type + "-" + resource +
                     "\nArguments : " + ((requestArguments != null) ? requestArguments.toString() : "");
        }
    }

    /**
     * CrashMessage
     *
     * Reports a crash with its error, trace, thread and extra properties.
     */
    public static class CrashMessage extends MessageBase {
        public String thread;
        public String trace;
        public String error;
        public Map<String, String> properties;

        public CrashMessage() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            // Each text value goes through getStringValue, so numbers become text and maps or
            // lists become null.
            error = SavantMessages.getStringValue(bag.get("error"));
            trace = SavantMessages.getStringValue(bag.get("trace"));
            thread = SavantMessages.getStringValue(bag.get("thread"));

            try {
                // Generic types are not checked at runtime, so only a non-map value throws
                // ClassCastException and ends up null here; a map with non-string entries is kept
                // as is.
                properties = (Map<String, String>) bag.get("properties");
            } catch (Exception e) {
                properties = null;
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();

            Map<Object, Object> args = new HashMap<>();
            // Nested under "arguments" with no "command" key, and unset fields are left out.
            bag.put(ARGUMENT_KEY, args);

            if (error != null)
                args.put("error", error);

            if (trace != null)
                args.put("trace", trace);

            if (thread != null)
                args.put("thread", thread);

            if (properties != null)
                args.put("properties", properties);

            return bag;
        }
    }

    /**
     * LogMessage
     *
     * A single application log line.
     */
    public static class LogMessage extends MessageBase {
        public String message;
        public String tag;
        public String timeStamp;
        public int level;

        public LogMessage() {
            super(null);
        }

        @Override
        protected void init(Map<Object, Object> bag) {
            message = SavantMessages.getStringValue(bag.get("message"));
            tag = SavantMessages.getStringValue(bag.get("tag"));
            timeStamp = SavantMessages.getStringValue(bag.get("timeStamp"));
            // getIntValue gives 0 for a missing or unparseable level.
            level = SavantMessages.getIntValue(bag.get("level"));
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();

            Map<Object, Object> args = new HashMap<>();
            bag.put(ARGUMENT_KEY, args);

            if (message != null)
                args.put("message", message);

            if (tag != null)
                args.put("tag", tag);

            if (timeStamp != null)
                args.put("timeStamp", timeStamp);

            // level is always sent, 0 when unset, while null text fields are left out.
            args.put("level", level);

            return bag;
        }
    }


    /**
     * RTC Signaling
     *
     * ```rtcSignaling/[request]```
     *
     * Carries WebRTC offers, answers and ICE candidates.
     */
    public static class RTCSignalingRequest extends MessageBase {
        public enum RTCSignalingRequestType {
            /**
             * RESPONSE is the fallback for any unrecognised requestType text.
             */
            RTC_OFFER, RTC_ANSWER, RTC_ICE_CANDIDATE, RESPONSE;
        }

        public String requestId;
        public RTCSignalingRequestType requestType;
        public String body;

        public RTCSignalingRequest(Map<Object, Object> map) {
            super(map);
        }

        @Override
        protected void init(Map<Object, Object> map) {
            // String.valueOf turns a missing value into the text "null", so that case and a
            // literal "null" string both get a fresh random identifier.
            requestId = String.valueOf(map.get("requestId"));
            if (requestId.equals("null")) {
                requestId = UUID.randomUUID().toString();
            }

            // "offer", "answer" and "iceCandidate" map to their types; any other text, including
            // "null" for a missing value, gives RESPONSE.
            requestType = getRequestType(String.valueOf(map.get("requestType")));
            // A missing body becomes the text "null" rather than a null reference, so after init
            // toMap always sends a body.
            body = String.valueOf(map.get("body"));
        }

        private RTCSignalingRequestType getRequestType(String requestTypeState) {
            switch (requestTypeState) {
                case "offer":
                    return RTCSignalingRequestType.RTC_OFFER;
                case "answer":
                    return RTCSignalingRequestType.RTC_ANSWER;
                case "iceCandidate":
                    return RTCSignalingRequestType.RTC_ICE_CANDIDATE;
                default:
                    return RTCSignalingRequestType.RESPONSE;
            }
        }

        /**
         * Maps the parsed type to the command name sent by toMap, so an "offer" goes out as
         * "StartRtcConnection" and RESPONSE as "UNKNOWN". A switch on a null type throws, so this
         * must run only after init has set requestType, which toMap checks before calling it.
         */
        public String getCommand() {
            String command = "UNKNOWN";
            switch (this.requestType) {
                case RTC_OFFER:
                    command = "StartRtcConnection";
                    break;
                case RTC_ANSWER:
                    command = "HandleRtcAnswer";
                    break;
                case RTC_ICE_CANDIDATE:
                    command = "HandleRtcCandidate";
                    break;
            }

            return command;
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();

            if (requestId != null)
                bag.put("requestId", requestId);
            
            // The type is sent as a command name under "command", not under "requestType", so this
            // map is not in the form init reads.
            if (requestType != null)
                bag.put("command", getCommand());

            if (body != null)
                bag.put("body", body);

            return bag;
        }
    }

    /**
     * The TrueImage unlock state and the number of unlocked controllers.
     *
     * Example Data Transmission:
     * ```
     * "TrueImageUnlock": {
     *     "controllersUnlocked": 0,
     *     "state": "locked"
     *     }
     * ```
     */
    public static class TrueImageUnlockDeviceStatus extends MessageBase {
        public enum TILockStatus {
            /**
             * NONE is the fallback for any unrecognised or missing state text.
             */
            UNLOCKED, LOCKED, UNCONFIGURED, NONE;
        }

        public TILockStatus lockState;
        public int devicesUnlocked;

        public TrueImageUnlockDeviceStatus(Map<Object, Object> messageMap) {
            super(messageMap);
        }

        @Override
        protected void init(Map<Object, Object> map) {
            // String.valueOf makes a missing state the text "null", which falls through to NONE.
            lockState = getLockState(String.valueOf(map.get("state")));
            // The cast unboxes through Integer, so controllersUnlocked must be present and an
            // Integer, or the constructor throws.
            devicesUnlocked = (int) map.get("controllersUnlocked");
        }

        private TILockStatus getLockState(String state) {
            switch (state) {
                case "locked":
                    return TILockStatus.LOCKED;
                case "unlocked":
                    return TILockStatus.UNLOCKED;
                case "unconfigured":
                    return TILockStatus.UNCONFIGURED;
                default:
                    return TILockStatus.NONE;
            }
        }

        @Override
        public Map<Object, Object> toMap() {
            Map<Object, Object> bag = new HashMap<>();

            // The enum constant itself is stored, such as LOCKED, not the lower-case text "locked"
            // that init reads.
            bag.put("state", lockState);

            bag.put("controllersUnlocked", devicesUnlocked);

            return bag;
        }
    }
}
