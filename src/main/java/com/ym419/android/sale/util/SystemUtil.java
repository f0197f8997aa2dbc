/*
 * Reads the installed package's versionCode as text and classifies the active network connection.
 */
package com.ym419.android.sale.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 版本与网络信息
 */
public class SystemUtil {

    /**
     * 当前 apk 的 versionCode
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string, not null, signals that the package info could not be read.
            return "";
        }
    }

    /**
     * 网络类型：-1 无网络，1 wifi，2 移动网络等其他
     */
    public static int GetNetype(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
