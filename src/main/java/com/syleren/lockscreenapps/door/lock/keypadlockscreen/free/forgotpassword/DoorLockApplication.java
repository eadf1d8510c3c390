/*
 * Application subclass that stores itself and the default SharedPreferences in static fields when
 * the process starts. It also records a first-run flag and installs a StrictMode VM policy.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.preference.PreferenceManager;

public class DoorLockApplication extends Application {

    private static DoorLockApplication mContext;
    public static SharedPreferences sharedPreferences;
    public static boolean appIsInstance = false;
    public static DoorLockApplication getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On the very first launch the stored flag is missing and reads false. The next block then
        // writes true, so from then on the static field is true on every path.
        if (sharedPreferences.getBoolean("appIsInstance", false)) {
            appIsInstance = true;
        }
        if (!appIsInstance) {
            appIsInstance = true;
            // commit writes synchronously, so the flag is on disk before onCreate returns.
            sharedPreferences.edit().putBoolean("appIsInstance", true).commit();
        }
        // A builder with no detections enabled replaces any earlier VM policy, so StrictMode then
        // checks nothing at the VM level.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
    }
}
