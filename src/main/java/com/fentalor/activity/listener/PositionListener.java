package com.fentalor.activity.listener;

/**
 * Reports a row dragged from one position to another, and a row deleted from an album (or the
 * history) at a position.
 */
public interface PositionListener
{
    void onIndexChanged(int from, int to);

    void onListChanged(int albumId, int position);
}
