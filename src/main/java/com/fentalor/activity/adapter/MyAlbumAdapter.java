/*
 * Shows the user's albums as rows with a title, a bookmark count and a check mark; each
 * ResultCode's code serves as the album id and its message as the title. The check mark depends on
 * two pieces of state the caller sets: a song key, which marks every album already holding a
 * bookmark for that key, and a single selected album id. Both setters leave refreshing the list to
 * the caller.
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

import com.fentalor.mangotplayer.R;

import app.store.MediaRepository;
import app.model.ResultCode;
import app.layout.ViewScaler;

import java.util.ArrayList;

public class MyAlbumAdapter extends BaseAdapter {
  private Context context = null;
  private Activity activity = null;

  private ArrayList<ResultCode> items = new ArrayList<>();

  /**
   * An empty key hides every check unless selectedId matches; the default -1 matches only an album
   * whose code is -1.
   */
  private String selectedKey = "";
  private int selectedId = -1;

  public MyAlbumAdapter(Context context, Activity activity) {

    this.context = context;
    this.activity = activity;
  }

  public int getIdAt(int position) {
    return items.get(position).getCode();
  }

  public String getSelectedKey() {
    return selectedKey;
  }

  public void setSelectedKey(String key) {
    selectedKey = key;
  }

  public void setItems(ArrayList<ResultCode> result) {

    items.clear();
    items.addAll(result);
  }

  public String getTitleAt(int position) {
    return items.get(position).getMessage();
  }

  public void setSelectedId(int selectedId) {
    this.selectedId = selectedId;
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
    View result = convertView;
    if (result == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.item_myalbum, parent, false);
      LinearLayout itemGroup = (LinearLayout) result.findViewById(R.id.item_myalbum_group);
      new ViewScaler(itemGroup, context, activity);
    }

    TextView title = (TextView) result.findViewById(R.id.myalbum_title);
    TextView count = (TextView) result.findViewById(R.id.music_count);
    ImageView checked = (ImageView) result.findViewById(R.id.wordbook_check);
    // The check starts hidden on every bind so a recycled row does not keep the previous row's
    // mark.
    checked.setVisibility(View.INVISIBLE);

    title.setText(items.get(position).getMessage());

    MediaRepository repository = new MediaRepository();

    // The count is queried from the repository on each bind, e.g. 3 bookmarks show as "3 Music".
    count.setText(repository.countWordbookBookmarks(items.get(position).getCode())+" Music");

    // With no key the check is removed from the layout; with a key it shows only when the album
    // already has a bookmark for that key.
    if(selectedKey.equals("")) {
      checked.setVisibility(View.GONE);
    } else {
      if(new MediaRepository().countBookmark(items.get(position).getCode(), selectedKey) > 0) {
        checked.setVisibility(View.VISIBLE);
      }
    }

    // Checked last, so a matching selectedId shows the mark even after the key check hid it or set
    // it GONE.
    if(selectedId == items.get(position).getCode())
      checked.setVisibility(View.VISIBLE);

    return result;
  }
}
