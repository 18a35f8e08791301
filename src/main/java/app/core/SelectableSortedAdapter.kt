package app.core

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

/**
 * # SelectableSortedAdapter
 *
 * A RecyclerView.Adapter using a [SortedList] under the hood.
 */
abstract class SelectableSortedAdapter<I, VH : RecyclerView.ViewHolder>
    : MultiSelectAdapter<I, VH>
        where I : Comparable<I> {

    lateinit var items: SortedList<I>

    private constructor()

    constructor(klass: Class<I>) {
        items = SortedList<I>(klass, SortedCallbackImpl<I>())
    }

    override fun setItems(items: List<I>) {
        // Replaces what the list held; the callback reports nothing, so the rows are refreshed here.
        this.items.replaceAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = this.items.size()

    // Removes the item at the given position and notifies the adapter.
    override fun removeItemAt(position: Int): I {
        val ret = items.removeItemAt(position)
        notifyItemRemoved(position)
        return ret
    }

    override fun getItemAt(index: Int): I = items[index]
    override fun addItem(item: I, hide: Boolean): Int {
        // SortedList.add returns the item's sorted index, so the insert notification targets where
        // it landed.
        val pos = items.add(item)
        notifyItemInserted(pos)
        if (hide) hiddenItems.add(item)
        return pos
    }

    /**
     * Returns SortedList.INVALID_POSITION (-1) when the item is absent.
     */
    override fun getItemPosition(item: I): Int = items.indexOf(item)

    class SortedCallbackImpl<T : Comparable<T>> : SortedCallbackBase<T>() {
    }
}
