/*
 * Gathers helpers for the music screens: mapping icon keys to drawable ids, building Picasso
 * transformations for artwork backgrounds, turning [label](target) markup into clickable
 * underlined text, and turning a transport-action string into now-playing button items for a
 * service. The object keeps no changing state of its own; its only non-constant value is the
 * EMPTY_TRANSPORT placeholder, which the transport builder hands out for blank slots and for
 * actions the service cannot serve. Icon lookups take a key and an optional MusicIconType and
 * return 0 for keys they do not know. The dialog, clipboard and toolbar helpers act on the
 * fragment, context or device passed in.
 */
package com.selrono.controlapp.dev.music.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import com.selrono.control.events.states.media.MusicRepeatMode
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.dialog.SectionDataListItem
import com.selrono.controlapp.dev.music.dialog.SectionListItem
import com.selrono.controlapp.dev.music.dialog.SectionTitleListItem
import com.selrono.controlapp.dev.music.model.MusicIconType
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.distribution.DeviceDistributionListItem
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.nowplaying.NowPlayingTransportItem
import com.selrono.controlapp.services.requests.AVRequests
import com.selrono.controlapp.services.requests.RequestOption
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.service.Service
import com.selrono.core.state.NowPlayingValues
import com.selrono.effects.BlurTransformation
import com.selrono.effects.ColorFilterTransformation
import com.selrono.effects.XMLDrawableTransformation
import com.squareup.picasso.Transformation
import java.util.Stack

object MusicViewUtils {
    /**
     * Placeholder for an empty transport slot, with no icons and empty request strings. The
     * builder returns this one instance for every BLANK action and for every action whose request
     * the service lacks. A single row can therefore hold it several times, and rows built for
     * different services share it.
     */
    private val EMPTY_TRANSPORT = NowPlayingTransportItem().also {
        it.iconOn = 0
        it.iconOff = 0
        it.requestOn = ""
        it.requestOff = ""
    }

    /**
     * Fragment tag used both to look up and to show the dialog, so a second call while the dialog
     * is attached finds it instead of adding another.
     */
    const val WEB_LINK_NOT_SUPPORTED_DIALOG = "web_link_not_supported_dialog"
    /**
     * Title, message and button text come from string resources read through the fragment, so the
     * fragment must be attached to a context when this runs.
     */
    fun showLinkNotSupportedDialog(fragment: BaseFragment) {
        val args = SimpleMessageDialogArgs(
            fragment.getString(R.string.external_link),
            fragment.getString(R.string.unable_to_complete_panel_action),
            null,
            fragment.getString(R.string.ok)
        )
        // An already attached dialog is reused as is; only a new one gets shown
        fragment.childFragmentManager.findFragmentByTag(WEB_LINK_NOT_SUPPORTED_DIALOG) as SimpleMessageDialogFragment?
            ?: SimpleMessageDialogFragment::class.java.newInstance().also {
                // The args go into the arguments Bundle rather than a constructor, so the fragment
                // manager can recreate the dialog with them after a configuration change.
                it.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
                // showNow commits at once, so the tag lookup above already finds this dialog on
                // the very next call rather than missing a commit that is still pending.
                it.showNow(fragment.childFragmentManager, WEB_LINK_NOT_SUPPORTED_DIALOG)
            }
    }

    //region - Local Images
    const val ADD_LOCAL_ICON = "lmq_icon_sms_add_service"
    /**
     * Each service has a bare key and an icon-name constant. getIconRes accepts either one and
     * maps both to the same drawable.
     */
    const val IHEART_SERVICE = "iheart"
    const val IHEART_SERVICE_ICON = "lmq_icon_sms_iheart"
    const val AIRPLAY_SERVICE = "airplay"
    const val AIRPLAY_SERVICE_ICON = "lmq_icon_sms_airplay"
    const val TUNEIN_SERVICE = "tunein"
    const val TUNEIN_SERVICE_ICON = "lmq_icon_sms_tunein"
    const val SPOTIFY_SERVICE = "spotify"
    const val SPOTIFY_SERVICE_ICON = "lmq_icon_sms_spotify"
    const val SPOTIFY_CONNECT_SERVICE = "connect"
    const val SPOTIFY_CONNECT_SERVICE_ICON = "lmq_icon_sms_connect"
    const val TIDAL_SERVICE = "tidal"
    const val TIDAL_SERVICE_ICON = "lmq_icon_sms_tidal"
    const val PANDORA_SERVICE = "pandora"
    const val PANDORA_SERVICE_ICON = "lmq_icon_sms_pandora"
    const val DEEZER_SERVICE = "deezer"
    const val DEEZER_SERVICE_ICON = "lmq_icon_sms_deezer"
    const val SIRIUS_SERVICE = "siriusxm"
    const val SIRIUS_SERVICE_ICON = "lmq_icon_sms_siriusxm"
    const val PLEX_SERVICE = "plex"
    const val PLEX_SERVICE_ICON = "lmq_icon_sms_plex"
    const val APPLE_MUSIC_SERVICE = "applemusic"
    const val APPLE_MUSIC_SERVICE_ICON = "lmq_icon_sms_applemusic"

