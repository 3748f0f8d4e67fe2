/*
 * Shows one manual page: a titled scroll view whose illustrations are all as wide as the short
 * screen side minus a scaled margin, each as tall as its own aspect ratio gives. The view is
 * inflated once and kept in rootView, so initViews runs only on the first onCreateView and later
 * calls return the same tree. onAttach binds the host as navigator before any view exists, and the
 * close button wired in the base class goes through it. Leaving the page scrolls it back to the
 * top so the next visit starts there.
 */
package com.fentalor.manual;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.lib.AppGlobals;
import app.layout.LayoutUtil;

import com.fentalor.mangotplayer.R;

public class JacketFragment extends ManualFragment {

    /*________________________________________________________________________________________________
      Java Override	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView lives as long as the fragment instance, so a return from the back stack reuses
        // the views already sized here instead of inflating again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_jacket, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener keeps its previous value, null at first, when the host does not implement
        // ManualNavigator.
        if(getActivity() != null && getActivity() instanceof ManualNavigator) {
            listener = (ManualNavigator)getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        // The scroll is reset before super.onDestroyView() runs. scrollView is null until initViews has run.
        if(scrollView != null) {
            scrollView.scrollTo(0,0);
        }
        super.onDestroyView();
    }

	/*________________________________________________________________________________________________
	  android.view.View.OnClickListener Override	 */

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /*________________________________________________________________________________________________
      Initialize UI Elements	 */

    protected void initViews() {
        super.initViews();

        // Stored in the shared field so onDestroyView can reset the scroll position.
        scrollView = (ScrollView)rootView.findViewById(R.id.manual_scroll);

        TextView titleView = (TextView)rootView.findViewById(R.id.menual_title);
        titleView.setText(R.string.manual_title_jacket);

        ImageView manual_jacket_01 = (ImageView)rootView.findViewById(R.id.manual_jacket_01);
        ImageView manual_jacket_03 = (ImageView)rootView.findViewById(R.id.manual_jacket_03);
        ImageView manual_jacket_04 = (ImageView)rootView.findViewById(R.id.manual_jacket_04);
        ImageView manual_jacket_05 = (ImageView)rootView.findViewById(R.id.manual_jacket_05);

        final int RES01_COMMON_MARGIN   = 100;

		final int RES03_IMG_WIDTH	    = 800;
		final int RES03_IMG_HEIGHT	    = 405;

		final int RES04_IMG_WIDTH	    = 800;
		final int RES04_IMG_HEIGHT	    = 303;

		final int RES05_IMG_WIDTH	    = 800;
		final int RES05_IMG_HEIGHT	    = 1369;

        // Image 01 reuses image 05's dimensions, so both get the same height.
        final int RES01_IMG_WIDTH	    = RES05_IMG_WIDTH;
        final int RES01_IMG_HEIGHT	    = RES05_IMG_HEIGHT;

        // One width for every image: the short screen side minus the margin after
        // LayoutUtil.scaleSize, cast to int, which drops any fraction.
        int width = (int)(AppGlobals.shortSide - LayoutUtil.scaleSize(RES01_COMMON_MARGIN));

        ViewGroup.LayoutParams params01 = manual_jacket_01.getLayoutParams();
        params01.width = width;
        // Height keeps the 800 by 1369 ratio; the product is taken before the integer division to
        // keep precision, e.g. width 980 gives 980*1369/800 = 1677.025, stored as 1677.
        params01.height = width * RES01_IMG_HEIGHT / RES01_IMG_WIDTH;
        manual_jacket_01.setLayoutParams(params01);

        ViewGroup.LayoutParams params03 = manual_jacket_03.getLayoutParams();
        params03.width = width;
        // For width 980: 980*405/800 = 496.125, stored as 496.
        params03.height = width * RES03_IMG_HEIGHT / RES03_IMG_WIDTH;
        manual_jacket_03.setLayoutParams(params03);

        ViewGroup.LayoutParams params04 = manual_jacket_04.getLayoutParams();
        params04.width = width;
        // For width 980: 980*303/800 = 371.175, stored as 371.
        params04.height = width * RES04_IMG_HEIGHT / RES04_IMG_WIDTH;
        manual_jacket_04.setLayoutParams(params04);

        ViewGroup.LayoutParams params05 = manual_jacket_05.getLayoutParams();
        params05.width = width;
        params05.height = width * RES05_IMG_HEIGHT / RES05_IMG_WIDTH;
        manual_jacket_05.setLayoutParams(params05);
    }
}
