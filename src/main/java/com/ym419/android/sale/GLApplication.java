/*
 * Runs once per process at startup. It stores the screen size and status bar height in Constants
 * and keeps the Application in a static field. The ad and analytics SDKs start only after privacy
 * consent: here at launch when consent is already stored, otherwise later through init.
 */
package com.ym419.android.sale;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.umeng.commonsdk.UMConfigure;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.util.SPUtil;
import com.ym419.android.sale.util.csjad.TTAdManagerHolder;

public class GLApplication extends Application {

    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    private static final String UMENG_CHANNEL = "Umeng";

    /**
     * Set in onCreate, so getInstance returns null to any code that runs before the Application
     * has been created.
     */
    private static GLApplication instance;

    public static GLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.SCREEN_WIDTH = metrics.widthPixels;
        Constants.SCREEN_HEIGHT = metrics.heightPixels;
        // The status_bar_height dimen is looked up by name among the platform's resources; when it
        // is absent the id is 0 and the stored height is 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        Constants.STATUS_BAR_HEIGHT = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;

        // Consent is stored by SplashActivity under "Privacyvison". Before it exists, init() waits
        // for SplashActivity to call it on acceptance.
        if (!TextUtils.isEmpty((String) SPUtil.get(this, "Privacyvison", ""))) {
            init();
        }
    }

    /**
     * Starts the SDKs that may run only after the user has accepted the privacy statement.
     */
    public void init() {
        TTAdManagerHolder.init(this);
        UMConfigure.init(this, UMENG_APPKEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
