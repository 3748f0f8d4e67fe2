/*
 * Hosts the music screen: a row of category buttons above a ViewPager whose pages come from
 * LayoutPagerAdapter, plus a toolbar for list or grid mode, sorting, editing and clearing lists.
 * buildMenu fills the shared AppGlobals.musicTypeIds list and inflates one button per type id,
 * then initMenuButtons looks those buttons up and attaches this fragment as their click listener.
 * Pager positions index into musicTypeIds, so each handler turns currentPosition into a type id
 * before acting. onPageSelected is the one path for switching pages: button clicks, selectMenuType
 * and onResume all go through it. onResume rebuilds the whole menu and pager when
 * AppGlobals.isLoggedIn is set.
 */
package com.fentalor.activity.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.auth.AuthTokenStore;
import app.dialog.DialogHelper;
import app.dialog.DialogListener;
import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.AccessToken;
import app.store.MediaRepository;
import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.adapter.LayoutPagerAdapter;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.activity.popup.AlignPopupActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;

public class MusicFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pages are built by pagerAdapter; this fragment receives their scroll and selection events as
     * the pager's OnPageChangeListener.
     */
    private ViewPager pager = null;
    private LayoutPagerAdapter pagerAdapter = null;
	/**
	 * Category buttons are the views buildMenu inflates. Korean through medley stay null unless
	 * the token's list type is "all", so every use of them must allow for null.
	 */
	private Button newestButton = null;
	private Button koreanButton = null;
	private Button globalButton = null;
	private Button year7080Button = null;
	private Button trotButton = null;
	private Button medleyButton = null;
	private Button historyButton = null;
	private Button myAlbumButton = null;
    private ImageButton toolbarMyAlbumButton = null;
    private ImageButton listModeButton = null;
    private ImageButton gridModeButton = null;
	private ImageButton alignButton = null;
	private ImageButton editButton = null;
	private ImageButton deleteButton = null;
	/**
	 * Pager position, not a type id: use AppGlobals.musicTypeIds.get(currentPosition) to get the
	 * type. With only three types, position 1 means type 6.
	 */
	private int currentPosition = 0;
	private HorizontalScrollView musicScroll = null;
	private TextView titleText = null;
	/**
	 * Must run after buildMenu, since the buttons are found by the ids buildMenu assigns.
	 * Listeners on the old buttons are cleared first, so views from an earlier menu stop calling
	 * back into this fragment.
	 */
	private void initMenuButtons()
    {
		if (newestButton != null) newestButton.setOnClickListener(null);
		if (koreanButton != null) koreanButton.setOnClickListener(null);
		if (globalButton != null) globalButton.setOnClickListener(null);
		if (year7080Button != null) year7080Button.setOnClickListener(null);
		if (trotButton != null) trotButton.setOnClickListener(null);
		if (medleyButton != null) medleyButton.setOnClickListener(null);
		if (historyButton != null) historyButton.setOnClickListener(null);
		if (myAlbumButton != null) myAlbumButton.setOnClickListener(null);
	
		newestButton = (Button)rootView.findViewById(R.id.btn_newest);
		historyButton = (Button)rootView.findViewById(R.id.btn_history);
		myAlbumButton = (Button)rootView.findViewById(R.id.btn_myalbum);
		newestButton.setOnClickListener(this);
		AuthTokenStore tokenStore = new AuthTokenStore();
		AccessToken token = tokenStore.loadToken(getContext());
		// A missing token leaves type as the empty string, which takes the reduced-menu branch
		// below.
		String type = ""; if (token != null) type = token.getListType();
		if (type.equals("all"))
		{
			koreanButton = (Button)rootView.findViewById(R.id.btn_korean);
			globalButton = (Button)rootView.findViewById(R.id.btn_global);
			year7080Button = (Button)rootView.findViewById(R.id.btn_7080);
			trotButton = (Button)rootView.findViewById(R.id.btn_trot);
			medleyButton = (Button)rootView.findViewById(R.id.btn_medley);
			koreanButton.setOnClickListener(this);
			globalButton.setOnClickListener(this);
			year7080Button.setOnClickListener(this);
			trotButton.setOnClickListener(this);
			medleyButton.setOnClickListener(this);
		}
		else
		{
			// These are nulled so that onPageSelected and initMenuButtons do not reach buttons
			// from an earlier menu that no longer exists.
			koreanButton = null;
			globalButton = null;
			year7080Button = null;
			trotButton = null;
			medleyButton = null;
		}
		historyButton.setOnClickListener(this);
		myAlbumButton.setOnClickListener(this);
	}
	
	/**
	 * Finds the button for the current type and animates the horizontal menu so that button's left
	 * edge sits at the scroll origin. Unknown type ids return without scrolling.
	 */
	private void scrollToSelected()
	{
        Button button;
        HorizontalScrollView view = null;
        switch(AppGlobals.musicTypeIds.get(currentPosition))
        {
        case 0:
			view = musicScroll;
			button = newestButton;
			break;
        case 1:
			view = musicScroll;
			button = koreanButton;
			break;
        case 2:
			view = musicScroll;
			button = globalButton;
			break;
        case 3:
			view = musicScroll;
			button = year7080Button;
			break;
        case 4:
			view = musicScroll;
			button = trotButton;
			break;
        case 5:
			view = musicScroll;
			button = medleyButton;
			break;
        case 6:
			view = musicScroll;
			button = historyButton;
			break;
        case 7:
			view = musicScroll;
			button = myAlbumButton;
			break;
		default:
            return;
        }
		// getLeft is relative to the button's parent, which makes it the scrollX that brings the
		// button to the start of musicScroll.
		scrollSmooth(view, button.getLeft());
	}
	
	/**
	 * Toolbar actions apply only to the history (6) and my album (7) pages. Types 0 to 5 hide all
	 * four buttons, and any other id leaves them unchanged.
	 */
	private void updateToolbar()
	{
		switch(AppGlobals.musicTypeIds.get(currentPosition))
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			toolbarMyAlbumButton.setVisibility(View.GONE);
			alignButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			break;
		case 6:
			toolbarMyAlbumButton.setVisibility(View.GONE);
			alignButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			// Each list keeps its own sort order in preferences. A missing value reads as 0, which
			// setAlignIcon shows with the default time-descending icon.
			setAlignIcon(PreferenceUtil.getIntPref(getContext(), "HISTORY_ALIGN", 0));
			if (pagerAdapter.isEditMode(6))
			{
				editButton.setImageResource(R.drawable.edit_active_btn);
			}
			else
			{
				editButton.setImageResource(R.drawable.edit_inactive_btn);
			}
			break;
		case 7:
			toolbarMyAlbumButton.setVisibility(View.VISIBLE);
			alignButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			setAlignIcon(PreferenceUtil.getIntPref(getContext(), "BOOKMARK_ALIGN", 0));
			if (pagerAdapter.isEditMode(7))
			{
				editButton.setImageResource(R.drawable.edit_active_btn);
			}
			else
			{
				editButton.setImageResource(R.drawable.edit_inactive_btn);
			}
			break;
		}
	}
	
    /**
     * Animates the "scrollX" property through its setter from the current value to x over 300 ms,
     * instead of jumping there.
     */
    private void scrollSmooth(final HorizontalScrollView view, final int x)
    {
    	ObjectAnimator anim = ObjectAnimator.ofInt(view, "scrollX", x);
    	anim.setDuration(300);
    	anim.start();
    }
    
	/**
	 * Rebuilds the type-id list and adds one inflated button per id to music_menu. With list type
	 * "all" the ids are 0 to 7. Otherwise they are 0, 6 and 7, so pager positions 0, 1 and 2 map
	 * to types 0, 6 and 7. Buttons are appended to the layout without removing old ones, so
	 * callers clear music_menu first (see clearListsAndMenu).
	 */
	private void buildMenu()
	{
        // musicTypeIds is shared through AppGlobals, so clearing it also changes the
        // position-to-type mapping used by every other method here.
        AppGlobals.musicTypeIds.clear();
        AppGlobals.musicTypeIds.add(0);

    	AuthTokenStore tokenStore = new AuthTokenStore();
    	AccessToken token = tokenStore.loadToken(getContext());
    	String type = ""; if (token != null) type = token.getListType();
    	
        if (type.equals("all"))
        {
            AppGlobals.musicTypeIds.add(1);
            AppGlobals.musicTypeIds.add(2);
            AppGlobals.musicTypeIds.add(3);
            AppGlobals.musicTypeIds.add(4);
            AppGlobals.musicTypeIds.add(5);
        }
        AppGlobals.musicTypeIds.add(6);
        AppGlobals.musicTypeIds.add(7);
        
        // Add one menu button per music type
    	LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.music_menu);
        for (int i = 0 ; i < AppGlobals.musicTypeIds.size() ; i++)
        {
        	Button button = (Button)LayoutInflater.from(getContext()).inflate(R.layout.menu_button, null);
            switch (AppGlobals.musicTypeIds.get(i))
            {
            case 0:
        		button.setId(R.id.btn_newest);
        		// Outside "all" mode the first button is labelled with the range string instead of
        		// the type-0 name.
        		if (type.equals("all")) button.setText(AppGlobals.getMusicTypeName(getContext(), 0));
        		else button.setText(R.string.music_type_range);
            	break;
            case 1:
        		button.setId(R.id.btn_korean);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 1));
            	break;
            case 2:
        		button.setId(R.id.btn_global);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 2));
            	break;
            case 3:
        		button.setId(R.id.btn_7080);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 3));
            	break;
            case 4:
        		button.setId(R.id.btn_trot);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 4));
            	break;
            case 5:
        		button.setId(R.id.btn_medley);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 5));
            	break;
            case 6:
        		button.setId(R.id.btn_history);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 6));
            	break;
            case 7:
        		button.setId(R.id.btn_myalbum);
        		button.setText(AppGlobals.getMusicTypeName(getContext(), 7));
            	break;
            }
    		layout.addView(button);
            
            // In "all" mode the eight buttons share the width equally by weight. Otherwise each
            // gets a fixed width of shortSide divided by the button count: for example shortSide
            // 1080 with 3 types gives 360 px per button.
            LinearLayout.LayoutParams params;
            if (type.equals("all"))
                params = LayoutUtil.createWeightedParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            else
                params = LayoutUtil.createLinearParams(
                        AppGlobals.shortSide / AppGlobals.musicTypeIds.size(),
                        LinearLayout.LayoutParams.MATCH_PARENT);
            button.setLayoutParams(params);
            
            // Text size and padding are read in pixels and written back scaled. The unit is
            // TypedValue.COMPLEX_UNIT_PX, so the size is not scaled a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)LayoutUtil.scaleSize(button.getTextSize()));
            button.setPadding(
                    (int)LayoutUtil.scaleSize(button.getPaddingLeft()),
                    (int)LayoutUtil.scaleSize(button.getPaddingTop()),
                    (int)LayoutUtil.scaleSize(button.getPaddingRight()),
                    (int)LayoutUtil.scaleSize(button.getPaddingBottom()));
        }
	}
	
	/**
	 * Opens the delete-all confirmation only on the history or my album page, and only when that
	 * in-memory list has songs. Other pages do nothing.
	 */
	private void confirmDeleteAll()
	{
		switch(AppGlobals.musicTypeIds.get(currentPosition))
		{
		case 6:
			if (MusicLibrary.getHistorySongs().size() > 0) showDeleteAllDialog();
			break;
		case 7:
			if (MusicLibrary.getMyAlbumSongs().size() > 0) showDeleteAllDialog();
			break;
		}
	}
	
	/**
	 * Clears the current history or my album list from storage and from memory, reloads its page,
	 * and pauses playback if the cleared list was the one playing. Runs from the dialog callback
	 * in showDeleteAllDialog.
	 */
	private void deleteAll()
	{
		MediaRepository repo;
		switch(AppGlobals.musicTypeIds.get(currentPosition))
		{
		case 6:
			// Repeats the empty check from confirmDeleteAll, because the list can change while the
			// dialog is open.
			if (MusicLibrary.getHistorySongs().size() <= 0) return;
			repo = new MediaRepository();
			repo.clearHistory();
			MusicLibrary.getHistorySongs().clear();
			pagerAdapter.resumeLayout(6);
			if (MusicLibrary.getPosition() == MusicLibrary.POSITION_HISTORY)
			{
				listener.onPlaybackPaused();
			}
			break;
		case 7:
			repo = new MediaRepository();
			// Bookmarks are deleted only for the album stored under MYALBUM_INDEX; a missing value
			// is passed as -1.
			repo.deleteBookmarks(PreferenceUtil.getIntPref(getContext(), "MYALBUM_INDEX", -1));
			MusicLibrary.getMyAlbumSongs().clear();
			pagerAdapter.resumeLayout(7);
			// Playback is paused only when the player is on my album and on this same album index.
			// Playing a different album is left running.
			if (MusicLibrary.getPosition() == MusicLibrary.POSITION_MYALBUM && MusicLibrary.getIndex() == PreferenceUtil.getIntPref(getContext(), "MYALBUM_INDEX", -1))
			{
				listener.onPlaybackPaused();
			}
			break;
		}
	}
	
	/**
	 * Empties every in-memory song list, search results included, and removes all menu buttons, so
	 * a following buildMenu starts from an empty layout.
	 */
	private void clearListsAndMenu()
	{
		MusicLibrary.clearNewestSongs();
		MusicLibrary.clearKoreanSongs();
		MusicLibrary.clearGlobalSongs();
		MusicLibrary.clear7080Songs();
		
		MusicLibrary.clearTrotSongs();
		MusicLibrary.clearMedleySongs();
		MusicLibrary.clearSearchResults();
		MusicLibrary.clearMyAlbumSongs();
		MusicLibrary.clearHistorySongs();
		
		LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.music_menu);
		layout.removeAllViews();
	}
	
    /**
     * Wires the toolbar and creates the pager adapter. Order matters: initMenuButtons needs the
     * buttons from buildMenu, and setListType needs listModeButton and pagerAdapter, so
     * onCreateView calls buildMenu, then this, then setListType.
     */
    private void initControls()
    {
        ((ImageButton)rootView.findViewById(R.id.btn_menu)).setOnClickListener(this);
        titleText = (TextView)rootView.findViewById(R.id.nav_title);
        
        initMenuButtons();

        listModeButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_list_mode);
        gridModeButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_grid_mode);
        listModeButton.setOnClickListener(this);
        gridModeButton.setOnClickListener(this);

        toolbarMyAlbumButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_myalbum);
        alignButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_align);
        editButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_edit);
        deleteButton = (ImageButton)rootView.findViewById(R.id.btn_toolbar_delete);
        toolbarMyAlbumButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The adapter receives the listener set in onAttach; if the activity did not implement
        // MessageBoxListener, it gets whatever BaseFragment holds.
        pagerAdapter = new LayoutPagerAdapter(getContext(), getActivity(), this.listener);
        pagerAdapter.createLayouts();
        pager = (ViewPager)rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        // Page 0 is always type 0 in both menu layouts, so the newest button is marked as the
        // starting selection.
        newestButton.setSelected(true);
        
        musicScroll = (HorizontalScrollView)rootView.findViewById(R.id.music_scroll);

        ((ImageButton)rootView.findViewById(R.id.btn_search)).setOnClickListener(this);
    }
    
    /**
     * Builds the view only when rootView is null. onDestroyView clears it, so the next
     * onCreateView builds the menu, controls and pager again from a fresh layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_music, container, false);
            LinearLayout group = (LinearLayout)rootView.findViewById(R.id.layout_group);
            // The ViewScaler is constructed only for its effect on the layout group; no reference
            // to it is kept.
            new ViewScaler(group, getContext(), this.getActivity());
    	    
            buildMenu();
            initControls();
            
            // Restores the saved list or grid mode; 0 (list) is used when nothing is stored.
            setListType(PreferenceUtil.getIntPref(getContext(), "MUSIC_LIST_TYPE", 0));
        }
        return rootView;
    }

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * During a drag ViewPager reports the leftmost visible page, so currentPosition can briefly
	 * point to the page the user is leaving until onPageSelected sets it again.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		currentPosition = position;
	}

	/**
	 * The listener is taken from the hosting activity only if it implements MessageBoxListener.
	 * Click handlers call it without a null check.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
        if (this.getActivity() != null && this.getActivity() instanceof MessageBoxListener)
		{
			this.listener = (MessageBoxListener)this.getActivity();
		}
	}

	@Override
    public void onDestroyView()
    {
        if (rootView != null)
        {
            rootView = null;
        }
        super.onDestroyView();
    }

	/**
	 * Central page switch. It clears every button's selected state, marks the button for the new
	 * type, loads a category page on first visit when its in-memory list is empty, resolves the
	 * album title for my album, then scrolls the menu, updates the toolbar and resumes the page.
	 */
	@Override
	public void onPageSelected(int position)
	{
		if (newestButton != null) newestButton.setSelected(false);
		if (koreanButton != null) koreanButton.setSelected(false);
		if (globalButton != null) globalButton.setSelected(false);
		if (year7080Button != null) year7080Button.setSelected(false);
		if (trotButton != null) trotButton.setSelected(false);
		if (medleyButton != null) medleyButton.setSelected(false);
		if (historyButton != null) historyButton.setSelected(false);
		if (myAlbumButton != null) myAlbumButton.setSelected(false);
		currentPosition = position;
		switch(AppGlobals.musicTypeIds.get(position))
		{
		case 0:
			if (MusicLibrary.getNewestSongs().size() == 0)
			{
				pagerAdapter.updateLayout(0);
			}
			// A type id with no matching button would throw here. That cannot happen while
			// buildMenu and initMenuButtons use the same list type.
			newestButton.setSelected(true);
			break;
		case 1:
			if (MusicLibrary.getKoreanSongs().size() == 0)
			{
				pagerAdapter.updateLayout(1);
			}
			koreanButton.setSelected(true);
			break;
		case 2:
			if (MusicLibrary.getGlobalSongs().size() == 0)
			{
				pagerAdapter.updateLayout(2);
			}
			globalButton.setSelected(true);
			break;
		case 3:
			if (MusicLibrary.get7080Songs().size() == 0)
			{
				pagerAdapter.updateLayout(3);
			}
			year7080Button.setSelected(true);
			break;
		case 4:
			if (MusicLibrary.getTrotSongs().size() == 0)
			{
				pagerAdapter.updateLayout(4);
			}
			trotButton.setSelected(true);
			break;
		case 5:
			if (MusicLibrary.getMedleySongs().size() == 0)
			{
				pagerAdapter.updateLayout(5);
			}
			medleyButton.setSelected(true);
			break;
		case 6:
			historyButton.setSelected(true);
			break;
		case 7:
			myAlbumButton.setSelected(true);
			break;
		}
		
		// If the stored album has no entries according to countWordbook, the first album id is
		// stored instead. A result of -1 is still stored but not selected, so the title then shows
		// whatever the adapter last held.
		if (AppGlobals.musicTypeIds.get(position) == 7)
		{
			MediaRepository repo = new MediaRepository();
        	int albumIndex = PreferenceUtil.getIntPref(getContext(), "MYALBUM_INDEX", -1);
			int count = repo.countWordbook(albumIndex);
			if (count < 1)
			{
				albumIndex = repo.getFirstWordbookId();
                PreferenceUtil.putIntPref(getContext(), "MYALBUM_INDEX", albumIndex);
				if (albumIndex != -1) setAlbumIndex(albumIndex);
			}
			titleText.setText(pagerAdapter.getWordbookTitle());
		}
		else
		{
			titleText.setText(R.string.fragment_title_music);
		}
		scrollToSelected();
		updateToolbar();
		
		// resumeLayout takes a type id, not a pager position.
		pagerAdapter.resumeLayout(AppGlobals.musicTypeIds.get(position));
	}
	
	/**
	 * Stores a new sort order for history (6) or my album (7) and returns early when it is
	 * unchanged. Other type ids skip storage but still update the icon and call enterEditMode.
	 */
	public void saveAlignType(int type, int align)
	{
		switch(type)
		{
		case 6:
            if (PreferenceUtil.getIntPref(getContext(), "HISTORY_ALIGN", 0) == align) return;

            PreferenceUtil.putIntPref(getContext(), "HISTORY_ALIGN", align);
			break;
		case 7:
            if (PreferenceUtil.getIntPref(getContext(), "BOOKMARK_ALIGN", 0) == align) return;

            PreferenceUtil.putIntPref(getContext(), "BOOKMARK_ALIGN", align);
			break;
		}
		setAlignIcon(align);
		pagerAdapter.enterEditMode(type);
	}
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    /**
     * When AppGlobals.isLoggedIn is set, the menu and pager are rebuilt from scratch, since the
     * token's list type may now differ and change how many types there are. The flag is cleared
     * afterwards, so this happens once per login.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (AppGlobals.isLoggedIn)
        {
        	clearListsAndMenu();
        	buildMenu();
        	initMenuButtons();
            newestButton.setSelected(true);
            // Detaching the adapter before createLayouts makes the pager drop its old pages before
            // the adapter rebuilds them; it is attached again afterwards.
            pager.setAdapter(null);
            pagerAdapter.createLayouts();
            pager.setAdapter(pagerAdapter);
            pagerAdapter.refreshAllLayouts();
            pagerAdapter.updateAllLayouts();
            // Called directly to reset selection, title and toolbar for page 0 and to set
            // currentPosition to 0.
            onPageSelected(0);
            AppGlobals.isLoggedIn = false;
        }

        // Same fallback as in onPageSelected.
        if (AppGlobals.musicTypeIds.get(currentPosition) == 7)
        {
        	MediaRepository repo = new MediaRepository();
        	int albumIndex = PreferenceUtil.getIntPref(getContext(), "MYALBUM_INDEX", -1);
        	int count = repo.countWordbook(albumIndex);
        	if (count < 1)
        	{
        		albumIndex = repo.getFirstWordbookId();
                PreferenceUtil.putIntPref(getContext(), "MYALBUM_INDEX", albumIndex);
        		if (albumIndex != -1) setAlbumIndex(albumIndex);
        	}
  			titleText.setText(pagerAdapter.getWordbookTitle());
        }
        
        // My album's page is resumed on every resume, whichever page is showing.
        pagerAdapter.resumeLayout(7);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    /**
     * Saves the mode before applying it. Values other than 0 (list) and 1 (grid) are saved but
     * change neither the icons nor the adapter.
     */
    public void setListType(int type)
    {
        PreferenceUtil.putIntPref(getContext(), "MUSIC_LIST_TYPE", type);

        switch (type)
        {
        case 0:
            listModeButton.setImageResource(R.drawable.list_type_btn_on);
            gridModeButton.setImageResource(R.drawable.grid_type_btn);
            pagerAdapter.setMusicListType(0);
            break;
        case 1:
            listModeButton.setImageResource(R.drawable.list_type_btn);
            gridModeButton.setImageResource(R.drawable.grid_type_btn_on);
            pagerAdapter.setMusicListType(1);
            break;
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    /**
     * Finds the pager position that holds menuType and switches to it. A type missing from the
     * current menu, such as 1 outside "all" mode, does nothing. onPageSelected is called directly
     * so the page is set up even when i is already the current item; otherwise setCurrentItem
     * would report no change.
     */
    public void selectMenuType(int menuType)
    {
        for (int i = 0 ; i < AppGlobals.musicTypeIds.size() ; i++)
        {
            if (AppGlobals.musicTypeIds.get(i) == menuType)
            {
        		onPageSelected(i);
            	pager.setCurrentItem(i);
            	break;
            }
        }
    }
    
    /**
     * Opens a type's page from outside this fragment. For my album, it also switches to the album
     * that MusicLibrary is currently on when that differs from the stored MYALBUM_INDEX.
     */
    public void showMenuType(int menuType)
    {
    	selectMenuType(menuType);
    	if (menuType == 7)
    	{
    		int albumId = PreferenceUtil.getIntPref(getContext(), "MYALBUM_INDEX", -1);
    		if (albumId != MusicLibrary.getIndex())
        	{
    			pagerAdapter.selectWordbook(MusicLibrary.getIndex());
    			titleText.setText(pagerAdapter.getWordbookTitle());
        	}
    	}
    	
    	// After 100 ms the current page is refreshed, after the page switch above has been
    	// applied. The 1 ms tick interval only drives the empty onTick.
    	CountDownTimer timer = new CountDownTimer(100, 1)
    	{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
			@Override
			public void onFinish()
			{
				refreshList();
			}
		};
		
		timer.start();
    }
    
	/**
	 * Maps the stored sort code to its icon. 1 to 4 have their own images, and 0 or any other
	 * value shows time descending.
	 */
	protected void setAlignIcon(int align)
	{
		switch(align)
		{
		case 1: alignButton.setImageResource(R.drawable.align_time_asc_btn); break;
		case 2: alignButton.setImageResource(R.drawable.align_title_desc_btn); break;
		case 3: alignButton.setImageResource(R.drawable.align_title_asc_btn); break;
		case 4: alignButton.setImageResource(R.drawable.align_user_btn); break;
		default: alignButton.setImageResource(R.drawable.align_time_desc_btn); break;
		}
	}
	
	/**
	 * Selects the album in the adapter and shows its title. MYALBUM_INDEX is not written here;
	 * callers that need it stored do that themselves.
	 */
	public void setAlbumIndex(int albumIndex)
	{
		pagerAdapter.selectWordbook(albumIndex);
		titleText.setText(pagerAdapter.getWordbookTitle());
	}
	
	@Override
	public void onClick(View v)
    {
        // Category buttons map to type ids 0 to 7 and go through selectMenuType, so a click
        // behaves like a swipe to that page.
        switch (v.getId())
        {
        case R.id.btn_newest:
        	selectMenuType(0);
            break;
        case R.id.btn_korean:
        	selectMenuType(1);
            break;
        case R.id.btn_global:
        	selectMenuType(2);
            break;
        case R.id.btn_7080:
        	selectMenuType(3);
            break;
        case R.id.btn_trot:
        	selectMenuType(4);
            break;
        case R.id.btn_medley:
        	selectMenuType(5);
            break;
        case R.id.btn_history:
        	selectMenuType(6);
            break;
        case R.id.btn_myalbum:
        	selectMenuType(7);
            break;
        case R.id.btn_menu:
            this.listener.openDrawerMenu();
            break;
        case R.id.btn_search:
            this.listener.showSearchFragment();
            break;
        case R.id.btn_toolbar_list_mode:
            if (PreferenceUtil.getIntPref(getContext(), "MUSIC_LIST_TYPE", 0) != 0)
            {
                setListType(0);
            }
            break;
        case R.id.btn_toolbar_grid_mode:
            if (PreferenceUtil.getIntPref(getContext(), "MUSIC_LIST_TYPE", 0) != 1)
            {
                // Switching to grid first leaves edit mode on the current page and resets the edit
                // icon.
                if (pagerAdapter.isEditMode(AppGlobals.musicTypeIds.get(currentPosition)))
    		    {
    			    pagerAdapter.exitEditMode(AppGlobals.musicTypeIds.get(currentPosition));
    			    editButton.setImageResource(R.drawable.edit_inactive_btn);
    		    }

                setListType(1);
            }
            break;
    	case R.id.btn_toolbar_myalbum:
    		// Uses the activity's startActivityForResult, so result code 6500 is delivered to the
    		// activity, not this fragment. overridePendingTransition(0, 0) turns off the
    		// transition animation.
    		getActivity().startActivityForResult(new Intent(getContext(), MyAlbumListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("mode", 0), 6500);
    		getActivity().overridePendingTransition(0, 0);
    		break;
		case R.id.btn_toolbar_align:
			getActivity().startActivity(new Intent(getContext(), AlignPopupActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("layout_type", AppGlobals.musicTypeIds.get(currentPosition)));
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.btn_toolbar_edit:
            // The edit button forces list mode first when grid mode is active.
            if (PreferenceUtil.getIntPref(getContext(), "MUSIC_LIST_TYPE", 0) == 1)
            {
                setListType(0);
            }
			pagerAdapter.exitEditMode(AppGlobals.musicTypeIds.get(currentPosition));
			// The icon follows the state the adapter reports after exitEditMode, not a value
			// toggled here.
			if (pagerAdapter.isEditMode(AppGlobals.musicTypeIds.get(currentPosition)))
			{
				editButton.setImageResource(R.drawable.edit_active_btn);
			}
			else
			{
				editButton.setImageResource(R.drawable.edit_inactive_btn);
			}
			break;
		case R.id.btn_toolbar_delete:
			confirmDeleteAll();
			break;
        default:
            return;
        }
    }
    
    /**
     * Shows a two-button confirmation using string resources. The deletion is wired to onCancel;
     * onConfirm and onInput are empty.
     */
    protected void showDeleteAllDialog()
    {
        DialogHelper.showConfirmDialog(getContext(), this.getActivity(),
    			getContext().getResources().getString(R.string.dialog_all_delete_title),
    			getContext().getResources().getString(R.string.dialog_all_delete_message),
    			getContext().getResources().getString(R.string.dialog_all_delete_delete),
    			getContext().getResources().getString(R.string.dialog_all_delete_cancel), new DialogListener() {
			
			@Override
			public void onInput(String data)
			{
				
			}
			
			@Override
			public void onConfirm()
			{
			}
			
			@Override
			public void onCancel()
			{
				deleteAll();
			}
		});
    }
    
    /**
     * Leaves edit mode on the current page if it is active. Returns true only when edit mode was
     * actually left, and false when the page was not in edit mode.
     */
    public boolean toggleEdit()
	{
    	boolean ret = false;
		if (pagerAdapter.isEditMode(AppGlobals.musicTypeIds.get(currentPosition)))
		{
			pagerAdapter.exitEditMode(AppGlobals.musicTypeIds.get(currentPosition));
			editButton.setImageResource(R.drawable.edit_inactive_btn);
			ret = true;
		}
		return ret;
	}
	
	public void refreshList()
	{
		// Refreshes only the entry given by currentPosition, a pager position; reloadList
		// refreshes every page.
		pagerAdapter.refreshLayout(currentPosition);
	}
	
	public void reloadList()
	{
		pagerAdapter.refreshAllLayouts();
	}
}
