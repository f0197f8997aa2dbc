/*
 * Robolectric tests for the ActionService image, PDF and scan actions, run against the rule's
 * local server. Native graphics mode makes bitmaps really encode and decode. Each test puts PNG or
 * PDF bytes on the server, calls an action, and waits with await where the work is asynchronous.
 * It then counts gallery inserts through the shadow content resolver, reads toasts and dialogs, or
 * inspects started intents.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.ym419.android.sale.ui.ScanTempActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    @Rule
    public AppRule app = new AppRule();

    @Before
    public void clearFileProviderCache() throws Exception {
        // FileProvider keeps path strategies in a static cache keyed by authority. That cache
        // outlives each test's application, so clearing it stops a test from resolving files
        // against an earlier test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 bitmap encoded as PNG is tiny but still decodes as a real image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int gallery() {
        int n = 0;
        // Counts inserts into the external images collection recorded since the application was
        // created, so the count accumulates across calls within one test.
        for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            n += MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(s.getUri()) ? 1 : 0;
        }
        return n;
    }

    static JSONObject await(AppRule.Answers answers) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper so that answers
        // posted there are delivered. If nothing arrives, last() throws.
        for (int i = 0; i < 200 && answers.results.isEmpty(); i++) {
            Thread.sleep(50);
            AppRule.idle();
        }
        return answers.last();
    }

    /** downloadImages: two served pictures end in the gallery, the sheet shows, the answer is 2. */
    @Test
    public void downloadImagesSavesEachPicture() throws Exception {
        MainActivity main = AppRule.startMain();
        app.server.put("/a.png", png());
        app.server.put("/b.png", png());
        JSONArray urls = new JSONArray().put(app.server.url() + "/a.png").put(app.server.url() + "/b.png");
        // The ten empty strings fill the leading arguments, so the URL array is passed as the
        // eleventh argument.
        JSONObject answer = await(AppRule.call(main, "downloadImages", "", "", "", "", "", "", "", "", "", "", urls));
        assertEquals(2, answer.getJSONObject("data").getInt("count"));
        assertEquals(2, gallery());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.open_weixin) != null);
        // without WeChat installed, opening it says so
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // being recorded.
        sheet.findViewById(R.id.open_weixin).performClick();
        assertEquals("微信客户端未安装！", ShadowToast.getTextOfLatestToast());
    }

    /** shareImagesMaterial: counts only saved pictures, copies the text, the sheet opens WeChat. */
    @Test
    public void materialShareCopiesTextAndOpensWeChat() throws Exception {
        MainActivity main = AppRule.startMain();
        app.server.put("/a.png", png());
        // none.png is never put on the server, so its download fails and only one picture counts.
        JSONArray urls = new JSONArray().put(app.server.url() + "/a.png").put(app.server.url() + "/none.png");
        JSONObject answer = await(AppRule.call(main, "shareImagesMaterial", 2, "今日上新", "店主", urls));
        assertEquals(1, answer.getJSONObject("data").getInt("count"));
        assertEquals(1, gallery());
        assertEquals("今日上新", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.open_weixin).performClick();
        // Without checkActivities the shadow records the start, so the WeChat package shows up as
        // the next started activity.
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    /** generateCode answers a data URL decoding to the text; saveQRImage and downloadImagesNoCode fill the gallery. */
    @Test
    public void qrCodeAndLocalPicturesGoToGallery() throws Exception {
        MainActivity main = AppRule.startMain();
        String url = AppRule.call(main, "generateCode", "abc").last().getJSONObject("data").getString("code");
        assertTrue(url.startsWith("data:image/png;base64,"));
        // Decodes the Base64 part after the comma and reads it back as a QR image through
        // ShareTest.qr.
        byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals("abc", ShareTest.qr(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));

        // The data URL produced above is fed straight back; status 1 and a success toast accompany
        // the first gallery insert.
        assertEquals(1, AppRule.call(main, "saveQRImage", url).last().getInt("status"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery());

        File local = new File(main.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(png());
        }
        // gone.png is never written, so only the existing file counts and the gallery total
        // reaches 2.
        JSONArray paths = new JSONArray().put(local.getPath()).put(new File(main.getCacheDir(), "gone.png").getPath());
        assertEquals(1, AppRule.call(main, "downloadImagesNoCode", paths).last().getJSONObject("data").getInt("count"));
        assertEquals(2, gallery());
    }

    /** downloadPDF saves a served PDF into the app's files, openPDF views it; a missing one fails. */
    @Test
    public void pdfDownloadedAndOpened() throws Exception {
        MainActivity main = AppRule.startMain();
        app.server.put("/doc/c.pdf", "%PDF-1.4".getBytes());
        // The returned path must lie under the app's files directory and hold exactly the served
        // bytes.
        String path = await(AppRule.call(main, "downloadPDF", app.server.url() + "/doc/c.pdf")).getJSONObject("data").getString("path");
        assertTrue(path.startsWith(main.getFilesDir().getPath()));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(path).toPath())));

        AppRule.call(main, "openPDF", path);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A content scheme means the file is shared through a provider rather than as a file Uri.
        assertEquals("content", view.getData().getScheme());

        AppRule.Answers missing = AppRule.call(main, "downloadPDF", app.server.url() + "/doc/none.pdf");
        // Unlike await, this loop does not idle the main looper; it waits only until the answer
        // list is non-empty.
        for (int i = 0; i < 200 && missing.results.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The failure answer's message carries the server's 404 status.
        assertTrue(missing.results.get(0).getMessage().contains("404"));
    }

    /** scan opens the scanner; its manual-entry result answers through scanResult. */
    @Test
    public void scanAnswersScannerResult() throws Exception {
        MainActivity main = AppRule.startMain();
        AppRule.Answers answers = AppRule.call(main, "scan");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanTempActivity.class.getName(), started.getComponent().getClassName());
        // The scanner is built from the same intent the plug-in started, as the system would do.
        ScanTempActivity scanner = Robolectric.buildActivity(ScanTempActivity.class, started).setup().get();
        scanner.findViewById(R.id.tv_manual).performClick();
        // receiveResult hands the scanner's result back to MainActivity, which answers the pending
        // scan call.
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(1, answers.last().getJSONObject("data").getInt("type"));
    }
}
