/*
 * Represents a remote as an id, a name and its buttons, and turns custom screen JSON into that
 * button list. One Gson parser is shared across calls and built on first use from the custom
 * screen parser builder.
 */
package com.selrono.core.data

import com.google.gson.Gson
import com.selrono.core.data.customscreens.CustomScreen
import com.selrono.core.data.customscreens.SavantCustomScreenData
import com.selrono.core.data.customscreens.items.Button
import com.selrono.logger.logE

data class Remote (
    val uid: String,
    val name: String,
    val buttons: List<Button>
){
    companion object {
        private val PARSER: Gson by lazy {
            SavantCustomScreenData.getCustomScreenGsonParser().create()
        }

        @JvmStatic
        fun buildButtons(data: String?): List<Button> {
            if (data != null) {
                try {
                    val customScreenRemoteData = PARSER.fromJson(
                        data,
                        CustomScreen::class.java
                    )
                    val list = mutableListOf<Button>()
                    // Element groups with no button are skipped, so the list can be shorter than
                    // the number of groups.
                    customScreenRemoteData.elementGroups.forEach { buttonData ->
                        buttonData.button?.let { list.add(it) }
                    }
                    return list
                } catch (e: Exception) {
                    logE(Remote::class.java.simpleName, e) { "Failed to parse button configuration data" }
                }
            }
            return listOf()
        }
    }
}
