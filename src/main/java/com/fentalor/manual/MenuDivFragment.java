/*
 * Shows one manual page: a titled scroll view with three illustrations, each as wide as the short
 * screen side minus a scaled margin and as tall as its own ratio gives. The view is inflated once
 * and reused while the fragment lives, with initViews running only then. Instead of resetting the
 * scroll when the view is destroyed, this page scrolls back to the top each time it resumes.
 */
package com.fentalor.manual;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.lib.AppGlobals;
import app.layout.LayoutUtil;

import com.fentalor.mangotplayer.R;

public class MenuDivFragment extends ManualFragment {

    /*________________________________________________________________________________________________
      Java Override	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView means a return from the back stack skips inflation and keeps the sizes
        // already set.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_menu_div, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener keeps its previous value, null at first, if the host does not implement
        // ManualNavigator.
        if(getActivity() != null && getActivity() instanceof ManualNavigator) {
            listener = (ManualNavigator)getActivity();
        }
    }

    @Override
    public void onResume() {
        // Unlike the other pages, the scroll reset runs after super.onResume() and is deferred by a
        // timer.
        super.onResume();
        // scrollView is set by initViews, which runs in onCreateView before the first onResume.
        if(scrollView != null) {
            // scroll back to the top shortly after the page is shown
            new CountDownTimer(100, 1) {
                // Ticks every 1 ms are ignored; only onFinish acts.
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The timer is not cancelled, so this still runs about 100 ms later even if
                    // the page is paused first.
                    MenuDivFragment.this.scrollView.scrollTo(0,0);
                }
            }.start();
        }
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

        // Stored in the shared field for the onResume timer.
        scrollView = (ScrollView)rootView.findViewById(R.id.manual_scroll);

        TextView titleView = (TextView)rootView.findViewById(R.id.menual_title);
        titleView.setText(R.string.manual_title_div);

        ImageView manual_menu_div_01 = (ImageView)rootView.findViewById(R.id.manual_menu_div_01);
        ImageView manual_menu_div_02 = (ImageView)rootView.findViewById(R.id.manual_menu_div_02);
        ImageView manual_menu_div_03 = (ImageView)rootView.findViewById(R.id.manual_menu_div_03);

        final int RES01_COMMON_MARGIN   = 100;
        final int RES01_IMG_WIDTH       = 800;
        final int RES01_IMG_HEIGHT      = 322;

        final int RES02_IMG_WIDTH       = 800;
        final int RES02_IMG_HEIGHT      = 633;

        final int RES03_IMG_WIDTH       = 800;
        final int RES03_IMG_HEIGHT      = 1087;

        // Same width for all three images, cast to int, which drops any fraction.
        int width = (int)(AppGlobals.shortSide - LayoutUtil.scaleSize(RES01_COMMON_MARGIN));

        ViewGroup.LayoutParams params01 = manual_menu_div_01.getLayoutParams();
        params01.width  = width;
        // For width 980: 980*322/800 = 394.45, stored as 394; multiplying first keeps precision
        // before the integer division.
        params01.height = width * RES01_IMG_HEIGHT / RES01_IMG_WIDTH;
        manual_menu_div_01.setLayoutParams(params01);

        ViewGroup.LayoutParams params02 = manual_menu_div_02.getLayoutParams();
        params02.width  = width;
        // For width 980: 980*633/800 = 775.425, stored as 775.
        params02.height = width * RES02_IMG_HEIGHT / RES02_IMG_WIDTH;
        manual_menu_div_02.setLayoutParams(params02);

        ViewGroup.LayoutParams params03 = manual_menu_div_03.getLayoutParams();
        params03.width  = width;
        // For width 980: 980*1087/800 = 1331.575, stored as 1331.
        params03.height = width * RES03_IMG_HEIGHT / RES03_IMG_WIDTH;
        manual_menu_div_03.setLayoutParams(params03);
    }
}
