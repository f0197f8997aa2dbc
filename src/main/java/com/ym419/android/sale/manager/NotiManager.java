/*
 * Posts a notification for each pushed message that opens MainActivity with the message type as an
 * extra and the action set to ACTION. The static id counter gives every notification its own
 * notification id and PendingIntent request code, so a new one does not replace an earlier one
 * that is still shown. On Android 8 and later the channel is created before each post, and
 * creating an existing channel again is allowed.
 */
package com.ym419.android.sale.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.R;

/**
 * @Description: 通知相关管理
 */

public class NotiManager {
    private static NotificationManager manager = (NotificationManager) GLApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    public static String ACTION = "notification_action";
    /**
     * Incremented after each notify; shared by all calls and starts at 0.
     */
    private static int id;

    public static void sendNotification(Context context, String message, String type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        intent.setAction(ACTION);
        PendingIntent contentIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later require an explicit mutability flag on a PendingIntent, so
            // FLAG_IMMUTABLE is used there; older versions use FLAG_UPDATE_CURRENT so a matching
            // intent gets the new extras.
            contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // From Android 8 (O) a notification is posted only on a channel; ACTION names the app's one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(ACTION, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ACTION);
        builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        // 当设备当前处于锁屏状态时（即没解锁/关屏）, 设置成 VISIBILITY_PRIVATE 则
        // 通知内容不显示，设置成 VISIBILITY_PUBLIC 则显示。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            //设置全屏intent
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, id, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setFullScreenIntent(pendingIntent,false);
        }

        Notification notification = builder.build();
        notification.contentIntent = contentIntent;

        // Post-increment: the notification is posted with the current id, which is also the
        // request code used above, and the next call gets id plus one.
        manager.notify((id++), notification);
    }

}
