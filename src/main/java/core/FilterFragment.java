/*
 * The panel owns the filter choice and calls onImageChanged with each filtered copy. This fragment
 * relays the copy to the listener and tracks whether a filter other than index 0 was applied;
 * isFilterChanged exposes that flag to the host.
 */
package core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edit.filter.FilterPanel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.BaseEditFragment;

/**
 * The filter tool: a FilterPanel over the source bitmap. Each pick sends a filtered copy to the
 * listener; done closes the tool through the activity's back handling (the editor then commits).
 */
public class FilterFragment extends BaseEditFragment implements FilterPanel.Listener {
    private Bitmap source;
    private Listener listener;
    private FilterPanel panel;
    /**
     * The flag is sticky: once a pick with a panel index other than 0 arrives, it stays true, even
     * after going back to index 0.
     */
    private boolean changed;

    public static FilterFragment newInstance(Bitmap source, Listener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.source = source;
        fragment.listener = listener;
        return fragment;
    }

    public boolean isFilterChanged() {
        return changed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewReady() {
        panel = (FilterPanel) findView(R.id.filter_panel);
        panel.setListener(this);
        if (source != null) panel.setSource(source);
        // Done only pops the tool and hands no bitmap over; the listener has already received
        // every filtered copy.
        findView(R.id.btn_filter_done).setOnClickListener(v -> activity.onBackPressed());
    }

    @Override
    public void onImageChanged(Bitmap filtered) {
        changed |= panel.getSelected() != 0;
        if (listener != null) listener.onImageUpdated(filtered);
    }

    public interface Listener {
        void onImageUpdated(Bitmap bitmap);

        void onFilterExited();
    }
}
