/*
 * Maps each user type to its localized label from string resources; the when is exhaustive over
 * the enum, so adding a user type fails to compile until it gets a label here.
 */
package com.selrono.controlapp.discovery.user

import android.content.Context
import com.selrono.controlapp.R
import com.selrono.core.data.user.SavantUser

object UserSelectorViewUtils {

    fun getTextForUserType(context: Context, userStatus: SavantUser.UserType): String = when (userStatus) {
        SavantUser.UserType.ADMIN -> context.getString(R.string.admin)
        SavantUser.UserType.HOUSEHOLD -> context.getString(R.string.household)
        SavantUser.UserType.GUEST -> context.getString(R.string.guest)
        SavantUser.UserType.LOCAL -> context.getString(R.string.local_user)
    }
}
