/*
 * Runs the vertical list layout pass inside a try block. An IndexOutOfBoundsException from
 * RecyclerView, raised when the data and the notified changes disagree, is logged instead of
 * ending the app.
 */
package com.landaria.slideshow.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that survives a layout pass racing a change of its list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this exception type is swallowed; other layout failures still propagate.
            e.printStackTrace();
        }
    }
}
