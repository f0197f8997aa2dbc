/*
 * Drives the app's photo-upload calls end to end under Robolectric. A test invokes an action
 * through AppRule.call, presses a button of the picture dialog and answers the camera or album
 * intent the app started. Where the app starts a crop screen, the test runs that screen too, then
 * waits for Cordova's pool, where the upload runs off the main thread. freshPool swaps that pool
 * into CordovaInterfaceImpl; because await shuts it down, awaitWork installs a new one before any
 * later step can start work. The uploaded bytes are fetched back from the answer's imageUrl and
 * compared with what the test fed in.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.ym419.android.sale.ui.CropActivity;
import com.ym419.android.sale.ui.UncropActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaInterfaceImpl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photo upload: picture dialog → camera or album → crop screens → compress → upload → {imageUrl}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
    @Rule
    public AppRule app = new AppRule();
    private MainActivity main;
    /**
     * The executor now installed as Cordova's thread pool; it is replaced after every await, since
     * await shuts it down.
     */
    private ExecutorService pool;

    @Before
    public void setUp() throws Exception {
        main = AppRule.startMain();
        pool = freshPool(main);
    }

    /**
     * Fills a w×h bitmap with one colour and compresses it as JPEG at quality 90; tests that don't
     * crop compare these exact bytes with the fetched upload, so the app must upload them
     * unchanged.
     */
    static byte[] jpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 20));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The content resolver serves both MediaStore rows and the camera's EXTRA_OUTPUT Uri;
     * try-with-resources closes the stream so the bytes are complete before the app reads them.
     */
    private void write(Uri uri, byte[] bytes) throws Exception {
        try (OutputStream out = main.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    /** A picture in the gallery (MediaStore), as the album picker hands it back. */
    private Uri galleryPicture(byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns the new row's Uri, which the album result then hands to the app as its
        // data.
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write(uri, bytes);
        return uri;
    }

    /** Presses a button of the picture dialog; returns what the app started for a result. */
    private Intent press(int button) {
        // Only the latest dialog is searched, so it must be the picture dialog opened by the call
        // just made.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Takes the next start-for-result from the shadow's queue; if the button started nothing
        // it is null and reading intent throws.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent started, int resultCode, Intent result) {
        // receiveResult delivers to onActivityResult; idling afterwards runs what the app posted
        // in response, such as starting a crop screen.
        shadowOf(main).receiveResult(started, resultCode, result);
        AppRule.idle();
    }

    /** Runs the app's crop screen on the intent it started, presses select and hands its result back. */
    private void crop(Class<? extends Activity> screen) {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The started intent must name the expected crop class before that screen is built with
        // the same intent, so it reads the picture the app passed.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        AppRule.idle();
        activity.findViewById(R.id.iv_select_pic).performClick();
        // The screen's result code and intent, set by the select button, go back to main as if the
        // screen had returned.
        answer(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Gives the app's Cordova a fresh thread pool, so that a test waits for just the work it starts. */
    static ExecutorService freshPool(MainActivity main) throws Exception {
        // threadPool is a private field of CordovaInterfaceImpl, so reflection is used; the value
        // is set on the cordova object of the ActionService plugin.
        Field field = CordovaInterfaceImpl.class.getDeclaredField("threadPool");
        field.setAccessible(true);
        ExecutorService pool = Executors.newCachedThreadPool();
        field.set(AppRule.webView(main).getPluginManager().getPlugin("ActionService").cordova, pool);
        return pool;
    }

    static void await(ExecutorService pool) throws Exception {
        // shutdown lets queued and running tasks finish but takes no new ones; awaitTermination
        // fails the test after 30 seconds, and idling then runs the callbacks the workers posted
        // to the main looper.
        pool.shutdown();
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        AppRule.idle();
    }

    /**
     * A new pool is needed between steps of one test, because the old one refuses new tasks after
     * await and the next upload would have nowhere to run.
     */
    private void awaitWork() throws Exception {
        await(pool);
        pool = freshPool(main);
    }

    private static String imageUrl(AppRule.Answers answers) throws Exception {
        // Status 1 marks a successful answer; the uploaded location sits under data.imageUrl.
        assertEquals(1, answers.last().getInt("status"));
        return answers.last().getJSONObject("data").getString("imageUrl");
    }

    /**
     * Reads the uploaded object back in full so its bytes can be compared.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void albumWithoutCropUploadsThePicture() throws Exception {
        byte[] picture = jpeg(300, 200);
        AppRule.Answers answers = AppRule.call(main, "imageUpload", "title", "text", "ok", "cancel");
        // imageUpload goes from the picked picture straight to the upload, with no crop screen
        // between.
        Intent pick = press(R.id.pickPhotoBtn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answer(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(picture)));
        awaitWork();
        assertArrayEquals(picture, fetch(imageUrl(answers)));
    }

    /** Cropped at the asked ratio and size, width first; a crop smaller than the asked size is refused. */
    @Test
    public void albumWithCropUploadsItAtTheAskedRatio() throws Exception {
        // The 800 and 400 arguments are the asked width and height; a 1600×1600 picture is large
        // enough to crop to 2:1 and come out 800×400.
        AppRule.Answers answers = AppRule.call(main, "uploadLocalImage", "1", "0", "800", "400", "tag", "api");
        Intent pick = press(R.id.pickPhotoBtn);
        answer(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(jpeg(1600, 1600))));
        crop(CropActivity.class);
        awaitWork();
        byte[] uploaded = fetch(imageUrl(answers));
        Bitmap bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(800, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());

        // A 700×700 picture can't give 800 wide, so the app toasts and sends no answer at all
        // rather than an error status.
        AppRule.Answers small = AppRule.call(main, "uploadLocalImage", "1", "0", "800", "400", "tag", "api");
        answer(press(R.id.pickPhotoBtn), Activity.RESULT_OK, new Intent().setData(galleryPicture(jpeg(700, 700))));
        crop(CropActivity.class);
        awaitWork();
        assertEquals("图片不能小于800x400", ShadowToast.getTextOfLatestToast());
        assertTrue(small.results.isEmpty());
    }

    /** The camera returns no data: the shot is read where the app told the camera to write it. */
    @Test
    public void cameraShotIsUploaded() throws Exception {
        byte[] shot = jpeg(200, 100);
        AppRule.Answers answers = AppRule.call(main, "imageUpload", "title", "text", "ok", "cancel");
        Intent camera = press(R.id.takePhotoBtn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses the output Uri; the test plays the camera by writing the shot there
        // before answering RESULT_OK with no data.
        write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot);
        answer(camera, Activity.RESULT_OK, null);
        awaitWork();
        assertArrayEquals(shot, fetch(imageUrl(answers)));
    }

    /**
     * The head image goes under "user/" through the crop screens; later uploads leave that folder. Its
     * bitmap comes from MediaStore.getBitmap, which Robolectric answers blank, so only a picture is checked.
     */
    @Test
    public void headImageGoesUnderUserAndOnlyIt() throws Exception {
        AppRule.Answers head = AppRule.call(main, "headImageUpload", "1", "0", "0", "0");
        Intent camera = press(R.id.takePhotoBtn);
        write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), jpeg(120, 90));
        answer(camera, Activity.RESULT_OK, null);
        // After the camera, headImageUpload goes through UncropActivity rather than CropActivity.
        crop(UncropActivity.class);
        awaitWork();
        // A second, ordinary upload after the head image checks that the user folder isn't left
        // selected for later calls.
        AppRule.Answers other = AppRule.call(main, "imageUpload", "title", "text", "ok", "cancel");
        answer(press(R.id.pickPhotoBtn), Activity.RESULT_OK, new Intent().setData(galleryPicture(jpeg(50, 50))));
        awaitWork();
        byte[] uploaded = fetch(imageUrl(head));
        assertTrue(imageUrl(head).contains("/user/profile_"));
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));
        assertFalse(imageUrl(other).contains("/user/"));
    }

    @Test
    public void backAndCancelAnswerTwo() throws Exception {
        AppRule.Answers back = AppRule.call(main, "imageUpload", "title", "text", "ok", "cancel");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, back.last().getInt("status"));
        assertFalse(dialog.isShowing());

        AppRule.Answers cancel = AppRule.call(main, "uploadLocalImage", "1", "0", "400", "200", "tag", "api");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertEquals(2, cancel.last().getInt("status"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel starts no picker, so nothing waits in the start-for-result queue.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void failedUploadAnswersNothing() throws Exception {
        // The upload endpoint is pointed at port 1 on the loopback address, where the test expects
        // the upload to fail.
        System.setProperty("sale.oss.endpoint", "http://127.0.0.1:1");
        AppRule.Answers answers = AppRule.call(main, "imageUpload", "title", "text", "ok", "cancel");
        answer(press(R.id.pickPhotoBtn), Activity.RESULT_OK, new Intent().setData(galleryPicture(jpeg(60, 40))));
        awaitWork();
        // A failed upload leaves the call unanswered instead of answering an error status.
        assertTrue(answers.results.isEmpty());
    }
}
