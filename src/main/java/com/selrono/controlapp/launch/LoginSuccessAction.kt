/*
 * RxJava completion action that logs a debug message when login succeeds.
 */
package com.selrono.controlapp.launch

import android.util.Log
import io.reactivex.functions.Action

internal object LoginSuccessAction: Action {
    override fun run() {
        Log.d(LocalClientManager.TAG, "Successfully obtained local client credentials.")
    }
}