    /**
     * Icon names for fixed menu entries. Like the placeholder names below, they resolve only under
     * MusicIconType.DEFAULT.
     */
    const val RECENTS_LOCAL_ICON = "lmq_icon_sms_recents"
    const val SMS_SEARCH_ICON = "lmq_icon_sms_search"
    const val SMS_FAVORITES_LOCAL_ICON = "lmq_icon_sms_favorites"
    const val PLAYLISTS_LOCAL_ICON = "lmq_icon_sms_playlists"
    const val MY_MUSIC_ICON = "lmq_icon_sms_my_music"
    const val SETTINGS_ICON = "lmq_icon_sms_settings"
    //endregion

    //region - SMS Icons
    const val PLAYLISTS_ICON = "lmq_icon_no_playlists"
    /**
     * Placeholder and button icon names that only the DEFAULT branch of getIconRes knows; every
     * typed branch returns 0 for them.
     */
    const val FAVORITES_ICON = "lmq_icon_no_favorites"
    const val RECENTS_ICON = "lmq_icon_no_recents"
    const val QUEUE_ICON = "lmq_icon_no_queue"
    const val NO_CONNECTION_ICON = "lmq_icon_no_connection"
    const val PLAY_ICON = "music_icon_play"
    const val SHUFFLE_ICON = "music_icon_shuffle"
    const val SHUFFLE_ALL_ICON = "lmq_icon_shuffle"
    const val PLAY_ALL_ICON = "lmq_icon_play_all"
    //endregion

