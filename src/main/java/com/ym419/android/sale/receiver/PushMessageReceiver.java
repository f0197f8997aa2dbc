/*
 * Turns push broadcasts into stored messages. A user_login push becomes a UserLoginEvent. Any
 * other type is mapped to a table and written as an unread row whose columns come from the
 * entity's fields. The message is then shown as a notification and posted on EventBus as a
 * ReceiveMessage. UserDBHelper and MessageManager decide which types are handled and which fields
 * become columns.
 */
package com.ym419.android.sale.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ym419.android.sale.annotation.NotNeed;
import com.ym419.android.sale.db.UserDBHelper;
import com.ym419.android.sale.event.ReceiveMessage;
import com.ym419.android.sale.event.UserLoginEvent;
import com.ym419.android.sale.manager.DBManager;
import com.ym419.android.sale.manager.MessageManager;
import com.ym419.android.sale.manager.NotiManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Receives a push message: the push service broadcasts ACTION with the message as JSON in the
 * "message" extra (title, content, type and the entity's other fields; user_login carries token).
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.ym419.android.sale.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            // Logout pushes are neither stored nor notified; only the event is posted, and the
            // method returns.
            if (MessageManager.Type.USER_LOGIN.equals(type)) {
                EventBus.getDefault().post(new UserLoginEvent(json.optString("token")));
                return;
            }
            String tableName = UserDBHelper.getTableName(type);
            // Types with no table, including a missing type, which optString turns into "", are
            // dropped without a notification.
            if (TextUtils.isEmpty(tableName)) {
                return;
            }
            // The table's columns are the entity's fields not marked NotNeed.
            ContentValues values = new ContentValues();
            for (Field field : MessageManager.getCallbackClass(type).getDeclaredFields()) {
                // Only keys present in the JSON are put, so absent fields stay unset in the row.
                // optString turns numbers into text, so 5 becomes "5".
                if (field.getAnnotation(NotNeed.class) == null && json.has(field.getName())) {
                    values.put(field.getName(), json.optString(field.getName()));
                }
            }
            // Written after the loop, so any status in the payload is always replaced by the
            // unread value.
            values.put("status", MessageManager.MESSAGE_STATUS_UNREAD);
            DBManager.insert(UserDBHelper.class, tableName, values);
            NotiManager.sendNotification(context, json.optString("content"), type);
            // Gson parses the same raw string and skips keys that ReceiveMessage does not declare.
            EventBus.getDefault().post(new Gson().fromJson(message, ReceiveMessage.class));
        } catch (JSONException e) {
            // Malformed JSON drops the message, leaving only a stack trace.
            e.printStackTrace();
        }
    }
}
