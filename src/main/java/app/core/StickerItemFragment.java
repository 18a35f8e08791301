/*
 * Lists the slideshow's image stickers from the host's sticker entries and routes the add button
 * and row taps back to the PreviewActivity. The host is taken in onAttach and the list is built in
 * onViewCreated, so refreshItems before the view exists does nothing.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.model.SlideItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The sticker tab: an add button and the image stickers of the slideshow with their windows.
 * The host must be a PreviewActivity.
 */
public class StickerItemFragment extends Fragment {
    /**
     * Describes the calls this fragment makes on its host.
     */
    public interface StickerItemListener {
        /** Opens the sticker picker. */
        void openStickerPicker();

        /** A row was tapped: its sticker becomes the selected one. */
        void onStickerItemEdit(SlideItem item, int position);

        /** The row's time was tapped: position is the sticker's StickerManager index. */
        void onItemSeek(SlideItem item, int position);
    }

    private PreviewActivity host;
    private OverlayListAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of any other type fails here with ClassCastException at attach, not on a later
        // tap.
        host = (PreviewActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView add = view.findViewById(R.id.btn_add_overlay);
        add.setText(R.string.add_sticker);
        add.setOnClickListener(v -> host.openStickerPicker());
        // The adapter is given the host's sticker entries; each row event is forwarded to the host
        // by the RowListener below.
        adapter = new OverlayListAdapter(host.getStickerEntries(), true, new OverlayListAdapter.RowListener() {
            @Override
            public void onRowClicked(SlideItem item, int position) {
                host.onStickerItemEdit(item, position);
            }

            @Override
            public void onTimeClicked(SlideItem item, int position) {
                // Passes item.sourceId rather than the row position, matching the listener's rule
                // that the seek position is the StickerManager index.
                host.onItemSeek(item, item.sourceId);
            }

            @Override
            public void onDeleteClicked(SlideItem item, int position) {
                // Removal is left to the host, which gets both the item and its row position.
                host.onImageStickerDeleted(item, position);
            }
        });
        RecyclerView list = view.findViewById(R.id.rv_overlays);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
    }

    /** Shows the editor's current sticker list. */
    public void refreshItems() {
        // Null until onViewCreated has built the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
