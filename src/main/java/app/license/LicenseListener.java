package app.license;

/**
 * LicenseGate casts its Activity to this type, so that Activity must implement it.
 */
public interface LicenseListener {
	/**
	 * LicenseGate only ever passes 1, after the checker calls back through allow.
	 */
	void onCheckFailed(int retval);
}
