/*
 * Base RecyclerView adapter that hides rows without dropping their data: binding makes a row
 * invisible while its item is in hiddenItems, and removeItem takes the item out of that set so the
 * row shows again. Subclasses hold the items behind the abstract accessors, which must map items
 * to positions consistently.
 */
package app.core

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

abstract class MultiSelectAdapter<I, VH : RecyclerView.ViewHolder>
    : RecyclerView.Adapter<VH>() {

    val hiddenItems: MutableSet<I> = LinkedHashSet()

    abstract fun addItem(item: I, hide: Boolean = false): Int

    abstract fun getItemPosition(item: I): Int

    abstract fun removeItemAt(position: Int): I

    /**
     * Get one of the data items.
     */
    abstract fun getItemAt(index: Int): I

    abstract fun setItems(list: List<I>)

    fun removeItem(item: I) {
        // notifyItemChanged runs only for an item that was hidden; the refresh below always runs.
        if(hiddenItems.remove(item))
        {
            notifyItemChanged(getItemPosition(item))
        }
        notifyDataSetChanged()
    }

    @CallSuper
    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        viewHolder.itemView.visibility = when {
            // INVISIBLE keeps the row's space in the layout, and the lookup matches items by their
            // equals and hashCode.
            hiddenItems.contains(getItemAt(position)) -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }
}
