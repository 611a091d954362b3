/*
 * Implements ScenesModel with an empty class, and the annotation turns off lint's
 * ignored-return-value check.
 */
package com.selrono.data.scenes

import android.annotation.SuppressLint

@SuppressLint("CheckResult")
class ScenesModelImpl : ScenesModel {}
