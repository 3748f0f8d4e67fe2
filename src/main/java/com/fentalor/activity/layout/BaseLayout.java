/*
 * Shared base for the music list pages: it shows one song list from MusicLibrary, chosen by
 * listType, in both a ListView and a GridView, and plays the song when one is tapped. Subclasses
 * set activity and controller, then call setListLayout to inflate the views and build the
 * adapters, then loadTopSongs to fetch a category. Fetched songs are normalized, written into the
 * matching MusicLibrary list, and the adapters are told to redraw. Search goes another way:
 * searchSongs asks for pages of 50, and showPage passes each page to the list adapter with a flag
 * set only for page 1. The scroll listener then asks for the next page.
 */
package com.fentalor.activity.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.adapter.GridMusicAdapter;
import com.fentalor.activity.adapter.ListMusicAdapter;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.activity.listener.PositionListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.model.EmptyModel;
import app.model.MusicItem;
import app.model.MusicList;
import app.model.PagedResult;
import app.net.AgreementChecker;
import app.net.ApiResponse;
import app.net.NetworkManager;
import app.layout.LayoutUtil;

public class BaseLayout extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PositionListener, AbsListView.OnScrollListener
{
    /**
     * Context given to the constructor, used for inflating, preferences and adapters.
     */
    protected Context context = null;
    /**
     * Set by subclasses before setListLayout, since both adapters are built with it and
     * onItemLongClick starts activities through it.
     */
    protected Activity activity = null;
    protected View layoutView = null;

    /**
     * Playback controller; onItemClick calls it, so it must be set before the first tap.
     */
    protected MessageBoxListener controller = null;

    protected ListView listView = null;
    protected GridView gridView = null;
    protected ListMusicAdapter listAdapter = null;

    protected GridMusicAdapter gridAdapter = null;
    /**
     * Codes 0..7 map to the newest, korean, global, 7080, trot, medley, history and my-album lists.
     * applyMediaList also accepts 128 for search results.
     */
    protected int listType = 0;

    /**
     * Last search page answered with status 200; it starts at 1, and showPage scrolls back to the
     * top only while it is 1.
     */
    private int page = 1;
    /**
     * Raw, unencoded search text, kept so scrolling to the end asks for the next page of the same
     * search.
     */
    private String keyword = "";
    // True from a search request until its answer, so the list end asks for the next page once.
    private boolean loadingPage = false;

