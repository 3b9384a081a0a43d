/*
 * Shows a short "Battery Drained" toast through the application context whenever the broadcast it
 * is registered for arrives.
 */
package com.talsavel.flashnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BatteryLevelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context.getApplicationContext(), "Battery Drained", Toast.LENGTH_SHORT).show();
    }
}
