/*
 * Turns taps on colour swatches, two picture buttons and an opacity bar into BackgroundListener
 * calls, which the host applies to the text sticker. The sticker given to newInstance or
 * setSticker is read only to copy its colours and to sync the bar. setListener must be called
 * before the view can be tapped, because every handler calls the listener without a null check.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextStickerStyle;
import com.xiaopo.flying.sticker.TextSticker;

/**
 * Text editor page: a background colour behind the text and its opacity, and a picture (a
 * bundled sticker image) as the background or as the letters' texture.
 */
public class BackgroundFragment extends Fragment {
    public interface BackgroundListener {
        /** The background's opacity, 0..255. */
        void onTextBackgroundChanged(int alpha);

        /** A background picture: an asset path. */
        void onBackgroundPictureChanged(String assetPath);

        /** A texture for the letters: an asset path. */
        void onTextTextureChanged(String assetPath);

        /**
         * Receives a whole style, so the colour tap must copy the text and outline colours it
         * leaves unchanged.
         */
        void onStickerUpdated(TextStickerStyle style);
    }

    private TextSticker sticker;
    private BackgroundListener listener;
    /**
     * Null until onViewCreated; a setSticker call before then only stores the sticker.
     */
    private SeekBar opacityBar;

    public static BackgroundFragment newInstance(TextSticker sticker) {
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.sticker = sticker;
        return fragment;
    }

    public BackgroundFragment setListener(BackgroundListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSticker(TextSticker sticker) {
        this.sticker = sticker;
        // Moves the bar to the sticker's background alpha so it matches the sticker now being
        // edited.
        if (sticker != null && opacityBar != null) opacityBar.setProgress(sticker.getBackgroundAlpha());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ColorFragment.addSwatches(view.findViewById(R.id.layout_background_colors), color -> {
            TextStickerStyle style = new TextStickerStyle();
            // Without a sticker, the new style keeps its own default text colour and the outline
            // colour becomes 0.
            style.textColor = sticker != null ? sticker.getTextColor() : style.textColor;
            style.strokeColor = sticker != null ? sticker.getStrokeColor() : 0;
            style.backgroundColor = color;
            listener.onStickerUpdated(style);
        });
        // Fetched once when the view is created; the same first sticker asset serves both buttons.
        String picture = StickerRepository.getInstance().getStickers(1).get(0);
        view.findViewById(R.id.btn_background_picture).setOnClickListener(v -> listener.onBackgroundPictureChanged(picture));
        view.findViewById(R.id.btn_text_texture).setOnClickListener(v -> listener.onTextTextureChanged(picture));
        opacityBar = view.findViewById(R.id.sb_background_opacity);
        opacityBar.setOnSeekBarChangeListener(new FontFragment.Bar(alpha -> listener.onTextBackgroundChanged(alpha)));
        // Syncs the bar now that it exists, for a sticker set before the view.
        setSticker(sticker);
    }
}
