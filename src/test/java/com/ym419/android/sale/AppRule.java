/*
 * A JUnit rule plus helpers for Robolectric tests. before starts a LocalServer on the target
 * directory and points the system properties sale.update.url and sale.oss.endpoint at it; after
 * stops the server and clears both properties. startMain, idle, webView and call let a test open
 * MainActivity, run queued main-looper work, reach the Cordova web view and invoke plug-in
 * actions. Replies are collected in Answers.
 */
package com.ym419.android.sale;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** Runs the local server stand-in for a test, points the app's settings at it, and calls the plug-in. */
public class AppRule extends ExternalResource {
    public LocalServer server;

    @Override
    protected void before() throws Exception {
        server = LocalServer.start(new File("target"));
        System.setProperty("sale.update.url", server.url() + "/update.json");
        System.setProperty("sale.oss.endpoint", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("sale.update.url");
        System.clearProperty("sale.oss.endpoint");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    public static CordovaWebView webView(CordovaActivity activity) throws Exception {
        // appView is private in CordovaActivity, so it is read through reflection.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** Answers the page gets from one plug-in call. */
    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        Answers(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Results are collected instead of reaching a page, so a test can read every answer in
            // order.
            results.add(pluginResult);
        }

        public JSONObject last() throws Exception {
            // Parses the newest result's message as JSON. With no results yet, the index is -1 and
            // the list throws.
            return new JSONObject(results.get(results.size() - 1).getMessage());
        }
    }

    /** Calls an action of the plug-in as the page does, with its arguments as a JSON array. */
    public static Answers call(CordovaActivity activity, String action, Object... args) throws Exception {
        CordovaWebView webView = webView(activity);
        Answers answers = new Answers(webView);
        webView.getPluginManager().getPlugin("ActionService").execute(action, new JSONArray(args), answers);
        // Idling runs only main-looper work. Answers produced on background threads may still be
        // pending, which is why some tests poll.
        idle();
        return answers;
    }
}
