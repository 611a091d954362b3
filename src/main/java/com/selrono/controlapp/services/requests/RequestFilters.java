/*
 * Holds static lookup tables of AV command options: one map that resolves a request string to its
 * RequestOption, and a series of fixed lists that sort the same options into groups such as
 * transport direction, number pad layout, channel pad, paging, navigation, volume, power and
 * default custom buttons. Every table is built once during class initialization, and static
 * initializers run in textual order, so the map is filled by its static block before any of the
 * list fields below it are created. No methods are defined here; callers read the public fields
 * directly. The groups overlap freely, so a single option such as ENTER can belong to several
 * lists at once.
 */
package com.selrono.controlapp.services.requests;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * Every member is static and the class keeps no per-instance state, so an instance would give
 * access to nothing beyond these shared fields.
 */
public class RequestFilters {

    /**
     * All supported AV commands, keyed by their request name.
     */
    public static SimpleArrayMap<String, RequestOption> allAVRequests = new SimpleArrayMap<>();
    static {
        // Each entry uses the option's own request field as its key, so
        // allAVRequests.get(option.request) hands back that same option. SimpleArrayMap.put
        // replaces the value on a repeated key, so if two options ever carried the same request
        // string only the later put would remain. The map keeps entries sorted by key hash code
        // rather than by insertion, so the blank-line grouping in this block only aids reading and
        // has no effect on the order seen through keyAt or valueAt. The map is not synchronized,
        // so any later put from another thread would need outside locking.
        allAVRequests.put(AVRequests.BACK.request, AVRequests.BACK);
        // APPS is registered here but appears in none of the group lists below, so it can only be
        // reached through this map.
        allAVRequests.put(AVRequests.APPS.request, AVRequests.APPS);

        allAVRequests.put(AVRequests.REWIND.request, AVRequests.REWIND);
        allAVRequests.put(AVRequests.FAST_PLAY_REVERSE.request, AVRequests.FAST_PLAY_REVERSE);
        allAVRequests.put(AVRequests.FAST_FORWARD.request, AVRequests.FAST_FORWARD);
        allAVRequests.put(AVRequests.FAST_PLAY_FORWARD.request, AVRequests.FAST_PLAY_FORWARD);

        // PLAY_PAUSE likewise appears in no group list; only PLAY and PAUSE are placed in
        // allGenericTransportCommands.
        allAVRequests.put(AVRequests.PLAY.request, AVRequests.PLAY);
        allAVRequests.put(AVRequests.PLAY_PAUSE.request, AVRequests.PLAY_PAUSE);
        allAVRequests.put(AVRequests.PAUSE.request, AVRequests.PAUSE);

        allAVRequests.put(AVRequests.RECORD.request, AVRequests.RECORD);

        allAVRequests.put(AVRequests.REPLAY.request, AVRequests.REPLAY);
        allAVRequests.put(AVRequests.SKIP_FORWARD_30_SECONDS.request, AVRequests.SKIP_FORWARD_30_SECONDS);
        allAVRequests.put(AVRequests.ADVANCE.request, AVRequests.ADVANCE);
        allAVRequests.put(AVRequests.LIVE_TV.request, AVRequests.LIVE_TV);
        allAVRequests.put(AVRequests.STOP.request, AVRequests.STOP);
        allAVRequests.put(AVRequests.SLOW.request, AVRequests.SLOW);

        allAVRequests.put(AVRequests.EJECT.request, AVRequests.EJECT);

        allAVRequests.put(AVRequests.DAY_UP.request, AVRequests.DAY_UP);
        allAVRequests.put(AVRequests.DAY_DOWN.request, AVRequests.DAY_DOWN);

        allAVRequests.put(AVRequests.SCAN_DOWN.request, AVRequests.SCAN_DOWN);
        allAVRequests.put(AVRequests.SCAN_UP.request, AVRequests.SCAN_UP);
        allAVRequests.put(AVRequests.STEP_DOWN.request, AVRequests.STEP_DOWN);
        allAVRequests.put(AVRequests.STEP_UP.request, AVRequests.STEP_UP);
        allAVRequests.put(AVRequests.SKIP_DOWN.request, AVRequests.SKIP_DOWN);
        allAVRequests.put(AVRequests.SKIP_UP.request, AVRequests.SKIP_UP);

        allAVRequests.put(AVRequests.TUNE_UP.request, AVRequests.TUNE_UP);
        allAVRequests.put(AVRequests.TUNE_DOWN.request, AVRequests.TUNE_DOWN);
        allAVRequests.put(AVRequests.SEEK_UP.request, AVRequests.SEEK_UP);
        allAVRequests.put(AVRequests.SEEK_DOWN.request, AVRequests.SEEK_DOWN);

        allAVRequests.put(AVRequests.RADIO_CHANNEL_UP.request, AVRequests.RADIO_CHANNEL_UP);
        allAVRequests.put(AVRequests.RADIO_CHANNEL_DOWN.request, AVRequests.RADIO_CHANNEL_DOWN);

        // The ten digit options registered here are the same ten that make up
        // fallbackNumberCommands.
        allAVRequests.put(AVRequests.NUM_ZERO.request, AVRequests.NUM_ZERO);
        allAVRequests.put(AVRequests.NUM_ONE.request, AVRequests.NUM_ONE);
        allAVRequests.put(AVRequests.NUM_TWO.request, AVRequests.NUM_TWO);
        allAVRequests.put(AVRequests.NUM_THREE.request, AVRequests.NUM_THREE);
        allAVRequests.put(AVRequests.NUM_FOUR.request, AVRequests.NUM_FOUR);
        allAVRequests.put(AVRequests.NUM_FIVE.request, AVRequests.NUM_FIVE);
        allAVRequests.put(AVRequests.NUM_SIX.request, AVRequests.NUM_SIX);
        allAVRequests.put(AVRequests.NUM_SEVEN.request, AVRequests.NUM_SEVEN);
        allAVRequests.put(AVRequests.NUM_EIGHT.request, AVRequests.NUM_EIGHT);
        allAVRequests.put(AVRequests.NUM_NINE.request, AVRequests.NUM_NINE);
        // NUM_POINT and DOT are registered as separate keys; both are bottom-left candidates, but
        // only NUM_POINT is in possibleNumberPadCommands.
        allAVRequests.put(AVRequests.NUM_POINT.request, AVRequests.NUM_POINT);
        allAVRequests.put(AVRequests.DOT.request, AVRequests.DOT);
        allAVRequests.put(AVRequests.NUM_PLUS_TEN.request, AVRequests.NUM_PLUS_TEN);
        allAVRequests.put(AVRequests.ENTER.request, AVRequests.ENTER);
        allAVRequests.put(AVRequests.NUM_ENTER.request, AVRequests.NUM_ENTER);
        allAVRequests.put(AVRequests.NUM_ASTERIX.request, AVRequests.NUM_ASTERIX);
        allAVRequests.put(AVRequests.NUM_POUND.request, AVRequests.NUM_POUND);

        allAVRequests.put(AVRequests.OSD_CURSOR_UP.request, AVRequests.OSD_CURSOR_UP);
        allAVRequests.put(AVRequests.OSD_CURSOR_DOWN.request, AVRequests.OSD_CURSOR_DOWN);
        allAVRequests.put(AVRequests.OSD_CURSOR_LEFT.request, AVRequests.OSD_CURSOR_LEFT);
        allAVRequests.put(AVRequests.OSD_CURSOR_RIGHT.request, AVRequests.OSD_CURSOR_RIGHT);
        allAVRequests.put(AVRequests.OSD_CURSOR_SELECT.request, AVRequests.OSD_CURSOR_SELECT);
        allAVRequests.put(AVRequests.OSD_PAGE_UP.request, AVRequests.OSD_PAGE_UP);
        allAVRequests.put(AVRequests.OSD_PAGE_DOWN.request, AVRequests.OSD_PAGE_DOWN);
        allAVRequests.put(AVRequests.PAGE_UP.request, AVRequests.PAGE_UP);
        allAVRequests.put(AVRequests.PAGE_DOWN.request, AVRequests.PAGE_DOWN);
        allAVRequests.put(AVRequests.OSD_STOP_REPEAT.request, AVRequests.OSD_STOP_REPEAT);

        allAVRequests.put(AVRequests.CHANNEL_ANALOG_UP.request, AVRequests.CHANNEL_ANALOG_UP);
        allAVRequests.put(AVRequests.CHANNEL_ANALOG_DOWN.request, AVRequests.CHANNEL_ANALOG_DOWN);
        allAVRequests.put(AVRequests.CHANNEL_ANALOG_SELECT.request, AVRequests.CHANNEL_ANALOG_SELECT);
        allAVRequests.put(AVRequests.CHANNEL_DIGITAL_UP.request, AVRequests.CHANNEL_DIGITAL_UP);
        allAVRequests.put(AVRequests.CHANNEL_DIGITAL_DOWN.request, AVRequests.CHANNEL_DIGITAL_DOWN);
        allAVRequests.put(AVRequests.CHANNEL_DIGITAL_SELECT.request, AVRequests.CHANNEL_DIGITAL_SELECT);
        allAVRequests.put(AVRequests.CHANNEL_NAME_SELECT.request, AVRequests.CHANNEL_NAME_SELECT);

        // These sixteen numbered channel options all reappear, in the same order, inside
        // allPossibleChannelPadCommands.
        allAVRequests.put(AVRequests.CHANNEL_ONE.request, AVRequests.CHANNEL_ONE);
        allAVRequests.put(AVRequests.CHANNEL_TWO.request, AVRequests.CHANNEL_TWO);
        allAVRequests.put(AVRequests.CHANNEL_THREE.request, AVRequests.CHANNEL_THREE);
        allAVRequests.put(AVRequests.CHANNEL_FOUR.request, AVRequests.CHANNEL_FOUR);
        allAVRequests.put(AVRequests.CHANNEL_FIVE.request, AVRequests.CHANNEL_FIVE);
        allAVRequests.put(AVRequests.CHANNEL_SIX.request, AVRequests.CHANNEL_SIX);
        allAVRequests.put(AVRequests.CHANNEL_SEVEN.request, AVRequests.CHANNEL_SEVEN);
        allAVRequests.put(AVRequests.CHANNEL_EIGHT.request, AVRequests.CHANNEL_EIGHT);
        allAVRequests.put(AVRequests.CHANNEL_NINE.request, AVRequests.CHANNEL_NINE);
        allAVRequests.put(AVRequests.CHANNEL_TEN.request, AVRequests.CHANNEL_TEN);
        allAVRequests.put(AVRequests.CHANNEL_ELEVEN.request, AVRequests.CHANNEL_ELEVEN);
        allAVRequests.put(AVRequests.CHANNEL_TWELVE.request, AVRequests.CHANNEL_TWELVE);
        allAVRequests.put(AVRequests.CHANNEL_THIRTEEN.request, AVRequests.CHANNEL_THIRTEEN);
        allAVRequests.put(AVRequests.CHANNEL_FOURTEEN.request, AVRequests.CHANNEL_FOURTEEN);
        allAVRequests.put(AVRequests.CHANNEL_FIFTEEN.request, AVRequests.CHANNEL_FIFTEEN);
        allAVRequests.put(AVRequests.CHANNEL_SIXTEEN.request, AVRequests.CHANNEL_SIXTEEN);

        allAVRequests.put(AVRequests.EXIT.request, AVRequests.EXIT);
        allAVRequests.put(AVRequests.A_TRIANGLE.request, AVRequests.A_TRIANGLE);
        allAVRequests.put(AVRequests.B_SQUARE.request, AVRequests.B_SQUARE);
        allAVRequests.put(AVRequests.C_CIRCLE.request, AVRequests.C_CIRCLE);
        allAVRequests.put(AVRequests.D_DIAMOND.request, AVRequests.D_DIAMOND);
        allAVRequests.put(AVRequests.DASH.request, AVRequests.DASH);
        allAVRequests.put(AVRequests.FAVORITES.request, AVRequests.FAVORITES);
        allAVRequests.put(AVRequests.GUIDE.request, AVRequests.GUIDE);
        allAVRequests.put(AVRequests.HELP.request, AVRequests.HELP);
        allAVRequests.put(AVRequests.INFO.request, AVRequests.INFO);
        allAVRequests.put(AVRequests.LAST.request, AVRequests.LAST);
        allAVRequests.put(AVRequests.MENU.request, AVRequests.MENU);
        allAVRequests.put(AVRequests.MUTE.request, AVRequests.MUTE);
        allAVRequests.put(AVRequests.ON_DEMAND.request, AVRequests.ON_DEMAND);
        allAVRequests.put(AVRequests.SELECT.request, AVRequests.SELECT);

        allAVRequests.put(AVRequests.DISC_DOWN.request, AVRequests.DISC_DOWN);
        allAVRequests.put(AVRequests.DISC_SELECT.request, AVRequests.DISC_SELECT);
        allAVRequests.put(AVRequests.DISC_UP.request, AVRequests.DISC_UP);
        allAVRequests.put(AVRequests.DISC_ONE.request, AVRequests.DISC_ONE);
        allAVRequests.put(AVRequests.DISC_TWO.request, AVRequests.DISC_TWO);
        allAVRequests.put(AVRequests.DISC_THREE.request, AVRequests.DISC_THREE);
        allAVRequests.put(AVRequests.DISC_FOUR.request, AVRequests.DISC_FOUR);
        allAVRequests.put(AVRequests.DISC_FIVE.request, AVRequests.DISC_FIVE);
        allAVRequests.put(AVRequests.DISC_SIX.request, AVRequests.DISC_SIX);

        allAVRequests.put(AVRequests.PAN_TILT_ZOOM.request, AVRequests.PAN_TILT_ZOOM);

        allAVRequests.put(AVRequests.VIEW_FOUR.request, AVRequests.VIEW_FOUR);
        allAVRequests.put(AVRequests.VIEW_NINE.request, AVRequests.VIEW_NINE);
        allAVRequests.put(AVRequests.VIEW_SIXTEEN.request, AVRequests.VIEW_SIXTEEN);
        allAVRequests.put(AVRequests.VIEW_PIP.request, AVRequests.VIEW_PIP);

        allAVRequests.put(AVRequests.ZOOM.request, AVRequests.ZOOM);
        allAVRequests.put(AVRequests.PLUS.request, AVRequests.PLUS);
        allAVRequests.put(AVRequests.MINUS.request, AVRequests.MINUS);
        allAVRequests.put(AVRequests.LIVE.request, AVRequests.LIVE);

        allAVRequests.put(AVRequests.VOLUME_UP.request, AVRequests.VOLUME_UP);
        allAVRequests.put(AVRequests.VOLUME_DOWN.request, AVRequests.VOLUME_DOWN);
        allAVRequests.put(AVRequests.MUTE_ON.request, AVRequests.MUTE_ON);
        allAVRequests.put(AVRequests.MUTE_OFF.request, AVRequests.MUTE_OFF);
        allAVRequests.put(AVRequests.SET_VOLUME.request, AVRequests.SET_VOLUME);
        allAVRequests.put(AVRequests.BALANCE_RIGHT.request, AVRequests.BALANCE_RIGHT);
        allAVRequests.put(AVRequests.BALANCE_LEFT.request, AVRequests.BALANCE_LEFT);
        allAVRequests.put(AVRequests.SET_BALANCE.request, AVRequests.SET_BALANCE);
        allAVRequests.put(AVRequests.SET_TRIM.request, AVRequests.SET_TRIM);

        allAVRequests.put(AVRequests.SETUP.request, AVRequests.SETUP);
        allAVRequests.put(AVRequests.ANGLE.request, AVRequests.ANGLE);
        allAVRequests.put(AVRequests.AUDIO.request, AVRequests.AUDIO);
        allAVRequests.put(AVRequests.DISPLAY.request, AVRequests.DISPLAY);
        allAVRequests.put(AVRequests.TOGGLE_ZOOM.request, AVRequests.TOGGLE_ZOOM);
        allAVRequests.put(AVRequests.TITLE.request, AVRequests.TITLE);
        allAVRequests.put(AVRequests.POP_UP_TITLE.request, AVRequests.POP_UP_TITLE);
        allAVRequests.put(AVRequests.OPEN.request, AVRequests.OPEN);
        allAVRequests.put(AVRequests.CLOSE.request, AVRequests.CLOSE);
        allAVRequests.put(AVRequests.RETURN.request, AVRequests.RETURN);
        allAVRequests.put(AVRequests.SUBTITLE.request, AVRequests.SUBTITLE);
        allAVRequests.put(AVRequests.HOME.request, AVRequests.HOME);
        allAVRequests.put(AVRequests.TOGGLE_VIEW.request, AVRequests.TOGGLE_VIEW);

        allAVRequests.put(AVRequests.POWER_OFF.request, AVRequests.POWER_OFF);
        allAVRequests.put(AVRequests.POWER_ON.request, AVRequests.POWER_ON);
        allAVRequests.put(AVRequests.POWER_ON_TRANSITION_ONLY.request, AVRequests.POWER_ON_TRANSITION_ONLY);
        allAVRequests.put(AVRequests.SOURCE_POWER_TOGGLE.request, AVRequests.SOURCE_POWER_TOGGLE);
        allAVRequests.put(AVRequests.SET_CHANNEL.request, AVRequests.SET_CHANNEL);
        allAVRequests.put(AVRequests.SET_RADIO_FREQUENCY.request, AVRequests.SET_RADIO_FREQUENCY);

        allAVRequests.put(AVRequests.A_BUTTON.request, AVRequests.A_BUTTON);
        allAVRequests.put(AVRequests.B_BUTTON.request, AVRequests.B_BUTTON);
        allAVRequests.put(AVRequests.C_BUTTON.request, AVRequests.C_BUTTON);
        allAVRequests.put(AVRequests.D_BUTTON.request, AVRequests.D_BUTTON);
        // The plain colour names and the matching _BUTTON variants are distinct options under
        // their own request strings, and none of the eight is placed in any group list.
        allAVRequests.put(AVRequests.BLUE.request, AVRequests.BLUE);
        allAVRequests.put(AVRequests.GREEN.request, AVRequests.GREEN);
        allAVRequests.put(AVRequests.RED.request, AVRequests.RED);
        allAVRequests.put(AVRequests.YELLOW.request, AVRequests.YELLOW);
        allAVRequests.put(AVRequests.BLUE_BUTTON.request, AVRequests.BLUE_BUTTON);
        allAVRequests.put(AVRequests.GREEN_BUTTON.request, AVRequests.GREEN_BUTTON);
        allAVRequests.put(AVRequests.RED_BUTTON.request, AVRequests.RED_BUTTON);
        allAVRequests.put(AVRequests.YELLOW_BUTTON.request, AVRequests.YELLOW_BUTTON);

        allAVRequests.put(AVRequests.PIP_CHANNEL_UP.request, AVRequests.PIP_CHANNEL_UP);
        allAVRequests.put(AVRequests.PIP_CHANNEL_DOWN.request, AVRequests.PIP_CHANNEL_DOWN);
        allAVRequests.put(AVRequests.PIP_MOVE.request, AVRequests.PIP_MOVE);
        allAVRequests.put(AVRequests.PIP_OFF.request, AVRequests.PIP_OFF);
        allAVRequests.put(AVRequests.PIP_ON.request, AVRequests.PIP_ON);
        allAVRequests.put(AVRequests.PIP_SWAP.request, AVRequests.PIP_SWAP);

        allAVRequests.put(AVRequests.ACTIVE.request, AVRequests.ACTIVE);
        allAVRequests.put(AVRequests.BONUS.request, AVRequests.BONUS);
        allAVRequests.put(AVRequests.CATEGORY_PLUS.request, AVRequests.CATEGORY_PLUS);
        allAVRequests.put(AVRequests.CATEGORY_CHANNEL_PLUS.request, AVRequests.CATEGORY_CHANNEL_PLUS);
        allAVRequests.put(AVRequests.CATEGORY_MINUS.request, AVRequests.CATEGORY_MINUS);
        allAVRequests.put(AVRequests.CATEGORY_CHANNEL_MINUS.request, AVRequests.CATEGORY_CHANNEL_MINUS);
        allAVRequests.put(AVRequests.CLEAR.request, AVRequests.CLEAR);
        allAVRequests.put(AVRequests.FREQUENCY_DIRECT.request, AVRequests.FREQUENCY_DIRECT);
        allAVRequests.put(AVRequests.LIST.request, AVRequests.LIST);
        allAVRequests.put(AVRequests.PRESET_PLUS.request, AVRequests.PRESET_PLUS);
        allAVRequests.put(AVRequests.PRESET_MINUS.request, AVRequests.PRESET_MINUS);
        allAVRequests.put(AVRequests.MY_DVR.request, AVRequests.MY_DVR);

        allAVRequests.put(AVRequests.GROUP.request, AVRequests.GROUP);
        allAVRequests.put(AVRequests.LOCK.request, AVRequests.LOCK);
        allAVRequests.put(AVRequests.LOG.request, AVRequests.LOG);
        allAVRequests.put(AVRequests.MOVIES.request, AVRequests.MOVIES);
        allAVRequests.put(AVRequests.MUSIC.request, AVRequests.MUSIC);
        allAVRequests.put(AVRequests.PHOTOS.request, AVRequests.PHOTOS);
        allAVRequests.put(AVRequests.RATIO.request, AVRequests.RATIO);
        allAVRequests.put(AVRequests.SEARCH.request, AVRequests.SEARCH);
        allAVRequests.put(AVRequests.SEQUENCE.request, AVRequests.SEQUENCE);
        allAVRequests.put(AVRequests.TOGGLE_REPEAT.request, AVRequests.TOGGLE_REPEAT);
        allAVRequests.put(AVRequests.TOGGLE_SHUFFLE.request, AVRequests.TOGGLE_SHUFFLE);
        allAVRequests.put(AVRequests.THUMB_UP.request, AVRequests.THUMB_UP);
        allAVRequests.put(AVRequests.THUMB_DOWN.request, AVRequests.THUMB_DOWN);
        allAVRequests.put(AVRequests.TOGGLE_RANDOM.request, AVRequests.TOGGLE_RANDOM);
        allAVRequests.put(AVRequests.REPEAT.request, AVRequests.REPEAT);
        allAVRequests.put(AVRequests.RANDOM.request, AVRequests.RANDOM);


        allAVRequests.put(AVRequests.UPDATE_IPOD.request, AVRequests.UPDATE_IPOD);
        allAVRequests.put(AVRequests.UPDATE_STATUS.request, AVRequests.UPDATE_STATUS);

        allAVRequests.put(AVRequests.FAVORITE.request, AVRequests.FAVORITE);

        // None of the REMOTE_ options appears in a group list; the transport lists use RANDOM and
        // REPEAT, not REMOTE_RANDOM or REMOTE_REPEAT.
        allAVRequests.put(AVRequests.REMOTE_AUDIO.request, AVRequests.REMOTE_AUDIO);
        allAVRequests.put(AVRequests.REMOTE_MUSIC.request, AVRequests.REMOTE_MUSIC);
        allAVRequests.put(AVRequests.REMOTE_PAUSE.request, AVRequests.REMOTE_PAUSE);
        allAVRequests.put(AVRequests.REMOTE_PLAY.request, AVRequests.REMOTE_PLAY);
        allAVRequests.put(AVRequests.PLAY_SONG.request, AVRequests.PLAY_SONG);
        allAVRequests.put(AVRequests.PLAY_ALBUM.request, AVRequests.PLAY_ALBUM);
        allAVRequests.put(AVRequests.REMOTE_RANDOM.request, AVRequests.REMOTE_RANDOM);
        allAVRequests.put(AVRequests.REMOTE_STOP.request, AVRequests.REMOTE_STOP);
        allAVRequests.put(AVRequests.REMOTE_REPEAT.request, AVRequests.REMOTE_REPEAT);
        allAVRequests.put(AVRequests.REPEAT_ONE.request, AVRequests.REPEAT_ONE);
        allAVRequests.put(AVRequests.REPEAT_ON.request, AVRequests.REPEAT_ON);
        allAVRequests.put(AVRequests.REPEAT_OFF.request, AVRequests.REPEAT_OFF);
        allAVRequests.put(AVRequests.SHUFFLE_ON.request, AVRequests.SHUFFLE_ON);
        allAVRequests.put(AVRequests.SHUFFLE_OFF.request, AVRequests.SHUFFLE_OFF);
        allAVRequests.put(AVRequests.REMOTE_SKIP_UP.request, AVRequests.REMOTE_SKIP_UP);
        allAVRequests.put(AVRequests.REMOTE_SCAN_UP.request, AVRequests.REMOTE_SCAN_UP);
        allAVRequests.put(AVRequests.REMOTE_SKIP_DOWN.request, AVRequests.REMOTE_SKIP_DOWN);
        allAVRequests.put(AVRequests.REMOTE_SCAN_DOWN.request, AVRequests.REMOTE_SCAN_DOWN);

        allAVRequests.put(AVRequests.RELOAD_DATA.request, AVRequests.RELOAD_DATA);
    }

