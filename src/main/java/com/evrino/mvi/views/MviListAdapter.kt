package com.evrino.mvi.views

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A RecyclerView adapter over an immutable list of [T], shown by [MviListViewHolder] rows whose
 * lifecycles follow [lifecycleOwner] (usually the fragment): rows start and stop with it while
 * they are attached, and are destroyed with it.
 *
 * New lists are compared with the current one through DiffUtil, using [areItemsTheSame] for
 * identity and equals() for content. Must be used on the main thread.
 */
abstract class MviListAdapter<T>(private val lifecycleOwner: LifecycleOwner) : RecyclerView.Adapter<MviListViewHolder<out T>>() {

    /**
     * The items the adapter shows.
     */
    var data: List<T> = emptyList()
        private set

    /**
     * Whether DiffUtil looks for moved items when comparing lists.
     */
    open val detectMoves: Boolean = false

    private val holders = LinkedHashSet<MviListViewHolder<*>>()
    private val attachedHolders = LinkedHashSet<MviListViewHolder<*>>()
    private var pendingDiff: Disposable? = null

    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> attachedHolders.toList().forEach { it.start() }
                Lifecycle.Event.ON_STOP -> attachedHolders.toList().forEach { it.stop() }
                Lifecycle.Event.ON_DESTROY -> {
                    pendingDiff?.dispose()
                    destroyHolders()
                }
                else -> Unit
            }
        })
    }

    /**
     * Whether two items stand for the same entry, so that a change between them is shown as an
     * update of that row. By default items are the same when they are equal.
     */
    open fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    /**
     * Shows [items] (none for null). The difference to the current list is worked out in the
     * background and applied on the main thread; a newer list replaces one whose difference is
     * still pending.
     */
    fun updateData(items: List<T>?) {
        pendingDiff?.dispose()
        val newData = items.orEmpty()
        val oldData = data
        pendingDiff = Single.fromCallable { DiffUtil.calculateDiff(DiffCallback(oldData, newData), detectMoves) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                pendingDiff = null
                if (data === oldData) {
                    data = newData
                    result.dispatchUpdatesTo(this)
                } else {
                    updateDataImmediate(newData)
                }
            }
    }

    /**
     * Shows [items] (none for null) at once. With [notifyChanges] false only the list is replaced,
     * and the caller must notify the adapter of the change itself.
     */
    fun updateDataImmediate(items: List<T>?, notifyChanges: Boolean = true) {
        pendingDiff?.dispose()
        pendingDiff = null
        val newData = items.orEmpty()
        val oldData = data
        data = newData
        if (notifyChanges) {
            DiffUtil.calculateDiff(DiffCallback(oldData, newData), detectMoves).dispatchUpdatesTo(this)
        }
    }

    /**
     * Lets subclasses change the list in place, as when the user drags or removes a row.
     */
    internal fun replaceData(newData: List<T>) {
        data = newData
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MviListViewHolder<out T>, position: Int) {
        holders.add(holder)
        @Suppress("UNCHECKED_CAST")
        (holder as MviListViewHolder<T>).bind(data[position])
    }

    override fun onViewAttachedToWindow(holder: MviListViewHolder<out T>) {
        holders.add(holder)
        attachedHolders.add(holder)
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) holder.start()
    }

    override fun onViewDetachedFromWindow(holder: MviListViewHolder<out T>) {
        attachedHolders.remove(holder)
        holder.stop()
        holder.cancelAnimations()
    }

    override fun onViewRecycled(holder: MviListViewHolder<out T>) {
        holder.recycle()
    }

    /**
     * A row kept from reuse by running animations has them cancelled so it can be reused.
     */
    override fun onFailedToRecycleView(holder: MviListViewHolder<out T>): Boolean {
        holder.cancelAnimations()
        return true
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        destroyHolders()
    }

    private fun destroyHolders() {
        holders.forEach { it.destroy() }
        holders.clear()
        attachedHolders.clear()
    }

    private inner class DiffCallback(private val oldData: List<T>, private val newData: List<T>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldData.size
        override fun getNewListSize(): Int = newData.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            this@MviListAdapter.areItemsTheSame(oldData[oldItemPosition], newData[newItemPosition])
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldData[oldItemPosition] == newData[newItemPosition]
    }
}
