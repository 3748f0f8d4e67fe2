/*
 * Shows, as list type 7, the bookmarked songs of the wordbook whose id is kept in the
 * MYALBUM_INDEX preference. ensureWordbookIndex stores the first wordbook when none is saved, and
 * loadWordbookList then fills MusicLibrary's my-album list from MediaRepository in BOOKMARK_ALIGN
 * order. List changes, reorders and onShow may affect the wordbook the player is on. When they do,
 * the playing queue is reset to the my-album list and the count is moved to the current song. An
 * edit-mode flag turns on delete controls in both adapters and lets a long press start a drag.
 */
package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;

import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mediasession.MusicLibrary;
import app.model.MusicItem;
import app.store.MediaRepository;

import java.util.ArrayList;

public class MyAlbumLayout extends BaseLayout {
    /**
     * Only toggleEditMode flips this flag. onItemLongClick reads it to choose between dragging and
     * opening the detail screen.
     */
    private boolean editMode = false;

    public MyAlbumLayout(Context context, Activity act, MessageBoxListener controller) {
        super(context);
        this.activity = act;
        this.controller = controller;
        setListLayout(7);

        ensureWordbookIndex();
    }

    /**
     * The my-album list is refilled in place with clear then addAll, so code holding that same
     * list object sees the new items.
     */
    private void loadWordbookList() {
        // A stored value of -1 means no wordbook is stored. It is passed on to the adapters and
        // the repository without any check.
        int currentIndex = PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1);
        setWordbookIdx(currentIndex);