    /**
     * Six backward-moving transport options. Arrays.asList returns a fixed-size view, so add or
     * remove on this or any list below throws UnsupportedOperationException, while set still
     * writes through and would be seen by every reader. RANDOM sits in this list and REPEAT sits
     * in allTransportForwardCommands, but neither appears in any pair of transportCommandPairings,
     * so they have no partner there.
     */
    public static final List<RequestOption> allTransportBackCommands = Arrays.asList(
            AVRequests.SCAN_DOWN,
            AVRequests.SKIP_DOWN,
            AVRequests.RANDOM,
            AVRequests.REWIND,
            AVRequests.FAST_PLAY_REVERSE,
            AVRequests.REPLAY
    );

    /**
     * Eight transport options with no direction. None of them appears in the back or forward lists
     * or in transportCommandPairings, so the three transport groups do not overlap.
     */
    public static final List<RequestOption> allGenericTransportCommands = Arrays.asList(
            AVRequests.PLAY,
            AVRequests.PAUSE,
            AVRequests.STOP,
            AVRequests.RECORD,
            AVRequests.LIVE_TV,
            AVRequests.LIVE,
            AVRequests.SLOW,
            AVRequests.EJECT
    );

    /**
     * Seven forward-moving transport options. Each one except REPEAT also appears in the second
     * array of some pair in transportCommandPairings.
     */
    public static final List<RequestOption> allTransportForwardCommands = Arrays.asList(
            AVRequests.ADVANCE,
            AVRequests.SKIP_FORWARD_30_SECONDS,
            AVRequests.REPEAT,
            AVRequests.FAST_PLAY_FORWARD,
            AVRequests.FAST_FORWARD,
            AVRequests.SCAN_UP,
            AVRequests.SKIP_UP
    );

