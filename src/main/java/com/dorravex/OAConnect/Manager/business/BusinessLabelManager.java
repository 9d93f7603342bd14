/*
 * Stores the labelBusiness value in preferences and in a field, and returns the stored value with
 * empty text in place of null.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Util.PreferenceUtil;

/** The server's labelBusiness value: the level-1 label preselected for the user. */
public class BusinessLabelManager {

	private static final String KEY = "labelBusiness";
	private static final BusinessLabelManager INSTANCE = new BusinessLabelManager();
	private String labelBusiness;

	public static BusinessLabelManager getInstance() {
		return INSTANCE;
	}

	public void saveLabelBusiness(String value) {
		PreferenceUtil.putString(KEY, value);
	}

	public synchronized void parseAndCache(String value) {
		labelBusiness = value;
		// Calling saveLabelBusiness on its own updates the preferences only, not the field.
		saveLabelBusiness(value);
	}

	public synchronized String getDefaultLabelValue() {
		// The field is passed as the default, so the preference value takes precedence over it.
		String value = PreferenceUtil.getString(KEY, labelBusiness);
		return value == null ? "" : value;
	}
}
