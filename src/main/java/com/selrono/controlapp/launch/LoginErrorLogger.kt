/*
 * RxJava error consumer that logs a login failure's message under the manager's tag.
 */
package com.selrono.controlapp.launch

import android.util.Log
import io.reactivex.functions.Consumer

internal object LoginErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e(LocalClientManager.TAG, e.message.toString())
    }
}
