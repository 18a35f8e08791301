/*
 * Robolectric tests that open three dialogs on a bare AppCompatActivity and check their texts and
 * what their buttons do. Each test idles the main looper after a show or click, so queued fragment
 * transactions and posted work run before the assertions. The rating test also checks what that
 * dialog leaves behind: the started store intent, how often the close callback ran, and the values
 * written to the rate_dialog preferences.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landaria.slideshow.fragment.NoInternetDialogFragment;
import com.landaria.slideshow.fragment.ProgressDialogFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The three dialogs that nothing in the app opens yet: each shows and its buttons act. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Each test gets a fresh activity brought up through setup, so a fragment manager is ready to
     * show dialogs.
     */
    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void noInternetDialogShowsItsMessageAndOkCloses() {
        AppCompatActivity activity = activity();
        NoInternetDialogFragment f = NoInternetDialogFragment.newInstance();
        f.show(activity.getSupportFragmentManager(), "no_internet");
        // DialogFragment.show only commits a transaction; until the looper runs it, getDialog has
        // nothing to return.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = f.getDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.text_message);
        assertEquals("No internet connection. Please check your network settings and try again",
                message.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogWaitsAndBackCannotCloseIt() {
        AppCompatActivity activity = activity();
        ProgressDialogFragment f = ProgressDialogFragment.newInstance();
        f.show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = f.getDialog();
        assertEquals("Please wait…", ((TextView) dialog.findViewById(R.id.crop_tv)).getText().toString());
        // Back is sent as a down and an up event because the dialog acts on the up event of a
        // tracked back press; the dialog must still be showing after both.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void ratingDialogStarsAndButtons() {
        AppCompatActivity activity = activity();
        // A one-element array so the lambda can count how many times the close callback ran.
        int[] closed = {0};
        Dialog dialog = RatingDialog.createDialog(activity, R.layout.dialog_rating, () -> closed[0]++);
        dialog.show();
        assertEquals("Enjoying our app? Support us with a rating!",
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        // Five stars: after the short delay the dialog closes, the store opens, the flag is cleared.
        dialog.findViewById(R.id.star5).performClick();
        // Right after the click the dialog is still open, because closing is posted with a delay;
        // idling 600 ms runs it.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
        assertEquals(1, closed[0]);
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        SharedPreferences prefs = activity.getSharedPreferences("rate_dialog", 0);
        // The default true means false can only come from a value the dialog wrote.
        assertFalse(prefs.getBoolean("show_dialog", true));

        // Never: only a dismissal is recorded, no store page.
        Dialog again = RatingDialog.createDialog(activity, R.layout.dialog_rating, () -> closed[0]++);
        again.show();
        again.findViewById(R.id.rateus_never).performClick();
        assertFalse(again.isShowing());
        assertEquals(2, closed[0]);
        // Never records one dismissal and closes the dialog, taking the callback count from 1 to
        // 2.
        assertEquals(1, prefs.getInt("dismissals", 0));
        // No further activity was started, so Never opened no store page.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
