/*
 * Binds cells of a song grid drawn from the MusicLibrary list that listType selects. Each cell
 * shows a rounded thumbnail sized from the screen's short side, the title, artist and bitrate, a
 * state icon or animated equalizer for the current song, and an optional delete button. A delete
 * removes the item from the bookmark or history store first, then from the shared in-memory list,
 * and then redraws. setShowDelete and setPlaylistId take effect on the next rebind, since getView
 * reads them each time.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.MusicItem;
import app.store.MediaRepository;
import com.facebook.drawee.generic.RoundingParams;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.layout.EqualizerView;
import com.fentalor.lib.AppGlobals;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicLibrary;
import com.facebook.drawee.view.SimpleDraweeView;

public class GridMusicAdapter extends MediaBaseAdapter {
    /**
     * These private fields hide MediaBaseAdapter's protected context and activity of the same
     * names; the constructor sets only these copies.
     */
    private Context context = null;
    private Activity activity = null;
    private boolean showDelete = false;
    /**
     * Playlist passed to removeBookmark when listType is 7; stays -1 unless setPlaylistId is
     * called.
     */
    private int playlistId = -1;

    public GridMusicAdapter(Context context, Activity activity, int listType) {
        this.context = context;
        this.activity = activity;
        this.listType = listType;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
    public void setPlaylistId(int pid){
        this.playlistId = pid;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_grid_music, parent, false);

            LinearLayout musicLayout = (LinearLayout) view.findViewById(R.id.item_music_group);
            new ViewScaler(musicLayout, context, activity);
        }

        final MusicItem item = getMediaItem(position);

        SimpleDraweeView thumbImg = (SimpleDraweeView) view.findViewById(R.id.album_img);

        /* 라운드 사각형으로 변경 */
        RoundingParams roundingParams = RoundingParams.fromCornersRadius( (int) LayoutUtil.scaleSize(20) );
        roundingParams.setBorder( Color.parseColor("#ffffff"), 1 );
        roundingParams.setRoundAsCircle( false );
        thumbImg.getHierarchy().setRoundingParams( roundingParams );
        thumbImg.setImageURI(item.getThumb500());

            /* 앨범 이미지 크기 산출 */
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) thumbImg.getLayoutParams();
        // Example: with shortSide 1080 on a non-mobile network the cell starts at 540. If
        // scaleSize(15) gave 30, the image is 540 - 60 = 480 square with a 30 margin on every
        // side, so image plus margins fill 540 again. On a mobile network the cell starts at a
        // quarter of shortSide instead.
        int iSize = AppGlobals.isMobileNetwork ? AppGlobals.shortSide / 4 : AppGlobals.shortSide / 2;
        int mSize = (int) LayoutUtil.scaleSize(15);
        iSize = iSize - mSize * 2;
        cParams.width = cParams.height = iSize;
        cParams.leftMargin = mSize;
        cParams.topMargin = mSize;
        cParams.rightMargin = mSize;
        cParams.bottomMargin = mSize;
        thumbImg.setLayoutParams(cParams);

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

        TextView bitrate = (TextView) view.findViewById(R.id.bitrate);
        // An empty bitrate is shown as 320k; otherwise the value gets a k suffix, so "128" becomes
        // 128k.
        if(item.getBitrate().equals("")){
            bitrate.setText("320k");
        } else {
            bitrate.setText("" + item.getBitrate()+"k");
        }

        EqualizerView playEQ = (EqualizerView) view.findViewById(R.id.play_eq);
        ImageView playState = (ImageView) view.findViewById(R.id.media_state);

        ImageView mediaDelete = (ImageView) view.findViewById(R.id.media_delete);
        if(showDelete){
            mediaDelete.setVisibility(View.VISIBLE);
        } else {
            mediaDelete.setVisibility(View.GONE);
        }

        /* play state icon 표시 */
        if(MusicLibrary.getCurrentSong() == null || !item.getSource().equals(MusicLibrary.getCurrentSong().getSource())){
            // A cell whose source differs from the current song's, or any cell when nothing is
            // current, shows a play arrow tinted media_control.
            playEQ.stop();
            playEQ.setVisibility(View.GONE);
            playState.setVisibility(View.VISIBLE);

            playState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            playState.setColorFilter(ContextCompat.getColor(context,R.color.media_control));
        } else {
            // For the current song, the cell shows an orange pause icon when the main activity is
            // missing or not playing. While it plays, the running equalizer replaces the icon.
            PlayerMainActivity mainActivity = PlayerMainActivity.instance;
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
                // position and item are captured when the cell is bound. notifyDataSetChanged
                // rebinds the visible cells, so cells after the removed one get listeners with
                // their shifted positions.
                if(listType==7){
                    new MediaRepository().removeBookmark(playlistId, item.getItemid());
                }else{
                    new MediaRepository().removeHistory(item.getItemid());
                }
                getMediaList().remove(position);
                notifyDataSetChanged();
			}
		});

        return view;

    }
}
