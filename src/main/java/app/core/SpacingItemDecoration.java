/*
 * Reads a dimension resource once, as whole pixels, and insets every item by it on all four sides.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given dimension of space on every side of each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, @DimenRes int spacingRes) {
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items each add their inset, so 8 px gives 16 px between items but 8 px at
        // the list's edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
