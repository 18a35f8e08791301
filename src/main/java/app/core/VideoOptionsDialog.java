/*
 * Inflates a five-row options view into one AlertDialog built at construction; each row closes the
 * dialog and then calls its listener method.
 */
package app.core;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The actions of one studio item: share, rename, open with, details, delete.
 */
public class VideoOptionsDialog {
    private final AlertDialog dialog;

    /**
     * listener is captured by every row handler and must be non-null.
     */
    public VideoOptionsDialog(Context context, VideoOptionsListener listener) {
        View view = View.inflate(context, R.layout.dialog_video_options, null);
        // Built once, so repeated show calls reuse the same dialog and view.
        dialog = new AlertDialog.Builder(context).setView(view).create();
        // Dismissing first means an action that opens its own dialog or screen does so with this
        // one already closing.
        view.findViewById(R.id.tv_share).setOnClickListener(v -> { dialog.dismiss(); listener.onShare(); });
        view.findViewById(R.id.tv_rename).setOnClickListener(v -> { dialog.dismiss(); listener.onRename(); });
        view.findViewById(R.id.tv_open).setOnClickListener(v -> { dialog.dismiss(); listener.onOpenExternal(); });
        view.findViewById(R.id.tv_details).setOnClickListener(v -> { dialog.dismiss(); listener.onDetails(); });
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> { dialog.dismiss(); listener.onDelete(); });
    }

    public void show() {
        dialog.show();
    }

    public interface VideoOptionsListener {
        void onShare();

        void onRename();

        void onOpenExternal();

        void onDetails();

        void onDelete();
    }
}
