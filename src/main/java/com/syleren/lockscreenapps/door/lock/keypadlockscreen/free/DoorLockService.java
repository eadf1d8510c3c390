/*
 * Keeps the lock in place while protection is on: while it runs, DoorReceiver is registered for
 * the screen broadcasts, so a screen-off opens NewDoorLockMain. It is sticky, and when destroyed it
 * unregisters and sends RESTART_ACTION, which the manifest routes to DoorServiceRestartReceiver;
 * that receiver starts it again only while "isActivate" is set. The static fields are shared with
 * DoorReceiver's call listener, which unregisters and re-registers the receiver around a call.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class DoorLockService extends Service {

    public static final String RESTART_ACTION = "com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.RestartDoorLockService";

    public static DoorLockService doorservice;
    public static DoorReceiver screenStateReceiver;
    public static IntentFilter filter;
    public static boolean isReceiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        doorservice = this;
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new DoorReceiver();
        registerReceiver(screenStateReceiver, filter);
        isReceiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isReceiverRegistered) {
            unregisterReceiver(screenStateReceiver);
            isReceiverRegistered = false;
        }
        sendBroadcast(new Intent(RESTART_ACTION).setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
