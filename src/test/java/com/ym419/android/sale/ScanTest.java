/*
 * Tests the document-scan calls. Each test calls an action with a source type, plays the album or
 * camera the app starts, waits for Cordova's pool where upload and recognition run, then checks
 * the answer's keys. The plain test picture gives empty recognised fields, so the tests assert
 * empty strings and the exact bytes behind imageUrl. The request code of the started intent shows
 * which scan kind is in flight: 106 for ID cards, 111 for bank cards and 123 for business
 * licences.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.ym419.android.sale.ui.ScanTempActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Document scans: picture from album or camera → upload + recognition → the page's keys and imageUrl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    @Rule
    public AppRule app = new AppRule();
    private MainActivity main;
    private ExecutorService pool;
    /**
     * Not final, because businessLicence swaps it for bytes that aren't an image and scan writes
     * whatever it holds.
     */
    private byte[] picture = PhotoUploadTest.jpeg(320, 200);

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's static cache of path strategies, so a Uri built in this test uses
        // this test's files dir and not one cached from an earlier test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        main = AppRule.startMain();
        // The pool is replaced so the test can wait for exactly the work the scan starts.
        pool = PhotoUploadTest.freshPool(main);
    }

    /** Calls the scan; the test plays the album (type 1, a file Uri) or the camera (type 2, writing the shot). */
    private AppRule.Answers scan(String action, String type, int requestCode) throws Exception {
        AppRule.Answers answers = AppRule.call(main, action, type, "0", "0", "0");
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        // The request code identifies the scan kind the app expects back.
        assertEquals(requestCode, forResult.requestCode);
        Intent started = forResult.intent;
        Intent result = null;
        if ("2".equals(type)) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
            try (OutputStream out = main.getContentResolver().openOutputStream((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(picture);
            }
        } else {
            assertEquals(Intent.ACTION_PICK, started.getAction());
            // The album answer here is a file Uri in the cache dir, not a MediaStore row as in the
            // photo-upload tests.
            File file = new File(main.getCacheDir(), "card.jpg");
            Files.write(file.toPath(), picture);
            result = new Intent().setData(Uri.fromFile(file));
        }
        // result stays null for the camera, since the app reads the shot from EXTRA_OUTPUT.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        // await shuts the pool down, so a second scan in one test needs a new pool first, as
        // bankCard and businessLicence do.
        PhotoUploadTest.await(pool);
        return answers;
    }

    /** The answer's data; its imageUrl gives back the picture from the local server. */
    private JSONObject data(AppRule.Answers answers) throws Exception {
        // Fails unless the answer has status 1 and imageUrl returns exactly the bytes of picture.
        JSONObject data = answers.last().getJSONObject("data");
        assertEquals(1, answers.last().getInt("status"));
        assertArrayEquals(picture, PhotoUploadTest.fetch(data.getString("imageUrl")));
        return data;
    }

    /** After a head-image call left by Back, the card still goes to the common folder, not "user/". */
    @Test
    public void idCardFront() throws Exception {
        // Leaving the head-image dialog by Back must also drop the user folder, or the card would
        // be uploaded under it.
        AppRule.call(main, "headImageUpload", "1", "0", "0", "0");
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject data = data(scan("scanIdCardFont", "1", 106));
        assertFalse(data.getString("imageUrl").contains("/user/"));
        assertEquals("", data.getString("name"));
        assertEquals("", data.getString("idCard"));
        assertEquals("", data.getString("address"));
    }

    @Test
    public void idCardBackFromCamera() throws Exception {
        JSONObject data = data(scan("scanIdCardBack", "2", 106));
        assertEquals("", data.getString("issuingDate"));
        assertEquals("", data.getString("expiryDate"));
    }

    @Test
    public void bankCard() throws Exception {
        assertEquals("", data(scan("scanBank", "1", 111)).getString("bankNumber"));

        // a failed upload sends no recognised card
        System.setProperty("sale.oss.endpoint", "http://127.0.0.1:1");
        pool = PhotoUploadTest.freshPool(main);
        // The second scan runs against the failing endpoint; its toast is the same upload-failure
        // text the cancelled picker shows.
        assertTrue(scan("scanBank", "1", 111).results.isEmpty());
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void businessLicence() throws Exception {
        JSONObject data = data(scan("scanBusinessLicense", "2", 123));
        for (String key : new String[]{"companyName", "socialCreditCode", "certificateNumber", "address", "licenseBeginTime", "legalPerson"}) {
            assertEquals(key, "", data.getString(key));
        }
        // The expiry field is the one key with a fixed, non-empty value for this picture.
        assertEquals("长期", data.getString("expirationDate"));

        // a file the recogniser can't read gets an error reply without words_result
        picture = "no picture".getBytes();
        pool = PhotoUploadTest.freshPool(main);
        AppRule.Answers unread = scan("scanBusinessLicense", "2", 123);
        assertEquals("请按照右侧样例上传", ShadowToast.getTextOfLatestToast());
        assertTrue(unread.results.isEmpty());
    }

    @Test
    public void pickerWithNothingToastsAndAnswersNothing() throws Exception {
        AppRule.Answers answers = AppRule.call(main, "scanBank", "1", "0", "0", "0");
        // RESULT_CANCELED with no data leaves the app with no picture: it shows the upload-failure
        // toast and never answers.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The pool is awaited even if no task ran, so any stray work finishes before the checks.
        PhotoUploadTest.await(pool);
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.results.isEmpty());
    }

    @Test
    public void scannerScreenManualEntryReturnsTypeOneWithDataTwo() {
        ScanTempActivity screen = Robolectric.buildActivity(ScanTempActivity.class).setup().get();
        // Manual entry needs no scanner result; the click alone must finish the screen with its
        // result set.
        screen.findViewById(R.id.tv_manual).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("type", 0));
        assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }
}
