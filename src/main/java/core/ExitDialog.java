/*
 * Builds the dialog once in the constructor, so show can be called any number of times; Cancel has
 * no listener and only dismisses.
 */
package core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Asks before leaving the photo editor; Exit runs the callback.
 */
public class ExitDialog {
    private final AlertDialog dialog;

    public ExitDialog(Context context, OnExit onExit) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.photo_exit_message)
                .setPositiveButton(R.string.photo_exit, (d, which) -> onExit.onExit())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface OnExit {
        void onExit();
    }
}
