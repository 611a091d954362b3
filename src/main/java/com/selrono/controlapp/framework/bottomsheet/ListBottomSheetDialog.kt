/*
 * Shows a modal bottom sheet whose only content is a vertical RecyclerView, which subclasses fill
 * through setAdapter, updatePadding and addItemDecoration. The constructor installs the list,
 * makes the sheet hideable with the collapsed state skipped, and dismisses the dialog when the
 * sheet reaches the hidden state. A TransitionDrawable used as the window background fades forward
 * in show and backward in dismiss, so those two calls stay paired. After start, the peek height is
 * set to the laid-out list height.
 */
package com.selrono.controlapp.framework.bottomsheet

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.selrono.controlapp.R

open class ListBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.Savant_Theme_BottomSheet) {

    /**
     * The cast requires this resource to be a transition drawable; any other drawable type throws
     * ClassCastException when the dialog is built.
     */
    private val background = ResourcesCompat.getDrawable(context.resources, R.drawable.sub_service_background, null)
            as TransitionDrawable

    private val recyclerView = RecyclerView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Resolved lazily because the RecyclerView gets a parent only after setContentView places it
     * in the sheet container; casting a null parent earlier would throw.
     */
    private val sheetBehavior: BottomSheetBehavior<View> by lazy(LazyThreadSafetyMode.NONE) {
        BottomSheetBehavior.from(recyclerView.parent as View)
    }

    init {
        setCanceledOnTouchOutside(true)
        // This must run before the first sheetBehavior access below, which triggers the lazy
        // parent lookup.
        setContentView(recyclerView)
        sheetBehavior.isHideable = true
        sheetBehavior.skipCollapsed = true

        window?.setBackgroundDrawable(background)

        // A swipe away ends in STATE_HIDDEN, which is turned into a dismiss so the reverse
        // background fade also runs.
        sheetBehavior.setBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }
        })
    }

    override fun show() {
        // The fade lasts 300 ms, matching the reverse fade in dismiss.
        background.startTransition(300)
        super.show()
    }

    override fun onStart() {
        super.onStart()
        // Peek at the whole list once it has been laid out
        recyclerView.post {
            // With skipCollapsed set, a peek equal to the list height, for example 480 px for a
            // 480 px list, opens the sheet showing every row that fits.
            sheetBehavior.peekHeight = recyclerView.height
        }
    }

    override fun dismiss() {
        background.reverseTransition(300)
        super.dismiss()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    /**
     * Each omitted side keeps its current value, so updatePadding(left = 8, right = 8) changes
     * only the horizontal padding.
     */
    fun updatePadding(
        left: Int = recyclerView.paddingLeft,
        top: Int = recyclerView.paddingTop,
        right: Int = recyclerView.paddingRight,
        bottom: Int = recyclerView.paddingBottom
    ) {
        recyclerView.setPadding(left, top, right, bottom)
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        recyclerView.addItemDecoration(decoration)
    }

}
