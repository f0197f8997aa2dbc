/*
 * Checks the WeChat and Alipay payment and login flows that MainActivity offers to the page, in an
 * environment where neither app is installed. deliver rebuilds what WeChat would send back. The
 * SDK writes the response into a bundle, the bundle is marked with the SDK's token and sent
 * through MMessageActV2, and the started entry activity is built from the resulting intent. The
 * entry activities answer through a static callback context. That context is either set directly
 * to an Answers collector or left in place by an earlier weChatPay or launchMiniProgram call, and
 * answer parses each reply as JSON.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ym419.android.sale.wxapi.WXEntryActivity;
import com.ym419.android.sale.wxapi.WXPayEntryActivity;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule public AppRule app = new AppRule();

    /** Starts the activity with resp as WeChat delivers it: the SDK's bundle, token and checksummed message. */
    private static Activity deliver(Class<? extends Activity> cls, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the SDK's own keys, which the entry activity
        // reads back when it handles the intent.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application context = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = cls.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // send returns false if it could not start the target, so the assert stops the test before
        // a missing intent is built into an activity.
        assertTrue(MMessageActV2.send(context, args));
        return Robolectric.buildActivity(cls, shadowOf(context).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the i-th answer's message as JSON; answers keep the order in which they were sent.
     */
    private static JSONObject answer(AppRule.Answers answers, int i) throws Exception {
        return new JSONObject(answers.results.get(i).getMessage());
    }

    private static PayResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    private static SendAuth.Resp auth(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // A fixed code lets the login test check that it is passed through to data.code.
        resp.code = "CODE1";
        resp.state = state;
        return resp;
    }

    private static WXLaunchMiniProgram.Resp mini(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return resp;
    }

    @Test
    public void weChatPayWithoutWeChatAnswersUnpaidAndHandsOnTheCallback() throws Exception {
        MainActivity main = AppRule.startMain();
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

        AppRule.Answers answers = AppRule.call(main, "weChatPay", order);

        assertEquals(1, answers.results.size());
        // Without WeChat installed, the call answers status 2 at once and starts no activity.
        assertEquals(2, answers.last().getInt("status"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A response delivered later still reaches this same collector as its second answer,
        // because weChatPay left the collector as the callback.
        deliver(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(2, answer(answers, 1).getInt("status"));
    }

    @Test
    public void payEntryMapsWeChatsAnswer() throws Exception {
        AppRule.Answers answers = new AppRule.Answers(null);
        // Setting the static callback first makes both deliveries below answer into one collector.
        WXPayEntryActivity.setCallbackContext(answers);

        Activity ok = deliver(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_OK));
        Activity cancel = deliver(WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_USER_CANCEL));

        // each start answers the result, then 111 (which Cordova drops once the callback has answered)
        assertEquals(4, answers.results.size());
        assertEquals(1, answer(answers, 0).getInt("status"));
        assertEquals(111, answer(answers, 1).getInt("status"));
        // ERR_OK maps to status 1 and ERR_USER_CANCEL to status 2; the fourth answer, the second
        // start's 111, is not checked.
        assertEquals(2, answer(answers, 2).getInt("status"));
        assertTrue(ok.isFinishing() && cancel.isFinishing());
    }

    @Test
    public void entryMapsLoginAnswers() throws Exception {
        AppRule.Answers answers = new AppRule.Answers(null);
        WXEntryActivity.setCallbackContext(answers);

        // Only a matching state is answered: ERR_OK with it gives status 1 and data.code, and a
        // denial with it gives status 3.
        deliver(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "wechat_sdk_微信登录"));
        deliver(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "other"));
        Activity denied = deliver(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, "wechat_sdk_微信登录"));

        // a login with another state answers nothing
        assertEquals(2, answers.results.size());
        assertEquals(1, answer(answers, 0).getInt("status"));
        assertEquals("CODE1", answer(answers, 0).getJSONObject("data").getString("code"));
        assertEquals(3, answer(answers, 1).getInt("status"));
        assertTrue(denied.isFinishing());
    }

    @Test
    public void launchMiniProgramFailsWithoutWeChatAndEntryMapsItsAnswer() throws Exception {
        MainActivity main = AppRule.startMain();

        // With no WeChat the launch fails at once with status 2, and the collector stays the
        // callback for the entries delivered afterwards.
        AppRule.Answers answers = AppRule.call(main, "launchMiniProgram", "pages/index/index");
        assertEquals(2, answers.last().getInt("status"));

        // extMsg "1" answers status 1 with the value as orderId, and extMsg "0" answers status 2.
        deliver(WXEntryActivity.class, mini("1"));
        deliver(WXEntryActivity.class, mini("0"));
        assertEquals(3, answers.results.size());
        assertEquals(1, answer(answers, 1).getInt("status"));
        assertEquals("1", answer(answers, 1).getString("orderId"));
        assertEquals(2, answer(answers, 2).getInt("status"));
    }

    @Test
    public void aliPayPayAnswersUnpaid() throws Exception {
        MainActivity main = AppRule.startMain();
        // The order string only needs the form of an Alipay request; the answer arrives later, so
        // the loop waits up to 100 rounds of 100 ms, about 10 seconds, for the first one.
        AppRule.Answers answers = AppRule.call(main, "aliPayPay", "app_id=1&biz_content=%7B%7D&sign=s");
        for (int i = 0; i < 100 && answers.results.isEmpty(); i++) {
            Thread.sleep(100);
            AppRule.idle();
        }

        assertEquals(1, answers.results.size());
        assertEquals(2, answers.last().getInt("status"));
        assertNotEquals("9000", answers.last().getJSONObject("data").getString("resultStatus"));
    }
}
