/*
 * Bottom sheet that sets its own content in setupDialog, showing a two-part no-internet message
 * and closing when OK is pressed.
 */
package com.landaria.slideshow.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class NoInternetDialogFragment extends BottomSheetDialogFragment {

    public static NoInternetDialogFragment newInstance() {
        return new NoInternetDialogFragment();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_no_internet_connection, null);
        TextView text = view.findViewById(R.id.text_message);
        // The two string resources are joined with ". " into one message.
        text.setText(getString(R.string.no_internet_connection) + ". " + getString(R.string.msg_no_internet_connection_2));
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
    }
}
