/*
 * Backs a navigation drawer list with four fixed entries. Each row gets an icon and a label by
 * position, and its view id is set to a per-entry number that a click handler can read from the
 * clicked view.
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
import com.fentalor.mangotplayer.R;

public class DrawerMenuAdapter extends BaseAdapter {
    /**
     * Fetched once in the constructor and reused for every inflation, rather than looked up per
     * row as the popup adapters do.
     */
    private LayoutInflater inflater = null;
    private Context context = null;
    private Activity activity = null;

    public DrawerMenuAdapter(Context context, Activity activity) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 4;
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
        // Only new rows are inflated and passed to ViewScaler; recycled rows are rebound below.
        if(view == null){
            view = inflater.inflate(R.layout.item_drawermenu, parent, false);

            LinearLayout menuGroup = (LinearLayout) view.findViewById(R.id.menu_group);
            new ViewScaler(menuGroup, context, activity);
        }

        ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        TextView menuText = (TextView) view.findViewById(R.id.menu_text);

        /* the view id identifies the chosen menu entry */
        int id = 0;
        // Example: position 2 gets the settings icon, the settings label and id 112. A recycled
        // row's earlier id is replaced because setId runs on every bind.
        switch(position){
            case 0: {
                menuIcon.setImageResource(R.drawable.ic_notifications_active_black_24dp);
                menuText.setText(R.string.menu_message);
                id = 80;
                break;
            }
            case 1: {
                menuIcon.setImageResource(R.drawable.ic_add_to_queue_black_24dp);
                menuText.setText(R.string.menu_request);
                id = 96;
                break;
            }
            case 2: {
                menuIcon.setImageResource(R.drawable.ic_settings_black_24dp);
                menuText.setText(R.string.menu_setting);
                id = 112;
                break;
            }
            case 3: {
                menuIcon.setImageResource(R.drawable.ic_allmusic_black_24dp);
                menuText.setText(R.string.menu_manual);
                id = 144;
                break;
            }
            // With getCount fixed at 4, this branch is reached only for positions above 3, and it
            // returns the row without setting an id.
            default:
                return view;
        }
        view.setId(id);

        return view;
    }
}
