/*
 * Bundles three coroutine dispatchers; only io is publicly readable.
 */
package com.selrono.data.async

import kotlinx.coroutines.CoroutineDispatcher

data class AppDispatchers(val io: CoroutineDispatcher, private val computation: CoroutineDispatcher, private val main: CoroutineDispatcher)
