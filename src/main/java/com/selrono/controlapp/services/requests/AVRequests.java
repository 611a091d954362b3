/*
 * Holds a fixed catalogue of RequestOption constants, each built once when the class is first
 * loaded by chaining RequestOption.Builder calls. The Builder constructor gets a request name
 * string, label and subLabel take Android string resource ids, icon takes a drawable id, and
 * brandLabel pairs a brand key string with another string id. The class has no methods and no
 * state beyond these public static fields, so callers read a field directly instead of building an
 * option themselves. Several fields reuse the same request name or the same resources, so fields
 * and request names are not one-to-one. The fields are not final, so assigning one elsewhere
 * changes what every later reader of that field gets.
 */
package com.selrono.controlapp.services.requests;

import com.selrono.controlapp.R;

/**
 * This is a convenience class for the supported Request Options.
 */
@SuppressWarnings("WeakerAccess")
public class AVRequests {
    // Brand-specific Request Options
    public static RequestOption BACK = new RequestOption.Builder("Back").brandLabel("samsung", R.string.return_l).label(R.string.back).build();
    /**
     * BACK, just above, and APPS each call brandLabel with a "samsung" key and its own string id
     * before label(). APPS passes the same home id to label() that HOME uses, and BACK's Samsung
     * string is the return_l id that RETURN uses as its plain label.
     */
    public static RequestOption APPS = new RequestOption.Builder("Apps").brandLabel("samsung", R.string.smart_hub).label(R.string.home).build();

