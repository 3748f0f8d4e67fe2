/*
 * Global songs page built on BaseLayout. The constructor stores the activity and controller before
 * setListLayout, since the adapters and click handling need them, and then starts the fetch.
 */
package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mediasession.MusicLibrary;

/**
 * Global songs page: list type 2, loaded from the "global" category into the global songs list.
 */
public class GlobalLayout extends BaseLayout
{
    public GlobalLayout(Context context, Activity activity, MessageBoxListener controller)
    {
        super(context);

        this.activity = activity;
        this.controller = controller;
        this.setListLayout(2);
        super.loadTopSongs(2);
    }

    /**
     * Empties the stored global list before fetching again, so the old songs are gone even if the
     * request fails or is skipped.
     */
    public void reload()
    {
        MusicLibrary.clearGlobalSongs();

        super.loadTopSongs(2);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemLongClick(parent, view, position, id);
        return true;
    }
}
