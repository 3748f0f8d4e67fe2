package com.fentalor.activity.listener;

/**
 * Host callbacks for the message box; MessageBoxFragment calls close from its close button.
 */
public interface MessageBoxListener
{
    void hideMusicGroup();

    void showManualIfNeeded();

    void disconnectController();

    void onPlaybackPaused();

    String getCurrentMediaId();

    void togglePlayback(String mediaId);

    void showSearchFragment();

    void openDrawerMenu();

    void close();
}
