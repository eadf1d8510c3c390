/*
 * Whenever this receiver fires and the "isActivate" flag in "lock_prefs" is set, it logs an error
 * and calls startService for DoorLockService. If the service is already running, startService
 * delivers a new start request instead of creating a second instance.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class DoorServiceRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        boolean isActivate = sharedpreferences.getBoolean("isActivate", false);
        if (isActivate) {
            Log.e("Service Error", "Service Stops! Oooooooooooooppppssssss!!!!");
            context.startService(new Intent(context, DoorLockService.class));
        }
    }
}
