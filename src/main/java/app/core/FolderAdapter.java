/*
 * Shows folders in a RecyclerView with native ads mixed in by position, and filters the folders by
 * name. It keeps two lists: folders, the caller's list that is displayed and rewritten in place by
 * filter, and allFolders, a copy that filter reads from. Positions 1, 6, 11 and so on use the ad
 * layout, whose holder extends the folder holder, so every row gets folder data and ad rows also
 * get an ad when AdManager supplied any. A click on a row reports its folder to the
 * FolderClickListener.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.landaria.slideshow.model.Folder;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_AD = 1;
    private Context context;
    private FolderClickListener listener;
    /**
     * Unfiltered copy taken in the constructor and replaced by updateFolders; filter rebuilds the
     * displayed list from it.
     */
    private List<Folder> allFolders;
    /**
     * The list object the caller passed in, not a copy, so the clear and add calls in filter also
     * change the caller's list.
     */
    private List<Folder> folders;
    private RequestOptions imageOptions;
    private int spanCount = 0;

    private List<UnifiedNativeAd> nativeAds;

    public FolderAdapter(Context context, List<Folder> folders, FolderClickListener listener, int spancount) {
        this.spanCount = spancount;
        this.context = context;
        this.folders = folders;
        this.allFolders = new ArrayList<>();
        this.allFolders.addAll(folders);
        this.listener = listener;
        // Thumbnails are center-cropped and decoded at 300 by 300, with placeholder and error
        // drawables shown while loading or on failure.
        this.imageOptions = new RequestOptions().centerCrop().override(300, 300).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_image_error);
        nativeAds = AdManager.getInstance().getNativeAds();
    }

    private void onFolderClicked(Folder folder, View view) {
        listener.onFolderClick(folder);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position with position % 5 == 1 gets the ad layout, and all others, including 0, get
        // the folder layout. Ad rows are not extra rows, because getItemCount is just the folder
        // count.
        return (position % 5 == 1) ? VIEW_TYPE_AD : VIEW_TYPE_FOLDER;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_ad, parent, false);
            return new AdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
            return new FolderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_AD) {
            if (!nativeAds.isEmpty()) {
                // Ads rotate by position: with 3 ads, position 1 shows ad 1, position 6 shows ad 0
                // and position 11 shows ad 2. With no ads the ad view stays as it was inflated.
                UnifiedNativeAd ad = nativeAds.get(position % nativeAds.size());
                populateNativeAd(ad, ((AdViewHolder) holder).adView);
            }
        }

        // Binding goes on for ad rows too, so every position shows the folder at that index. Each
        // folder must hold at least one item, because the path of item 0 feeds the thumbnail; the
        // item count is shown as text.
        final Folder folder = folders.get(position);
        holder.nameView.setText(folder.name);
        holder.pathView.setText("" + folder.items.size());
        Glide.with(context).load(folder.items.get(0).path).apply(imageOptions).into(holder.thumbnail);
        holder.itemView.setOnClickListener(view -> onFolderClicked(folder, view));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * A query of exactly one space returns with no change. Matching is a case-insensitive
     * substring test on the name, so an empty query brings back every folder from allFolders.
     */
    public void filter(String query) {

        if (query.equals(" ")) {
            return;
        }

        folders.clear();
        query = query.toLowerCase();
        for (Folder folder : allFolders) {
            if (folder.name.toLowerCase().contains(query)) {
                folders.add(folder);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the master copy; the displayed list and the view stay as they are until filter
     * runs again.
     */
    public void updateFolders(List<Folder> folders) {
        this.allFolders.clear();
        this.allFolders.addAll(folders);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public interface FolderClickListener {
        void onFolderClick(Folder folder);
    }

    /**
     * Registers each child view with the UnifiedNativeAdView before filling it, and passes the ad
     * in last with setNativeAd. When the ad has no icon, the icon view is emptied.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // A star rating takes precedence. The advertiser is shown only when there is no rating,
        // and it is hidden otherwise.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView pathView;

        public FolderViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.folder_thumbnail);
            nameView = view.findViewById(R.id.folder_name);
            pathView = view.findViewById(R.id.folder_path);
        }
    }

    /**
     * Ad rows reuse the fields of the folder holder, so the ad layout is searched for the same
     * folder view ids as well as ad_view.
     */
    class AdViewHolder extends FolderViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }
}
