/*
 * Shows a file-name prompt whose layout comes from BaseDialog. The prompt opens as soon as
 * buildDialog runs, with the keyboard requested. The save button text and the prefilled name are
 * set from the constructor arguments, and the OK and cancel views route to save and dismiss. Only
 * a name that passes the checks in save reaches the listener.
 */
package com.landaria.slideshow.videoeditor;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class SaveFileDialog extends BaseDialog {
    private TextView saveButton;
    private EditText fileNameField;
    private Context context;
    private OnNameConfirmListener listener;
    private String defaultName=null;
    private String saveText=null;

    public SaveFileDialog(Context context, final OnNameConfirmListener listener, String defaultName,String saveText) {
        super(context);
        this.context = context;
        this.listener=listener;
        this.defaultName=defaultName;
        this.saveText=saveText;
    }

    private void onCancelClicked(View v){cancel();}

    private void cancel(){
        dismiss();
    }

    private void onSaveClicked(View v){
        save();
    }

    /**
     * Closes the dialog on every path. An empty name, or one for which MediaUtils.isVideoExtension is
     * true, only shows a toast and never reaches the listener.
     */
    private void save(){
        dismiss();
        String name=fileNameField.getText().toString().trim();
        if (name.isEmpty()){
            Toast.makeText(context,context.getString(R.string.must_no_be_empty),Toast.LENGTH_SHORT).show();
        } else if (MediaUtils.isVideoExtension(name)){
            Toast.makeText(context,context.getString(R.string.name_file_can_not_contain_character),Toast.LENGTH_SHORT).show();
        } else {
            listener.onNameConfirmed(fileNameField.getText().toString().trim());
        }
    }

    @Override
    public void buildDialog() {
        // The superclass must inflate and create the dialog first, or getView and getDialog below
        // would return null.
        super.buildDialog();
        saveButton = getView().findViewById(R.id.save);
        saveButton.setText(saveText);
        fileNameField = getView().findViewById(R.id.edt_name_file);
        fileNameField.setText(defaultName);
        // Places the cursor after the prefilled name so the user can append to it or delete from
        // its end.
        fileNameField.setSelection(fileNameField.getText().length());
        getView().findViewById(R.id.btn_local_ok).setOnClickListener(v -> onSaveClicked(v));
        getView().findViewById(R.id.btn_local_cancel).setOnClickListener(v-> onCancelClicked(v));
        // The window can be null here, so the soft input mode is set only when it exists.
        if (getDialog().getWindow()!=null){
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Building and showing happen together, so calling buildDialog again inflates a fresh view
        // and opens a second dialog.
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_file;
    }
}
