/*
 * Hosts the manual in one container that shows the front page first and swaps in topic pages
 * through ManualNavigator. Each page fragment is created once in initFragments and reused, so its
 * kept view carries over between visits. Topic pages are added to the back stack by name, so Back
 * returns to the previous page and, from the front page, leaves the activity. Whether the activity
 * was started with the menucall extra is stored for the front page to read.
 */
package com.fentalor.manual;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.layout.ViewScaler;

import com.fentalor.activity.RootActivity;
import com.fentalor.mangotplayer.R;

public class ManualMainActivity extends RootActivity implements ManualNavigator {

    private MainFragment         mainFragment         = null;
    private MenuDivFragment      menuDivFragment      = null;
    private SearchFragment       searchFragment       = null;
    private SearchSaveFragment   searchSaveFragment   = null;
    private MenuFuncFragment     menuFuncFragment     = null;
    private MyAlbumFragment      myAlbumFragment      = null;
    private JacketFragment       jacketFragment       = null;

    /**
     * Read by MainFragment.onAttach through isMenuCall().
     */
    private boolean menuCall = false;

    private void initFragments() {
        // Needs setContentView to have run; onCreate calls this only afterwards.
        LinearLayout layoutGroup = (LinearLayout)findViewById(R.id.layout_group);
        new ViewScaler(layoutGroup, this, this);

        mainFragment = new MainFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, mainFragment);
        // No addToBackStack here, so the front page is the base of the stack and Back from it
        // finishes the activity instead of showing an empty container.
        transaction.commit();

        // These pages are only constructed here; each is attached later by its show method.
        menuDivFragment      = new MenuDivFragment();
        searchFragment       = new SearchFragment();
        searchSaveFragment   = new SearchSaveFragment();
        menuFuncFragment     = new MenuFuncFragment();
        myAlbumFragment      = new MyAlbumFragment();
        jacketFragment       = new JacketFragment();
    }

	/*________________________________________________________________________________________________
	  ManualNavigator Override	 */

    @Override
    public void showSearch() {
        // replace removes whatever page is in the container; the named back stack entry lets Back
        // restore it.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, searchFragment);
        transaction.addToBackStack("MANUAL_SEARCH_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void closeManual() {
        // finish() ends the whole manual, whatever pages are on the back stack.
        finish();
    }

    @Override
    public void showMenuDiv() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, menuDivFragment);
        transaction.addToBackStack("MANUAL_MENU_DIV_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void showSearchSave() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, searchSaveFragment);
        transaction.addToBackStack("MANUAL_SEARCH_SAVE_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void showMenuFunc() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, menuFuncFragment);
        transaction.addToBackStack("MANUAL_MENU_FUNC_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void showJacket() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, jacketFragment);
        transaction.addToBackStack("MANUAL_JACKET_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void showMyAlbum() {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout_manual, myAlbumFragment);
        transaction.addToBackStack("MANUAL_MYALBUM_FRAGMENT");
        transaction.commit();
    }

	/*________________________________________________________________________________________________
	  Java Override	 */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isValid() is false no layout is set and the activity finishes at once.
        if(super.isValid()) {
            setContentView(R.layout.activity_manual_main);

            Intent intent = getIntent();
            // The extra defaults to false when absent.
            if(intent.getBooleanExtra("menucall", false)) {
                menuCall = true;
            }

            initFragments();
        } else {
            finish();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0, 0 turns off the transition animation each time the activity pauses.
		overridePendingTransition(0, 0);
	}

	public boolean isMenuCall() {
        return menuCall;
    }
}
