/*
 * Shows one manual page of three illustrations in a scroll view, each set to the same width, the
 * short screen side minus a scaled margin, with a height from its own ratio. The view is built
 * once and reused while the fragment instance lives, and onDestroyView scrolls back to the top so
 * the next visit starts there.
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

public class MyAlbumFragment extends ManualFragment {

    /*________________________________________________________________________________________________
      Java Override	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView skips inflation and initViews on later calls.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_myalbum, container, false);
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

        // Stored in the shared field for the scroll reset in onDestroyView.
        scrollView = (ScrollView)rootView.findViewById(R.id.manual_scroll);

        TextView titleView = (TextView)rootView.findViewById(R.id.menual_title);
        titleView.setText(R.string.manual_title_myalbum);

        ImageView manual_myalbum_01 = (ImageView)rootView.findViewById(R.id.manual_myalbum_01);
        ImageView manual_myalbum_02 = (ImageView)rootView.findViewById(R.id.manual_myalbum_02);
        ImageView manual_myalbum_03 = (ImageView)rootView.findViewById(R.id.manual_myalbum_03);

        final int RES01_COMMON_MARGIN   = 100;
        final int RES01_IMG_WIDTH       = 800;
        final int RES01_IMG_HEIGHT      = 219;

        final int RES02_IMG_WIDTH       = 800;
        final int RES02_IMG_HEIGHT      = 1000;

        final int RES03_IMG_WIDTH       = 800;
        final int RES03_IMG_HEIGHT      = 1000;

        // One width for all three images, cast to int, which drops any fraction.
        int width = (int)(AppGlobals.shortSide - LayoutUtil.scaleSize(RES01_COMMON_MARGIN));

        ViewGroup.LayoutParams params01 = manual_myalbum_01.getLayoutParams();
        params01.width  = width;
        // For width 980: 980*219/800 = 268.275, stored as 268; the product comes before the
        // division.
        params01.height = width * RES01_IMG_HEIGHT / RES01_IMG_WIDTH;
        manual_myalbum_01.setLayoutParams(params01);

        ViewGroup.LayoutParams params02 = manual_myalbum_02.getLayoutParams();
        params02.width  = width;
        // Images 02 and 03 share the 800 by 1000 ratio, so for width 980 both get 980*1000/800 =
        // 1225.
        params02.height = width * RES02_IMG_HEIGHT / RES02_IMG_WIDTH;
        manual_myalbum_02.setLayoutParams(params02);

        ViewGroup.LayoutParams params03 = manual_myalbum_03.getLayoutParams();
        params03.width  = width;
        params03.height = width * RES03_IMG_HEIGHT / RES03_IMG_WIDTH;
        manual_myalbum_03.setLayoutParams(params03);
    }
}
