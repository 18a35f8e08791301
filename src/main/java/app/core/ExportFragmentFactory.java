/*
 * Two static entry points that both return ExportFragment.newInstance(model), so either name gives
 * the same screen with the model in its arguments.
 */
package app.core;

import androidx.fragment.app.Fragment;

import com.landaria.slideshow.videoeditor.ExportModel;

/**
 * Builds the export screen, which follows the ExportService job described by the model.
 */
public class ExportFragmentFactory {

    public static Fragment create(ExportModel model) {
        return ExportFragment.newInstance(model);
    }

    /** The same screen, under the name the merge list uses. */
    public static Fragment createFragment(ExportModel model) {
        return create(model);
    }
}
