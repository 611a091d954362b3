package com.selrono.controlapp.framework.nav

import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Navigation a host activity offers its fragments: pushing screens, going back and returning
 * results ("mvi:arg" in the result intent).
 */
interface NavHost {

    fun pushScreen(screen: Screen)

    fun pushScreenForResult(target: Fragment, screen: Screen, requestCode: Int = 0)

    fun goBack(backStackTag: String? = null)

    fun goBackWithResult(current: Fragment, result: Parcelable)

    fun finishWithResult(result: Parcelable)

    fun finish()
}
