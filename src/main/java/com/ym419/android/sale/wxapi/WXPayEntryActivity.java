/*
 * Receives WeChat Pay results and reports them to a Cordova callback held in a static field, which
 * setCallbackContext fills before payment starts. onCreate and onNewIntent pass the incoming
 * intent to the WeChat API, which dispatches to onResp. Only pay responses are acted on: ERR_OK
 * becomes a SUCCESS result plus a toast, and any other code becomes type 2, after which the
 * activity finishes. Non-pay responses leave the activity open.
 */
package com.ym419.android.sale.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ym419.android.sale.R;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.JSONManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private static CallbackContext callbackContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("dsfsdfods微信", "微信回调页");
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

        // After the intent is handed over, a registered callback is also sent a result of type
        // 111.
        if (callbackContext != null) {
            setCallback(callbackContext, 111);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this redelivered intent rather than the one
        // that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish errCode = " + resp.errCode);

        // Other response types fall through with neither a callback nor finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                if (callbackContext != null) {
                    setCallback(callbackContext, Config.SUCCESS);
                }
            } else {
                if (callbackContext != null) {
                    setCallback(callbackContext, 2);
                }
            }
            finish();
        }
    }

    public static void setCallbackContext(CallbackContext callbackContext) {
        WXPayEntryActivity.callbackContext = callbackContext;
    }

    private void setCallback(CallbackContext callbackContext, int type) {
        try {
            // There is no null check here, so each caller in this class checks callbackContext
            // first; a JSONException from building the result is only printed.
            callbackContext.success(JSONManager.create(type).getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
