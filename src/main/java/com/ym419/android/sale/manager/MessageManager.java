/*
 * Keeps locally stored push messages per type and reports results to a Cordova callback as JSON.
 * Each call maps the message type string to a table through UserDBHelper.getTableName, runs the
 * update, delete or query through DBManager, then answers the callback. Changes answer with a bare
 * success object from answer, while lists and unread counts add their data to a JSONManager
 * success object. List rows are read into the entity class chosen by getCallbackClass and
 * serialized with Gson.
 */
package com.ym419.android.sale.manager;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ym419.android.sale.db.UserDBHelper;
import com.ym419.android.sale.entity.GlSaleMessageEntity;
import com.ym419.android.sale.entity.ShareBenefitEntity;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关的管理
 */

public class MessageManager {
    /**
     * Values for the status column; setMessageHasRead and setAllMessageHasRead only ever write
     * MESSAGE_STATUS_READ.
     */
    public static final int MESSAGE_STATUS_READ = 1;
    public static final int MESSAGE_STATUS_UNREAD = 0;
    /**
     * Message type strings passed in by callers; getUnreadMessageCount also uses the values of
     * GL_SALE and SHARE_BENEFIT as the JSON keys of its counts.
     */
    public static class Type {
        /**
         * 系统消息
         */
        public static final String GL_SYSTEM = "gl_system";

        /**
         * 销售消息
         */
        public static final String GL_SALE = "gl_sale";
        
        /**
         * 支付回执类消息
         */
        public static final String GL_PAYMENT_SUM = "gl_payment_sum";

        /**
         * 分润消息
         */
        public static final String SHARE_BENEFIT = "gl_payment";

        /**
         * 用户消息, 登录注册等消息
         */
        public static final String USER_LOGIN = "user_login";
    }



    /**
     * 设置消息已读
     * @param messageType
     * @param id
     * @param callbackContext
     */
    public static void setMessageHasRead(String messageType, String id, CallbackContext callbackContext)  {
        ContentValues values = new ContentValues();
        values.put("status", MESSAGE_STATUS_READ);
        // The update runs only when the type maps to a non-empty table name; the id is handed to
        // DBManager to pick the row.
        if(!TextUtils.isEmpty(UserDBHelper.getTableName(messageType))) {
            DBManager.update(UserDBHelper.class, UserDBHelper.getTableName(messageType), values, id);
        }
        answer(callbackContext);
    }

    /**
     * 设置所有消息已读
     * @param callbackContext
     */
    public static void setAllMessageHasRead(String messageType, CallbackContext callbackContext) {
        ContentValues values = new ContentValues();
        values.put("status", MESSAGE_STATUS_READ);
        // Every row of the type's table is marked read, since no id narrows this update.
        DBManager.update(UserDBHelper.class, UserDBHelper.getTableName(messageType), values);
        answer(callbackContext);
    }

    /**
     * 批量删除信息, 传入的信息字符串: id1,id2,id3,id4
     * @param ids
     * @param callbackContext
     */
    public static void deleteMessageByBatch(String messageType, String ids, CallbackContext callbackContext) {
        String tableName = UserDBHelper.getTableName(messageType);
        if(!TextUtils.isEmpty(tableName)) {
            // The comma-separated ids string goes to DBManager as it is, with no splitting or
            // checking here.
            DBManager.delete(UserDBHelper.class, tableName, ids);
        }
        answer(callbackContext);
    }

    /**
     * 获取消息的消息列表
     * @param messageType
     * @param page
     * @param size
     */
    public static void getMessageList(String messageType, int page, int size, CallbackContext callbackContext) {
        String tableName = UserDBHelper.getTableName(messageType);
        if(!TextUtils.isEmpty(tableName)) {
            // page and size go to DBManager unchanged; the row class comes from getCallbackClass,
            // which gives null for types other than GL_SALE and SHARE_BENEFIT.
            List list = DBManager.getMessageList(UserDBHelper.class, tableName, page, size, getCallbackClass(messageType));
            try {
                // Only fields marked with Gson's @Expose annotation are serialized, and the JSON
                // text is parsed back into a JSONArray so that "list" holds an array rather than a
                // string.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

                JSONObject object = JSONManager.create(Config.SUCCESS).put("list", new JSONArray(gson.toJson(list))).getJson();
                Log.i(MessageManager.class.getName(), "JPush-->" + object);
                callbackContext.success(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取未读消息的个数
     * @param callbackContext
     */
    public static void getUnreadMessageCount(CallbackContext callbackContext) {
        int saleCount = DBManager.getUnreadMessageCount(UserDBHelper.class, UserDBHelper.getTableName(Type.GL_SALE));
        int shareBenefitCount = DBManager.getUnreadMessageCount(UserDBHelper.class, UserDBHelper.getTableName(Type.SHARE_BENEFIT));
        try {
            // For example, 3 unread sale messages and 2 share-benefit messages give gl_sale 3,
            // gl_payment 2 and count 5 on top of the success object.
            JSONObject jsonObject = JSONManager.create(Config.SUCCESS)
                    .put(Type.GL_SALE, saleCount)
                    .put(Type.SHARE_BENEFIT, shareBenefitCount)
                    .put("count", saleCount + shareBenefitCount)
                    .getJson();
            Log.i(MessageManager.class.getName(), "wust-->getUnreadMessageCount" + jsonObject);
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers {"status": 1, "data": {}} once a change has been made.
     */
    private static void answer(CallbackContext callbackContext) {
        try {
            // If building the success object throws, the callback gets an error with the exception
            // message instead.
            callbackContext.success(JSONManager.create(Config.SUCCESS).getJson());
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    public static Class getCallbackClass(String messageType) {
        Class clazz = null;
        if(Type.GL_SALE.equals(messageType)) {
            clazz = GlSaleMessageEntity.class;
        }else if(Type.SHARE_BENEFIT.equals(messageType)) {
            clazz = ShareBenefitEntity.class;
        }
        return clazz;
    }

}
