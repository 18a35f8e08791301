/*
 * Process-wide singleton that holds an in-memory list of RecentMusic entries. Nothing is saved, so
 * the list is empty again after the process restarts. The index-based getter and removal check
 * bounds: out of range, the getter returns null and removal does nothing.
 */
package app.core;

import com.landaria.slideshow.model.RecentMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow's music: the editor plays entry 0, the music tab shows and deletes it, the music
 * picker replaces it with a cut, and the export encodes it.
 */
public class MusicManager {
    private static MusicManager instance;
    private final List<RecentMusic> musics = new ArrayList<>();

    public static synchronized MusicManager getInstance() {
        if (instance == null) instance = new MusicManager();
        return instance;
    }

    public List<RecentMusic> getMusicList() {
        // The live list, not a copy: changes made through it show in every caller.
        return musics;
    }

    public int getMusicCount() {
        return musics.size();
    }

    /** The entry at index, or null when there is none. */
    public RecentMusic getMusic(int index) {
        return index >= 0 && index < musics.size() ? musics.get(index) : null;
    }

    public void add(RecentMusic music) {
        musics.add(music);
    }

    public void remove(int index) {
        // An index outside the list is ignored instead of throwing.
        if (index >= 0 && index < musics.size()) musics.remove(index);
    }

    public void clear() {
        musics.clear();
    }
}
