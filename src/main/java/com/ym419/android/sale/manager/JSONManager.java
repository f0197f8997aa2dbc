/*
 * Builds status-and-data JSON replies in the form {"status":n,"data":{...}}. create starts with an
 * empty data object, put adds keys to whatever object is current, and setData swaps in a caller's
 * object so that later put calls write into it. For example, create(1).put("a", 2).getJson() gives
 * {"status":1,"data":{"a":2}}. createJOB returns only the status.
 */
package com.ym419.android.sale.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

    private static final String STATUS = "status";
    private static final String DATA = "data";

    private JSONObject json = new JSONObject();
    private JSONObject content;

    private JSONManager(int status) throws JSONException {
        content = new JSONObject();
        init(json, status, content);
    }

    private void init(JSONObject json, int status, Object content) throws JSONException {
        json.put(STATUS, status);
        json.put(DATA, content);
    }

    public JSONManager setData(JSONObject jsonObject) throws JSONException {
        content = jsonObject;
        // Updating both fields keeps put and getJson pointing at the same data object.
        json.put(DATA, jsonObject);
        return this;
    }

    public JSONManager put(String name, Object content) throws JSONException {
        this.content.put(name, content);
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public static JSONManager create(int status) throws JSONException {
        return new JSONManager(status);
    }

    public static JSONObject createJOB(int status) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STATUS,status);
        return json;
    }
}
