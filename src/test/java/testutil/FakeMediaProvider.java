/*
 * Keeps every table's media rows as ContentValues in one list, each tagged with an _id from a
 * provider-wide counter and a _table key taken from its insert uri. query, update, delete and
 * openFile all find rows through the same match filter, so they agree on which rows a uri and
 * selection pick. query copies the matched rows into a fresh MatrixCursor and records it in
 * served, while update changes the stored rows in place. A row can be read or opened only after it
 * is inserted, and ids are never reused after a delete.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for Android's media provider (authority "media"), over files the test made.
 * Register with Robolectric.setupContentProvider(FakeMediaProvider.class, "media"). Rows live in
 * memory per table (the uri without a trailing id); a uri with an id, or a "column=?" selection,
 * picks rows; "column DESC|ASC" sorts; openFile opens the row's _data file.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Each row is insert's copy plus the _id and _table keys, and a query without a projection
     * returns those keys as columns too.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Shared by all tables, so inserting into images and then into video gives ids 1 and 2.
     */
    private long nextId = 1;
    /** Every cursor query has handed out, so a test can see that each was closed. */
    public final List<Cursor> served = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Strips a trailing all-digit segment, so /external/images/media/7 gives
     * /external/images/media; a last segment like 7a is not an id and stays.
     */
    private static String table(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? uri.getPath().substring(0, uri.getPath().lastIndexOf('/')) : uri.getPath();
    }

    /**
     * Keeps the uri's table, then only the row whose _id matches a trailing id, then, for a single
     * column=? selection, only rows whose value as a string equals args[0]. Any other selection
     * shape filters nothing, and a matching selection needs at least one arg.
     */
    private List<ContentValues> match(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        // Spaces are allowed around the name, = and ?, so "_data = ?" matches with group 1 being
        // _data.
        Matcher m = selection == null ? null : Pattern.compile("^\\s*(\\w+)\\s*=\\s*\\?\\s*$").matcher(selection);
        for (ContentValues row : rows) {
            if (!table(uri).equals(row.getAsString("_table"))) continue;
            if (last != null && last.matches("\\d+") && !last.equals(row.getAsString("_id"))) continue;
            if (m != null && m.matches() && !args[0].equals(row.getAsString(m.group(1)))) continue;
            found.add(row);
        }
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = match(uri, selection, args);
        if (sortOrder != null) {
            // The first word names the column, and only a second word equal to DESC, in any case,
            // reverses the order; otherwise it is ascending.
            String[] parts = sortOrder.trim().split("\\s+");
            // Compares as numbers when both values are Numbers, so 9 comes before 10; otherwise it
            // compares string forms, where a missing value becomes "null" and 10 comes before 9.
            Comparator<ContentValues> c = (a, b) -> a.get(parts[0]) instanceof Number && b.get(parts[0]) instanceof Number
                    ? Double.compare(a.getAsDouble(parts[0]), b.getAsDouble(parts[0]))
                    : String.valueOf(a.get(parts[0])).compareTo(String.valueOf(b.get(parts[0])));
            found.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? c.reversed() : c);
        }
        // The columns are the union of the matched rows' keys in first-seen order, _id and _table
        // included; with no rows the cursor has no columns.
        if (projection == null) {
            Set<String> keys = new LinkedHashSet<>();
            for (ContentValues row : found) keys.addAll(row.keySet());
            projection = keys.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            // A column that the row lacks gets null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        served.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies values so the caller's later changes don't reach the stored row; any _id or
        // _table in values is overwritten.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        row.put("_table", table(uri));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = match(uri, selection, args);
        // MatrixCursor keeps its own copies, so a cursor already served keeps the old values while
        // later queries see the new ones.
        for (ContentValues row : found) row.putAll(values);
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> found = match(uri, selection, args);
        // Every row has a distinct _id, so removeAll, which compares rows by content, removes
        // exactly the matched rows.
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the uri's table and id pick the row, so a table uri without an id opens the first
        // row inserted there.
        List<ContentValues> found = match(uri, null, null);
        if (found.isEmpty()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
