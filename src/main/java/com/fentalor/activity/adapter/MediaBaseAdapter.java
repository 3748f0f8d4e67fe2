/*
 * Shared base for song adapters. listType selects one of the static lists held by MusicLibrary,
 * and getCount, getMediaItem, getMediaList and updateMediaList look that list up on each call
 * rather than keeping a copy. Every adapter with the same listType therefore reads the same
 * source. Subclasses set context, activity and listType in their constructors and build rows from
 * getMediaItem.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import app.model.MusicItem;
import com.fentalor.mediasession.MusicLibrary;

import java.util.ArrayList;

public abstract class MediaBaseAdapter extends BaseAdapter {
    protected Context context = null;
    protected Activity activity = null;
    /**
     * Recognised values are 0 to 7 and 128, which selects search results. Any other value makes
     * getCount return 0 and getMediaItem and getMediaList return null.
     */
    protected int listType = 0;

    /**
     * Returns null for an unrecognised listType. It throws IndexOutOfBoundsException when position
     * lies outside the chosen list.
     */
    protected MusicItem getMediaItem(int position){
        ArrayList<MusicItem> list = null;

        switch(listType){
            case 0: {
                list = MusicLibrary.getNewestSongs();
                break;
            }
            case 1: {
                list = MusicLibrary.getKoreanSongs();
                break;
            }
            case 2: {
                list = MusicLibrary.getGlobalSongs();
                break;
            }
            case 3: {
                list = MusicLibrary.get7080Songs();
                break;
            }
            case 4: {
                list = MusicLibrary.getTrotSongs();
                break;
            }
            case 5: {
                list = MusicLibrary.getMedleySongs();
                break;
            }
            case 6: {
                list = MusicLibrary.getHistorySongs();
                break;
            }
            case 7: {
                list = MusicLibrary.getMyAlbumSongs();
                break;
            }
            case 128: {
                list = MusicLibrary.getSearchResults();
                break;
            }
            default:
                return null;
        }
        // Example: listType 6 and position 3 return the fourth item of getHistorySongs().
        return list.get(position);
    }
    /**
     * There is no default branch, so an unrecognised listType leaves list null and null is
     * returned. The subclasses' delete handlers call remove on the list returned here.
     */
    public ArrayList<MusicItem> getMediaList(){
        ArrayList<MusicItem> list = null;

        switch(listType){
            case 0: {
                list = MusicLibrary.getNewestSongs();
                break;
            }
            case 1: {
                list = MusicLibrary.getKoreanSongs();
                break;
            }
            case 2: {
                list = MusicLibrary.getGlobalSongs();
                break;
            }
            case 3: {
                list = MusicLibrary.get7080Songs();
                break;
            }
            case 4: {
                list = MusicLibrary.getTrotSongs();
                break;
            }
            case 5: {
                list = MusicLibrary.getMedleySongs();
                break;
            }
            case 6: {
                list = MusicLibrary.getHistorySongs();
                break;
            }
            case 7: {
                list = MusicLibrary.getMyAlbumSongs();
                break;
            }
            case 128: {
                list = MusicLibrary.getSearchResults();
                break;
            }
        }
        return list;
    }
    /**
     * With isNewList true, the matching MusicLibrary setter receives list. Otherwise list is
     * appended with addAll to the list the getter returns. Example: when the getter returns the
     * stored list, a further page of 10 passed with false after 20 loaded items makes getCount
     * report 30.
     */
    public void updateMediaList(ArrayList<MusicItem> list, boolean isNewList){
        if(isNewList){
            switch(listType) {
                case 0: {
                    MusicLibrary.setNewestSongs(list);
                    break;
                }
                case 1: {
                    MusicLibrary.setKoreanSongs(list);
                    break;
                }
                case 2: {
                    MusicLibrary.setGlobalSongs(list);
                    break;
                }
                case 3: {
                    MusicLibrary.set7080Songs(list);
                    break;
                }
                case 4: {
                    MusicLibrary.setTrotSongs(list);
                    break;
                }
                case 5: {
                    MusicLibrary.setMedleySongs(list);
                    break;
                }
                case 6: {
                    MusicLibrary.setHistorySongs(list);
                    break;
                }
                case 7: {
                    MusicLibrary.setMyAlbumSongs(list);
                    break;
                }
                case 128: {
                    MusicLibrary.setSearchResults(list);
                    break;
                }
            }
        } else {
            switch(listType) {
                case 0: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getNewestSongs();
                    mystery.addAll(list);
                    break;
                }
                case 1: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getKoreanSongs();
                    mystery.addAll(list);
                    break;
                }
                case 2: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getGlobalSongs();
                    mystery.addAll(list);
                    break;
                }
                case 3: {
                    ArrayList<MusicItem> mystery = MusicLibrary.get7080Songs();
                    mystery.addAll(list);
                    break;
                }
                case 4: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getTrotSongs();
                    mystery.addAll(list);
                    break;
                }
                case 5: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getMedleySongs();
                    mystery.addAll(list);
                    break;
                }
                case 6: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getHistorySongs();
                    mystery.addAll(list);
                    break;
                }
                case 7: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getMyAlbumSongs();
                    mystery.addAll(list);
                    break;
                }
                case 128: {
                    ArrayList<MusicItem> mystery = MusicLibrary.getSearchResults();
                    mystery.addAll(list);
                    break;
                }
            }
        }

        // Runs for every listType, including unrecognised ones where nothing was changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Same listType mapping as getMediaItem; the size is read fresh on each call, so it
        // follows whatever MusicLibrary currently returns.
        ArrayList<MusicItem> list = null;
        switch(listType){
            case 0: {
                list = MusicLibrary.getNewestSongs();
                break;
            }
            case 1: {
                list = MusicLibrary.getKoreanSongs();
                break;
            }
            case 2: {
                list = MusicLibrary.getGlobalSongs();
                break;
            }
            case 3: {
                list = MusicLibrary.get7080Songs();
                break;
            }
            case 4: {
                list = MusicLibrary.getTrotSongs();
                break;
            }
            case 5: {
                list = MusicLibrary.getMedleySongs();
                break;
            }
            case 6: {
                list = MusicLibrary.getHistorySongs();
                break;
            }
            case 7: {
                list = MusicLibrary.getMyAlbumSongs();
                break;
            }
            case 128: {
                list = MusicLibrary.getSearchResults();
                break;
            }
            default:
                // An unknown listType yields an empty list instead of throwing.
                return 0;

        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MusicItem; code that needs the song uses getMediaItem or
        // getMediaList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are removed or reordered.
        return position;
    }
}
