/*
 * Tests the sharing calls, which open share sheets and poster dialogs and answer status 1 at once.
 * The helpers read dialogs as a user would. click presses a view in the latest dialog and returns
 * whichever dialog is on top afterwards. qr decodes the bitmap an ImageView shows with ZXing, and
 * awaitToast polls for toasts posted from worker threads. Posters are checked by their text views
 * and by decoding their QR code back to URL, and saving is checked through the content resolver's
 * shadow.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ym419.android.sale.util.QRCodeUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * The link every poster must encode; a test fails if the decoded QR text differs.
     */
    private static final String URL = "http://shop.example/goods?id=7";

    /**
     * Copies all pixels row by row, stride w, as ARGB ints for RGBLuminanceSource; HybridBinarizer
     * turns them into black and white for QRCodeReader, whose decode throws and fails the test if
     * it finds no code.
     */
    static String qr(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /**
     * Assumes the view is an ImageView holding a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    static String qr(Dialog dialog, int id) throws Exception {
        return qr(((BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable()).getBitmap());
    }

    /**
     * Idling runs what the click posted, so the returned dialog is the one the click opened, or
     * the same dialog if it opened none.
     */
    static Dialog click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRule.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, idling each round so toasts posted from
     * other threads arrive; the final assert reports the last toast seen if the text never came.
     */
    static void awaitToast(String text) throws Exception {
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            AppRule.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** glShareHaibao: sheet, copy link, poster with the texts and QR code, poster saved into the gallery. */
    @Test
    public void goodsShareSheetCopiesLinkAndSavesPoster() throws Exception {
        MainActivity main = AppRule.startMain();
        String info = new JSONObject().put("title", "好物").put("description", "限时").put("url", URL)
                .put("shareType", "0").toString();
        assertEquals(1, AppRule.call(main, "glShareHaibao", info).last().getInt("status"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.fenxianglink);
        // The copy-link button must put URL on the clipboard.
        assertEquals(URL, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // A new call opens a fresh sheet for the poster path.
        AppRule.call(main, "glShareHaibao", info);
        Dialog poster = click(R.id.fenxiangimg);
        assertEquals("好物", ((TextView) poster.findViewById(R.id.textname)).getText().toString());
        assertEquals("限时", ((TextView) poster.findViewById(R.id.textinfo)).getText().toString());
        assertEquals(URL, qr(poster, R.id.erweima));

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // A stream registered for the Uri the gallery insert is expected to return captures the
        // bytes the app writes when saving.
        shadowOf(main.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        click(R.id.baocunll);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved file must still carry a readable QR code for URL.
        assertEquals(URL, qr(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())));
    }

    /** The poster button picks the background poster by isBgHaibao, else dialog 3 by pay type. */
    @Test
    public void posterButtonPicksPosterByEntity() throws Exception {
        MainActivity main = AppRule.startMain();
        AppRule.call(main, "glShareHaibao", new JSONObject().put("title", "套餐").put("url", URL)
                .put("shareType", "1").put("payType", "1").put("price", "9.9").toString());
        Dialog poster = click(R.id.fenxiangimg);
        assertEquals("套餐", ((TextView) poster.findViewById(R.id.textname)).getText().toString());
        // The price view shows the price with the currency sign in front.
        assertEquals("¥9.9", ((TextView) poster.findViewById(R.id.price)).getText().toString());
        assertEquals(URL, qr(poster, R.id.erweima));

        AppRule.call(main, "glShareHaibao", new JSONObject().put("url", URL).put("isBgHaibao", true)
                .put("indexsrc", "3").put("shareType", "1").put("payType", "1").toString());
        // With isBgHaibao and indexsrc 3, the QR code appears in ewmimage3.
        assertEquals(URL, qr(click(R.id.fenxiangimg), R.id.ewmimage3));

        // without indexsrc the poster shows with no QR slot
        AppRule.call(main, "glShareHaibao", new JSONObject().put("url", URL).put("isBgHaibao", true)
                .put("shareType", "1").put("payType", "1").toString());
        assertTrue(click(R.id.fenxiangimg).isShowing());
    }

    /** glShare opens the bottom sheet; WeChat friend says WeChat isn't installed. */
    @Test
    public void activityShareToWeChatNeedsWeChat() throws Exception {
        MainActivity main = AppRule.startMain();
        // The sheet opens and the call answers status 1 before any share target is picked.
        assertEquals(1, AppRule.call(main, "glShare", "u1", "a.example", "400", "t", "my", "9", URL)
                .last().getInt("status"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.wx_friend_layout);
        // The toast is awaited because it can arrive after click returns.
        awaitToast("微信客户端未安装！");
    }

    /** glSharePoster: mini-program poster whose QR code is the URL; moments needs WeChat. */
    @Test
    public void miniProgramPoster() throws Exception {
        MainActivity main = AppRule.startMain();
        // Only the URL argument is checked, by decoding ewmimage; the other values are fixed
        // placeholders.
        assertEquals(1, AppRule.call(main, "glSharePoster", "", "张三", "138", "李四", "", "", "u1", "0",
                "a.example", "tk", URL, "", "1", "pages/index").last().getInt("status"));
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        assertEquals(URL, qr(poster, R.id.ewmimage));
        click(R.id.wx_pyq_layout);
        awaitToast("微信客户端未安装！");
    }

    /** glShareBgHaibao shows the base64 poster and saves it; a missing poster toasts the failure. */
    @Test
    public void base64Poster() throws Exception {
        MainActivity main = AppRule.startMain();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The poster image is itself a QR code made by QRCodeUtil, so decoding haibaoimg proves
        // the data URI arrived intact.
        QRCodeUtil.createQRImage(URL, 200, 200, null).compress(Bitmap.CompressFormat.PNG, 100, png);
        String herf = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        assertEquals(1, AppRule.call(main, "glShareBgHaibao", "u1", "5", "0", herf, "a.example")
                .last().getInt("status"));
        Dialog poster = ShadowDialog.getLatestDialog();
        assertEquals(URL, qr(poster, R.id.haibaoimg));
        // Counting insert statements before and after shows that the save adds exactly one row.
        int before = shadowOf(main.getContentResolver()).getInsertStatements().size();
        click(R.id.baocunimg);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, shadowOf(main.getContentResolver()).getInsertStatements().size());

        // A null data URI gives no poster, only the failure toast.
        AppRule.call(main, "glShareBgHaibao", "u1", "5", "0", null, "a.example");
        assertEquals("海报生成失败", ShadowToast.getTextOfLatestToast());
    }
}
