package com.fentalor.activity.listener;

/**
 * setEditMode reports the busy flag turning on or off; updateSaveButton signals completion.
 */
public interface LoadingListener {
    void setEditMode(boolean isLoading);

    void updateSaveButton();
}