    public BaseLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public BaseLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Mode 0 shows the list and hides the grid, mode 1 does the reverse, and other values change
     * nothing. Both views must already exist from setListLayout.
     */
    public void setViewMode(int mode)
    {
        switch (mode)
        {
            case 0:
                listView.setVisibility(VISIBLE);
                gridView.setVisibility(GONE);
                break;

            case 1:
                listView.setVisibility(GONE);
                gridView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onIndexChanged(int position, int count)
    {

    }

    /**
     * These PositionListener callbacks do nothing at this level; HistoryLayout overrides
     * onListChanged and still calls this one first.
     */
    @Override
    public void onListChanged(int position, int count)
    {

    }

    /**
     * Finds the playing song in the list for listType by item id and scrolls to it. The
     * MUSIC_LIST_TYPE preference picks the view: 0 scrolls the list, any other value the grid.
     * Only the first match is used, and with no match nothing scrolls.
     */
    public void selectCurrentSong()
    {
        int hitPos = 0;
        ArrayList<MusicItem> lastList = null;

        switch (listType)
        {
            case 0:
                lastList = MusicLibrary.getNewestSongs();
                break;

            case 1:
                lastList = MusicLibrary.getKoreanSongs();
                break;

            case 2:
                lastList = MusicLibrary.getGlobalSongs();
                break;

            case 3:
                lastList = MusicLibrary.get7080Songs();
                break;

            case 4:
                lastList = MusicLibrary.getTrotSongs();
                break;

            case 5:
                lastList = MusicLibrary.getMedleySongs();
                break;

            case 6:
                lastList = MusicLibrary.getHistorySongs();
                break;

            case 7:
                lastList = MusicLibrary.getMyAlbumSongs();
                break;
        }

        int displayMode = PreferenceUtil.getIntPref(context, "MUSIC_LIST_TYPE", 0);

        for (int count = 0; count < lastList.size(); count++)
        {
            MusicItem item = lastList.get(count);

            if (item.getItemid().equals(MusicLibrary.getCurrentSong().getItemid()))
            {
                hitPos = count;

                if (displayMode == 0)
                {
                    listView.setSelection(hitPos);
                }
                else
                {
                    gridView.setSelection(hitPos);
                }

                break;
            }
        }
    }

    /**
     * Sends one search request by POST; the answer comes back in onResult, which builds the item
     * list and hands it to showPage.
     */
    public void searchSongs(String order, final int pageNo, String key)
    {
        // Stored before encoding, so the next page passes the raw text here and it is encoded once
        // per request, not twice.
        keyword = key;

        try
        {
            // If encoding throws, the raw text goes into the query as it is.
            key = URLEncoder.encode(key, "UTF-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The page size is always 50, so page 2 of an "acc" search sends
        // orderby=acc&pagesize=50&page=2.
        String url = String.format("http://app.music-backend.example/api/app/searchsongs_v2?type=all&orderby=%s&pagesize=%s&page=%s&keyword=%s", order, 50, pageNo, key);

        NetworkManager task = new NetworkManager(this.getContext(), url)
        {
            @Override
            public void onResult(boolean isSuccess, ApiResponse response, String errorString)
            {
                MusicList musicItems = null;
                PagedResult result = new PagedResult<>();
                // Cleared before any early return, so a failed answer still lets the next scroll
                // to the end ask again.
                loadingPage = false;

                // With no response an error is shown and showPage is never reached, so the views
                // keep their current items.
                if (response == null)
                {
                    AgreementChecker.showError(BaseLayout.this.getContext());
                    return;
                }

                ArrayList<MusicItem> musicLists = new ArrayList<>();

                try
                {
                    // statusCode carries the HTTP status code here; showPage compares it with
                    // HTTP_OK.
                    result.statusCode = response.statusCode;
                    // page takes pageNo on a 200 answer, before parsing, so it advances even if
                    // parsing below throws.
                    if (result.statusCode == 200)
                    {
                        page = pageNo;
                    }
                    // total gets the page size and position gets the parsed item count below,
                    // before isComplete is asked for showPage.
                    result.total = 50;

                    if (response != null)
                    {
                        if (result.statusCode == 200)
                        {
                            result.data = new EmptyModel();

                            // The body is parsed as a MusicList of MusicItem; a null result or a
                            // null music list leaves musicLists empty.
                            musicItems = new Gson().fromJson(response.getBodyText(), new TypeToken<MusicList<MusicItem>>(){}.getType());

                            if (musicItems != null && musicItems.music != null)
                            {
                                result.position = musicItems.music.size();
                                musicLists.addAll(musicItems.music);

                                for (int count = 0; count < musicLists.size(); count++)
                                {
                                    MusicItem item = musicLists.get(count);

                                    // Each item is normalized in place before any view sees it.
                                    item.normalize();
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any parse or normalize failure shows the error and drops the whole page.
                    AgreementChecker.showError(BaseLayout.this.getContext());
                    return;
                }

                // Statuses other than 200 still reach showPage, which then returns without
                // touching the views.
                showPage(result.statusCode, result.isComplete(), musicLists);
            }
        };

        // Set just before sending, so scroll events while the request is out do not start a second
        // one.
        loadingPage = true;
        task.requestPost();
    }

    /**
     * Redraws both adapters from their current data; either may still be null before setListLayout
     * has run.
     */
    public void refreshAdapters()
    {
        if (listAdapter != null)
        {
            listAdapter.notifyDataSetChanged();
        }

        if (gridAdapter != null)
        {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is requested without a serial code, or for listType 6, 7 or other codes. The
     * category and the list that stores the result both follow listType: 2 requests "global" and
     * fills the global songs.
     */
    protected void loadTopSongs(final int listType)
    {
        String serialCode = AppGlobals.getSerialCode();

        if (serialCode.isEmpty())
        {
            return;
        }

        String category = null;

        switch (listType)
        {
            case 0:
                category = "new";
                break;

            case 2:
                category = "global";
                break;

            case 1:
                category = "kr";
                break;

            case 3:
                category = "7080";
                break;

            case 4:
                category = "trot";
                break;

            case 5:
                category = "medley";
                break;

            default:
                return;
        }

        // For example, listType 4 requests topsongs_v2/trot by GET; unlike search, there is no
        // paging.
        String url = String.format("http://app.music-backend.example/api/app/topsongs_v2/%s", category);

        NetworkManager task = new NetworkManager(this.context, url)
        {
            @Override
            public void onResult(boolean isSuccess, ApiResponse response, String errorString)
            {
                MusicList musicItems = null;
                PagedResult result = new PagedResult<>();

                if (response == null)
                {
                    AgreementChecker.showError(BaseLayout.this.context);
                    return;
                }

                ArrayList<MusicItem> musicLists = new ArrayList<>();

                try
                {
                    // The whole category list arrives in one answer; a non-200 status skips
                    // parsing and is filtered out by applyMediaList.
                    result.statusCode = response.statusCode;

                    if (response != null)
                    {
                        if (result.statusCode == 200)
                        {
                            result.data = new EmptyModel();

                            musicItems = new Gson().fromJson(response.getBodyText(), new TypeToken<MusicList<MusicItem>>(){}.getType());

                            if (musicItems != null && musicItems.music != null)
                            {
                                musicLists.addAll(musicItems.music);

                                for (int count = 0; count < musicLists.size(); count++)
                                {
                                    MusicItem item = musicLists.get(count);

                                    item.normalize();
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    AgreementChecker.showError(BaseLayout.this.context);
                    return;
                }

                // listType here is the method parameter captured by the callback, not the field,
                // so the answer lands in the list it was requested for.
                applyMediaList(result.statusCode, listType, musicLists);
            }
        };
        task.requestGet();
    }

    /**
     * Stores an answer in the MusicLibrary list named by listType, then redraws. A 401 or any
     * other non-200 status returns with no change. A listType with no case, such as 8, stores
     * nothing but still redraws.
     */
    private void applyMediaList(int resultCode, int listType, ArrayList<MusicItem> musicItems)
    {
        if (resultCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
        {
            return;
        }
        else if (resultCode != HttpsURLConnection.HTTP_OK)
        {
            return;
        }

        switch (listType)
        {
            case 0:
                MusicLibrary.setNewestSongs(musicItems);
                break;

            case 1:
                MusicLibrary.setKoreanSongs(musicItems);
                break;

            case 2:
                MusicLibrary.setGlobalSongs(musicItems);
                break;

            case 3:
                MusicLibrary.set7080Songs(musicItems);
                break;

            case 128:
                MusicLibrary.setSearchResults(musicItems);
                break;

            case 4:
                MusicLibrary.setTrotSongs(musicItems);
                break;

            case 5:
                MusicLibrary.setMedleySongs(musicItems);
                break;

            case 6:
                MusicLibrary.setHistorySongs(musicItems);
                break;

            case 7:
                MusicLibrary.setMyAlbumSongs(musicItems);
                break;
        }

        refreshAdapters();
    }

    /**
     * Shows one page of search results; anything but HTTP 200 leaves the views and listeners as
     * they were.
     */
    private void showPage(int resultCode, boolean isListEnd, ArrayList<MusicItem> musicItems)
    {
        if (resultCode != HttpsURLConnection.HTTP_OK)
        {
            return;
        }

        // Scroll listeners are attached only when the result reports itself complete. Otherwise
        // they are removed, so onScrollStateChanged sends no more page requests.
        if (isListEnd == true)
        {
            listView.setOnScrollListener(this);
            gridView.setOnScrollListener(this);
        }
        else
        {
            listView.setOnScrollListener(null);
            gridView.setOnScrollListener(null);
        }

        // The grid adapter is only told to redraw here; updateMediaList is called on the list
        // adapter alone.
        if (page == 1)
        {
            listAdapter.updateMediaList(musicItems, true);
            gridAdapter.notifyDataSetChanged();

            // On the first page, a 100 ms timer scrolls both views back to their first item; the
            // ticks do nothing.
            new CountDownTimer(100, 1)
            {
                public void onFinish()
                {
                    // When timer is finished
                    listView.setSelectionFromTop(0, 0);
                    gridView.setSelection(0);
                }

                public void onTick(long millisUntilFinished)
                {
                    // millisUntilFinished    The amount of time until finished.
                }
            }.start();
        }
        else
        {
            listAdapter.updateMediaList(musicItems, false);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches each adapter to its view, skipping any pair where the view or the adapter is null.
     */
    public void bindAdapters()
    {
        if (listView != null && listAdapter != null)
        {
            listView.setAdapter(listAdapter);
        }

        if (gridView != null && gridAdapter != null)
        {
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Plays the tapped song from the list for listType. Only taps on the music list or grid are
     * handled, and a listType outside 0..7 plays nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        int viewId = parent.getId();

        if (viewId == R.id.music_grid || viewId == R.id.music_list)
        {
            ArrayList<MusicItem> lastList = null;

            switch (listType)
            {
                case 0:
                    lastList = MusicLibrary.getNewestSongs();
                    break;

                case 1:
                    lastList = MusicLibrary.getKoreanSongs();
                    break;

                case 2:
                    lastList = MusicLibrary.getGlobalSongs();
                    break;

                case 3:
                    lastList = MusicLibrary.get7080Songs();
                    break;

                case 4:
                    lastList = MusicLibrary.getTrotSongs();
                    break;

                case 5:
                    lastList = MusicLibrary.getMedleySongs();
                    break;

                case 6:
                    lastList = MusicLibrary.getHistorySongs();
                    break;

                case 7:
                    lastList = MusicLibrary.getMyAlbumSongs();
                    break;
            }

            // When the playing queue does not equal this list, the queue is switched to it and the
            // controller is disconnected before playback is toggled.
            switch (listType)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    if (MusicLibrary.getPlayingQueue().equals(lastList) == false)
                    {
                        MusicLibrary.setPlayingQueue(lastList);
                        controller.disconnectController();
                    }

                    // Position takes listType and the MYALBUM_INDEX preference (-1 when unset),
                    // and count takes the tapped index. For example, tapping row 3 of the trot
                    // list sets position 4 and count 3.
                    MusicLibrary.setPosition(listType, PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1));
                    MusicLibrary.setCount(position);

                    MusicLibrary.addToCurrent(lastList.get(position));
                    controller.togglePlayback(lastList.get(position).getItemKey());
                    break;

                // History repeats the same steps, re-reading the history list and passing 6
                // directly.
                case 6:
                    lastList = MusicLibrary.getHistorySongs();

                    if (MusicLibrary.getPlayingQueue().equals(lastList) == false)
                    {
                        MusicLibrary.setPlayingQueue(lastList);
                        controller.disconnectController();
                    }

                    MusicLibrary.setPosition(6, PreferenceUtil.getIntPref(context, "MYALBUM_INDEX", -1));
                    MusicLibrary.setCount(position);

                    MusicLibrary.addToCurrent(lastList.get(position));
                    controller.togglePlayback(lastList.get(position).getItemKey());
                    break;
            }
        }
    }

    /**
     * Opens MyAlbumListActivity in mode 1, with the pressed index and listType as extras, without
     * a transition animation, and consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back stack, closing the
        // activities above it.
        Intent intent = new Intent(context, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("mode", 1);
        intent.putExtra("array_pos", position);
        intent.putExtra("array_type", listType);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Load the next search page once the list is scrolled to its end
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // With 50 items, a last visible index of 49 (at least 50 - 1) asks for page + 1. The
            // order is always "acc", whatever order the first page used.
            if (!loadingPage && view.getLastVisiblePosition() >= view.getCount() - 1)
            {
                searchSongs("acc", page + 1, keyword);
            }
        }
    }

    /**
     * Must run before the other view methods: it sets listType, inflates the music layout, adds
     * its group to this view, builds both adapters and wires the click listeners.
     */
    protected void setListLayout(int type)
    {
        listType = type;

        layoutView = LayoutInflater.from(context).inflate(R.layout.layout_music, null);
        addView((LinearLayout) layoutView.findViewById(R.id.item_music_group), LayoutUtil.createFullParams());

        listView = (ListView) layoutView.findViewById(R.id.music_list);
        gridView = (GridView) layoutView.findViewById(R.id.music_grid);

        // Both adapters get listType when they are built, so they stay tied to this page's list.
        listAdapter = new ListMusicAdapter(context, activity, listView, listType, this);
        gridAdapter = new GridMusicAdapter(context, activity, listType);

        listView.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // The grid uses 4 columns when AppGlobals.isMobileNetwork is set, and 2 otherwise.
        gridView.setNumColumns((AppGlobals.isMobileNetwork) ? 4 : 2);

        bindAdapters();
    }
}
