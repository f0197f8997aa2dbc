/*
 * Plays the launch fade and decides whether the welcome flow is needed. start reads the
 * database-initialized flag and the stored version code from preferences. It sets
 * MainActivity.isWelReady to false when the flag is false or the stored version differs from the
 * current one. It then attaches a 1.2-second fade from 30 to 100 percent opacity, and the end of
 * that fade calls the callback.
 */
package com.ym419.android.sale.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.ui.WelcomeActivity;
import com.ym419.android.sale.util.SPUtil;
import com.ym419.android.sale.util.SystemUtil;

public class LauncherManager {

    public static long animTime = 1200;

    public interface CallBack {
        void handle();
    }

    public static void start(Activity activity, final ImageView launcherImage, final CallBack callBack) {
        String databaseInitialized = (String) SPUtil.get(activity, Config.PREFERENCES_INITIALIZED_DATABASE, Config.FALSE);
        String versionCode = (String) SPUtil.get(activity.getApplicationContext(), Config.APP_VERSIONCODE, "");

        // An empty stored version code leaves the flag as read; a stored code that differs from
        // the current version forces the flag to false.
        if ( "".equals(versionCode) ) {
            // Is First Run
        } else {
            if ( !SystemUtil.getVersionCode(activity).equals(versionCode) ) {
                databaseInitialized = Config.FALSE;
            }
        }
        if ( Config.FALSE.equals(databaseInitialized) ) {
            MainActivity.isWelReady = false;
        } else {
            MainActivity.isWelReady = true;
        }
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
        animation.setDuration(animTime);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMainActivity(callBack);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The callback runs only when this animation ends; if the animation never plays, the
        // callback is never called.
        launcherImage.setAnimation(animation);
    }

    /**
     * Only calls the callback, doing nothing when it is null; it starts no activity itself.
     */
    private static void startMainActivity(CallBack callBack) {
        if( callBack != null ) {
            callBack.handle();
        }
    }

    public static void startWelcomeActivity(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }
}
