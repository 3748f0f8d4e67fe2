/*
 * Shows the current track full screen: album art as a square, circle or spinning circle, a blurred
 * copy behind it, title, artist, times, and the track's embedded lyrics when present. A
 * MusicClient subclass connects to MusicService, and PlaybackCallback turns metadata and state
 * changes into refreshAll, refreshLyrics and applyAlbumDisplayType. For lyrics, a background
 * worker downloads the start of the current MP3 into the cache file metadata.mp3 with HTTP Range
 * requests, then posts parseRunnable to the main thread, which reads the USLT frame with
 * jaudiotagger. Popups for repeat mode, album style and my-album return through onActivityResult,
 * which saves preferences and redraws.
 */
package com.fentalor.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.MusicItem;
import app.store.MediaRepository;

import com.fentalor.activity.MyAlbumListActivity;
import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.RootActivity;
import com.fentalor.activity.popup.AlbumTypePopupActivity;
import com.fentalor.activity.popup.PlayTypePopupActivity;
import com.fentalor.activity.popup.VolumnPopupActivity;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.fentalor.mediasession.MusicClient;
import com.fentalor.mediasession.MusicLibrary;
import com.fentalor.mediasession.MusicService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * 전체화면 모드 Activity
 */
public class ScreenPlayerActivity extends RootActivity implements View.OnClickListener, PositionListener {

    private TextView groupTitle;
    private SimpleDraweeView albumImage;
    private SimpleDraweeView backgroundImage;
    private TextView lyricText;
    private LinearLayout lyricLayout;
    private ScrollView lyricScroll;

    private TextView musicTitle;
    private TextView singer;
    private MediaSeekBar seekBar;
    private TextView playingTime, endTime;
    private ImageButton playPauseButton;
    private ImageButton repeatButton;
    private ImageButton lyricsButton;
    private ImageButton albumButton;
    private ImageButton myAlbumButton;


    /**
     * Source of the song last drawn by refreshNowPlaying; starting empty makes the first refresh
     * load the artwork and titles.
     */
    private String currentId;

    /**
     * Loaded in initViews and attached by applyAlbumDisplayType only for the rotating style while
     * playing.
     */
    private Animation rotateAnimation;

    /**
     * Created in onCreate; onClick uses its transport controls for play, pause and skipping, and
     * onDestroy disconnects it.
     */
    private MusicClient mediaServiceBridge;

    /**
     * Last playback state seen by onPlaybackStateChanged; it picks the play/pause action in
     * onClick and decides whether the rotating art spins.
     */
    private boolean playing;

    /**
     * The lyrics worker and the main thread share these fields; the worker reads pendingUrls and
     * lyricsRunning, and the main thread fills them. A worker runs only while it is still
     * lyricsThread, so one left from before a pause ends when a new one starts.
     */
    private volatile Thread lyricsThread;
    /**
     * Created in the constructor on the main thread, so parseRunnable posted from the worker runs
     * on the main thread, where it can touch views.
     */
    private final Handler handler = new Handler();
    /**
     * URLs waiting for download; the main thread adds, the worker trims to the newest and removes
     * it, so only the last queued URL is ever fetched.
     */
    private List<String> pendingUrls;
    private volatile boolean lyricsRunning;
    /**
     * cachedUrl is the URL whose bytes were last written into metadata.mp3; parseRunnable reads
     * it, and a download of another URL starts the file over.
     */
    private String lastLyricsUrl, cachedUrl;

    /**
     * Sets the view fields to null and the state fields to their starting values; pendingUrls is
     * wrapped as a synchronized list because both threads change it.
     */
    public ScreenPlayerActivity(){
        super();
        groupTitle = null;
        albumImage = null;
        backgroundImage = null;
        lyricLayout = null;
        lyricScroll = null;
        lyricText = null;
        musicTitle = null;
        singer = null;
        seekBar = null;
        playingTime = null;
        endTime = null;
        playPauseButton = null;
        repeatButton = null;
        lyricsButton = null;
        albumButton = null;
        myAlbumButton = null;
        currentId = "";
        rotateAnimation = null;
        mediaServiceBridge = null;
        playing = false;
        lyricsThread = null;
        pendingUrls = Collections.synchronizedList(new ArrayList<String>());
        lyricsRunning = true;
        lastLyricsUrl = "";
        cachedUrl = "";
    }

