/*
 * Lists 19 fixed second values for the per-photo duration and highlights the one DurationManager
 * currently holds. A tap hands the position and its value to the listener, then re-binds every row
 * so the highlight is read again.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The choices of seconds per photo, 1 to 10 s in half seconds; the current one (DurationManager)
 * is highlighted.
 */
public class TimeRulerAdapter extends RecyclerView.Adapter<TimeRulerAdapter.Holder> {
    public interface OnTimeSelected {
        void onSelected(int position, float seconds);
    }

    private static final float MIN_SECONDS = 1.0f, STEP = 0.5f;
    /**
     * 19 steps: position 0 is 1.0 s, position 3 is 2.5 s, and position 18 is 1.0 + 18 × 0.5 = 10.0
     * s.
     */
    private static final int COUNT = 19;
    private final Context context;
    private final OnTimeSelected listener;

    public TimeRulerAdapter(Context context, OnTimeSelected listener) {
        this.context = context;
        this.listener = listener;
    }

    private static float valueAt(int position) {
        return MIN_SECONDS + position * STEP;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        float seconds = valueAt(position);
        holder.value.setText(context.getString(R.string.seconds_value, seconds));
        // Exact float comparison works because each half-second value is exact in binary; a stored
        // value off that grid highlights no row.
        holder.value.setSelected(seconds == DurationManager.getInstance().getSecondsPerPhoto(context));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, since the position bound earlier goes stale when rows move.
            int index = holder.getAdapterPosition();
            listener.onSelected(index, valueAt(index));
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return COUNT;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView value;

        Holder(View view) {
            super(view);
            value = view.findViewById(R.id.tv_time_value);
        }
    }
}
