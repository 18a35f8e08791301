/*
 * Turns the four style buttons into requests to the listener, each carrying a mode and the current
 * sticker. The mode is the button's index in BUTTONS minus one, so the order of that array decides
 * which mode each button sends. updateSticker swaps the sticker without rebuilding the buttons,
 * because the click handlers read the field when clicked.
 */
package core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextSticker;

import app.core.BaseEditFragment;

/**
 * The text-sticker tool bar: edit the text (-1), font (0), colour (1), background (2). Done closes
 * through the activity's back handling.
 */
public class TextStickerFragment extends BaseEditFragment {
    private static final int[] BUTTONS = {R.id.btn_text_edit, R.id.btn_text_font, R.id.btn_text_color, R.id.btn_text_background};
    private TextSticker sticker;
    private Listener listener;

    public static TextStickerFragment newInstance(TextSticker sticker) {
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    public TextStickerFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void updateSticker(TextSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_sticker, container, false);
    }

    @Override
    public void onViewReady() {
        for (int i = 0; i < BUTTONS.length; i++) {
            // Index 0 gives -1 (edit text) and index 3 gives 2 (background); reordering BUTTONS
            // changes which mode a button sends.
            final int mode = i - 1;
            findView(BUTTONS[i]).setOnClickListener(v -> {
                // Reads the sticker field at click time, so a later updateSticker is honoured.
                if (listener != null) listener.onTextStyleRequested(mode, sticker);
            });
        }
        findView(R.id.btn_text_sticker_done).setOnClickListener(v -> activity.onBackPressed());
    }

    public interface Listener {
        void onTextStyleRequested(int mode, TextSticker sticker);
    }
}