    //가사보기버튼과 이미지클릭이벤트사용
    private void enableLyricsView(){
        albumImage.setOnClickListener(this);
        lyricText.setOnClickListener(this);
        lyricsButton.setVisibility(View.VISIBLE);
    }

    //가사쓰레드중단
    private void stopLyrics(){
        // Both loop conditions of the running worker now fail, so it exits after its current pass;
        // the next queueLyricsDownload starts a new worker, which also picks up any URL still
        // queued.
        lyricsRunning = false;
        lyricsThread = null;
    }

    //가사,알림버튼,그리고 이미지클릭이벤트 해제
    private void resetLyricsView(){
        // Returns to the art-only state before a new song's lyrics load, so a song without lyrics
        // never shows the previous song's text or button.
        lyricLayout.setVisibility(View.GONE);
        albumImage.setVisibility(View.VISIBLE);
        lyricsButton.setVisibility(View.GONE);
        albumImage.setOnClickListener(null);
        lyricText.setOnClickListener(null);
    }

    //앨범이미지,배경이미지,제목,가수이름 현시 + 마이앨범버튼 갱신 + 앨범현시형식 적용
    private void refreshNowPlaying(){
        // Artwork and titles reload only when the source changes, while the my-album button and
        // display type are refreshed on every call; a null current song skips straight to the
        // display type.
        MusicItem song = MusicLibrary.getCurrentSong();
        if(null != song){
            if(!song.getSource().equals(currentId)) {
                currentId = song.getSource();
                albumImage.setImageURI(song.getThumb700());

                // The same 700-size thumbnail is drawn blurred behind the screen; passing the old
                // controller lets Fresco reuse the existing one where it can.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(song.getThumb700()))
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(60))     //장비의 성능에 따라 이 숫자를 조정하시면 됩니다.
                        .build();

                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(backgroundImage.getController())
                        .build();

                backgroundImage.setController(draweeController);

                if (song.getTitle().equals(""))
                    musicTitle.setText("");
                else
                    musicTitle.setText(song.getTitle());
                singer.setText(song.getArtist().equals("") ? "" : song.getArtist());
                // The group title is rebuilt with the song, since the list position may have
                // changed along with it.
                updateGroupTitle();
            }
            updateMyAlbumButton(song.getItemid());
        }
        applyAlbumDisplayType();
    }

    //앨범현시형식 설정- 사각,원형,회전원형 형식으로 현시
    private void applyAlbumDisplayType(){
        Animation anim = null;
        // A missing preference defaults to 2, the rotating circle; any value other than 0 or 1
        // also takes the default branch.
        int displayType = PreferenceUtil.getIntPref(this, "ALBUM_DISPLAY_TYPE", 2);
        switch(displayType){
            case 0:{
                albumButton.setImageResource(R.drawable.fs_type_rectangle_btn);
                int borderRadius = (int)LayoutUtil.scaleSize(30);
                // The art side is the smaller of the two screen sides divided by 1.2, so a
                // 1080-pixel short side gives about 900; when AppGlobals has no size yet the
                // result is 0 and 600 is used.
                int imageSize = (int)(((AppGlobals.shortSide > AppGlobals.longSide) ? AppGlobals.longSide : AppGlobals.shortSide) * (1 / 1.2f)) ;
                if(imageSize < 1) imageSize = 600;
                FrameLayout.LayoutParams albumParams = LayoutUtil.createFrameParams(imageSize, imageSize);
                albumParams.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(albumParams);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(borderRadius);
                roundingParams.setBorder(Color.parseColor("#ffffff"), 1.0f);
                roundingParams.setRoundAsCircle(false);
                albumImage.getHierarchy().setRoundingParams(roundingParams);
            }
            break;
            // Circle form: same size and border as the rotating form, but it never animates.
            case 1:{
                albumButton.setImageResource(R.drawable.fs_type_circle_btn);
                int imageSize = (int)(((AppGlobals.shortSide > AppGlobals.longSide) ? AppGlobals.longSide : AppGlobals.shortSide) * (1 / 1.2f)) ;
                if(imageSize < 1) imageSize = 600;
                FrameLayout.LayoutParams albumParams = LayoutUtil.createFrameParams(imageSize, imageSize);
                albumParams.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(albumParams);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5);
                roundingParams.setBorder(Color.parseColor("#ffffff"), 1.0f);
                roundingParams.setRoundAsCircle(true);
                albumImage.getHierarchy().setRoundingParams(roundingParams);
            }
            break;
            default:{
                albumButton.setImageResource(R.drawable.fs_type_rotate_btn);
                int imageSize = (int)(((AppGlobals.shortSide > AppGlobals.longSide) ? AppGlobals.longSide : AppGlobals.shortSide) * (1 / 1.2f)) ;
                if(imageSize < 1) imageSize = 600;
                FrameLayout.LayoutParams albumParams = LayoutUtil.createFrameParams(imageSize, imageSize);
                albumParams.gravity = Gravity.CENTER;
                albumImage.setLayoutParams(albumParams);
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5);
                roundingParams.setBorder(Color.parseColor("#ffffff"), 1.0f);
                roundingParams.setRoundAsCircle(true);
                albumImage.getHierarchy().setRoundingParams(roundingParams);

                // The rotating form spins only while playing; when paused the animation is cleared
                // and the method returns before setAnimation.
                if(!playing){
                    albumImage.clearAnimation();
                    return;
                }
                anim = rotateAnimation;
            }
            break;
        }
        // anim stays null for the square and circle forms, which removes any spin left over from
        // the rotating form.
        albumImage.setAnimation(anim);
    }

    //화면구성부분초기화
    private void initViews(){
        findViewById(R.id.close_btn).setOnClickListener(this);

        groupTitle = (TextView)findViewById(R.id.music_group_title);
        groupTitle.setOnClickListener(this);

        lyricLayout = (LinearLayout)findViewById(R.id.layout_lyric);
        lyricScroll = (ScrollView)findViewById(R.id.scroll_lyric);
        lyricText = (TextView)findViewById(R.id.lyric_text);

        albumImage = (SimpleDraweeView) findViewById(R.id.album_image);
        backgroundImage = (SimpleDraweeView)findViewById(R.id.background_image);
        LinearLayout topLayout = (LinearLayout)findViewById(R.id.top_toolbar_layout);


        musicTitle = (TextView)findViewById(R.id.music_title);
        singer = (TextView)findViewById(R.id.singer);

        repeatButton = (ImageButton)findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);

        musicTitle.setSelected(true);
        // Selected text views are the ones a marquee scrolls, so long titles and artist names can
        // move if the layout enables it.
        singer.setSelected(true);

        albumButton = (ImageButton)findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);

        lyricsButton = (ImageButton)findViewById(R.id.btn_lyrics);
        lyricsButton.setOnClickListener(this);

        myAlbumButton = (ImageButton)findViewById(R.id.btn_myalbum);
        myAlbumButton.setOnClickListener(this);
        findViewById(R.id.btn_volumn).setOnClickListener(this);

        seekBar = (MediaSeekBar)findViewById(R.id.seekBar_music);
        playingTime = (TextView)findViewById(R.id.playing_time);
        endTime = (TextView)findViewById(R.id.end_time);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_group);
        new ViewScaler(mainLayout, this, this);
        // Loaded before refreshAll so applyAlbumDisplayType already has the spin animation
        // available.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // refreshAll runs before playPauseButton is looked up; it touches only the art,
        // background, titles, group title, my-album and album buttons, seek bar and end time, all
        // bound above.
        refreshAll();
        playPauseButton = (ImageButton)findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        // A missing preference defaults to 0, the repeat icon.
        updateRepeatButton(PreferenceUtil.getIntPref(this, "PLAY_REPEAT_TYPE", 0));
    }

    //현재곡의 가사추출 요청
    private void refreshLyrics(){
        MusicItem song = MusicLibrary.getCurrentSong();
        // The same source is never requested twice in a row, so repeated metadata callbacks for
        // one song download only once and keep its lyrics showing.
        if(song.getSource().equals(lastLyricsUrl))
            return;
        // lastLyricsUrl is set before queuing, so a source that queueLyricsDownload rejects as
        // non-MP3 is also not requested again.
        resetLyricsView();
        lastLyricsUrl = song.getSource();
        queueLyricsDownload(song.getSource());
    }

    private void updateGroupTitle(){
        // For the my-album list the title is looked up in the repository by MusicLibrary's index;
        // every other position maps to a type name from AppGlobals.
        int musicType = MusicLibrary.getPosition();
        //단어장 목록일 때에는 단어장 제목을 현시
        if(musicType == MusicLibrary.POSITION_MYALBUM){
            MediaRepository mediaRepo = new MediaRepository();
            String title = mediaRepo.getWordbookTitle(MusicLibrary.getIndex());
            groupTitle.setText("♪ " + title);
        }else{
            groupTitle.setText("♪ " + AppGlobals.getMusicTypeName(this, musicType));
        }
    }

    private void updateDuration(){
        MusicItem song = MusicLibrary.getCurrentSong();
        if(null != song){
            // The duration string is treated as milliseconds: the seek bar max takes it as is and
            // the end label shows seconds, so "215000" shows 03:35.
            int duration = Integer.parseInt(song.getDuration());
            seekBar.setMax(duration);
            endTime.setText(DateUtils.formatElapsedTime(duration / 1000));
        }
    }

    //가사쓰레드실행, 즉 가사Thread가 실행되지 않은 상태라면 Thread를 실행하고 그것의 URL을 Queu에 집어넣는다.
    private void queueLyricsDownload(String url){
        // The worker is started before the URL check, so a rejected URL still leaves a worker
        // polling the queue.
        if(null == lyricsThread){
            lyricsRunning = true;
            lyricsThread = new Thread(null, lyricsRunnable, "lyricsextract");
            lyricsThread.start();
        }
        //Queue에 URL집어넣기
        try{
            // Only URLs whose text after the last dot starts with .mp3, ignoring case, are queued:
            // "a/b.MP3?x=1" gives ".mp3?x=1" and is accepted, while "a/b.m4a" or a URL without a
            // dot is skipped.
            int pos = url.lastIndexOf(".");
            if(pos < 0)
                return;
            String ext = url.substring(pos, url.length()).toLowerCase();
            if(ext.length() >= 4 && ext.substring(0, 4).equals(".mp3")){
                pendingUrls.add(url);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMyAlbumButton(String songID){
        MediaRepository mediaRepo = new MediaRepository();
        // The checked icon is shown when at least one bookmark references this song ID.
        int addCount = mediaRepo.countBookmarksByMedia(songID);
        myAlbumButton.setImageResource((addCount > 0) ? R.drawable.myalbum_btn_checked : R.drawable.myalbum_btn);
    }

    //가사분석
    private void parseLyrics(String url){
        //가사다운로드도중에 중간에 곡이 변경될 수 있다.
        //따라서 Cache폴더의 mp3를 가사를 추출할 해당 mp3와 비교하여!!!
        //다를때(현재노래와 URL가 다를때)에는 return한다.

        MusicItem song = MusicLibrary.getCurrentSong();
        if(!song.getSource().equals(url))
            return;
        // The worker has just written this file with the first bytes of the song, so lyrics are
        // found only if the tag lies within them.
        File mediaFile = new File(this.getCacheDir(), "metadata.mp3");

        /*
         * 가사추출
         * 가사가없으면 lyric의 Layout은 사용되지않음
         */
        MP3File mp3File = null;
        try {
            mp3File = (MP3File) AudioFileIO.read(mediaFile);
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            //프레임을 읽지 못하면 파일이 아직 작을 때 더 다운로드하도록 다시 Queue에 넣는다.
            String tempfilePath = getBaseContext().getCacheDir() + "/metadata.mp3";
            File tempfile = new File(tempfilePath);
            // At or below 616448 bytes the URL is requeued, and because cachedUrl still matches,
            // the worker appends another chunk to the same file; above that the file is deleted
            // and, as lastLyricsUrl still holds this source, the song is not requested again.
            if (tempfile.length() <= 616448)
                queueLyricsDownload(url);
            else
                tempfile.delete();
            // Returns without deleting a requeued file, so the next pass extends the cached bytes
            // instead of starting over.
            return;
        }

        // For the other read failures mp3File is still null, so mp3File.getTag() throws into the
        // catch below, and the file is still deleted afterwards.
        try{
            Tag tag = mp3File.getTag();

            //가사가 있는가 검사한다.
            String lyricsTextID3v2 = "USLT";
            // Lyrics are shown only when a tag exists and both the ID3v2 tag and its v2.4 view
            // carry a USLT frame.
            if (tag != null &&
                    null != mp3File.getID3v2Tag().getFirstField(lyricsTextID3v2) &&
                    null != mp3File.getID3v2TagAsv24().getFirstField(lyricsTextID3v2)) {
                // When either frame reports ISO-8859-1, the text's bytes are reread as EUC-KR so
                // Korean text stored as raw bytes decodes; any other encoding is used as read.
                String lyrics = "";

                //가사인코딩을 검사한다
                if(!mp3File.getID3v2Tag().getFirstField(lyricsTextID3v2).getEncoding().toString().equals("ISO-8859-1") &&
                        !mp3File.getID3v2TagAsv24().getFirstField(lyricsTextID3v2).getEncoding().toString().equals("ISO-8859-1"))
                    //가사인코딩이 ISO-8859-1이 아닐때
                    //영어,러시아어,일본어,중국어(부분)의 경우
                    //아무런 인코딩변환도 필요없다는 의미
                    lyrics = tag.getFirst(FieldKey.LYRICS);
                else
                    //아닐때에만 인코딩을 변환시켜준다.
                    lyrics = new String(tag.getFirst(FieldKey.LYRICS).getBytes("ISO-8859-1"), "EUC-KR");

                //가사정화
                lyrics = lyrics.replaceAll("\r", "\r\n");
                // Folds the \r\n\n that the previous replace makes from an existing \r\n: "a\r\nb"
                // became "a\r\n\nb" and returns to "a\r\nb", while a lone \r, as in "a\rb", ends
                // as "a\r\nb".
                lyrics = lyrics.replaceAll("\r\n\n", "\r\n");

                //가사현시
                lyricText.setText(lyrics);
                // Starts the new text at the top instead of at the previous song's scroll offset.
                lyricScroll.scrollTo(0, 0);

                //가사버튼+이벤트처리
                enableLyricsView();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Deleting the cache file means any later download of the same URL starts from an empty
        // file and requests "bytes=0-".
        if(mediaFile.exists())
            mediaFile.delete();
    }

    //재생형식버튼지정
    private void updateRepeatButton(int type){
        // Types 0 to 3 map to the repeat, sequence, repeat-one and random icons; any other value
        // leaves the current icon.
        switch(type){
            case 0:
                repeatButton.setImageResource(R.drawable.play_repeat_btn);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.play_sequence_btn);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.play_repeat_one_btn);
                break;
            case 3:
                repeatButton.setImageResource(R.drawable.play_random_btn);
                break;
        }
    }

    //위치변경콜백 + 재생시간현시
    @Override
    public void onPositionChanged(int pos){
        // pos is divided by 1000 before formatting, so 75000 shows 01:15.
        playingTime.setText(DateUtils.formatElapsedTime(pos / 1000));
    }

    /**
     * Once connected, the seek bar is tied to the session controller with this activity as its
     * position listener; when the service delivers children, each is added to the controller's
     * queue.
     */
    private class MediaServiceBridge extends MusicClient{
        private MediaServiceBridge(Context context){
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat controller){
            seekBar.setMediaController(controller, ScreenPlayerActivity.this);   //seekBar - MediaSeekBar.class:MediaController와의 련결 + 위치 변경
        }

        @Override
        protected void onChildrenLoaded(String parentID, List<MediaBrowserCompat.MediaItem> children){
            super.onChildrenLoaded(parentID, children);
            MediaControllerCompat controllerCompat = getController();

            for(MediaBrowserCompat.MediaItem mediaItem : children){
                controllerCompat.addQueueItem(mediaItem.getDescription());
            }
            // prepare is sent once, after every loaded item has been queued.
            controllerCompat.getTransportControls().prepare();
        }
    }

    //onMetadataChanged, onPlaybackStateChanged
    private class PlaybackCallback extends MediaControllerCompat.Callback{
        @Override
        public void onSessionDestroyed(){
            super.onSessionDestroyed();
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata){  //미디어 메타자료 변경
            // A null metadata is ignored; otherwise the track display is rebuilt and a lyrics
            // fetch is requested, which refreshLyrics skips for the same source.
            if(null == metadata)
                return;
            refreshAll();
            refreshLyrics();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state){    //재생상태변경
            boolean wasPlaying = playing;
            // Only STATE_PLAYING counts as playing; a null state, buffering, paused or stopped all
            // show the play icon.
            playing = (null != state && state.getState() == PlaybackStateCompat.STATE_PLAYING);
            playPauseButton.setImageResource(playing ? R.drawable.media_pause_btn : R.drawable.media_play_btn);
            if(wasPlaying != playing)
                applyAlbumDisplayType();    //재생과 일시정지 상태가 다를때
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue){
            super.onQueueChanged(queue);
        }
    }

    //가사URL을 Queue에 준비하고 다운로드+파싱하기
    private Runnable lyricsRunnable = new Runnable(){
        // Each pass downloads at most one URL; stale entries are dropped first, so a quick run of
        // song changes fetches only the last one.
        public void run(){
            String tempfilePath = getBaseContext().getCacheDir() + "/metadata.mp3";
            RandomAccessFile cacheFile = null;
            
            // Runs until stopLyrics or a newer worker replaces this thread; an
            // InterruptedException only cuts that one sleep short.
            while(lyricsRunning && lyricsThread == Thread.currentThread()){
                try{
                    Thread.sleep(200);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                if(pendingUrls.size() > 0){
                    //Queue에 제일 나중에 들어온 1개의 URL만 실행시키고 나머지는 버린다.
                    if(pendingUrls.size() > 1)
                        while(pendingUrls.size() != 1)
                            pendingUrls.remove(0);
                    InputStream is = null;
                    HttpURLConnection urlConnection = null;
                    try{
                        //가사정보 다운로드를 위해 기존 다운로드한 mp3파일열기
                        cacheFile = new RandomAccessFile(tempfilePath, "rw");
                        // Downloading resumes after the bytes already in metadata.mp3 when they are
                        // this URL's. An empty file requests "bytes=0-", and a 204800-byte file
                        // requests "bytes=204800-".
                        if(!pendingUrls.get(0).equals(cachedUrl))
                            cacheFile.setLength(0);
                        long startPos = cacheFile.length();     //audioLength
                        cacheFile.seek(startPos);   //audioLength의 mp3파일 제일마감에서 write시작

                        URL url = new URL(pendingUrls.get(0));
                        urlConnection = (HttpURLConnection)url.openConnection();
                        urlConnection.setRequestProperty("Range", "bytes=" + startPos + "-"); //이미 받은 부분 다음부터 요청
                        // A connect over 15 seconds or a read stalled for 10 seconds throws an
                        // IOException, which drops this URL.
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setDoInput(true);
                        urlConnection.setUseCaches(false);

                        is = urlConnection.getInputStream();
                        urlConnection.getContentLength();

                        // Reads 1024-byte pieces until at least 204800 bytes are written, the
                        // stream ends, or a newer URL is queued; with full reads that is exactly
                        // 200 reads.
                        byte buf[] = new byte[1024];
                        int downloaded = 0;
                        do{
                            int nread = is.read(buf);
                            // A second queue entry means a newer song was requested; the loop
                            // stops, the result is not parsed, and the next pass starts the file
                            // over for the newer URL.
                            if(nread <= 0 || pendingUrls.size() != 1){
                                break;
                            }
                            cacheFile.write(buf, 0, nread);

                            downloaded += nread;
                        }while(downloaded < 200 * 1024);
                        is.close();
                        cacheFile.close();
                        // The result goes to parseLyrics only if the URL is still the sole entry
                        // and no newer worker has taken over. Otherwise the next pass picks up the
                        // newer URL.
                        if(pendingUrls.size() == 1 && (null == lyricsThread || lyricsThread == Thread.currentThread())){
                            // cachedUrl is set before the post, so parseRunnable parses the URL
                            // that matches the file just written.
                            cachedUrl = pendingUrls.get(0);
                            pendingUrls.remove(0);
                            handler.post(parseRunnable);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // Only the active worker removes the entry; a replaced worker leaves the
                        // queue to its successor.
                        if(null == lyricsThread || lyricsThread == Thread.currentThread()) pendingUrls.remove(0);
                    } catch (IOException e) {
                        // A failed request is dropped rather than retried on every pass.
                        e.printStackTrace();
                        if(null == lyricsThread || lyricsThread == Thread.currentThread()) pendingUrls.remove(0);
                    } finally {
                        try{
                            // Closes the stream and file when an exception skipped the close calls
                            // above; the connection is disconnected on every path.
                            if(null != is) is.close();
                            if(null != cacheFile) cacheFile.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                        if(null != urlConnection) urlConnection.disconnect();
                    }
                }
            }
        }
    };

    /**
     * Runs on the main thread through handler, and any exception from parseLyrics is logged
     * instead of reaching the main looper.
     */
    private Runnable parseRunnable = new Runnable(){
        public void run(){
            try{
                parseLyrics(cachedUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public void onClick(View view){
        Intent i;
        switch(view.getId()){
            case R.id.close_btn:
                finish();
                break;
            case R.id.btn_album:
                // The request codes 6400, 6500 and 6700 select the branch in onActivityResult,
                // each paired with a result code one higher.
                startActivityForResult(new Intent(this, AlbumTypePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        6400);
                overridePendingTransition(0, 0);
                break;
            case R.id.album_image:
                // This listener is set only while lyrics exist, so the album tap always has text
                // to show.
                albumImage.setVisibility(View.GONE);
                lyricLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_lyrics:
                // Toggles between art and lyrics based on which one is visible now.
                if(albumImage.getVisibility() == View.VISIBLE){
                    albumImage.setVisibility(View.GONE);
                    lyricLayout.setVisibility(View.VISIBLE);
                }else{
                    albumImage.setVisibility(View.VISIBLE);
                    lyricLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.lyric_text:
                albumImage.setVisibility(View.VISIBLE);
                lyricLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_myalbum:
                i = new Intent(this, MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("mode", 2);
                startActivityForResult(i, 6500);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_volumn:
                startActivity(new Intent(this, VolumnPopupActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_repeat:
                startActivityForResult(new Intent(this, PlayTypePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        6700);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_play_pause:
                // Chooses pause or play from the last state reported to onPlaybackStateChanged.
                if(playing)
                    mediaServiceBridge.getTransportControls().pause();
                else
                    mediaServiceBridge.getTransportControls().play();
                break;
            case R.id.btn_prev:
                mediaServiceBridge.getTransportControls().skipToPrevious();
                break;
            case R.id.btn_next:
                mediaServiceBridge.getTransportControls().skipToNext();
                break;
            case R.id.music_group_title:
                // Passes the current list position to the main activity's static instance, then
                // closes the full screen.
                PlayerMainActivity.instance.showPlayingList(MusicLibrary.getPosition());
                finish();
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){    //requestCode - 재생형식변경호출, 마이앨범호출, 앨범종류변경 호출(즉 호출한 메뉴의 결과를 받아들이는 activity)
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 6700: //재생형식변경알림호출
                if(resultCode == 6701){
                    // Defaults to 1 if the popup sends no result; an unchanged type returns early,
                    // so neither the icon nor the preference is rewritten.
                    int repeatType = data.getIntExtra("result", 1);

                    if(PreferenceUtil.getIntPref(this, "PLAY_REPEAT_TYPE", 0) == repeatType)
                        return;
                    updateRepeatButton(repeatType);
                    PreferenceUtil.putIntPref(this, "PLAY_REPEAT_TYPE", repeatType);
                }
                break;
            case 6500:
                if(resultCode == 6501){
                    String id = data.getStringExtra("result");
                    // A true myalbum extra notifies the main activity that playback paused and
                    // closes this screen; otherwise the icon is refreshed only when the edited ID
                    // is the current song's.
                    if(data.getBooleanExtra("myalbum", false)) {
                        PlayerMainActivity.instance.onPlaybackPaused();
                        finish();
                    }
                    else{
                        MusicItem song = MusicLibrary.getCurrentSong();
                        if(song.getItemid().equals(id))
                            updateMyAlbumButton(id);
                    }

                }
                break;
            case 6400:   //앨범현시형식이 변경되였다.!!!!
                if(resultCode == 6401){
                    // An unchanged style returns early; a new one is saved first, because
                    // applyAlbumDisplayType reads it back from the preference.
                    int type = data.getIntExtra("result", 0);
                    if(PreferenceUtil.getIntPref(this, "ALBUM_DISPLAY_TYPE", 2) == type)
                        return;
                    PreferenceUtil.putIntPref(this, "ALBUM_DISPLAY_TYPE", type);  //새로운 앨범현시형식을 저장
                    applyAlbumDisplayType();    //앨범현시형식 다시 설정하기
                }
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // When RootActivity reports invalid, no layout or service connection is made; the null
        // checks in onDestroy cover that case.
        if(!super.isValid())
            return;
        setContentView(R.layout.activity_screenplayer);
        initViews();

        mediaServiceBridge = new MediaServiceBridge(this);
        // The callback is registered before connect, so it is in place when the connection starts.
        mediaServiceBridge.registerCallback(new PlaybackCallback());
        mediaServiceBridge.connect();
    }

    protected void onDestroy(){
        // The seek bar lets go of the controller before the service connection it came from is
        // closed.
        if(null != seekBar) seekBar.releaseController();
        if(null != mediaServiceBridge)
            mediaServiceBridge.disconnect();
        stopLyrics();
        super.onDestroy();
    }

    protected void onPause(){
        super.onPause();
        overridePendingTransition(0, 0);
        // Lyrics work stops whenever the screen leaves the foreground and onResume does not
        // restart it; only the next lyrics request starts a worker again.
        stopLyrics();
    }

    protected void onResume(){
    	super.onResume();
        //update if the playing mode has changed
        updateGroupTitle();
    }

    /**
     * Called from initViews and onMetadataChanged; redraws the track display, then the seek bar
     * maximum and end time.
     */
    public void refreshAll(){
        refreshNowPlaying();
        updateDuration();
    }
}
