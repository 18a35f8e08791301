/*
 * A plain tree: each node holds an opaque value, an ordered list of children and a link back to
 * its parent. addChild sets the parent link before appending, so a node attached through it always
 * knows its parent. The root carries a null value. NodeBinder subclasses turn a node's value into
 * a row view.
 */
package app.core;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the folder tree shown by TreeView: a value (FileNodeBinder.FileNodeData) and child
 * nodes. The root made by createRoot holds the top nodes and is not shown.
 */
public class FolderTreeNode {
    private final Object value;
    /**
     * getChildren hands out this list directly; only adding through addChild also sets the child's
     * parent link.
     */
    private final List<FolderTreeNode> children = new ArrayList<>();
    private FolderTreeNode parent;

    public FolderTreeNode(Object value) {
        this.value = value;
    }

    public static FolderTreeNode createRoot() {
        return new FolderTreeNode(null);
    }

    public void addChild(FolderTreeNode child) {
        // A node added to a second parent stays in the first parent's list; only its parent link
        // moves.
        child.parent = this;
        children.add(child);
    }

    public void addChildren(FolderTreeNode... nodes) {
        for (FolderTreeNode node : nodes) addChild(node);
    }

    public Object getValue() {
        return value;
    }

    public List<FolderTreeNode> getChildren() {
        return children;
    }

    public FolderTreeNode getParent() {
        return parent;
    }

    public interface OnNodeClickListener {
        void onNodeClick(FolderTreeNode node, Object value);
    }

    /** Makes the row of a node; TreeView creates binders by class with a (Context) constructor. */
    public abstract static class NodeBinder {
        /**
         * The context that each row is inflated with.
         */
        protected final Context context;

        public NodeBinder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(FolderTreeNode node, Object value);
    }
}
