/*
 * Builds a single-field AlertDialog once and then shows it; its OK button checks the typed name
 * and calls one of three listener methods. build() must run before show() or dismiss(); until then
 * both do nothing.
 */
package app.core;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Asks for the name of a new folder under parentPath (which ends in "/"). OK with an empty name
 * or one with a character a file name cannot have tells the listener so; otherwise it hands the
 * name and the new folder's path on. The folder itself is made by the listener.
 */
public class CreateFolderDialog {
    private final Context context;
    private final FolderDialogListener listener;
    private final String defaultName, title, parentPath;
    private AlertDialog dialog;

    public CreateFolderDialog(Context context, FolderDialogListener listener, String defaultName, String title, String parentPath) {
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
        this.parentPath = parentPath;
    }

    public void build() {
        // The layout is inflated without a parent, and the EditText's parent later becomes the
        // dialog's view, so the whole layout appears.
        EditText editText = android.view.View.inflate(context, R.layout.dialog_edit, null)
                .findViewById(R.id.edit_text);
        editText.setText(defaultName);
        // With the default text selected, typing replaces it.
        editText.selectAll();
        dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView((android.view.View) editText.getParent())
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Trimmed, so spaces alone count as empty and " a " becomes "a", which gives
                    // the path parentPath + "a".
                    String name = editText.getText().toString().trim();
                    // Emptiness is checked before the characters, so an empty name never reaches
                    // containsInvalidChar.
                    if (name.isEmpty()) listener.onFolderNameRequired();
                    else if (MediaUtils.containsInvalidChar(name)) listener.onInvalidFolderName();
                    else listener.onFolderCreated(name, parentPath + name);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onDialogCancel())
                .create();
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
