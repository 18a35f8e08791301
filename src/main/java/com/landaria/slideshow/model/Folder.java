/*
 * Models a media folder with an id, display name, path, date added and a list of media items that
 * starts empty. It also offers a comparator that orders folders by name, ignoring case.
 */
package com.landaria.slideshow.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Folder {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int ORDER_ASC = 0;
    public static final int ORDER_DESC = 1;

    public long folderId;
    public String name;
    public String path;
    public long dateAdded;
    public List<MediaItem> items;

    public Folder(long folderId, String name, String path) {
        this.folderId = folderId;
        this.name = name;
        this.path = path;
        items = new ArrayList<>();
    }

    public static class NameComparator implements Comparator<Folder> {
        /**
         * The no-argument constructor keeps these defaults, so it sorts in descending order.
         */
        int order = ORDER_DESC;
        int type = TYPE_FILE;

        public NameComparator(int type, int order) {
            this.order = order;
            this.type = type;
        }

        public NameComparator() {
        }

        @Override
        public int compare(Folder o1, Folder o2) {
            int byName = o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
            // Any order value other than ORDER_DESC sorts ascending. For example, "beach" against
            // "Album" gives a positive byName, so in descending mode "beach" comes first.
            return order == ORDER_DESC ? -byName : byName;
        }
    }
}
