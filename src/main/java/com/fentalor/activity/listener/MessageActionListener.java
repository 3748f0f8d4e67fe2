package com.fentalor.activity.listener;

/**
 * Callbacks for a tap and a long press on one message, passed as a string.
 */
public interface MessageActionListener
{
    void onAuthSelected(String msg);

    void onAccessCodeRequested(String msg);
}
