/*
 * Tests the in-app update flow. MainActivity's resume fetches the update description from the test
 * server and offers a dialog when lastVersion is above the app's own version (2 is, 1 isn't). On
 * confirm, the app downloads the package on its own thread, checks its MD5 and starts the
 * installer. serve writes the JSON the check reads, network sets the connection the confirm button
 * consults, and check waits on Cordova's pool for the check task. Tests then press dialog buttons
 * and poll the main looper for started activities or toasts.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * The download payload; only its length, 700, and its MD5 matter to the tests.
     */
    private final byte[] apk = new byte[700];
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Not final, because cancelledDownloadStops points it at its own slow server before serve
     * builds the JSON.
     */
    private String apkUrl;

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's static cache so the installer Uri uses this test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Storage permissions and package installs are granted up front so the flow doesn't stop
        // to ask.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // serve embeds this URL as downloadUrl.
        app.server.put("/sale.apk", apk);
        apkUrl = app.server.url() + "/sale.apk";
    }

    /** Ends Cordova's page-load timeout, which would show its error dialog in a later test. */
    @After
    public void tearDown() throws Exception {
        AppRule.webView(main).stopLoading();
    }

    /**
     * The JSON is built by concatenation, so md5 must hold no quote; forceVersion 2 with
     * lastVersion 2 hides the cancel button, while forceVersion 1 leaves it.
     */
    private void serve(int force, int last, String md5) {
        String json = "{\"forceVersion\":" + force + ",\"lastVersion\":" + last + ",\"md5\":\"" + md5
                + "\",\"description\":\"new things\",\"downloadUrl\":\"" + apkUrl + "\"}";
        app.server.put("/update.json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A negative type clears the active network, which confirm treats as offline; otherwise a
     * connected network of the given type is reported.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits until Cordova's pool has finished n tasks (the update checks), then idles. */
    private void check(int n) throws Exception {
        // The pool is read live, not replaced, so completed counts add up over a test: the
        // start-up check is task 1 and the one updateApk triggers is task 2.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppRule.webView(main).getPluginManager()
                .getPlugin("ActionService").cordova.getThreadPool();
        // Polls every 100 ms for up to 10 seconds; if the count never arrives it carries on and
        // later asserts fail.
        for (int i = 0; i < 100 && pool.getCompletedTaskCount() < n; i++) {
            Thread.sleep(100);
        }
        AppRule.idle();
    }

    /** Starts MainActivity, whose onResume checks for an update. */
    private void startAndCheck() throws Exception {
        main = AppRule.startMain();
        check(1);
    }

    /** Idles the main looper until done holds (up to 10 s): the download runs on its own thread. */
    private static void await(BooleanSupplier done) throws Exception {
        // Returns quietly after 100 rounds even if done never held, leaving the failure to the
        // caller's next assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppRule.idle();
        }
    }

    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        // The lambda keeps the intent it found, because getNextStartedActivity removes it from the
        // queue and can't be asked twice.
        await(() -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String md5(byte[] data) throws Exception {
        // %032x pads with leading zeros, so a digest beginning with zero bytes still gives 32 hex
        // digits, the form serve puts in the JSON.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void newerVersionOffersUpdateWithDescriptionAndCancel() throws Exception {
        serve(1, 2, md5(apk));
        startAndCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("new things", ((TextView) dialog.findViewById(R.id.update_detail)).getText().toString());
        View cancel = dialog.findViewById(R.id.updae_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());

        // updateApk answers and runs a second check on the pool, which shows the offer dialog
        // again.
        AppRule.Answers answers = AppRule.call(main, "updateApk");
        assertNotNull(answers.last());
        check(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmOnWifiDownloadsChecksMd5AndInstalls() throws Exception {
        serve(1, 2, md5(apk));
        network(ConnectivityManager.TYPE_WIFI);
        startAndCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm).performClick();
        // On WiFi, confirm starts the download directly; awaitStarted waits for the installer
        // intent the app starts when it ends.
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.ym419.android.sale.provider", install.getData().getAuthority());
        // The package goes out as a content Uri of the app's FileProvider, named glsh_2.apk to
        // match lastVersion 2 in the served JSON.
        assertTrue(install.getData().getPath().endsWith("/download/glsh_2.apk"));
        File file = new File(context.getFilesDir(), "download/glsh_2.apk");
        assertEquals(md5(apk), md5(Files.readAllBytes(file.toPath())));
        ProgressBar bar = null;
        // The progress bar may sit in any shown dialog, so all are searched, and the last one
        // holding R.id.progress wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.progress) != null) bar = d.findViewById(R.id.progress);
        }
        // max equals the content length, 700, and progress has moved above zero.
        assertEquals(apk.length, bar.getMax());
        assertTrue(bar.getProgress() > 0);
    }

    /** Back during the download and yes on the notice stop it: no installer, the offer comes back. */
    @Test
    public void cancelledDownloadStops() throws Exception {
        // The test releases this latch after cancelling so the server can send the rest; the
        // handler waits at most 10 seconds.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 takes a free port, and a backlog of 0 uses the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/sale.apk", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            // The declared length is all 700 bytes, but only 100 are sent before waiting, so the
            // app shows progress while the download is still open.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, 0, 100);
                out.flush();
                cancelled.await(10, TimeUnit.SECONDS);
                out.write(apk, 100, apk.length - 100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.start();
        apkUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/sale.apk";
        try {
            serve(1, 2, md5(apk));
            network(ConnectivityManager.TYPE_WIFI);
            startAndCheck();
            ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm).performClick();
            // Back is pressed only once progress is above zero, so the cancel happens
            // mid-download.
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.progress) != null
                    && ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progress)).getProgress() > 0);
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Back brings up a notice, and its yes button confirms the stop.
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            // Letting the server finish after the cancel checks that the rest of the stream
            // doesn't lead to an install.
            cancelled.countDown();
            await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm) != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(context).getNextStartedActivity());
            assertFalse(new File(context.getFilesDir(), "download/glsh_2.apk").exists());
        } finally {
            // Stopped with no delay even when an assert failed, so the port and handler don't
            // outlive the test.
            slow.stop(0);
        }
    }

    @Test
    public void wrongMd5DeletesDownloadOpensBrowserAndToasts() throws Exception {
        // The served MD5 is that of one zero byte, which can't match the 700-byte download, so the
        // check fails.
        serve(1, 2, md5(new byte[1]));
        network(ConnectivityManager.TYPE_WIFI);
        startAndCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm).performClick();
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // After the failed check, the app opens downloadUrl in a browser instead.
        assertEquals(app.server.url() + "/sale.apk", browser.getDataString());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败，切换游览器下载", ShadowToast.getTextOfLatestToast());
        // Neither the temporary .wcl.tmp file nor the final package is kept.
        assertFalse(new File(context.getFilesDir(), "download/glsh_2.wcl.tmp").exists());
        assertFalse(new File(context.getFilesDir(), "download/glsh_2.apk").exists());
    }

    @Test
    public void forceVersionHidesCancelAndNoNetworkConfirmToasts() throws Exception {
        serve(2, 2, md5(apk));
        network(-1);
        startAndCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.updae_cancel).getVisibility());
        dialog.findViewById(R.id.update_confirm).performClick();
        // With no network, confirm only toasts, and the forced dialog stays open.
        assertEquals("网络未链接", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void versionNotAboveShowsNothing() throws Exception {
        // lastVersion 1 is not above the app's version, so no dialog is ever created.
        serve(1, 1, md5(apk));
        startAndCheck();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
