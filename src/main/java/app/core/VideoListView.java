/*
 * Adapts the generic row events of SimpleVideoListAdapter to named picking calls, so an
 * implementer writes only the three onVideo methods and inherits the mapping.
 */
package app.core;

/**
 * Holds the listener of a video list that picks and unpicks videos by position. A list adapter's
 * taps reach it through the defaults below.
 */
public final class VideoListView {

    private VideoListView() {
    }

    public interface OnVideoPickedListener extends SimpleVideoListAdapter.OnVideoItemClickListener {
        void onVideoSelected(int index);

        void onVideoDeselected(int index);

        boolean onVideoLongClick(int index);

        @Override
        default void onItemClick(int position) {
            onVideoSelected(position);
        }

        /**
         * A checked-row event is reported as a deselection of that index.
         */
        @Override
        default void onItemChecked(int position) {
            onVideoDeselected(position);
        }

        @Override
        default boolean onItemLongClick(int position) {
            return onVideoLongClick(position);
        }
    }
}
