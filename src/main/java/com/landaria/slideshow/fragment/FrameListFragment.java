/*
 * Shows a horizontal strip of frames for PreviewActivity. onAttach stores the host activity, and
 * setupViews later hands it to FrameAdapter, so setupViews depends on onAttach having run.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

import core.FrameAdapter;

public class FrameListFragment extends BaseNavigationFragment {
    private PreviewActivity previewActivity;
    private FrameAdapter frameAdapter;
    private RecyclerView frameList;

    @Override
    public void setupViews() {
        frameList = findView(R.id.rvFrame);
        frameAdapter = new FrameAdapter(previewActivity, 0);
        // A grid with span 1 and horizontal orientation lays the items out as a single scrolling
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        frameList.setLayoutManager(gridLayoutManager);
        frameList.setItemAnimator(new DefaultItemAnimator());
        frameList.setAdapter(frameAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // PreviewActivity.
        previewActivity = (PreviewActivity) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_frame, container, false);
    }
}
