/*
 * Lets the user pick an export resolution with two buttons and writes the chosen width and height
 * into static fields of MyApplication. The values come from two parallel integer arrays and a
 * label array in resources. A choice that VideoCapabilities reports as unsupported is rejected
 * with a toast and the screen stays open. Every accepted or cancelled exit pops this fragment off
 * the back stack.
 */
package com.landaria.slideshow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.VideoCapabilities;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class ChooseResolutionFragment extends BaseNavigationFragment {



    /**
     * Each button overwrites this before checking it, so the initial 720 is not read by either
     * click handler.
     */
    private int selectedResolution = 720;
    /**
     * Time of the last accepted click in ms; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Optional; set through setListener and called only for a confirmed choice, never on close.
     */
    private ChooseResolutionFragment.OnResolutionChosenListener listener;

    @Override
    public void setupViews() {
        // The 1080 button reads index 0 and the 720 button reads index 1 of each array, so the
        // three arrays must keep the same order.
        int[] widths = getResources().getIntArray(R.array.video_resolution_values);
        int[] heights = getResources().getIntArray(R.array.video_height_resolution_values);
        String[] strings = getResources().getStringArray(R.array.video_resolutions);

        findView(R.id.btn_1080).setOnClickListener(view -> onResolution1080Clicked(widths,heights,strings, view));

        findView(R.id.btn_720).setOnClickListener(view ->onResolution720Clicked(widths,heights,strings, view));

        // Tapping R.id.view closes the screen as cancelled: the back stack is popped without
        // calling the listener.
        findView(R.id.view).setOnClickListener(view ->onCloseClicked(view));
    }

    private void onCloseClicked(View view) {
        finishSelection(true);
    }

    private void onResolution1080Clicked(int[] widths,int[] heights,String[] strings, View view) {
        if (isClickAllowed()) {
            selectedResolution = widths[0];
            if (VideoCapabilities.isSupported(selectedResolution)) {
                MyApplication.videoHeight = heights[0];
                // Width comes from the widths array and height from the heights array at the same
                // index. VideoCapabilities is checked against the width value only.
                MyApplication.videoWidth = selectedResolution;
                finishSelection(false);
            } else {
                // When the size is unsupported nothing is stored. The toast appends the label at
                // the same index as the rejected width.
                Toast.makeText(requireContext(), getString(R.string.msg_cannot_export_video) + " " + strings[0], Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onResolution720Clicked(int[] widths,int[] heights,String[] strings, View view) {
        if (isClickAllowed()) {
            selectedResolution = widths[1];
            if (VideoCapabilities.isSupported(selectedResolution)) {
                MyApplication.videoHeight = heights[1];
                MyApplication.videoWidth = selectedResolution;
                finishSelection(false);
            } else {
                Toast.makeText(requireContext(), getString(R.string.msg_cannot_export_video) + " " + strings[1], Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rejects a click that comes less than 500 ms after the last accepted one. For example, with
     * the last click at 10,000 and now at 10,300, the gap of 300 is under 500, so the method
     * returns false. lastClickTime only moves on an accepted click, so rejected clicks do not
     * extend the window.
     */
    private boolean isClickAllowed() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * The isAdded check skips everything once the fragment is detached, so a late click neither
     * calls the listener nor touches the activity.
     */
    private void finishSelection(boolean cancelled) {
        if (isAdded()) {
            if (!cancelled && listener != null) {
                listener.onResolutionChosen();
            }
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public static ChooseResolutionFragment newInstance() {
        Bundle args = new Bundle();

        ChooseResolutionFragment fragment = new ChooseResolutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance().
     */
    public ChooseResolutionFragment setListener(OnResolutionChosenListener listener) {
        this.listener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_resolution, container, false);
    }
    public interface OnResolutionChosenListener {
        void onResolutionChosen();
    }
}