    /**
     * Each Pair holds backward options in first and forward options in second, and there are three
     * pairs. Every option in a first array is in allTransportBackCommands and every option in a
     * second array is in allTransportForwardCommands. The two sides need not be the same size: the
     * third pair sets REPLAY alone against ADVANCE and SKIP_FORWARD_30_SECONDS, so the sides
     * cannot be matched index by index for every pair. Pair's fields are final, but the arrays
     * inside are ordinary mutable arrays shared by all readers.
     */
    public static final List<Pair<RequestOption[], RequestOption[]>> transportCommandPairings = Arrays.asList(
            Pair.create(
                    new RequestOption[]{
                            AVRequests.SCAN_DOWN,
                            AVRequests.REWIND,
                            AVRequests.FAST_PLAY_REVERSE
                    },
                    new RequestOption[]{
                            AVRequests.SCAN_UP,
                            AVRequests.FAST_FORWARD,
                            AVRequests.FAST_PLAY_FORWARD
                    }
            ),
            Pair.create(
                    new RequestOption[]{
                            AVRequests.SKIP_DOWN,
                    },
                    new RequestOption[]{
                            AVRequests.SKIP_UP,
                    }
            ),
            Pair.create(
                    new RequestOption[]{
                            AVRequests.REPLAY
                    },
                    new RequestOption[]{
                            AVRequests.ADVANCE,
                            AVRequests.SKIP_FORWARD_30_SECONDS
                    }
            )
    );

