package com.quaridor.oursurat.utils;

/**
 * Values shared across screens.
 */
public class Constants {

	public static final String SHARED_PREF_SETTINGS = "oursurat_settings";

	/**
	 * Set when a rating was saved, so that the list behind the details screen reloads on return.
	 */
	public static boolean shouldUpdateRating = false;

	public static final String CASE_TYPE_ACCUSED = "Accused";
	public static final String CASE_TYPE_FRAMED = "Charges framed";
	public static final String CASE_TYPE_CONVICTED = "Convicted";
	public static final String CASE_IPC_DETAILS = "IPC details";
}
