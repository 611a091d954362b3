/*
 * Builds a bottom sheet of keyed, labelled choices on top of BottomSheetSimple. Subclasses supply
 * the items, and onAttach styles the list and loads those items. Each pick is then forwarded as
 * its key to the one listener set through setItemListener. The sheet registers itself as the base
 * listener, so callers get picks only through setItemListener.
 */
package com.selrono.controlapp.setup.scheduling

import android.content.Context
import com.selrono.controlapp.R
import com.selrono.elements.utillities.DimenUtils
import com.selrono.uielements.BottomSheetSimple

abstract class SchedulingBottomSheet<T> :
    BottomSheetSimple<SchedulingBottomSheet<T>.SchedulingSheetItem<T>>(),
    BottomSheetSimple.BottomSheetListener<SchedulingBottomSheet<T>.SchedulingSheetItem<T>> {

    abstract fun getSheetItems(): List<SchedulingSheetItem<T>>

    private var listener: SchedulingBottomSheetListener<T>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The setListener override below ignores its argument and always registers this sheet, so
        // taps reach onSheetItemSelected.
        setListener(this)

        setItemHeight(DimenUtils.rows(context, 6f))
        setItemTextSize(context.resources.getDimensionPixelSize(R.dimen.body))
        setListFadeLength(DimenUtils.rows(context, 2f))
        setListMarginTop(DimenUtils.rows(context, 28f))
        setListMarginBottom(DimenUtils.rows(context, 3f))
        setListDividerVisible(false)

        // getSheetItems is read on each attach, so subclass flags must be set before the sheet is
        // shown.
        setSheetItems(getSheetItems())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The sheet always listens to itself; callers register through setItemListener instead.
    override fun setListener(listener: BottomSheetSimple.BottomSheetListener<SchedulingSheetItem<T>>?): BottomSheetSimple<SchedulingSheetItem<T>> {
        return super.setListener(this)
    }

    override fun onSheetItemSelected(sheetItem: SchedulingSheetItem<T>) {
        // If no listener has been set, the pick is dropped silently.
        listener?.onScheduleItemSelected(sheetItem.key)
    }

    fun setItemListener(listener: SchedulingBottomSheetListener<T>): SchedulingBottomSheet<T> {
        this.listener = listener
        return this
    }

    interface SchedulingBottomSheetListener<T> {
        fun onScheduleItemSelected(key: T)
    }

    inner class SchedulingSheetItem<T>(val key: T, val resId: Int) : BottomSheetSimple.SheetItem {
        /**
         * The label is resolved on the first label() call through the enclosing fragment's
         * getString, so the fragment must be attached by then.
         */
        private val label by lazy(LazyThreadSafetyMode.NONE) { getString(resId) }
        override fun label(): String = label
        override fun status(): BottomSheetSimple.SheetStatus = BottomSheetSimple.SheetStatus.INACTIVE
    }

}
