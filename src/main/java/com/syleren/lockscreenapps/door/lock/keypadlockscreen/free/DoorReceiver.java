/*
 * When the "isActivate" flag in "lock_prefs" is set, a screen-off broadcast opens the lock
 * activity. Every broadcast received while active also attaches the one call-state listener through
 * the DoorLockService.doorservice context. When a call rings or goes off-hook, the listener
 * broadcasts "com.lock.call", finishes NewDoorLockMain.act and unregisters the service's
 * screenStateReceiver. When the call returns to idle, it re-registers that receiver with the
 * service's filter and reopens the lock. DoorLockService.isReceiverRegistered is the shared flag
 * that keeps the unregister and re-register steps paired.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorLockMain;

public class DoorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        boolean isActivate = sharedpreferences.getBoolean("isActivate", false);
        if(isActivate) {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Intent myIntent = new Intent(context, NewDoorLockMain.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                }

            }
            // Starting the activity on screen-off means the lock screen is already in place when
            // the screen next turns on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Intent myIntent = new Intent(context, NewDoorLockMain.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }

            // If DoorLockService.doorservice is null, the exception is caught and no listener is
            // attached. The listener is made once; listening with it again adds no second one.
            try {
                if (phoneStateListener == null) {
                    phoneStateListener = new StateListener();
                }
                TelephonyManager telephonyManager = (TelephonyManager) DoorLockService.doorservice.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set to true when a call rings or goes off-hook, and back to false only when the idle branch
     * re-registers the receiver.
     */
    static boolean callInProgress = false;

    static StateListener phoneStateListener;

    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // All steps share one try block, so if finishing the activity throws, the receiver
            // stays registered and the flags are not updated.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                try {
                    DoorLockService.doorservice.sendBroadcast(new Intent("com.lock.call"));
                    NewDoorLockMain.act.finish();
                    DoorLockService.doorservice.unregisterReceiver(DoorLockService.screenStateReceiver);
                    DoorLockService.isReceiverRegistered = false;
                    callInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                try {
                    DoorLockService.doorservice.sendBroadcast(new Intent("com.lock.call"));
                    DoorLockService.doorservice.unregisterReceiver(DoorLockService.screenStateReceiver);
                    DoorLockService.isReceiverRegistered = false;
                    NewDoorLockMain.act.finish();
                    callInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                try {
                    // listen reports the current state right away, usually idle. This check keeps
                    // that first report from relaunching the lock, so the lock reopens only after
                    // a call has unregistered the receiver.
                    if (!DoorLockService.isReceiverRegistered) {
                        DoorLockService.doorservice.registerReceiver(DoorLockService.screenStateReceiver, DoorLockService.filter);
                        DoorLockService.isReceiverRegistered = true;
                        callInProgress = false;
                        Intent myIntent = new Intent(DoorLockService.doorservice, NewDoorLockMain.class);
                        // The launch comes from a service context, so a new task is needed.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DoorLockService.doorservice.startActivity(myIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
