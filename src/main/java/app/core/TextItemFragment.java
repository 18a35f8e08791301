/*
 * Lists the slideshow's texts from the host's text items and sends the add button and row taps to
 * the PreviewActivity. The host is taken in onAttach and the list is built in onViewCreated, so
 * refreshItems before that does nothing.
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
 * The text tab: an add button and the texts of the slideshow with their windows. The host must
 * be a PreviewActivity.
 */
public class TextItemFragment extends Fragment {
    /**
     * Describes the calls this fragment makes on its host.
     */
    public interface TextItemListener {
        /** Opens the text input. */
        void onAddTextRequested();

        /** A row was tapped: its text becomes the selected sticker. */
        void onStickerClicked(int position, SlideItem item);

        /** The row's delete button: the text is to be taken off the slideshow. */
        void onTextItemDeleted(int position, SlideItem item);
    }

    private PreviewActivity host;
    private OverlayListAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of any other type fails here with ClassCastException.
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
        add.setText(R.string.add_text);
        add.setOnClickListener(v -> host.onAddTextRequested());
        // The adapter shows the host's text items; its events go to the host in the argument order
        // the host methods use, position first.
        adapter = new OverlayListAdapter(host.getTextItems(), false, new OverlayListAdapter.RowListener() {
            @Override
            public void onRowClicked(SlideItem item, int position) {
                // RowListener gives item then position; the host takes position then item.
                host.onStickerClicked(position, item);
            }

            @Override
            public void onTimeClicked(SlideItem item, int position) {
                // The time tap passes item.sourceId and the item, not the row position.
                host.onItemTimeSelected(item.sourceId, item);
            }

            @Override
            public void onDeleteClicked(SlideItem item, int position) {
                // Removal is left to the host, which gets both the row position and the item.
                host.onTextItemDeleted(position, item);
            }
        });
        RecyclerView list = view.findViewById(R.id.rv_overlays);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
    }

    /** Shows the editor's current text list. */
    public void refreshItems() {
        // Null before onViewCreated, so an early call is ignored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
