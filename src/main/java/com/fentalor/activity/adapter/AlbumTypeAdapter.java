/*
 * Fills a popup list with three fixed album-art display choices, each row's icon and title chosen
 * by position. A check mark appears on the row whose index equals the stored ALBUM_DISPLAY_TYPE
 * preference. Rows carry no data of their own, so getItem and getItemId both just echo the
 * position.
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

public class AlbumTypeAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity = null;

    public AlbumTypeAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 3;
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
        // Inflation and the ViewScaler setup run only when no recycled row is offered; a reused
        // row goes straight to the rebinding below, which overwrites its icon, title and check
        // state.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_albumtypepopup, parent, false);

            LinearLayout popupLayout = (LinearLayout) view.findViewById(R.id.item_albumtypepopup_group);
            new ViewScaler(popupLayout, context, activity);
        }

        ImageView albumIcon = (ImageView) view.findViewById(R.id.album_icon);
        TextView albumTitle = (TextView) view.findViewById(R.id.album_title);
        ImageView checkIcon = (ImageView) view.findViewById(R.id.albumtype_check);

        switch(position){
            case 0: {
                albumIcon.setImageResource(R.drawable.fs_type_rectangle_btn_off);
                albumTitle.setText(R.string.jacket_rectangle);
                break;
            }
            case 1: {
                albumIcon.setImageResource(R.drawable.fs_type_circle_btn_off);
                albumTitle.setText(R.string.jacket_circle);
                break;
            }
            case 2: {
                albumIcon.setImageResource(R.drawable.fs_type_rotate_btn_off);
                albumTitle.setText(R.string.jacket_rotate_circle);
                break;
            }
        }

        // The preference is read again for every row, so a change stored elsewhere shows once the
        // list redraws. With nothing stored it falls back to 2, which checks the third row, the
        // rotating circle.
        int selectType = PreferenceUtil.getIntPref(context, "ALBUM_DISPLAY_TYPE", 2);
        if(selectType==position){
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so checked and unchecked
            // rows keep the same width.
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
