/*
 * Shows search results held in MusicLibrary and lets the user tick songs for saving to an album.
 * The result list and the ticked-song cache are both static state in MusicLibrary, so this adapter
 * keeps only the selection-mode flag and reads everything else on each bind. updateItems,
 * toggleSelectAll and the row checkboxes change that shared state, then refresh the list or the
 * LoadingListener's save button. Each row also shows the thumbnail, title, artist, bitrate and
 * whether it is the current song and playing.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.EqualizerView;
import com.fentalor.activity.listener.LoadingListener;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.model.MusicItem;
import app.layout.LayoutUtil;
import app.layout.ViewScaler;

import java.util.ArrayList;

public class SearchMusicAdapter extends BaseAdapter {

  protected Context context = null;
  protected Activity activity = null;

  private boolean selectionMode = false;

  private LoadingListener callback = null;

  public SearchMusicAdapter(Context context, Activity activity, ListView attachedListView, LoadingListener callback) {

    this.context = context;
    this.activity = activity;

    this.callback = callback;

  }

  /**
   * isNew starts a fresh result set; otherwise the items are added to the end of the list
   * getSearchResults returns.
   */
  public void updateItems(ArrayList<MusicItem> items, boolean isNew) {
    if(isNew)
      MusicLibrary.setSearchResults(items);
    else
      MusicLibrary.getSearchResults().addAll(items);

    notifyDataSetChanged();
  }

  /**
   * Refreshes the rows so the checkboxes appear or disappear, then passes the flag to the
   * listener's setEditMode.
   */
  public void setSelectionMode(boolean flag) {
    selectionMode = flag;

    notifyDataSetChanged();

    callback.setEditMode(selectionMode);
  }


  public boolean isSelectionMode() {
    return selectionMode;
  }

  public void openMyAlbumList() {
    // Opens the album list in mode 3 with no transition animation; CLEAR_TOP finishes any
    // activities above an existing instance in the task instead of stacking a new one.
    Intent intent = new Intent(context, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("mode", 3);
    activity.startActivity(intent);
    activity.overridePendingTransition(0,0);
  }

  public void toggleSelectAll() {

    // Decides by count alone: when the cache holds as many songs as there are results, everything
    // is cleared; otherwise each result not yet cached is added. E.g. 10 results with 4 ticked
    // ticks the other 6, and the next call clears all 10. The clear empties the whole cache, not
    // only the songs in these results.
    if(MusicLibrary.getCacheSize() == MusicLibrary.getSearchResults().size()) {
      MusicLibrary.clearCache();
    } else {
      for(int i=0;i<MusicLibrary.getSearchResults().size(); i++) {
        MusicItem item = MusicLibrary.getSearchResults().get(i);
        if(!MusicLibrary.containsSong(item.getItemid())) {
          MusicLibrary.cacheSong(item);
        }
      }
    }

    callback.updateSaveButton();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return MusicLibrary.getSearchResults().size();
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
      result = inflater.inflate(R.layout.item_search_music, parent, false);
      LinearLayout itemGroup = (LinearLayout)result.findViewById(R.id.item_music_group);
      new ViewScaler(itemGroup, context, activity);
    }

    // Stores the current position on the row under the group's id as key, so code holding the view
    // can tell which result it shows.
    result.setTag(R.id.item_music_group, position);


    final MusicItem music = MusicLibrary.getSearchResults().get(position);

    SimpleDraweeView thumbIv = result.findViewById(R.id.album_img);
    // The corner radius is 20 scaled through LayoutUtil, with a white 1-pixel border; rounding is
    // applied on each bind, including to recycled rows.
    RoundingParams roundingParams = RoundingParams.fromCornersRadius((int)LayoutUtil.scaleSize(20f));
    roundingParams.setBorder(Color.parseColor("#ffffff"), 1f);
    roundingParams.setRoundAsCircle(false);
    thumbIv.getHierarchy().setRoundingParams(roundingParams);
    thumbIv.setImageURI(music.getThumb200());


    TextView titleTv = (TextView)result.findViewById(R.id.song_title);
    if(music.getTitle().equals("")) titleTv.setText(""); else titleTv.setText(music.getTitle());

    TextView artistTv = (TextView)result.findViewById(R.id.singer);
    if(music.getArtist().equals("")) artistTv.setText(""); else artistTv.setText(music.getArtist());

    final CheckBox checkBox = (CheckBox)result.findViewById(R.id.myalbum_check);

    if(selectionMode) {
      checkBox.setVisibility(View.VISIBLE);
    } else {
      checkBox.setVisibility(View.GONE);
    }

    // The box state comes from the cache, not from the view, so a recycled row shows the tick of
    // the song it now holds.
    if(MusicLibrary.containsSong(music.getItemid())) {
      checkBox.setChecked(true);
    } else {
      checkBox.setChecked(false);
    }

    checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The CheckBox has already toggled when onClick runs, so its new state decides whether the
        // song is cached or removed.
        if(checkBox.isChecked()) {
          MusicLibrary.cacheSong(music);
        } else {
          MusicLibrary.removeSong(music.getItemid());
        }
        callback.updateSaveButton();
      }
    });

    TextView bitrateTv = (TextView)result.findViewById(R.id.bitrate);
    // An empty bitrate shows as 320k; otherwise it is trimmed, e.g. " 128" becomes "128k".
    String bitrate = music.getBitrate().equals("") ? "320" : music.getBitrate().trim();
    bitrateTv.setText(bitrate+"k");

    EqualizerView eqView = (EqualizerView)result.findViewById(R.id.play_eq);

    ImageView ivPlayState = (ImageView)result.findViewById(R.id.media_state);


    // Rows match the current song by item key. That row shows the running equalizer while
    // PlayerMainActivity reports playing, and an orange pause icon otherwise; every other row
    // stops its equalizer and shows the play icon, so a recycled row never keeps a running
    // animation.
    if(MusicLibrary.getCurrentSong() != null && music.getItemKey().equals(MusicLibrary.getCurrentSong().getItemKey())) {
      if(PlayerMainActivity.instance != null && PlayerMainActivity.instance.isPlaying()) {
        eqView.start();

        eqView.setVisibility(View.VISIBLE);
        ivPlayState.setVisibility(View.GONE);
      } else {
        eqView.stop();
        eqView.setVisibility(View.GONE);

        ivPlayState.setVisibility(View.VISIBLE);
        ivPlayState.setImageResource(R.drawable.ic_pause_black_36dp);
        ivPlayState.setColorFilter(ContextCompat.getColor(context, R.color.orange));
      }
    } else {
      eqView.stop();
      eqView.setVisibility(View.GONE);

      ivPlayState.setVisibility(View.VISIBLE);
      ivPlayState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
      ivPlayState.setColorFilter(ContextCompat.getColor(context, R.color.media_control));
    }

    return result;
  }
}
