// Stand-in for the multi-selection library's selection (com.yalantis.multiselection, not served by any registry):
// moves items between the list and the selected-items sidebar.
package com.yalantis.multiselection.lib;

import java.util.ArrayList;

import app.core.MultiSelectAdapter;

public class MultiSelect<T> {
    private final MultiSelectAdapter<T, ?> left;
    private final MultiSelectAdapter<T, ?> right;

    MultiSelect(MultiSelectAdapter<T, ?> left, MultiSelectAdapter<T, ?> right) {
        this.left = left;
        this.right = right;
    }

    /** The selected items, in the sidebar's order. */
    public ArrayList<T> getSelectedItems() {
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) {
            items.add(right.getItemAt(i));
        }
        return items;
    }

    /** Selects: moves the item at the position in the list to the sidebar. */
    public void select(int position) {
        right.addItem(left.removeItemAt(position), false);
    }

    /** Deselects: moves the item at the position in the sidebar back to the list. */
    public void deselect(int position) {
        left.addItem(right.removeItemAt(position), false);
    }
}
