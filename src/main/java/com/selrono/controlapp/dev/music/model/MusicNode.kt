/*
 * Holds one node of a music browse tree, which can be parcelled between Android components.
 * fromMap builds a node from a loosely typed map, and toMap turns it back into one. Both read and
 * write through the same key constants. The node gives its artwork key to the image loader.
 * submenu and hasSubmenu are derived lazily from children.
 */
package com.selrono.controlapp.dev.music.model

import android.os.Parcelable
import com.selrono.core.images.ImageKeyProvider
import com.selrono.core.images.SavantImageManager
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.TypeParceler

@Parcelize
data class MusicNode(
    val uid: String = "",
    val uri: String = "",
    val title: String? = null,
    val subtitle: String? = null,
    val artworkKey: String? = null,
    val icon: String? = null,
    val displayType: MusicNodeDisplayType = MusicNodeDisplayType.UNKNOWN,
    val actionType: MusicNodeActionType = MusicNodeActionType.UNKNOWN,
    val query: String = "",
    val browseQuery: String = "",
    @TypeParceler<Map<String, Any>, ArgumentMapParceler> val arguments: Map<String, Any> = emptyMap(),
    val children: List<MusicNode> = emptyList<MusicNode>()
) : Parcelable, ImageKeyProvider {

    companion object {

        /**
         * These map keys are shared by fromMap and toMap, so both directions of the conversion use
         * the same names.
         */
        private const val UID = "uid"
        private const val URI = "uri"
        private const val TITLE = "title"
        private const val SUBTITLE = "subtitle"
        private const val ARTWORK_KEY = "artworkKey"
        private const val ICON = "icon"
        private const val DISPLAY_TYPE = "displayType"
        private const val ACTION_TYPE = "actionType"
        private const val QUERY = "query"
        private const val BROWSE_QUERY = "browseQuery"
        private const val ARGUMENTS = "arguments"
        private const val CHILDREN = "children"

        //Additional Keys
        const val EXPLICIT_KEY = "explicit"
        const val SELECTED_ARGUMENT_KEY = "selected"
        const val HEADER_TEXT_ARGUMENT_KEY = "headerText"
        const val ENABLED_ARGUMENT_KEY = "enabled"
        const val OAUTH_ARGUMENT_KEY = "oauth"
        const val IS_SERVICE = "isService"
        const val LOCATION_ARGUMENT_KEY = "location"
        const val REFRESH_ARGUMENT_KEY = "refresh"
        const val STATIC_ARGUMENT_KEY = "static"
        const val DEEPLINK_ARGUMENT_KEY = "deeplink"
        const val WEB_ADDRESS_ARGUMENT_KEY = "address"
        const val CLIPBOARD_ARGUMENT_KEY = "clipboardText"

        /**
         * Values of the wrong type fall back to "" or null, and missing or non-String type values
         * reach fromString as null. Entries in arguments with non-String keys or null values are
         * dropped. Children that are not maps are skipped: a children list [mapA, "x", mapB] gives
         * two nodes, each built by recursion.
         */
        fun fromMap(map: Map<*, *>): MusicNode {
            return MusicNode(
                uid = map[UID] as? String ?: "",
                uri = map[URI] as? String ?: "",
                title = map[TITLE] as? String,
                subtitle = map[SUBTITLE] as? String,
                artworkKey = map[ARTWORK_KEY] as? String,
                icon = map[ICON] as? String,
                displayType = MusicNodeDisplayType.fromString(map[DISPLAY_TYPE] as? String),
                actionType = MusicNodeActionType.fromString(map[ACTION_TYPE] as? String),
                query = map[QUERY] as? String ?: "",
                browseQuery = map[BROWSE_QUERY] as? String ?: "",
                arguments = (map[ARGUMENTS] as? Map<*, *>)?.entries?.mapNotNull { (key, value) ->
                    if (key !is String || value == null) null else key to value
                }?.toMap() ?: emptyMap(),
                children = (map[CHILDREN] as? List<*>)?.mapNotNull { it as? Map<*, *> }?.map { fromMap(it) } ?: emptyList()
            )
        }
    }

    /**
     * A node without artwork gives an empty key.
     */
    override fun getImageKey(): String
        = artworkKey ?: ""

    override fun getImageType(): SavantImageManager.ImageType
        = SavantImageManager.ImageType.LMQ

    override fun isGlobalImage(): Boolean
        = false

    @IgnoredOnParcel
    val hasSubmenu: Boolean by lazy { submenu.isNotEmpty() }

    @IgnoredOnParcel
    val submenu: List<MusicNode> by lazy {
        // Only SUBMENU or SUBMENU_HEADER children with a non-blank title count. For example, a
        // SUBMENU child titled "  " is left out.
        children.filter {
            (it.displayType == MusicNodeDisplayType.SUBMENU || it.displayType == MusicNodeDisplayType.SUBMENU_HEADER) &&
                    !it.title.isNullOrBlank()
        }
    }

    /**
     * Blank uid or uri values, null strings and UNKNOWN types are left out, and fromMap then uses
     * its defaults for those keys. query, browseQuery and arguments are always written.
     */
    fun toMap(includeChildren: Boolean = false): Map<String, Any> = HashMap<String, Any>().apply {
        if (uid.isNotBlank()) {
            put(UID, uid)
        }
        if (uri.isNotBlank()) {
            put(URI, uri)
        }
        title?.let { put(TITLE, it) }
        subtitle?.let { put(SUBTITLE, it) }
        artworkKey?.let { put(ARTWORK_KEY, it) }
        icon?.let { put(ICON, it) }
        if (displayType != MusicNodeDisplayType.UNKNOWN) {
            put(DISPLAY_TYPE, displayType.key)
        }
        if (actionType != MusicNodeActionType.UNKNOWN) {
            put(ACTION_TYPE, actionType.key)
        }
        put(QUERY, query)
        put(BROWSE_QUERY, browseQuery)
        put(ARGUMENTS, arguments)
        if (includeChildren) {
            // Each child is mapped with includeChildren set to true, so the whole subtree is
            // written.
            put(CHILDREN, children.map { it.toMap(true) })
        }
    }
}
