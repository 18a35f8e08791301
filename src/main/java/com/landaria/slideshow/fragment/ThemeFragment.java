/*
 * Shows a horizontal strip of themes and applies the tapped theme to the slideshow preview. A tap
 * while MyApplication.isRendering is false applies the theme at once, unless it is already the
 * current one. A tap during rendering only stores the index and waits, and a later change-theme
 * broadcast saves and applies that stored index. Applying a theme updates ThemeManager, restarts
 * the preview in the PreviewActivity the tap came from, and starts ImageCreatorService.
 */
package com.landaria.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;

import app.core.ThemeAdapter;
import app.core.ThemeManager;

public class ThemeFragment extends BaseNavigationFragment {
    private ThemeAdapter themeAdapter;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach by casting the context, so a host that is not a PreviewActivity fails there
     * with a ClassCastException.
     */
    private PreviewActivity hostActivity;
    /**
     * The activity passed with the last tap; applyTheme restarts its slideshow.
     */
    private PreviewActivity clickedActivity;
    /**
     * True only between a tap during rendering and the broadcast that consumes it. A later tap
     * while not rendering clears it, so the stored request is dropped.
     */
    private boolean pendingThemeChange = false;
    /**
     * Index from the last tap during rendering; a newer tap overwrites it, so only the latest
     * request is applied.
     */
    private int pendingThemeIndex = 0;

    @Override
    public void setupViews() {
        // hostActivity is already set here because onAttach runs before the view is created.
        themeAdapter = new ThemeAdapter(hostActivity, ((activity, pos, themes) -> {
            onThemeItemClicked(activity, pos, themes);
        }));

        recyclerView = findView(R.id.rv_themes);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(themeAdapter);

        // Registered once the views exist and unregistered in onDestroy; the receiver only acts
        // while a change is pending.
        requireContext().registerReceiver(themeReceiver, new IntentFilter("ISlideshowMakeraction_change_theme"));
    }

    private void onThemeItemClicked(PreviewActivity activity, int i, ArrayList themes) {
        if (!MyApplication.isRendering) {
            clickedActivity = activity;
            pendingThemeChange = false;
            // Compares object identity with the current theme from ThemeManager, so tapping the
            // theme already in use does nothing.
            if (themes.get(i) != ThemeManager.getInstance(requireContext()).getThemes().get(ThemeManager.getInstance(requireContext()).getCurrentThemeIndex(requireContext()))) {
                applyTheme(i, false);
            }
        } else {
            clickedActivity = activity;
            pendingThemeChange = true;
            pendingThemeIndex = i;
        }
    }

    /**
     * The order matters: apply the theme, refresh the preview, then start ImageCreatorService with
     * the new current theme name. clickedActivity is set by a click before this is reached.
     */
    private void applyTheme(int index, boolean fromReceiver) {
        // Returns early when the fragment is detached, because every later step calls
        // requireContext().
        if (!isAdded()) return;
        MediaUtils.loadLastFolder(requireContext());

        // ThemeManager is updated before the intent is built, so the extra carries the name of the
        // theme just applied.
        ThemeManager.getInstance(requireContext()).applyTheme(ThemeManager.getInstance(requireContext()).getThemes().get(index), requireContext());
        clickedActivity.restartSlideshow();

        Intent intent = new Intent(requireContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", ThemeManager.getInstance(requireContext()).getCurrentThemeName(requireContext()).toString());
        requireContext().startService(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = (PreviewActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && isAdded()) {
                // Without a pending change the broadcast is ignored. Otherwise the flag is cleared
                // first, and then the stored index is saved and applied.
                if (intent.getAction().equals("ISlideshowMakeraction_change_theme") && pendingThemeChange) {
                    pendingThemeChange = false;
                    ThemeManager.getInstance(requireContext()).saveTheme(pendingThemeIndex, requireContext());

                    applyTheme(pendingThemeIndex, true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The try block means a failed unregister does not stop super.onDestroy() from running.
        try {
            requireContext().unregisterReceiver(themeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }
}
