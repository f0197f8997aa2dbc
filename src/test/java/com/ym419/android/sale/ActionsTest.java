/*
 * Robolectric tests that drive the ActionService plug-in through AppRule.call, as the page would.
 * They check the answers it sends back and the effects on the session, clipboard, started intents
 * and dialogs. Each test starts a fresh MainActivity, and the rule keeps the local server running
 * for the test's duration.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.ym419.android.sale.cache.MemberSession;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.ui.WebActivityCanBack;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    @Rule
    public AppRule app = new AppRule();

    private MainActivity main;

    @Before
    public void start() {
        main = AppRule.startMain();
    }

    /**
     * Asserts that the latest answer has status Config.SUCCESS before returning its data object,
     * so a failed call stops the test here rather than at a missing field.
     */
    private static JSONObject data(AppRule.Answers answers) throws Exception {
        JSONObject last = answers.last();
        assertEquals(Config.SUCCESS, last.getInt("status"));
        return last.getJSONObject("data");
    }

    @Test
    public void loginKeepsTheMemberAndLogoutDropsIt() throws Exception {
        AppRule.call(main, "login", "{\"user_id\":\"42\"}");
        assertTrue(MemberSession.getSession().isLogin());
        assertEquals("42", MemberSession.getSession().getMemberEntity().getUser_id());
        AppRule.call(main, "loginout");
        // After logout the member entity still exists, but its user id is empty.
        assertEquals("", MemberSession.getSession().getMemberEntity().getUser_id());

        AppRule.Answers bad = AppRule.call(main, "login", "{not json");
        // Malformed JSON is answered with an ERROR plugin result as the first result.
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.results.get(0).getStatus());
    }

    @Test
    public void deviceFacts() throws Exception {
        // Expects version code 1 from the package the test runs as, and the lowercase hex MD5 of
        // "abc".
        assertEquals("1", data(AppRule.call(main, "getVersionCode")).getString("versionCode"));
        assertEquals(Config.CLIENT_ID, data(AppRule.call(main, "getDeviceIdAndClientId")).getString("clientId"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", data(AppRule.call(main, "getMD5", "abc")).getString("md5"));
    }

    @Test
    public void rsaTextDecryptsBackWithThePrivateKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String shipped = Config.PUBLIC_KEY;
        // The shipped key is swapped for the public half of a fresh key pair so the test can
        // decrypt with the private half. PUBLIC_KEY is static, so finally restores it for later
        // tests.
        Config.PUBLIC_KEY = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        try {
            String rsa = data(AppRule.call(main, "getRSA", "secret")).getString("rsa");
            // Decrypting with PKCS1 padding checks that the action encrypts with that padding and
            // Base64-encodes the result.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            assertEquals("secret", new String(cipher.doFinal(Base64.decode(rsa, Base64.DEFAULT)), "UTF-8"));
        } finally {
            Config.PUBLIC_KEY = shipped;
        }
    }

    @Test
    public void copyTextDialAndNewWebView() throws Exception {
        AppRule.call(main, "copyText", "hello");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty number starts no activity.
        AppRule.call(main, "telephone", "");
        assertNull(shadowOf(main).getNextStartedActivity());
        AppRule.call(main, "telephone", "10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        AppRule.call(main, "newWebView", "https://example.org/a");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivityCanBack.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getStringExtra("url"));
    }

    @Test
    public void selectDateAnswersThePickedDate() throws Exception {
        AppRule.Answers answers = AppRule.call(main, "selectDate");
        // Pressing submit without changing the picker answers its initial date, which the test
        // expects to be today.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_done).performClick();
        JSONObject date = data(answers);
        // yyyy-M-d drops leading zeros, so March is compared as "3", matching the unpadded fields
        // the test expects.
        String[] today = new SimpleDateFormat("yyyy-M-d").format(new Date()).split("-");
        assertEquals(today[0], date.getString("year"));
        assertEquals(today[1], date.getString("month"));
        assertEquals(today[2], date.getString("day"));
    }

    @Test
    public void alertAnswersWhichButtonWasPressed() throws Exception {
        AppRule.Answers answers = AppRule.call(main, "alertQRCodeImg", "1", "", "Title", "Text", "OK", "No");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(alert).getMessage().toString());
        // The negative button is expected to answer Config.CANCEL; idle lets the click's posted
        // work run before the check.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRule.idle();
        assertEquals(Config.CANCEL, answers.last().getInt("status"));
    }
}
