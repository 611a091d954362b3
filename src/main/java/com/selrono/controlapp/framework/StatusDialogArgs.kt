/*
 * Carries the arguments for a status dialog; text fields left null hide their views, and a timeout
 * of zero disables automatic dismissal.
 */
package com.selrono.controlapp.framework

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StatusDialogArgs(val status: StatusDialogFragment.Status,
                            val title: String? = null,
                            val subtitle: String? = null,
                            val positive: String? = null,
                            val negative: String? = null,
                            val autoDismissTimeout: Long = 0) : MviArgs
