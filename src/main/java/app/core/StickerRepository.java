/*
 * Builds asset path strings from two fixed counts; nothing is read from disk, and each call
 * returns a new list.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled stickers: assets/sticker/&lt;category&gt;/&lt;n&gt;.png for the categories 1..CATEGORY_COUNT,
 * each shown in the picker by assets/sticker/icon/&lt;category&gt;.png.
 */
public class StickerRepository {
    private static final int CATEGORY_COUNT = 6;
    /**
     * Every category gets exactly this many stickers.
     */
    private static final int STICKERS_PER_CATEGORY = 4;
    private static StickerRepository instance;

    public static synchronized StickerRepository getInstance() {
        if (instance == null) instance = new StickerRepository();
        return instance;
    }

    /** The category icons, in category order (position 0 is category 1). */
    public ArrayList<String> getStickers() {
        ArrayList<String> icons = new ArrayList<>();
        for (int i = 1; i <= CATEGORY_COUNT; i++) {
            // Categories are numbered from 1, so position 0 holds sticker/icon/1.png.
            icons.add("sticker/icon/" + i + ".png");
        }
        return icons;
    }

    /** The stickers of a category; empty for an unknown category. */
    public List<String> getStickers(int category) {
        List<String> list = new ArrayList<>();
        // For example category 3 gives sticker/3/1.png through sticker/3/4.png, while 0 or 7 gives
        // an empty list.
        if (category >= 1 && category <= CATEGORY_COUNT) {
            for (int i = 1; i <= STICKERS_PER_CATEGORY; i++) {
                list.add("sticker/" + category + "/" + i + ".png");
            }
        }
        return list;
    }
}
