// Stand-in for the Baidu OCR SDK, which no registry serves. The access token is always granted;
// recognition finds no words in any picture. Answers come synchronously on the calling thread.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    private static OCR instance;
    private String license;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        grant(listener);
    }

    /**
     * ak and sk are ignored; Baidu's SDK trades them for a token.
     */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context,
                                        String ak, String sk) {
        grant(listener);
    }

    private void grant(OnResultListener<AccessToken> listener) {
        license = "local-license";
        listener.onResult(new AccessToken("local-access-token"));
    }

    /** The licence got with the token; null before a token was asked for. */
    public String getLicense() {
        return license;
    }

    /**
     * params are ignored; Baidu's SDK uploads the image file.
     */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        listener.onResult(new IDCardResult());
    }
}
