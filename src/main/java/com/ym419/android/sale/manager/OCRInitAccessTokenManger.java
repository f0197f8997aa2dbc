/*
 * Obtains a Baidu OCR access token for the Cordova activity and tracks whether it arrived. The
 * constructor starts the key-pair request at once; its listener sets hasGotToken on success, or
 * logs the error and shows a toast on the UI thread. checkTokenStatus lets callers test the flag
 * before recognizing. cameraNativeInit sets up native camera quality control with the license held
 * by the OCR singleton and logs any init error.
 */
package com.ym419.android.sale.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraNativeHelper;

import org.apache.cordova.CordovaInterface;

/**
 * 识别证件相关的操作
 */

public class OCRInitAccessTokenManger {
    private CordovaInterface cordova;
    /**
     * Set only by the token listeners and never reset, so it stays true once any request has
     * succeeded.
     */
    private boolean hasGotToken = false;
    public OCRInitAccessTokenManger(CordovaInterface cordova) {
        this.cordova = cordova;
        initAccessTokenWithAkSk(cordova.getActivity());
    }

    /**
     * Alternative token path that passes no key pair; it shares the flag and error handling with
     * initAccessTokenWithAkSk.
     */
    public void initAccessToken(Context context) {
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                // The token string is not kept here; only the flag records the success.
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                // 调用方应当在UI线程弹出Toast提醒
                error.printStackTrace();
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cordova.getActivity(), "OCR \u83b7\u53d6token\u5931\u8d2500000000000\uff01", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, context.getApplicationContext());
    }

    public void initAccessTokenWithAkSk(Context context) {
        OCR.getInstance(context).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(final OCRError error) {
                // 调用方应当在UI线程弹出Toast提醒
                error.printStackTrace();
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cordova.getActivity(), "OCR 获取token失败!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, context.getApplicationContext(),
                "YOUR_OCR_API_KEY",
                "YOUR_OCR_SECRET_KEY");
    }

    /**
     * 检查是否已获取access_token
     * */
    public boolean checkTokenStatus() {
        // Returns false until a listener has reported success, and logs an error each time it is
        // asked before then.
        if (!hasGotToken) {
            Log.e(getClass().getName(), "未获取到OCR token");
        }
        return hasGotToken;
    }

    public void cameraNativeInit() {
        // Uses the license held by the same OCR singleton that the token calls initialize.
        CameraNativeHelper.init(cordova.getActivity(), OCR.getInstance(cordova.getActivity()).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        // 本地质量控制初始化的错误码
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        Log.e(getClass().getName(), msg);
                    }
                });
    }

}
