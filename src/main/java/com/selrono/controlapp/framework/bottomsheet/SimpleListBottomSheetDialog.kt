/*
 * Provides a list sheet of plain strings, built either from given strings or from string resource
 * ids that are resolved through the context before the list is made.
 */
package com.selrono.controlapp.framework.bottomsheet

import android.content.Context

class SimpleListBottomSheetDialog(context: Context, val items: List<String>, val listener: (Int, String) -> Unit)
    : TypedSimpleListBottomSheetDialog<String>(context, items, listener = listener) {
    constructor(context: Context, values: IntArray, listener: (Int, String) -> Unit) : this(context, values.map {
        context.getString(it)
    }, listener)
}
