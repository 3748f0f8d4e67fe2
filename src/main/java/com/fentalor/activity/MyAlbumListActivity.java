/*
 * Lists the user's albums (wordbooks from MediaRepository) and acts on a tapped album according to
 * the "mode" extra: it selects the album for the player, toggles one song's membership in it, or
 * copies every cached song into it. A long press opens an edit dialog that leads to rename or
 * delete, and both reload the album list into the adapter. When the album being changed is the one
 * currently playing, the shared MusicLibrary my-album list is refilled in place and the play
 * counter is moved back onto the current song. Mode 3 shows a loading layout, waits briefly,
 * copies on a background task and closes from its completion callback.
 */
package com.fentalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.dialog.DialogHelper;
import app.dialog.DialogListener;
import app.layout.ViewScaler;
import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.activity.adapter.MyAlbumAdapter;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MyAlbumListActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
    private int mode = 0; // 0: 앨범 선택   1: 목록의 노래 추가   2: 현재 노래 추가   3: 전체 노래 복사
	private int arrayType = 0; // 배열타입 분류
    private int arrayPos = -1; // 배열 위치

    
    private ListView listView = null;
    private MyAlbumAdapter adapter = null;
    /**
     * Set by a long press and read later by the rename and delete dialogs, so those dialogs act on
     * the row pressed last; it stays -1 until the first long press.
     */
    private int longClickPos = -1;
    
	private MusicItem selectedSong = null; // 앨범에 추가할 현재 노래
	/**
	 * Read only in mode 0, where it marks the previously chosen album in the adapter; -1 when no
	 * album has been saved.
	 */
	private int albumIndex = -1;
	
	/**
	 * Only made visible in mode 3, while cached songs are copied, and hidden again by
	 * closeAndRefresh.
	 */
	private LinearLayout loadingLayout = null;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wordbook_add_btn:
			showCreateAlbumDialog();
			break;
		case R.id.close_btn:
		case R.id.myalbum_layout:
			finish();
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// If the base check fails, the layout and views are never created, so none of the view
		// fields are set.
		if (super.isValid() == false)
			return;
		
		setContentView(R.layout.activity_myalbumlist);
		
		Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        
        // Mode 1 needs both extras to find the song to add later: array_type picks the list and
        // array_pos the index in it, both defaulting to 0.
        if (mode == 1) {
        	arrayPos = intent.getIntExtra("array_pos", 0);
        	arrayType = intent.getIntExtra("array_type", 0);
        }
        else if (mode == 0) {
			albumIndex = PreferenceUtil.getIntPref(this, "MYALBUM_INDEX", -1);
        }
		
		initViews();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mode 0 passes the tapped album's id to the player, then falls through to finish() at the
        // end.
        if (mode == 0) {
        	try {
        		if (PlayerMainActivity.instance != null)
                	PlayerMainActivity.instance.selectAlbum(adapter.getIdAt(position));
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        else if (mode == 2) {
        	// Mode 2 toggles the current song: if the album already holds the adapter's selected
        	// key it is removed, otherwise it is added, and a failed add shows the 300-song limit
        	// message.
        	MediaRepository repo = new MediaRepository();
        	
        	if (repo.countBookmark(adapter.getIdAt(position), adapter.getSelectedKey()) > 0)
        		repo.removeBookmark(adapter.getIdAt(position), adapter.getSelectedKey());
        	else {
        		if (!repo.addBookmark(adapter.getIdAt(position), selectedSong))
        			Toast.makeText(this, R.string.message_limit_300, Toast.LENGTH_SHORT).show();
        	}
        	
        	// When the my-album list is what is playing (position 7) and this album is the one
        	// loaded into it, the list is rebuilt and the play counter is moved back onto the
        	// current song, so playback keeps its place after the toggle.
        	if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && adapter.getIdAt(position) == MusicLibrary.getIndex()) {
        		
        		ArrayList<MusicItem> miList = MusicLibrary.getMyAlbumSongs();
				miList.clear();
				miList.addAll(new MediaRepository().getBookmarks(MusicLibrary.getIndex(), PreferenceUtil.getIntPref(this, "BOOKMARK_ALIGN", 0)));
        		String currentUid = MusicLibrary.getCurrentSong().getItemid();
        		// If the toggled song is not the one playing, the counter is realigned by item id;
        		// if it is, the caller is told through result 6501 with "myalbum" set to true
        		// instead.
        		if (!adapter.getSelectedKey().equals(currentUid)) {
        			for (int i = 0 ; i < miList.size() ; ++i) {
            			if (miList.get(i).getItemid().equals(currentUid)) {
            				MusicLibrary.setCount(i);
            				break;
            			}
            		}
	        	}
        		else {
        			Intent addIntent = new Intent();
    		        addIntent.putExtra("result", selectedSong.getItemid());
    		        addIntent.putExtra("myalbum", true);
    	    		setResult(6501, addIntent);
        		}
        	}  
        	else {
			    // Outside the playing album, the caller still gets result 6501 with the song id,
			    // with "myalbum" set to false.
			    Intent addIntent = new Intent();
		        addIntent.putExtra("result", selectedSong.getItemid());
		        addIntent.putExtra("myalbum", false);
	    		setResult(6501, addIntent);
        	}
        }
        else if (mode == 3) {
        	// The copy starts only when the timer finishes, after about 100 ms; its ticks do
        	// nothing.
        	loadingLayout.setVisibility(View.VISIBLE); 
        	new CountDownTimer(100, 1) {
			    @Override
				public void onTick(long leftTimeInMilliseconds) {
				}
				@Override
				public void onFinish() {
					copyCachedSongs(position);
				}
			 }.start();
        	
        	// Returning here skips finish(), because closeAndRefresh closes the screen once the
        	// background copy completes.
        	return;
		}
        else {
        	ArrayList<MusicItem> miList = null;
        	
        	// arrayType picks the source list the same way initViews does; for example, arrayType
        	// 3 with arrayPos 5 adds the sixth song of the 7080 list.
        	switch(arrayType) {
			case 0:
				miList = MusicLibrary.getNewestSongs();
				break;
			case 1:
				miList = MusicLibrary.getKoreanSongs();
				break;
			case 2:
				miList = MusicLibrary.getGlobalSongs();
				break;
			case 3:
				miList = MusicLibrary.get7080Songs();
				break;
			case 4:
				miList = MusicLibrary.getTrotSongs();
				break;
			case 5:
				miList = MusicLibrary.getMedleySongs();
				break;
			case 6:
				miList = MusicLibrary.getHistorySongs();
				break;
			case 7:
				miList = MusicLibrary.getMyAlbumSongs();
				break;
			case 128:
				miList = MusicLibrary.getSearchResults();
				break;
			}
        	
        	MediaRepository repo = new MediaRepository();
        	
        	if (repo.countBookmark(adapter.getIdAt(position), adapter.getSelectedKey()) > 0) {
        		repo.removeBookmark(adapter.getIdAt(position), adapter.getSelectedKey());
        		
        		if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && adapter.getIdAt(position) == MusicLibrary.getIndex()) {
        			// Removal from the playing album refreshes the shared list first, because
        			// updateCurrentIndex reads that list to realign the counter.
        			reloadBookmarks();
        			updateCurrentIndex();
        			// When the removed song is the one now playing, the player is told playback
        			// has paused.
        			if (MusicLibrary.getCurrentSong().getItemid().equals(adapter.getSelectedKey()))
        				PlayerMainActivity.instance.onPlaybackPaused();
	        	}        		
        	}
        	else {
        		// Adding fails when repo.addBookmark returns false, which is shown as the 300-song
        		// limit; the playing list is refreshed only after a successful add.
        		if (!repo.addBookmark(adapter.getIdAt(position), miList.get(arrayPos)))
        			Toast.makeText(this, R.string.message_limit_300, Toast.LENGTH_SHORT).show();
        		else {
        			if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && adapter.getIdAt(position) == MusicLibrary.getIndex()) {
        				reloadBookmarks();
        				updateCurrentIndex();
        			}  
        		}
        	}
        }
		
        finish();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		longClickPos = position;
		
		showEditOptions();
		
		return true;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Passing 0 for both animations removes the transition as this screen goes away.
		overridePendingTransition(0, 0);
		
	}
	
	
	private void confirmDelete() {
		
		// An album that is currently playing from the my-album list cannot be deleted.
		if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && MusicLibrary.getIndex() == adapter.getIdAt(longClickPos)) {
			Toast.makeText(this.getBaseContext(), R.string.message_cannot_delete_album, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The message warns that deleting the album also deletes the songs saved in it.
		DialogHelper.showConfirmDialog(this, this, "삭제 확인", adapter.getTitleAt(longClickPos) + "을(를) 삭제하면 저장된 노래도 함께 삭제됩니다.", "삭제", "취소", new DialogListener() {

			@Override
			public void onConfirm() {
										
			}

			@Override
			public void onInput(String texts) {
				
			}

			@Override
			public void onCancel() {				

				// After the delete, the albums are reread from the repository and the adapter is
				// notified so the row disappears.
				new MediaRepository().deleteWordbook(adapter.getIdAt(longClickPos));
		        
				reloadAlbums();
				refreshAdapter();	
			}
			
		});
	}
	
	private void showRenameDialog() {
		DialogHelper.showInputDialog(this, this, "내 앨범 이름", "수정", "취소", adapter.getTitleAt(longClickPos), new DialogListener() {

			@Override
			public void onConfirm() {

			}

			@Override
			public void onInput(String texts) {
				// Empty or null input is ignored, so an album cannot be renamed to an empty title.
				if (texts != null && texts.length() > 0) {																				
					new MediaRepository().renameWordbook(adapter.getIdAt(longClickPos), texts);
			        
					reloadAlbums();
					refreshAdapter();	
				}
			}

			@Override
			public void onCancel() {
				
			}
			
		}, 0);
	}
	
	private void showEditOptions() {
		// The rename path runs from onConfirm and the delete path from onCancel, so which labelled
		// button leads where depends on how DialogHelper maps its two labels to these callbacks.
		DialogHelper.showConfirmDialog(this, this, "내 앨범 편집", "수정 또는 삭제를 선택해 주세요.", "삭제", "수정", new DialogListener() {

			@Override
			public void onConfirm() {
				showRenameDialog();
			}

			@Override
			public void onInput(String texts) {
				
			}

			@Override
			public void onCancel() {
				confirmDelete();
			}
			
		});
	}
	
	
	private void closeAndRefresh() {
		// Hides the loader, asks the player screen to refresh its search fragment, then closes; an
		// exception from the refresh is printed and does not stop the close.
		loadingLayout.setVisibility(View.GONE);
		try {
			if (PlayerMainActivity.instance != null)
				PlayerMainActivity.instance.refreshSearchFragment();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	private void reloadAlbums() {
		adapter.setItems(new MediaRepository().getWordbooks());
	}
	
	private void reloadBookmarks() {
		ArrayList<MusicItem> miList = MusicLibrary.getMyAlbumSongs();
        // The shared list is cleared and refilled in place rather than replaced, so anyone holding
        // the same ArrayList sees the new contents, ordered by the BOOKMARK_ALIGN preference
        // (default 0).
        miList.clear(); 	
        miList.addAll(new MediaRepository().getBookmarks(MusicLibrary.getIndex(), PreferenceUtil.getIntPref(this, "BOOKMARK_ALIGN", 0)));
	}
	
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	private void updateCurrentIndex() {
		// Makes the reloaded my-album list the playing queue and matches the current song by item key.
		// If there is no match, the counter is left unchanged.
		ArrayList<MusicItem> miList = MusicLibrary.getMyAlbumSongs();
    	MusicLibrary.setPlayingQueue(miList);
    	
    	// Matching here uses getItemKey, while the mode-2 realignment in onItemClick matches on
    	// getItemid.
    	String itemKey = MusicLibrary.getCurrentSong().getItemKey();
     	
    	for (int i = 0 ; i < miList.size() ; ++i) {
			if (miList.get(i).getItemKey().equals(itemKey)) {
				MusicLibrary.setCount(i);
				break;
			}
		}
	}
	
	
	private void initViews() {
		
		LinearLayout root = (LinearLayout) findViewById(R.id.layout_group);
		new ViewScaler(root, this, this);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.myalbum_layout);
		layout.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.myalbum_list);
		
		adapter = new MyAlbumAdapter(this, this);
		// The selected id is set before the album list loads, so the adapter can mark the
		// previously chosen album when it first draws.
		if (mode == 0)
			adapter.setSelectedId(albumIndex);
		reloadAlbums();
		
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        if (mode == 1) {
        	ArrayList<MusicItem> list = null;
        	switch(arrayType) {
			case 0:
				list = MusicLibrary.getNewestSongs();
				break;
			case 1:
				list = MusicLibrary.getKoreanSongs();
				break;
			case 2:
				list = MusicLibrary.getGlobalSongs();
				break;
			case 3:
				list = MusicLibrary.get7080Songs();
				break;
			case 4:
				list = MusicLibrary.getTrotSongs();
				break;
			case 5:
				list = MusicLibrary.getMedleySongs();
				break;
			case 6:
				list = MusicLibrary.getHistorySongs();
				break;
			case 7:
				list = MusicLibrary.getMyAlbumSongs();
				break;
			case 128:
				list = MusicLibrary.getSearchResults();
				break;
			}
        	// The selected key is the song id that onItemClick later counts, adds or removes; mode
        	// 1 takes it from the chosen list at arrayPos, mode 2 from the current song.
        	adapter.setSelectedKey(list.get(arrayPos).getItemid());
        }
        else if (mode == 2) {
        	selectedSong = MusicLibrary.getCurrentSong();
        	adapter.setSelectedKey(selectedSong.getItemid());
        }
		
		ImageButton addBtn = (ImageButton) findViewById(R.id.wordbook_add_btn);
		addBtn.setOnClickListener(this);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		
		// Looked up last; only mode 3 uses it.
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
	}
	
	private void showLimitMessage() {
		
		Toast.makeText(this, R.string.message_limit_300, Toast.LENGTH_SHORT).show();
	}
	
	// 캐시된 노래 중 앨범에 없는 것만 추가
	private void copyCachedSongs(final int position) {
		// Adds every cached song that is not already in the album. The first failed add stops the
		// loop and returns "false", which shows the limit message. An exception returns "error",
		// which shows an error message.
		new AsyncTask<Void, Void, String>() { 
			@Override
			protected String doInBackground(Void... params) {
				String result = "success";
				try {
					MediaRepository repo = new MediaRepository();  
					
					HashMap<String, MusicItem> total = MusicLibrary.getCacheMap(); 
					// HashMap iteration order is not defined, so when the album fills up partway
					// through, which cached songs made it in is unpredictable.
					Iterator<String> it = total.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						MusicItem mi = total.get(key);
						// Songs already in the album are skipped, so running the copy twice adds
						// nothing the second time.
						if (repo.countBookmark(adapter.getIdAt(position), mi.getItemid()) == 0) {
							if (!repo.addBookmark(adapter.getIdAt(position), mi)) {
								result = "false";
								break;
							}
						}
					} 
				}
				catch (Exception e) {
					result = "error";
				}   
				return result;
			} 
			@Override
			protected void onPostExecute(String result) {  
				if (result.equals("false"))
					showLimitMessage();
				else if (result.equals("error"))
					Toast.makeText(MyAlbumListActivity.this, "내 앨범 저장 중 오류가 발생되었습니다.", Toast.LENGTH_SHORT).show();
				// closeAndRefresh runs on every outcome, so the loader is hidden and the screen
				// closes even after a limit or an error.
				closeAndRefresh();
			} 
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private void showCreateAlbumDialog() {
		DialogHelper.showInputDialog(this, this, "내 앨범 이름", "저장", "취소", "", new DialogListener() {

			@Override
			public void onConfirm() {

			}

			@Override
			public void onInput(String texts) {
				if (texts != null && texts.length() > 0) {
					MediaRepository repo = new MediaRepository();
					// The new album takes the next free id from the repository; empty names are
					// ignored above, and the list is reloaded afterwards so the album shows at
					// once.
					int idx = repo.getNextWordbookId();
					repo.insertWordbook(idx, texts);
					
					reloadAlbums();
					refreshAdapter();	
				}
			}

			@Override
			public void onCancel() {
				
			}
			
		}, 0);
	}
	
}
