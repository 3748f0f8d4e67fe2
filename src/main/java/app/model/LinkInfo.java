package app.model;

/**
 * Title and subtitle read as "" when null; the URL can still be null.
 */
public class LinkInfo {
	private int id;
	private String title;
	private String subtitle;
	private String url;

	public LinkInfo(int id, String title, String subtitle, String url) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.url = url;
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

	public String getUrl() {
		return url;
	}
}
