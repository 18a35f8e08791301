/*
 * Robolectric tests of the studio reached from the main menu. They check that list actions change
 * files on disk, DraftManager records and MediaStore rows together. setUp runs AsyncTasks inline,
 * installs FileMediaProvider as the media provider so rows point at real files, creates the export
 * folder and empties the singleton store. Helpers create small files and register them as rows and
 * video records, open the studio and lay out a tab's list so its holders exist. They tap a row's
 * more-menu option or a dialog's positive button, idling the main looper after each step.
 */
package app.core;

import com.landaria.slideshow.activity.MainActivity;

import android.Manifest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.landaria.slideshow.exoplayer.ExoPlayerActivity;
import com.landaria.slideshow.exoplayer.ExoPlayerManager;
import com.landaria.slideshow.fragment.SelectFolderActivity;
import com.landaria.slideshow.fragment.VideoPlayerFragment;
import com.landaria.slideshow.libeditimage.ImageEditActivityTest;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.videoeditor.activity.VideoEditorActivity;
import com.landaria.slideshow.videoeditor.activity.VideoEditorActivityTest;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** My studio: the tabs over DraftManager's records, their actions, the drafts, the folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /** As Android's media provider: a row gets a file, changing _data moves it, deleting a row deletes it. */
    public static class FileMediaProvider extends VideoEditorActivityTest.MediaProvider {
        /**
         * A new _data value renames every matched file to it before the row changes; the old paths
         * have to be queried first because after super.update the row only knows the new one.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String to = values.getAsString("_data");
            try (android.database.Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
                while (to != null && c.moveToNext()) new File(c.getString(0)).renameTo(new File(to));
            }
            return super.update(uri, values, selection, args);
        }

        /**
         * Files are deleted before their rows, while the query can still find their paths.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            try (android.database.Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
                while (c.moveToNext()) new File(c.getString(0)).delete();
            }
            return super.delete(uri, selection, args);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DraftManager store = DraftManager.getInstance(context);
    private File dir;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so their results are in place as soon as the
        // triggering click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered for the media authority, so MediaStore uris used by the app and the tests
        // resolve to this provider.
        Robolectric.setupContentProvider(FileMediaProvider.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "ISlideshowMaker");
        dir.mkdirs();
        // the store is a process-wide singleton: start each test empty
        for (MediaItem m : store.getAllVideos()) store.delete(m);
        for (ClipItem c : store.getAllClips()) store.deleteClip((int) c.id);
        for (Draft d : store.getAllDrafts()) store.deleteDraft(context, d.id);
    }

    private File file(String name) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Three bytes so every file has content and checks such as length() > 0 can tell a
            // real file from a missing one.
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private String mediaUri(Uri table, File f) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        // The uri the provider returns is what records keep as a string and what share and delete
        // later use.
        return context.getContentResolver().insert(table, v).toString();
    }

    private MediaItem video(String name, long dateAdded) throws IOException {
        File f = file(name);
        MediaItem item = new MediaItem(f.getPath(), name, 2000, 3, dateAdded);
        item.uri = mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f);
        store.addMediaItem(item);
        return item;
    }

    /** The studio as the program opens it: the main menu's studio button. */
    private StudioHost openStudio() {
        // Granted up front so the main activity can read media without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("key_open_home_fragment", true)).setup().get();
        activity.findViewById(R.id.btn_studio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The studio button replaces the main container with the StudioHost the tests drive.
        return (StudioHost) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private RecyclerView list(StudioHost host, String tag) {
        RecyclerView rv = host.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_videos);
        // Without measure and layout no holders are created and findViewHolderForAdapterPosition
        // returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private String title(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private void clickOption(RecyclerView rv, int position, int option) {
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_more).performClick();
        // The latest dialog is the option sheet the more button just opened.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts whichever confirmation dialog opened last, then idles so its action completes.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Both tabs list their records newest first (dates in seconds or ms); a tap plays the video. */
    @Test
    public void tabsListNewestFirstAndPlay() throws IOException {
        // 1 600 000 000 is seconds, 1.6 × 10¹² ms, older than 1.7 × 10¹² ms, so new.mp4 must come
        // first despite the mixed units.
        video("old.mp4", 1_600_000_000L);
        MediaItem newest = video("new.mp4", 1_700_000_000_000L);
        ClipItem older = new ClipItem(), newer = new ClipItem();
        older.path = file("a.jpg").getPath();
        // Photo dates in ms; b.jpg at 2000 is newer, so it heads the photos tab.
        older.dateAdded = 1000;
        newer.path = file("b.jpg").getPath();
        newer.dateAdded = 2000;
        store.addClip(older);
        store.addClip(newer);

        StudioHost host = openStudio();
        RecyclerView videos = list(host, "videos"), photos = list(host, "photos");
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("new.mp4", title(videos, 0));
        assertEquals("b.jpg", title(photos, 0));
        assertEquals("a.jpg", title(photos, 1));

        // Tapping a video row starts the player activity; the test then launches that intent
        // itself to check what plays.
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup();
        ExoPlayer exo = ((com.landaria.slideshow.exoplayer.ExoPlayerView) player.get().findViewById(R.id.exoplayer)).getPlayer();
        // The player is given the record's file path as a file uri, not its MediaStore uri.
        assertEquals(Uri.fromFile(new File(newest.path)), exo.getCurrentMediaItem().localConfiguration.uri);
        assertEquals("new.mp4", ((TextView) player.get().findViewById(R.id.tv_title)).getText().toString());
        // Destroying the player activity must release the player it took from ExoPlayerManager.
        player.destroy();
        assertNull(ExoPlayerManager.getInstance().getPlayer(1));
    }

    /** Rename moves the file and updates the record; a title without extension still renames. */
    @Test
    public void renameChangesFileAndRecord() throws IOException {
        MediaItem item = video("clip.mp4", 1000);
        // The record's title differs from the file name, which shows that the rename dialog is
        // prefilled from the title.
        item.title = "Video_2024";
        store.update(item);
        RecyclerView videos = list(openStudio(), "videos");

        clickOption(videos, 0, R.id.tv_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        assertEquals("Video_2024", name.getText().toString());
        // "trip" has no extension; the renamed file still ends in .mp4, taken from the old file.
        name.setText("trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(dir, "clip.mp4").exists());
        assertTrue(new File(dir, "trip.mp4").exists());
        MediaItem stored = store.getAllVideos().get(0);
        assertEquals(new File(dir, "trip.mp4").getPath(), stored.path);
        // Path and title of the record both follow the rename.
        assertEquals("trip.mp4", stored.title);
    }

    /** Delete removes file and record; share hands a content uri to a chooser. */
    @Test
    public void deleteAndShare() throws IOException {
        // keep is newer (2000 against 1000), so it sits at position 0 and gone at 1.
        MediaItem keep = video("keep.mp4", 2000);
        MediaItem gone = video("gone.mp4", 1000);
        StudioHost host = openStudio();
        RecyclerView videos = list(host, "videos");

        clickOption(videos, 0, R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the record's MediaStore uri, not a file uri.
        assertEquals(Uri.parse(keep.uri), send.getParcelableExtra(Intent.EXTRA_STREAM));

        clickOption(videos, 1, R.id.tv_delete);
        confirm();
        assertFalse(new File(gone.path).exists());
        List<MediaItem> left = store.getAllVideos();
        assertEquals(1, left.size());
        assertEquals(keep.path, left.get(0).path);
        // The open list drops the deleted row without being reopened.
        assertEquals(1, videos.getAdapter().getItemCount());

        // select all from the toolbar, then delete the selection
        Toolbar toolbar = host.getView().findViewById(R.id.toolbar);
        // Only keep remains, so select-all gives "1 selected" and delete-all removes that one
        // video.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("1 selected", toolbar.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_all, 0);
        confirm();
        assertFalse(new File(keep.path).exists());
        assertTrue(store.getAllVideos().isEmpty());
        // After the selection is deleted the toolbar leaves selection mode: the studio title comes
        // back and delete-all is hidden.
        assertEquals(context.getString(R.string.my_studio), toolbar.getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete_all).isVisible());
    }

    /** A video made by the trim tool is deleted from the studio: file, record and MediaStore row. */
    @Test
    public void trimmedVideoIsDeleted() throws Exception {
        // A source video for the trim tool's picker is created through the editor test's helper.
        VideoEditorActivityTest.video("a.mp4", 3, false);
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, new Intent(context, VideoEditorActivity.class)
                .putExtra("extra_tool_type", VideoEditorActivity.ToolType.TRIM)).setup().get();
        RecyclerView picker = editor.findViewById(R.id.rvImageAlbum);
        // The picker loads asynchronously, so the test waits until one row is present.
        VideoEditorActivityTest.waitFor(() -> picker.getChildCount() == 1);
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edt_input_name)).setText("cut");
        editor.findViewById(R.id.iv_save).performClick();
        // The player fragment appears only after the trim is saved; waiting for it ensures the
        // record exists.
        VideoEditorActivityTest.waitFor(() -> editor.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoPlayerFragment);
        MediaItem cut = store.getAllVideos().get(0);
        // The trimmed file is saved in the export folder under the typed name plus .mp4.
        assertEquals(new File(dir, "cut.mp4").getPath(), cut.path);

        clickOption(list(openStudio(), "videos"), 0, R.id.tv_delete);
        confirm();
        assertFalse(new File(cut.path).exists());
        assertTrue(store.getAllVideos().isEmpty());
        // Delete also removed the MediaStore row, so its uri no longer resolves to a path.
        assertNull(PathUtils.getPathFromUri(context, Uri.parse(cut.uri)));
    }

    /** A photo saved by the photo editor is one file that rename and delete change with its record and MediaStore row. */
    @Test
    public void savedPhotoRenamedAndDeleted() throws Exception {
        // The photo is saved through the photo editor's own flow, which ends in SaveImageTask.
        ImageEditActivityTest.saveAsNewPhoto(ImageEditActivityTest.open(1));
        ClipItem saved = store.getAllClips().get(0);
        // Record and MediaStore row name the same file, the single copy SaveImageTask keeps.
        assertEquals(saved.path, PathUtils.getPathFromUri(context, Uri.parse(saved.uri)));
        RecyclerView photos = list(openStudio(), "photos");

        clickOption(photos, 0, R.id.tv_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("holiday");
        confirm();
        // The renamed photo stays in its folder with .jpg added to "holiday".
        File renamed = new File(new File(saved.path).getParent(), "holiday.jpg");
        assertFalse(new File(saved.path).exists());
        assertTrue(renamed.length() > 0);
        assertEquals(renamed.getPath(), store.getAllClips().get(0).path);
        // The row's uri now resolves to the new path, because the rename updates _data and the
        // provider moves the file.
        assertEquals(renamed.getPath(), PathUtils.getPathFromUri(context, Uri.parse(saved.uri)));

        clickOption(photos, 0, R.id.tv_delete);
        confirm();
        assertFalse(renamed.exists());
        assertTrue(store.getAllClips().isEmpty());
        // Delete removes the file, the record and the row in one action.
        assertNull(PathUtils.getPathFromUri(context, Uri.parse(saved.uri)));
    }

    /** The drafts open from the studio, grouped by day, with a way back; a search lists the one draft it matches and a tap opens it. */
    @Test
    public void draftSearchOpensTheTappedDraft() {
        // 20 000 whole days in ms; the drafts at +1000 and +2000 share that day, while -5000 falls
        // on the day before.
        long day = 86_400_000L * 20_000;
        int matched = (int) store.insert(new Draft(1, 3, null, 0, day + 1000, 0, null, "[\"/p/1.jpg\"]", null, 0, 0));
        store.insert(new Draft(1, 3, null, 0, day + 2000, 0, null, "[\"/p/2.jpg\",\"/p/3.jpg\"]", null, 0, 0));
        store.insert(new Draft(1, 3, null, 0, day - 5000, 0, null, "[\"/p/0.jpg\"]", null, 0, 0));
        StudioHost host = openStudio();
        ((Toolbar) host.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_drafts, 0);
        shadowOf(Looper.getMainLooper()).idle();

        DraftListFragment drafts = (DraftListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DraftListFragment.class.getName());
        RecyclerView rv = drafts.getView().findViewById(R.id.rv_draft);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        // Two day headers plus three drafts give 5 rows; headers have view type 0 and sit at 0 and
        // 3, so the first group holds two drafts.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(0, rv.getAdapter().getItemViewType(0));
        assertEquals(0, rv.getAdapter().getItemViewType(3));
        Toolbar toolbar = drafts.getView().findViewById(R.id.toolbar);
        // The drafts screen shows a navigation icon as its way back.
        assertNotNull(toolbar.getNavigationIcon());

        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(String.valueOf(day + 1000), false);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        // The query is the matched draft's creation time in ms as text; one header and that single
        // draft remain.
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Tapping the draft opens the preview screen with its id, which loads the same photos.
        assertEquals("com.landaria.slideshow.activity.PreviewActivity", edit.getComponent().getClassName());
        int id = edit.getIntExtra("key_draft_id", -1);
        assertEquals(matched, id);
        assertEquals("[\"/p/1.jpg\"]", store.getDraft(id).photoPathsJson);
    }

    /** A folder made in the chooser becomes the chosen path it returns. */
    @Test
    public void createdFolderIsReturned() {
        // The chooser is tested on its own, outside the studio.
        ActivityController<SelectFolderActivity> c = Robolectric.buildActivity(SelectFolderActivity.class).setup();
        SelectFolderActivity chooser = c.get();
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_add, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("New");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The typed name becomes a new folder directly under external storage.
        File made = new File(Environment.getExternalStorageDirectory(), "New");
        assertTrue(made.isDirectory());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chosen path comes back with a trailing slash, in the path_save_file extra of an OK
        // result.
        assertEquals(made.getPath() + "/", shadowOf(chooser).getResultIntent().getStringExtra("path_save_file"));
    }
}