    /**
     * Seventeen entries in a fixed order: NUM_ONE to NUM_NINE, then NUM_ASTERIX and DASH, which
     * are both bottom-left candidates, then NUM_ZERO, then ENTER and NUM_POUND, which are the two
     * bottom-right candidates, and finally NUM_POINT, NUM_ENTER and NUM_PLUS_TEN. DOT is a
     * bottom-left candidate but is not in this list, and NUM_ENTER is here but is not a
     * bottom-right candidate.
     */
    public static final List<RequestOption> possibleNumberPadCommands = Arrays.asList(
            AVRequests.NUM_ONE,
            AVRequests.NUM_TWO,
            AVRequests.NUM_THREE,
            AVRequests.NUM_FOUR,
            AVRequests.NUM_FIVE,
            AVRequests.NUM_SIX,
            AVRequests.NUM_SEVEN,
            AVRequests.NUM_EIGHT,
            AVRequests.NUM_NINE,
            AVRequests.NUM_ASTERIX,
            AVRequests.DASH,
            AVRequests.NUM_ZERO,
            AVRequests.ENTER,
            AVRequests.NUM_POUND,
            AVRequests.NUM_POINT,
            AVRequests.NUM_ENTER,
            AVRequests.NUM_PLUS_TEN
    );

    /**
     * The ten digits only, one through nine and then zero. Every entry is also in
     * possibleNumberPadCommands, in the same relative order, so this is a strict subset of that
     * list without the symbol and enter keys.
     */
    public static final List<RequestOption> fallbackNumberCommands = Arrays.asList(
            AVRequests.NUM_ONE,
            AVRequests.NUM_TWO,
            AVRequests.NUM_THREE,
            AVRequests.NUM_FOUR,
            AVRequests.NUM_FIVE,
            AVRequests.NUM_SIX,
            AVRequests.NUM_SEVEN,
            AVRequests.NUM_EIGHT,
            AVRequests.NUM_NINE,
            AVRequests.NUM_ZERO
    );

