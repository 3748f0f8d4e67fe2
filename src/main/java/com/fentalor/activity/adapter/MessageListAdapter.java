/*
 * Holds a copied list of message entries for a ListView and builds one row per entry. Callers look
 * up an entry's own id by row with getIdAt, because getItem and getItemId only return the
 * position.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.mangotplayer.R;

import app.model.LinkInfo;
import app.layout.ViewScaler;

import java.util.ArrayList;

/**
 * Binds LinkInfo rows into item_list_message views. The item's title fills the title field, its
 * subtitle fills the message field and its write date fills the datetime field.
 */
public class MessageListAdapter extends BaseAdapter{

  private Context context = null;
  private Activity activity = null;

  private ArrayList<LinkInfo> items = new ArrayList<>();
  
  public MessageListAdapter(Context context, Activity activity) {

    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.context = context;
    this.activity = activity;
  }

  public int getIdAt(int position) {
    return items.get(position).getId();
  }

  /**
   * Clears before copying so each call replaces the whole list; it does not notify, so the caller
   * must refresh the view afterwards.
   */
  public void setItems(ArrayList<LinkInfo> result) {

    items.clear();
    items.addAll(result);

  }

  @Override
  public int getCount() {
    return items.size();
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

    // Recycled rows keep their inflated layout and scaling; only new rows inflate
    // item_list_message and scale its group.
    View result = convertView;
    if(result == null) {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.item_list_message, parent, false);
      LinearLayout itemGroup = (LinearLayout)result.findViewById(R.id.item_message_group);
      new ViewScaler(itemGroup, context, activity);

    }

    TextView title = (TextView)result.findViewById(R.id.title);
    TextView message = (TextView)result.findViewById(R.id.message);
    TextView datetime = (TextView)result.findViewById(R.id.write_datetime);

    // The same views are refilled on every bind, so all three fields are set each time and no text
    // from a recycled row remains.
    LinkInfo item = items.get(position);

    title.setText(item.getTitle());
    message.setText(item.getSubtitle());
    datetime.setText(item.getWriteDate());

    return result;
  }

}
