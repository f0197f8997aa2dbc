/*
 * Drives the app's launch flow under Robolectric: the consent dialog that SplashActivity shows,
 * its accept, decline and link buttons, the chain of started activities that ends in
 * MainActivity's web view, saving a long-pressed image into the media store, and the permission
 * prompt behind privacyOk. The helpers are used in a fixed sequence. launch builds the splash,
 * click presses a button on whichever dialog is newest, and follow builds the next activity from
 * the intent the previous one started. Each step must therefore come after the step that produced
 * its dialog or intent. Values stored through SPUtil persist within a test and are read back to
 * check what accepting stored.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.ym419.android.sale.ui.MediationSplashActivity;
import com.ym419.android.sale.ui.SplashActivity;
import com.ym419.android.sale.ui.WebActivityCanBack;
import com.ym419.android.sale.ui.WelcomeActivity;
import com.ym419.android.sale.util.SPUtil;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * The page the web shell must end up loading; it is compared with the web view's last loaded
     * URL.
     */
    private static final String LAUNCH_URL = "file:///android_asset/www/index.html";

    /**
     * setup() runs the activity through create, start and resume, so the consent dialog exists
     * before the test looks for it; AppRule.idle is called after every step that can post work,
     * here and in the other helpers.
     */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRule.idle();
        return splash;
    }

    /**
     * Returns the dialog whose button was pressed, not any dialog the click opened; callers read
     * ShadowDialog.getLatestDialog again to get a new one, as declineThenBack does to compare the
     * two.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        AppRule.idle();
        return dialog;
    }

    /** Follows the started intent into its activity, as Android would. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Only the next started intent is consumed, so follow must be called once per hop and in
        // order; any other activity started in between would be taken instead and fail the class
        // check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent keeps its extras for the next activity.
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        AppRule.idle();
        return activity;
    }

    @Test
    public void firstStartAgreeLeadsThroughWelcomeAndSplashAdToTheWebShell() {
        SplashActivity splash = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Accepting stores Privacyvison as "11" and finishes the splash; the welcome step then
        // records database_initialized and versioncode before it moves on to
        // MediationSplashActivity.
        click(R.id.okbt);
        assertEquals("11", SPUtil.get(splash, "Privacyvison", ""));
        assertTrue(splash.isFinishing());
        Activity welcome = follow(splash, WelcomeActivity.class);
        assertEquals("true", SPUtil.get(welcome, "database_initialized", "false"));
        assertEquals("1", SPUtil.get(welcome, "versioncode", ""));
        Activity ad = follow(welcome, MediationSplashActivity.class);
        // The cast is reached only after follow has asserted the class name, so a wrong hop fails
        // as an assertion rather than as a ClassCastException.
        MainActivity main = (MainActivity) follow(ad, MainActivity.class);
        assertEquals(LAUNCH_URL, shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void declineThenExitFinishes() {
        SplashActivity splash = launch();
        // The first decline opens a second, confirming dialog; declining that one finishes the
        // splash and leaves Privacyvison unset, so the default empty string comes back.
        click(R.id.nonobt);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(R.id.nonobt);
        assertTrue(splash.isFinishing());
        assertEquals("", SPUtil.get(splash, "Privacyvison", ""));
    }

    @Test
    public void declineThenBackReopensConsentWhoseLinkOpensThePage() {
        SplashActivity splash = launch();
        Dialog first = click(R.id.nonobt);
        // okbt is pressed here on the confirming dialog, which brings the consent dialog back as a
        // new instance rather than showing the first one again.
        click(R.id.okbt);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        // ysxytext is the link inside the reopened consent; it starts WebActivityCanBack with the
        // page address in the url extra.
        click(R.id.ysxytext);
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivityCanBack.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").contains("sprivacyPolicy.html"));
    }

    @Test
    public void laterStartGoesStraightToTheWebShell() {
        // Presetting Privacyvison to the value an accept stores makes the splash skip the dialog
        // and the welcome and ad steps.
        SPUtil.put(RuntimeEnvironment.getApplication(), "Privacyvison", "11");
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    public void longPressedDataImageIsSavedIntoTheGallery() throws Exception {
        MainActivity main = AppRule.startMain();
        // A 4 by 3 pure red bitmap is encoded as PNG, which is lossless, so the saved image can be
        // checked for exact width and pixel colour.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        WebView view = webView(main);
        // The long-click listener reads the hit test result to find the image; a data URL carries
        // the PNG inline, so this first save needs no network.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        // a real WebView hands a long press to its long-click listener
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));

        // btConfirm is on the dialog that the long press opened.
        click(R.id.btConfirm);
        // Polls for at most 100 rounds of 50 ms, about 5 seconds, until any toast appears, which
        // is taken as the sign that the save finished; on timeout the loop just ends, and the
        // gallery checks below fail instead.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            AppRule.idle();
        }
        // moveToLast takes the last row of the default order as the image just saved; its _ID
        // gives the content URI from which the bytes are read back.
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToLast());
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            Bitmap saved = BitmapFactory.decodeStream(main.getContentResolver().openInputStream(uri));
            assertEquals(4, saved.getWidth());
            // Pixel (1,1) lies inside the 4 by 3 image, and 0xffff0000 is the opaque red it was
            // erased to.
            assertEquals(0xffff0000, saved.getPixel(1, 1));
        }

        // an image on a secure link is downloaded into the gallery too
        HttpsServer server = https(png.toByteArray());
        try {
            // Counting rows first makes this check independent of the image saved above.
            int before = rows(main);
            // The server binds an ephemeral port, so the URL is built from the port it actually
            // received.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/red.png"));
            shadowOf(view).getOnLongClickListener().onLongClick(view);
            click(R.id.btConfirm);
            // Waits at most 100 rounds of 50 ms for the row count to change; the assert then
            // requires exactly one new row.
            for (int i = 0; i < 100 && rows(main) == before; i++) {
                Thread.sleep(50);
                AppRule.idle();
            }
            assertEquals(before + 1, rows(main));
        } finally {
            // stop(0) closes the server at once, and the trust store properties set by https are
            // cleared so that later tests in the same JVM do not inherit them.
            server.stop(0);
            for (String key : new String[]{"trustStore", "trustStorePassword", "trustStoreType"}) {
                System.clearProperty("javax.net.ssl." + key);
            }
        }
    }

    /**
     * Counts every image row in external storage; it is called before and after a save to see
     * whether exactly one row was added.
     */
    private static int rows(Activity activity) {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Serves body over HTTPS on 127.0.0.1 with a new self-signed key, which the JVM is told to trust. */
    private static HttpsServer https(byte[] body) throws Exception {
        // The old store is deleted because keytool refuses to generate a key pair under its
        // default alias in a store that already holds one.
        File store = new File("target/https.p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1").inheritIO().start();
        // A non-zero exit means no key was made, and the test stops here rather than failing later
        // when it loads the store.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Passing null trust managers and a null random source selects the JSSE defaults; the
        // server only needs its own key to present.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // The same file becomes the JVM-wide trust store, so HTTPS clients that use the default
        // trust settings accept the self-signed certificate; the finally block in the test clears
        // these properties again.
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Port 0 asks for any free port, and a backlog of 0 asks for the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path answers 200 with the same body and its exact length, so /red.png returns the
        // PNG.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void privacyOkAsksForMissingPermissionsAndCancelFinishes() {
        MainActivity main = AppRule.startMain();
        // With camera and storage already granted, only the permissions still missing, fine
        // location among them, should be requested.
        shadowOf(main).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.privacyOk();
        AppRule.idle();
        click(R.id.okbt);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // A second privacyOk shows the dialog again, and declining it finishes MainActivity.
        main.privacyOk();
        AppRule.idle();
        click(R.id.nonobt);
        assertTrue(main.isFinishing());
    }

    /**
     * Turns the checked exception from AppRule.webView into an AssertionError, so callers need no
     * throws clause and a failure shows up as a test failure.
     */
    private static WebView webView(MainActivity main) {
        try {
            return (WebView) AppRule.webView(main).getView();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
