/*
 * Shows a vertical list of time values from TimeRulerAdapter and pushes each picked value into the
 * host PreviewActivity. onAttach captures the host, so the fragment can only be attached to a
 * PreviewActivity; any other host fails the cast.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TimeRulerAdapter;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class TimeRulerFragment extends BaseNavigationFragment {

    private PreviewActivity previewActivity;

    public static TimeRulerFragment newInstance() {

        Bundle args = new Bundle();
        TimeRulerFragment fragment = new TimeRulerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onTimeChanged(int pos, float itemValue) {
        // The field is written before the callback runs, so the host sees the new seconds per
        // photo when it reacts.
        previewActivity.secondsPerPhoto = itemValue;
        previewActivity.onSecondsPerPhotoChanged(itemValue);
    }

    @Override
    public void setupViews() {

        TimeRulerAdapter adapter = new TimeRulerAdapter(requireContext(), this::onTimeChanged);

        RecyclerView recycler = findView(R.id.rv_time);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Fixed size tells RecyclerView that adapter changes never resize the list view itself.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        previewActivity = (PreviewActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_time, container, false);
    }
}
