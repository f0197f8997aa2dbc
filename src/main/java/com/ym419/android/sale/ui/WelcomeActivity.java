/*
 * Runs once and in order: it touches the session's database helper, stores the initialized flag
 * and the current version code in shared preferences, then opens MediationSplashActivity and
 * finishes.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ym419.android.sale.cache.MemberSession;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.util.SPUtil;
import com.ym419.android.sale.util.SystemUtil;

/**
 * First-run step after consent: creates the area database and records the flags that
 * LauncherManager reads on later starts, then opens the splash ad.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned helper is not kept; the call is made only for its side effect.
        MemberSession.getSession().getDatabaseHelper();
        SPUtil.put(this, Config.PREFERENCES_INITIALIZED_DATABASE, Config.TRUE);
        SPUtil.put(getApplicationContext(), Config.APP_VERSIONCODE, SystemUtil.getVersionCode(this));
        startActivity(new Intent(this, MediationSplashActivity.class));
        // Finishing removes this screen from the back stack, so pressing back from the splash
        // cannot return here.
        finish();
    }
}
