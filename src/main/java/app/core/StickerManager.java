/*
 * Holds one process-wide ordered list of timed stickers that callers add to, read by index and
 * remove from; indexes must stay aligned with the sticker view's list.
 */
package app.core;

import com.landaria.slideshow.util.TimedSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers and texts laid over the slideshow with their time windows. The order matches the
 * sticker view's list: entry i is the view's sticker i.
 */
public class StickerManager {
    private static StickerManager instance;
    private final List<TimedSticker> stickers = new ArrayList<>();

    /**
     * Synchronized so only one instance is ever made; the list methods themselves are not
     * synchronized.
     */
    public static synchronized StickerManager getInstance() {
        if (instance == null) instance = new StickerManager();
        return instance;
    }

    public int getSize() {
        return stickers.size();
    }

    public List<TimedSticker> getAll() {
        // Returns the live list, so changes made through it change the manager's entries too.
        return stickers;
    }

    /** The entry at index, or null when there is none. */
    public TimedSticker getTimed(int index) {
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    public void add(TimedSticker sticker) {
        stickers.add(sticker);
    }

    /** An index without an entry (a sticker not yet registered) changes nothing. */
    public void removeAt(int index) {
        if (index >= 0 && index < stickers.size()) stickers.remove(index);
    }

    public void removeAll(List<TimedSticker> list) {
        // Removes every entry equal to any element of list.
        stickers.removeAll(list);
    }

    public void clear() {
        stickers.clear();
    }
}
