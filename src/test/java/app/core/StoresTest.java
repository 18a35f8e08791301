/*
 * Robolectric tests of the process-wide stores: DraftManager's drafts, video records and photo
 * records, ProjectManager's clip list, and the time and size texts of two MediaUtils classes. The
 * first test runs insert, read, update, list and delete for each record kind in one sequence, so
 * later asserts depend on earlier steps. The project test clears the singleton before use because
 * its state outlives any one test.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Only the creation time and music path vary between drafts; the other arguments stay fixed so
     * reads can be compared to them.
     */
    private static Draft draft(long createdAt, String music) {
        return new Draft(2, 3, music, 1, createdAt, 4, "/p/a.jpg", "[\"/p/a.jpg\"]", "song", 50, 9000L);
    }

    /** Drafts, made videos and made photos: stored, read back newest first, renamed, deleted. */
    @Test
    public void draftManagerKeepsTheThreeRecordKinds() {
        Context context = RuntimeEnvironment.getApplication();
        DraftManager store = DraftManager.getInstance(context);

        int older = (int) store.insert(draft(1000L, "/m/old.mp3"));
        int newer = (int) store.insert(draft(2000L, "/m/new.mp3"));
        // Ids from insert are positive and grow, so the later draft has the larger id.
        assertTrue(older > 0 && newer > older);
        Draft read = store.getDraft(newer);
        assertEquals("/m/new.mp3", read.musicPath);
        assertEquals("[\"/p/a.jpg\"]", read.photoPathsJson);
        assertEquals(9000L, read.musicDuration);
        read.musicPath = "/m/other.mp3";
        store.update(read);
        assertEquals("/m/other.mp3", store.getDraft(newer).musicPath);
        // The newest draft by creation time comes first in the list.
        assertEquals(newer, store.getAllDrafts().get(0).id);
        store.deleteDraft(context, older);
        assertNull(store.getDraft(older));
        assertEquals(1, store.getAllDrafts().size());

        // Writers pass seconds or milliseconds; the list comes back in ms, newest first.
        store.addMediaItem(new MediaItem("/v/a.mp4", "a.mp4", 5000, 10, 1_700_000_000L));
        // a's date is in seconds and b's in milliseconds; a comes back as 1 700 000 000 000 ms,
        // older than b's 1 700 000 500 000, so b is first.
        store.addMediaItem(new MediaItem("/v/b.mp4", "b.mp4", 6000, 20, 1_700_000_500_000L));
        // A null item is ignored: the list still holds exactly two videos.
        store.addMediaItem(null);
        List<MediaItem> videos = store.getAllVideos();
        assertEquals(Arrays.asList("/v/b.mp4", "/v/a.mp4"), Arrays.asList(videos.get(0).path, videos.get(1).path));
        assertEquals(1_700_000_000_000L, videos.get(1).dateAdded);
        MediaItem renamed = videos.get(1);
        renamed.path = "/v/trip.mp4";
        store.update(renamed);
        store.delete(videos.get(0));
        videos = store.getAllVideos();
        assertEquals(1, videos.size());
        assertEquals("/v/trip.mp4", videos.get(0).path);

        ClipItem photo = new ClipItem();
        photo.path = "/ph/Image_1.jpg";
        photo.time = 1_700_000_000L;
        store.addClip(photo);
        ClipItem stored = store.getAllClips().get(0);
        // The stored name is taken from the last part of the path, and updateItem derives it again
        // from a new path.
        assertEquals("Image_1.jpg", stored.name);
        assertEquals(1_700_000_000_000L, stored.dateAdded);
        stored.path = "/ph/Trip.jpg";
        store.updateItem(stored);
        assertEquals("Trip.jpg", store.getAllClips().get(0).name);
        store.deleteClip((int) stored.id);
        assertTrue(store.getAllClips().isEmpty());
        // Deleting the photo leaves the video records untouched.
        assertEquals(1, store.getAllVideos().size());
    }

    /** The project keeps order and duplicates, and setClips takes a copy. */
    @Test
    public void projectListKeepsOrderAndCopiesOnSet() {
        ProjectManager project = ProjectManager.getInstance();
        ClipItem a = new ClipItem(1, "/a.jpg"), b = new ClipItem(2, "/b.jpg");
        List<ClipItem> pending = new ArrayList<>(Arrays.asList(a, b, a));
        project.clear();
        // setClips copies its argument, so clearing pending afterwards does not empty the project.
        project.setClips(pending);
        pending.clear();
        assertEquals(Arrays.asList(a, b, a), project.getClips());
        // Passing the project's own list back in must keep its items.
        project.setClips(project.getClips());
        // getClips returns the live list: inserting b at 1 turns [a, b, a] into [a, b, b, a]
        // inside the project.
        project.getClips().addAll(1, Arrays.asList(b));
        assertEquals(Arrays.asList(a, b, b, a), project.getClips());
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
    }

    /** Duration and size texts of the labels, and the ffmpeg time text. */
    @Test
    public void formatsTimesAndSizes() {
        // 65 000 ms is 1 min 5 s, giving "01:05"; 3 725 000 ms is 1 h 2 min 5 s, with the hour
        // unpadded.
        assertEquals("01:05", MediaUtils.formatDuration(65_000));
        assertEquals("1:02:05", app.core.MediaUtils.formatDuration(3_725_000));
        // Tenths of a second are added: 65 432 ms gives "01:05.4".
        assertEquals("01:05.4", MediaUtils.formatTime(65_432));
        // 1536 bytes ÷ 1024 = 1.5, in binary units when the flag is false.
        assertEquals("1.5 KiB", MediaUtils.formatFileSize(1536, false));
        // 1536 × 1024 = 1 572 864 bytes, which is 1.5 × 1024 × 1024, shown with two decimals.
        assertEquals("1.50 Mb", app.core.MediaUtils.formatFileSize(1536 * 1024));
    }
}
