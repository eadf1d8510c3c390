/*
 * Base activity of the lock screen. onCreate makes overlayLayout, the full-screen container the
 * subclass inflates its layout into, and shows the window over the keyguard without a title; Back
 * does nothing, so the lock is left only by unlocking or by a call. The subclass hands over its
 * clock views, its missed-call and unread-message counter views and its battery layout; while the
 * lock is up (onStart to onStop) the clock follows the time broadcasts, the counters are read
 * again on each start and the battery widget is registered.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenLockLayout extends Activity {

    /**
     * The subclass inflates its layout (layoutId) into this container and looks its views up
     * in it.
     */
    protected ViewGroup overlayLayout;
    protected int layoutId;

    private TextView timeView, dateView;
    private View phoneView, messageView;
    private int counterColor, counterShowFrom;
    private boolean countersShown;
    private DoorBatteryWidget batteryWidget;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overlayLayout = new FrameLayout(this);
        setContentView(overlayLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (timeView != null) {
            updateClock();
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(timeReceiver, filter);
        }
        if (phoneView != null) {
            updateCounters();
        }
        if (batteryWidget != null) {
            batteryWidget.registerBatteryWidget();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timeView != null) {
            unregisterReceiver(timeReceiver);
        }
        if (batteryWidget != null) {
            batteryWidget.unregisterBatteryWidget();
        }
    }

    @Override
    public void onBackPressed() {
        // The lock is left by unlocking or by a call, never by Back.
    }

    public void setClockViews(TextView time, TextView date, Typeface tf) {
        timeView = time;
        dateView = date;
        timeView.setTypeface(tf);
        dateView.setTypeface(tf);
    }

    private void updateClock() {
        boolean is12 = getSharedPreferences("lock_prefs", MODE_PRIVATE).getBoolean("is_12", false);
        Date now = new Date();
        timeView.setText(new SimpleDateFormat(is12 ? "h:mm a" : "HH:mm", Locale.getDefault()).format(now));
        dateView.setText(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(now));
    }

    /**
     * Shows the missed-call count on phoneView and the unread-message count on messageView, in
     * color. A counter shows only from showFrom on (below it the view is gone); with shown false
     * neither counter shows.
     */
    public void setCounterState(View phoneView, View messageView, int color, int showFrom, boolean shown) {
        this.phoneView = phoneView;
        this.messageView = messageView;
        this.counterColor = color;
        this.counterShowFrom = showFrom;
        this.countersShown = shown;
    }

    private void updateCounters() {
        showCount(phoneView, countRows(Manifest.permission.READ_CALL_LOG, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1"));
        showCount(messageView, countRows(Manifest.permission.READ_SMS, Uri.parse("content://sms/inbox"), "read=0"));
    }

    private int countRows(String permission, Uri uri, String selection) {
        int count = 0;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return count;
        }
        try {
            Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private void showCount(View view, int count) {
        if (countersShown && count >= counterShowFrom) {
            if (view instanceof TextView) {
                ((TextView) view).setText(String.valueOf(count));
                ((TextView) view).setTextColor(counterColor);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void initBatteryWidget(LinearLayout layout, int batteryAppearance, int chargingAppearance, int widgetPosition, int fontSizeRes, int fontColor) {
        Typeface tf = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
        batteryWidget = new DoorBatteryWidget(this, layout, batteryAppearance, chargingAppearance, tf,
                widgetPosition, getResources().getDimension(fontSizeRes), fontColor);
    }
}
