/*
 * Authorization record holding a serial code, auth type, device and product details. Each String
 * getter shown, except getCheckYn, turns a null field into "" and keeps that value, so later reads
 * return the same empty string.
 */
package app.model;

public class AuthInfo {
	/**
	 * These constants are not checked anywhere. setAuthType and the constructor accept any int.
	 */
	public static final int TYPE_NFC = 1;
	public static final int TYPE_QRCODE = 2;
	public static final int TYPE_COUPON = 3;

	private String serial_code = "";
	/**
	 * Stays -1 until it is set through the full constructor or setAuthType.
	 */
	private int auth_type = -1;
	private String check_yn = "";


	private String devce_id = "";
	private String companyName = "";
	private String expireDate = "";
	private String firstAuthDate = "";
	private String playlist = "";
	private String productName = "";
	private int enable = 1;

	private String view = "";
	private String type = "";

	public AuthInfo() {
	}

	/**
	 * Stores each argument as given, so nulls are allowed here and only fixed by the getters. The
	 * view and type fields keep their "" defaults.
	 */
	public AuthInfo(String serial_code, int auth_type, String check_yn,
			String devce_id, String companyName, String expireDate,
			String firstAuthDate, String playlist, String productName, int enable) {
		this.serial_code = serial_code;
		this.auth_type = auth_type;
		this.check_yn = check_yn;
		this.devce_id = devce_id;
		this.companyName = companyName;
		this.expireDate = expireDate;
		this.firstAuthDate = firstAuthDate;
		this.playlist = playlist;
		this.productName = productName;
		this.enable = enable;
	}

	public int getAuthType() {
		return auth_type;
	}

	public void setAuthType(int auth_type) {
		this.auth_type = auth_type;
	}

	public void setCheckYn(String check_yn) {
		this.check_yn = check_yn;
	}

	/**
	 * Unlike the other String getters, this returns null if null was set.
	 */
	public String getCheckYn() {
		return check_yn;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		if (companyName == null) {
			companyName = "";
		}

		return companyName;
	}

	public void setDeviceId(String devce_id) {
		this.devce_id = devce_id;
	}

	public String getDeviceId() {
		if (devce_id == null) {
			devce_id = "";
		}

		return devce_id;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public int getEnable() {
		return enable;
	}

	public void setFirstAuthDate(String firstAuthDate) {
		this.firstAuthDate = firstAuthDate;
	}

	public String getExpireDate() {
		if (expireDate == null) {
			expireDate = "";
		}

		return expireDate;
	}

	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}

	public String getFirstAuthDate() {
		if (firstAuthDate == null) {
			firstAuthDate = "";
		}

		return firstAuthDate;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPlaylist() {
		if (playlist == null) {
			playlist = "";
		}

		return playlist;
	}

	public void setSerialCode(String serial_code) {
		this.serial_code = serial_code;
	}

	public String getProductName() {
		if (productName == null) {
			productName = "";
		}

		return productName;
	}

	public String getSerialCode() {
		if (serial_code == null) {
			serial_code = "";
		}

		return serial_code;
	}
	
}
