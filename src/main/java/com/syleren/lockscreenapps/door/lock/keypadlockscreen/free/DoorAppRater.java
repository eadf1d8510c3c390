/*
 * Counts app launches in its own preferences file and, once the app has been launched often enough
 * over enough days, asks the user to rate it: Rate opens the store page and stops asking, Later
 * starts the launch count over, No thanks never asks again.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * All rater state lives in the private "apprater" preferences: launch_count, date_firstlaunch (0
 * means not yet recorded) and dontshowagain. Nothing is kept in fields, so each call reads the
 * file afresh.
 */
public class DoorAppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Runs once per launch. Once "dontshowagain" is set it returns before counting, so the counter
     * never moves again.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The count is raised and saved on every launch, including the one that shows the dialog;
        // only Later puts it back to 0.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        // commit writes synchronously, so the new count and first-launch time are stored before
        // the dialog can change them.
        editor.commit();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * (long) DoorConstant.interval) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * The buttons write to the prefs passed in. Closing the dialog without a button writes
     * nothing, so the next launch, with the count still at least 7, asks again.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store page is opened, so the prompt
                        // stays off whatever happens when the activity starts.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From 0 it takes seven more launches to ask again; the first-launch time
                        // is kept, so the day rule is already met.
                        prefs.edit().putLong("launch_count", 0).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
