/*
 * Holds the app's song data in static state shared across the process: named song lists, a cache
 * of songs by item id, built metadata by media id, and the current song with its list position and
 * index. Each list is created lazily by ensureList, returned by getListAt, filled by replaceList
 * and dropped by clearList, all keyed by the POSITION constants. buildMetadata turns a MusicItem
 * into MediaMetadataCompat and caches it. buildBrowserMetadata and getMediaItems read from that
 * cache for browsing clients.
 */
package com.fentalor.mediasession;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import app.model.MusicItem;

import com.fentalor.mangotplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MusicLibrary {

    /**
     * List kinds. setPosition stores one of them, and MediaPlayerPlayback compares getPosition
     * with POSITION_HISTORY. Every switch in this class names each constant, so a new kind must be
     * added to ensureList, replaceList, getListAt and clearList.
     */
    public static final int POSITION_NEWEST = 0;
    public static final int POSITION_KOREAN = 1;
    public static final int POSITION_GLOBAL = 2;
    public static final int POSITION_7080 = 3;
    public static final int POSITION_TROT = 4;
    public static final int POSITION_MEDLEY = 5;
    public static final int POSITION_HISTORY = 6;
    public static final int POSITION_MYALBUM = 7;
    public static final int POSITION_SEARCH = 128;
    public static final int POSITION_QUEUE = 153;

    /**
     * Built metadata keyed by getItemKey. Because it is a TreeMap, getMediaItems returns items
     * sorted by id string.
     */
    private static final TreeMap<String, MediaMetadataCompat> metadataById = new TreeMap<>();
    /**
     * lookupArtResource falls back to the default art for ids not present here.
     */
    private static final HashMap<String, Integer> artResourceById = new HashMap<>();
    /**
     * Raw source by media id, stored without the %20 encoding that is applied to the metadata URI.
     */
    private static final HashMap<String, String> sourceUriById = new HashMap<>();
    /**
     * Songs keyed by getItemid, a different key from the metadata maps. clearMetadata leaves this
     * cache intact; only clearCache empties it.
     */
    private static final HashMap<String, MusicItem> songById = new HashMap<>();

    private static MusicItem currentSong;
    /**
     * Each list stays null until it is first read or set, and clearList sets it back to null.
     */
    private static ArrayList<MusicItem> newestSongs, koreanSongs, globalSongs, songs7080, trotSongs, medleySongs, historySongs, searchResults, myAlbumSongs, playingQueue;

    /**
     * index is -1 until setPosition is called; position starts at 0, which equals POSITION_NEWEST.
     */
    private static int index = -1;
    private static int position;
    private static int count;

    public static void clearNewestSongs() {
        clearList(POSITION_NEWEST);
    }

    public static void clearCurrentSong() {
        currentSong = null;
    }

    public static void clearSearchResults() {
        clearList(POSITION_SEARCH);
    }

    public static void clearTrotSongs() {
        clearList(POSITION_TROT);
    }

    public static int getCacheSize() {
        return songById.size();
    }

    /**
     * Decodes the resource found in the art map, or the default art when the id has no entry.
     */
    public static Bitmap loadAlbumArt(Context context, String mediaId) {
        int resource = lookupArtResource(mediaId);
        return BitmapFactory.decodeResource(context.getResources(), resource);
    }

    /**
     * Replaces any cached entry for the same key. Example: a thumb of "/t/1.jpg" becomes getSite()
     * + "/t/1.jpg", and a source of "my song.mp3" becomes "my%20song.mp3" in the URI while
     * sourceUriById keeps the space. Integer.parseInt throws NumberFormatException when the
     * duration is not an integer string. In that case both removals have already run, so the old
     * entry is gone and nothing new is cached.
     */
    public static MediaMetadataCompat buildMetadata(MusicItem song) {
        metadataById.remove(song.getItemKey());
        sourceUriById.remove(song.getItemKey());

        String imageUrl = song.getThumb200();
        if (!imageUrl.startsWith("http")) {
            imageUrl = song.getSite() + imageUrl;
        }
        String mediaUrl = song.getSource();
        if (mediaUrl != null) {
            mediaUrl = mediaUrl.replaceAll(" ", "%20");
        }

        MediaMetadataCompat metaData = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getItemKey())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Integer.parseInt(song.getDuration()))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, song.getGenre())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getResourceUri("album_youtube_audio_library_rock_2"))
                .build();


        metadataById.put(song.getItemKey(), metaData);
        sourceUriById.put(song.getItemKey(), song.getSource());
        return metaData;
    }

    /**
     * Builds an android.resource URI for a drawable by name under a fixed package.
     */
    private static String getResourceUri(String resName) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + "com.example.audioplayer" + "/drawable/" + resName;
    }

    /**
     * Creates the list for kind only when it is null; unknown kinds are ignored.
     */
    private static void ensureList(int kind) {
        switch (kind) {
            case POSITION_NEWEST:
                if (newestSongs == null) {
                    newestSongs = new ArrayList<>();
                }
                break;
            case POSITION_KOREAN:
                if (koreanSongs == null) {
                    koreanSongs = new ArrayList<>();
                }
                break;
            case POSITION_GLOBAL:
                if (globalSongs == null) {
                    globalSongs = new ArrayList<>();
                }
                break;
            case POSITION_7080:
                if (songs7080 == null) {
                    songs7080 = new ArrayList<>();
                }
                break;
            case POSITION_TROT:
                if (trotSongs == null) {
                    trotSongs = new ArrayList<>();
                }
                break;
            case POSITION_MEDLEY:
                if (medleySongs == null) {
                    medleySongs = new ArrayList<>();
                }
                break;
            case POSITION_HISTORY:
                if (historySongs == null) {
                    historySongs = new ArrayList<>();
                }
                break;
            case POSITION_MYALBUM:
                if (myAlbumSongs == null) {
                    myAlbumSongs = new ArrayList<>();
                }
                break;
            case POSITION_SEARCH:
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                break;
            case POSITION_QUEUE:
                if (playingQueue == null) {
                    playingQueue = new ArrayList<>();
                }
                break;
        }
    }

    /**
     * pos is a POSITION kind and idx an index into that list; both are stored without checks.
     */
    public static void setPosition(int pos, int idx) {
        position = pos;
        index = idx;
    }

    /**
     * Clears the existing list and copies items into it, so callers holding the list from a getter
     * see the new contents. The getter creates the list first if needed.
     */
    private static void replaceList(int kind, ArrayList<MusicItem> items) {
        ArrayList<MusicItem> list = null;
        switch (kind) {
            case POSITION_NEWEST:
                list = getNewestSongs();
                break;
            case POSITION_KOREAN:
                list = getKoreanSongs();
                break;
            case POSITION_GLOBAL:
                list = getGlobalSongs();
                break;
            case POSITION_7080:
                list = get7080Songs();
                break;
            case POSITION_TROT:
                list = getTrotSongs();
                break;
            case POSITION_MEDLEY:
                list = getMedleySongs();
                break;
            case POSITION_HISTORY:
                list = getHistorySongs();
                break;
            case POSITION_MYALBUM:
                list = getMyAlbumSongs();
                break;
            case POSITION_SEARCH:
                list = getSearchResults();
                break;
            case POSITION_QUEUE:
                list = getPlayingQueue();
                break;
        }
        list.clear();
        list.addAll(items);
    }

    public static void set7080Songs(ArrayList<MusicItem> items) {
        replaceList(POSITION_7080, items);
    }

    private static int lookupArtResource(String mediaId) {
        if (artResourceById.containsKey(mediaId)) {
            return artResourceById.get(mediaId);
        }
        // Songs carry their art as a URL, so an unmapped id gets the default art, as the notification does.
        return R.mipmap.ic_default_art;
    }

    /**
     * Copies the string fields and duration from the cached metadata and adds the art bitmap. When
     * mediaId has no cached entry, metaData is null and the first getString throws. The exception
     * is logged and the returned metadata has no fields set.
     */
    public static MediaMetadataCompat buildBrowserMetadata(Context context, String mediaId) {
        MediaMetadataCompat metaData = metadataById.get(mediaId);
        Bitmap bmp = loadAlbumArt(context, mediaId);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        try {
            String[] keys = new String[]{
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    MediaMetadataCompat.METADATA_KEY_ALBUM,
                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                    MediaMetadataCompat.METADATA_KEY_GENRE,
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    MediaMetadataCompat.METADATA_KEY_MEDIA_URI
            };
            for (String key : keys) {
                if (key != null) {
                    builder.putString(key, metaData.getString(key));
                }
            }
            builder.putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION, metaData.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            );
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }


    public static ArrayList<MusicItem> get7080Songs() {
        return getListAt(POSITION_7080);
    }

    /**
     * Creates the list on demand, so every known kind returns a non-null list; an unknown kind
     * returns null.
     */
    private static ArrayList<MusicItem> getListAt(int kind) {
        ensureList(kind);
        switch (kind) {
            case POSITION_NEWEST:
                return newestSongs;
            case POSITION_KOREAN:
                return koreanSongs;
            case POSITION_GLOBAL:
                return globalSongs;
            case POSITION_7080:
                return songs7080;
            case POSITION_TROT:
                return trotSongs;
            case POSITION_MEDLEY:
                return medleySongs;
            case POSITION_HISTORY:
                return historySongs;
            case POSITION_MYALBUM:
                return myAlbumSongs;
            case POSITION_SEARCH:
                return searchResults;
            case POSITION_QUEUE:
                return playingQueue;
        }
        return null;
    }

    /**
     * Keyed by getItemid; a second song with the same id replaces the first.
     */
    public static void cacheSong(MusicItem song) {
        songById.put(song.getItemid(), song);
    }

    public static void setMyAlbumSongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_MYALBUM, items);
    }

    public static ArrayList<MusicItem> getMyAlbumSongs() {
        return getListAt(POSITION_MYALBUM);
    }

    public static void setGlobalSongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_GLOBAL, items);
    }

    public static boolean containsSong(String itemId) {
        return songById.containsKey(itemId);
    }

    public static ArrayList<MusicItem> getGlobalSongs() {
        return getListAt(POSITION_GLOBAL);
    }

    /**
     * Keeps one MusicItem instance and fills it with copyFrom, so a reference from getCurrentSong
     * stays the current song after later calls. clearCurrentSong drops it, and the next call then
     * creates a new one.
     */
    public static void addToCurrent(MusicItem song) {
        if (currentSong == null) {
            currentSong = new MusicItem();
        }
        currentSong.copyFrom(song);
    }

    /**
     * Empties the list before nulling the field. Any caller still holding the old list sees it
     * empty, while the next getter returns a new list.
     */
    private static void clearList(int kind) {
        switch (kind) {
            case POSITION_NEWEST:
                if (newestSongs != null) {
                    newestSongs.clear();
                    newestSongs = null;
                }
                break;
            case POSITION_KOREAN:
                if (koreanSongs != null) {
                    koreanSongs.clear();
                    koreanSongs = null;
                }
                break;
            case POSITION_GLOBAL:
                if (globalSongs != null) {
                    globalSongs.clear();
                    globalSongs = null;
                }
                break;
            case POSITION_7080:
                if (songs7080 != null) {
                    songs7080.clear();
                    songs7080 = null;
                }
                break;
            case POSITION_TROT:
                if (trotSongs != null) {
                    trotSongs.clear();
                    trotSongs = null;
                }
                break;
            case POSITION_MEDLEY:
                if (medleySongs != null) {
                    medleySongs.clear();
                    medleySongs = null;
                }
                break;
            case POSITION_HISTORY:
                if (historySongs != null) {
                    historySongs.clear();
                    historySongs = null;
                }
                break;
            case POSITION_MYALBUM:
                if (myAlbumSongs != null) {
                    myAlbumSongs.clear();
                    myAlbumSongs = null;
                }
                break;
            case POSITION_SEARCH:
                if (searchResults != null) {
                    searchResults.clear();
                    searchResults = null;
                }
                break;
            case POSITION_QUEUE:
                if (playingQueue != null) {
                    playingQueue.clear();
                    playingQueue = null;
                }
                break;
        }
    }

    public static void setHistorySongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_HISTORY, items);
    }

    public static void removeSong(String itemId) {
        songById.remove(itemId);
    }

    public static void setCount(int cnt) {
        count = cnt;
    }

    public static ArrayList<MusicItem> getHistorySongs() {
        return getListAt(POSITION_HISTORY);
    }

    public static void setKoreanSongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_KOREAN, items);
    }

    public static ArrayList<MusicItem> getKoreanSongs() {
        return getListAt(POSITION_KOREAN);
    }

    public static void setMedleySongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_MEDLEY, items);
    }

    /**
     * Each cached metadata entry becomes a playable item, in the TreeMap's id order; an empty
     * cache gives an empty list.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metaData : metadataById.values())
            result.add(new MediaBrowserCompat.MediaItem(metaData.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        return result;
    }

    public static void setNewestSongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_NEWEST, items);
    }

    public static ArrayList<MusicItem> getMedleySongs() {
        return getListAt(POSITION_MEDLEY);
    }

    public static void setPlayingQueue(ArrayList<MusicItem> items) {
        replaceList(POSITION_QUEUE, items);
    }

    /**
     * Returns the live map, so changes made by the caller affect containsSong and getCacheSize.
     */
    public static HashMap<String, MusicItem> getCacheMap() {
        return songById;
    }

    public static void setSearchResults(ArrayList<MusicItem> items) {
        replaceList(POSITION_SEARCH, items);
    }

    public static ArrayList<MusicItem> getNewestSongs() {
        return getListAt(POSITION_NEWEST);
    }

    public static void setTrotSongs(ArrayList<MusicItem> items) {
        replaceList(POSITION_TROT, items);
    }

    public static ArrayList<MusicItem> getPlayingQueue() {
        return getListAt(POSITION_QUEUE);
    }


    public static MusicItem getCurrentSong() {
        return currentSong;
    }

    public static int getCount() {
        return count;
    }

    public static int getPosition() {
        return position;
    }

    public static String getRootId() {
        return "root";
    }

    public static ArrayList<MusicItem> getSearchResults() {
        return getListAt(POSITION_SEARCH);
    }

    public static ArrayList<MusicItem> getTrotSongs() {
        return getListAt(POSITION_TROT);
    }

    public static int getIndex() {
        return index;
    }

    public static void clear7080Songs() {
        clearList(POSITION_7080);
    }

    public static void clearMyAlbumSongs() {
        clearList(POSITION_MYALBUM);
    }

    public static void clearGlobalSongs() {
        clearList(POSITION_GLOBAL);
    }

    public static void clearHistorySongs() {
        clearList(POSITION_HISTORY);
    }

    public static void clearKoreanSongs() {
        clearList(POSITION_KOREAN);
    }

    /**
     * Clears the metadata, art and source maps together, leaving songById and the lists as they
     * are.
     */
    public static void clearMetadata() {
        metadataById.clear();
        artResourceById.clear();
        sourceUriById.clear();
    }

    public static void clearMedleySongs() {
        clearList(POSITION_MEDLEY);
    }

    public static void clearCache() {
        songById.clear();
    }

}
