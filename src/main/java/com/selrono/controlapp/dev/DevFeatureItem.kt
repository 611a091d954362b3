/*
 * Pairs a display title with the screen that a list row opens.
 */
package com.selrono.controlapp.dev

import com.selrono.controlapp.framework.nav.Screen

data class DevFeatureItem(
    val title: String = "Wow Cool New Feature!",
    val screen: Screen
)
