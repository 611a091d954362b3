/*
 * A shared row holder whose containerView lets synthetic view properties be looked up within that
 * row's own layout.
 */
package com.selrono.controlapp.dev.music.dialog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

open class SectionListViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer
