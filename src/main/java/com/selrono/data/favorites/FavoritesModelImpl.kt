/*
 * Implements the favorites model, which has no members, with an empty class body.
 */
package com.selrono.data.favorites

import android.annotation.SuppressLint

@SuppressLint("CheckResult")
class FavoritesModelImpl : FavoritesModel {
}
