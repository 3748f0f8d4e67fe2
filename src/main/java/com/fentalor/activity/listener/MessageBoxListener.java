package com.fentalor.activity.listener;

/**
 * Host callbacks for the message box; MessageBoxFragment calls close from its close button.
 */
public interface MessageBoxListener
{
    void onNavBack();

    void onNavForward();

    void onRefresh();

    void onLoad();

    String getTitle();

    void onTitleChanged(String title);

    void onOpenSettings();

    void onMenuOpen();

    void close();
}
