/*
 * Maps string keys to transport actions: parseActions turns a comma-separated update into actions,
 * and viewType, the constant's ordinal, is turned back into the action by fromViewType.
 */
package com.selrono.controlapp.dev.music.model

enum class TransportAction(val key:String)  {
    BLANK(""),
    PLAY_PAUSE("playPause"),
    STOP("stop"),
    NEXT("next"),
    NEXT_DISABLED("nextDisabled"),
    PREVIOUS("previous"),
    PREVIOUS_DISABLED("previousDisabled"),
    LIVE("live"),
    LIVE_DISABLED("liveDisabled"),
    REPEAT("repeat"),
    REPEAT_DISABLED("repeatDisabled"),
    SHUFFLE("shuffle"),
    SHUFFLE_DISABLED("shuffleDisabled"),
    NEXT_FIFTEEN("nextFifteen"),
    PREVIOUS_FIFTEEN("previousFifteen"),
    NEXT_THIRTY("nextThirty"),
    PREVIOUS_THIRTY("previousThirty"),
    THUMBS_UP("thumbsUp"),
    THUMBS_DOWN("thumbsDown"),
    LIKE("like"),
    DISLIKE("dislike");

    /**
     * Because this is the ordinal, reordering or inserting constants changes every later
     * constant's view type.
     */
    val viewType = this.ordinal

    companion object {
        private val values: Array<TransportAction> by lazy {
            TransportAction.values()
        }
        private val keys: Map<String, TransportAction> by lazy {
            values.associateBy { enum -> enum.key }
        }

        fun parseActions(update: String): List<TransportAction> {
            return update.split(",").mapNotNull {
                // Tokens are trimmed, so "playPause, stop" gives [PLAY_PAUSE, STOP]; tokens
                // matching no key are dropped.
                keys[it.trim()]
            }
        }

        /**
         * Valid only for 0..20; any other value throws an index exception.
         */
        fun fromViewType(viewType: Int): TransportAction = values[viewType]
    }
}
