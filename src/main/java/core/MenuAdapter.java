/*
 * Binds each MenuItem's icon resource and title into an item_edit_menu row and reports taps by
 * position only, and that position indexes the list passed in. The list is held as given, not
 * copied, so changes to it show only after the adapter is notified.
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.libeditimage.model.MenuItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

/**
 * The photo editor's tool menu: icon and title per tool; a tap reports the position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    private final Context context;
    private final List<MenuItem> items;
    /**
     * Optional and can be replaced at any time; taps made before it is set are ignored.
     */
    private OnItemSelectedListener listener;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context, not the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_edit_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time so it stays right after the list is notified of
            // moves or inserts.
            if (listener != null) listener.onItemSelected(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu_icon);
            title = itemView.findViewById(R.id.tv_menu_title);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
