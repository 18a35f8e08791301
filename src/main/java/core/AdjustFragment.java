/*
 * Keeps one clamped value per option in values, indexed like OPTION_IDS, and a current option
 * index that the option buttons set. The host's slider feeds setAdjustValue. Each call rebuilds
 * the picture from the untouched source with all four values, not from the last preview, so
 * repeated moves never compound. hasChanges is public so the host can read it when the tool
 * closes.
 */
package core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.BaseEditFragment;

/**
 * The adjust tool: brightness, contrast, saturation and warmth, each -100..100. Picking an option shows
 * the editor's slider at that option's value; a value set on it recomputes the picture from the source
 * with all option values and previews it. Done closes through the activity's back handling.
 */
public class AdjustFragment extends BaseEditFragment implements View.OnClickListener {
    private static final int[] OPTION_IDS = {R.id.btn_adjust_brightness, R.id.btn_adjust_contrast,
            R.id.btn_adjust_saturation, R.id.btn_adjust_warmth};
    private Bitmap source;
    private Listener listener;
    /**
     * These stay 0 until set, so an option not yet touched leaves its part of the colour matrix
     * neutral.
     */
    private final int[] values = new int[OPTION_IDS.length];
    /**
     * This is -1 until an option is picked, and setAdjustValue ignores values until then.
     */
    private int option = -1;
    public boolean hasChanges;

    public static AdjustFragment newInstance(Bitmap source) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.source = source;
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void onViewReady() {
        for (int id : OPTION_IDS) findView(id).setOnClickListener(this);
        findView(R.id.btn_adjust_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_adjust_done) {
            activity.onBackPressed();
            return;
        }
        // Marks only the tapped option as selected and records its index, so the range reported
        // below starts at that option's stored value.
        for (int i = 0; i < OPTION_IDS.length; i++) {
            findView(OPTION_IDS[i]).setSelected(OPTION_IDS[i] == v.getId());
            if (OPTION_IDS[i] == v.getId()) option = i;
        }
        if (listener != null) {
            listener.onAdjustVisibilityChanged(true);
            listener.onAdjustRangeChanged(-100, 100, values[option]);
        }
    }

    /** Sets the picked option to value and previews the recomputed picture. */
    public void setAdjustValue(int value) {
        if (option < 0 || source == null) return;
        // Out-of-range values are clamped: 150 becomes 100 and -130 becomes -100.
        values[option] = Math.max(-100, Math.min(100, value));
        hasChanges = true;
        if (listener != null) listener.onImagePreviewed(adjust(source, values[0], values[1], values[2], values[3]));
    }

    /**
     * Brightness adds v*2.55 to R, G and B; contrast scales about 128 by (100+v)/100; saturation is
     * ColorMatrix.setSaturation(1+v/100); warmth adds v to R and takes v from B. Alpha is kept and every
     * channel is clamped to 0..255.
     */
    static Bitmap adjust(Bitmap src, int brightness, int contrast, int saturation, int warmth) {
        // Each postConcat applies its matrix after what is already in m, so saturation acts first,
        // then contrast, then brightness and warmth.
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(1 + saturation / 100f);
        // For contrast 50, c is 1.5 and t is -64, so a channel value of 200 becomes 236 while 128
        // stays 128.
        float c = (100 + contrast) / 100f, t = 128 * (1 - c);
        m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
        // Brightness 20 gives b of 51; with warmth 10 the offsets become 61 on red, 51 on green
        // and 41 on blue.
        float b = brightness * 2.55f;
        m.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, b + warmth, 0, 1, 0, 0, b, 0, 0, 1, 0, b - warmth, 0, 0, 0, 1, 0}));
        // The result is always a new ARGB_8888 bitmap of the source's size; the source is only
        // read.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    public interface Listener {
        void onAdjustVisibilityChanged(boolean visible);

        void onAdjustRangeChanged(int min, int max, int current);

        void onImagePreviewed(Bitmap bitmap);

        void onEditCommitted();

        void onOriginalPreview(boolean pressed);
    }
}
