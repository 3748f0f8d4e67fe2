package com.fentalor.activity.listener;

/**
 * Callbacks of the player screen for its fragments and list pages: the now-playing bar, playback,
 * the manual check after a login, the search screen, the drawer menu, and close.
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
