/*
 * Hands the path, URI text and fromEditor flag unchanged to SpeedVideoFragment.newInstance and
 * returns that fragment.
 */
package app.core;

import androidx.fragment.app.Fragment;

/**
 * Builds the speed screen for a video: its path, and its content URI text when the MediaStore gave
 * one (played instead of the path then).
 */
public class SpeedVideoFragmentFactory {

    public static Fragment create(String path, String uri, boolean fromEditor) {
        return SpeedVideoFragment.newInstance(path, uri, fromEditor);
    }
}
