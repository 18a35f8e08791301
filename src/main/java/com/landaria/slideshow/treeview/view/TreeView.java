/*
 * Builds a fixed view tree from a FolderTreeNode hierarchy: getView makes one NodeBinder by
 * reflection and calls addNode for each child of the root, and addNode recurses, pairing every
 * node's row with a box of its children. Set the style and binder class before getView, since they
 * are read while building; the listener and selection flag are read at tap time.
 */
package com.landaria.slideshow.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.StyleRes;

import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.FolderTreeNode;

/**
 * Shows a FolderTreeNode tree as nested rows: the root's children at the top, each node's children
 * in an indented box (the style's padding) that a tap on the node opens or closes. A tap also goes
 * to the click listener and, with selection on, marks the row.
 */
public class TreeView {
    private final Context context;
    private final FolderTreeNode root;
    private boolean selectionEnabled;
    @StyleRes
    private int style;
    private Class<? extends FolderTreeNode.NodeBinder> binderClass;
    private FolderTreeNode.OnNodeClickListener listener;
    /**
     * The last highlighted row; a tap clears its background before marking the new one, so at most
     * one row is highlighted.
     */
    private View selectedRow;

    public TreeView(Context context, FolderTreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    public void setStyle(@StyleRes int style) {
        this.style = style;
    }

    public void setNodeBinder(Class<? extends FolderTreeNode.NodeBinder> binderClass) {
        this.binderClass = binderClass;
    }

    public void setOnNodeClickListener(FolderTreeNode.OnNodeClickListener listener) {
        this.listener = listener;
    }

    public View getView() {
        FolderTreeNode.NodeBinder binder;
        try {
            // Needs a public constructor taking a Context; any reflective failure becomes an
            // IllegalStateException, so getView throws instead of returning an empty tree.
            binder = binderClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        // Top-level nodes pass open as true, so their child boxes start visible; every deeper box
        // starts hidden.
        for (FolderTreeNode node : root.getChildren()) addNode(top, node, binder, true);
        return top;
    }

    private void addNode(ViewGroup parent, FolderTreeNode node, FolderTreeNode.NodeBinder binder, boolean open) {
        View row = binder.createNodeView(node, node.getValue());
        // The four-argument constructor applies style as the default style resource, which is
        // where the indent padding comes from.
        LinearLayout box = new LinearLayout(context, null, 0, style);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setVisibility(open ? View.VISIBLE : View.GONE);
        // Children are built depth first, before the click handler, so the whole subtree exists up
        // front and a tap only flips visibility.
        for (FolderTreeNode child : node.getChildren()) addNode(box, child, binder, false);
        row.setOnClickListener(v -> {
            // A leaf's box is empty, so the toggle is skipped for it.
            if (!node.getChildren().isEmpty()) {
                box.setVisibility(box.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            if (selectionEnabled) {
                if (selectedRow != null) selectedRow.setBackgroundResource(android.R.color.transparent);
                row.setBackgroundResource(R.color.studio_selected);
                selectedRow = row;
            }
            if (listener != null) listener.onNodeClick(node, node.getValue());
        });
        // The row is added before its box, so the children appear directly under their node.
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
