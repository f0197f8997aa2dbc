/*
 * Turns a received broadcast into an activity launch. It reads the "type" string extra, logs it,
 * and starts MainActivity with that same extra and the NotiManager.ACTION action.
 */
package com.ym419.android.sale.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.manager.NotiManager;

public class BroadCastReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type=intent.getStringExtra("type");
        Log.i("TAG","userClick:我被点击啦！！！ "+type);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("type",type);
        mainIntent.setAction(NotiManager.ACTION);
        context.startActivity(mainIntent);
    }
}
