/*
 * Binds a vertical song list from the MusicLibrary list that listType selects, and lets the user
 * drag rows to reorder them and tap a delete button. Each bound row records its position as a tag
 * under R.id.item_music_group. onDrag reads that tag to auto-scroll near the visible edges while
 * hovering and, on a drop, reports the move to the PositionListener given at construction. The
 * listener also hears about deletions, after the item has left both the shared list and the
 * bookmark or history store.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.MusicItem;
import app.store.MediaRepository;
import com.facebook.drawee.generic.RoundingParams;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.listener.PositionListener;
import com.fentalor.activity.layout.EqualizerView;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;
import com.facebook.drawee.view.SimpleDraweeView;

public class ListMusicAdapter extends MediaBaseAdapter implements View.OnTouchListener, View.OnDragListener {
    private boolean showDelete = false;
    private int playlistId = -1;
    private ListView listView = null;
    /**
     * First argument of onIndexChanged on a drop. The caller stores it with setDropPosition before
     * the drop; otherwise the last stored value, initially 0, is used.
     */
    private int dropPosition = 0;
    /**
     * Receives onIndexChanged from drops and onListChanged from deletions. It is called without a
     * null check, so the constructor must get a non-null listener.
     */
    private PositionListener reorderListener = null;

    public ListMusicAdapter(Context context, Activity activity, ListView listView, int listType, PositionListener listener) {
        this.context = context;
        this.activity = activity;
        this.listView = listView;
        this.listType = listType;
        this.reorderListener = listener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
    public void setDropPosition(int pos){
        this.dropPosition = pos;
    }
    public void setPlaylistId(int pid){
        this.playlistId = pid;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_music, parent, false);

            LinearLayout musicLayout = (LinearLayout) view.findViewById(R.id.item_music_group);
            new ViewScaler(musicLayout, context, activity);
        }

        // Set on every bind, not only on inflation, because a recycled row moves to a new position
        // and onDrag reads this value.
        view.setTag(R.id.item_music_group, position);

        final MusicItem item = getMediaItem(position);

        SimpleDraweeView thumbImg = (SimpleDraweeView) view.findViewById(R.id.album_img);

        /* 라운드 사각형으로 변경 */
        RoundingParams roundingParams = RoundingParams.fromCornersRadius( (int) LayoutUtil.scaleSize(20) );
        roundingParams.setBorder( Color.parseColor("#ffffff"), 1 );
        roundingParams.setRoundAsCircle( false );
        thumbImg.getHierarchy().setRoundingParams( roundingParams );
        thumbImg.setImageURI(item.getThumb200());

        TextView songTitle = (TextView) view.findViewById(R.id.song_title);
        if(item.getTitle().equals("")){
            songTitle.setText("");
        } else {
            songTitle.setText(""+item.getTitle());
        }

        TextView singer = (TextView) view.findViewById(R.id.singer);
        if(item.getArtist().equals("")){
            singer.setText("");
        } else {
            singer.setText(""+item.getArtist());
        }

        ImageView mediaDelete = (ImageView) view.findViewById(R.id.media_delete);
        if(showDelete){
            mediaDelete.setVisibility(View.VISIBLE);
        } else {
            mediaDelete.setVisibility(View.GONE);
        }

        TextView bitrate = (TextView) view.findViewById(R.id.bitrate);
        // An empty bitrate shows as 320k; otherwise surrounding spaces are trimmed before the k
        // suffix, so " 192 " becomes 192k.
        if(item.getBitrate().equals("")){
            bitrate.setText("320k");
        } else {
            bitrate.setText(""+item.getBitrate().trim()+"k");
        }

        EqualizerView playEQ = (EqualizerView) view.findViewById(R.id.play_eq);
        ImageView playState = (ImageView) view.findViewById(R.id.media_state);

        /* play state icon 표시 */
        if(MusicLibrary.getCurrentSong() == null || !item.getItemKey().equals(MusicLibrary.getCurrentSong().getItemKey())){
            // Here the current song is matched by item key. A row that isn't the current song, or
            // any row when nothing is current, gets the tinted play arrow.
            playEQ.stop();
            playEQ.setVisibility(View.GONE);
            playState.setVisibility(View.VISIBLE);

            playState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            playState.setColorFilter(ContextCompat.getColor(context,R.color.media_control));
        } else {
            PlayerMainActivity mainActivity = PlayerMainActivity.instance;
            // The current song shows an orange pause icon unless the main activity exists and
            // reports playing; in that case the equalizer animates instead.
            if(mainActivity == null || !mainActivity.isPlaying()){
                playEQ.stop();
                playEQ.setVisibility(View.GONE);
                playState.setVisibility(View.VISIBLE);
                playState.setImageResource(R.drawable.ic_pause_black_36dp);
                playState.setColorFilter(ContextCompat.getColor(context,R.color.orange));
            } else {
                playEQ.start();
                playEQ.setVisibility(View.VISIBLE);
                playState.setVisibility(View.GONE);
            }
        }

        /* ***** 음악 이벤트 Listener ***** */
        /* 이력 삭제 이벤트 */
        mediaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and the adapter are updated before the store and the callback, so when
                // onListChanged runs the shared list no longer holds the item. position and item
                // are fixed when the row is bound.
                getMediaList().remove(position);
                notifyDataSetChanged();
                if(listType==7){
                   new MediaRepository().removeBookmark(playlistId, item.getItemid());
                }else{
                   new MediaRepository().removeHistory(item.getItemid());
                }
                reorderListener.onListChanged(playlistId, position);
			}
		});

        /* Drag 이벤트 */
        view.setOnDragListener(this);

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch events unconsumed, so the list and the rows' own handlers
        // still receive them.
        return false;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        switch(action){
            case DragEvent.ACTION_DRAG_ENTERED: {
                v.invalidate();
                return true;
            }
            // Returning true for STARTED is what keeps this row receiving the later location, exit
            // and drop events.
            case DragEvent.ACTION_DRAG_STARTED: {
                return true;
            }

            case DragEvent.ACTION_DRAG_LOCATION :  {
                /* Hover 이벤트 */
                int position = (Integer) v.getTag(R.id.item_music_group);

                // Example: with rows 10 to 20 visible, hovering over 19 (above 18) scrolls toward
                // 21, and hovering over 11 (below 12) scrolls toward 9. The list therefore moves
                // while the drag nears either edge.
                if (position > listView.getLastVisiblePosition() - 2) {
                    listView.smoothScrollToPosition(position + 2);
                } else if (position < listView.getFirstVisiblePosition() + 2) {
                    listView.smoothScrollToPosition(position - 2);
                }
                return true;
            }

            case DragEvent.ACTION_DRAG_EXITED: {
                v.invalidate();
                return true;
            }
            case DragEvent.ACTION_DROP: {
                /* Drop 순간 */
                int position = (Integer) v.getTag(R.id.item_music_group);
                // The drag's local state is cast to a View and made visible again here, so a drag
                // must be started with the dragged row's view as its local state.
                View view = (View) event.getLocalState();
                view.setVisibility(View.VISIBLE);
                v.invalidate();
                // The first argument is whatever setDropPosition last stored; the second is the
                // position of the row dropped on.
                reorderListener.onIndexChanged(dropPosition, position);
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED:
            default: {
                return true;
            }
        }
        return true;
    }
}
