/*
 * Renders a battery indicator into a caller-supplied LinearLayout and keeps it current from system
 * battery-changed broadcasts. The caller builds the widget with drawable resources and display
 * settings, calls registerBatteryWidget to start listening, and calls unregisterBatteryWidget to
 * stop. Each broadcast is turned into a percentage and a charging flag, then handed to
 * updateWidget, which rebuilds the layout's contents from scratch. The receiver field doubles as
 * the registration flag, so the two calls pair up and repeated calls do nothing.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DoorBatteryWidget {

    private BatteryStateReceiver mBatteryStateReceiver;
    private LinearLayout views;
    private Context mContext;
    private int batteryBackground;
    private Typeface tf;
    private float fontSize;
    private int fontColor;
    private int levelPosition;
    private int chargingBackground;
    /**
     * Five candidate text views for the percentage; levelPosition picks the one that gets filled
     * in.
     */
    private int[] levelView = new int[] {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5};

    public DoorBatteryWidget(Context context, LinearLayout linearLayout, int batteryViewAppearance, int chargingViewAppearance, Typeface typeface, int widgetPosition, float fontSize, int fontColor){
        this.views= linearLayout;
        this.mContext = context;
        this.batteryBackground = batteryViewAppearance;
        this.chargingBackground = chargingViewAppearance;
        this.tf = typeface;
        // widgetPosition is 1-based and becomes a 0-based index into levelView, so 1 selects
        // level1. A value of 6 or more gives an index that updateWidget skips, so no percentage
        // text is shown.
        this.levelPosition = widgetPosition - 1;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
    }

    public void registerBatteryWidget() {
        // Without this guard, a second register call would add a second receiver, and only one of
        // them could later be unregistered.
        if (mBatteryStateReceiver == null) {
            mBatteryStateReceiver = new BatteryStateReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is
            // delivered right after registering and the widget fills in without waiting for a
            // change.
            mContext.registerReceiver(mBatteryStateReceiver, filter);
        }
    }

    public void unregisterBatteryWidget() {
        if (mBatteryStateReceiver != null) {
            mContext.unregisterReceiver(mBatteryStateReceiver);
            // Clearing the field lets a later registerBatteryWidget register again.
            mBatteryStateReceiver = null;
        }
    }

    private class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int percentage = 0;

                // Missing extras default to -1, so this guard leaves the percentage at 0 instead
                // of dividing by zero or going negative. Example: level 45 with scale 50 gives
                // 45*100/50 = 90.
                if (level >= 0 && scale > 0) {
                    percentage = level * 100 / scale;
                }
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // EXTRA_PLUGGED is nonzero for any power source. The lightning icon is still
                // hidden at 100% even while the device stays plugged in.
                boolean isCharging = plugged > 0 && percentage < 100;

                updateWidget(context, percentage, isCharging);

            }
        }
    }

    public void updateWidget(Context context, int batteryPrecent, boolean isCharging) {
        // The leading spaces pad the text away from the icon, so 90 becomes "   90%".
        String precent = "   " + String.valueOf(batteryPrecent) + "%";

        // Clearing first stops repeated updates from stacking copies of the inflated layout inside
        // the container.
        views.removeAllViews();
        View.inflate(context, R.layout.door_battery_appearance, views);

        ImageView batteryView = views.findViewById(R.id.battery);

        ImageView chargingView = views.findViewById(R.id.lightning);

        batteryView.setImageResource(batteryBackground);
        // The percentage (0 to 100) is passed as the drawable level, so a level-aware drawable can
        // show the charge.
        batteryView.setImageLevel(batteryPrecent);

        // Only the selected text view is made visible. The others keep whatever visibility the
        // inflated layout gives them.
        if(levelPosition < levelView.length) {

            TextView textView = views.findViewById(levelView[levelPosition]);
            textView.setText(precent);
            textView.setTypeface(tf);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            textView.setTextColor(fontColor);
            textView.setVisibility(View.VISIBLE);
        }

        // The drawable has to be set again on every update because the layout was just
        // re-inflated.
        chargingView.setImageResource(chargingBackground);
        if(isCharging) {
            chargingView.setVisibility(View.VISIBLE);
        } else {
            chargingView.setVisibility(View.GONE);
        }

    }
}
