/*
 * History page, list type 6, that reads its songs from a local MediaRepository rather than the
 * network, ordered by the HISTORY_ALIGN preference. loadHistory refills the stored history list,
 * refreshAdapters replaces it when the repository differs, and both redraw the adapters. While
 * playback is on the history list, onListChanged and scrollToCurrent reset the playing queue to it
 * and move the count to the current song. An edit mode turns delete controls on or off in both
 * adapters.
 */
package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mediasession.MusicLibrary;

import java.util.ArrayList;

import app.store.MediaRepository;
import app.model.MusicItem;

public class HistoryLayout extends BaseLayout
{
    private boolean editMode = false;

    public HistoryLayout(Context context, Activity activity, MessageBoxListener controller)
    {
        super(context);

        this.activity = activity;
        this.controller = controller;
        this.setListLayout(6);
        loadHistory();
    }

    /**
     * Needs a non-empty serial code; without one, the stored history is left untouched.
     */
    private void loadHistory()
    {
        String serialCode = AppGlobals.getSerialCode();

        if (serialCode.isEmpty())
        {
            return;
        }

        // The list is cleared and refilled in place, unlike refreshAdapters, which stores a
        // different list.
        MusicLibrary.getHistorySongs().clear();

        MediaRepository repository = new MediaRepository();
        int align = PreferenceUtil.getIntPref(getContext(), "HISTORY_ALIGN", 0);

        ArrayList<MusicItem> historyList = repository.getHistory(align);

        if (historyList.size() > 0)
        {
            MusicLibrary.getHistorySongs().addAll(historyList);
        }

        // Calls the base redraw directly, so the repository is not read a second time through the
        // override.
        super.refreshAdapters();
    }

    /**
     * While playback is on history, resets the queue to the history list and looks up the current
     * song by item key. A match sets the count to its index; no match pauses playback through the
     * controller.
     */
    @Override
    public void onListChanged(int albumId, int position)
    {
        super.onListChanged(albumId, position);

        if (MusicLibrary.getPosition() == MusicLibrary.POSITION_HISTORY)
        {
            ArrayList<MusicItem> lastList = MusicLibrary.getHistorySongs();
            MusicLibrary.setPlayingQueue(lastList);

            MusicItem item = null;
            String checkKey = MusicLibrary.getCurrentSong().getItemKey();
            boolean continuePlay = false;

            for (int count = 0; count < lastList.size(); count++)
            {
                item = lastList.get(count);

                if (item.getItemKey().equals(checkKey))
                {
                    MusicLibrary.setCount(count);
                    continuePlay = true;
                    break;
                }
            }

            if (continuePlay == false)
            {
                controller.onPlaybackPaused();
            }
        }
    }

    /**
     * Reads the history from the repository on every redraw and stores it only when it does not
     * equal the current list, then redraws both adapters.
     */
    @Override
    public void refreshAdapters()
    {
        MediaRepository repository = new MediaRepository();
        int align = PreferenceUtil.getIntPref(getContext(), "HISTORY_ALIGN", 0);

        ArrayList<MusicItem> historyList = repository.getHistory(align);

        if (MusicLibrary.getHistorySongs().equals(historyList) == false)
        {
            MusicLibrary.setHistorySongs(historyList);
        }

        super.refreshAdapters();
    }

    public void reloadHistory()
    {
        loadHistory();
    }

    /**
     * Scrolls both views to index 0 after 100 ms, not to the playing item. It then reloads history
     * and, only while playback is on list 6, resets the queue to it and points the count at the
     * controller's current key. With no match, the count is left unchanged.
     */
    public void scrollToCurrent()
    {
        new CountDownTimer(100, 1)
        {
            public void onFinish()
            {
                // When timer is finished
                listView.setSelection(0);
                gridView.setSelection(0);
            }

            public void onTick(long millisUntilFinished)
            {
                // millisUntilFinished    The amount of time until finished.
            }
        }.start();

        loadHistory();

        if (MusicLibrary.getPosition() != MusicLibrary.POSITION_HISTORY)
        {
            return;
        }

        ArrayList<MusicItem> lastList = MusicLibrary.getHistorySongs();
        MusicLibrary.setPlayingQueue(lastList);
        String currentKey = controller.getCurrentMediaId();

        for (int count = 0; count < lastList.size(); count++)
        {
            if (lastList.get(count).getItemKey().equals(currentKey))
            {
                MusicLibrary.setCount(count);
                break;
            }
        }
    }

    /**
     * Flips edit mode, passes the new value to whichever adapters exist, then redraws.
     */
    public void toggleEditMode()
    {
        editMode = !editMode;

        if (listAdapter != null)
        {
            listAdapter.setShowDelete(editMode);
        }

        if (gridAdapter != null)
        {
            gridAdapter.setShowDelete(editMode);
        }

        super.refreshAdapters();
    }

    public boolean getEditMode()
    {
        return editMode;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemLongClick(parent, view, position, id);
        return true;
    }
}
