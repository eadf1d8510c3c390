/*
 * Stand-in for the update-checker library; no store answers here, so start() finds no newer
 * version and shows nothing.
 */
package com.rampo.updatechecker;

import android.app.Activity;

import com.rampo.updatechecker.store.Store;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public static void setStore(Store store) {
    }

    public void start() {
    }
}
