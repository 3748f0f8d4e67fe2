package com.fentalor.activity.listener;

/**
 * Callbacks from the coupon list: a coupon chosen as the default, and a coupon to delete, each
 * passed as its serial code.
 */
public interface MessageActionListener
{
    void onAuthSelected(String serialCode);

    void onAuthDeleteRequested(String serialCode);
}