    /**
     * Five options. DOT is the only one that is missing from possibleNumberPadCommands; the other
     * four all appear there. The list order differs from the order in which these options appear
     * in possibleNumberPadCommands, so neither list's order can be taken from the other.
     */
    public static final List<RequestOption> numberPadBottomLeftCandidates = Arrays.asList(
            AVRequests.DASH,
            AVRequests.DOT,
            AVRequests.NUM_POINT,
            AVRequests.NUM_PLUS_TEN,
            AVRequests.NUM_ASTERIX
    );

    /**
     * Two options, both also in possibleNumberPadCommands. ENTER is also in
     * allPossibleNavigationCommands, so it belongs to three lists at once.
     */
    public static final List<RequestOption> numberPadBottomRightCandidates = Arrays.asList(
            AVRequests.ENTER,
            AVRequests.NUM_POUND
    );

    /**
     * Ten options. MENU and INFO also appear in defaultDVDCustomCommands, so the two default sets
     * share two entries.
     */
    public static final List<RequestOption> defaultCableCustomCommands = Arrays.asList(
            AVRequests.ON_DEMAND,
            AVRequests.LAST,
            AVRequests.MENU,
            AVRequests.GUIDE,
            AVRequests.HELP,
            AVRequests.INFO,
            AVRequests.A_TRIANGLE,
            AVRequests.B_SQUARE,
            AVRequests.C_CIRCLE,
            AVRequests.D_DIAMOND
    );

