// Stand-in for the Baidu OCR SDK's camera quality-control helper, which no registry serves.
// There is no native quality control: init does nothing and reports no error.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public final class CameraNativeHelper {
    private CameraNativeHelper() {
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
    }

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }
}
