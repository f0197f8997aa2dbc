// Stand-in for the Baidu OCR SDK's recognition helper, which no registry serves. It recognises
// nothing: a business licence answers JSON with an empty words_result, or an error reply when the
// file is no picture; a bank card an empty card number. Answers come synchronously on the calling
// thread.
package com.baidu.ocr.ui.service;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class RecognizeService {
    private RecognizeService() {
    }

    public static void recBusinessLicense(Context context, String filePath, ServiceListener listener) {
        if (BitmapFactory.decodeFile(filePath) == null) {
            listener.onResult("{\"log_id\":0,\"error_code\":216201,\"error_msg\":\"image format error\"}");
            return;
        }
        listener.onResult("{\"log_id\":0,\"words_result_num\":0,\"words_result\":{}}");
    }

    public static void recBankCard(Context context, String filePath, ServiceListener listener) {
        // The file is never read, so a missing file or one that is not a picture gets the same
        // empty string.
        listener.onResult("");
    }

    public interface ServiceListener {
        void onResult(String result);
    }
}
