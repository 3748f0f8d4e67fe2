package com.fentalor.activity.listener;

/**
 * Called with the view id of the drawer entry that was chosen.
 */
public interface SelectionListener
{
    void showFragmentById(int menuId);
}