    /**
     * REWIND and FAST_PLAY_REVERSE send different request names but share the rewind icon.
     * SCAN_DOWN reuses both that icon and REWIND's label, so REWIND and SCAN_DOWN differ only in
     * the request string.
     */
    public static RequestOption REWIND = new RequestOption.Builder("Rewind").label(R.string.rewind).icon(R.drawable.ic_av_transport_rewind_48).build();
    public static RequestOption FAST_PLAY_REVERSE = new RequestOption.Builder("FastPlayReverse").label(R.string.fast_reverse).icon(R.drawable.ic_av_transport_rewind_48).build();
    /**
     * FAST_FORWARD and FAST_PLAY_FORWARD are built from the same label and icon ids; they differ
     * only in the request name passed to the Builder.
     */
    public static RequestOption FAST_FORWARD = new RequestOption.Builder("FastForward").label(R.string.fast_forward).icon(R.drawable.ic_av_transport_fastforward_48).build();
    public static RequestOption FAST_PLAY_FORWARD = new RequestOption.Builder("FastPlayForward").label(R.string.fast_forward).icon(R.drawable.ic_av_transport_fastforward_48).build();
    /**
     * PLAY and PLAY_PAUSE both pass "Play" and the play label and differ only in the drawable, so
     * anything that compares options by request name and label cannot tell them apart.
     */
    public static RequestOption PLAY = new RequestOption.Builder("Play").label(R.string.play).icon(R.drawable.ic_av_transport_play_48).build();
    public static RequestOption PLAY_PAUSE = new RequestOption.Builder("Play").label(R.string.play).icon(R.drawable.ic_av_transport_playpause_48).build();
    public static RequestOption PAUSE = new RequestOption.Builder("Pause").label(R.string.pause).icon(R.drawable.ic_av_transport_pause_48).build();
    public static RequestOption RECORD = new RequestOption.Builder("Record").label(R.string.record).icon(R.drawable.ic_av_transport_record_48).build();
    public static RequestOption REPLAY = new RequestOption.Builder("Replay").label(R.string.replay).icon(R.drawable.replay_av_keypad16).build();
    /**
     * This request name starts with digits ("30SecondSkipForward"). It is a separate request from
     * NEXT_THIRTY further down, which sends "Seek" with a 30-forward icon.
     */
    public static RequestOption SKIP_FORWARD_30_SECONDS = new RequestOption.Builder("30SecondSkipForward").label(R.string.thirty_sec_skip).icon(R.drawable.ic_av_transport_skipthirty_48).build();
    /**
     * ADVANCE reuses STEP_UP's step-up drawable under its own request name and label.
     */
    public static RequestOption ADVANCE = new RequestOption.Builder("Advance").label(R.string.advance).icon(R.drawable.ic_av_transport_stepup_48).build();
    /**
     * LIVE_TV has no icon call. It shares the live label with LIVE and GO_LIVE, which send "Live"
     * and "Seek" instead of "LiveTV".
     */
    public static RequestOption LIVE_TV = new RequestOption.Builder("LiveTV").label(R.string.live).build();
    public static RequestOption STOP = new RequestOption.Builder("Stop").label(R.string.stop).icon(R.drawable.ic_av_transport_stop_48).build();
    public static RequestOption SLOW = new RequestOption.Builder("Slow").label(R.string.slow).build();
    public static RequestOption EJECT = new RequestOption.Builder("Eject").label(R.string.eject).icon(R.drawable.ic_av_transport_eject_48).build();
    public static RequestOption SCAN_DOWN = new RequestOption.Builder("ScanDown").label(R.string.rewind).icon(R.drawable.ic_av_transport_rewind_48).build();
    /**
     * SCAN_UP has its own scan_up label but borrows the fast-forward drawable, while its partner
     * SCAN_DOWN takes both the rewind label and the rewind drawable.
     */
    public static RequestOption SCAN_UP = new RequestOption.Builder("ScanUp").label(R.string.scan_up).icon(R.drawable.ic_av_transport_fastforward_48).build();
    /**
     * STEP_DOWN and STEP_UP pair the single-frame labels with the step drawables; STEP_UP's
     * drawable is also the one ADVANCE uses.
     */
    public static RequestOption STEP_DOWN = new RequestOption.Builder("StepDown").label(R.string.single_frame_backwards).icon(R.drawable.ic_av_transport_stepdown_48).build();
    public static RequestOption STEP_UP = new RequestOption.Builder("StepUp").label(R.string.single_frame_forwards).icon(R.drawable.ic_av_transport_stepup_48).build();
    /**
     * The skip-down and skip-up drawables set here are reused below by REMOTE_SKIP_DOWN,
     * REMOTE_SKIP_UP, REMOTE_SCAN_DOWN and REMOTE_SCAN_UP.
     */
    public static RequestOption SKIP_DOWN = new RequestOption.Builder("SkipDown").label(R.string.skip_down).icon(R.drawable.ic_av_transport_skipdown_48).build();
    public static RequestOption SKIP_UP = new RequestOption.Builder("SkipUp").label(R.string.skip_up).icon(R.drawable.ic_av_transport_skipup_48).build();
    /**
     * TUNE_UP, SEEK_UP and RADIO_CHANNEL_UP share the plus drawable, and their DOWN partners share
     * the minus one. The icon alone therefore does not separate frequency tuning, seeking and
     * channel stepping; the request name and label do.
     */
    public static RequestOption TUNE_UP = new RequestOption.Builder("IncrementRadioFrequency").label(R.string.tune_up).icon(R.drawable.ic_av_plus_48).build();
    public static RequestOption TUNE_DOWN = new RequestOption.Builder("DecrementRadioFrequency").label(R.string.tune_down).icon(R.drawable.ic_av_minus_48).build();
    public static RequestOption SEEK_UP = new RequestOption.Builder("SeekUp").label(R.string.seek_up).icon(R.drawable.ic_av_plus_48).build();
    public static RequestOption SEEK_DOWN = new RequestOption.Builder("SeekDown").label(R.string.seek_down).icon(R.drawable.ic_av_minus_48).build();
    /**
     * Despite the RADIO_ prefix on the field, the request name is "IncrementChannel" with the
     * ch_up label; RADIO_CHANNEL_DOWN mirrors it with "DecrementChannel".
     */
    public static RequestOption RADIO_CHANNEL_UP = new RequestOption.Builder("IncrementChannel").label(R.string.ch_up).icon(R.drawable.ic_av_plus_48).build();
    public static RequestOption RADIO_CHANNEL_DOWN = new RequestOption.Builder("DecrementChannel").label(R.string.ch_down).icon(R.drawable.ic_av_minus_48).build();
    /**
     * NUM_ZERO and NUM_ONE get only a label. NUM_TWO through NUM_NINE also call subLabel with an
     * alpha id numbered after the digit; for example, NUM_FIVE pairs numeric_five with alpha5.
     */
    public static RequestOption NUM_ZERO = new RequestOption.Builder("NumberZero").label(R.string.numeric_zero).build();
    public static RequestOption NUM_ONE = new RequestOption.Builder("NumberOne").label(R.string.numeric_one).build();
    public static RequestOption NUM_TWO = new RequestOption.Builder("NumberTwo").label(R.string.numeric_two).subLabel(R.string.alpha2).build();
    public static RequestOption NUM_THREE = new RequestOption.Builder("NumberThree").label(R.string.numeric_three).subLabel(R.string.alpha3).build();
    public static RequestOption NUM_FOUR = new RequestOption.Builder("NumberFour").label(R.string.numeric_four).subLabel(R.string.alpha4).build();
    public static RequestOption NUM_FIVE = new RequestOption.Builder("NumberFive").label(R.string.numeric_five).subLabel(R.string.alpha5).build();
    public static RequestOption NUM_SIX = new RequestOption.Builder("NumberSix").label(R.string.numeric_six).subLabel(R.string.alpha6).build();
    public static RequestOption NUM_SEVEN = new RequestOption.Builder("NumberSeven").label(R.string.numeric_seven).subLabel(R.string.alpha7).build();
    public static RequestOption NUM_EIGHT = new RequestOption.Builder("NumberEight").label(R.string.numeric_eight).subLabel(R.string.alpha8).build();
    public static RequestOption NUM_NINE = new RequestOption.Builder("NumberNine").label(R.string.numeric_nine).subLabel(R.string.alpha9).build();
    /**
     * NUM_POINT and DOT are built from identical label and icon ids, and only the request name,
     * "NumberPoint" or "Dot", differs. ENTER and NUM_ENTER below are built the same way, sharing
     * the enter label under "Enter" and "NumberEnter".
     */
    public static RequestOption NUM_POINT = new RequestOption.Builder("NumberPoint").label(R.string.dot).icon(R.drawable.ic_keypad_dot).build();
    public static RequestOption DOT = new RequestOption.Builder("Dot").label(R.string.dot).icon(R.drawable.ic_keypad_dot).build();
    public static RequestOption NUM_PLUS_TEN = new RequestOption.Builder("NumberPlusTen").label(R.string.number_plus_ten).build();
    public static RequestOption ENTER = new RequestOption.Builder("Enter").label(R.string.enter).build();
    public static RequestOption NUM_ENTER = new RequestOption.Builder("NumberEnter").label(R.string.enter).build();
    public static RequestOption NUM_ASTERIX = new RequestOption.Builder("NumberAsterix").label(R.string.asterix).build();
    public static RequestOption NUM_POUND = new RequestOption.Builder("NumberPound").label(R.string.numeric_pound).build();
    /**
     * The OSD cursor options carry labels only. OSD_CURSOR_SELECT sends "OSDSelect" with the same
     * select label that SELECT uses, while SELECT sends "Select".
     */
    public static RequestOption OSD_CURSOR_UP = new RequestOption.Builder("OSDCursorUp").label(R.string.up).build();
    public static RequestOption OSD_CURSOR_DOWN = new RequestOption.Builder("OSDCursorDown").label(R.string.down).build();
    public static RequestOption OSD_CURSOR_LEFT = new RequestOption.Builder("OSDCursorLeft").label(R.string.left).build();
    public static RequestOption OSD_CURSOR_RIGHT = new RequestOption.Builder("OSDCursorRight").label(R.string.right).build();
    public static RequestOption OSD_CURSOR_SELECT = new RequestOption.Builder("OSDSelect").label(R.string.select).build();
    /**
     * OSD_PAGE_UP and OSD_PAGE_DOWN use the same page labels as PAGE_UP and PAGE_DOWN; only the
     * request names differ, "OSDPageUp" versus "PageUp".
     */
    public static RequestOption OSD_PAGE_UP = new RequestOption.Builder("OSDPageUp").label(R.string.page_up).build();
    public static RequestOption OSD_PAGE_DOWN = new RequestOption.Builder("OSDPageDown").label(R.string.page_down).build();
    public static RequestOption PAGE_UP = new RequestOption.Builder("PageUp").label(R.string.page_up).build();
    public static RequestOption PAGE_DOWN = new RequestOption.Builder("PageDown").label(R.string.page_down).build();
    /**
     * The field carries an OSD_ prefix, but the request name does not: it is "StopRepeat".
     */
    public static RequestOption OSD_STOP_REPEAT = new RequestOption.Builder("StopRepeat").label(R.string.stop_repeat).build();
    /**
     * Analog and digital channel stepping share the channel_plus and channel_minus labels. The two
     * pairs look the same on a label and differ only by request name.
     */
    public static RequestOption CHANNEL_ANALOG_UP = new RequestOption.Builder("ChannelAnalogUp").label(R.string.channel_plus).build();
    public static RequestOption CHANNEL_ANALOG_DOWN = new RequestOption.Builder("ChannelAnalogDown").label(R.string.channel_minus).build();
    /**
     * CHANNEL_ANALOG_SELECT and CHANNEL_NAME_SELECT both take the analog_select label, while
     * CHANNEL_DIGITAL_SELECT has its own digital_select string.
     */
    public static RequestOption CHANNEL_ANALOG_SELECT = new RequestOption.Builder("ChannelAnalogSelect").label(R.string.analog_select).build();
    public static RequestOption CHANNEL_DIGITAL_UP = new RequestOption.Builder("ChannelDigitalUp").label(R.string.channel_plus).build();
    public static RequestOption CHANNEL_DIGITAL_DOWN = new RequestOption.Builder("ChannelDigitalDown").label(R.string.channel_minus).build();
    public static RequestOption CHANNEL_DIGITAL_SELECT = new RequestOption.Builder("ChannelDigitalSelect").label(R.string.digital_select).build();
    public static RequestOption CHANNEL_NAME_SELECT = new RequestOption.Builder("ChannelNameSelect").label(R.string.analog_select).build();
    /**
     * The direct channel options reuse the keypad's numeric label ids without calling subLabel, so
     * CHANNEL_TWO has numeric_two but not alpha2 the way NUM_TWO does. CHANNEL_TEN to
     * CHANNEL_SIXTEEN use numeric_ten and up, ids that no NUM_ field uses.
     */
    public static RequestOption CHANNEL_ONE = new RequestOption.Builder("ChannelOne").label(R.string.numeric_one).build();
    public static RequestOption CHANNEL_TWO = new RequestOption.Builder("ChannelTwo").label(R.string.numeric_two).build();
    public static RequestOption CHANNEL_THREE = new RequestOption.Builder("ChannelThree").label(R.string.numeric_three).build();
    public static RequestOption CHANNEL_FOUR = new RequestOption.Builder("ChannelFour").label(R.string.numeric_four).build();
    public static RequestOption CHANNEL_FIVE = new RequestOption.Builder("ChannelFive").label(R.string.numeric_five).build();
    public static RequestOption CHANNEL_SIX = new RequestOption.Builder("ChannelSix").label(R.string.numeric_six).build();
    public static RequestOption CHANNEL_SEVEN = new RequestOption.Builder("ChannelSeven").label(R.string.numeric_seven).build();
    public static RequestOption CHANNEL_EIGHT = new RequestOption.Builder("ChannelEight").label(R.string.numeric_eight).build();
    public static RequestOption CHANNEL_NINE = new RequestOption.Builder("ChannelNine").label(R.string.numeric_nine).build();
    public static RequestOption CHANNEL_TEN = new RequestOption.Builder("ChannelTen").label(R.string.numeric_ten).build();
    public static RequestOption CHANNEL_ELEVEN = new RequestOption.Builder("ChannelEleven").label(R.string.numeric_eleven).build();
    public static RequestOption CHANNEL_TWELVE = new RequestOption.Builder("ChannelTwelve").label(R.string.numeric_twelve).build();
    public static RequestOption CHANNEL_THIRTEEN = new RequestOption.Builder("ChannelThirteen").label(R.string.numeric_thirteen).build();
    public static RequestOption CHANNEL_FOURTEEN = new RequestOption.Builder("ChannelFourteen").label(R.string.numeric_fourteen).build();
    public static RequestOption CHANNEL_FIFTEEN = new RequestOption.Builder("ChannelFifteen").label(R.string.numeric_fifteen).build();
    public static RequestOption CHANNEL_SIXTEEN = new RequestOption.Builder("ChannelSixteen").label(R.string.numeric_sixteen).build();
    public static RequestOption EXIT = new RequestOption.Builder("Exit").label(R.string.exit).build();
    /**
     * The four shape options send "ATriangle", "BSquare", "CCircle" and "DDiamond", each with a
     * letter-and-shape label and its own drawable. They are separate requests from A_BUTTON
     * through D_BUTTON.
     */
    public static RequestOption A_TRIANGLE = new RequestOption.Builder("ATriangle").label(R.string.a_triangle).icon(R.drawable.ic_a_yellow_triangle).build();
    public static RequestOption B_SQUARE = new RequestOption.Builder("BSquare").label(R.string.b_square).icon(R.drawable.ic_b_blue_square).build();
    public static RequestOption C_CIRCLE = new RequestOption.Builder("CCircle").label(R.string.c_circle).icon(R.drawable.ic_c_red_circle).build();
    public static RequestOption D_DIAMOND = new RequestOption.Builder("DDiamond").label(R.string.d_diamond).icon(R.drawable.ic_d_green_diamond).build();
    /**
     * DASH sends "Dash" with the dash character label but uses the minusvolume drawable as its
     * icon.
     */
    public static RequestOption DASH = new RequestOption.Builder("Dash").label(R.string.dash_character).icon(R.drawable.minusvolume_white48px).build();
    /**
     * FAVORITES sends "Favorites", and FAVORITE further down sends "FavoriteChannel". Both use the
     * same favorite drawable but take different label ids.
     */
    public static RequestOption FAVORITES = new RequestOption.Builder("Favorites").label(R.string.favorites).icon(R.drawable.favorite_av_keypad16).build();
    public static RequestOption GUIDE = new RequestOption.Builder("Guide").label(R.string.guide).build();
    public static RequestOption HELP = new RequestOption.Builder("Help").label(R.string.help).icon(R.drawable.help_av_keypad16).build();
    public static RequestOption INFO = new RequestOption.Builder("Info").label(R.string.info).icon(R.drawable.info_av_keypad16).build();
    /**
     * The field is LAST, but the request name is "LastChannel".
     */
    public static RequestOption LAST = new RequestOption.Builder("LastChannel").label(R.string.last).build();
    /**
     * MENU is the only option here with a "sony" brandLabel key, passing action_menu under it
     * beside the menu id given to label().
     */
    public static RequestOption MENU = new RequestOption.Builder("Menu").brandLabel("sony", R.string.action_menu).label(R.string.menu).icon(R.drawable.menu_av_keypad16).build();
    public static RequestOption MUTE = new RequestOption.Builder("Mute").label(R.string.mute).icon(R.drawable.ic_av_mute_48).build();
    public static RequestOption ON_DEMAND = new RequestOption.Builder("OnDemand").label(R.string.on_demand).icon(R.drawable.on_demand_av_keypad16).build();
    public static RequestOption SELECT = new RequestOption.Builder("Select").label(R.string.select).build();
    /**
     * The disc fields spell DISC, but every request name spells Disk: DISC_ONE sends "Disk1" and
     * DISC_SELECT sends "SelectDisk". A search on one spelling misses the other.
     */
    public static RequestOption DISC_DOWN = new RequestOption.Builder("DiskDown").label(R.string.disk_down).icon(R.drawable.disk_minus_av_keypad16).build();
    public static RequestOption DISC_SELECT = new RequestOption.Builder("SelectDisk").label(R.string.select_disk).build();
    public static RequestOption DISC_UP = new RequestOption.Builder("DiskUp").label(R.string.disk_up).icon(R.drawable.disk_plus_av_keypad16).build();
    public static RequestOption DISC_ONE = new RequestOption.Builder("Disk1").label(R.string.disc_one).icon(R.drawable.disk1_av_keypad16).build();
    public static RequestOption DISC_TWO = new RequestOption.Builder("Disk2").label(R.string.disc_two).icon(R.drawable.disk2_av_keypad16).build();
    public static RequestOption DISC_THREE = new RequestOption.Builder("Disk3").label(R.string.disc_three).icon(R.drawable.disk3_av_keypad16).build();
    public static RequestOption DISC_FOUR = new RequestOption.Builder("Disk4").label(R.string.disc_four).icon(R.drawable.disk4_av_keypad16).build();
    public static RequestOption DISC_FIVE = new RequestOption.Builder("Disk5").label(R.string.disc_five).icon(R.drawable.disk5_av_keypad16).build();
    public static RequestOption DISC_SIX = new RequestOption.Builder("Disk6").label(R.string.disc_six).icon(R.drawable.disk6_av_keypad16).build();
    /**
     * VOLUME_UP and VOLUME_DOWN have no icon. MUTE_ON and MUTE_OFF take the ic_volume_mute_48 and
     * ic_volume_48 drawables rather than the ic_av_mute_48 used by MUTE.
     */
    public static RequestOption VOLUME_UP = new RequestOption.Builder("VolumeUp").label(R.string.vol_up).build();
    public static RequestOption VOLUME_DOWN = new RequestOption.Builder("VolumeDown").label(R.string.vol_down).build();
    public static RequestOption MUTE_ON = new RequestOption.Builder("MuteOn").label(R.string.mute_on).icon(R.drawable.ic_volume_mute_48).build();
    public static RequestOption MUTE_OFF = new RequestOption.Builder("MuteOff").label(R.string.mute_off).icon(R.drawable.ic_volume_48).build();
    /**
     * The builder chains for SET_VOLUME, SET_BALANCE and SET_TRIM take only a request name and a
     * label, no number, so no level is stored in these options.
     */
    public static RequestOption SET_VOLUME = new RequestOption.Builder("SetVolume").label(R.string.set_volume).build();
    public static RequestOption BALANCE_RIGHT = new RequestOption.Builder("BalanceRight").label(R.string.balance_right).build();
    public static RequestOption BALANCE_LEFT = new RequestOption.Builder("BalanceLeft").label(R.string.balance_left).build();
    public static RequestOption SET_BALANCE = new RequestOption.Builder("SetBalance").label(R.string.set_balance).build();
    public static RequestOption SET_TRIM = new RequestOption.Builder("SetTrim").label(R.string.set_trim).build();
    public static RequestOption SETUP = new RequestOption.Builder("Setup").label(R.string.setup).icon(R.drawable.setup_av_keypad16).build();
    public static RequestOption ANGLE = new RequestOption.Builder("Angle").label(R.string.angle).icon(R.drawable.angle_av_keypad16).build();
    public static RequestOption AUDIO = new RequestOption.Builder("Audio").label(R.string.audio).icon(R.drawable.audio_av_keypad16).build();
    public static RequestOption DISPLAY = new RequestOption.Builder("Display").label(R.string.display).icon(R.drawable.display_av_keypad16).build();
    /**
     * TOGGLE_ZOOM and ZOOM share the action_zoom label. TOGGLE_ZOOM adds an icon and sends
     * "ToggleZoom", while ZOOM sends "Zoom".
     */
    public static RequestOption TOGGLE_ZOOM = new RequestOption.Builder("ToggleZoom").label(R.string.action_zoom).icon(R.drawable.zoom_av_keypad16).build();
    public static RequestOption TITLE = new RequestOption.Builder("Title").label(R.string.title).build();
    public static RequestOption POP_UP_TITLE = new RequestOption.Builder("PopUpTitle").label(R.string.pop_up_title).build();
    /**
     * OPEN and CLOSE send "TrayOpen" and "TrayClose", while their fields and labels are just open
     * and close.
     */
    public static RequestOption OPEN = new RequestOption.Builder("TrayOpen").label(R.string.open).icon(R.drawable.open_tray_av_keypad16).build();
    public static RequestOption CLOSE = new RequestOption.Builder("TrayClose").label(R.string.close).icon(R.drawable.close_tray_av_keypad16).build();
    /**
     * RETURN's label id return_l is the same one BACK passes under its "samsung" key.
     */
    public static RequestOption RETURN = new RequestOption.Builder("Return").label(R.string.return_l).icon(R.drawable.return_av_keypad16).build();
    public static RequestOption SUBTITLE = new RequestOption.Builder("Subtitle").label(R.string.subtitle).icon(R.drawable.subtitle_av_keypad16).build();
    /**
     * The home id passed to label() here is also APPS's label() argument. The two options differ
     * in request name, and HOME also has an icon.
     */
    public static RequestOption HOME = new RequestOption.Builder("Home").label(R.string.home).icon(R.drawable.home_av_keypad16).build();
    public static RequestOption PAN_TILT_ZOOM = new RequestOption.Builder("PanTiltZoom").label(R.string.pan_tilt_zoom).build();
    public static RequestOption TOGGLE_VIEW = new RequestOption.Builder("ToggleView").label(R.string.toggle_view).icon(R.drawable.toggle_view_av_keypad16).build();
    /**
     * Of the plain power pair, only POWER_OFF has an icon; POWER_ON carries a label only.
     */
    public static RequestOption POWER_OFF = new RequestOption.Builder("PowerOff").label(R.string.power_off).icon(R.drawable.ic_power_48).build();
    public static RequestOption POWER_ON = new RequestOption.Builder("PowerOn").label(R.string.power_on).build();
    /**
     * POWER_ON_TRANSITION_ONLY reuses the source_power_toggle label of SOURCE_POWER_TOGGLE but
     * omits the icon, so the two differ only in request name and drawable.
     */
    public static RequestOption POWER_ON_TRANSITION_ONLY = new RequestOption.Builder("PowerOnTransitionOnly").label(R.string.source_power_toggle).build();
    public static RequestOption SOURCE_POWER_TOGGLE = new RequestOption.Builder("SourcePowerToggle").label(R.string.source_power_toggle).icon(R.drawable.source_power_av_keypad16).build();
    /**
     * SET_CHANNEL and SET_RADIO_FREQUENCY, like the other SET_ options, are built with no number
     * attached, only a request name and a label.
     */
    public static RequestOption SET_CHANNEL = new RequestOption.Builder("SetChannel").label(R.string.set_channel).build();
    public static RequestOption SET_RADIO_FREQUENCY = new RequestOption.Builder("SetRadioFrequency").label(R.string.set_radio_frequency).build();
    /**
     * A_BUTTON through D_BUTTON send "AButton" to "DButton" with letter drawables. Their label ids
     * are the same ones the colour options below pass under the "samsung" key.
     */
    public static RequestOption A_BUTTON = new RequestOption.Builder("AButton").label(R.string.a_button).icon(R.drawable.a_av_keypad16).build();
    public static RequestOption B_BUTTON = new RequestOption.Builder("BButton").label(R.string.b_button).icon(R.drawable.b_av_keypad16).build();
    public static RequestOption C_BUTTON = new RequestOption.Builder("CButton").label(R.string.c_button).icon(R.drawable.c_av_keypad16).build();
    public static RequestOption D_BUTTON = new RequestOption.Builder("DButton").label(R.string.d_button).icon(R.drawable.d_av_keypad16).build();
    /**
     * Each colour option passes two brand keys before label(). Under "samsung" they use the
     * lettered button strings: Blue gets d_button, Green b_button, Red a_button and Yellow
     * c_button. Under "lg" each gets its dots string. For example, RED passes a_button for
     * "samsung", red_dots for "lg" and red to label().
     */
    public static RequestOption BLUE = new RequestOption.Builder("Blue").brandLabel("samsung", R.string.d_button).brandLabel("lg", R.string.blue_dots).label(R.string.blue).icon(R.drawable.ic_icon_circle_blue).build();
    public static RequestOption GREEN = new RequestOption.Builder("Green").brandLabel("samsung", R.string.b_button).brandLabel("lg", R.string.green_dots).label(R.string.green).icon(R.drawable.ic_icon_circle_green).build();
    public static RequestOption RED = new RequestOption.Builder("Red").brandLabel("samsung", R.string.a_button).brandLabel("lg", R.string.red_dots).label(R.string.red).icon(R.drawable.ic_icon_circle_red).build();
    public static RequestOption YELLOW = new RequestOption.Builder("Yellow").brandLabel("samsung", R.string.c_button).brandLabel("lg", R.string.yellow_dots).label(R.string.yellow).icon(R.drawable.ic_icon_circle_yellow).build();
    /**
     * BLUE_BUTTON through YELLOW_BUTTON reuse the colour label and circle icon of BLUE through
     * YELLOW. They send their own request names and have no brand keys.
     */
    public static RequestOption BLUE_BUTTON = new RequestOption.Builder("BlueButton").label(R.string.blue).icon(R.drawable.ic_icon_circle_blue).build();
    public static RequestOption GREEN_BUTTON = new RequestOption.Builder("GreenButton").label(R.string.green).icon(R.drawable.ic_icon_circle_green).build();
    public static RequestOption RED_BUTTON = new RequestOption.Builder("RedButton").label(R.string.red).icon(R.drawable.ic_icon_circle_red).build();
    public static RequestOption YELLOW_BUTTON = new RequestOption.Builder("YellowButton").label(R.string.yellow).icon(R.drawable.ic_icon_circle_yellow).build();
    /**
     * The picture-in-picture options send the full "PictureInPicture..." request names, and each
     * has its own label and drawable.
     */
    public static RequestOption PIP_CHANNEL_UP = new RequestOption.Builder("PictureInPictureChannelUp").label(R.string.pip_channel_up).icon(R.drawable.picture_in_picture_channel_up_av_keypad16).build();
    public static RequestOption PIP_CHANNEL_DOWN = new RequestOption.Builder("PictureInPictureChannelDown").label(R.string.pip_channel_down).icon(R.drawable.picture_in_picture_channel_down_av_keypad16).build();
    public static RequestOption PIP_MOVE = new RequestOption.Builder("PictureInPictureMove").label(R.string.pip_move).icon(R.drawable.picture_in_picture_move_av_keypad16).build();
    public static RequestOption PIP_OFF = new RequestOption.Builder("PictureInPictureOff").label(R.string.pip_off).icon(R.drawable.picture_in_picture_off_av_keypad16).build();
    public static RequestOption PIP_ON = new RequestOption.Builder("PictureInPictureOn").label(R.string.pip_on).icon(R.drawable.picture_in_picture_on_av_keypad16).build();
    public static RequestOption PIP_SWAP = new RequestOption.Builder("PictureInPictureSwap").label(R.string.pip_swap).icon(R.drawable.picture_in_picture_swap_av_keypad16).build();
    /**
     * VIEW_FOUR, VIEW_NINE and VIEW_SIXTEEN each get a view drawable numbered after the field.
     * VIEW_PIP sends "ViewPIP", a separate request from PIP_ON and PIP_OFF above.
     */
    public static RequestOption VIEW_FOUR = new RequestOption.Builder("ViewFour").label(R.string.view_four).icon(R.drawable.view4_av_keypad16).build();
    public static RequestOption VIEW_NINE = new RequestOption.Builder("ViewNine").label(R.string.view_nine).icon(R.drawable.view9_av_keypad16).build();
    public static RequestOption VIEW_SIXTEEN = new RequestOption.Builder("ViewSixteen").label(R.string.view_sixteen).icon(R.drawable.view16_av_keypad16).build();
    public static RequestOption VIEW_PIP = new RequestOption.Builder("ViewPIP").label(R.string.view_pip).icon(R.drawable.view_pip_av_keypad16).build();
    /**
     * LIVE sends "Live" with the live label and no icon; LIVE_TV uses the same label.
     */
    public static RequestOption LIVE = new RequestOption.Builder("Live").label(R.string.live).build();
    public static RequestOption ZOOM = new RequestOption.Builder("Zoom").label(R.string.action_zoom).build();
    /**
     * PLUS and MINUS send "Plus" and "Minus" with labels only. Zoom_In and Zoom_Out at the end
     * send these same names and labels and add only the plus and minus icons.
     */
    public static RequestOption PLUS = new RequestOption.Builder("Plus").label(R.string.plus).build();
    public static RequestOption MINUS = new RequestOption.Builder("Minus").label(R.string.minus).build();
    public static RequestOption ACTIVE = new RequestOption.Builder("Active").label(R.string.active).icon(R.drawable.active_av_keypad16).build();
    /**
     * The field is BONUS, but the request name is "BonusView".
     */
    public static RequestOption BONUS = new RequestOption.Builder("BonusView").label(R.string.bonus).icon(R.drawable.bonus_av_keypad16).build();
    /**
     * The category options keep plus or minus in the field and label but send Increment or
     * Decrement names; for example, CATEGORY_PLUS sends "IncrementCategory". PRESET_PLUS and
     * PRESET_MINUS further down follow the same pattern.
     */
    public static RequestOption CATEGORY_PLUS = new RequestOption.Builder("IncrementCategory").label(R.string.category_plus).icon(R.drawable.category_plus_av_keypad16).build();
    public static RequestOption CATEGORY_CHANNEL_PLUS = new RequestOption.Builder("IncrementCategoryChannel").label(R.string.category_channel_plus).icon(R.drawable.category_channel_plus_av_keypad16).build();
    public static RequestOption CATEGORY_MINUS = new RequestOption.Builder("DecrementCategory").label(R.string.category_minus).icon(R.drawable.category_minus_av_keypad16).build();
    public static RequestOption CATEGORY_CHANNEL_MINUS = new RequestOption.Builder("DecrementCategoryChannel").label(R.string.category_channel_minus).icon(R.drawable.category_channel_minus_av_keypad16).build();
    public static RequestOption CLEAR = new RequestOption.Builder("Clear").label(R.string.clear).icon(R.drawable.clear_av_keypad16).build();
    public static RequestOption FREQUENCY_DIRECT = new RequestOption.Builder("FrequencyDirect").label(R.string.frequency_direct).icon(R.drawable.freq_direct_av_keypad16).build();
    public static RequestOption LIST = new RequestOption.Builder("List").label(R.string.list).icon(R.drawable.list_av_keypad16).build();
    public static RequestOption PRESET_PLUS = new RequestOption.Builder("IncrementPreset").label(R.string.preset_plus).icon(R.drawable.preset_plus_av_keypad16).build();
    public static RequestOption PRESET_MINUS = new RequestOption.Builder("DecrementPreset").label(R.string.preset_minus).icon(R.drawable.preset_minus_av_keypad16).build();
    public static RequestOption MY_DVR = new RequestOption.Builder("MyDVR").label(R.string.my_dvr).icon(R.drawable.my_dvr_av_keypad16).build();
    public static RequestOption GROUP = new RequestOption.Builder("Group").label(R.string.group).icon(R.drawable.group_av_keypad16).build();
    public static RequestOption LOCK = new RequestOption.Builder("Lock").label(R.string.lock).icon(R.drawable.lock_av_keypad16).build();
    public static RequestOption LOG = new RequestOption.Builder("Log").label(R.string.log).icon(R.drawable.log_av_keypad16).build();
    public static RequestOption MOVIES = new RequestOption.Builder("Movies").label(R.string.movies).icon(R.drawable.movies_av_keypad16).build();
    public static RequestOption MUSIC = new RequestOption.Builder("Music").label(R.string.music).icon(R.drawable.music_av_keypad16).build();
    public static RequestOption PHOTOS = new RequestOption.Builder("Photos").label(R.string.photos).icon(R.drawable.photos_av_keypad16).build();
    public static RequestOption RATIO = new RequestOption.Builder("Ratio").label(R.string.ratio).icon(R.drawable.ratio_av_keypad16).build();
    public static RequestOption SEARCH = new RequestOption.Builder("Search").label(R.string.search).icon(R.drawable.search_av_keypad16).build();
    public static RequestOption SEQUENCE = new RequestOption.Builder("Sequence").label(R.string.sequence).icon(R.drawable.sequence_av_keypad16).build();
    /**
     * TOGGLE_REPEAT and TOGGLE_SHUFFLE use the 48-size transport drawables, which REPEAT_ON,
     * REPEAT_OFF, SHUFFLE_ON and SHUFFLE_OFF reuse. REPEAT and TOGGLE_RANDOM take keypad16
     * drawables instead.
     */
    public static RequestOption TOGGLE_REPEAT = new RequestOption.Builder("ToggleRepeat").label(R.string.toggle_repeat).icon(R.drawable.ic_av_transport_repeat_48).build();
    public static RequestOption TOGGLE_SHUFFLE = new RequestOption.Builder("ToggleShuffle").label(R.string.toggle_shuffle).icon(R.drawable.ic_av_transport_shuffle_48).build();
    /**
     * THUMB_UP and THUMB_DOWN send "LikeSong" and "DislikeSong" with the thumb labels. LIKE and
     * DISLIKE further down send the very same names and labels and differ only in drawable.
     */
    public static RequestOption THUMB_UP = new RequestOption.Builder("LikeSong").label(R.string.thumb_up).icon(R.drawable.ic_av_transport_thumbsup_48).build();
    public static RequestOption THUMB_DOWN = new RequestOption.Builder("DislikeSong").label(R.string.thumb_down).icon(R.drawable.ic_av_transport_thumbsdown_48).build();
    /**
     * TOGGLE_RANDOM, RANDOM and REMOTE_RANDOM share one drawable. REPEAT and REMOTE_REPEAT share
     * another, and RELOAD_DATA reuses that repeat drawable too.
     */
    public static RequestOption TOGGLE_RANDOM = new RequestOption.Builder("ToggleRandom").label(R.string.toggle_random).icon(R.drawable.toggle_random_av_keypad16).build();
    public static RequestOption REPEAT = new RequestOption.Builder("Repeat").label(R.string.repeat).icon(R.drawable.toggle_repeat_av_keypad16).build();
    public static RequestOption RANDOM = new RequestOption.Builder("Random").label(R.string.random).icon(R.drawable.toggle_random_av_keypad16).build();
    /**
     * The request name is "UpdateiPod" with exactly this casing.
     */
    public static RequestOption UPDATE_IPOD = new RequestOption.Builder("UpdateiPod").label(R.string.update_ipod).icon(R.drawable.update_ipod_av_keypad16).build();
    public static RequestOption UPDATE_STATUS = new RequestOption.Builder("UpdateStatus").label(R.string.update_status).icon(R.drawable.update_status_av_keypad16).build();
    public static RequestOption FAVORITE = new RequestOption.Builder("FavoriteChannel").label(R.string.favorite).icon(R.drawable.favorite_av_keypad16).build();
    /**
     * REMOTE_AUDIO and REMOTE_MUSIC both borrow MUSIC's drawable under separate request names and
     * labels.
     */
    public static RequestOption REMOTE_AUDIO = new RequestOption.Builder("RemoteAudio").label(R.string.remote_audio).icon(R.drawable.music_av_keypad16).build();
    public static RequestOption REMOTE_MUSIC = new RequestOption.Builder("RemoteMusic").label(R.string.remote_music).icon(R.drawable.music_av_keypad16).build();
    /**
     * REMOTE_PAUSE uses the transport pause icon. REMOTE_PLAY, PLAY_SONG and PLAY_ALBUM share a
     * white play drawable that differs from PLAY's.
     */
    public static RequestOption REMOTE_PAUSE = new RequestOption.Builder("RemotePause").label(R.string.remote_pause).icon(R.drawable.ic_av_transport_pause_48).build();
    public static RequestOption REMOTE_PLAY = new RequestOption.Builder("RemotePlay").label(R.string.remote_play).icon(R.drawable.icon_play_white48px).build();
    public static RequestOption PLAY_SONG = new RequestOption.Builder("PlaySong").label(R.string.play_song).icon(R.drawable.icon_play_white48px).build();
    public static RequestOption PLAY_ALBUM = new RequestOption.Builder("PlayAlbum").label(R.string.play_album).icon(R.drawable.icon_play_white48px).build();
    public static RequestOption REMOTE_RANDOM = new RequestOption.Builder("RemoteRandom").label(R.string.remote_random).icon(R.drawable.toggle_random_av_keypad16).build();
    /**
     * REMOTE_STOP is the only stop option here that uses the white 96px drawable instead of the
     * transport stop icon.
     */
    public static RequestOption REMOTE_STOP = new RequestOption.Builder("RemoteStop").label(R.string.remote_stop).icon(R.drawable.icon_stop_white96px).build();
    public static RequestOption REMOTE_REPEAT = new RequestOption.Builder("RemoteRepeat").label(R.string.remote_repeat).icon(R.drawable.toggle_repeat_av_keypad16).build();
    /**
     * REPEAT_ON and REPEAT_OFF share one drawable, so only the label and request name mark the
     * state. REPEAT_ONE has a repeat-one drawable of its own.
     */
    public static RequestOption REPEAT_ON = new RequestOption.Builder("RepeatOn").label(R.string.repeat_on).icon(R.drawable.ic_av_transport_repeat_48).build();
    public static RequestOption REPEAT_OFF = new RequestOption.Builder("RepeatOff").label(R.string.repeat_off).icon(R.drawable.ic_av_transport_repeat_48).build();
    public static RequestOption REPEAT_ONE = new RequestOption.Builder("RepeatOne").label(R.string.repeat_one).icon(R.drawable.ic_av_transport_repeat_one_48).build();
    /**
     * SHUFFLE_ON and SHUFFLE_OFF, like the repeat pair above, share one drawable and differ in
     * label and request name.
     */
    public static RequestOption SHUFFLE_ON = new RequestOption.Builder("ShuffleOn").label(R.string.shuffle_on).icon(R.drawable.ic_av_transport_shuffle_48).build();
    public static RequestOption SHUFFLE_OFF = new RequestOption.Builder("ShuffleOff").label(R.string.shuffle_off).icon(R.drawable.ic_av_transport_shuffle_48).build();
    /**
     * REMOTE_SKIP_UP and REMOTE_SCAN_UP share the skip-up icon, and the DOWN pair share the
     * skip-down icon. Unlike SCAN_UP, which uses the fast-forward drawable, the remote scan
     * options use skip drawables.
     */
    public static RequestOption REMOTE_SKIP_UP = new RequestOption.Builder("RemoteSkipUp").label(R.string.remote_skip_up).icon(R.drawable.ic_av_transport_skipup_48).build();
    public static RequestOption REMOTE_SCAN_UP = new RequestOption.Builder("RemoteScanUp").label(R.string.remote_scan_up).icon(R.drawable.ic_av_transport_skipup_48).build();
    public static RequestOption REMOTE_SKIP_DOWN = new RequestOption.Builder("RemoteSkipDown").label(R.string.remote_skip_down).icon(R.drawable.ic_av_transport_skipdown_48).build();
    public static RequestOption REMOTE_SCAN_DOWN = new RequestOption.Builder("RemoteScanDown").label(R.string.remote_scan_down).icon(R.drawable.ic_av_transport_skipdown_48).build();
    /**
     * RELOAD_DATA has no drawable of its own and reuses the toggle-repeat one.
     */
    public static RequestOption RELOAD_DATA = new RequestOption.Builder("ReloadData").label(R.string.reload_data).icon(R.drawable.toggle_repeat_av_keypad16).build();
    /**
     * Five options send "Seek": GO_LIVE and the four fifteen- and thirty-second jumps. The Builder
     * gets no offset or target here. Within this class, NEXT_FIFTEEN and PREVIOUS_THIRTY differ
     * only by drawable, and GO_LIVE differs from them by its live label and drawable.
     */
    public static RequestOption GO_LIVE = new RequestOption.Builder("Seek").label(R.string.live).icon(R.drawable.ic_live_mode).build();
    /**
     * NEXT_FIFTEEN, PREVIOUS_FIFTEEN, NEXT_THIRTY and PREVIOUS_THIRTY share the seek label. Each
     * differs only by its forward or back, 15 or 30 drawable.
     */
    public static RequestOption NEXT_FIFTEEN = new RequestOption.Builder("Seek").label(R.string.seek).icon(R.drawable.ic_15_forward_48).build();
    public static RequestOption PREVIOUS_FIFTEEN = new RequestOption.Builder("Seek").label(R.string.seek).icon(R.drawable.ic_15_back_48).build();
    public static RequestOption NEXT_THIRTY = new RequestOption.Builder("Seek").label(R.string.seek).icon(R.drawable.ic_30_forward_48).build();
    public static RequestOption PREVIOUS_THIRTY = new RequestOption.Builder("Seek").label(R.string.seek).icon(R.drawable.ic_30_back_48).build();
    /**
     * LIKE and DISLIKE repeat the request names and labels of THUMB_UP and THUMB_DOWN, with like
     * and dislike drawables in place of the thumbs ones.
     */
    public static RequestOption LIKE = new RequestOption.Builder("LikeSong").label(R.string.thumb_up).icon(R.drawable.ic_like_48).build();
    public static RequestOption DISLIKE = new RequestOption.Builder("DislikeSong").label(R.string.thumb_down).icon(R.drawable.ic_dislike_48).build();
    /**
     * DAY_UP and DAY_DOWN send the OSD-prefixed names "OSDDayUp" and "OSDDayDown", though the
     * fields drop the prefix.
     */
    public static RequestOption DAY_UP = new RequestOption.Builder("OSDDayUp").label(R.string.osd_day_up).build();
    public static RequestOption DAY_DOWN = new RequestOption.Builder("OSDDayDown").label(R.string.osd_day_down).build();
    /**
     * Zoom_In and Zoom_Out, in mixed case unlike the other fields, send "Plus" and "Minus" exactly
     * as PLUS and MINUS do. They use the plus and minus labels and the same av plus and minus
     * drawables that TUNE_UP and TUNE_DOWN use.
     */
    public static RequestOption Zoom_In = new RequestOption.Builder("Plus").label(R.string.plus).icon(R.drawable.ic_av_plus_48).build();
    public static RequestOption Zoom_Out = new RequestOption.Builder("Minus").label(R.string.minus).icon(R.drawable.ic_av_minus_48).build();
}
