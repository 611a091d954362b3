/*
 * Lets a presenter find out which list row a clicked holder currently shows.
 */
package com.selrono.elements.presenters.recycler

interface ClickHolderView {
    fun getAdapterPosition() : Int
}
