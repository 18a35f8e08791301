/*
 * Text-sticker style panel with buttons for four typefaces and three alignments and two seek bars
 * for size and letter spacing, each reporting the user's choice to the FontListener. The sticker
 * is only read, to put its current size and spacing on the bars. It can arrive before or after the
 * view exists, so showSticker runs from both setSticker and onViewCreated and does nothing until
 * the sticker and the bars are both there.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextSticker;

/**
 * Text editor page: typeface, alignment, size and letter spacing of the text sticker.
 */
public class FontFragment extends Fragment {
    public interface FontListener {
        void onFontChanged(Typeface typeface, String fontPath);

        void onAlignmentChanged(Layout.Alignment alignment);

        void onTextSizeChanged(int size);

        void onSpacingChanged(int spacing);
    }

    /**
     * FONT_BUTTONS pairs with FONTS by index, and ALIGN_BUTTONS with ALIGNMENTS, so each pair must
     * keep the same length and order.
     */
    private static final int[] FONT_BUTTONS = {R.id.btn_font_sans, R.id.btn_font_serif, R.id.btn_font_mono, R.id.btn_font_bold};
    private static final Typeface[] FONTS = {Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE, Typeface.DEFAULT_BOLD};
    private static final int[] ALIGN_BUTTONS = {R.id.btn_align_left, R.id.btn_align_center, R.id.btn_align_right};
    /**
     * ALIGN_NORMAL and ALIGN_OPPOSITE follow the text direction, so they mean left and right only
     * in left-to-right text.
     */
    private static final Layout.Alignment[] ALIGNMENTS = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
    private TextSticker sticker;
    private FontListener listener;
    private SeekBar sizeBar, spacingBar;

    public static FontFragment newInstance(TextSticker sticker) {
        FontFragment fragment = new FontFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    public FontFragment setListener(FontListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSticker(TextSticker sticker) {
        this.sticker = sticker;
        showSticker();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int i = 0; i < FONT_BUTTONS.length; i++) {
            // Copied into a local on each pass so that each lambda captures its own typeface
            // rather than the loop index.
            Typeface typeface = FONTS[i];
            view.findViewById(FONT_BUTTONS[i]).setOnClickListener(v -> {
                // A click made while no listener is set is ignored.
                if (listener != null) listener.onFontChanged(typeface, null);
            });
        }
        for (int i = 0; i < ALIGN_BUTTONS.length; i++) {
            Layout.Alignment alignment = ALIGNMENTS[i];
            view.findViewById(ALIGN_BUTTONS[i]).setOnClickListener(v -> {
                if (listener != null) listener.onAlignmentChanged(alignment);
            });
        }
        sizeBar = view.findViewById(R.id.sb_text_size);
        spacingBar = view.findViewById(R.id.sb_text_spacing);
        // The bar's progress is passed on unchanged as the text size or the spacing value itself.
        sizeBar.setOnSeekBarChangeListener(new Bar(value -> listener.onTextSizeChanged(value)));
        spacingBar.setOnSeekBarChangeListener(new Bar(value -> listener.onSpacingChanged(value)));
        showSticker();
    }

    private void showSticker() {
        // sizeBar stays null until onViewCreated, so a sticker set earlier is shown once the view
        // has been built.
        if (sticker != null && sizeBar != null) {
            // setProgress clamps to the bar's range, so a size above the bar's maximum shows as a
            // full bar.
            sizeBar.setProgress(sticker.getTextSize());
            spacingBar.setProgress(sticker.getLetterSpacing());
        }
    }

    /** Reports a bar's value when the user moves it. */
    static class Bar implements SeekBar.OnSeekBarChangeListener {
        interface Sink {
            void accept(int value);
        }

        private final Sink sink;

        Bar(Sink sink) {
            this.sink = sink;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only moves made by the user are reported, so the setProgress calls in showSticker do
            // not echo back to the listener.
            if (fromUser) sink.accept(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
