package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mediasession.MusicLibrary;

public class ListLayout4 extends BaseLayout {
    public ListLayout4(Context context, Activity act, MessageBoxListener controller) {
        super(context);
        this.activity = act;
        this.controller = controller;
        setListLayout(4);
        loadTopSongs(4);
    }

    public void refreshList() {
        // The cached list is cleared before the reload, so the list is rebuilt from new data.
        MusicLibrary.clearFeaturedSongs();
        loadTopSongs(4);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no ordinary item click follows it.
        super.onItemLongClick(parent, view, position, id);
        return true;
    }
}
