/*
 * Supplies the pages of a ViewPager, one prebuilt BaseLayout per music type id in
 * AppGlobals.musicTypeIds, and forwards list-mode, refresh and edit-mode requests to those
 * layouts. createLayouts builds the layouts and must run before the pager asks for pages or any
 * method touches the history or album layout. After it the newest, history and album layouts
 * exist; the five category layouts exist only when the stored access token's list type is "all".
 * Most methods take a music type id from 0 to 7, but refreshLayout takes a pager position and maps
 * it through musicTypeIds.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fentalor.activity.layout.BaseLayout;
import com.fentalor.activity.layout.GlobalLayout;
import com.fentalor.activity.layout.HistoryLayout;
import com.fentalor.activity.layout.ListLayout0;
import com.fentalor.activity.layout.ListLayout1;
import com.fentalor.activity.layout.ListLayout3;
import com.fentalor.activity.layout.ListLayout4;
import com.fentalor.activity.layout.ListLayout5;
import com.fentalor.activity.layout.MyAlbumLayout;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;

import app.auth.AuthTokenStore;
import app.model.AccessToken;

import java.util.ArrayList;

public class LayoutPagerAdapter extends PagerAdapter {
  private Context context = null;
  private Activity activity = null;

  private MessageBoxListener callback = null;

  private ArrayList<BaseLayout> pages = new ArrayList<>();
  private ListLayout0 newestLayout = null;
  private ListLayout1 koreanLayout = null;
  private GlobalLayout globalLayout = null;
  private ListLayout3 year7080Layout = null;
  private ListLayout4 trotLayout = null;
  private ListLayout5 medleyLayout = null;
  private HistoryLayout editableLayout = null;
  private MyAlbumLayout wordbookLayout = null;

  public LayoutPagerAdapter(Context context, Activity activity, MessageBoxListener callback) {

    this.context = context;
    this.activity = activity;
    this.callback = callback;
  }

  //페이지 수를 지정하는 매소드
  @Override
  public int getCount() {
    // The page count follows the id list, so after musicTypeIds changes the pager only sees the
    // new count once notifyDataSetChanged is called on this adapter.
    return AppGlobals.musicTypeIds.size();
  }

  //페이지 객체를 동적으로 생성하는 매소드(View 페이저)
  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // Pages are not built here: the id at this position picks the instance cached by
    // createLayouts, and that same instance is added each time the pager needs it. An id outside 0
    // to 7, or one whose layout was not created, leaves page null.
    BaseLayout page = null;
    switch(AppGlobals.musicTypeIds.get(position)) {
      case 0:
        page = newestLayout;
        break;
      case 1:
        page = koreanLayout;
        break;
      case 2:
        page = globalLayout;
        break;
      case 3:
        page = year7080Layout;
        break;
      case 4:
        page = trotLayout;
        break;
      case 5:
        page = medleyLayout;
        break;
      case 6:
        page = editableLayout;
        break;
      case 7:
        page = wordbookLayout;
        break;
    }

    container.addView(page);

    return page;
  }

  //페이지 객체를 삭제하는 매소드(View 페이저)
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Only detaches the view; the layout object stays in its field and keeps its state for the
    // next instantiateItem.
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The object handed back by instantiateItem is the page view itself, so an identity comparison
    // is enough.
    return view == object;
  }

  /**
   * Saves type under "MUSIC_LIST_TYPE" before applying it. The newest, history and album layouts are
   * used without a null check, so createLayouts must have run first. The five optional layouts are
   * checked.
   */
  public void setMusicListType(int type) { // 리스트형태선택.

    PreferenceUtil.putIntPref(context, "MUSIC_LIST_TYPE", type);

    newestLayout.setViewMode(type);
    if(koreanLayout != null)
      koreanLayout.setViewMode(type);
    if(globalLayout != null)
      globalLayout.setViewMode(type);
    if(year7080Layout != null)
      year7080Layout.setViewMode(type);
    if(trotLayout != null)
      trotLayout.setViewMode(type);
    if(medleyLayout != null)
      medleyLayout.setViewMode(type);
    editableLayout.setViewMode(type);
    wordbookLayout.setViewMode(type);
  }

  public void createLayouts() {

    // Every call builds new instances, so calling this again replaces all cached pages and drops
    // the old ones' state.
    newestLayout = new ListLayout0(context, activity, callback);


    // With no saved token the list type stays empty, which leads to the reduced page set below.
    AuthTokenStore authTokenStore = new AuthTokenStore();
    AccessToken accessToken = authTokenStore.loadToken(context);
    String userListType = "";
    if (accessToken != null) {
      userListType = accessToken.getListType();
    }

    // Only the exact value "all" builds the five category layouts; any other value nulls them, and
    // the null checks in the refresh methods then skip those ids.
    if (userListType.equals("all")) {
      koreanLayout = new ListLayout1(context, activity, callback);
      globalLayout = new GlobalLayout(context, activity, callback);
      year7080Layout = new ListLayout3(context, activity, callback);
      trotLayout = new ListLayout4(context, activity, callback);
      medleyLayout = new ListLayout5(context, activity, callback);
    } else {
      koreanLayout = null;
      globalLayout = null;
      year7080Layout = null;
      trotLayout = null;
      medleyLayout = null;
    }

    editableLayout = new HistoryLayout(context, activity, callback);
    wordbookLayout = new MyAlbumLayout(context, activity, callback);
  }

  /**
   * Takes a type id, not a pager position. Only the history (6) and album (7) layouts have an edit
   * mode; every other id, including unknown ones, reports false.
   */
  public boolean isEditMode(int menu) {
    switch(menu) {
      case 0:
        return false;
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return false;
      case 4:
        return false;
      case 5:
        return false;
      case 6:
        return editableLayout.getEditMode();
      case 7:
        return wordbookLayout.getEditMode();
    }

    return false;
  }

  /**
   * Reads from the album layout without a null check, so createLayouts must have run.
   */
  public String getWordbookTitle() {
    return wordbookLayout.getWordbookTitle();
  }

  /**
   * Unlike the other dispatchers this takes a pager position and converts it to a type id, e.g.
   * position 1 with musicTypeIds [0, 6] reaches the history layout. A layout that was never
   * created is skipped.
   */
  public void refreshLayout(int menu) {

    switch(AppGlobals.musicTypeIds.get(menu)) {
      case 0:
        if(newestLayout == null)
          return;
        newestLayout.selectCurrentSong();
        break;
      case 1:
        if(koreanLayout == null)
          return;
        koreanLayout.selectCurrentSong();
        break;
      case 2:
        if(globalLayout == null)
          return;
        globalLayout.selectCurrentSong();
        break;
      case 3:
        if(year7080Layout == null)
          return;
        year7080Layout.selectCurrentSong();
        break;
      case 4:
        if(trotLayout == null)
          return;
        trotLayout.selectCurrentSong();
        break;
      case 5:
        if(medleyLayout == null)
          return;
        medleyLayout.selectCurrentSong();
        break;
      case 6:
        if(editableLayout == null)
          return;
        editableLayout.selectCurrentSong();
        break;
      case 7:
        if(wordbookLayout == null)
          return;
        wordbookLayout.selectCurrentSong();
        break;
    }
  }

  /**
   * Passes type ids from musicTypeIds, not positions, to resumeLayout, which redraws each existing
   * page's adapters.
   */
  public void refreshAllLayouts() {

    for (int i = 0; i < AppGlobals.musicTypeIds.size(); i++)
      resumeLayout(AppGlobals.musicTypeIds.get(i));

  }
  public void resumeLayout(int menu) {

    switch(menu) {
      case 0:
        if(newestLayout == null)
          return;
        newestLayout.refreshAdapters();
        break;
      case 1:
        if(koreanLayout == null)
          return;
        koreanLayout.refreshAdapters();
        break;
      case 2:
        if(globalLayout == null)
          return;
        globalLayout.refreshAdapters();
        break;
      case 3:
        if(year7080Layout == null)
          return;
        year7080Layout.refreshAdapters();
        break;
      case 4:
        if(trotLayout == null)
          return;
        trotLayout.refreshAdapters();
        break;
      case 5:
        if(medleyLayout == null)
          return;
        medleyLayout.refreshAdapters();
        break;
      case 6:
        if(editableLayout == null)
          return;
        editableLayout.refreshAdapters();
        break;
      case 7:
        if(wordbookLayout == null)
          return;
        wordbookLayout.refreshAdapters();
        break;
    }
  }

  public void updateAllLayouts() {

    for (int i = 0; i < AppGlobals.musicTypeIds.size(); i++)
      updateLayout(AppGlobals.musicTypeIds.get(i));


  }

  /**
   * Each layout reloads its data through its own method: most use refreshList, while the global,
   * history and album layouts use reload, reloadHistory and onShow.
   */
  public void updateLayout(int menu) {

    switch(menu) {
      case 0:
        if(newestLayout != null) {
          newestLayout.refreshList();
        }
        break;
      case 1:
        if(koreanLayout != null)
          koreanLayout.refreshList();
        break;
      case 2:
        if(globalLayout != null) {
          globalLayout.reload();
        }
        break;
      case 3:
        if(year7080Layout != null)
          year7080Layout.refreshList();
        break;
      case 4:
        if(trotLayout != null)
          trotLayout.refreshList();
        break;
      case 5:
        if(medleyLayout != null)
          medleyLayout.refreshList();
        break;
      case 6:
        if(editableLayout != null)
          editableLayout.reloadHistory();
        break;
      case 7:
        if(wordbookLayout != null)
          wordbookLayout.onShow();
        break;
    }
  }

  //현재 편집모드를 끝냄.
  public void exitEditMode(int menu) {

    // toggleEditMode flips the state, so this ends edit mode only while the layout is in it; check
    // isEditMode(menu) first. Ids 0 to 5 do nothing.
    switch(menu) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        break;
      case 3:
        break;
      case 4:
        break;
      case 5:
        break;
      case 6:
        editableLayout.toggleEditMode();
        break;
      case 7:
        wordbookLayout.toggleEditMode();
        break;
    }
  }


  /**
   * Does not toggle edit mode: for history it scrolls to the current song, and for the album it
   * calls onShow as updateLayout does for id 7. Other ids do nothing.
   */
  public void enterEditMode(int menu) {

    switch(menu) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        break;
      case 3:
        break;
      case 4:
        break;
      case 5:
        break;
      case 6:
        editableLayout.scrollToCurrent();
        break;
      case 7:
        wordbookLayout.onShow();
        break;
    }
  }

  /**
   * Uses wordbookLayout without a null check, so createLayouts must have run.
   */
  public void selectWordbook(int wordbookId) {
    wordbookLayout.setWordbookSelected(wordbookId);
  }
}
