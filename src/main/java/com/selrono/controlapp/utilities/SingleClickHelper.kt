package com.selrono.controlapp.utilities

class SingleClickHelper(private val clickDisableDuration: Long = 500) {
    private var lastClickTime: Long = 0

    /**
     * With the default 500, clicks at t, t+300 and t+600 return true, false and true.
     */
    fun isClickAllowed(): Boolean {
        // Mis-click prevention: ignore clicks within clickDisableDuration ms of the last allowed one
        if (System.currentTimeMillis() - lastClickTime > clickDisableDuration) {
            lastClickTime = System.currentTimeMillis()
            return true
        }
        return false
    }
}
