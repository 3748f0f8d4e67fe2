package com.fentalor.activity.listener;

/**
 * onLoading reports the busy flag turning on or off; onLoaded signals completion.
 */
public interface LoadingListener {
    void onLoading(boolean isLoading);

    void onLoaded();
}
