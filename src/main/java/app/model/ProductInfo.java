/*
 * Product details whose field names start with capitals. Each shown getter replaces a null field
 * with "" and stores it, so callers never receive null and repeated reads return the same value.
 */
package app.model;

public class ProductInfo {

	private String CompanyName;
	private String ExpireDate;
	private String FirstAuthDate;
	private String Playlist;
	private String ProductName;
	private String CodeNumber;

	public String getCompanyName() {
		if (CompanyName == null) {
			CompanyName = "";
		}

		return CompanyName;
	}

	public String getExpireDate() {
		if (ExpireDate == null) {
			ExpireDate = "";
		}

		return ExpireDate;
	}

	public String getFirstAuthDate() {
		if (FirstAuthDate == null) {
			FirstAuthDate = "";
		}

		return FirstAuthDate;
	}

	public String getPlaylist() {
		if (Playlist == null) {
			Playlist = "";
		}

		return Playlist;
	}

	public String getProductName() {
		if (ProductName == null) {
			ProductName = "";
		}

		return ProductName;
	}

}
