/*
 * Shows a short toast of a string resource through the application context.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import android.widget.Toast;

public class ToastUtils {
    public static void showToast(int resId) {
        Toast.makeText(DoorLockApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
