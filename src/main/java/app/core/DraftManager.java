/*
 * Wraps one SQLite database with three tables and maps rows to and from Draft, MediaItem and
 * ClipItem objects. For each table, a private values() builds the row to write and leaves the id
 * to autoincrement. A query reads the rows back newest first, with ties broken by id. Callers
 * reach it through getInstance, which keeps one helper per application context. The first call to
 * getWritableDatabase or getReadableDatabase opens or creates the file, and onCreate runs only
 * that time.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The studio's records in one SQLite database: slideshow drafts, the videos the app made and the
 * photos the editor saved. Dates are kept in milliseconds (a value of fewer than 13 digits is
 * taken as seconds).
 */
public class DraftManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "studio.db";
    /**
     * Table names, spliced into both the CREATE statements and every query; renaming one after a
     * database exists leaves the old table behind and queries fail.
     */
    private static final String DRAFTS = "drafts", VIDEOS = "videos", PHOTOS = "photos";
    private static DraftManager instance;
    /**
     * The application context this instance was made for, compared in getInstance.
     */
    private final Context appContext;

    private DraftManager(Context context) {
        // Version 1 with an empty onUpgrade: changing a CREATE statement does not alter a database
        // that already exists.
        super(context, DB_NAME, null, 1);
        appContext = context;
    }

    /** The store of this application (a new application, as each test has, gets its own). */
    public static synchronized DraftManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, so the old helper is no longer
        // returned.
        if (instance == null || instance.appContext != app) instance = new DraftManager(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the keys in the values() methods and the names read in the
        // queries; a mismatch fails at insert or at getColumnIndexOrThrow.
        db.execSQL("CREATE TABLE " + DRAFTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, theme_id INTEGER,"
                + " seconds_per_photo REAL, music_path TEXT, frame_index INTEGER, created_at INTEGER,"
                + " transition_id INTEGER, thumbnail TEXT, photo_paths TEXT, music_name TEXT,"
                + " effect_id INTEGER, music_duration INTEGER)");
        db.execSQL("CREATE TABLE " + VIDEOS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, title TEXT,"
                + " duration INTEGER, size INTEGER, date_added INTEGER, uri TEXT, resolution TEXT,"
                + " duration_text TEXT, export_type INTEGER)");
        db.execSQL("CREATE TABLE " + PHOTOS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, title TEXT,"
                + " size INTEGER, date_added INTEGER, uri TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static long toMillis(long time) {
        // Decides by digit count: 5 becomes 5000, while 1234567890123, with 13 digits, is kept. It
        // is applied on write for videos and photos but not to a draft's created_at.
        return String.valueOf(time).length() < 13 ? time * 1000 : time;
    }

    /**
     * Bound as the string argument of the id = ? clauses.
     */
    private static String[] idArg(long id) {
        return new String[]{String.valueOf(id)};
    }

    // ---- slideshow drafts ----

    private static ContentValues values(Draft d) {
        // No id is put, so insert lets the autoincrement choose it and update leaves it unchanged.
        ContentValues v = new ContentValues();
        v.put("theme_id", d.themeId);
        v.put("seconds_per_photo", d.secondsPerPhoto);
        v.put("music_path", d.musicPath);
        v.put("frame_index", d.frameIndex);
        v.put("created_at", d.createdAt);
        v.put("transition_id", d.transitionId);
        v.put("thumbnail", d.thumbnailPath);
        v.put("photo_paths", d.photoPathsJson);
        v.put("music_name", d.musicName);
        v.put("effect_id", d.effectId);
        v.put("music_duration", d.musicDuration);
        return v;
    }

    /** Stores a new draft; returns its id (above 0), or -1 on failure. */
    public long insert(Draft draft) {
        // SQLiteDatabase.insert returns -1 on error, so draft.id is set only on success.
        long id = getWritableDatabase().insert(DRAFTS, null, values(draft));
        // The long row id is narrowed to int to fit Draft.id.
        if (id > 0) draft.id = (int) id;
        return id;
    }

    public void update(Draft draft) {
        // Matches on draft.id; an id of 0 matches no row, because autoincrement ids start at 1.
        getWritableDatabase().update(DRAFTS, values(draft), "id = ?", idArg(draft.id));
    }

    /** The draft with this id, or null. */
    public Draft getDraft(int id) {
        List<Draft> drafts = queryDrafts("id = ?", idArg(id));
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    /** All drafts, newest first. */
    public List<Draft> getAllDrafts() {
        // No filter, so every row comes back; the order comes from queryDrafts.
        return queryDrafts(null, null);
    }

    public void deleteDraft(Context context, int id) {
        getWritableDatabase().delete(DRAFTS, "id = ?", idArg(id));
    }

    private List<Draft> queryDrafts(String selection, String[] args) {
        List<Draft> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when reading a column throws.
        try (Cursor c = getReadableDatabase().query(DRAFTS, null, selection, args, null, null,
                "created_at DESC, id DESC")) {
            while (c.moveToNext()) {
                // The arguments follow the Draft constructor's order, not the table's;
                // getColumnIndexOrThrow throws if a column is missing.
                Draft d = new Draft(c.getInt(c.getColumnIndexOrThrow("theme_id")),
                        c.getFloat(c.getColumnIndexOrThrow("seconds_per_photo")),
                        c.getString(c.getColumnIndexOrThrow("music_path")),
                        c.getInt(c.getColumnIndexOrThrow("frame_index")),
                        c.getLong(c.getColumnIndexOrThrow("created_at")),
                        c.getInt(c.getColumnIndexOrThrow("transition_id")),
                        c.getString(c.getColumnIndexOrThrow("thumbnail")),
                        c.getString(c.getColumnIndexOrThrow("photo_paths")),
                        c.getString(c.getColumnIndexOrThrow("music_name")),
                        c.getInt(c.getColumnIndexOrThrow("effect_id")),
                        c.getLong(c.getColumnIndexOrThrow("music_duration")));
                // id is not a constructor argument, so it is set afterwards.
                d.id = c.getInt(c.getColumnIndexOrThrow("id"));
                list.add(d);
            }
        }
        return list;
    }

    // ---- made videos ----

    private static ContentValues values(MediaItem m) {
        ContentValues v = new ContentValues();
        v.put("path", m.path);
        v.put("title", m.title);
        v.put("duration", m.duration);
        v.put("size", m.size);
        // Stored in milliseconds; toMillis scales a value given in seconds.
        v.put("date_added", toMillis(m.dateAdded));
        v.put("uri", m.uri);
        v.put("resolution", m.resolution);
        v.put("duration_text", m.durationText);
        v.put("export_type", m.exportType);
        return v;
    }

    /** Records a made video; a null item (a failed copy) is ignored. */
    public void addMediaItem(MediaItem item) {
        if (item == null) return;
        // Stores the new row id, or -1 when the insert fails.
        item.id = getWritableDatabase().insert(VIDEOS, null, values(item));
    }

    /** Stores the path and title a rename gave the video. */
    public void update(MediaItem item) {
        // Writes every column again, matching on item.id.
        getWritableDatabase().update(VIDEOS, values(item), "id = ?", idArg(item.id));
    }

    public void delete(MediaItem item) {
        getWritableDatabase().delete(VIDEOS, "id = ?", idArg(item.id));
    }

    /** All made videos, newest first. */
    public List<MediaItem> getAllVideos() {
        List<MediaItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(VIDEOS, null, null, null, null, null,
                "date_added DESC, id DESC")) {
            while (c.moveToNext()) {
                // The constructor takes the first five columns; the rest are set as fields.
                MediaItem m = new MediaItem(c.getString(c.getColumnIndexOrThrow("path")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getLong(c.getColumnIndexOrThrow("duration")),
                        c.getLong(c.getColumnIndexOrThrow("size")),
                        c.getLong(c.getColumnIndexOrThrow("date_added")));
                m.id = c.getLong(c.getColumnIndexOrThrow("id"));
                m.uri = c.getString(c.getColumnIndexOrThrow("uri"));
                m.resolution = c.getString(c.getColumnIndexOrThrow("resolution"));
                m.durationText = c.getString(c.getColumnIndexOrThrow("duration_text"));
                m.exportType = c.getInt(c.getColumnIndexOrThrow("export_type"));
                list.add(m);
            }
        }
        return list;
    }

    // ---- made photos ----

    private static ContentValues values(ClipItem clip) {
        ContentValues v = new ContentValues();
        v.put("path", clip.path);
        v.put("title", clip.title);
        v.put("size", clip.size);
        // Uses time when dateAdded is 0, then scales the value to milliseconds.
        v.put("date_added", toMillis(clip.dateAdded != 0 ? clip.dateAdded : clip.time));
        v.put("uri", clip.uri);
        return v;
    }

    /** Records a photo the editor saved. */
    public void addClip(ClipItem clip) {
        // Stores the new row id on the clip, or -1 on failure.
        clip.id = getWritableDatabase().insert(PHOTOS, null, values(clip));
    }

    /** Stores the path a rename gave the photo. */
    public void updateItem(ClipItem clip) {
        // Writes all columns again, so dateAdded is normalised once more; a value already in
        // milliseconds stays the same.
        getWritableDatabase().update(PHOTOS, values(clip), "id = ?", idArg(clip.id));
    }

    public void deleteClip(int id) {
        getWritableDatabase().delete(PHOTOS, "id = ?", idArg(id));
    }

    /** All saved photos, newest first; name is the file name of the path. */
    public List<ClipItem> getAllClips() {
        List<ClipItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(PHOTOS, null, null, null, null, null,
                "date_added DESC, id DESC")) {
            while (c.moveToNext()) {
                ClipItem clip = new ClipItem();
                clip.id = c.getLong(c.getColumnIndexOrThrow("id"));
                clip.path = c.getString(c.getColumnIndexOrThrow("path"));
                clip.title = c.getString(c.getColumnIndexOrThrow("title"));
                clip.size = c.getLong(c.getColumnIndexOrThrow("size"));
                clip.dateAdded = c.getLong(c.getColumnIndexOrThrow("date_added"));
                clip.uri = c.getString(c.getColumnIndexOrThrow("uri"));
                // Derived from the path rather than stored; a null path makes the File constructor
                // throw NullPointerException.
                clip.name = new File(clip.path).getName();
                list.add(clip);
            }
        }
        return list;
    }
}
