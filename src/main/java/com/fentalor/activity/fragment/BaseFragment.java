/*
 * Base fragment for screens that keep one root view and an optional host callback; it has an empty
 * click handler for subclasses to override and a shared view setup step.
 */
package com.fentalor.activity.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.layout.ViewScaler;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mangotplayer.R;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected MessageBoxListener listener = null;
    protected View rootView = null;

    @Override
    public void onClick(View view) {

    }

    /**
     * Needs rootView already inflated, since it is read here and a null value throws.
     */
    protected void initViews() {
        final LinearLayout root = rootView.findViewById(R.id.layout_group);
        new ViewScaler(root, this.getContext(), this.getActivity());
    }
}
