package com.fentalor.activity.listener;

/**
 * Reports a list position with its offset, both while it changes and when saved.
 */
public interface PositionListener
{
    void onPositionChanged(int position, int offset);

    void onPositionSaved(int position, int offset);
}
