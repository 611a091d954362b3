/*
 * Callback that receives the Screen tied to a clicked feature entry.
 */
package com.selrono.controlapp.dev

import com.selrono.controlapp.framework.nav.Screen

interface OnDevFeatureClickListener {
    fun onDevFeatureClicked(screen: Screen)
}
