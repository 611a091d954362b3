package com.selrono.controlapp.dev.music.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

/**
 * Vertical scroll view that pages between its content's children (the now playing page, then the
 * queue). Every page is as tall as the view, and a drag or fling always ends on a whole page.
 */
class MusicNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    interface OnPageChangedListener {
        fun onPageChanged(page: Int)
    }

    private var pageChangedListener: OnPageChangedListener? = null
    private var currentPage = 0
    private var flung = false

    fun setOnPageChangedListener(listener: OnPageChangedListener?) {
        pageChangedListener = listener
    }

    fun smoothScrollToPage(page: Int) {
        val target = page.coerceIn(0, (pageCount() - 1).coerceAtLeast(0))
        smoothScrollTo(0, target * height)
        setCurrentPage(target)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (h != oldh && h > 0) {
            // Each page fills the view; the page in view stays in place. Posted, as a layout
            // change is not taken during layout.
            post {
                val content = getChildAt(0) as? ViewGroup ?: return@post
                for (index in 0 until content.childCount) {
                    content.getChildAt(index).layoutParams = content.getChildAt(index).layoutParams.also { it.height = h }
                }
                scrollTo(0, currentPage * h)
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            flung = false
        }
        val handled = super.onTouchEvent(ev)
        if ((ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) && !flung) {
            snapToNearestPage()
        }
        return handled
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        flung = false
        return super.onStartNestedScroll(child, target, axes, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        if (type == ViewCompat.TYPE_TOUCH && !flung) {
            snapToNearestPage()
        }
    }

    /**
     * A fling turns one page in its direction.
     */
    override fun fling(velocityY: Int) {
        flung = true
        when {
            velocityY > 0 -> smoothScrollToPage(currentPage + 1)
            velocityY < 0 -> smoothScrollToPage(currentPage - 1)
            else -> snapToNearestPage()
        }
    }

    private fun snapToNearestPage() {
        if (height > 0) {
            smoothScrollToPage((scrollY + height / 2) / height)
        }
    }

    private fun pageCount(): Int = (getChildAt(0) as? ViewGroup)?.childCount ?: 0

    private fun setCurrentPage(page: Int) {
        if (page != currentPage) {
            currentPage = page
            pageChangedListener?.onPageChanged(page)
        }
    }
}
