package com.selrono.controlapp.framework.autofinish

/**
 * An activity that finishes itself when one of its registered keys is emitted, while enabled.
 */
interface AutoFinishHost {
    fun registerKey(key: AutoFinishKey)
    fun unregisterKey(key: AutoFinishKey)
    fun emitKey(key: AutoFinishKey)
    fun setEnabled(enabled: Boolean)
}
