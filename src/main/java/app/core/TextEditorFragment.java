/*
 * Hosts the text-sticker editor panel: a row of buttons moves a pager between time-range, font,
 * color and background pages, and the pages' change callbacks are relayed through the adapter to
 * one TextEditorListener. In edit mode the pager has four pages with the time range first, and a
 * style snapshot is taken so that cancel can restore it. Otherwise it has three pages and no time
 * range. The working range starts at the initial range, the time page updates it, and accept
 * reports it. Callbacks that arrive before setListener are dropped.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landaria.slideshow.custom.CustomViewPager;
import com.landaria.slideshow.libeditimage.model.TextStyle;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.TextSticker;

public class TextEditorFragment extends BaseEditFragment implements View.OnClickListener {

    private static final int TAB_LIMIT = 2;
    /**
     * Current pager page. In edit mode 0 is time, 1 font, 2 color and 3 background; otherwise 0 is
     * font, 1 color and 2 background, so the same number means a different page in each mode.
     */
    private int tabIndex = 0;
    /**
     * Sent back unchanged in onAccepted and onCancelled. When true, initViews pushes the sticker
     * and range to the pages as soon as the view is built.
     */
    private boolean isNewText = false;

    public interface TextEditorListener {
        void onTextTextureChanged(String assetPath);
        void onTextSizeChanged(int size);
        void onTextColorChanged(int color);
        void onStrokeColorChanged(int color);
        void onFontChanged(Typeface typeface, String fontFamily);
        void onShadowColorChanged(int color);
        void onAlignmentChanged(Layout.Alignment alignment);
        void onTextBackgroundChanged(int alpha);
        void onEditTextRequested(TextSticker sticker);
        void onCancelled(boolean isNew, TextStyle style);
        void onBackgroundPictureChanged(String assetPath);
        void onAccepted(boolean isNew, long start, long end);
        void onStickerUpdated(com.xiaopo.flying.sticker.TextStickerStyle update);
        void onTextAlphaChanged(int alpha);
        void onSpacingChanged(int spacing);
    }

    /**
     * Null until setListener is called; every relay and button handler checks it, so events that
     * arrive before then are dropped.
     */
    private TextEditorListener listener = null;

    /**
     * Sticker the pages are created for. The adapter reads it only when a page is first created,
     * so later changes reach existing pages through refreshChildFragments.
     */
    private TextSticker sticker;
    
    private ImageView durationIcon;
    private ImageView fontIcon;
    private ImageView colorIcon;
    private ImageView backgroundIcon;
    private ImageView keyboardIcon;
    private ImageView acceptIcon;

    private CustomViewPager viewPager;
    private long totalDuration;
    /**
     * Range the editor was opened or rebound with. It is handed to the time page when that page is
     * created and is stored in the cancel snapshot.
     */
    private long initialStart;
    private long initialEnd;
    /**
     * Working range. initViews resets it to the initial range, onRangeChanged overwrites it, and
     * accept reports it.
     */
    private long startTime;
    private long endTime;
    private boolean isEditMode;
    /**
     * Sticker style captured when an edit-mode view is built and handed to onCancelled. It stays
     * null if no edit-mode view has been built.
     */
    private TextStyle textState;

    /**
     * Marks the current page's button as selected, with the pressed drawable and zero padding; the
     * other buttons get the normal drawable and 2px padding. Each check has an edit-mode form and
     * a non-edit form because the pages shift by one. For example, tabIndex 2 highlights color in
     * edit mode but background otherwise.
     */
    private void updateIconStates() {
        fontIcon.setImageResource(
                (tabIndex == 0 && !isEditMode) || (tabIndex == 1 && isEditMode) ?
                        R.drawable.ic_text_font_press : R.drawable.ic_text_font_normal);

        backgroundIcon.setImageResource(
                (tabIndex == 2 && !isEditMode) || (tabIndex == 3 && isEditMode) ?
                        R.drawable.ic_background_new_selected : R.drawable.ic_background_new_normal);

        durationIcon.setImageResource(
                (tabIndex == 0) ?
                        R.drawable.ic_time : R.drawable.ic_time_unselected);

        colorIcon.setImageResource(
                (tabIndex == 1 && !isEditMode) || (tabIndex == 2 && isEditMode) ?
                        R.drawable.ic_color_wheel_selected : R.drawable.ic_color_wheel_normal);
        // Unlike its drawable, the duration padding drops to zero only in edit mode.
        if (tabIndex == 0 && isEditMode) {
            durationIcon.setPadding(0, 0, 0, 0);
        } else {
            durationIcon.setPadding(2, 2, 2, 2);
        }
        if (tabIndex == 0 && !isEditMode || tabIndex == 1 && isEditMode) {
            fontIcon.setPadding(0, 0, 0, 0);
        } else {
            fontIcon.setPadding(2, 2, 2, 2);
        }
        if (tabIndex == 1 && !isEditMode || tabIndex == 2 && isEditMode) {
            colorIcon.setPadding(0, 0, 0, 0);
        } else {
            colorIcon.setPadding(2, 2, 2, 2);
        }
        if (tabIndex == 2 && !isEditMode || tabIndex == 3 && isEditMode) {
            backgroundIcon.setPadding(0, 0, 0, 0);
        } else {
            backgroundIcon.setPadding(2, 2, 2, 2);
        }
    }
    /**
     * Builds the panel from the current fields: it resets the working range, wires every button to
     * onClick, installs a fresh adapter on the current page and, in edit mode, snapshots the
     * sticker's style. bindSticker runs it again, so each call replaces both the adapter and the
     * snapshot.
     */
    private void initViews(View view) {
        // Discards any range picked earlier, so a rebuild starts from the initial range.
        startTime = initialStart;
        endTime = initialEnd;
        view.findViewById(R.id.btn_duration).setOnClickListener(this);
        // The duration and cancel buttons are shown only in edit mode, matching the extra time
        // page.
        view.findViewById(R.id.btn_duration).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_keyboard).setOnClickListener(this);
        view.findViewById(R.id.btn_font).setOnClickListener(this);
        view.findViewById(R.id.btn_color).setOnClickListener(this);
        view.findViewById(R.id.btn_background).setOnClickListener(this);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        
        // Initialize icon references
        durationIcon = view.findViewById(R.id.img_duration);
        fontIcon = view.findViewById(R.id.img_font);
        colorIcon = view.findViewById(R.id.img_color);
        backgroundIcon = view.findViewById(R.id.img_background);
        keyboardIcon = view.findViewById(R.id.img_keyboard);
        acceptIcon = view.findViewById(R.id.img_accept);

        viewPager = view.findViewById(R.id.view_pager);
        TextPagerAdapter pagerAdapter = new TextPagerAdapter(getChildFragmentManager(), isEditMode);
        viewPager.setAdapter(pagerAdapter);
        // Equals the page count, which covers every other page, so all pages stay created and
        // refreshChildFragments can reach each of them.
        viewPager.setOffscreenPageLimit(isEditMode ? 4 : 3);
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // tabIndex must be valid for the mode: 0–3 in edit mode, 0–2 otherwise.
        viewPager.setCurrentItem(tabIndex);
        updateIconStates();
        keyboardIcon.setPadding(2, 2, 2, 2);
        acceptIcon.setPadding(2, 2, 2, 2);
        // Copies every style value the editor can change, plus the initial range, so onCancelled
        // can put the sticker back as it was when this view was built.
        if (isEditMode) {
            textState = new TextStyle();
            textState.text = sticker.getText();
            textState.textColor = sticker.getTextColor();
            textState.strokeColor = sticker.getStrokeColor();
            textState.alpha = sticker.getSavedAlpha();
            textState.opacity = sticker.getSavedBackgroundAlpha();
            textState.spacing = sticker.getLetterSpacing();
            textState.shadowColor = sticker.getShadowColor();
            textState.textSize = sticker.getTextSize();
            textState.alignment = sticker.getAlignment();
            textState.fontPath = sticker.getFontPath();
            textState.typeface = sticker.getTextPaint().getTypeface();
            textState.startTime = initialStart;
            textState.endTime =  initialEnd;
        }
        // New text pushes the sticker and initial range to the pages right away. Pages not yet
        // added to the child manager are skipped by refreshChildFragments.
        if (isNewText){
            refreshChildFragments(sticker, initialStart, initialEnd);
        }
    }

    /**
     * Leaves the range at zero and edit mode and new-text off, so the pager gets the three style
     * pages and no time page.
     */
    public static TextEditorFragment newInstance(int tabIndex, TextSticker sticker) {
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.sticker = sticker;
        fragment.tabIndex = tabIndex;
        return fragment;
    }

    /**
     * Stores everything initViews and the adapter read. start and end become the initial range
     * and, on the next initViews, the working range too.
     */
    public static TextEditorFragment newInstanceWithRange(int tabIndex, TextSticker sticker,
                                                          long totalDuration, long start, long end,
                                                          boolean isEditMode, boolean isNew) {
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.sticker = sticker;
        fragment.tabIndex = tabIndex;
        fragment.totalDuration = totalDuration;
        fragment.initialStart = start;
        fragment.initialEnd = end;
        fragment.isEditMode = isEditMode;
        fragment.isNewText = isNew;
        return fragment;
    }

    /**
     * Returns this so the call can be chained onto a factory call.
     */
    public TextEditorFragment setListener(TextEditorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override public void onViewReady() {
        initViews(getView());
    }

    /**
     * Pushes a sticker to the added font, color and background pages and a range to the added time
     * page, because pages already created keep what getItem gave them. It also replaces
     * this.sticker. The parameters shadow startTime and endTime, so the working range is left
     * alone here. sticker must not be null, since the log line reads it first.
     */
    public void refreshChildFragments(TextSticker sticker, long startTime, long endTime) {
        Logger.debug("vvvvvvvv get opacity= " + sticker.getAlpha());
        this.sticker = sticker;
        // Pages that are not added get no update.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                if (fragment instanceof FontFragment) {
                    if (fragment.isAdded())
                        ((FontFragment) fragment).setSticker(sticker);
                }
                if (fragment instanceof ColorFragment) {
                    if (fragment.isAdded())
                        ((ColorFragment) fragment).setSticker(sticker);
                }
                if (fragment instanceof BackgroundFragment) {
                    if (fragment.isAdded())
                        ((BackgroundFragment) fragment).setSticker(sticker);
                }
                if (fragment instanceof TimeRangeDialogFragment) {
                    if (fragment.isAdded())
                        ((TimeRangeDialogFragment) fragment).setRange(startTime, endTime);
                }
            }
        }
    }

    /**
     * Points the editor at another text sticker (one tapped on the canvas while the editor is
     * open): its range becomes the working and initial range, its look the one a cancel restores.
     */
    public void bindSticker(TextSticker sticker, long start, long end) {
        // The new range becomes both the initial range and the working range, so accept reports it
        // until the time page changes it.
        initialStart = startTime = start;
        initialEnd = endTime = end;
        // With a view, the panel is rebuilt for the new sticker, which replaces the adapter and
        // retakes the cancel snapshot. When isNewText is set, initViews already refreshes the
        // pages, so the refresh below makes a second pass.
        if (getView() != null) {
            this.sticker = sticker;
            initViews(getView());
        }
        // Runs even without a view, and in that case it is what assigns this.sticker.
        refreshChildFragments(sticker, start, end);
    }

    private void setColorTabSelected(boolean selected) {
        // Currently has no effect.
    }

    @SuppressLint("NonConstantResourceId") @Override public void onClick(View view) {
        // Clicks can arrive after the fragment is detached; requireActivity below would then
        // throw.
        if (!isAdded()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_accept:
                // Only edit mode reports the range to the listener; the other mode goes back
                // without calling onAccepted.
                if (isEditMode) {
                    if (listener != null) {
                        Logger.debug("aaaaaaaaaaaa 2222222222222222222222         start=" + startTime + "   end=" + endTime);
                        listener.onAccepted(isNewText, startTime, endTime);
                    }
                    requireActivity().getSupportFragmentManager().popBackStack();
                } else {
                    activity.onBackPressed();
                }
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    // Passes the snapshot from initViews so the caller can undo the edits, then
                    // leaves the editor.
                    listener.onCancelled(isNewText, textState);
                }
                requireActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_keyboard:
                if (listener != null) {
                    // Hands over the current sticker, which bindSticker or refreshChildFragments
                    // may have swapped.
                    listener.onEditTextRequested(sticker);
                }
                break;

            case R.id.btn_font:
                if (tabIndex == 1) setColorTabSelected(false);
                // Tab buttons pick the page for the current mode; for example, color is page 2 in
                // edit mode and page 1 otherwise.
                tabIndex = isEditMode ? 1 : 0;
                viewPager.setCurrentItem(tabIndex);
                updateIconStates();
                break;

            case R.id.btn_color:
                if (tabIndex != 1) setColorTabSelected(true);
                tabIndex = isEditMode ? 2 : 1;
                viewPager.setCurrentItem(tabIndex);
                updateIconStates();
                break;

            case R.id.btn_background:
                if (tabIndex == 1) setColorTabSelected(false);
                tabIndex = isEditMode ? 3 : 2;
                viewPager.setCurrentItem(tabIndex);
                updateIconStates();
                break;
            case R.id.btn_duration:
                // Time is page 0 in both modes, but its button is visible only in edit mode.
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                updateIconStates();
                break;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    @Override public void onDestroyView() {
        // Null when the view is destroyed before initViews has run.
        if (colorIcon != null) {
            colorIcon.clearAnimation();
        }
        super.onDestroyView();
    }

    /**
     * Reports a cancel with the snapshot, which is null if no edit-mode view was built. Unlike the
     * cancel button, it does not pop the back stack itself.
     */
    @Override public void onBackRequested() {
        if (listener != null) {
            listener.onCancelled(isNewText, textState);
        }
    }

    /**
     * Creates the pages and implements each page's listener interface, relaying every change to
     * the outer listener with a null check. As an inner class it reads the outer fields when
     * getItem runs, so each page gets the sticker and range current at its creation.
     */
    private class TextPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements FontFragment.FontListener, ColorFragment.ColorListener, BackgroundFragment.BackgroundListener, TimeRangeDialogFragment.TimeRangeListener {

        /**
         * Copied from the outer field at construction, so getItem and getCount agree on the page
         * layout.
         */
        private boolean isEditMode = false;

        TextPagerAdapter(FragmentManager fm, boolean isEditMode) {
            super(fm);
            this.isEditMode = isEditMode;
        }

        @androidx.annotation.NonNull
        @Override
        public Fragment getItem(int position) {
            if (isEditMode) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        // The time page is given the total length and the initial range, not the
                        // working range.
                        TimeRangeDialogFragment timeRangeDialogFragment = TimeRangeDialogFragment.create(totalDuration, initialStart, initialEnd, isNewText, true, this);
                        fragment = timeRangeDialogFragment;
                        break;
                    case 1:
                        fragment = FontFragment.newInstance(sticker).setListener(this);
                        break;
                    case 2:
                        fragment = ColorFragment.newInstance(sticker).setListener(this);
                        break;
                    case 3:
                        fragment = BackgroundFragment.newInstance(sticker).setListener(this);
                        break;
                }
                return fragment;
            } else {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = FontFragment.newInstance(sticker).setListener(this);
                        break;
                    case 1:
                        fragment = ColorFragment.newInstance(sticker).setListener(this);
                        break;
                    case 2:
                        fragment = BackgroundFragment.newInstance(sticker).setListener(this);
                        break;
                }
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // Must match the page mapping in getItem and the offscreen limit set in initViews.
            return isEditMode ? 4 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void onBackgroundPictureChanged(String assetPath) {
            // Unlike the other relays, a null path is dropped here.
            if (listener != null && assetPath != null) {
                listener.onBackgroundPictureChanged(assetPath);
            }
        }

        @Override
        public void onFontChanged(Typeface typeface, String fontFamily) {
            if (listener != null) {
                listener.onFontChanged(typeface, fontFamily);
            }
        }

        @Override
        public void onTextSizeChanged(int size) {
            if (listener != null) {
                listener.onTextSizeChanged(size);
            }
        }

        @Override
        public void onTextColorChanged(int color) {
            if (listener != null) {
                listener.onTextColorChanged(color);
            }
        }

        @Override
        public void onShadowColorChanged(int color) {
            if (listener != null) {
                listener.onShadowColorChanged(color);
            }
        }

        @Override
        public void onAlignmentChanged(Layout.Alignment alignment) {
            if (listener != null) {
                listener.onAlignmentChanged(alignment);
            }
        }

        @Override
        public void onTextAlphaChanged(int alpha) {
            if (listener != null) {
                listener.onTextAlphaChanged(alpha);
            }
        }

        @Override
        public void onTextBackgroundChanged(int alpha) {
            if (listener != null) {
                listener.onTextBackgroundChanged(alpha);
            }
        }

        @Override
        public void onRangeCancelled(boolean repeat) {

        }

        /**
         * This is the only callback that changes the working range; accept later reports it.
         */
        @Override
        public void onRangeChanged(long start, long end, boolean repeat) {
            startTime = start;
            endTime = end;
        }

        @Override
        public void onRangeApplied(long start, long end, boolean repeat) {

        }

        @Override
        public void onTextTextureChanged(String assetPath) {
            if (listener != null) {
                listener.onTextTextureChanged(assetPath);
            }
        }

        @Override
        public void onSpacingChanged(int spacing) {
            if (listener != null) {
                listener.onSpacingChanged(spacing);
            }
        }

        @Override
        public void onStrokeColorChanged(int color) {
            if (listener != null) {
                listener.onStrokeColorChanged(color);
            }
        }

        @Override
        public void onStickerUpdated(com.xiaopo.flying.sticker.TextStickerStyle update) {
            if (listener != null) {
                listener.onStickerUpdated(update);
            }
        }
    }
}
