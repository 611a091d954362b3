package com.selrono.controlapp.framework.autofinish

/** A key for a flow of screens, named by the screens themselves. */
data class StringAutoFinishKey(val name: String) : AutoFinishKey
