/*
 * Base for every manual page: holds the host navigator, the inflated root view and an optional
 * scroll view for subclasses, scales the common layout group and sends the close button to the
 * navigator. Subclasses must inflate rootView before calling initViews.
 */
package com.fentalor.manual;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.layout.ViewScaler;

import com.fentalor.mangotplayer.R;

public class ManualFragment extends Fragment implements View.OnClickListener {

    protected ManualNavigator listener          = null;
    protected View            rootView          = null;
    protected ScrollView      scrollView        = null;

    /*________________________________________________________________________________________________
      android.view.View.OnClickListener Override	 */

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch(viewId) {
            case R.id.close_btn: listener.closeManual(); break;
			default: break;
        }
    }

    /*________________________________________________________________________________________________
      Common Initialize UI Elements	 */

    protected void initViews() {
        // Requires rootView to contain layout_group and close_btn; the ViewScaler object is not
        // kept in any field.
        LinearLayout layoutGroup = (LinearLayout)rootView.findViewById(R.id.layout_group);
        new ViewScaler(layoutGroup, getContext(), getActivity());

        ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);

    }

}
