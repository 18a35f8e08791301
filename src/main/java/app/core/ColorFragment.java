/*
 * Turns taps on three rows of palette swatches and moves of an opacity bar into ColorListener
 * calls for the text sticker being edited. The sticker is read only to set the bar to its alpha.
 * setListener must come before any tap, since the handlers call the listener without a null check.
 * BackgroundFragment also uses addSwatches for its colour row.
 */
package app.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextSticker;

/**
 * Text editor page: the colours of the letters, their outline and their shadow, and the text's
 * opacity.
 */
public class ColorFragment extends Fragment {
    public interface ColorListener {
        void onTextColorChanged(int color);

        void onStrokeColorChanged(int color);

        void onShadowColorChanged(int color);

        void onTextAlphaChanged(int alpha);
    }

    /**
     * Six colours; each row gets one swatch per entry, in this order.
     */
    static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private TextSticker sticker;
    private ColorListener listener;
    /**
     * Null until onViewCreated, so a setSticker call before then only stores the sticker.
     */
    private SeekBar opacityBar;

    public static ColorFragment newInstance(TextSticker sticker) {
        ColorFragment fragment = new ColorFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    public ColorFragment setListener(ColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSticker(TextSticker sticker) {
        this.sticker = sticker;
        // Puts the bar at the sticker's alpha so it starts from the current value.
        if (sticker != null && opacityBar != null) opacityBar.setProgress(sticker.getAlpha());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addSwatches(view.findViewById(R.id.layout_text_colors), color -> listener.onTextColorChanged(color));
        addSwatches(view.findViewById(R.id.layout_stroke_colors), color -> listener.onStrokeColorChanged(color));
        addSwatches(view.findViewById(R.id.layout_shadow_colors), color -> listener.onShadowColorChanged(color));
        opacityBar = view.findViewById(R.id.sb_text_opacity);
        opacityBar.setOnSeekBarChangeListener(new FontFragment.Bar(alpha -> listener.onTextAlphaChanged(alpha)));
        // Applies the stored sticker to the bar now that the bar exists.
        setSticker(sticker);
    }

    /** One square button per palette colour; a tap reports the colour. */
    static void addSwatches(LinearLayout row, FontFragment.Bar.Sink sink) {
        // 32 dp in pixels: at density 2.0 each swatch is 64 by 64 pixels.
        int size = (int) (32 * row.getResources().getDisplayMetrics().density);
        for (int color : PALETTE) {
            View swatch = new View(row.getContext());
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // These margins are raw pixels, not scaled by density.
            params.setMargins(4, 4, 4, 4);
            // Appends to the row, so calling this twice on one row doubles the swatches.
            row.addView(swatch, params);
            // The loop variable is captured, so each swatch reports its own colour.
            swatch.setOnClickListener(v -> sink.accept(color));
        }
    }
}
