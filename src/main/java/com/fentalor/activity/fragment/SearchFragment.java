/*
 * Music search screen: each edit of the search box triggers a page-1 query to a search API, and
 * the parsed MusicItem list is pushed into a SearchMusicAdapter, with further pages of 50 fetched
 * as the list is scrolled to its end. The fragment registers itself for text, editor, touch,
 * spinner, list-click and scroll events in initViews, so most behaviour flows through those
 * callbacks into searchSongs and updateList. The field page tracks the last page loaded
 * successfully, orderIndex picks the sort code from R.array.search_code, and the visibility of
 * loadingLayout acts as the in-flight flag that keeps page loads from overlapping. Selection mode
 * on the adapter drives the select, check-all and save buttons, and tapping a result hands the
 * search results to MusicLibrary as the playing queue.
 */
package com.fentalor.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.db.DbCopier;
import app.input.ImeModeSwitcher;
import app.input.KeyboardHelper;
import app.model.EmptyModel;
import app.model.MusicItem;
import app.model.MusicList;
import app.model.PagedResult;
import app.net.AgreementChecker;
import app.net.ApiResponse;
import app.net.NetworkManager;

import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.adapter.SearchMusicAdapter;
import com.fentalor.activity.listener.LoadingListener;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.mediasession.MusicLibrary;
import com.fentalor.mangotplayer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements TextView.OnEditorActionListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener, TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LoadingListener {
    private EditText searchInput = null;
    private Spinner typeSpinner = null;
    /**
     * Page number of the last successful load; it is set only when a response has status 200, so a
     * failed load leaves it unchanged and the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * Index into R.array.search_code whose entry is sent as orderby; changed by the spinner.
     */
    private int orderIndex = 0;
    private LinearLayout loadingLayout = null;
    private int inputType = 2; // korean
    private ListView musicList = null;
    private SearchMusicAdapter adapter = null;
    private ImageButton activeButton = null;
    private ImageButton checkButton = null;
    private ImageButton saveButton = null;
    private TextView titleView = null;

    /**
     * Runs showKeyboard once after 100 ms; the 1 ms ticks do nothing.
     */
    private void scheduleShowKeyboard() {
        new CountDownTimer(100L, 1L){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                SearchFragment.this.showKeyboard();
            }
        }.start();
    }

    private void applyInputMode() {
        new ImeModeSwitcher().setInputMode(this.searchInput, this.inputType);
    }

    /**
     * Responses other than 200 are ignored. The flag decides whether this fragment stays the
     * list's scroll listener, and only while it is attached can onScrollStateChanged request
     * another page. Page 1 resets the view: the select button shows only if there are results, the
     * check and save buttons hide, the list scrolls to the top, and the MusicLibrary cache counted
     * by updateSaveButton is cleared. Later pages go to the adapter with false.
     */
    private void updateList(int resultCode, boolean isListEnd, ArrayList<MusicItem> items) {
        if (resultCode != 200) {
            return;
        }
        if (isListEnd) {
            this.musicList.setOnScrollListener(this);
        } else {
            this.musicList.setOnScrollListener(null);
        }
        if (this.page == 1) {
            if (items.size() > 0) {
                this.activeButton.setVisibility(View.VISIBLE);
            } else {
                this.activeButton.setVisibility(View.GONE);
            }
            this.checkButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.adapter.updateItems(items, true);
            this.musicList.setSelectionFromTop(0, 0);
            MusicLibrary.clearCache();
        } else {
            this.adapter.updateItems(items, false);
        }
    }

    /**
     * Copies the player database to Download/player_data_v1.1.db on external storage, creating the
     * Download folder when it is missing; the toast reports whether DbCopier succeeded.
     */
    private void backupDatabase() {
        String extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String downloadDir = extStoragePath + "/Download";
        if (!new File(downloadDir).exists()) {
            new File(downloadDir).mkdirs();
        }
        if (new DbCopier().copyFile(AppGlobals.playerDbPath, downloadDir + "/player_data_v1.1.db")) {
            Toast.makeText(getContext(), "/Download/player_data_v1.1.db 위치에 백업이 완료되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "백업 중 오류가 발생되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse of backupDatabase: requires the same backup file to exist, then copies it over
     * AppGlobals.playerDbPath.
     */
    private void restoreDatabase() {
        String extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String backupFile = extStoragePath + "/Download" + "/player_data_v1.1.db";
        if (!new File(backupFile).exists()) {
            Toast.makeText(getContext(), "백업 파일이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
        } else if (new DbCopier().copyFile(backupFile, AppGlobals.playerDbPath)) {
            Toast.makeText(getContext(), "복원이 완료되었습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "복원 중 오류가 발생되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // initViews, the delayed keyboard and turning off selection mode happen only when the view
        // is first inflated; later calls return the cached rootView.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_search, viewGroup, false);
            initViews();
            scheduleShowKeyboard();
            this.adapter.setSelectionMode(false);
        }
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && (getActivity() instanceof MessageBoxListener)) {
            this.listener = (MessageBoxListener) getActivity();
        }
        // A fragment is attached before onCreateView runs, so on the first attach searchInput and
        // adapter are null and these steps are skipped. On a re-attach the search box regains
        // focus, the keyboard is shown again and selection mode is turned off.
        if (this.searchInput != null) {
            this.searchInput.requestFocus();
            scheduleShowKeyboard();
        }
        if (this.adapter != null) {
            this.adapter.setSelectionMode(false);
        }
    }

    /**
     * If encoding fails, the keyword falls back to empty. Showing loadingLayout before the request
     * marks a load as in flight, and every path in onResult hides it again.
     */
    public void searchSongs(String orderBy, int pageNo, String keyword) {
        String encodedKeyword;
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            encodedKeyword = "";
        }
        this.loadingLayout.setVisibility(View.VISIBLE);
        new NetworkManager(getContext(), String.format("http://api.player.example/api/app/searchsongs_v2?type=all&orderby=%s&pagesize=%s&page=%s&keyword=%s", orderBy, 50, pageNo, encodedKeyword)) {

            @Override
            public void onResult(boolean isSuccess, ApiResponse apiResponse, String msg) {
                PagedResult pagedResult = new PagedResult();
                if (apiResponse != null) {
                    ArrayList<MusicItem> arrayList = new ArrayList<>();
                    try {
                        pagedResult.statusCode = apiResponse.statusCode;
                        if (pagedResult.statusCode == 200) {
                            SearchFragment.this.page = pageNo;
                        }
                        pagedResult.total = 50;
                        if (apiResponse != null && pagedResult.statusCode == 200) {
                            pagedResult.data = new EmptyModel();
                            // The body is parsed with a TypeToken because the generic
                            // MusicList<MusicItem> type cannot be given as a plain class literal;
                            // each parsed item is then normalized before it reaches the list.
                            MusicList<MusicItem> musicList = new Gson().fromJson(apiResponse.getBodyText(), new TypeToken<MusicList<MusicItem>>() {
                                
                            }.getType());
                            if (musicList != null && musicList.music != null) {
                                pagedResult.position = musicList.music.size();
                                arrayList.addAll(musicList.music);
                                for (int i = 0; i < arrayList.size(); i++) {
                                    arrayList.get(i).normalize();
                                }
                            }
                        }
                    } catch (Exception e) {
                        AgreementChecker.showNetworkError(SearchFragment.this.getContext());
                        SearchFragment.this.loadingLayout.setVisibility(View.GONE);
                        return;
                    }
                    // The isComplete() result of pagedResult, which holds total 50 and position
                    // set to the number of items received, becomes the paging flag of updateList.
                    SearchFragment.this.updateList(pagedResult.statusCode, pagedResult.isComplete(), arrayList);
                    SearchFragment.this.loadingLayout.setVisibility(View.GONE);
                    return;
                }
                // Reached only when apiResponse is null.
                AgreementChecker.showNetworkError(SearchFragment.this.getContext());
                SearchFragment.this.loadingLayout.setVisibility(View.GONE);
            }
        }.requestGet();
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (editMode) {
            this.checkButton.setVisibility(View.VISIBLE);
            this.activeButton.setImageResource(R.drawable.select_active_btn);
            updateSaveButton();
            return;
        }
        this.activeButton.setImageResource(R.drawable.select_inactive_btn);
        this.checkButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every text change starts a new page-1 search with the current sort order. The keywords
        // _BACKUP_ and _RESTORE_, in any letter case, run the database backup or restore instead;
        // clearing the box afterwards re-enters this method with an empty keyword, which empties
        // the list. Any active selection mode is ended after each change.
        String keyword = this.searchInput.getText().toString().trim();
        if (keyword.length() > 0) {
            String[] stringArray = getResources().getStringArray(R.array.search_code);
            if (keyword.toUpperCase().equals("_BACKUP_")) {
                backupDatabase();
                this.searchInput.setText("");
            } else if (keyword.toUpperCase().equals("_RESTORE_")) {
                restoreDatabase();
                this.searchInput.setText("");
            } else {
                searchSongs(stringArray[this.orderIndex], 1, keyword);
            }
        } else {
            ArrayList<MusicItem> items = new ArrayList<>();
            this.adapter.updateItems(items, true);
        }
        exitEditModeIfActive();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void updateSaveButton() {
        // Save is shown only while the MusicLibrary cache holds at least one item.
        if (MusicLibrary.getCacheSize() > 0) {
            this.saveButton.setVisibility(View.VISIBLE);
        } else {
            this.saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Cases that break reach the hideKeyboard call at the end. Close hides the keyboard itself
        // before closing, and the clear button instead reapplies the input mode, empties the box
        // and shows the keyboard.
        switch (view.getId()) {
            case R.id.btn_close:
                hideKeyboard();
                this.listener.close();
                return;
            case R.id.btn_myalbum_active:
                this.adapter.setSelectionMode(!this.adapter.isSelectionMode());
                break;
            case R.id.btn_myalbum_check:
                this.adapter.toggleSelectAll();
                break;
                
            case R.id.btn_myalbum_save:
                this.adapter.openMyAlbumList();
                break;
            case R.id.search_remove_btn:
                applyInputMode();
                this.searchInput.setText("");
                showKeyboard();
                return;
            default:
            	return;
        }
        hideKeyboard();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        hideKeyboard();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The playing queue is replaced, and the controller disconnected, only when the queue
        // differs from the current search results, so playing another item from the same results
        // keeps the queue. The clicked position is then recorded and its item key passed to
        // togglePlayback.
        if (adapterView.getId() == R.id.music_list) {
            ArrayList<MusicItem> searchResults = MusicLibrary.getSearchResults();
            if (!MusicLibrary.getPlayingQueue().equals(searchResults)) {
                MusicLibrary.setPlayingQueue(searchResults);
                this.listener.disconnectController();
            }
            MusicLibrary.setPosition(MusicLibrary.POSITION_SEARCH, -1);
            MusicLibrary.setCount(position);
            MusicLibrary.addToCurrent(searchResults.get(position));
            this.listener.togglePlayback(searchResults.get(position).getItemKey());
            hideKeyboard();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opens MyAlbumListActivity with mode 1, the pressed position and POSITION_SEARCH as the
        // array type. The transition animation is disabled with 0, 0, and the long press is
        // consumed by returning true.
        Intent intent = new Intent(getContext(), MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", 1);
        intent.putExtra("array_pos", position);
        intent.putExtra("array_type", MusicLibrary.POSITION_SEARCH);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
        hideKeyboard();
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        hideKeyboard();
        if (this.orderIndex != position) {
            this.orderIndex = position;
            if (this.searchInput.getText().toString().trim().length() > 0) {
                searchSongs(getResources().getStringArray(R.array.search_code)[this.orderIndex], 1, this.searchInput.getText().toString().trim());
                exitEditModeIfActive();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Next-page loading: when scrolling stops with the last item visible and no load in flight
        // (loadingLayout gone), page + 1 is requested. With 50 rows, getCount() - 1 is 49, so a
        // last visible position of 49 triggers the load.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisiblePosition = absListView.getLastVisiblePosition();
            int count = absListView.getCount() - 1;
            if (lastVisiblePosition >= count && this.loadingLayout.getVisibility() == View.GONE) {
                searchSongs(getResources().getStringArray(R.array.search_code)[this.orderIndex], this.page + 1, this.searchInput.getText().toString().trim());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Looks at the first character inserted at start. An ASCII letter sets inputType 1, a
        // character inside either of the two numeric ranges sets 2, and anything else, such as a
        // digit, leaves it unchanged. Deletions (count 0) and text that is blank overall are
        // ignored.
        if (count > 0 && charSequence.toString().trim().length() > 0) {
            char charAt = charSequence.toString().substring(start).charAt(0);
            if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z')) {
                this.inputType = 1;
            } else if ((charAt < 44032 || charAt > 55203) && (charAt < 12593 || charAt > 12643)) {
                //noinspection UnnecessaryReturnStatement
                return;
            } else {
                this.inputType = 2;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        applyInputMode();
        return false;
    }

    @Override // com.fentalor.activity.fragment.BaseFragment
    protected void initViews() {
        super.initViews();
        ((ImageButton) this.rootView.findViewById(R.id.btn_close)).setOnClickListener(this);
        this.titleView = (TextView) this.rootView.findViewById(R.id.nav_title);
        this.titleView.setText(R.string.music_type_search);
        this.saveButton = (ImageButton) this.rootView.findViewById(R.id.btn_myalbum_save);
        this.activeButton = (ImageButton) this.rootView.findViewById(R.id.btn_myalbum_active);
        this.checkButton = (ImageButton) this.rootView.findViewById(R.id.btn_myalbum_check);
        this.saveButton.setOnClickListener(this);
        this.activeButton.setOnClickListener(this);
        this.checkButton.setOnClickListener(this);
        this.searchInput = (EditText) this.rootView.findViewById(R.id.edit_search);
        this.searchInput.setOnEditorActionListener(this);
        this.searchInput.addTextChangedListener(this);
        this.searchInput.setOnTouchListener(this);
        applyInputMode();
        ((ImageButton) this.rootView.findViewById(R.id.search_remove_btn)).setOnClickListener(this);
        this.typeSpinner = (Spinner) this.rootView.findViewById(R.id.search_type);
        this.typeSpinner.setOnItemSelectedListener(this);
        this.musicList = (ListView) this.rootView.findViewById(R.id.music_list);
        this.adapter = new SearchMusicAdapter(getContext(), getActivity(), this.musicList, this);
        this.musicList.setOnItemClickListener(this);
        this.musicList.setOnItemLongClickListener(this);
        bindAdapter();
        this.loadingLayout = (LinearLayout) this.rootView.findViewById(R.id.loading_layout);
    }

    public void exitEditMode() {
        this.adapter.setSelectionMode(false);
    }

    /**
     * Returns whether selection mode was active and has now been turned off.
     */
    public boolean exitEditModeIfActive() {
        if (!this.adapter.isSelectionMode()) {
            return false;
        }
        this.adapter.setSelectionMode(false);
        return true;
    }

    /**
     * Selects the first search result whose item id matches the current song; if none matches, the
     * list stays where it is.
     */
    public void scrollToPlaying() {
        ArrayList<MusicItem> searchResults = MusicLibrary.getSearchResults();
        for (int i = 0; i < searchResults.size(); i++) {
            if (searchResults.get(i).getItemid().equals(MusicLibrary.getCurrentSong().getItemid())) {
                this.musicList.setSelection(i);
                return;
            }
        }
    }

    public void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    public void bindAdapter() {
        if (this.musicList != null) {
            if (this.adapter != null) {
                this.musicList.setAdapter(this.adapter);
            }
        }
    }

    public void hideKeyboard() {
        new KeyboardHelper(getContext()).hide(this.searchInput);
    }

    public void showKeyboard() {
        new KeyboardHelper(getContext()).show(this.searchInput);
    }
}
