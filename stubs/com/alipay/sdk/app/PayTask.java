// Stand-in for Alipay's payment SDK: the real one reaches Alipay's servers, which can't be had
// here. Billing answers unpaid: payV2 always answers resultStatus 4000 (the order was not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The activity is ignored; the real SDK shows its payment screen over it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝不可用");
        result.put("result", "");
        return result;
    }
}
