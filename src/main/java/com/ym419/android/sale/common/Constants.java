package com.ym419.android.sale.common;

import android.content.Context;
import android.util.Log;

public class Constants {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int STATUS_BAR_HEIGHT;

	/**
	 * The context is not used. The system property sale.update.url, when set, points the check at
	 * another server.
	 */
	public static String getAPK_UPDATE_URL(Context context) {
		Log.e("TAG----------------->", "PROD");

		return System.getProperty("sale.update.url", "https://apk.upgrade-host.example/upgrade/sapp-upgrade.json");
	}
}
