/*
 * Shows one manual page of two illustrations in a scroll view, both as wide as the short screen
 * side minus a scaled margin, each as tall as its own ratio gives. The view is inflated once and
 * kept, so initViews runs only on the first onCreateView, and onDestroyView scrolls back to the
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

public class SearchFragment extends ManualFragment {

    /*________________________________________________________________________________________________
      Java Override	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip this block and return the kept, already sized view tree.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_search, container, false);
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
        // The scroll is reset before super.onDestroyView(). scrollView is null until initViews has run.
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

        // Stored in the shared field so onDestroyView can reset the scroll.
        scrollView = (ScrollView)rootView.findViewById(R.id.manual_scroll);

        TextView titleView = (TextView)rootView.findViewById(R.id.menual_title);
        titleView.setText(R.string.manual_title_search);

        ImageView manual_search_01 = (ImageView)rootView.findViewById(R.id.manual_search_01);
        ImageView manual_search_02 = (ImageView)rootView.findViewById(R.id.manual_search_02);

        final int RES01_COMMON_MARGIN   = 100;
        final int RES01_IMG_WIDTH       = 800;
        final int RES01_IMG_HEIGHT      = 219;

        final int RES02_IMG_WIDTH       = 800;
        final int RES02_IMG_HEIGHT      = 1087;

        // Shared width for both images, cast to int, which drops any fraction.
        int width = (int)(AppGlobals.shortSide - LayoutUtil.scaleSize(RES01_COMMON_MARGIN));

        ViewGroup.LayoutParams params01 = manual_search_01.getLayoutParams();
        params01.width  = width;
        // For width 980: 980*219/800 = 268.275, stored as 268; multiplying first keeps precision.
        params01.height = width * RES01_IMG_HEIGHT / RES01_IMG_WIDTH;
        manual_search_01.setLayoutParams(params01);

        ViewGroup.LayoutParams params02 = manual_search_02.getLayoutParams();
        params02.width  = width;
        // For width 980: 980*1087/800 = 1331.575, stored as 1331.
        params02.height = width * RES02_IMG_HEIGHT / RES02_IMG_WIDTH;
        manual_search_02.setLayoutParams(params02);
    }
}
