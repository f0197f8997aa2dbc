/*
 * Exercises push message handling end to end: a broadcast to PushMessageReceiver stores the
 * message, posts a notification and calls a JavaScript function in MainActivity's web view, and
 * the page's message calls then list, count, mark read and delete what was stored. Each test first
 * starts MainActivity and logs in as user 5. Results are read in three ways: notifications through
 * the NotificationManager that NotiManager cached, the javascript: URL last loaded into the web
 * view, parsed by arg, and the JSON answers of AppRule.call.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ym419.android.sale.manager.NotiManager;
import com.ym419.android.sale.receiver.BroadCastReceiver;
import com.ym419.android.sale.receiver.PushMessageReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Started fresh for each test by login; every call within a test goes to this instance.
     */
    private MainActivity main;

    @Before
    public void login() throws Exception {
        main = AppRule.startMain();
        AppRule.call(main, "login", "{\"user_id\":\"5\"}");
    }

    private static void push(String json) {
        // Setting the package limits delivery to this app's receivers; the message travels as raw
        // JSON in the message extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message", json));
        AppRule.idle();
    }

    private static void push(String type, String title) {
        // Builds the JSON by concatenation with no escaping, so type and title must not contain
        // quotes or backslashes; content is "c " plus the title, so title s1 gives content "c s1".
        push("{\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"content\":\"c " + title + "\"}");
    }

    /** NotiManager keeps the notification manager it found first. */
    private static List<Notification> notifications() throws Exception {
        // The field is static, so get(null) reads it without an instance; its shadow lists every
        // notification posted so far, including earlier ones, which is why tests compare against a
        // before count.
        Field field = NotiManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        return shadowOf((NotificationManager) field.get(null)).getAllNotifications();
    }

    private static String lastUrl(MainActivity activity) throws Exception {
        return shadowOf((WebView) AppRule.webView(activity).getView()).getLastLoadedUrl();
    }

    /**
     * Asks for page 1 with 10 per page and returns data.list; the tests store at most three
     * messages of one type, so a single page holds them all.
     */
    private JSONArray list(String type) throws Exception {
        return AppRule.call(main, "getMessageList", type, 1, 10).last().getJSONObject("data").getJSONArray("list");
    }

    private JSONObject unread() throws Exception {
        return AppRule.call(main, "getUnreadMessageCount").last().getJSONObject("data");
    }

    /**
     * Expects javascript:function(json); the 12 skipped characters are the 11 of "javascript:"
     * plus the opening parenthesis, and the closing parenthesis at the end is dropped. For
     * javascript:notifyMsg({...}) the JSON starts at index 9 + 12 = 21, and the assert message
     * shows the whole URL when the prefix does not match.
     */
    private static JSONObject arg(String url, String function) throws Exception {
        assertTrue(url, url.startsWith("javascript:" + function + "("));
        return new JSONObject(url.substring(function.length() + 12, url.length() - 1));
    }

    @Test
    public void messagesAreStoredNotifiedAndAnnounced() throws Exception {
        // Counting first keeps notifications from before this test out of the total.
        int before = notifications().size();
        push("gl_sale", "s1");
        push("gl_sale", "s2");
        // Each push calls broadcastMsgNum; after two pushes, the last URL carries the second
        // message as data.item.
        JSONObject msg = arg(lastUrl(main), "broadcastMsgNum").getJSONObject("data");
        assertEquals("gl_sale", msg.getString("type"));
        assertEquals("s2", msg.getJSONObject("item").getString("title"));
        push("gl_payment", "p1");
        assertEquals(before + 3, notifications().size());
        assertEquals("p1", arg(lastUrl(main), "broadcastMsgNum").getJSONObject("data").getJSONObject("item").getString("title"));

        // Lists come back newest first, so s2 is at index 0 and s1 at index 1, and a new message
        // has status "0" until it is read.
        JSONArray sale = list("gl_sale");
        assertEquals(2, sale.length());
        assertEquals("s2", sale.getJSONObject(0).getString("title"));
        assertEquals("c s1", sale.getJSONObject(1).getString("content"));
        assertEquals("0", sale.getJSONObject(1).getString("status"));
        assertEquals(1, list("gl_payment").length());
        // Unread counts are given per type and in total: 2 sale plus 1 payment makes 3.
        JSONObject count = unread();
        assertEquals(2, count.getInt("gl_sale"));
        assertEquals(1, count.getInt("gl_payment"));
        assertEquals(3, count.getInt("count"));
    }

    @Test
    public void readAndDeleteChangeListAndCount() throws Exception {
        push("gl_sale", "s1");
        push("gl_sale", "s2");
        push("gl_sale", "s3");
        push("gl_payment", "p1");
        // The three sale messages are listed newest first, so index 0 is s3 and index 1 is s2.
        JSONArray sale = list("gl_sale");
        String newest = sale.getJSONObject(0).getString("id");
        String middle = sale.getJSONObject(1).getString("id");
        assertEquals(1, AppRule.call(main, "setMessageHasRead", newest, "gl_sale").last().getInt("status"));
        assertEquals(1, AppRule.call(main, "deleteMessageByBatch", middle, "gl_sale").last().getInt("status"));
        // After s3 is marked read and s2 deleted, s3 stays first with status 1 and s1 follows
        // unread; the unread count of 2 is s1 plus p1.
        sale = list("gl_sale");
        assertEquals(2, sale.length());
        assertEquals(newest, sale.getJSONObject(0).getString("id"));
        assertEquals("1", sale.getJSONObject(0).getString("status"));
        assertEquals("0", sale.getJSONObject(1).getString("status"));
        assertEquals(2, unread().getInt("count"));

        assertEquals(1, AppRule.call(main, "setAllMessageHasRead", "gl_payment").last().getInt("status"));
        // Ids joined by a comma and a space delete both remaining sale messages in one call, so
        // that separator, space included, must be accepted.
        assertEquals(1, AppRule.call(main, "deleteMessageByBatch", sale.getJSONObject(0).getString("id") + ", "
                + sale.getJSONObject(1).getString("id"), "gl_sale").last().getInt("status"));
        assertEquals(0, list("gl_sale").length());
        assertEquals("1", list("gl_payment").getJSONObject(0).getString("status"));
        assertEquals(0, unread().getInt("count"));
    }

    @Test
    public void userLoginMessageLogsOutOnPage() throws Exception {
        // A user_login message carries a token instead of a title and is passed to broadcastLogout
        // without being stored, so the unread count stays 0.
        push("{\"type\":\"user_login\",\"token\":\"t9\"}");
        assertEquals("t9", arg(lastUrl(main), "broadcastLogout").getJSONObject("data").getString("token"));
        assertEquals(0, unread().getInt("count"));
    }

    @Test
    public void unknownTypeChangesNothing() throws Exception {
        // gl_system is a type that posts no notification, makes no JavaScript call and stores
        // nothing.
        int before = notifications().size();
        String url = lastUrl(main);
        push("gl_system", "x");
        assertEquals(before, notifications().size());
        assertEquals(url, lastUrl(main));
        assertEquals(0, unread().getInt("count"));
    }

    @Test
    public void notificationTapCallsNotifyMsgOncePageHasLoaded() throws Exception {
        push("gl_payment", "p1");
        List<Notification> all = notifications();
        // The notification's PendingIntent keeps the Intent it wraps; starting MainActivity with
        // that Intent plays the user's tap.
        Intent tap = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity tapped = controller.get();
        AppRule.idle();
        // Right after start, the page has not reported loading yet, so notifyMsg must not have
        // been called.
        assertFalse(lastUrl(tapped).startsWith("javascript:notifyMsg"));

        WebView webView = (WebView) AppRule.webView(tapped).getView();
        // Calling the client's page callbacks by hand makes the activity see the index page as
        // loaded, which releases the pending notifyMsg.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "file:///android_asset/www/index.html", null);
        client.onPageFinished(webView, "file:///android_asset/www/index.html");
        AppRule.idle();
        assertEquals("gl_payment", arg(lastUrl(tapped), "notifyMsg").getJSONObject("data").getString("type"));

        // The receiver for a tap gives the same start; once the page has loaded, notifyMsg is called at once.
        new BroadCastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("type", "gl_sale"));
        // The receiver starts an activity with NotiManager.ACTION; passing that intent to the
        // running activity through newIntent reaches the same instance, whose page has already
        // loaded.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotiManager.ACTION, start.getAction());
        controller.newIntent(start);
        AppRule.idle();
        assertEquals("gl_sale", arg(lastUrl(tapped), "notifyMsg").getJSONObject("data").getString("type"));
    }
}
