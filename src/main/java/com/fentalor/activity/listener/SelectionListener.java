package com.fentalor.activity.listener;

/**
 * Called with the position of the item that was chosen.
 */
public interface SelectionListener
{
    void showFragmentById(int position);
}
