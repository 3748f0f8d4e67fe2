package app.model;

/**
 * Title and subtitle read as "" when null; the write date can still be null.
 */
public class LinkInfo {
	private int id;
	private String title;
	private String subtitle;
	private String writeDate;

	public LinkInfo(int id, String title, String subtitle, String writeDate) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.writeDate = writeDate;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		if (title == null) {
			title = "";
		}

		return title;
	}

	public String getSubtitle() {
		if (subtitle == null) {
			subtitle = "";
		}

		return subtitle;
	}

	public String getWriteDate() {
		return writeDate;
	}
}