    /**
     * Ten options. Apart from MENU and INFO, none of them is in defaultCableCustomCommands, and
     * HOME appears in no other list.
     */
    public static final List<RequestOption> defaultDVDCustomCommands = Arrays.asList(
            AVRequests.SETUP,
            AVRequests.ANGLE,
            AVRequests.TOGGLE_ZOOM,
            AVRequests.TITLE,
            AVRequests.MENU,
            AVRequests.OPEN,
            AVRequests.CLOSE,
            AVRequests.SUBTITLE,
            AVRequests.INFO,
            AVRequests.HOME
    );

    /**
     * Twenty-seven options: seven analog, digital and name channel up, down and select commands,
     * the sixteen numbered CHANNEL_ entries in order from one to sixteen, and four VIEW_ entries.
     * CHANNEL_ANALOG_SELECT also appears in allPossibleDisSendFavoriteCommands.
     */
    public static final List<RequestOption> allPossibleChannelPadCommands = Arrays.asList(
            AVRequests.CHANNEL_DIGITAL_DOWN,
            AVRequests.CHANNEL_DIGITAL_UP,
            AVRequests.CHANNEL_DIGITAL_SELECT,
            AVRequests.CHANNEL_ANALOG_DOWN,
            AVRequests.CHANNEL_ANALOG_UP,
            AVRequests.CHANNEL_ANALOG_SELECT,
            AVRequests.CHANNEL_NAME_SELECT,
            AVRequests.CHANNEL_ONE,
            AVRequests.CHANNEL_TWO,
            AVRequests.CHANNEL_THREE,
            AVRequests.CHANNEL_FOUR,
            AVRequests.CHANNEL_FIVE,
            AVRequests.CHANNEL_SIX,
            AVRequests.CHANNEL_SEVEN,
            AVRequests.CHANNEL_EIGHT,
            AVRequests.CHANNEL_NINE,
            AVRequests.CHANNEL_TEN,
            AVRequests.CHANNEL_ELEVEN,
            AVRequests.CHANNEL_TWELVE,
            AVRequests.CHANNEL_THIRTEEN,
            AVRequests.CHANNEL_FOURTEEN,
            AVRequests.CHANNEL_FIFTEEN,
            AVRequests.CHANNEL_SIXTEEN,
            AVRequests.VIEW_PIP,
            AVRequests.VIEW_FOUR,
            AVRequests.VIEW_NINE,
            AVRequests.VIEW_SIXTEEN
    );

