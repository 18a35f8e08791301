/*
 * Builds a folder-tree row by inflating item_tree_node and filling it from the node's
 * FileNodeData. The icon glyph is a string resource shown as text, and the name is shown as the
 * label; the path is carried along but not shown.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The row of a folder node: its icon glyph and name.
 */
public class FileNodeBinder extends FolderTreeNode.NodeBinder {

    public FileNodeBinder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(FolderTreeNode node, Object value) {
        // The value must be a FileNodeData; any other type throws ClassCastException here.
        FileNodeData data = (FileNodeData) value;
        View view = View.inflate(context, R.layout.item_tree_node, null);
        ((TextView) view.findViewById(R.id.tv_icon)).setText(data.icon);
        ((TextView) view.findViewById(R.id.tv_name)).setText(data.name);
        return view;
    }

    public static class FileNodeData {
        public final int icon;
        public final String name;
        public final String path;

        /**
         * icon is a string resource id passed to setText(int), so the glyph comes from a string
         * resource, not a drawable.
         */
        public FileNodeData(@StringRes int icon, String name, String path) {
            this.icon = icon;
            this.name = name;
            this.path = path;
        }
    }
}
