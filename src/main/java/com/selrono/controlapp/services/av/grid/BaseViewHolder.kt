/*
 * A generic RecyclerView view holder that inflates the given layout into the parent without
 * attaching it, and keeps the last bound item for subclasses to use.
 */
package com.selrono.controlapp.services.av.grid

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<I> constructor (parent: ViewGroup, @LayoutRes layoutResource: Int = 0) :  RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)) {
    protected val context by lazy { parent.context }

    protected var item: I? = null

    open fun bindView(item: I?) {
        this.item = item
    }
}
