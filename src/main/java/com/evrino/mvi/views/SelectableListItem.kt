package com.evrino.mvi.views

/**
 * A list item that wraps [data] together with whether the user has selected it.
 */
data class SelectableListItem<T>(val data: T, val selected: Boolean)
