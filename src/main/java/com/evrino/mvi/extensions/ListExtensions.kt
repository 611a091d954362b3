package com.evrino.mvi.extensions

/*
 * Copy-on-write helpers for lists and maps held in view states: each returns a new collection and
 * leaves the receiver unchanged. The update lambdas get the old item both as receiver and as
 * parameter, so either `{ copy(x = 1) }` or `{ it.copy(x = 1) }` can be written.
 */

/**
 * Replaces every item that matches [predicate] with the result of [update].
 */
fun <T> List<T>.updateItems(predicate: (T) -> Boolean, update: T.(T) -> T): List<T> =
    map { item -> if (predicate(item)) item.update(item) else item }

/**
 * Same as [List.updateItems], with the list passed as [current].
 */
@JvmName("updateItemsOf")
fun <T> updateItems(current: List<T>, match: (T) -> Boolean, update: T.(T) -> T): List<T> =
    current.updateItems(match, update)

/**
 * Replaces the item at [index] with the result of [update].
 *
 * @throws IndexOutOfBoundsException when there is no item at [index].
 */
fun <T> List<T>.updateItem(index: Int, update: T.(T) -> T): List<T> =
    toMutableList().also { it[index] = it[index].update(it[index]) }

/**
 * Replaces the value stored under [key] with the result of [update]; a map without [key] is
 * returned unchanged.
 */
fun <K, V> Map<K, V>.updateItem(key: K, update: V.(V) -> V): Map<K, V> {
    if (!containsKey(key)) return this
    @Suppress("UNCHECKED_CAST")
    val value = get(key) as V
    return toMutableMap().also { it[key] = value.update(value) }
}

/**
 * Moves the item at [fromIndex] to [toIndex]; the items in between shift by one.
 */
fun <T> List<T>.moveItem(fromIndex: Int, toIndex: Int): List<T> =
    toMutableList().also { it.add(toIndex, it.removeAt(fromIndex)) }

/**
 * Removes the item at [index].
 */
fun <T> List<T>.removeItem(index: Int): List<T> =
    toMutableList().also { it.removeAt(index) }

/**
 * Puts [items] into the list starting at [index], replacing the items already at those positions
 * and growing the list where they run past its end. Items after the replaced range stay. An
 * [index] past the end places the items at the end.
 */
fun <T> List<T>.insertAt(index: Int, items: List<T>): List<T> {
    val start = index.coerceAtMost(size)
    val result = toMutableList()
    items.forEachIndexed { offset, item ->
        val position = start + offset
        if (position < result.size) result[position] = item else result.add(item)
    }
    return result
}

/**
 * Keeps the first [index] items and appends [items] after them, dropping everything that was at
 * [index] and beyond.
 */
fun <T> List<T>.appendAt(index: Int, items: List<T>): List<T> = take(index) + items
