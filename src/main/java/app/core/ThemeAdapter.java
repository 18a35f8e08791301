/*
 * Binds each row to ThemeManager's theme list, read at bind time, so the rows and the count always
 * follow that shared list. The highlight compares each row with the stored current index; a tap
 * calls the listener and then rebinds every row.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;

/**
 * The transition themes by name; the current theme is highlighted. A tap hands the host the
 * position and ThemeManager's theme list itself.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    public interface ThemeClick {
        void onClick(PreviewActivity activity, int position, ArrayList themes);
    }

    private final PreviewActivity activity;
    private final ThemeClick listener;

    public ThemeAdapter(PreviewActivity activity, ThemeClick listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The manager is a singleton, so every bind reads the same list.
        ThemeManager manager = ThemeManager.getInstance(activity);
        holder.name.setText(manager.getThemes().get(position).toString());
        // The current index comes from the preferences, so a row is highlighted only once the
        // listener has stored its index.
        holder.name.setSelected(position == manager.getCurrentThemeIndex(activity));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, and the listener runs before the rebind so any
            // index it stores is already shown.
            listener.onClick(activity, holder.getAdapterPosition(), manager.getThemes());
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return ThemeManager.getInstance(activity).getThemes().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_theme_name);
        }
    }
}
