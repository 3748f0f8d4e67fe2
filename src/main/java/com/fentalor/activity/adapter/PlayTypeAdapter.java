/*
 * Builds the four fixed rows of the play type popup, each pairing an icon with a label, and marks
 * the row whose index equals the saved PLAY_REPEAT_TYPE preference. The adapter only reads that
 * preference, so after a new value is saved elsewhere, a data refresh is what moves the mark.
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

import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;

import app.layout.ViewScaler;

public class PlayTypeAdapter extends BaseAdapter {

  private Context context = null;
  private Activity activity = null;

  public PlayTypeAdapter(Context context, Activity activity) {
    this.context = context;
    this.activity = activity;
  }

  @Override
  public int getCount() {
    // Row indexes double as play type values: 0 repeat, 1 sequence, 2 repeat one, 3 random.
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
  public View getView(int position, View convertView, ViewGroup parent) {

    View result = convertView;

    if(result == null) {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.item_playtypepopup, parent, false);
      LinearLayout itemGroup = (LinearLayout)result.findViewById(R.id.item_playtypepopup_group);
      new ViewScaler(itemGroup, context, activity);
    }

    ImageView repeatIc = (ImageView)result.findViewById(R.id.repeat_icon);
    TextView repeatTv = (TextView)result.findViewById(R.id.repeat_title);
    ImageView repeatCheck = (ImageView)result.findViewById(R.id.playtype_check);

    // A recycled row may hold another row's icon and label, so both are set again on every bind.
    switch(position) {
      case 0:
        repeatIc.setImageResource(R.drawable.play_repeat_btn_off);
        repeatTv.setText(R.string.playtype_repeat);
        break;
      case 1:
        repeatIc.setImageResource(R.drawable.play_sequence_btn_off);
        repeatTv.setText(R.string.playtype_sequence);
        break;
      case 2:
        repeatIc.setImageResource(R.drawable.play_repeat_one_btn_off);
        repeatTv.setText(R.string.playtype_repeat_one);
        break;
      case 3:
        repeatIc.setImageResource(R.drawable.play_random_btn_off);
        repeatTv.setText(R.string.playtype_random);
        break;
    }

    // Read again on every bind; with no saved value the default 0 checks the repeat row. INVISIBLE
    // rather than GONE keeps the check's space in unchecked rows.
    if(PreferenceUtil.getIntPref(context, "PLAY_REPEAT_TYPE", 0) == position) {
      repeatCheck.setVisibility(View.VISIBLE);
    } else {
      repeatCheck.setVisibility(View.INVISIBLE);
    }

    return result;
  }
}
