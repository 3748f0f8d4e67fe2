package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mediasession.MusicLibrary;

public class ListLayout0 extends BaseLayout {
    public ListLayout0(Context context, Activity act, MessageBoxListener controller) {
        super(context);
        this.activity = act;
        this.controller = controller;
        // The same list number is used for the layout and the load. Keep the two equal.
        setListLayout(0);
        loadTopSongs(0);
    }

    public void refreshList() {
        // The cached list is cleared before the reload, so the list is rebuilt from new data.
        MusicLibrary.clearAllSongs();
        loadTopSongs(0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no ordinary item click follows it.
        super.onItemLongClick(parent, view, position, id);
        return true;
    }
}
