/*
 * Keeps one process-wide clip list behind a lazily created singleton, so every screen that calls
 * getInstance edits the same ArrayList. The instance is created under a lock, but the list itself
 * has no locking.
 */
package app.core;

import com.landaria.slideshow.model.ClipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the slideshow project, in play order. A clip may stand more than once.
 */
public class ProjectManager {
    private static ProjectManager instance;
    private final List<ClipItem> clips = new ArrayList<>();

    public static synchronized ProjectManager getInstance() {
        if (instance == null) instance = new ProjectManager();
        return instance;
    }

    /** The live list: changes to it change the project. */
    public List<ClipItem> getClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public void add(ClipItem clip) {
        clips.add(clip);
    }

    /** Replaces the clips by a copy of the given list, so later changes to it do not leak in. */
    public void setClips(List<ClipItem> list) {
        // Copying first matters when list is clips itself, as in setClips(getClips()): clearing
        // first would empty the source and leave the project empty.
        List<ClipItem> copy = new ArrayList<>(list);
        clips.clear();
        clips.addAll(copy);
    }

    public void clear() {
        clips.clear();
    }
}
