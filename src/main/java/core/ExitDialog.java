package core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Asks before leaving an editor: Exit runs the given action, Cancel only closes the dialog.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(Context context, Runnable onExit) {
        super(context);
        setMessage(context.getString(R.string.exit_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.exit_dialog_exit), (dialog, which) -> onExit.run());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.exit_dialog_cancel), (dialog, which) -> dismiss());
    }
}