    fun getIconRes(key: String?, type: MusicIconType? = null): Int {
        // A null key gives 0, the same value every branch returns for an unknown key. Android
        // never assigns 0 as a resource id, so callers can test for it.
        if (key == null) return 0

        // An explicit type wins; otherwise the type is taken from the key itself. The type's
        // suffix is then stripped so the base constants below can match. For example, a service
        // key ending in the SERVICE_WHITE suffix is cut back to the bare service key before the
        // lookup.
        val iconType = type ?: MusicIconType.fromString(key)
        val baseKey = key.removeSuffix(iconType.suffix)

        // The when has one branch per MusicIconType and no else, so a new type needs a new branch
        // here. Within each branch, a bare service key and its icon-name constant resolve to the
        // same drawable.
        return when (iconType) {
            // DEFAULT is the only branch that also knows the placeholder, transport and menu icon
            // names. Here both connect keys share the regular service drawable.
            MusicIconType.DEFAULT -> when (baseKey) {
                AIRPLAY_SERVICE -> R.drawable.music_airplay_icon
                IHEART_SERVICE -> R.drawable.music_iheart_icon
                TUNEIN_SERVICE -> R.drawable.music_tunein_icon
                SPOTIFY_SERVICE -> R.drawable.music_spotify_icon
                SPOTIFY_CONNECT_SERVICE -> R.drawable.music_spotify_icon
                TIDAL_SERVICE -> R.drawable.music_tidal_icon
                PANDORA_SERVICE -> R.drawable.music_pandora_icon
                DEEZER_SERVICE -> R.drawable.music_deezer_icon
                SIRIUS_SERVICE -> R.drawable.music_sirius_icon
                PLEX_SERVICE -> R.drawable.music_plex_icon

                FAVORITES_ICON -> R.drawable.ic_default_favorites_64
                PLAYLISTS_ICON -> R.drawable.ic_default_playlists_64
                RECENTS_ICON -> R.drawable.ic_default_recents_64
                QUEUE_ICON -> R.drawable.ic_default_queue_64
                NO_CONNECTION_ICON -> R.drawable.alert
                PLAY_ICON -> R.drawable.ic_av_transport_play_48
                SHUFFLE_ICON -> R.drawable.ic_av_transport_shuffle_48
                PLAY_ALL_ICON -> R.drawable.ic_sonos_play_all_48
                SHUFFLE_ALL_ICON -> R.drawable.lmq_icon_shuffle

                SMS_FAVORITES_LOCAL_ICON -> R.drawable.music_favorite_icon
                RECENTS_LOCAL_ICON -> R.drawable.music_recent_icon
                PLAYLISTS_LOCAL_ICON -> R.drawable.music_playlist_icon
                ADD_LOCAL_ICON -> R.drawable.ic_plus_white
                MY_MUSIC_ICON -> R.drawable.lmq_icon_sms_my_music
                SETTINGS_ICON -> R.drawable.music_settings_icon
                SMS_SEARCH_ICON -> R.drawable.music_search_icon

                IHEART_SERVICE_ICON -> R.drawable.music_iheart_icon
                TUNEIN_SERVICE_ICON -> R.drawable.music_tunein_icon
                SPOTIFY_SERVICE_ICON -> R.drawable.music_spotify_icon
                SPOTIFY_CONNECT_SERVICE_ICON -> R.drawable.music_spotify_icon
                TIDAL_SERVICE_ICON -> R.drawable.music_tidal_icon
                PANDORA_SERVICE_ICON -> R.drawable.music_pandora_icon
                DEEZER_SERVICE_ICON -> R.drawable.music_deezer_icon
                SIRIUS_SERVICE_ICON -> R.drawable.music_sirius_icon
                PLEX_SERVICE_ICON -> R.drawable.music_plex_icon
                AIRPLAY_SERVICE_ICON -> R.drawable.music_airplay_icon
                else -> 0
            }

            // Under the white variant each service maps to its _white drawable, except the airplay
            // keys, which keep the DEFAULT drawable.
            MusicIconType.SERVICE_WHITE -> when (baseKey) {
                SIRIUS_SERVICE -> R.drawable.music_sirius_icon_white
                SIRIUS_SERVICE_ICON -> R.drawable.music_sirius_icon_white

                SPOTIFY_SERVICE -> R.drawable.music_spotify_icon_white
                SPOTIFY_SERVICE_ICON -> R.drawable.music_spotify_icon_white
                SPOTIFY_CONNECT_SERVICE -> R.drawable.music_spotify_icon_white
                SPOTIFY_CONNECT_SERVICE_ICON -> R.drawable.music_spotify_icon_white
                
                DEEZER_SERVICE -> R.drawable.music_deezer_icon_white
                DEEZER_SERVICE_ICON -> R.drawable.music_deezer_icon_white
                PANDORA_SERVICE -> R.drawable.music_pandora_icon_white
                PANDORA_SERVICE_ICON -> R.drawable.music_pandora_icon_white
                TIDAL_SERVICE -> R.drawable.music_tidal_icon_white
                TIDAL_SERVICE_ICON -> R.drawable.music_tidal_icon_white
                
                IHEART_SERVICE -> R.drawable.music_iheart_icon_white
                IHEART_SERVICE_ICON -> R.drawable.music_iheart_icon_white
                PLEX_SERVICE -> R.drawable.music_plex_icon_white
                PLEX_SERVICE_ICON -> R.drawable.music_plex_icon_white
                TUNEIN_SERVICE -> R.drawable.music_tunein_icon_white
                TUNEIN_SERVICE_ICON -> R.drawable.music_tunein_icon_white
                AIRPLAY_SERVICE -> R.drawable.music_airplay_icon
                AIRPLAY_SERVICE_ICON -> R.drawable.music_airplay_icon
                else -> 0
            }

            // In the full variant the connect keys get a drawable of their own, instead of sharing
            // the main service icon as they do in DEFAULT and SERVICE_WHITE.
            MusicIconType.SERVICE_FULL -> when (baseKey) {
                SIRIUS_SERVICE -> R.drawable.music_sirius_icon_full
                SIRIUS_SERVICE_ICON -> R.drawable.music_sirius_icon_full

                SPOTIFY_SERVICE -> R.drawable.music_spotify_icon_full
                SPOTIFY_SERVICE_ICON -> R.drawable.music_spotify_icon_full
                SPOTIFY_CONNECT_SERVICE -> R.drawable.music_spotify_connect_icon_full
                SPOTIFY_CONNECT_SERVICE_ICON -> R.drawable.music_spotify_connect_icon_full
                
                DEEZER_SERVICE -> R.drawable.music_deezer_icon_full
                DEEZER_SERVICE_ICON -> R.drawable.music_deezer_icon_full
                PANDORA_SERVICE -> R.drawable.music_pandora_icon_full
                PANDORA_SERVICE_ICON -> R.drawable.music_pandora_icon_full
                TIDAL_SERVICE -> R.drawable.music_tidal_icon_full
                TIDAL_SERVICE_ICON -> R.drawable.music_tidal_icon_full
                
                IHEART_SERVICE -> R.drawable.music_iheart_icon_full
                IHEART_SERVICE_ICON -> R.drawable.music_iheart_icon_full
                PLEX_SERVICE -> R.drawable.music_plex_icon_full
                PLEX_SERVICE_ICON -> R.drawable.music_plex_icon_full
                TUNEIN_SERVICE -> R.drawable.music_tunein_icon_full
                TUNEIN_SERVICE_ICON -> R.drawable.music_tunein_icon_full
                AIRPLAY_SERVICE -> R.drawable.music_airplay_icon
                AIRPLAY_SERVICE_ICON -> R.drawable.music_airplay_icon
                else -> 0
            }
            
            // Same keys as SERVICE_FULL but with _full_white drawables, except the connect and
            // airplay keys, which reuse the SERVICE_FULL drawables.
            MusicIconType.SERVICE_FULL_WHITE -> when (baseKey) {
                SIRIUS_SERVICE -> R.drawable.music_sirius_icon_full_white
                SIRIUS_SERVICE_ICON -> R.drawable.music_sirius_icon_full_white

                SPOTIFY_SERVICE -> R.drawable.music_spotify_icon_full_white
                SPOTIFY_SERVICE_ICON -> R.drawable.music_spotify_icon_full_white
                SPOTIFY_CONNECT_SERVICE -> R.drawable.music_spotify_connect_icon_full
                SPOTIFY_CONNECT_SERVICE_ICON -> R.drawable.music_spotify_connect_icon_full
                
                DEEZER_SERVICE -> R.drawable.music_deezer_icon_full_white
                DEEZER_SERVICE_ICON -> R.drawable.music_deezer_icon_full_white
                PANDORA_SERVICE -> R.drawable.music_pandora_icon_full_white
                PANDORA_SERVICE_ICON -> R.drawable.music_pandora_icon_full_white
                TIDAL_SERVICE -> R.drawable.music_tidal_icon_full_white
                TIDAL_SERVICE_ICON -> R.drawable.music_tidal_icon_full_white
                
                IHEART_SERVICE -> R.drawable.music_iheart_icon_full_white
                IHEART_SERVICE_ICON -> R.drawable.music_iheart_icon_full_white
                PLEX_SERVICE -> R.drawable.music_plex_icon_full_white
                PLEX_SERVICE_ICON -> R.drawable.music_plex_icon_full_white
                TUNEIN_SERVICE -> R.drawable.music_tunein_icon_full_white
                TUNEIN_SERVICE_ICON -> R.drawable.music_tunein_icon_full_white
                AIRPLAY_SERVICE -> R.drawable.music_airplay_icon
                AIRPLAY_SERVICE_ICON -> R.drawable.music_airplay_icon
                else -> 0
            }
        }
    }

