package com.landaria.slideshow.model;

/**
 * An unfinished slideshow, kept by DraftManager: the editor settings, the music and the photo
 * paths as a JSON array. id is 0 until the draft is stored.
 */
public class Draft {
    public int id;
    public int themeId;
    public int secondsPerPhoto;
    public String musicPath;
    public int frameIndex;
    public long createdAt;
    public int transitionId;
    public String thumbnailPath;
    public String photoPathsJson;
    public String musicName;
    public int effectId;
    public long musicDuration;
    public String title;
    public boolean selected;

    public Draft(int themeId, int secondsPerPhoto, String musicPath, int frameIndex, long createdAt,
                 int transitionId, String thumbnailPath, String photoPathsJson, String musicName,
                 int effectId, long musicDuration) {
        this.themeId = themeId;
        this.secondsPerPhoto = secondsPerPhoto;
        this.musicPath = musicPath;
        this.frameIndex = frameIndex;
        this.createdAt = createdAt;
        this.transitionId = transitionId;
        this.thumbnailPath = thumbnailPath;
        this.photoPathsJson = photoPathsJson;
        this.musicName = musicName;
        this.effectId = effectId;
        this.musicDuration = musicDuration;
    }
}
