/*
 * Generic holder for a public list named music, which is null until assigned.
 */
package app.model;

import java.util.ArrayList;

public class MusicList<T> {
	public ArrayList<T> music;
}
