/*
 * Supplies the editor's ViewPager with one new fragment per tab position, built on demand by
 * FragmentPagerAdapter. getCount fixes the tab count, and getItem maps each index to its panel.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.fragment.AddMusicFragment;
import com.landaria.slideshow.fragment.FrameListFragment;
import com.landaria.slideshow.fragment.ThemeFragment;
import com.landaria.slideshow.fragment.TimeRulerFragment;
import com.landaria.slideshow.fragment.TimelinePreviewFragment;

/**
 * The seven panels of the slideshow editor, in tab order: transition, frame, sticker, text,
 * music, time, photos.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the number of positions getItem distinguishes; position 6 is reached only through
     * the default branch.
     */
    public static final int PAGE_COUNT = 7;

    public PreviewPagerAdapter(FragmentManager fm, PreviewActivity activity) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet, so panels are not rebuilt on every swipe.
        switch (position) {
            case 0:
                return new ThemeFragment();
            case 1:
                return new FrameListFragment();
            case 2:
                return new StickerItemFragment();
            case 3:
                return new TextItemFragment();
            case 4:
                return AddMusicFragment.newInstance();
            case 5:
                return TimeRulerFragment.newInstance();
            // Any index other than 0 to 5, including 6, falls here.
            default:
                return TimelinePreviewFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
