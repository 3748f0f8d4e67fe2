package com.fentalor.activity.listener;

/**
 * setEditMode reports the search list's selection mode turning on or off; updateSaveButton reports a
 * change in the selected songs.
 */
public interface LoadingListener {
    void setEditMode(boolean editMode);

    void updateSaveButton();
}
