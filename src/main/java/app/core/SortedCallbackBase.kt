/*
 * SortedList callback for Comparable items: order comes from compareTo, and identity and content
 * checks from equals. Every change notification is empty, so a SortedList using this as it stands
 * updates no view.
 */
package app.core

import androidx.recyclerview.widget.SortedList

/**
 * A [SortedList.Callback] that orders items by their natural order and reports no changes.
 */
abstract class SortedCallbackBase<T : Comparable<T>> : SortedList.Callback<T>() {
    override fun compare(o1: T, o2: T) = o1.compareTo(o2)
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    override fun areItemsTheSame(item1: T, item2: T) = item1 == item2
    override fun onInserted(position: Int, count: Int) {}
    override fun onRemoved(position: Int, count: Int) {}
    override fun onMoved(fromPosition: Int, toPosition: Int) {}
    override fun onChanged(position: Int, count: Int) {}
}
