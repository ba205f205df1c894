package com.quaridor.oursurat.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

/**
 * Facts about the device and the installed app, sent with feedback.
 */
public class DeviceDetails {

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneModel(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOsVersion(Context context) {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * The first Google account on the device, or "No Email-ID" when there is none.
	 */
	public static String getEmailIDGmail(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "No Email-ID";
	}
}
