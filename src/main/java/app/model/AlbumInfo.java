package app.model;

/**
 * Both fields come only from the constructor, so the -1 default is always overwritten.
 */
public class AlbumInfo {
	private int id = -1;
	private String title = "";

	public AlbumInfo(int albumId, String albumTitle) {
		id = albumId;
		title = albumTitle;
	}

	public int getId() {
		return id;
	}
	
	public String getTitle() {
		// May be null if the constructor received null.
		return title;
	}
}