    /**
     * Four options, an OSD and a plain variant for each of page up and page down. None of them
     * appears in allPossibleNavigationCommands, even though the OSD cursor commands do.
     */
    public static final List<RequestOption> allPossiblePageCommands = Arrays.asList(
            AVRequests.OSD_PAGE_DOWN,
            AVRequests.OSD_PAGE_UP,
            AVRequests.PAGE_DOWN,
            AVRequests.PAGE_UP
    );

    /**
     * Ten options: five OSD cursor commands including select and stop-repeat, followed by ENTER,
     * EXIT, RETURN and BACK. ENTER is shared with the number pad lists, so a membership test
     * against this list alone does not tell the two uses apart.
     */
    public static final List<RequestOption> allPossibleNavigationCommands = Arrays.asList(
            AVRequests.OSD_CURSOR_DOWN,
            AVRequests.OSD_CURSOR_LEFT,
            AVRequests.OSD_CURSOR_RIGHT,
            AVRequests.OSD_CURSOR_UP,
            AVRequests.OSD_CURSOR_SELECT,
            AVRequests.OSD_STOP_REPEAT,
            AVRequests.ENTER,
            AVRequests.EXIT,
            AVRequests.RETURN,
            AVRequests.BACK
    );

    /**
     * Ten options: up and down steps, the MUTE toggle alongside the separate MUTE_ON and MUTE_OFF
     * options, balance left and right, and three SET_ entries for volume, balance and trim. None
     * of them appears in any other list.
     */
    public static final List<RequestOption> allPossibleVolumeCommands = Arrays.asList(
            AVRequests.VOLUME_DOWN,
            AVRequests.VOLUME_UP,
            AVRequests.MUTE,
            AVRequests.MUTE_ON,
            AVRequests.MUTE_OFF,
            AVRequests.SET_VOLUME,
            AVRequests.BALANCE_RIGHT,
            AVRequests.BALANCE_LEFT,
            AVRequests.SET_BALANCE,
            AVRequests.SET_TRIM
    );

    /**
     * Four options covering off, on, the transition-only on, and the source power toggle. None of
     * them appears in any other list.
     */
    public static final List<RequestOption> allPossiblePowerCommands = Arrays.asList(
            AVRequests.POWER_OFF,
            AVRequests.POWER_ON,
            AVRequests.POWER_ON_TRANSITION_ONLY,
            AVRequests.SOURCE_POWER_TOGGLE
    );

    /**
     * Three options. CHANNEL_ANALOG_SELECT is shared with allPossibleChannelPadCommands, while
     * SET_CHANNEL and SET_RADIO_FREQUENCY appear only in this list and in the map.
     */
    public static final List<RequestOption> allPossibleDisSendFavoriteCommands = Arrays.asList(
            AVRequests.CHANNEL_ANALOG_SELECT,
            AVRequests.SET_CHANNEL,
            AVRequests.SET_RADIO_FREQUENCY
    );
}
