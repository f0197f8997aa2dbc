/*
 * Builds every listed activity through create, start and resume with a url extra pointing at the
 * bundled start page, so a missing layout, resource or class fails the run. AppRule.idle between
 * activities lets each one's posted work run before the next is built.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.ym419.android.sale.ui.CropActivity;
import com.ym419.android.sale.ui.MediationSplashActivity;
import com.ym419.android.sale.ui.ScanTempActivity;
import com.ym419.android.sale.ui.ShowVideoActivity;
import com.ym419.android.sale.ui.SplashActivity;
import com.ym419.android.sale.ui.UncropActivity;
import com.ym419.android.sale.ui.UpVideoActivity;
import com.ym419.android.sale.ui.WebActivityCanBack;
import com.ym419.android.sale.ui.WelcomeActivity;
import com.ym419.android.sale.wxapi.WXEntryActivity;
import com.ym419.android.sale.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    /** Every activity of the manifest starts with its layout, resources and classes in place. */
    @Test
    public void everyActivityStarts() {
        Class<?>[] activities = {SplashActivity.class, MainActivity.class, WelcomeActivity.class,
                MediationSplashActivity.class, WebActivityCanBack.class, CropActivity.class, UncropActivity.class,
                UpVideoActivity.class, ScanTempActivity.class, ShowVideoActivity.class, WXEntryActivity.class,
                WXPayEntryActivity.class};
        for (Class<?> activity : activities) {
            // Every screen gets the same url extra, so those that load a page have one.
            Intent intent = new Intent().putExtra("url", "file:///android_asset/www/index.html");
            // setup runs create, start, postCreate, resume and visible; any exception fails the
            // test, and the class name is the message if the result is null.
            assertNotNull(activity.getName(), Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get());
            AppRule.idle();
        }
    }
}
