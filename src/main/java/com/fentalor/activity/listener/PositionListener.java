package com.fentalor.activity.listener;

/**
 * Reports a list position with its offset, both while it changes and when saved.
 */
public interface PositionListener
{
    void onIndexChanged(int position, int offset);

    void onListChanged(int position, int offset);
}
