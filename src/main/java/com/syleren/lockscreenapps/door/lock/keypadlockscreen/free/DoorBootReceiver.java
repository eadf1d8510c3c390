/*
 * When a broadcast arrives and the "isActivate" flag in "lock_prefs" is set, starts
 * DoorLockService and opens the NewDoorLockMain lock activity. With the flag unset it does
 * nothing.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorLockMain;

public class DoorBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        boolean isActivate = sharedpreferences.getBoolean("isActivate", false);
        if(isActivate) {
            context.startService(new Intent(context, DoorLockService.class));
            Intent myIntent = new Intent(context, NewDoorLockMain.class);
            // The start comes from a receiver context rather than an activity, so a new task is
            // required for startActivity to succeed.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }
    }
}
