/*
 * A smoke run that launches SplashActivity with a launcher intent, lets the main looper settle,
 * and prints the server URL and where the app stopped. It asserts nothing.
 */
package com.ym419.android.sale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ym419.android.sale.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launches SplashActivity as the launcher does and prints the screen it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        AppRule.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("local server: " + app.server.url());
        // A started activity is printed if there is one. Otherwise the splash class is printed,
        // with a note about the consent dialog only if the latest dialog is still showing.
        System.out.println("screen: " + (next != null ? next.getComponent().getClassName()
                : activity.getClass().getName() + (dialog != null && dialog.isShowing() ? " showing the consent dialog" : "")));
    }
}
