/*
 * Shows the tools for the selected picture sticker: a horizontal list of transform buttons and an
 * opacity bar. newInstance stores the starting opacity and the listener in fields, and onViewReady
 * wires the views to them once the layout exists. updateSticker moves the bar later, when another
 * sticker is selected. Moves of the bar made by the user reach the listener through
 * onIndexChanged; the done button goes through the activity's back handling.
 */
package core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.libeditimage.customview.StickerEditorCallback;
import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.BaseEditFragment;
import app.core.StickerTransformAdapter;

/**
 * The picture-sticker tool: rotate, move and zoom buttons (StickerTransformAdapter) and an opacity bar
 * (0..255) for the selected sticker. Done closes through the activity's back handling.
 */
public class StickerEditFragment extends BaseEditFragment implements StickerEditorCallback {
    /**
     * Kept so a value given before the view exists is still applied when onViewReady builds the
     * bar.
     */
    private int alpha;
    private StickerTransformAdapter.StickerListener listener;
    private SeekBar opacityBar;

    public static StickerEditFragment newInstance(int alpha, StickerTransformAdapter.StickerListener listener) {
        StickerEditFragment fragment = new StickerEditFragment();
        fragment.alpha = alpha;
        fragment.listener = listener;
        return fragment;
    }

    /** Shows another sticker's opacity. */
    public void updateSticker(int alpha) {
        // Before onViewReady the bar is null; the value then waits in alpha and is applied when
        // the bar is created.
        this.alpha = alpha;
        if (opacityBar != null) opacityBar.setProgress(alpha);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_edit, container, false);
    }

    @Override
    public void onViewReady() {
        RecyclerView tools = (RecyclerView) findView(R.id.recycler_sticker_tools);
        tools.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tools.setAdapter(new StickerTransformAdapter(requireContext()).setListener(listener));
        opacityBar = (SeekBar) findView(R.id.seekbar_sticker_opacity);
        opacityBar.setProgress(alpha);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves by the user are forwarded, so setProgress from updateSticker or
                // onViewReady is not sent back to the listener as a change.
                if (fromUser && listener != null) listener.onIndexChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findView(R.id.btn_sticker_edit_done).setOnClickListener(v -> activity.onBackPressed());
    }
}
