package com.telnolia.videoligg.videodxh.videofolr;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.telnolia.videoligg.utils.DisplayUtils;
import com.unnamed.b.atv.model.TreeNode;

/**
 * A folder of the storage tree: its icon, its name, and its path for the chooser.
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        TextView view = new TextView(context);
        // icon is a string resource, shown as text two spaces before the name.
        view.setText(context.getString(value.icon) + "  " + value.text);
        view.setTextSize(16);
        // 10 dp on every side, converted to pixels for this screen.
        int padding = DisplayUtils.dpToPx(10f);
        view.setPadding(padding, padding, padding, padding);
        // storage roots (a type above 0) stand out from their folders
        view.setTypeface(null, value.type > 0 ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    public static class IconTreeItem {
        public final int icon;
        public final String text;
        public final String path;
        public final int type;

        public IconTreeItem(int icon, String text, String path) {
            // Without a type the item is a plain folder, type 0.
            this(icon, text, path, 0);
        }

        /**
         * type 1 is the internal storage, 2 the SD card, 0 a folder.
         */
        public IconTreeItem(int icon, String text, String path, int type) {
            this.icon = icon;
            this.text = text;
            this.path = path;
            this.type = type;
        }
    }
}
