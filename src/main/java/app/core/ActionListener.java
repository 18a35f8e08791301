/*
 * Gathers every outcome of a pick or panel action in one interface, so one object receives them
 * all.
 */
package app.core;

/**
 * Callbacks of the editor's pick and panel actions that the slideshow editor receives.
 */
public interface ActionListener {
    void onResult(PickResult result);

    void onCancel();

    void onRetry();

    void onClear();

    void onDataCleared();

    void onIndexChanged(int selectedIndex);

    void onPanelClosed();

    void onDelete();
}