    /**
     * Each of these three helpers builds a new Picasso Transformation on every call; none of them
     * keeps an instance.
     */
    fun getBackgroundBlurTransformation(context: Context): Transformation {
        return BlurTransformation(context, 8)
    }

    fun getColorFilterTransformation(context: Context): Transformation {
        // The color is resolved through the given context at call time, so it follows that
        // context's resources, for example night-mode overrides.
        return ColorFilterTransformation(ContextCompat.getColor(context, R.color.black_50))
    }

    fun getBackgroundGradientTransformation(context: Context): Transformation {
        // The gradient is read from an XML drawable resource and drawn by
        // XMLDrawableTransformation.
        return XMLDrawableTransformation(context, R.drawable.gradient_music_background)
    }

    /**
     * Turns [label](target) markup into visible text: the label is kept, the brackets and target
     * are removed, and the label is underlined and clickable, calling listener with its target.
     * For "Go [here](dest) now" the result is "Go here now", with spans over offsets 3 to 7 that
     * pass dest. Text without a complete link comes back unchanged, brackets included.
     */
    fun parseTextLinks(text: String, listener: (link: String) -> Unit): SpannableString {
        // result builds up the visible output. currentNode holds plain text since the last link,
        // currentText the label being read, and currentLink the target being read.
        var result = ""

        // links and linkPositions are keyed by label text. A label used twice keeps only its last
        // target and last start offset, so the spans for both uses land on the last occurrence.
        val textNodes = mutableListOf<String>()
        val links = mutableMapOf<String, String>()
        val linkPositions = mutableMapOf<String, Int>()

        // Holds each '(' opened inside a target, so a target such as a(b)c keeps its inner
        // parentheses and only an unmatched ')' ends it.
        val nestedStack = Stack<Char>()

        // inText is set between '[' and ']', and inLink between the opening '(' and its closing
        // ')'. Because of the order of the checks below, a bracket inside a target stays part of
        // the target and a parenthesis inside a label stays part of the label.
        var inText = false
        var inLink = false

        var currentText = ""
        var currentLink = ""
        var currentNode = ""

        for (char: Char in text) {
            when {
                (char == '[') -> {
                    // Outside a target, '[' and ']' only switch the label state and are never
                    // copied to the output.
                    if (!inLink) {
                        inText = true
                    } else {
                        currentLink += char
                    }
                }
                (char == ']') -> {
                    if (!inLink) {
                        inText = false
                    } else {
                        currentLink += char
                    }
                }
                (char == '(') -> {
                    // Outside a label, the first '(' opens a target; any later one inside the
                    // target is kept as text and pushed.
                    if (!inText) {
                        if (!inLink) {
                            inLink = true
                        } else {
                            currentLink += char
                            nestedStack.push(char)
                        }
                    } else {
                        currentText += char
                    }
                }
                (char == ')') -> {
                    if (!inText) {
                        if (inLink) {
                            // A ')' that matches a pushed '(' stays part of the target; any other
                            // ')' closes the target.
                            if (!nestedStack.isEmpty() && nestedStack.peek() == '(') {
                                nestedStack.pop()
                                currentLink += char
                            } else {
                                // A non-empty label moves the pending plain text and then the
                                // label into the output. The label's start offset is read between
                                // the two appends, so it is the length of result after the plain
                                // text. In the "Go [here](dest) now" example that offset is 3.
                                if (currentText.isNotEmpty()) {
                                    result += currentNode
                                    textNodes.add(currentNode)

                                    links[currentText] = currentLink
                                    linkPositions[currentText] = result.length

                                    result += currentText
                                    textNodes.add(currentText)

                                    // All buffers are reset so the next link starts empty.
                                    nestedStack.clear()

                                    currentText = ""
                                    currentNode = ""
                                    currentLink = ""
                                } else {
                                    // Parentheses with no label before them go back into the plain
                                    // text as written, so "see (p. 4)" keeps its parentheses.
                                    currentNode += "($currentLink)"
                                    currentLink = ""
                                }
                                // In both cases the target is finished, so the following
                                // characters go to plain text again or to a new label.
                                inLink = false
                            }
                        }
                    } else {
                        currentText += char
                    }
                }
                else -> {
                    // Other characters go to whichever section is open: the label first, then the
                    // target, then plain text.
                    when {
                        (inText) -> {
                            currentText += char
                        }
                        (inLink) -> {
                            currentLink += char
                        }
                        else -> {
                            currentNode += char
                        }
                    }
                }
            }
        }

        // Only the plain text after the last link is appended here. A label or target still open
        // at the end of the input does not reach the output.
        if (result.isNotEmpty()) {
            result += currentNode
            val spannable = SpannableString(result)

            // Plain segments have no recorded position and are skipped. Each label gets an
            // underline and a click span covering exactly its own characters.
            for (node in textNodes) {
                val nodePos = linkPositions[node]
                if (nodePos != null) {
                    val url = links[node]
                    if (url != null) {
                        val linkPlacement = node.length

                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is
                        // inserted at either edge.
                        spannable.setSpan(UnderlineSpan(), nodePos, nodePos.plus(linkPlacement), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // url is captured separately for each span, so each label reports
                                // its own target.
                                listener(url)
                            }
                        }, nodePos, nodePos.plus(linkPlacement), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }

            return spannable
        }

        return SpannableString(text)
    }

    fun getToolbarSurtitle(device: SavantDevice, selectedItems: List<DeviceDistributionListItem>): String {
        // Uses the active service's alias only when exactly one item is selected and that alias is
        // not blank. An empty selection, several items, no active service or a blank alias all
        // fall back to the device alias. With two items selected, the device alias is used even if
        // both share one service.
        val firstItem = selectedItems.firstOrNull()
        val activeService = firstItem?.deviceActiveService
        val serviceTitle = activeService?.alias

        return if (selectedItems.size == 1 && !serviceTitle.isNullOrBlank()) serviceTitle else device.alias
    }

    fun createSectionMenuItems(nodes: List<MusicNode>): List<SectionListItem> {
        // Keeps the node order. Headers become title rows and submenus become data rows that carry
        // their node; nodes of any other display type are dropped, and a null title becomes an
        // empty string.
        val sectionListItems = mutableListOf<SectionListItem>()

        nodes.forEach { node ->
            (when (node.displayType) {
                MusicNodeDisplayType.SUBMENU_HEADER -> {
                    SectionTitleListItem(node.title ?: "")
                }
                MusicNodeDisplayType.SUBMENU -> {
                    SectionDataListItem(node.title ?: "", node)
                }
                else -> null
            })?.let {
                sectionListItems.add(it)
            }
        }

        return sectionListItems
    }

    fun getSpotifyDynamicButtonText(context: Context): String {
        // Picks one of two strings depending on whether MusicNavigationUtils reports the app as
        // installed.
        return context.getString(if (MusicNavigationUtils.isSpotifyInstalled(context)) R.string.open_spotify_app else R.string.get_spotify_free)
    }

    fun copyNodeToClipboard(node: MusicNode, context: Context) {
        // Copies only when the node's arguments hold a String under clipboardText. A missing or
        // non-String value, or a context that gives no ClipboardManager, does nothing. The node
        // uid becomes the clip label.
        val clipboardText = node.arguments["clipboardText"] as? String
        if (clipboardText != null) {
            context.getSystemService<ClipboardManager>()?.let { clipboardManager ->
                val clip = ClipData.newPlainText(node.uid, clipboardText)
                clipboardManager.setPrimaryClip(clip)
            }
        }
    }

    /**
     * JvmStatic lets Java callers use this as a static method on MusicViewUtils.
     */
    @JvmStatic
    fun buildMultiNowPlayingTransportItems(service: Service, transportActionsString: String): List<NowPlayingTransportItem> {
        // parseActions turns the string into an ordered list of actions. The result has one item
        // per action in the same order, so a slot's place in the string is its place in the row.
        val actions = TransportAction.parseActions(transportActionsString)

        // The when has no else and covers every TransportAction, so a new action needs a branch
        // here. Any action whose AVRequests entry gives null for this service becomes
        // EMPTY_TRANSPORT, which keeps the number of slots the same.
        return actions.map { action ->
            when (action) {
                TransportAction.BLANK -> EMPTY_TRANSPORT
                // Shuffle is a toggle that needs both requests; if the service lacks either one,
                // the slot is empty. The status is read from NowPlayingValues once, when the list
                // is built.
                TransportAction.SHUFFLE -> {
                    val shuffleOff = AVRequests.SHUFFLE_OFF.getRequest(service)
                    val shuffleOn = AVRequests.SHUFFLE_ON.getRequest(service)
                    if (shuffleOff != null && shuffleOn != null) {
                        NowPlayingTransportItem(shuffleOff, shuffleOn, R.color.color04shade01, R.color.white_50, "CurrentShuffleStatus").also {
                            it.status = NowPlayingValues.getCurrentShuffleStatus(service)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.REPEAT -> {
                    // Repeat cycles from off to all to one and back to off, and the request sent
                    // is always the mode after the current one. With REPEAT_ON as the current
                    // mode, the item sends REPEAT_ONE with the normal icon and the color04shade01
                    // tint. Only REPEAT_ONE switches to the repeat-one icon, and a missing mode
                    // counts as off.
                    val repeatMode = NowPlayingValues.getCurrentRepeatMode(service) ?: MusicRepeatMode.REPEAT_OFF
                    var icon = R.drawable.ic_av_transport_repeat_48

                    val request = when (repeatMode) {
                        MusicRepeatMode.REPEAT_OFF -> AVRequests.REPEAT_ON.getRequest(service)
                        MusicRepeatMode.REPEAT_ON -> AVRequests.REPEAT_ONE.getRequest(service)
                        MusicRepeatMode.REPEAT_ONE -> {
                            icon = R.drawable.ic_av_transport_repeat_one_48
                            AVRequests.REPEAT_OFF.getRequest(service)
                        }
                    }

                    if (request != null) {
                        // Both states carry the same icon, request and tint, so the item shows the
                        // current mode rather than switching between two looks. white_50 is used
                        // only while repeat is off.
                        val tint = if (repeatMode == MusicRepeatMode.REPEAT_OFF) R.color.white_50 else R.color.color04shade01
                        NowPlayingTransportItem().also {
                            it.iconOn = icon
                            it.iconOff = icon
                            it.requestOn = request.request
                            it.requestOff = request.request
                            it.tintOn = tint
                            it.tintOff = tint
                            it.stateType = "CurrentRepeatMode"
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.PLAY_PAUSE -> {
                    val play = AVRequests.PLAY.getRequest(service)
                    val pause = AVRequests.PAUSE.getRequest(service)
                    if (play != null && pause != null) {
                        // Play and pause must both exist. The pause status is read now and stored
                        // with the item under CurrentPauseStatus.
                        NowPlayingTransportItem(play, pause, "CurrentPauseStatus").also {
                            it.status = NowPlayingValues.getCurrentPauseStatus(service)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.STOP -> {
                    // Stop sends the PAUSE request string, wrapped in a RequestOption with a stop
                    // label and icon, so pressing stop issues the same command as pause.
                    val stop = RequestOption.Builder(AVRequests.PAUSE.request)
                        .label(R.string.stop)
                        .icon(R.drawable.ic_av_transport_stop_48)
                        .build()
                        .getRequest(service)
                    if (stop != null) {
                        NowPlayingTransportItem(stop)
                    } else EMPTY_TRANSPORT
                }
                // Disabled buttons carry empty requests, the white_10 tint in both states, the
                // MULTIPLY tint mode and the action key as their state type.
                TransportAction.NEXT_DISABLED -> NowPlayingTransportItem().also {
                    it.iconOn = R.drawable.ic_av_transport_skipup_48
                    it.tintOn = R.color.white_10
                    it.tintOff = R.color.white_10
                    it.requestOn = ""
                    it.requestOff = ""
                    it.stateType = action.key
                    it.tintMode = PorterDuff.Mode.MULTIPLY
                }
                TransportAction.NEXT -> {
                    val actionNext = AVRequests.SKIP_UP.getRequest(service)
                    if (actionNext != null) {
                        NowPlayingTransportItem(actionNext)
                    } else EMPTY_TRANSPORT
                }
                TransportAction.PREVIOUS_DISABLED -> NowPlayingTransportItem().also {
                    it.iconOn = R.drawable.ic_av_transport_skipdown_48
                    it.tintOn = R.color.white_10
                    it.tintOff = R.color.white_10
                    it.requestOn = ""
                    it.requestOff = ""
                    it.stateType = action.key
                    it.tintMode = PorterDuff.Mode.MULTIPLY
                }
                TransportAction.PREVIOUS -> {
                    val actionPrevious = AVRequests.SKIP_DOWN.getRequest(service)
                    if (actionPrevious != null) {
                        NowPlayingTransportItem(actionPrevious)
                    } else EMPTY_TRANSPORT
                }
                TransportAction.REPEAT_DISABLED -> NowPlayingTransportItem().also {
                    it.iconOn = R.drawable.ic_av_transport_repeat_48
                    it.iconOff = R.drawable.ic_av_transport_repeat_48
                    it.tintOn = R.color.white_10
                    it.tintOff = R.color.white_10
                    it.requestOn = ""
                    it.requestOff = ""
                    it.stateType = action.key
                    it.tintMode = PorterDuff.Mode.MULTIPLY
                }
                TransportAction.SHUFFLE_DISABLED -> NowPlayingTransportItem().also {
                    it.iconOn = R.drawable.ic_av_transport_shuffle_48
                    it.iconOff = R.drawable.ic_av_transport_shuffle_48
                    it.tintOn = R.color.white_10
                    it.tintOff = R.color.white_10
                    it.requestOn = ""
                    it.requestOff = ""
                    it.stateType = action.key
                    it.tintMode = PorterDuff.Mode.MULTIPLY
                }
                TransportAction.NEXT_FIFTEEN -> {
                    // Seek buttons put a signed SeekInterval in their arguments: positive to go
                    // forward, negative to go back, matching the 15 or 30 in the action name.
                    val request = AVRequests.NEXT_FIFTEEN.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request).also {
                            it.arguments = mapOf("SeekInterval" to 15)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.PREVIOUS_FIFTEEN -> {
                    val request = AVRequests.PREVIOUS_FIFTEEN.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request).also {
                            it.arguments = mapOf("SeekInterval" to -15)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.NEXT_THIRTY -> {
                    val request = AVRequests.NEXT_THIRTY.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request).also {
                            it.arguments = mapOf("SeekInterval" to 30)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.PREVIOUS_THIRTY -> {
                    val request = AVRequests.PREVIOUS_THIRTY.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request).also {
                            it.arguments = mapOf("SeekInterval" to -30)
                        }
                    } else EMPTY_TRANSPORT
                }
                // Unlike the other disabled buttons, the disabled live button is tinted
                // color07shade01.
                TransportAction.LIVE_DISABLED -> NowPlayingTransportItem().also {
                    it.iconOn = R.drawable.ic_live_mode
                    it.tintOn = R.color.color07shade01
                    it.tintOff = R.color.color07shade01
                    it.requestOn = ""
                    it.requestOff = ""
                    it.stateType = action.key
                    it.tintMode = PorterDuff.Mode.MULTIPLY
                }
                TransportAction.LIVE -> {
                    // Live also uses the request's own icon for the off state, a white_75 tint in
                    // both states and a Live flag in its arguments.
                    val request = AVRequests.GO_LIVE.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request).also {
                            it.iconOff = request.iconRes
                            it.tintOn = R.color.white_75
                            it.tintOff = R.color.white_75
                            it.arguments = mapOf("Live" to true)
                            it.tintMode = PorterDuff.Mode.MULTIPLY
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.THUMBS_UP -> {
                    // Thumbs-up and like are toggles that send the same request in both states.
                    // Their tintOn is color04shade01 and their tintOff is white_50, and the
                    // SongLiked status is read when the item is built.
                    val request = AVRequests.THUMB_UP.getRequest(service)
                    if (request != null) {
                        val tintOff = R.color.white_50
                        val tintOn = R.color.color04shade01
                        NowPlayingTransportItem(request, request, tintOn, tintOff, "SongLiked").also {
                            it.status = NowPlayingValues.isSongLiked(service)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.THUMBS_DOWN -> {
                    // Thumbs-down and dislike are plain buttons with a single request and no state
                    // type.
                    val request = AVRequests.THUMB_DOWN.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request)
                    } else EMPTY_TRANSPORT
                }
                TransportAction.LIKE -> {
                    val request = AVRequests.LIKE.getRequest(service)
                    if (request != null) {
                        val tintOff = R.color.white_50
                        val tintOn = R.color.color04shade01
                        NowPlayingTransportItem(request, request, tintOn, tintOff, "SongLiked").also {
                            it.status = NowPlayingValues.isSongLiked(service)
                        }
                    } else EMPTY_TRANSPORT
                }
                TransportAction.DISLIKE -> {
                    val request = AVRequests.DISLIKE.getRequest(service)
                    if (request != null) {
                        NowPlayingTransportItem(request)
                    } else EMPTY_TRANSPORT
                }
            }
        }
    }
}
