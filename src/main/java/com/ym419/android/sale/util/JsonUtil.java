/*
 * Formats a JSONObject for logging with four-space indentation, falling back to the compact
 * single-line form if indented output throws.
 */
package com.ym419.android.sale.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtil {

    /**
     * 缩进 4 格的 JSON 文本，用于日志
     */
    public static String getPrettyJson(JSONObject json) {
        try {
            return json.toString(4);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