        MediaRepository repository = new MediaRepository();
        int align = PreferenceUtil.getIntPref(getContext(), "BOOKMARK_ALIGN", 0);
        ArrayList<MusicItem> bookmarkList = MusicLibrary.getMyAlbumSongs();
        bookmarkList.clear();
        bookmarkList.addAll(repository.getBookmarks(currentIndex, align));
        // Calling super directly skips this class's refreshAdapters override. That override would
        // load the bookmarks a second time and could replace the list object.
        super.refreshAdapters();
    }

    private void ensureWordbookIndex() {
        // With an empty serial code nothing loads and the stored index stays untouched.
        if (AppGlobals.getSerialCode().isEmpty()) return;

        int currentIndex = PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1);
        // When nothing is stored, the first wordbook id is fetched and saved. If that id is also
        // -1, the -1 is saved and the list is not loaded.
        if (currentIndex == -1) {
            MediaRepository repository = new MediaRepository();
            currentIndex = repository.getFirstWordbookId();
            PreferenceUtil.putIntPref(context, "MYALBUM_INDEX", currentIndex);
            if (currentIndex == -1) return;
        }

        loadWordbookList();
    }

    private void setWordbookIdx(int wordbookIdx){
        // Either adapter may be null, so each one is checked before it receives the id.
        if (listAdapter != null)
            listAdapter.setPlaylistId(wordbookIdx);

        if (gridAdapter != null)
            gridAdapter.setPlaylistId(wordbookIdx);

    }

    /**
     * When list 7 is playing this wordbook, the queue is reset to the my-album list and the count
     * moves to the current song. If that song is gone, the controller is told.
     */
    @Override
    public void onListChanged(int albumId, int position) {
        super.onListChanged(albumId, position);

        if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && MusicLibrary.getIndex() == albumId) {
            ArrayList<MusicItem> myAlbumSongs = MusicLibrary.getMyAlbumSongs();
            MusicLibrary.setPlayingQueue(myAlbumSongs);
            // Here the current song comes from MusicLibrary.getCurrentSong. onIndexChanged and
            // onShow ask the controller for the current media id instead.
            String songKey = MusicLibrary.getCurrentSong().getItemKey();

            boolean isFound = false;
            for (int i = 0; i < myAlbumSongs.size(); i++) {
                if (myAlbumSongs.get(i).getItemKey().equals(songKey)) {
                    MusicLibrary.setCount(i);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                controller.onPlaybackPaused();
            }
        }
    }

    @Override
    public void refreshAdapters() {
        ArrayList<MusicItem> bookmarks;
        int bookmarkIndex = PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1);

        // With no wordbook chosen, the my-album list becomes a new empty list.
        if(bookmarkIndex == -1)
        {
            // A new empty list replaces the old one instead of clearing the old one in place.
            bookmarks = new ArrayList<>();
            MusicLibrary.setMyAlbumSongs(bookmarks);
        }
        else
        {
            MediaRepository repository = new MediaRepository();
            int align = PreferenceUtil.getIntPref(getContext(), "BOOKMARK_ALIGN", 0);
            bookmarks = repository.getBookmarks(bookmarkIndex, align);

            ArrayList<MusicItem> oldList = MusicLibrary.getMyAlbumSongs();
            // A freshly read list is stored only when equals finds it differs from the old one. An
            // unchanged list therefore keeps the old object in MusicLibrary.
            if (!oldList.equals(bookmarks)) {
                MusicLibrary.setMyAlbumSongs(bookmarks);
            }
        }

        super.refreshAdapters();
    }

    @Override
    public void onIndexChanged(int from, int to) {
        super.onIndexChanged(from, to);

        // Dropping an item on its own slot changes nothing and skips every database write.
        if (from == to) return;
        ArrayList<MusicItem> wordbookList = MusicLibrary.getMyAlbumSongs();
        MusicItem dummyMusic;

        // A copy of the moved item is inserted and the original entry is removed.
        dummyMusic = new MusicItem(wordbookList.get(from));


        // Example with [A,B,C,D], moving 1 to 3: removing index 1 gives [A,C,D], and adding at 3
        // gives [A,C,D,B]. Moving 3 to 1: adding at 1 gives [A,D,B,C,D]. The old D has now shifted
        // to index 4, hence remove(from + 1), which leaves [A,D,B,C].
        if (from < to) {
            wordbookList.remove(from);
            wordbookList.add(to, dummyMusic);
        } else {
            wordbookList.add(to, dummyMusic);
            wordbookList.remove(from + 1);
        }

        for (int i = 0; i < wordbookList.size(); i++) {
            // Every item, not only the moved one, gets its new index as its align value. One
            // repository update is made per item for the stored wordbook.
            wordbookList.get(i).setAlign(i);

            // Update align to DB
            MediaRepository repository = new MediaRepository();
            int bookmarkIndex = PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1);
            repository.updateBookmarkAlign(bookmarkIndex, wordbookList.get(i).getItemid(), i);
        }

        listAdapter.notifyDataSetChanged();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        // The queue is synced only when the player is on this wordbook. The playing queue is then
        // found again by item key. If no key matches, the count keeps its old value.
        if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && MusicLibrary.getIndex() == PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1)) {
            String songKey = controller.getCurrentMediaId();
            MusicLibrary.setPlayingQueue(wordbookList);
            ArrayList<MusicItem> playingQueue = MusicLibrary.getPlayingQueue();
            for (int i=0; i<playingQueue.size(); i++)  {
                if (playingQueue.get(i).getItemKey().equals(songKey)) {
                    MusicLibrary.setCount(i);
                    break;
                }
            }
        }
    }

    public void refreshList() {
        // Rereads the stored wordbook, first choosing the first wordbook if none is saved.
        ensureWordbookIndex();
    }

    public void onShow() {
        // After 100 ms both views scroll back to the top. The 1 ms ticks do nothing.
        new CountDownTimer(100, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                listView.setSelection(0);
                gridView.setSelection(0);
            }
        }.start();

        ensureWordbookIndex();

        // Same queue sync as after a reorder, run only when the player is on the stored wordbook.
        if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && MusicLibrary.getIndex() == PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1)) {
            ArrayList<MusicItem> myAlbumSongs = MusicLibrary.getMyAlbumSongs();
            MusicLibrary.setPlayingQueue(myAlbumSongs);
            String songKey = controller.getCurrentMediaId();
            for (int i = 0; i < myAlbumSongs.size(); i++) {
                if (myAlbumSongs.get(i).getItemKey().equals(songKey)) {
                    MusicLibrary.setCount(i);
                    break;
                }
            }
        }
    }

    public void toggleEditMode() {
        editMode = !editMode;
        if (listAdapter!=null) {
            listAdapter.setShowDelete(editMode);
        }

        if (gridAdapter!=null) {
            gridAdapter.setShowDelete(editMode);
        }

        // super is used so the views redraw with the new delete state without a repository reload.
        super.refreshAdapters();
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setWordbookSelected(int wordbookIndex) {
        // The id is saved first because loadWordbookList reads it back from the preference.
        PreferenceUtil.putIntPref(context, "MYALBUM_INDEX", wordbookIndex);
        loadWordbookList();

        new CountDownTimer(100, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                listView.setSelection(0);
                gridView.setSelection(0);
            }
        }.start();
    }

    public String getWordbookTitle() {
        MediaRepository repository = new MediaRepository();
        String wordbookTitle = repository.getWordbookTitle(PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1));
        // A null or empty title falls back to a fixed default string.
        return wordbookTitle==null || wordbookTitle.isEmpty()?"MangoT Music":wordbookTitle;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode with bookmark sort type 4, a long press starts dragging the item
        if (editMode && listType == 7
                && PreferenceUtil.getIntPref(getContext(), "BOOKMARK_ALIGN", 0) == 4) {
            // The list adapter learns the start position before the drag begins. The pressed view
            // also serves as the drag's local state.
            listAdapter.setDropPosition(position);
            view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
        } else {
            // Otherwise the album list screen opens in mode 1 with the tapped position and this
            // list's type. CLEAR_TOP closes any screens above an existing instance of it.
            Intent intent = new Intent(context, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mode", 1);
            intent.putExtra("array_pos", position);
            intent.putExtra("array_type", listType);
            activity.startActivity(intent);
            // Zero resources disable the transition animation.
            activity.overridePendingTransition(0, 0);
        }
        return true;
    }
}
