/*
 * result starts as the source, and each turn or flip builds a new bitmap from the current result,
 * so steps compound: turning left twice gives a half turn. Done reports a result only when result
 * is no longer the very source object. Pressing done with no step taken goes through onCancelEdit,
 * like cancel. With no source the tool pops itself at once.
 */
package core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.BaseEditFragment;

/**
 * The rotate tool, over the whole editor: turns the picture 90 degrees left or right and flips it
 * horizontally or vertically; done hands the result to the listener, cancel drops it. Either way the
 * tool leaves the activity's back stack.
 */
public class RotateFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * result is compared by identity with source, so any step, even one later undone, counts as a
     * change.
     */
    private Bitmap source, result;
    private Listener listener;
    private ImageView preview;

    public static RotateFragment newInstance(Bitmap source, Listener listener) {
        RotateFragment fragment = new RotateFragment();
        fragment.source = source;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rotate, container, false);
    }

    @Override
    public void onViewReady() {
        if (source == null) {
            activity.getSupportFragmentManager().popBackStack();
            return;
        }
        result = source;
        preview = (ImageView) findView(R.id.iv_rotate_preview);
        preview.setImageBitmap(result);
        for (int id : new int[]{R.id.btn_rotate_left, R.id.btn_rotate_right, R.id.btn_flip_horizontal,
                R.id.btn_flip_vertical, R.id.btn_rotate_done, R.id.btn_rotate_cancel}) {
            findView(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Anything that is not a turn or a flip falls to the last branch and is treated as done or
        // cancel.
        Matrix matrix = new Matrix();
        int id = v.getId();
        if (id == R.id.btn_rotate_left) {
            matrix.postRotate(-90);
        } else if (id == R.id.btn_rotate_right) {
            matrix.postRotate(90);
        } else if (id == R.id.btn_flip_horizontal) {
            matrix.postScale(-1, 1);
        } else if (id == R.id.btn_flip_vertical) {
            matrix.postScale(1, -1);
        } else {
            if (listener != null) {
                // With no listener the tool still closes and the result is dropped.
                if (id == R.id.btn_rotate_done && result != source) listener.onDone(result);
                else listener.onCancelEdit();
            }
            activity.getSupportFragmentManager().popBackStack();
            return;
        }
        // Makes a filtered copy of the whole current result; a 90-degree turn of an 800x600
        // picture gives 600x800.
        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        preview.setImageBitmap(result);
    }

    public interface Listener {
        void onDone(Bitmap result);

        void onCancelEdit();
    }
}
