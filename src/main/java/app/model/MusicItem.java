/*
 * Track record built from string fields. The field-by-field constructors trim every string except
 * bitrate, and throw NullPointerException on any null String argument. Most getters replace a null
 * field with "" and keep it. The thumbnail getters fall back to image when their own value is
 * empty. normalize turns a raw item into absolute URLs, a scaled duration and an itemid derived
 * from the source.
 */
package app.model;

import app.util.NumberUtil;

public class MusicItem {
	private String itemid = "";
	private String title = "";
	private String album = "";
	private String artist = "";
	private String genre = "";
	private String source = "";
	private String image = "";
	private String trackNumber = "";
	private String totalTrackCount = "";
	private String duration = "";
	private String site = "";
	private long id = 0;
	private long playcount = 0;
	private String thumb200 = "";
	private String thumb500 = "";
	private String thumb700 = "";
	private String bitrate = "";
	private String write_date = "";
	private int align = 0;

	public MusicItem() {
	}

	/**
	 * Leaves align at 0. The next constructor is the same apart from align.
	 */
	public MusicItem(String itemid, String title, String album, String artist,
			String genre, String source, String image, String trackNumber,
			String totalTrackCount, String duration, String site, long id,
			long playcount, String thumb200, String thumb500, String thumb700,
			String bitrate, String write_date) {
		this.itemid = itemid.trim();
		this.title = title.trim();
		this.album = album.trim();
		this.artist = artist.trim();
		this.genre = genre.trim();
		this.source = source.trim();
		this.image = image.trim();
		this.trackNumber = trackNumber.trim();
		this.totalTrackCount = totalTrackCount.trim();
		this.duration = duration.trim();
		this.site = site.trim();
		this.id = id;
		this.playcount = playcount;
		this.thumb200 = thumb200.trim();
		this.thumb500 = thumb500.trim();
		this.thumb700 = thumb700.trim();
		this.bitrate = bitrate;
		this.write_date = write_date.trim();
	}

	public MusicItem(String itemid, String title, String album, String artist,
			String genre, String source, String image, String trackNumber,
			String totalTrackCount, String duration, String site, long id,
			long playcount, String thumb200, String thumb500, String thumb700,
			String bitrate, String write_date, int align) {
		this.itemid = itemid.trim();
		this.title = title.trim();
		this.album = album.trim();
		this.artist = artist.trim();
		this.genre = genre.trim();
		this.source = source.trim();
		this.image = image.trim();
		this.trackNumber = trackNumber.trim();
		this.totalTrackCount = totalTrackCount.trim();
		this.duration = duration.trim();
		this.site = site.trim();
		this.id = id;
		this.playcount = playcount;
		this.thumb200 = thumb200.trim();
		this.thumb500 = thumb500.trim();
		this.thumb700 = thumb700.trim();
		this.bitrate = bitrate;
		this.write_date = write_date.trim();
		this.align = align;
	}

	/**
	 * Copies through the getters rather than the fields. So null strings arrive as "", bitrate
	 * arrives trimmed, and an empty thumbnail arrives holding the source's image value.
	 */
	public MusicItem(MusicItem fromItem) {
		this.copyFrom(fromItem);
	}

	/**
	 * Not idempotent: a second call multiplies the duration by 1000 again. On an exception, steps
	 * that already ran stay applied and the rest are skipped.
	 */
	public void normalize() {
		try {
			// Multiplies the number parsed from duration by 1000, with 0 passed to parseNumber as
			// the fallback.
			setDuration("" + NumberUtil.parseNumber(getDuration(), 0) * 1000);
			// A relative source such as "a/b.mp3" gets the site string prepended. A source
			// starting with "http" is left unchanged. The image below is handled the same way.
			if (!getSource().startsWith("http")) {
				setSource(getSite() + getSource());
			}
			if (!getImage().startsWith("http")) {
				setImage(getSite() + getImage());
			}
			// The itemid becomes the decimal hash of the final source, so two items with the same
			// source get the same itemid.
			itemid = "" + getSource().hashCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAlign(int al) {
		align = al;
	}

	public void copyFrom(MusicItem fromItem) {
		this.itemid = fromItem.getItemid();
		this.title = fromItem.getTitle();
		this.album = fromItem.getAlbum();
		this.artist = fromItem.getArtist();
		this.genre = fromItem.getGenre();
		this.source = fromItem.getSource();
		this.image = fromItem.getImage();
		this.trackNumber = fromItem.getTrackNumber();
		this.totalTrackCount = fromItem.getTotalTrackCount();
		this.duration = fromItem.getDuration();
		this.site = fromItem.getSite();
		this.id = fromItem.getId();
		this.playcount = fromItem.getPlaycount();
		this.thumb200 = fromItem.getThumb200();
		this.thumb500 = fromItem.getThumb500();
		this.thumb700 = fromItem.getThumb700();
		this.bitrate = fromItem.getBitrate();
		this.write_date = fromItem.getWriteDate();
		this.align = fromItem.getAlign();
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAlbum() {
		if (album == null) {
			album = "";
		}

		return album;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getAlign() {
		return align;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getArtist() {
		if (artist == null) {
			artist = "";
		}
		return artist;
	}

	public String getBitrate() {
		if (bitrate == null) {
			bitrate = "";
		}
		// The trimmed value is written back, so the field stays trimmed after the first read.
		bitrate = bitrate.trim();
		return bitrate;
	}

	public String getDuration() {
		if (duration == null) {
			duration = "";
		}

		return duration;
	}

	public String getGenre() {
		if (genre == null) {
			genre = "";
		}

		return genre;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		if (image == null) {
			image = "";
		}

		return image;
	}

	public String getItemid() {
		if (itemid == null) {
			itemid = "";
		}

		return itemid;
	}

	/**
	 * For example, with id 42 and bitrate "42" this returns the itemid. With bitrate "" or "128"
	 * it returns "42".
	 */
	public String getItemKey() {
		if (getBitrate() != null && !getBitrate().isEmpty()
				&& getBitrate().equals("" + id)) {
			return getItemid();
		}

		return "" + id;
	}

	public long getPlaycount() {
		return playcount;
	}

	public String getSite() {
		if (site == null) {
			site = "";
		}

		return site;
	}

	public String getSource() {
		if (source == null) {
			source = "";
		}

		return source;
	}

	public String getThumb200() {
		// Returns the image field directly, so the result can still be null if image is null.
		if (thumb200 == null || thumb200.isEmpty()) {
			return image;
		}
		return thumb200;
	}

	public String getThumb500() {
		if (thumb500 == null || thumb500.isEmpty()) {
			return image;
		}
		return thumb500;
	}

	public String getThumb700() {
		if (thumb700 == null || thumb700.isEmpty()) {
			return image;
		}
		return thumb700;
	}

	public String getTitle() {
		if (title == null) {
			title = "";
		}

		return title;
	}

	public String getTotalTrackCount() {
		if (totalTrackCount == null) {
			totalTrackCount = "";
		}

		return totalTrackCount;
	}

	public String getTrackNumber() {
		if (trackNumber == null) {
			trackNumber = "";
		}

		return trackNumber;
	}

	/**
	 * Not normalized, so this can return null.
	 */
	public String getWriteDate() {
		return write_date;
	}
}
