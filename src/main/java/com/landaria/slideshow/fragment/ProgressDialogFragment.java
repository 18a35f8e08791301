/*
 * Shows a modal "please wait" dialog on a transparent window with no title, which the back key,
 * the search key and outside touches cannot dismiss, so whoever shows it must dismiss it.
 */
package com.landaria.slideshow.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.landaria.slideshow.custom.indicators.AVLoadingIndicatorView;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before the fragment's view becomes the dialog
        // content, because a window feature cannot be requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so search and back never reach the dialog's
                // default handling; all other keys pass through.
                return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params in the layout file are not applied;
        // DialogFragment places the returned view in the dialog window.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null, false);
        TextView message = view.findViewById(R.id.crop_tv);
        message.setText(R.string.please_wait);
        AVLoadingIndicatorView loadingIndicatorView = view.findViewById(R.id.crop_loading);
        return view;
    }
}
