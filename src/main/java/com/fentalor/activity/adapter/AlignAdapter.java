/*
 * Fills a sort-order popup: positions 0 to 3 are time descending, time ascending, title descending
 * and title ascending, and position 4 is a user order. The row whose index matches the stored
 * order preference gets a check mark. layoutType decides both how many rows appear and which
 * preference key is read.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.ViewScaler;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;

public class AlignAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity = null;
    /**
     * The default 6 matches the history list, but the constructor always overwrites it.
     */
    private int layoutType = 6;

    public AlignAdapter(Context context, Activity activity, int layoutType) {
        this.context = context;
        this.activity = activity;
        this.layoutType = layoutType;
    }

    @Override
    public int getCount() {
        // Only layoutType 7 gets the fifth, user-defined order row. Every other type shows four
        // rows, so position 4 never appears for them.
        return layoutType==7 ? 5 : 4;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated and handed to ViewScaler only when nothing is recycled; reused
        // rows skip this step and are fully rebound below.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_alignpopup, parent, false);

            LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.item_alignpopup_group);
            new ViewScaler(popupLayout, context, activity);
        }

        ImageView alignIcon = (ImageView) view.findViewById(R.id.align_icon);
        TextView alignTitle = (TextView) view.findViewById(R.id.align_title);
        ImageView checkIcon = (ImageView) view.findViewById(R.id.align_check);

        // Row content depends only on position, so a recycled row coming from another slot has its
        // icon and title overwritten here.
        switch(position){
            case 0: {
                alignIcon.setImageResource(R.drawable.align_time_desc_btn_off);
                alignTitle.setText(R.string.align_time_desc);
                break;
            }
            case 1: {
                alignIcon.setImageResource(R.drawable.align_time_asc_btn_off);
                alignTitle.setText(R.string.align_time_asc);
                break;
            }
            case 2: {
                alignIcon.setImageResource(R.drawable.align_title_desc_btn_off);
                alignTitle.setText(R.string.align_char_desc);
                break;
            }
            case 3: {
                alignIcon.setImageResource(R.drawable.align_title_asc_btn_off);
                alignTitle.setText(R.string.align_char_asc);
                break;
            }
            case 4: {
                alignIcon.setImageResource(R.drawable.align_user_btn_off);
                alignTitle.setText(R.string.align_user);
                break;
            }
        }

        /* 6 is the history list; every other type uses the bookmark setting */
        String keyID = "HISTORY_ALIGN";
        if(layoutType!=6){
            keyID = "BOOKMARK_ALIGN";
        }
        // The default 0 means that with no stored value the first row, time descending, is
        // checked. Example: layoutType 7 with BOOKMARK_ALIGN stored as 4 checks only the user
        // order row.
        int selectType = PreferenceUtil.getIntPref(context, keyID, 0);
        if(selectType==position){
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's width, so the titles stay lined up across rows.
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
