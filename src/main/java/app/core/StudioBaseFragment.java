/*
 * Runs each subclass's initialize right after its view is created, gives subclasses a typed view
 * lookup, and declares the list operations StudioHost calls on the shown tab, such as search,
 * sort, select all and delete selected.
 */
package app.core;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A tab of the studio (made videos, made photos): a list the StudioHost drives through these
 * members. initialize runs once the view exists.
 */
public abstract class StudioBaseFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the views that findView looks up are already in place.
        initialize();
    }

    /**
     * Returns the view typed to whatever the caller assigns it to; getView is null before
     * onCreateView returns or after the view is destroyed, so a call then throws.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return getView().findViewById(id);
    }

    public abstract void initialize();

    public abstract void toggleSelectAll();

    public abstract void confirmDelete(int position);

    public abstract void confirmDeleteSelected();

    public abstract void deleteSelected();

    public abstract void showDetails(int position);

    public abstract void loadVideos();

    public abstract void sortVideos();

    public abstract boolean isValidPosition(int position);

    public abstract void showRenameDialog(int position);

    public abstract void openInExternalPlayer(int position);

    public abstract void clearSelection();

    public abstract boolean hasSelection();

    public abstract StudioHost getParentCallback();

    public abstract void shareVideo(int position);

    public abstract void filterVideos(String query);
}
