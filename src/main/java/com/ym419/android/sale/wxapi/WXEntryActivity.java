/*
 * Receives WeChat's answers to auth, mini-program launch and other requests and forwards them to a
 * Cordova callback as JSON. onCreate creates and registers the WeChat API client and passes the
 * launching intent to handleIntent, which dispatches to onReq or onResp. onResp picks a result
 * type from the error code and the response class, builds the JSON through JSONManager, and then
 * ends the activity. The callback is a static field shared by every instance, so
 * setCallbackContext must run before WeChat is started for a result to reach the web side; nothing
 * in this class clears it afterwards.
 */
package com.ym419.android.sale.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ym419.android.sale.R;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.JSONManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	IWXAPI wxApi;
    /**
     * Static so that a context set before WeChat opens this activity is still visible to the new
     * instance; it may be null, and every setCallback overload checks for that before calling
     * success.
     */
    private static CallbackContext callbackContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);

        // 将APP_ID注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        Intent intent = getIntent();
        Log.e("werwerwe微信 回调", intent.toString());

        //利用微信API的handleIntent方法
        //第二个参数表示IWXAPIEventHandler的句柄,接收到来自微信的请求或响应时,将回调该句柄的方法
        //onReq：请求的回调函数
        //onResp：响应的回调函数
        wxApi.handleIntent(intent, this);
	}

	/**
	 * 当微信发送请求到第三方应用时，会回调到该方法
	 */
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("BaseReq微信 回调", "BaseReqe = " + baseReq.toString());
    }

	/**
	 * 发送到微信请求的响应结果
	 */
	@Override
	public void onResp(BaseResp resp) {
        Log.d("dffsdf微信 回调", "onPayFinish errCode = " + resp.errCode);
        Log.d("dffsdf微信 回调", "onPayFinish errCode = " + resp.toString());

        // Most branches answer the callback and then finish; ERR_UNSUPPORT and unknown codes
        // finish without answering, so the caller gets no result.
        switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
                Log.d("share", "分享或登录成功");
				/****************发送到微信请求的响应结果****************/
				if (resp instanceof SendAuth.Resp) {
                    // 获取到code
					String code = ((SendAuth.Resp) resp).code;
					String state = ((SendAuth.Resp) resp).state;
					// The code is forwarded only when state equals this exact string; any other
					// state sends nothing, though the activity still finishes below.
					if ("wechat_sdk_微信登录".equals(state)) {
                        setCallback(callbackContext, Config.SUCCESS, code);
					}
				} else if(resp instanceof WXLaunchMiniProgram.Resp){
                    // The extMsg value alone decides the result: "1" gives a SUCCESS result whose
                    // orderId is "1", and any other value, including null, gives type 2.
                    String orderId = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                    Log.e("微信小程序回调", "结果:" + orderId);
                    if ("1".equals(orderId)) {
                        setCallback2(callbackContext, Config.SUCCESS, orderId);
                    } else {
                        setCallback(callbackContext, 2);
                    }
				} else {
					// An ERR_OK response of any other class reports SUCCESS without extra data.
					setCallback(callbackContext, Config.SUCCESS);
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
                // Type 2 is the same value sent for a non-"1" mini-program result and for send
                // failures.
                setCallback(callbackContext, 2);
                finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("share", "用户取消");
                setCallback(callbackContext, Config.CANCEL);
                finish();
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.d("share", "发送失败");
                setCallback(callbackContext, 2);
                finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				/*****************授权结果处理*****************/
				String code = ((SendAuth.Resp) resp).code;
                setCallback(callbackContext, Config.CANCEL, code);
                finish();
				break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            default:
				finish();
				break;
		}

        // Mini-program launch responses also call finish here, after whichever branch above ran.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            finish();
        }
	}

    public static void setCallbackContext(CallbackContext callbackContext) {
        WXEntryActivity.callbackContext = callbackContext;
    }

    private void setCallback(CallbackContext callbackContext, int type) {
        try {
            // A JSONException from building the base JSON is only printed, so in that case the
            // callback receives nothing.
            JSONObject result = JSONManager.create(type).getJson();
            if (callbackContext != null) {
                callbackContext.success(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCallback2(CallbackContext callbackContext, int type, String orderId) {
        try {
            JSONObject result = JSONManager.create(type).getJson();
            // orderId goes at the top level of the result, unlike the auth code, which the
            // three-argument overload nests under data.
            result.put("orderId", orderId);
            if (callbackContext != null) {
                callbackContext.success(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCallback(CallbackContext callbackContext, int type, String code) {
        try {
            JSONObject result = JSONManager.create(type).getJson();
            // getJSONObject throws JSONException when the base JSON has no "data" object, and in
            // that case the code is not delivered.
            result.getJSONObject("data").put("code", code);
            if (callbackContext != null) {
                callbackContext.success(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
